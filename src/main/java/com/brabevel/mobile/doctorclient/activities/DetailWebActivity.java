package com.brabevel.mobile.doctorclient.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brabevel.mobile.doctorclient.R;

/**
 * 网页详情，加载extra "url"
 */
public class DetailWebActivity extends BaseNoFragmentActivity {
	protected WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_web);
		configToolBar(R.drawable.ic_back);
		mWebView = (WebView) findViewById(R.id.web_view);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 链接在当前页面中打开
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}
}
