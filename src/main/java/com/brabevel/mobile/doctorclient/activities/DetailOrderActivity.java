package com.brabevel.mobile.doctorclient.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.brabevel.mobile.doctorclient.R;
import com.brabevel.mobile.doctorclient.YYDoctorApplication;
import com.brabevel.mobile.doctorclient.dialogs.BaseDialogWrapper;
import com.brabevel.mobile.doctorclient.dialogs.DialogUtil;
import com.brabevel.mobile.doctorclient.events.OrderCancelled;
import com.brabevel.mobile.doctorclient.events.PhotoCertRemoved;
import com.brabevel.mobile.doctorclient.events.PhotoCertUploadSuccess;
import com.brabevel.mobile.doctorclient.imgs.UILHelper;
import com.brabevel.mobile.doctorclient.models.Order;
import com.brabevel.mobile.doctorclient.models.OrderStatus;
import com.brabevel.mobile.doctorclient.models.Result;
import com.brabevel.mobile.doctorclient.models.Session;
import com.brabevel.mobile.doctorclient.net.GsonIgnoreCacheHeadersRequest;
import com.brabevel.mobile.doctorclient.net.URIUtil;
import com.brabevel.mobile.doctorclient.qinu.PhotoUtil;
import com.brabevel.mobile.doctorclient.qinu.QiniuUploadManager;
import com.brabevel.mobile.doctorclient.utils.BaseUtils;
import com.brabevel.mobile.doctorclient.utils.ToastHelper;
import com.brabevel.mobile.doctorclient.utils.VolleyUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 订单详情：extra "detail"为订单（先显示，再取服务器的最新状态），extra "id"为订单id（推送打开时只有id）。
 * 按状态：出价抢单、修改价格、选择并上传挂号单、查看挂号单、取消订单
 */
public class DetailOrderActivity extends BaseNoFragmentActivity implements View.OnClickListener {
	private String mOrderId;
	private Order mOrder;
	private ImageView mIvCert;
	private File mPhotoFile;
	private Uri mPhotoUri;
	private BaseDialogWrapper mPhotoDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_order);
		configToolBar(R.drawable.ic_back);
		mOrderId = getIntent().getStringExtra("id");
		mOrder = (Order) getIntent().getSerializableExtra("detail");
		mIvCert = (ImageView) findViewById(R.id.iv_cert);
		mIvCert.setOnClickListener(this);
		findViewById(R.id.btn_submit_cert).setOnClickListener(this);
		findViewById(R.id.btn_rob).setOnClickListener(this);
		findViewById(R.id.btn_edit_price).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		showOrder();
		EventBus.getDefault().register(this);
		orderRequest(URIUtil.getOrderDetail(Session.getToken(), mOrderId), 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		VolleyUtil.getQueue(this).cancelAll(this);
	}

	public void onEvent(PhotoCertRemoved event) {
		mPhotoUri = null;
		showOrder();
	}

	public void onEvent(PhotoCertUploadSuccess event) {
		mPhotoUri = null;
		orderRequest(URIUtil.getOrderDetail(Session.getToken(), mOrderId), 0);
	}

	public void onEvent(OrderCancelled event) {
		orderRequest(URIUtil.getOrderDetail(Session.getToken(), mOrderId), 0);
	}

	/**
	 * 按订单状态显示内容和可做的操作；待出单时的挂号单是本地选的照片，已出单时是已上传的图片
	 */
	private void showOrder() {
		if (mOrder == null) {
			return;
		}
		OrderStatus status = mOrder.getStatus();
		((TextView) findViewById(R.id.tv_doctor_name)).setText(mOrder.doctorName);
		((TextView) findViewById(R.id.tv_hospital_info)).setText(mOrder.hospitalFacultyFullName);
		((TextView) findViewById(R.id.tv_order_status)).setText(mOrder.statusName);
		((TextView) findViewById(R.id.tv_registration_time)).setText("就诊：" + BaseUtils.formatTime(mOrder.bookingDate) + " " + mOrder.week);
		((TextView) findViewById(R.id.tv_registration_money)).setText("价格：" + mOrder.price + "元（出价区间" + mOrder.lowerLimit + "-" + mOrder.upperLimit + "元）");
		TextView tvPhone = (TextView) findViewById(R.id.tv_patient_phone);
		tvPhone.setText("患者电话：" + mOrder.patientPhone);
		tvPhone.setVisibility(TextUtils.isEmpty(mOrder.patientPhone) ? View.GONE : View.VISIBLE);
		findViewById(R.id.btn_rob).setVisibility(status == OrderStatus.CHUJIAQIANGDAN ? View.VISIBLE : View.GONE);
		findViewById(R.id.btn_edit_price).setVisibility(status == OrderStatus.YICHUJIA ? View.VISIBLE : View.GONE);
		findViewById(R.id.btn_cancel).setVisibility(status == OrderStatus.YICHUJIA || status == OrderStatus.DAICHUDAN ? View.VISIBLE : View.GONE);
		findViewById(R.id.ll_cert).setVisibility(status == OrderStatus.DAICHUDAN || status == OrderStatus.YICHUDAN ? View.VISIBLE : View.GONE);
		findViewById(R.id.btn_submit_cert).setVisibility(status == OrderStatus.DAICHUDAN && mPhotoUri != null ? View.VISIBLE : View.GONE);
		UILHelper.loadImage(mIvCert, status == OrderStatus.YICHUDAN ? mOrder.img : mPhotoUri != null ? mPhotoUri.toString() : null, false, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_rob:
		case R.id.btn_edit_price:
			final boolean rob = v.getId() == R.id.btn_rob;
			((TextView) DialogUtil.showAddInviteCodeDialog(this, mOrder.lowerLimit, mOrder.upperLimit, new DialogUtil.ConfirmCallBackInf() {

				@Override
				public void onConfirmClick(String param) {
					int money = Integer.parseInt(param);
					orderRequest(rob ? URIUtil.getAdvanceRob(Session.getToken(), mOrderId, money)
							: URIUtil.getEditPrice(Session.getToken(), mOrderId, money), rob ? 1 : 2);
				}
			}).findViewById(R.id.dialog_title)).setText(rob ? "出价抢单" : "修改价格");
			break;
		case R.id.btn_cancel:
			DialogUtil.showSimpleDialog(this, "取消订单", "确定要取消该订单吗？", new DialogUtil.ConfirmCallBackInf() {

				@Override
				public void onConfirmClick(String param) {
					Intent intent = new Intent(DetailOrderActivity.this, OrderCancelActivity.class);
					intent.putStringArrayListExtra("data", new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.order_cancel_reasons))));
					intent.putExtra("id", mOrderId);
					startActivity(intent);
				}
			});
			break;
		case R.id.iv_cert:
			if (mOrder.getStatus() == OrderStatus.YICHUDAN) {
				BigImageActivity.mStatus = OrderStatus.YICHUDAN;
				startActivity(new Intent(this, BigImageActivity.class).putExtra("detail", mOrder.img));
			} else if (mPhotoUri != null) {
				BigImageActivity.mStatus = OrderStatus.DAICHUDAN;
				BigImageActivity.mPhotoUri = mPhotoUri;
				startActivity(new Intent(this, BigImageActivity.class));
			} else {
				showPhotoDialog();
			}
			break;
		case R.id.tv_take_photo:
			mPhotoDialog.dismissDialog();
			mPhotoFile = PhotoUtil.getPhotoFile(this);
			// 请求码 1 拍照、2 相册，与 onActivityResult 对应
			startActivityForResult(PhotoUtil.getTakePickIntent(mPhotoFile), 1);
			break;
		case R.id.tv_choose_from_gallery:
			mPhotoDialog.dismissDialog();
			Intent choosePickIntent = new Intent(Intent.ACTION_PICK, null);
			choosePickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(choosePickIntent, 2);
			break;
		case R.id.tv_choose_cancel:
			mPhotoDialog.dismissDialog();
			break;
		case R.id.btn_submit_cert:
			QiniuUploadManager.getInstance().submitImageCert(this, mPhotoUri, mOrderId, new QiniuUploadManager.QiniuUploadListener() {

				@Override
				public void onSucess() {
					ToastHelper.getInstance(YYDoctorApplication.getInstance()).toast("挂号单已上传");
				}

				@Override
				public void onError() {
					ToastHelper.getInstance(YYDoctorApplication.getInstance()).toast("挂号单上传失败，请重试");
				}
			});
			break;
		default:
			break;
		}
	}

	private void showPhotoDialog() {
		if (mPhotoDialog == null) {
			View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_photo_picker, null);
			dialogView.findViewById(R.id.tv_take_photo).setOnClickListener(this);
			dialogView.findViewById(R.id.tv_choose_from_gallery).setOnClickListener(this);
			dialogView.findViewById(R.id.tv_choose_cancel).setOnClickListener(this);
			mPhotoDialog = new BaseDialogWrapper(this, dialogView);
			mPhotoDialog.setFullWidth(true);
			mPhotoDialog.setGravity(Gravity.BOTTOM);
		}
		mPhotoDialog.showDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 取消时不换照片（新系统上相机取消也会留下空的 mPhotoFile）
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 1 && mPhotoFile != null) {
			mPhotoUri = Uri.fromFile(mPhotoFile);
		} else if (requestCode == 2 && data != null && data.getData() != null) {
			mPhotoUri = data.getData();
		}
		showOrder();
	}

	/**
	 * action：0 订单详情，1 出价，2 修改价格；成功时服务器都返回订单的最新状态
	 */
	private void orderRequest(URI uri, final int action) {
		String url = null;
		try {
			url = uri.toURL().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(url)) {
			GsonIgnoreCacheHeadersRequest<Result<Order>> request = new GsonIgnoreCacheHeadersRequest<Result<Order>>(url,
					new TypeToken<Result<Order>>() {
					}.getType(), null, new Response.Listener<Result<Order>>() {

						@Override
						public void onResponse(Result<Order> response) {
							if (response != null && response.getStatus() == 0 && response.getData() != null) {
								mOrder = response.getData();
								showOrder();
								if (action == 1) {
									DialogUtil.showOntBtnDialog(DetailOrderActivity.this, "出价成功", "您的出价为" + mOrder.price
											+ "元。抢单结束时出价最低者得单，得单后请尽快上传挂号单。", null);
								} else if (action == 2) {
									ToastHelper.getInstance(YYDoctorApplication.getInstance()).toast("价格已修改为" + mOrder.price + "元");
								}
							} else if (response != null && !TextUtils.isEmpty(response.getMsg())) {
								ToastHelper.getInstance(YYDoctorApplication.getInstance()).toast(response.getMsg());
							} else {
								ToastHelper.getInstance(YYDoctorApplication.getInstance()).toast(R.string.net_err);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							ToastHelper.getInstance(YYDoctorApplication.getInstance()).toast(R.string.net_err);
						}
					});
			request.setTag(this);
			request.setShouldCache(false);
			VolleyUtil.getQueue(this).add(request);
		}
	}
}
