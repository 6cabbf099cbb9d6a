/*
 * Builds and binds order list rows that show an order's doctor, hospital, booking time, price,
 * status and, for some statuses, a live countdown. createViewHolder inflates row_order into a
 * Holder; the list form of bindViewHolder records the backing list and position, then the item
 * form fills the views. Near expiration, a countdown tick fetches the order's details from the
 * server, rebinds the row if it still holds that position, and replaces the list entry.
 */
package com.brabevel.mobile.doctorclient.rows;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.brabevel.mobile.doctorclient.R;
import com.brabevel.mobile.doctorclient.activities.DetailOrderActivity;
import com.brabevel.mobile.doctorclient.adapters.BaseViewHolder;
import com.brabevel.mobile.doctorclient.adapters.CountdownViewHolder;
import com.brabevel.mobile.doctorclient.imgs.UILHelper;
import com.brabevel.mobile.doctorclient.models.Order;
import com.brabevel.mobile.doctorclient.models.Result;
import com.brabevel.mobile.doctorclient.models.Session;
import com.brabevel.mobile.doctorclient.net.GsonIgnoreCacheHeadersRequest;
import com.brabevel.mobile.doctorclient.net.URIUtil;
import com.brabevel.mobile.doctorclient.utils.BaseUtils;
import com.brabevel.mobile.doctorclient.utils.VolleyUtil;

import java.net.URI;
import java.util.List;

public class RowMyOrder {

	public static BaseViewHolder createViewHolder(Activity mActivity,int viewType) {
		// Inflated with no parent; the activity is kept on the holder because refreshView needs it
		// to send requests and to rebind.
		View view = View.inflate(mActivity, R.layout.row_order, null);
		Holder holder = new Holder(view, viewType);
		holder.rootView = view.findViewById(R.id.rootView);
		
		holder.ivAvatar = (ImageView) view.findViewById(R.id.iv_doctor_avatar);
		holder.tvOrderStatus = (TextView) view.findViewById(R.id.tv_order_status);
		holder.tvCountdown = (TextView) view.findViewById(R.id.tv_time);
		holder.tvDoctorName = (TextView) view.findViewById(R.id.tv_doctor_name);
		holder.tvFullGrade = (TextView) view.findViewById(R.id.tv_doctor_grade);
		holder.tvDayType = (TextView) view.findViewById(R.id.tv_day_type);
		holder.tvWeekType = (TextView) view.findViewById(R.id.tv_week_type);
		holder.tvHospitalFaculty = (TextView) view.findViewById(R.id.tv_hospital_info);
		holder.tvBookDate = (TextView) view.findViewById(R.id.tv_registration_time);
		holder.tvPrice = (TextView) view.findViewById(R.id.tv_registration_money);
		holder.tvCancel = view.findViewById(R.id.tv_cancel);
		holder.llBottom = view.findViewById(R.id.ll_bottom);
		
		holder.act = mActivity;
		return holder;
	}
	
	/**
	 * The item at position must be an Order and holder a Holder, or the casts fail; list and
	 * position are kept so a refresh can write the fresh order back into the same slot.
	 */
	public static <T> void bindViewHolder(Activity mActivity,BaseViewHolder holder, int position, List<T> infos) {
		Order item = (Order) infos.get(position);
		Holder viewHolder = (Holder) holder;
		viewHolder.orders = (List<Order>) infos;
		viewHolder.pos = position;
		bindViewHolder(mActivity, viewHolder,position, item);
	}
	
	public static <T> void bindViewHolder(Activity mActivity,Holder viewHolder, int position, T info) {
		
		final Order item=(Order) info;
		// Ticks and refresh checks use the order the row shows, also after a refresh rebinds it.
		viewHolder.order = item;
		// Both views get the same listener type, but onClick acts only on the root view's id; any
		// other id does nothing.
		viewHolder.rootView.setOnClickListener(new MyOnClickListener(mActivity, item));
		viewHolder.tvCancel.setOnClickListener(new MyOnClickListener(mActivity, item));
		
		viewHolder.tvDoctorName.setText(item.doctorName);
		viewHolder.tvFullGrade.setText(item.fullGrade);
		viewHolder.tvHospitalFaculty.setText(item.hospitalFacultyFullName);
		viewHolder.tvBookDate.setText(BaseUtils.formatTime(item.bookingDate));
		viewHolder.tvOrderStatus.setText(item.statusName);
		viewHolder.tvWeekType.setText(item.week);
		
		if (TextUtils.isEmpty(item.avatar)) {
			viewHolder.ivAvatar.setImageResource(R.drawable.ic_doctor_avatar_circle);
		}else{
			UILHelper.loadImage(viewHolder.ivAvatar, item.avatar, true, R.drawable.ic_doctor_avatar_circle);
		}
		
		String bookTypeName = mActivity.getString(R.string.order_expert);
		// Starts from the expert label and switches only for SPECIAL, so every other book type is
		// shown as expert.
		switch (item.getBookType()) {
		case SPECIAL:
			bookTypeName = mActivity.getString(R.string.order_special);
			break;
		default:
			break;
		}
		viewHolder.tvPrice.setText(String.format(mActivity.getResources().getString(R.string.order_price),item.price, bookTypeName));
		// 下面设置倒计时，
		switch (item.getStatus()) {
		// Only these first three statuses show a countdown; the listed ones and any other status
		// hide it.
		case YUYUEZHONG:
		case CHUJIAQIANGDAN:
		case YICHUJIA:
			showCountdown(viewHolder,item,true);
			break;
		case QUXIAOYUYUEZHONG:
		case WURENJIEDAN:
		case ZHIFUCHAOSHI:
		case QUXIAODAIZHIFU:
		case QUXIAODAICHUDAN:
		case TUIKUANSHENQINGZHONG:
		case TUIKUANYISHOULI:
		case TUIKUANCHENGGONG:
			showCountdown(viewHolder,item,false);
			break;
		default:
			showCountdown(viewHolder,item,false);
			break;
		}

		// Each of the three values picks its own string; any other value clears the text so a
		// recycled row keeps no old label.
		switch (item.getDtype()) {
		case 上午:
			viewHolder.tvDayType.setText(R.string.order_moring);
			break;
		case 下午:
			viewHolder.tvDayType.setText(R.string.order_afternoon);
			break;
		case 晚上:
			viewHolder.tvDayType.setText(R.string.order_night);
			break;
		default:
			viewHolder.tvDayType.setText(null);
			break;
		}
	}

	/**
	 * Stores need in the inherited needUpdate flag and, when true, fills the text at once from the
	 * current clock.
	 */
	private static void showCountdown(Holder holder,Order item,boolean need){
		holder.needUpdate = need;
		if (need) {
			holder.tvCountdown.setVisibility(View.VISIBLE);
			holder.tvCountdown.setText(CountdownViewHolder.getCountdownStr(System.currentTimeMillis(), item));
		}else{
			// INVISIBLE rather than GONE keeps the view's space, so the row's layout does not
			// shift with the countdown.
			holder.tvCountdown.setVisibility(View.INVISIBLE);
			holder.tvCountdown.setText(null);
		}
	}
	
	
	
	

	static class Holder extends CountdownViewHolder {
		
		Activity act;
		List<Order> orders;
		int pos;
		private View rootView;
		private ImageView ivAvatar;
		private TextView tvOrderStatus;// 订单状态，例如:预约中
		private TextView tvCountdown;// 预约成功付款剩余时间
		private TextView tvDoctorName;
		private TextView tvFullGrade;
		private TextView tvDayType;
		private TextView tvWeekType;
		private TextView tvHospitalFaculty;
		private TextView tvBookDate;
		private TextView tvPrice;
		private View tvCancel;
		private View llBottom;
		private Order order;

		public Holder(View itemView, int viewType) {
			super(itemView, viewType);
		}

		@Override
		public void updateTimeRemaining(long currentTime) {
			tvCountdown.setText(CountdownViewHolder.getCountdownStr(currentTime, order));
			// A refresh starts only inside a window before expiration and while Session reports
			// user info: with expirationTime 5000, currentTime 4000 gives delta 1000 and
			// refreshes, 3000 gives 2000 and does not, and 5000 gives 0 and does not.
			long delta = order.expirationTime - currentTime;
			if (delta < 1200 && delta > 0 && !Session.isUserInfoEmpty()) {
				refreshView(order,pos);
			}
		}
		
		
		@Override
		public void refreshView(Order order,final int pos){
			String url = null;
			// If the URI cannot become a URL the exception is printed, url stays null and no
			// request is sent.
			URI uri = URIUtil.getOrderDetail(Session.getToken(), order.orderId);
			try {
				url =uri.toURL().toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(url)) {
				GsonIgnoreCacheHeadersRequest<Result<Order>> request = new GsonIgnoreCacheHeadersRequest<Result<Order>>(url, new TypeToken<Result<Order>>() {
				}.getType(), null, new Response.Listener<Result<Order>>() {
					@Override
					public void onResponse(Result<Order> response) {
						if (response != null && response.getData() != null) {
							Order order = response.getData();
							// The holder may have been rebound to another position while the
							// request ran, so only a matching pos rebinds the views; the list
							// entry is replaced either way when pos is in range.
							if (pos==Holder.this.pos) {
								bindViewHolder(act, Holder.this, pos, order);
							}
							if (pos >= 0 && pos < orders.size()) {
								orders.set(pos, order);
							}
						}
					}
				}, new Response.ErrorListener() {
					// Failures are dropped and the row keeps its current data.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
				// Tagging with the activity lets Volley's cancelAll(tag) drop these requests for
				// that activity, and caching is off so each call reaches the server.
				request.setTag(act);
				request.setShouldCache(false);
				VolleyUtil.getQueue(act).add(request);
			}
		}

	}

	static class MyOnClickListener implements View.OnClickListener {
		private Order order;
		private Activity activity;

		public MyOnClickListener(Activity act, Order item) {
			activity = act;
			order = item;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rootView: {
				Intent intent = new Intent(activity, DetailOrderActivity.class);
				intent.putExtra("id", order.orderId);
				intent.putExtra("detail", order);
				activity.startActivity(intent);
			}
				break;

			default:
				break;
			}
		}
	}
}
