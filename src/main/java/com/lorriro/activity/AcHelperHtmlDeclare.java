/*
 * Shows the service terms page in a WebView under the help_declare title, choosing the Chinese or
 * English asset by the default locale. onCreate wires the back button to finish, turns on
 * JavaScript and zoom, then loads the page picked from getLocaleLanguage's result.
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
 * 软件服务于条款
 */
public class AcHelperHtmlDeclare extends Activity  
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
		mTitle.setText(R.string.help_declare);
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
		
		// Only an exact zh-CN match selects the Chinese page; other Chinese locales such as zh-HK
		// fall through to English.
		final String Language = getLocaleLanguage();
		if(Language.equals("zh-CN"))		//中文显示中文文档
		{
			webView.loadUrl("file:///android_asset/help/html-zh/help_Declare.html");
		}
		else
		{
			webView.loadUrl("file:///android_asset/help/html-en/help_Declare.html");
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
	 * Builds a language-country tag from Locale.getDefault(), for example en and US giving en-US,
	 * which then takes the English branch.
	 */
	private String getLocaleLanguage() 
	{
	    Locale l = Locale.getDefault();
	    return String.format("%s-%s", l.getLanguage(), l.getCountry());
	} 
}
