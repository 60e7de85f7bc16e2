package com.lorriro;

import android.app.Application;
import android.content.res.Configuration;

import com.crash.CrashHandler;
import com.lorriro.bean.DevInfo;
import com.lorriro.bean.Option;
import com.lorriro.bean.OptionInfo;

import java.util.ArrayList;
import java.util.List;

public class AppMain extends Application {
	public OptionInfo optionInfo;
	private List<DevInfo> favoriteList; //收藏列表
	public String favoriteXmlName = "favorite.xml";
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		favoriteList = new ArrayList<DevInfo>();
		// Turns the bare file name into a path in the app's own files directory, wherever the
		// platform puts it. It must run before AcMain reads the favorites file.
		favoriteXmlName = getFilesDir() + "/" + favoriteXmlName;
		// optionInfo may stay null; AcMain checks for that before saving.
		optionInfo = Option.Read(getApplicationContext());
		
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
	}

	synchronized public void releaseClient() {
	}

	public List<DevInfo> getFavoriteList() {
		return favoriteList;
	}

	public void setFavoriteList(List<DevInfo> favoriteList) {
		this.favoriteList = favoriteList;
	}

}
