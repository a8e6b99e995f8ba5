package com.tutk.kalaySmartHome;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the extra "url" in the app, under the optional extra "title".
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		if (title != null)
			setTitle(title);
		WebView web = new WebView(this);
		web.setWebViewClient(new WebViewClient());
		setContentView(web);
		web.loadUrl(getIntent().getStringExtra("url"));
	}
}
