/*
 * Builds list rows for orders open to grabbing and keeps each row current. createViewHolder
 * inflates the row and wires its views into a Holder. bindViewHolder stores the list and position
 * in the holder, then fills the views from the order, showing either a live countdown or a fixed
 * end time depending on status. The Holder, a CountdownViewHolder, rewrites the countdown on each
 * tick and, near expiry, fetches the order again, rebinding the row and replacing the list entry.
 * A click listener built on each bind decides whether a tap opens the order detail, a tips page or
 * nothing.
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
import com.brabevel.mobile.doctorclient.activities.GrabTipsActivity;
import com.brabevel.mobile.doctorclient.adapters.BaseViewHolder;
import com.brabevel.mobile.doctorclient.adapters.CountdownViewHolder;
import com.brabevel.mobile.doctorclient.imgs.UILHelper;
import com.brabevel.mobile.doctorclient.models.Order;
import com.brabevel.mobile.doctorclient.models.OrderStatus;
import com.brabevel.mobile.doctorclient.models.Result;
import com.brabevel.mobile.doctorclient.models.Session;
import com.brabevel.mobile.doctorclient.net.GsonIgnoreCacheHeadersRequest;
import com.brabevel.mobile.doctorclient.net.URIUtil;
import com.brabevel.mobile.doctorclient.utils.BaseUtils;
import com.brabevel.mobile.doctorclient.utils.VolleyUtil;

import java.net.URI;
import java.util.List;

public class RowGrabOrder {
	/**
	 * The activity kept in act becomes the context and tag for refreshView's requests and the
	 * activity passed when a refresh rebinds the row.
	 */
	public static BaseViewHolder createViewHolder(Activity context, int itemViewType) {

		View view = View.inflate(context, R.layout.row_grab, null);
		Holder vh = new RowGrabOrder.Holder(view, itemViewType);
		vh.rootView = view.findViewById(R.id.rootView);
		vh.ivAvatar = (ImageView) view.findViewById(R.id.iv_doctor_avatar);
		vh.ivOrderStatus = (ImageView) view.findViewById(R.id.iv_order_status);
		vh.tvDoctorName = (TextView) view.findViewById(R.id.tv_doctor_name);
		vh.tvHospitalFaculty = (TextView) view.findViewById(R.id.tv_hospital_info);
		vh.tvPriceRange = (TextView) view.findViewById(R.id.tv_registration_money);
		vh.tvOrderStatus = (TextView) view.findViewById(R.id.tv_status);
		vh.tvWeekType = (TextView) view.findViewById(R.id.tv_week_type);
		vh.tvDayType = (TextView) view.findViewById(R.id.tv_day_type);
		vh.tvBookDate = (TextView) view.findViewById(R.id.tv_registration_time);
		vh.tvTime = (TextView) view.findViewById(R.id.tv_time);
		vh.tvCountdown = (TextView) view.findViewById(R.id.tv_countdown);
		vh.tvTimeHint = (TextView) view.findViewById(R.id.tv_time_hint);
		vh.act = context;

		return vh;
	}

	/**
	 * Casts the list to orders, so infos must hold Order items. The holder keeps the list and
	 * position so a later refresh can write the fetched order back to the same slot.
	 */
	@SuppressWarnings("unchecked")
	public static <T> void bindViewHolder(Activity mActivity, BaseViewHolder holder, int position, List<T> infos) {
		Order item = (Order) infos.get(position);

		RowGrabOrder.Holder viewHolder = (RowGrabOrder.Holder) holder;
		viewHolder.orders = (List<Order>) infos;
		viewHolder.pos = position;
		bindViewHolder(mActivity, viewHolder, position, item);
	}

	/**
	 * refreshView also calls this directly with fetched data, so orders and pos stay as the last
	 * list bind left them.
	 */
	public static <T> void bindViewHolder(Activity mActivity, Holder holder, int position, T info) {
		Order item = (Order) info;
		// Ticks and refresh checks use the order the row shows, also after a refresh rebinds it.
		holder.order = item;

		// A new listener on each bind captures this order, so a recycled row never opens the order
		// it showed before.
		holder.itemView.setOnClickListener(new MyOnClickListener(mActivity, item));

		holder.tvDoctorName.setText(item.doctorName);

		holder.tvHospitalFaculty.setText(item.hospitalFacultyFullName);

		holder.tvPriceRange.setText(item.priceRange);

		holder.tvBookDate.setText(BaseUtils.formatTime(item.bookingDate));

		holder.tvWeekType.setText(item.week);

		if (TextUtils.isEmpty(item.avatar)) {
			holder.ivAvatar.setImageResource(R.drawable.ic_doctor_avatar);
		} else {
			//针对列表中头像圆角 且加载默认图
			UILHelper.loadImage(holder.ivAvatar, item.avatar, true,R.drawable.ic_doctor_avatar);
		}

		// The first two statuses and YICHUJIA get a ticking countdown and no status text. The
		// cancelled and refund group shows the end time and a cancelled label. Any other status
		// counts as grabbed and shows the patient phone.
		switch (item.getStatus()) {
		case YUYUEZHONG: // 预约中
		case CHUJIAQIANGDAN:
			showCountdown(holder, item, true);
			holder.ivOrderStatus.setImageResource(R.drawable.ic_order_grabbing);
			holder.tvOrderStatus.setText(null);
			break;
		case ZHIFUCHAOSHI: // 未支付超时
		case QUXIAOYUYUEZHONG: // 取消预约中
		case WURENJIEDAN: // 无人接单
		case QUXIAODAIZHIFU: // 取消待支付
		case QUXIAODAICHUDAN: // 取消待出单
		case TUIKUANSHENQINGZHONG: // 退款申请中
		case TUIKUANYISHOULI: // 退款已受理
		case TUIKUANCHENGGONG:// 退款成功 
			showCountdown(holder, item, false);
			holder.ivOrderStatus.setImageResource(R.drawable.ic_order_invalid);
			holder.tvOrderStatus.setText(R.string.order_canceled);
			break;
		case YICHUJIA:
			showCountdown(holder, item, true);
			holder.ivOrderStatus.setImageResource(R.drawable.ic_order_charged);
			holder.tvOrderStatus.setText(null);
			break;
		default:
			showCountdown(holder, item, false);
			holder.ivOrderStatus.setImageResource(R.drawable.ic_order_grabbed);
			holder.tvOrderStatus.setText(item.patientPhone);
			break;
		}

		switch (item.getDtype()) {
		case 上午:
			holder.tvDayType.setText(R.string.order_moring);
			break;
		case 下午:
			holder.tvDayType.setText(R.string.order_afternoon);
			break;
		case 晚上:
			holder.tvDayType.setText(R.string.order_night);
			break;
		default:
			// Clearing the text keeps a recycled row from showing the day part of an earlier
			// order.
			holder.tvDayType.setText(null);
			break;
		}
	}

	/**
	 * needUpdate records whether this row's countdown is live. The two time views trade
	 * visibility, and INVISIBLE keeps the hidden one's space, so the layout does not shift.
	 */
	private static void showCountdown(Holder holder, Order item, boolean need) {
		holder.needUpdate = need;
		if (need) {
			holder.tvCountdown.setVisibility(View.VISIBLE);
			holder.tvTime.setVisibility(View.INVISIBLE);
			holder.tvTimeHint.setText(R.string.order_countdown);
			// Writes a first value at bind time, so the row shows a countdown before the next
			// tick.
			holder.tvCountdown.setText(CountdownViewHolder.getCountdownStr(System.currentTimeMillis(), item));
		} else {
			holder.tvCountdown.setVisibility(View.INVISIBLE);
			holder.tvTime.setVisibility(View.VISIBLE);
			holder.tvTime.setText(item.bookEndTime);
			holder.tvTimeHint.setText(R.string.order_end_time);
		}
	}

	static class MyOnClickListener implements View.OnClickListener {
		private Activity activity;
		private Order order;

		public MyOnClickListener(Activity act, Order nor) {
			this.activity = act;
			this.order = nor;
		}

		@Override
		public void onClick(View v) {
			// Acts only when the clicked view's id is rootView. Any other id falls to default and
			// does nothing.
			switch (v.getId()) {
			case R.id.rootView:
				// 在列表中显示未登录时
				if (Session.loginIfNeeded(activity)) {
					return;
				}

				// 没抢到的单子并且不是自己的 不用跳转
				if (order.getStatus() == OrderStatus.YUYUEZHONG
						|| order.getStatus() == OrderStatus.CHUJIAQIANGDAN
						|| order.getStatus() == OrderStatus.YICHUJIA) {
					// can view
				} else if (!TextUtils.isEmpty(Session.getUid()) && Session.getUid().equals(order.agentId)) {
					// can view
				} else {
					// Reached when the order is in none of the three open statuses and the
					// signed-in uid is either empty or differs from its agentId.
					return;
				}
				
				// An isInvited of 0 sends the user to the tips page. Any other value opens the
				// detail, passing the order id and the whole order as extras.
				if(Session.getmUsrInfo().getIsInvited() == 0){
					
					Intent intent = new Intent(activity, GrabTipsActivity.class);
					intent.putExtra("url","http://app-info.example/info/grap.html");
					intent.putExtra("isInvited","noInvited");
					activity.startActivity(intent);
				}else{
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

	static class Holder extends CountdownViewHolder {

		Activity act;
		private View rootView;

		private ImageView ivAvatar;
		private ImageView ivOrderStatus;
		private TextView tvDoctorName;
		private TextView tvPriceRange;
		private TextView tvHospitalFaculty;
		private TextView tvOrderStatus;
		private TextView tvBookDate;
		private TextView tvWeekType;
		private TextView tvDayType;
		private TextView tvTime;
		
		/**
		 * updateTimeRemaining reads this on each tick. It is replaced whenever the row is rebound,
		 * including after a refresh.
		 */
		private Order order;
		/**
		 * Set by the list bind. refreshView writes fetched orders into orders at pos.
		 */
		List<Order> orders;
		int pos;

		private TextView tvCountdown;
		private TextView tvTimeHint;

		public Holder(View itemView, int viewType) {
			super(itemView, viewType);
		}

		@Override
		public void updateTimeRemaining(long currentTime) {
			tvCountdown.setText(CountdownViewHolder.getCountdownStr(currentTime, order));

			// 倒计时即将结束时 刷新当前订单
			long time = order.expirationTime - currentTime;
			// Refreshes only while the gap is above 0 and below 1200 (20 * 60). With
			// expirationTime 5000 and currentTime 4000, the gap is 1000, so a request goes out.
			// Every tick inside that window sends another request, and none is sent while user
			// info is empty.
			if (time < 20 * 60 && time > 0) {
				if (!Session.isUserInfoEmpty()) {
					refreshView(order, pos);
				}

			}

		}

		// 刷新某些订单
		@Override
		public void refreshView(final Order order, final int pos) {
			String url = null;
			// The URL carries the session token and the order id. If conversion throws, url stays
			// null and no request is made.
			URI uri = URIUtil.getOrderDetail(Session.getToken(), order.orderId);
			try {
				url = uri.toURL().toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (TextUtils.isEmpty(url))
				return;

			GsonIgnoreCacheHeadersRequest<Result<Order>> request = new GsonIgnoreCacheHeadersRequest<Result<Order>>(url,
					new TypeToken<Result<Order>>() {
					}.getType(), null, new Response.Listener<Result<Order>>() {

						@Override
						public void onResponse(Result<Order> response) {

							// A null response or missing data leaves both the row and the list
							// unchanged.
							if (response == null || response.getData() == null)
								return;
							// The captured pos is compared with the holder's current pos, so a
							// holder rebound to another row in the meantime is not overwritten.
							// The list slot is still updated whenever pos is in range.
							Order data = response.getData();
							// 设置界面
							if (pos == Holder.this.pos)
								RowGrabOrder.bindViewHolder(act, RowGrabOrder.Holder.this, pos, data);
							// 如果当前列表有变化 并且在可用范围内，修改源数据
							if (pos >= 0 && pos < orders.size()) {
								orders.set(pos, data);
							}

						}
					}, new Response.ErrorListener() {
						// Failures are dropped, so the row keeps its old data until a later tick
						// inside the window tries again.
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
			// Tagging with the activity lets Volley's cancelAll drop its pending requests
			// together. Caching is off, so each refresh reads the order's current state.
			request.setTag(act);
			request.setShouldCache(false);
			VolleyUtil.getQueue(act).add(request);
		}
	}
}
