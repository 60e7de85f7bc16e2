/*
 * Shows the new features help page in a WebView titled help_new_function_about, choosing between
 * the Chinese and English asset pages by the default locale. The title is set before the back
 * button is wired to finish; JavaScript and zoom are enabled before the chosen page is loaded.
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
 * 新功能介绍
 */
public class AcHelperHtmlNewFeatures extends Activity  
{
	private TextView mTitle;
	private Button mBack;
	
	@Override  
	public void onCreate(Bundle savedInstanceState)  
	{  
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.helper_devicemanage);
		
		mTitle = (TextView) findViewById(R.id.helper_device_title_center);
		mTitle.setText(R.string.help_new_function_about);
		
		mBack = (Button)findViewById(R.id.helper_device_title_left_image);
		mBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		WebView webView = (WebView)findViewById(R.id.helper_device_webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);		//使用JS脚本
		webSettings.setSupportZoom(true);			//支持缩放
		
		// The tag must equal zh-CN in full; any other value, such as de-DE or zh-HK, takes the
		// else branch.
		final String Language = getLocaleLanguage();
		if(Language.equals("zh-CN"))		//中文显示中文文档
		{
			webView.loadUrl("file:///android_asset/help/html-zh/help_Newfeature.html");		//加载新功能中文文档
		}
		else
		{
			// Falls back to the English copy of help_Newfeature.html, the same file name as the
			// Chinese page but under html-en in the app's assets.
			webView.loadUrl("file:///android_asset/help/html-en/help_Newfeature.html");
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
	 * Joins language and country of the default locale with a hyphen; Chinese in China gives
	 * zh-CN, the only value that picks the Chinese page.
	 */
	private String getLocaleLanguage() 
	{
	    Locale l = Locale.getDefault();
	    return String.format("%s-%s", l.getLanguage(), l.getCountry());
	} 
}
