package com.brabevel.mobile.doctorclient.fragments;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Fragment基类，保存所依附的Activity
 */
public class BaseFragment extends Fragment {

	protected Activity mActivity;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mActivity = (Activity) context;
	}
}
