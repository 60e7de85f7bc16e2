/*
 * Shows the bundled preview help page in a WebView with JavaScript and zoom on. The page is the
 * Chinese copy when the system locale is zh-CN and the English copy otherwise. The title is set
 * from a string resource, and the back button finishes the activity.
 */
package com.lorriro.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.quanetia.R;

import java.util.Locale;

public class AcHelperHtmlPreview extends Activity {
	private Button mBack;
	private TextView mTitle;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helper_devicemanage);
		mBack = (Button) findViewById(R.id.helper_device_title_left_image);
		mTitle = (TextView) findViewById(R.id.helper_device_title_center);
		mTitle.setText(R.string.main_category_preview);
		mBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AcHelperHtmlPreview.this.finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.helper_device_webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		// Only an exact "zh-CN" match picks Chinese, so zh_TW ("zh-TW") or a locale with no
		// country ("zh-") loads the English page.
		if (getLocaleLanguage().equals("zh-CN")) {
			webView.loadUrl("file:///android_asset/help/html-zh/help_Preview.html");
		} else {
			webView.loadUrl("file:///android_asset/help/html-en/help_Preview.html");
		}
	}

	@SuppressWarnings("unused")
	private String getVersionName() throws Exception {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		return packInfo.versionName;
	}

	/** 得到当前系统语言 */
	private String getLocaleLanguage() {
		Locale locale = Locale.getDefault();
		// Joins language and country with a dash, e.g. Locale zh_CN gives "zh-CN".
		return String.format("%s-%s", locale.getLanguage(), locale.getCountry());
	}
}
