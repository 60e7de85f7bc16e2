/*
 * Main screen: a sliding left menu of seven entries swaps content fragments in R.id.main_layout.
 * onCreate builds the menu, then creates every fragment and shows the preview, then loads
 * favorites into AppMain. Menu clicks go through switchFragment, which hides the current fragment
 * and adds or shows the target. It also sets orientation, screen flags, preview audio and whether
 * preview or playback runs. currentFg records the visible fragment, and menu indexes 0 to 6 match
 * leftMenusId. The back key either steps favorites up a level or asks to exit; exit frees stream
 * clients off the UI thread, saves options and kills the process.
 */
package com.lorriro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.quanetia.R;
import com.stream.AllStreamParser;
import com.lorriro.bean.DevInfo;
import com.lorriro.bean.Option;
import com.lorriro.fragment.FgFavorite;
import com.lorriro.fragment.FgHelper;
import com.lorriro.fragment.FgListManager;
import com.lorriro.fragment.FgLocalFile;
import com.lorriro.fragment.FgLocalPhoto;
import com.lorriro.fragment.FgLocalVideo;
import com.lorriro.fragment.FgPlayBack;
import com.lorriro.fragment.FgPreview;
import com.lorriro.fragment.FgSetting;
import com.lorriro.helper.AddToPlayListener;
import com.lorriro.helper.ReadRecord;
import com.lorriro.helper.SQLiteDBHelper;
import com.lorriro.helper.ShowProgress;
import com.lorriro.helper.Utils;
import com.lorriro.slidingmenu.lib.SlidingMenu;
import com.lorriro.slidingmenu.lib.app.SlidingFragmentActivity;

import java.lang.reflect.Field;

public class AcMain extends SlidingFragmentActivity implements ViewPager.OnPageChangeListener {
	
	private static final String TAG = "AcMain";
	/**
	 * Set to this activity in onCreate and kept in a static field, so it holds the most recently
	 * created instance.
	 */
	public static Context mContext;
	private int screenWidth;
	/**
	 * Null until initView's first fragmentTransaction; setMenuBkgColorAndScreenAttr and onKeyDown
	 * call equals on it, so they need that first call to have run.
	 */
	private Fragment currentFg = null;
	protected static final int REFRESH = 0x000;
	private AppMain appMain;
	FgLocalFile fgLocalFile;
	FgListManager fgListManagerNew;
	FgPlayBack fgPlayBack;
	SQLiteDBHelper dbHelper;
	FgFavorite fgFavorite;
	FgHelper fgHelper;
	FgSetting fgSetting;
	FgPreview fgPreview;
	FgLocalVideo fgLocalVideo;
	FgLocalPhoto fgLocalPhoto;
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case REFRESH:
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "[onCreate] main activity start ...");
		mContext = this;
		appMain = (AppMain) mContext.getApplicationContext();
		Log.i(TAG, "[onCreate] init SlidingMenu ...");
		// Order matters: initSlidingMenu sets the content view, fills leftMenus and assigns sm.
		// initView passes sm to every fragment and then colors leftMenus through
		// fragmentTransaction.
		initSlidingMenu();
		Log.i(TAG, "[onCreate] init View ...");
		initView();
		Log.i(TAG, "[onCreate] init LocalData ...");
		initLocalData();
		dbHelper = new SQLiteDBHelper(this);
		try {
			// The flag is looked up by name at runtime; getInt(null) works because the field is
			// static. Where the field does not exist, NoSuchFieldException leaves the window flags
			// unchanged.
			Field meta_flag = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");
			getWindow().addFlags(meta_flag.getInt(null));
		} catch (NoSuchFieldException e) {
			// ignore, couldn't be forced on.
		} catch (IllegalAccessException e) {
			Log.w("addFlags", "Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()", e);
		}
	}
	
	public void setLockPatternEnabled(boolean enabled) {
		// Stores the boolean under this system settings key as 1 for true and 0 for false.
		setBoolean("lock_pattern_autolock", enabled);
	}
	
	private void setBoolean(String systemSettingKey, boolean enabled) {
		android.provider.Settings.System.putInt(getContentResolver(), systemSettingKey, enabled ? 1 : 0);
	}

	@Override
	protected void onResume() {
		// Queued before super.onResume; it runs on the main thread after onResume returns.
		handler.sendEmptyMessage(REFRESH);
		super.onResume();
	}
	
	
	
	
	/**
	 * Assigned only in initSlidingMenu; before that every setSm call would pass null.
	 */
	private SlidingMenu sm;

	/**
	 * 初始化View
	 */
	private void initView() {
		
		fgLocalFile = new FgLocalFile();
		fgLocalFile.setSm(sm);
		
		// fgListManagerNew 设备
		fgListManagerNew = new FgListManager();
		fgListManagerNew.setSm(sm);
		
		// FgPlayBack 回放
		fgPlayBack = new FgPlayBack();
		fgPlayBack.setSm(sm);
		
		// fgSetting 设置
		fgSetting = new FgSetting();
		fgSetting.setSm(sm);
		
		// fgHelper 用户帮助
		fgHelper = new FgHelper();
		fgHelper.setSm(sm);
		
		// fgPreview 预览
		fgPreview = new FgPreview();
		fgPreview.setSm(sm);
		
		// fgFavorite 收藏夹
		fgFavorite = new FgFavorite();
		fgFavorite.setSm(sm);
		// One listener instance serves both favorites and the device list; either one hands it
		// devices to play in the preview.
		PlayFromOtherFragment pff = new PlayFromOtherFragment();
		fgFavorite.setAddToPlayListener(pff);
		fgListManagerNew.setAddToPlayListener(pff);
		
		// The first fragment goes in with replace, and index 0 highlights the first menu entry.
		// Later switches use hide/show in switchFragment instead.
		fragmentTransaction(fgPreview, 0);
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Highlights leftMenus[menuIndex] and makes the others transparent; an index outside 0 to 6
	 * leaves all of them transparent. Keep-screen-on is decided from currentFg rather than fg, so
	 * callers set currentFg first.
	 */
	public void setMenuBkgColorAndScreenAttr(Fragment fg, int menuIndex) {
		int color;
		int color_select = R.color.main_category_textview_selected;
		int color_unselect = R.color.transparent;
		for (int i = 0; i < leftMenus.length; i++) {
			if (i == menuIndex)
				color = color_select;
			else
				color = color_unselect;
			leftMenus[i].setBackgroundColor(getResources().getColor(color));
		}
		if (currentFg.equals(fgPreview) || currentFg.equals(fgPlayBack) ) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	public void fragmentTransaction(Fragment fg, int index) {
		Log.i(TAG, "[fragmentTransaction] Switch Fragment");
		currentFg = fg;
		setMenuBkgColorAndScreenAttr(currentFg, index);
		showContent();
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.main_layout, fg);
		transaction.commit();
	}
	
	public void switchFragment(Fragment from, Fragment to, int toindex) {
        // Preview (0) and playback (1) keep the screen on and follow the sensor; other entries
        // force portrait. For example, choosing settings (5) forces portrait, then
        // setMenuBkgColorAndScreenAttr clears keep-screen-on because currentFg is fgSetting.
        if(toindex!=0&&toindex!=1){
             setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) ;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }else{
             getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
             setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
		showContent();

		// Orientation and flags are already applied when this returns. A click on the current
		// entry, or an unmatched id that leaves to null, changes neither currentFg nor the
		// highlight.
		if (from == null || to == null || from.equals(to))
			return;
		
		// 针对 回放 回放页面的播放声音
		if (from.equals(fgPreview))
		{
			// Leaving the preview turns off audio on its selected canvas.
			int index = fgPreview.getSelectCanvasIndex();
			fgPreview.canvas[index].setAudio(false);
		}
		if (to.equals(fgPreview))
		{
			int index = fgPreview.getSelectCanvasIndex();
			// Re-applies the audio state that the selected canvas reports.
			final boolean bAudio = fgPreview.canvas[index].getAudio();
			fgPreview.canvas[index].setAudio(bAudio);
		}

		
		// Only one stream view runs at a time: entering playback stops the preview.
		if (to.equals(fgPlayBack))
			fgPreview.setPreviewStopOrStart(false);
		
		// Playback is stopped before the preview is restarted.
		if (from.equals(fgPlayBack))
		{	
			fgPlayBack.setPlayBackStop();
			fgPreview.setPreviewStopOrStart(true);
		}
			

		currentFg = to;
		setMenuBkgColorAndScreenAttr(to, toindex);

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// The first visit adds the fragment; later visits show the existing instance, so its state
		// is kept. The old fragment is only hidden, not removed.
		if (!to.isAdded()) {
			transaction.hide(from)
					.add(R.id.main_layout, to)
					.commit();
		} else {
			transaction.hide(from)
					.show(to)
					.commit();
		}

	}

	/**
	 * The position of each id is the menu index used by onClick, switchFragment and
	 * setMenuBkgColorAndScreenAttr.
	 */
	private int[] leftMenusId = { R.id.title1, R.id.title2, R.id.title3, R.id.title4, R.id.title5, R.id.title6, R.id.title7 };
	public View[] leftMenus = new View[leftMenusId.length];

	/**
	 * 初始化左边菜单栏
	 */
	private void initMenu(View view) {
		Log.i(TAG, "[initMenu]");
		for (int i = 0; i < this.leftMenusId.length; i++) {
			this.leftMenus[i] = view.findViewById(leftMenusId[i]);
			this.leftMenus[i].setOnClickListener(new MyOnClickListener());
		}
		appMain = (AppMain) getApplicationContext();
	}

	/**
	 * 初始化侧滑菜单
	 */
	private void initSlidingMenu() {
		Log.i(TAG, "[initSlidingMenu]");
		sm = getSlidingMenu();
		// The content view is set before the menu layout is inflated and attached behind it.
		setContentView(R.layout.ac_main);	// 加载初始文件
		View view = getLayoutInflater().inflate(R.layout.menu_left, null);	// 加载菜单文件
		initMenu(view);
		setBehindContentView(view);
		sm.setMode(0);
		sm.setFadeDegree(0.05F);
		sm.setTouchModeAbove(0);

		// 设置显示出来的界面的宽度
		WindowManager wManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The behind width is half the shorter side. Both 1080x1920 and 1920x1080 give 540, and
		// the edge margin is 10% of the width: 108 at width 1080.
		screenWidth = wManager.getDefaultDisplay().getWidth();
		float screenHeight = wManager.getDefaultDisplay().getHeight();
		if (screenHeight < screenWidth)
			sm.setBehindWidth((int) (screenHeight * 0.5));
		else
			sm.setBehindWidth((int) (screenWidth * 0.5));
		// 设置边缘滑动宽度
		sm.setTouchmodeMarginThreshold((int) (screenWidth * 0.1));
	}

	/**
	 * 初始化本地数据（收藏夹...）
	 */
	private void initLocalData() {
		// Replaces AppMain's list with whatever ReadRecord returns for the full path that AppMain
		// built.
		appMain.setFavoriteList(ReadRecord.Read(appMain.favoriteXmlName));
	}

	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int idClick = v.getId();
			Log.i(TAG, "[MyOnClickListener] idClick=0x"+Integer.toHexString(idClick));
			Fragment fg = null;
			int index = 0;
			switch (idClick) {
			// 预览
			case R.id.title1: {
				fg = fgPreview;
				index =0;
			}  break;
			// 回放
			case R.id.title2: {
				fg = fgPlayBack;
				index = 1;
			}  break;
			// 设备
			case R.id.title3:{
				fg = fgListManagerNew;
				index = 2;
			} break;
			// 本地
			case R.id.title4:{
				fg = fgLocalFile;
				index = 3;
			} break;
			// 收藏夹
			case R.id.title5:{
				fg = fgFavorite;
				index = 4;
			} break;
			// 设置
			case R.id.title6:{
				fg = fgSetting;
				index = 5;
			} break;
			// 帮助
			case R.id.title7:{
				 fg = fgHelper;
				 index = 6;
			} break;
			default:
			 // An unmatched id leaves fg null, so switchFragment applies only the orientation step
			 // and returns.
			 break;
			}
			// The visible fragment is always the source of the switch.
			switchFragment(currentFg, fg, index);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed by returning true; every other key goes to the
		// superclass.
		boolean bReturn = true;
		
		if (keyCode == KeyEvent.KEYCODE_BACK ){
			if (currentFg.equals(fgFavorite)) {
				// At level 1 of favorites, back moves to the group level. It rebuilds the group
				// list from AppMain's favorites and sends message 1 to the fragment's handler. Any
				// other level or fragment asks to exit.
				if (fgFavorite.currentlevel == 1) {
					fgFavorite.currentlevel--;
					// 显示分组界面
					fgFavorite.list = Utils.GetGroupList(appMain.getFavoriteList());
					fgFavorite.handler.sendEmptyMessage(1);
				} else {
					ExitDialog();
				}
			}else {
				ExitDialog();
			}
		}else {
			bReturn = super.onKeyDown(keyCode, event);
		}
		
		return bReturn;
	}
	
	protected void ExitDialog () {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.ExitMessage));
		builder.setTitle(getResources().getString(R.string.message));
		
		builder.setPositiveButton(getResources().getString(R.string.sure), 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button starts the release; the negative button has a
						// null listener and just closes the dialog.
						new ReleaseThread().execute();
					}
			});
		
		builder.setNegativeButton(getResources().getString(R.string.cancle),null);
		builder.create().show();
	}
	
	class ReleaseThread extends AsyncTask<Void, Void, Void> {
		ShowProgress showProgress;
		@Override
		protected Void doInBackground(Void... params) {
			// Releasing clients runs on a background thread, so the UI can keep showing the
			// progress dialog.
			new AllStreamParser().ReleaseIdleClient();			
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			showProgress = new ShowProgress(AcMain.this);
			showProgress.setMessage(R.string.stop);
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			showProgress.dismiss();
			// Options are saved and the preview destroyed only when options were loaded; finish
			// and killProcess run either way.
			if (appMain.optionInfo != null) {
				Option.Save(appMain.optionInfo, AcMain.this);
				fgPreview.destroy();
			}
			finish();
			// Ends the whole process, so static fields and the application object are gone; the
			// next launch runs AppMain.onCreate afresh.
			android.os.Process.killProcess(android.os.Process.myPid()); 
			super.onPostExecute(result);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "[onActivityResult] requestCode:"+requestCode+",resultCode:"+resultCode);
	}
	
	class PlayFromOtherFragment implements AddToPlayListener{
		@Override
		public void addToPlay(DevInfo info) {
			// A single device always plays on canvas 0. The preview is switched to before the
			// canvas is started, and the switch returns early if the preview is already current.
			fgPreview.index = 0;
			switchFragment(currentFg, fgPreview, 0);
			fgPreview.initePlayCanvas(0, info);
			fgPreview.devInfos[0] = DevInfo.DeepCopy(info);
		}
		
		@Override
		public void addToPlay(DevInfo[] infos) {
			switchFragment(currentFg, fgPreview, 0);
			// i is both the canvas index and the devInfos slot, so infos must fit in
			// fgPreview.devInfos. For four entries with a null at index 2, canvases 0 and 1 play.
			for (int i = 0; i < infos.length; i++) {
				// Stops at the first null; later entries are ignored. A copy of each played
				// channel is kept in devInfos, as for a single device.
				if (infos[i] == null)
					break;
				
				fgPreview.initePlayCanvas(i, infos[i]);
				fgPreview.devInfos[i] = DevInfo.DeepCopy(infos[i]);
			}
		}
	}
}
