/*
 * Shows a rules page in a WebView, loading the address passed in the intent extra "ruleLink" with
 * JavaScript enabled.
 */
package com.brabevel.mobile.doctorclient.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.brabevel.mobile.doctorclient.R;

public class RulesActivity extends BaseNoFragmentActivity {
	private WebView rulesWv;
	private String ruleLink;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rules);
		configToolBar(R.drawable.ic_back);
		// The caller must put the page address in this extra.
		ruleLink = getIntent().getStringExtra("ruleLink");
		rulesWv = (WebView) findViewById(R.id.rules_wv);
		rulesWv.loadUrl(ruleLink);
		rulesWv.getSettings().setJavaScriptEnabled(true);
	}

}
