/*
 * Shows one photo full screen in a zoomable PhotoView and can ask for it to be removed. The image
 * source depends on the static mStatus: in YICHUDAN it loads the URL passed as the "detail" extra,
 * and in DAICHUDAN it displays the static mPhotoUri. The delete item is hidden only in YICHUDAN;
 * choosing it posts PhotoCertRemoved on the default EventBus and closes the screen.
 */
package com.brabevel.mobile.doctorclient.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brabevel.mobile.doctorclient.R;
import com.brabevel.mobile.doctorclient.events.PhotoCertRemoved;
import com.brabevel.mobile.doctorclient.imgs.UILHelper;
import com.brabevel.mobile.doctorclient.models.OrderStatus;

import de.greenrobot.event.EventBus;

import uk.co.senab.photoview.PhotoView;

public class BigImageActivity extends BaseNoFragmentActivity {

	private PhotoView mPhotoView;

	private String mPhotoUrl;

	/**
	 * Static, so a caller sets it before starting this activity, and it stays set for later
	 * launches until changed.
	 */
	public static Uri mPhotoUri;

	/**
	 * Also static, defaulting to YICHUDAN; any status other than YICHUDAN or DAICHUDAN leaves the
	 * view without an image.
	 */
	public static OrderStatus mStatus = OrderStatus.YICHUDAN;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_big_image);
		configToolBar(R.drawable.ic_back);

		mPhotoUrl = getIntent().getStringExtra("detail");
		mPhotoView = (PhotoView) findViewById(R.id.iv_cert);

		if (mStatus == OrderStatus.YICHUDAN) {
		    UILHelper.loadImage(mPhotoView, mPhotoUrl, false, 0);
		} else if (mStatus == OrderStatus.DAICHUDAN) {
			ImageLoader.getInstance().displayImage(mPhotoUri.toString(), mPhotoView);
		}
	}

	@Override
	protected boolean hasActionbarShadow() {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_del, menu);
		MenuItem del = menu.findItem(R.id.menu_item_del);

		if (mStatus == OrderStatus.YICHUDAN) {
			del.setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.menu_item_del:
			EventBus.getDefault().post(new PhotoCertRemoved());
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

}
