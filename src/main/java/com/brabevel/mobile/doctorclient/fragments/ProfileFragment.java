/*
 * Profile screen that shows the user's phone number, avatar and account balance, shows or hides
 * account-only views on login and logout events, and sends taps on to other screens and actions.
 * onCreateView binds the views and subscribes to EventBus, and onDestroyView unsubscribes. While
 * subscribed, LoginEvent, LogoutEvent and RefreshAccountEvent update the same view fields.
 * Changing the avatar goes through a bottom picker dialog, then onActivityResult with request code
 * 1 (camera) or 2 (gallery), a local preview load, and a Qiniu upload whose outcome decides which
 * image stays on screen. The balance comes from a Volley request that stores the result in
 * mAccountDetail, which the withdrawal button later passes on.
 */
package com.brabevel.mobile.doctorclient.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.brabevel.mobile.doctorclient.R;
import com.brabevel.mobile.doctorclient.YYDoctorApplication;
import com.brabevel.mobile.doctorclient.activities.AboutActivity;
import com.brabevel.mobile.doctorclient.activities.FeedbackActivity;
import com.brabevel.mobile.doctorclient.activities.LoginActivity;
import com.brabevel.mobile.doctorclient.activities.ShoukuanActivity;
import com.brabevel.mobile.doctorclient.activities.WithdrawCashActivity;
import com.brabevel.mobile.doctorclient.activities.ZhuceMarkActivity;
import com.brabevel.mobile.doctorclient.dialogs.BaseDialogWrapper;
import com.brabevel.mobile.doctorclient.dialogs.WithdrawDialog;
import com.brabevel.mobile.doctorclient.events.LoginEvent;
import com.brabevel.mobile.doctorclient.events.LogoutEvent;
import com.brabevel.mobile.doctorclient.events.RefreshAccountEvent;
import com.brabevel.mobile.doctorclient.models.AccountDetail;
import com.brabevel.mobile.doctorclient.models.Result;
import com.brabevel.mobile.doctorclient.models.Session;
import com.brabevel.mobile.doctorclient.models.UpgradeInfoBean;
import com.brabevel.mobile.doctorclient.net.GsonIgnoreCacheHeadersRequest;
import com.brabevel.mobile.doctorclient.net.URIUtil;
import com.brabevel.mobile.doctorclient.qinu.PhotoUtil;
import com.brabevel.mobile.doctorclient.qinu.QiniuUploadManager;
import com.brabevel.mobile.doctorclient.upgrade.UpgradeConstants;
import com.brabevel.mobile.doctorclient.upgrade.UpgradeManager;
import com.brabevel.mobile.doctorclient.utils.BaseUtils;
import com.brabevel.mobile.doctorclient.utils.VolleyUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.URI;

/**
 * Acts as the click listener for its own layout rows and for the photo picker dialog's rows, and
 * receives the result of the version check started from the upgrade row.
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener, UpgradeManager.UpgradeCallBackInf{

	private View mLayoutAccout;
	private View mUpgradeLayout;
	private View mGetMarkLayout;
	private View mShoukuanLayout;

	private ImageView mIvAvatar;
	private TextView mTvPhone;
	private TextView mTvAccount;
	private View mBtnLogout;
	/**
	 * Latest account data from refreshAccountDetail; it stays null until a response with data
	 * arrives and is passed as-is to the withdrawal screen.
	 */
	private AccountDetail mAccountDetail;

	/**
	 * Created before either picker is launched; for the camera path, the file existing afterwards
	 * is the only sign that a photo was taken.
	 */
	private File mPhotoFile;
	/**
	 * The upload callback reads this field rather than its own argument, so it must be set before
	 * loadPhotoCert runs.
	 */
	private Uri mPhotoUri;

	/**
	 * Built lazily on the first avatar tap and reused; the dialog-row cases in onClick can call it
	 * safely because those rows exist only once it has been built.
	 */
	private BaseDialogWrapper mAvatarDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_profile, container,
				false);
		// Views must be bound before registering, because the onEvent handlers write straight into
		// these fields.
		initViews(rootView);
		// Pairs with the unregister in onDestroyView, so the subscription lasts exactly as long as
		// this view.
		EventBus.getDefault().register(this);
		//如果用户信息不为空，重新获取账户金额
		if(!Session.isUserInfoEmpty()){
			refreshAccountDetail();
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops later events from updating views that belong to a destroyed layout.
		EventBus.getDefault().unregister(this);
	}

	private void initViews(View rootView) {
		mLayoutAccout = rootView.findViewById(R.id.ll_account);
		mUpgradeLayout = rootView.findViewById(R.id.ll_upgrade);
		mUpgradeLayout.setOnClickListener(this);
		mGetMarkLayout = rootView.findViewById(R.id.ll_getmark);
		mGetMarkLayout.setOnClickListener(this);
		mShoukuanLayout = rootView.findViewById(R.id.ll_shoukuan);
		mShoukuanLayout.setOnClickListener(this);
		mBtnLogout = rootView.findViewById(R.id.btn_logout);
		mBtnLogout.setOnClickListener(this);
		mIvAvatar = (ImageView) rootView.findViewById(R.id.iv_user_avatar);
		mIvAvatar.setOnClickListener(this);
		mTvPhone = (TextView) rootView.findViewById(R.id.tv_name);
		mTvPhone.setOnClickListener(this);
		mTvAccount = (TextView) rootView.findViewById(R.id.tv_account_val);
		rootView.findViewById(R.id.ll_remark).setOnClickListener(this);
		rootView.findViewById(R.id.ll_feedback).setOnClickListener(this);
		rootView.findViewById(R.id.ll_about).setOnClickListener(this);
		rootView.findViewById(R.id.btn_withdrawal).setOnClickListener(this);

		// Only the logged-in state is applied here; the logged-out look comes from the layout
		// defaults. The invite row's visibility is set only by the login and logout handlers.
		if (!Session.isUserInfoEmpty()) {
			mTvPhone.setText(Session.getSession().getPhone());
			mLayoutAccout.setVisibility(View.VISIBLE);
			mBtnLogout.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					Session.getmUsrInfo().getAvatar(), mIvAvatar);
		}
	}

	/**
	 * Repeats the logged-in branch of initViews, hides the invite row when the user is already
	 * invited, and reloads the balance.
	 */
	public void onEvent(LoginEvent event) {
		mLayoutAccout.setVisibility(View.VISIBLE);
		mBtnLogout.setVisibility(View.VISIBLE);
		mTvPhone.setText(Session.getSession().getPhone());
		ImageLoader.getInstance().displayImage(
				Session.getmUsrInfo().getAvatar(), mIvAvatar);
		// An isInvited value of 1 means the user is already invited; any other value, or missing
		// user info, leaves the row visible.
		if (Session.getmUsrInfo() != null
				&& Session.getmUsrInfo().getIsInvited() == 1) {
			mGetMarkLayout.setVisibility(View.GONE);
		} else {
			mGetMarkLayout.setVisibility(View.VISIBLE);
		}
		refreshAccountDetail();
	}

	/**
	 * Returns every view to its logged-out default, with placeholder name, default balance text
	 * and placeholder avatar, and always shows the invite row.
	 */
	public void onEvent(LogoutEvent event) {
		mLayoutAccout.setVisibility(View.GONE);
		mBtnLogout.setVisibility(View.GONE);
		mGetMarkLayout.setVisibility(View.VISIBLE);
		mTvPhone.setText(R.string.login_hint);
		mTvAccount.setText(R.string.account_default);
		mIvAvatar.setImageResource(R.drawable.ic_user_avatar);
	}

	public void onEvent(RefreshAccountEvent event) {
		refreshAccountDetail();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The target file is created before launch so the camera writes into it; request code 1 is
		// matched in onActivityResult.
		case R.id.tv_take_photo:
			mAvatarDialog.dismissDialog();
			mPhotoFile = PhotoUtil.getPhotoFile(YYDoctorApplication
					.getInstance());
			Intent takePickIntent = PhotoUtil.getTakePickIntent(mPhotoFile);
			startActivityForResult(takePickIntent, 1);
			break;
		// Request code 2: the picked image's URI comes back in the result intent, so the file
		// created here is not read on this path.
		case R.id.tv_choose_from_gallery:
			mAvatarDialog.dismissDialog();

			mPhotoFile = PhotoUtil.getPhotoFile(YYDoctorApplication
					.getInstance());
			Intent choosePickIntent = new Intent(Intent.ACTION_PICK, null);
			choosePickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(choosePickIntent, 2);
			break;
		case R.id.tv_choose_cancel:
			mAvatarDialog.dismissDialog();
			break;
		case R.id.iv_user_avatar:
			// When logged out, opens login; when logged in, opens the photo source dialog.
			Intent avatarIntent = null;
			if (Session.isUserInfoEmpty()) {
				avatarIntent = new Intent(mActivity, LoginActivity.class);
				startActivity(avatarIntent);
			} else {
				showImgSelWayDialog();
			}
			break;
		case R.id.tv_name:
			Intent loginIntent = null;
			if (Session.isUserInfoEmpty()) {
				loginIntent = new Intent(mActivity, LoginActivity.class);
				startActivity(loginIntent);
			}
			break;
		case R.id.btn_withdrawal:
			// No login check here; mAccountDetail may still be null if no balance has loaded.
			Intent withdrawIntent = new Intent(mActivity, WithdrawCashActivity.class);
			withdrawIntent.putExtra("data", mAccountDetail);
			startActivity(withdrawIntent);
			break;
		case R.id.ll_getmark:
			Intent markIntent = null;
			if (Session.isUserInfoEmpty()) {
				markIntent = new Intent(mActivity, LoginActivity.class);
				startActivity(markIntent);
			} else {
				// Missing user info is treated the same as already invited and only shows a short
				// toast; otherwise the invite page opens with the "noInvited" flag.
				if (Session.getmUsrInfo() == null
						|| Session.getmUsrInfo().getIsInvited() == 1) {
					Toast.makeText(mActivity.getApplicationContext(), "已有邀请码", Toast.LENGTH_SHORT).show();
				} else {
					markIntent = new Intent(getActivity(),
							ZhuceMarkActivity.class);
					markIntent.putExtra("url",
							"http://api.m.clinic.example/info/grap.html");
					markIntent.putExtra("isInvited", "noInvited");
					startActivity(markIntent);
				}
			}
			break;
		case R.id.ll_shoukuan:
			Intent intent = null;
			if (Session.isUserInfoEmpty()) {
				intent = new Intent(mActivity, LoginActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(mActivity, ShoukuanActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.ll_remark:
			BaseUtils.rateAppInMarket(mActivity);
			break;
		case R.id.ll_feedback:
			Intent feedbackIntent = null;
			if (Session.isUserInfoEmpty()) {
				feedbackIntent = new Intent(mActivity, LoginActivity.class);
				startActivity(feedbackIntent);
			} else {
				feedbackIntent = new Intent(mActivity, FeedbackActivity.class);
				startActivity(feedbackIntent);
			}
			break;
		case R.id.ll_about:
			Intent aboutIntent = new Intent(mActivity, AboutActivity.class);
			startActivity(aboutIntent);
			break;
		case R.id.ll_upgrade:
			UpgradeManager.checkVersionUpgrade(mActivity, this);
			break;
		case R.id.btn_logout:
			// Clears the stored session, then posts LogoutEvent, which this fragment also receives
			// and uses to reset its own views.
			Session.save(null, true);
			EventBus.getDefault().post(new LogoutEvent());
			break;
		default:
			break;
		}
	}

	private void showImgSelWayDialog() {
		// getPhotoDialogView wires the dialog rows back to this fragment's onClick, so the dialog
		// has to be built through here.
		if (mAvatarDialog == null) {
			mAvatarDialog = new BaseDialogWrapper(getActivity(),
					getPhotoDialogView());
			mAvatarDialog.setFullWidth(true);
		}
		// Gravity is set again before every show, not only when the dialog is created.
		mAvatarDialog.setGravity(Gravity.BOTTOM);
		mAvatarDialog.showDialog();
	}

	private View getPhotoDialogView() {
		// Inflated with the application context and no parent, because the dialog wrapper hosts
		// the view.
		final View dialogView = LayoutInflater.from(
				getActivity().getApplicationContext()).inflate(
				R.layout.dialog_photo_picker, null);
		dialogView.findViewById(R.id.tv_choose_cancel).setOnClickListener(this);
		dialogView.findViewById(R.id.tv_take_photo).setOnClickListener(this);
		dialogView.findViewById(R.id.tv_choose_from_gallery).setOnClickListener(this);
		return dialogView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent input) {
		// resultCode is not checked: the camera case depends on the file existing and the gallery
		// case on the returned data being non-null.
		switch (requestCode) {
		case 1:
			if (mPhotoFile != null && mPhotoFile.exists()) {
				mPhotoUri = Uri.fromFile(mPhotoFile);
				loadPhotoCert(mPhotoUri);
			}
			break;
		case 2:
			if (input != null) {
				Uri photoUri = input.getData();
				if (photoUri != null) {
					mPhotoUri = photoUri;
					loadPhotoCert(photoUri);
				}
			}
			break;
		}
	}

	private void loadPhotoCert(Uri photoUri) {
		// The chosen image is first shown as a preview in the avatar view; the upload starts only
		// once that load completes, and a failed or cancelled load does nothing further.
		ImageLoader.getInstance().displayImage(photoUri.toString(), mIvAvatar,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// Uploads the URI held in mPhotoUri, which onActivityResult set just
						// before the load began.
						QiniuUploadManager.getInstance().submitAvatarImage(
								getActivity(), mPhotoUri,
								new QiniuUploadManager.QiniuUploadListener() {
									@Override
									public void onSucess() {
										// Sets the preview bitmap again so the avatar matches the
										// uploaded image.
										mIvAvatar.setImageBitmap(loadedImage);
										Toast.makeText(mActivity, "上传头像成功",
												Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onError() {
										// On failure, puts back the server avatar if the user is
										// logged in, or otherwise the placeholder, so the unsaved
										// preview does not stay on screen.
										if (!Session.isUserInfoEmpty()) {
											ImageLoader
													.getInstance()
													.displayImage(
															Session.getmUsrInfo()
																	.getAvatar(),
															mIvAvatar);
										} else {
											mIvAvatar
													.setImageResource(R.drawable.ic_user_avatar);
										}
										Toast.makeText(mActivity, "上传头像失败，请重试",
												Toast.LENGTH_SHORT).show();
									}
								});
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}

	private void refreshAccountDetail() {
		String url = null;
		// The URL is built from the session token; if conversion throws, url stays null and no
		// request is sent.
		URI uri = URIUtil.getAccountInfo(Session.getToken());
		try {
			url = uri.toURL().toString();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// TextUtils.isEmpty covers both null and an empty string.
		if (!TextUtils.isEmpty(url)) {
			GsonIgnoreCacheHeadersRequest<Result<AccountDetail>> request = new GsonIgnoreCacheHeadersRequest<Result<AccountDetail>>(
					url, new TypeToken<Result<AccountDetail>>() {
					}.getType(), null,
					new Response.Listener<Result<AccountDetail>>() {

						@Override
						public void onResponse(Result<AccountDetail> response) {
							// isAdded guards getString, which needs the fragment to be attached
							// when the response arrives late. The total is formatted through the
							// account_rmb string resource.
							if (null != response && null != response.getData()
									&& isAdded()) {
								mAccountDetail = response.getData();
								mTvAccount.setText(getString(R.string.account_rmb,
										mAccountDetail.total));
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

						}
					});
			// Tagging with this fragment lets the queue's cancel-by-tag find this request.
			request.setTag(this);
			request.setManuallyRefresh(true);
			VolleyUtil.getQueue(getActivity()).add(request);
		}
	}
	
	private void showDialog() {
		WithdrawDialog dialog = new WithdrawDialog(mActivity);
		dialog.showDialog();
	}

	@Override
	public void dealByUpgradeInfo(UpgradeInfoBean upgradeinfo) {
		// The dialog appears only for the UPGRADE_NO code and shows the returned message with a
		// button that just closes it; other codes are not handled here.
		if (upgradeinfo != null
				&& UpgradeConstants.UPGRADE_NO.equals(upgradeinfo
						.getUpgradeCode())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle(R.string.upgrade_title);
			builder.setMessage(upgradeinfo.getMsg());
			builder.setPositiveButton(R.string.upgrade_sure, null);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

}
