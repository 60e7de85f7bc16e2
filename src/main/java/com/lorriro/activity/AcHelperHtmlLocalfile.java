/*
 * Shows the local files help page in a WebView titled main_category_local_files, loading the
 * Chinese asset when the default locale is zh-CN and the English asset in every other case. The
 * back button finishes the activity; JavaScript and zoom are on before loading.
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
 * 本地文件
 *
 */
public class AcHelperHtmlLocalfile extends Activity  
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
		mTitle.setText(R.string.main_category_local_files);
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
		
		// Only the exact tag zh-CN selects Chinese; a Taiwan locale yields zh-TW and therefore the
		// English page.
		final String Language = getLocaleLanguage();
		if(Language.equals("zh-CN"))		//中文显示中文文档
		{
			webView.loadUrl("file:///android_asset/help/html-zh/help_Files.html");
		}
		else
		{
			webView.loadUrl("file:///android_asset/help/html-en/help_Files.html");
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
	 * Produces a language-country string from Locale.getDefault(), for example zh and CN joined as
	 * zh-CN, read once during onCreate.
	 */
	private String getLocaleLanguage() 
	{
	    Locale l = Locale.getDefault();
	    return String.format("%s-%s", l.getLanguage(), l.getCountry());
	} 
}
