/*
 * Builds and fills rows from the row_shoukuan_records layout. createViewHolder inflates the layout
 * and caches its views in a Holder; bindViewHolder must then get that Holder and a CashRecord
 * item, and fills the three text views.
 */
package com.brabevel.mobile.doctorclient.rows;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabevel.mobile.doctorclient.R;
import com.brabevel.mobile.doctorclient.adapters.BaseViewHolder;
import com.brabevel.mobile.doctorclient.models.CashRecord;

public class RowShoukuanRecord {

	public static BaseViewHolder createViewHolder(Context context,int viewType) {
		// Inflated with a null parent, so the list that adds the view supplies its layout params.
		View view = View.inflate(context, R.layout.row_shoukuan_records, null);
		Holder holder = new Holder(view, viewType);
		holder.rootView = view.findViewById(R.id.rootView);
		holder.tvShoukuanTime = (TextView) view.findViewById(R.id.tv_shoukuan_time);
		holder.tvShoukuanMoney = (TextView) view.findViewById(R.id.tv_shoukuan_money);
		holder.tvShoukuanNum = (TextView) view.findViewById(R.id.tv_shoukuan_num);
		holder.ivNew = (ImageView) view.findViewById(R.id.iv_shoukuan_new);
		return holder;
	}
	
	
	/**
	 * The item must be a CashRecord or the cast throws ClassCastException; the texts come from
	 * position alone, so position 4 makes all three views read 4.
	 */
	public static <T>void  bindViewHolder(Activity act,BaseViewHolder holder, int position, T t) {
		Holder viewHolder = (Holder) holder;
		CashRecord cashrecord=(CashRecord) t;
		viewHolder.tvShoukuanTime.setText(String.valueOf(position));
		viewHolder.tvShoukuanMoney.setText(String.valueOf(position));
		viewHolder.tvShoukuanNum.setText(String.valueOf(position));
	}
	
	
	static class Holder extends BaseViewHolder {

		
		private View rootView;
		public TextView tvShoukuanTime;//收款时间名称
		private TextView tvShoukuanMoney;//收款金额
		private TextView tvShoukuanNum;//收款单号
		
		public ImageView ivNew;
		
		public Holder(View itemView, int viewType) {
			super(itemView, viewType);
		}
		
		
	}
	
	
}
