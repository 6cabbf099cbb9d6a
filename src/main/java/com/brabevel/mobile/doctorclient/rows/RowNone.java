/*
 * Supplies a row that shows nothing: createViewHolder wraps a bare FrameLayout in a NoneHolder,
 * and bindViewHolder leaves it untouched, ignoring any item.
 */
package com.brabevel.mobile.doctorclient.rows;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.brabevel.mobile.doctorclient.adapters.BaseViewHolder;

public class RowNone {

	public static BaseViewHolder createViewHolder(Context mContext,int viewType) {
		FrameLayout view = new FrameLayout(mContext);
		NoneHolder holder = new NoneHolder(view, viewType);
		return holder;
	} 

	public static void bindViewHolder(BaseViewHolder holder) {
		
	}
	
	static class NoneHolder extends BaseViewHolder{

		public NoneHolder(View itemView, int viewType) {
			super(itemView, viewType);
		}
		
	}

}
