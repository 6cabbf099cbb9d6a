/*
 * Pairs an item's view with the integer type it was created for, so an adapter can keep both
 * together.
 */
package com.brabevel.mobile.doctorclient.adapters;

import android.view.View;

/**
 * Description 界面Item的ViewHolder基类，包含子项视图（ItemView）和对应的类型号（AdapterType）
 */

public class BaseViewHolder {

    public View itemView;
    public int itemViewType;

    public BaseViewHolder(View itemView, int itemViewType) {
        this.itemView = itemView;
        this.itemViewType = itemViewType;
    }

}
