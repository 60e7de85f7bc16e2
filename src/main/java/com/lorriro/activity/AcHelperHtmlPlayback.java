/*
 * Shows the playback help page in a WebView titled main_category_playback, with the Chinese asset
 * for a zh-CN default locale and the English asset otherwise. onCreate wires the back button to
 * finish and enables JavaScript and zoom before the page is loaded.
 */
package com.lorriro.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.quanetia.R;

import java.util.Locale;

/**
 * 回放
 */
public class AcHelperHtmlPlayback extends Activity  
{
	private TextView mTitle;
	private Button mBack;
	
	@Override  
	public void onCreate(Bundle savedInstanceState)  
	{  
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.helper_devicemanage);
	
		mBack= (Button)findViewById(R.id.helper_device_title_left_image);
		mTitle = (TextView) findViewById(R.id.helper_device_title_center);
		mTitle.setText(R.string.main_category_playback);
		mBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		WebView webView = (WebView)findViewById(R.id.helper_device_webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		
		// The whole tag is compared, so en-US, ja-JP or zh-TW all load the English page and only
		// zh-CN loads html-zh.
		final String Language = getLocaleLanguage();
		if(Language.equals("zh-CN"))		//中文显示中文文档
		{
			webView.loadUrl("file:///android_asset/help/html-zh/help_Playback.html");
		}
		else
		{
			webView.loadUrl("file:///android_asset/help/html-en/help_Playback.html");
		}
	}
	
	//软件版本
	private String getVersionName() throws Exception {  
        // 包管理器  
        PackageManager packageManager = getPackageManager();  
        // 包的完整信息  
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);  
        // 返回版本号  
        return packInfo.versionName;  
	}  
	
	/**
	 * Formats the default locale as language-country with a hyphen, e.g. ja and JP giving ja-JP,
	 * which takes the English branch.
	 */
	private String getLocaleLanguage() 
	{
	    Locale l = Locale.getDefault();
	    return String.format("%s-%s", l.getLanguage(), l.getCountry());
	} 
}
