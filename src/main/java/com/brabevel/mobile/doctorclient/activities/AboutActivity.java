/*
 * Shows the About screen with a back-arrow toolbar, a tappable customer-service entry and the
 * installed version name.
 */
package com.brabevel.mobile.doctorclient.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brabevel.mobile.doctorclient.R;
import com.brabevel.mobile.doctorclient.utils.BaseUtils;

public class AboutActivity extends BaseNoFragmentActivity {

	private View mCustomer;

	private TextView mTvVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		configToolBar(R.drawable.ic_back);

		mCustomer = findViewById(R.id.tv_customer);

		mCustomer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping hands the fixed number to BaseUtils.callSomebody, with this activity as
				// the context.
				BaseUtils.callSomebody(AboutActivity.this, "4000000000");
			}
		});

		mTvVersion = (TextView) findViewById(R.id.tv_version);
		// The version name gets a "V" prefix, so a version name of 1.2 shows as V1.2.
		mTvVersion.setText("V" + BaseUtils.getVersionName(getApplicationContext()));
	}

}
