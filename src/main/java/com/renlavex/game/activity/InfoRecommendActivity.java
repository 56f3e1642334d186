/*
 * Shows a page from the server in a WebView.
 */
package com.renlavex.game.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renlavex.game.web.BBPWebServiceWrapper;

/**
 * 类描述：精品推荐界面，显示服务器上的推荐网页
 */
public class InfoRecommendActivity extends UmengActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.normal_problem);
		WebView webView = (WebView) findViewById(R.id.mywebview);
		// 页内的链接也在这里打开
		webView.setWebViewClient(new WebViewClient());
		// The address is SERVER_NAME with recommend.html appended directly, with no separator
		// added.
		webView.loadUrl(BBPWebServiceWrapper.SERVER_NAME + "recommend.html");
	}
}
