/*
 * Decodes the constructor's Uri through the ContentResolver in two passes on the AsyncTask
 * background thread. It then reports the Bitmap, or null, with the request code on the main
 * thread. The Uris passed to execute are ignored. Each instance runs once, because
 * AsyncTask.execute throws on a second call.
 */
package com.brabevel.mobile.doctorclient.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.InputStream;

/**
 * 在后台把构造时给的 uri 解码成 Bitmap（长边缩到不超过 MAX_SIDE），失败时结果为 null。
 */
public class GetBitmapTask extends AsyncTask<Uri, Void, Bitmap> {

	private static final int MAX_SIDE = 1280;

	private final Context mContext;
	private final Uri mUri;
	private OnTaskFinishedListener<Void, Bitmap> mListener;
	private int mRequestCode;

	public GetBitmapTask(Context context, Uri uri) {
		mContext = context.getApplicationContext();
		mUri = uri;
	}

	/** 执行任务，结束时以 requestCode 回调 listener */
	public void exeOnCode(OnTaskFinishedListener<Void, Bitmap> listener, int requestCode, Uri... params) {
		mListener = listener;
		mRequestCode = requestCode;
		execute(params);
	}

	@Override
	protected Bitmap doInBackground(Uri... params) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// Bounds-only pass: fills outWidth and outHeight without allocating pixels.
			decode(options);
			options.inSampleSize = 1;
			// Example: a 4000×3000 image gives 4000 > 1280, then 2000 > 1280, and stops at 4, so
			// the bitmap is about 1000×750. Unreadable bounds (-1) keep the sample size at 1.
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			return decode(options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Opens a fresh stream for each pass, because the first decode consumes the previous one.
	 */
	private Bitmap decode(BitmapFactory.Options options) throws Exception {
		InputStream in = mContext.getContentResolver().openInputStream(mUri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (mListener != null) {
			mListener.onNetRequest(mRequestCode, bitmap);
		}
	}
}
