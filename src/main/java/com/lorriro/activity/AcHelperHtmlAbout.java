/*
 * Shows the About help page in a WebView, loading the bundled Chinese page when the default locale
 * is exactly zh-CN and the English page otherwise. onCreate sets the title, wires the back button
 * to finish, and enables JavaScript and zoom before loading; getLocaleLanguage supplies the tag
 * the choice depends on.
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
 * 关于
 */
public class AcHelperHtmlAbout extends Activity  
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
		mTitle.setText(R.string.help_title_about);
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
		
		// The tag is compared whole, so zh-TW and en-US both get the English page; only the zh-CN
		// pair gets the html-zh copy.
		final String Language = getLocaleLanguage();
		if(Language.equals("zh-CN"))		//中文显示中文文档
		{
			webView.loadUrl("file:///android_asset/help/html-zh/help_About.html");
		}
		else
		{
			webView.loadUrl("file:///android_asset/help/html-en/help_About.html");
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
	 * Joins the default locale's language and country with a hyphen, so Chinese with China gives
	 * zh-CN; it is called once per onCreate.
	 */
	private String getLocaleLanguage() 
	{
	    Locale l = Locale.getDefault();
	    return String.format("%s-%s", l.getLanguage(), l.getCountry());
	} 
}
