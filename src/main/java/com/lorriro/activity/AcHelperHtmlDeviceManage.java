/*
 * Shows the device management help page in a WebView titled main_category_dev_manage, picking the
 * Chinese or English asset from the default locale. The back button finishes the activity;
 * JavaScript and zoom are enabled before the page is loaded.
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
 * 帮助文档
 *
 */
public class AcHelperHtmlDeviceManage extends Activity  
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
		mTitle.setText(R.string.main_category_dev_manage);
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
		
		// The check is a whole-string equals on the tag, so zh-CN loads html-zh while any other
		// language or country, zh-TW included, loads html-en.
		final String Language = getLocaleLanguage();
		if(Language.equals("zh-CN"))		//中文显示中文文档
		{
			webView.loadUrl("file:///android_asset/help/html-zh/help_Device.html");
		}
		else
		{
			webView.loadUrl("file:///android_asset/help/html-en/help_Device.html");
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
	 * Formats language and country of the default locale as language-country, such as zh-CN for
	 * Chinese in China; onCreate reads it once when choosing the page.
	 */
	private String getLocaleLanguage() 
	{
	    Locale l = Locale.getDefault();
	    return String.format("%s-%s", l.getLanguage(), l.getCountry());
	} 
}
