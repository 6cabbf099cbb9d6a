/*
 * Builds and fills list rows for cash records. createViewHolder inflates row_cash_records and
 * keeps its views in a Holder; bindViewHolder casts the item to CashRecord and writes the time,
 * operation type, colored status and signed amount into those views. The two methods work as a
 * pair, since bindViewHolder casts its holder to the Holder that createViewHolder makes.
 */
package com.brabevel.mobile.doctorclient.rows;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brabevel.mobile.doctorclient.R;
import com.brabevel.mobile.doctorclient.adapters.BaseViewHolder;
import com.brabevel.mobile.doctorclient.models.CashRecord;
import com.brabevel.mobile.doctorclient.models.OpStatus;
import com.brabevel.mobile.doctorclient.models.OpType;
import com.brabevel.mobile.doctorclient.utils.BaseUtils;

public class RowCashRecords {

	/**
	 * Inflates with no parent and passes viewType on to BaseViewHolder unchanged.
	 */
	public static BaseViewHolder createViewHolder(Context context, int viewType) {
		View row = View.inflate(context, R.layout.row_cash_records, null);
		final Holder holder = new Holder(row, viewType);
		holder.rootView = row.findViewById(R.id.rootView);
		holder.tvAmount = (TextView) row.findViewById(R.id.tv_amount);
		holder.tvOpType = (TextView) row.findViewById(R.id.tv_op_type);
		holder.tvTime = (TextView) row.findViewById(R.id.tv_time);
		holder.tvStatus = (TextView) row.findViewById(R.id.tv_status);
		return holder;
	}

	/**
	 * t must be a CashRecord and holder_ a Holder, or the casts throw ClassCastException.
	 */
	public static <T> void bindViewHolder(Activity act, BaseViewHolder holder_, int position, T t) {
		Holder holder = (Holder) holder_;
		CashRecord info = (CashRecord) t;
		// operateDate is taken as seconds; the L suffix makes the product a long, so 1500 becomes
		// 1500000 milliseconds for formatTime.
		holder.tvTime.setText(BaseUtils.formatTime(info.operateDate * 1000L));
		
		// An unknown operation type clears the text so a reused holder does not keep the previous
		// record's label.
		switch (info.getOperateType()) {
		case ZHUANRU:
			holder.tvOpType.setText(R.string.cash_op_zhuanru);
			break;
		case TIXIAN:
			holder.tvOpType.setText(R.string.cash_op_tixian);
			break;
		case CHONGZHI:
			holder.tvOpType.setText(R.string.cash_op_chongzhi);
			break;
		default:
			holder.tvOpType.setText(null);
			break;
		}
		
		// Completed states show in green, pending and failed ones in yellow; the color is set on
		// every branch, including the default, so a reused row never keeps an old color.
		switch (info.getStatus()) {
		case RUZHANGCHENGGONG:
			holder.tvStatus.setText(R.string.cash_ruzhangchenggong);
			holder.tvStatus.setTextColor(act.getResources().getColor(R.color.text_green));
			break;
		case TIXIANZHONG:
			holder.tvStatus.setText(R.string.cash_tixianzhong);
			holder.tvStatus.setTextColor(act.getResources().getColor(R.color.text_yellow));
			break;
		case TIXIANCHENGGONG:
			holder.tvStatus.setText(R.string.cash_tixianchenggong);
			holder.tvStatus.setTextColor(act.getResources().getColor(R.color.text_green));
			break;
		case CHONGZHIZHONG:
			holder.tvStatus.setText(R.string.cash_chongzhizhong);
			holder.tvStatus.setTextColor(act.getResources().getColor(R.color.text_yellow));
			break;
		case CHONGZHICHENGGONG:
			holder.tvStatus.setText(R.string.cash_chongzhichenggong);
			holder.tvStatus.setTextColor(act.getResources().getColor(R.color.text_green));
			break;
		case CHONGZHISHIBAI:
			holder.tvStatus.setText(R.string.cash_chongzhishibai);
			holder.tvStatus.setTextColor(act.getResources().getColor(R.color.text_yellow));
			break;
		default:
			holder.tvStatus.setTextColor(act.getResources().getColor(R.color.text_yellow));
			holder.tvStatus.setText(null);
			break;
		}
		
		// A withdrawal takes money out and shows with a leading "-", every other type with "+":
		// a money of 50 shows as "-50" or "+50".
		holder.tvAmount.setText((info.getOperateType() == OpType.TIXIAN ? "-" : "+")+info.money);
	}

	/**
	 * Caches the row's views, filled once by createViewHolder so binding does no lookups; only
	 * tvTime is public.
	 */
	static class Holder extends BaseViewHolder {

		private View rootView;
		private TextView tvAmount;
		private TextView tvOpType;
		public TextView tvTime;
		private TextView tvStatus;

		public Holder(View itemView, int viewType) {
			super(itemView, viewType);
		}
	}

}
