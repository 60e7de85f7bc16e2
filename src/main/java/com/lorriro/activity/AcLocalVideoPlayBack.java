/*
 * Plays a local MP4 file in a portrait screen with play, pause, stop, snapshot and seek controls.
 * onCreate reads the file name, and InitView builds the player, starts playback and sizes the seek
 * bar from the file's length in seconds. ShowStateInfoThread then polls the player state once a
 * second and posts it to MyHandler, which updates the buttons, progress text, seek bar and allowed
 * orientation on the main thread. Seeking pauses the player, then seeks and resumes on a worker
 * thread behind a progress dialog. Snapshots run on another worker that reports progress through
 * snaphandler.
 */
package com.lorriro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Player.Core.PlayerCore;
import com.Player.Source.TMp4FileInfo;
import com.Player.Source.Utility;
import com.quanetia.R;
import com.lorriro.bean.OptionInfo;
import com.lorriro.fragment.FgLocalPhoto;
import com.lorriro.helper.LogOut;
import com.lorriro.helper.ShowProgress;
import com.lorriro.utils.Config;

public class AcLocalVideoPlayBack extends Activity{
	/**
	 * Dialog id shared by showDialog in onStopTrackingTouch, onCreateDialog and dismissDialog in
	 * SeekHandler.
	 */
	private static final int PDSEEKING = 2;
	private final int SHOW_STATE = 0;
	private final int GO_FORWARD = 1,GO_BACKWARD=0,GO_OFFSET=30;
	private int fileTime;
	private String fileName;
	private Context context; 
	ShowProgress showProgress;
	private PlayerCore player;
	private MyHandler handler;
	private ImageView imgVod;
	private ImageView btnPlay,btnPause,btnSnap,btnStop;
	private TextView tvProgress;
	private SeekBar sbProgress,fpsProgress;
	private String totalTime;
	private RelativeLayout rlTitle;
	private Button btnBack;

    private boolean IsinPlayerView = true;
    public String CompanyID = "";
  
    private int currentpos=0;
    /**
     * Default frame rate, replaced by the file's fps when its info can be read.
     */
    private int fpsValues=6;
	private int PLAY_TYPE = 103;
	private int playTimeSev;
	private int vodTimeSec;
	private TMp4FileInfo tmpMp4FileInfo;
	private int childPosition,groupPosition,last;
	private TextView fpstextview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.localfile_video_playback);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		fileName = getIntent().getStringExtra("fileName");
		InitView();
		handler = new MyHandler();
		new ShowStateInfoThread().start();
	}
   public  void InitView()
   {
	    imgVod = (ImageView) findViewById(R.id.imgVod);
		tvProgress = (TextView) findViewById(R.id.tvProgress);
		rlTitle = (RelativeLayout) findViewById(R.id.video_playback_title_top);
		OnControlClick onCtontrolClick = new OnControlClick();
		btnPlay = (ImageView) findViewById(R.id.file_playback_play);
		btnPlay.setOnClickListener(onCtontrolClick);
		btnPause = (ImageView) findViewById(R.id.btnPause);
		btnPause.setOnClickListener(onCtontrolClick);
		btnSnap = (ImageView) findViewById(R.id.file_hor_menucamera);
		btnSnap.setOnClickListener(onCtontrolClick);
		btnStop = (ImageView) findViewById(R.id.file_playback_stop);
		btnStop.setOnClickListener(onCtontrolClick);
		btnBack = (Button) findViewById(R.id.local_video_title_left_image);
		btnBack.setOnClickListener(onCtontrolClick);
       	// The player must exist and be given the file before GetMp4FileInfo and Play are called on
       	// it.
       	player = new PlayerCore(this, PLAY_TYPE);
       	player.InitParam(fileName, 0, "", "", 1);
		System.out.println("MP4 fileName is "+fileName);
		tmpMp4FileInfo = player.GetMp4FileInfo(fileName);
		// A null info leaves fileTime at 0, so the seek bar max is 0 and the end-of-file check in
		// MyHandler never fires.
		if(tmpMp4FileInfo!=null){
			System.out.println(player.GetCurrentPlayTime()+"信息:帧"+tmpMp4FileInfo.fps+",长度"+tmpMp4FileInfo.totaltime+",宽"+tmpMp4FileInfo.width+"x高"+tmpMp4FileInfo.height);
		}
        player.Play(0,imgVod);
		player.ControlMp4PlaySpeed(5);
		if(tmpMp4FileInfo!=null){
			// totaltime is in milliseconds, e.g. 125000 gives a 125-second length and seek bar
			// range.
			fileTime=tmpMp4FileInfo.totaltime/1000; //由文件获得(单位秒)
			fpsValues=tmpMp4FileInfo.fps;//每秒多少帧   
		}
		sbProgress = (SeekBar) findViewById(R.id.sbProgressNew);
		sbProgress.setMax(fileTime);
		sbProgress.setOnSeekBarChangeListener(new OnSeekBarChange());
   }
	/**
	 * Stops, waits 100 ms on the calling thread, then starts again through Play, which restarts
	 * from the beginning because Stop leaves the state other than 6.
	 */
	public   void Reconnect()
	{
		if (player != null) {
              Stop();
              try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			  Play();
			  System.out.println("重新连接");
		}
	}
	
	/**
	 * Skips the call when the player already reports state 6, the state that Play resumes from.
	 */
	public void Pause()
	{
		if(player.GetPlayerState() != 6){
			player.Pause();
		}
	}
	/**
	 * In state 6 the player resumes in place. In any other state except 1 it starts over with
	 * Play(0, imgVod). In both cases the pause button replaces the play button.
	 */
	public void Play()
	{
			if (player.GetPlayerState() != 1) {
				if (player.GetPlayerState() == 6) {
					Log.i("Resume", "resume PLay");
					player.Resume(); //恢复播放
					btnPlay.setVisibility(View.GONE);
					btnPause.setVisibility(View.VISIBLE);
				} else {
					if (player.GetPlayerState() != 1) {
						btnPlay.setVisibility(View.GONE);
						btnPause.setVisibility(View.VISIBLE);
						player.Play(0, imgVod);
					}
					System.out.println("-------------播放-----------------");
				}
			}
	}
	/**
	 * Skips when the state is already 2. Otherwise it clears IsPausing and resets the label, e.g.
	 * a 125-second file shows "00:00:00/00:02:05".
	 */
	public void Stop()
	{
		if(player.GetPlayerState() != 2){
			player.Stop();
			player.IsPausing=false;
			tvProgress.setText(getTotalTime(0) + "/"+ getTotalTime(fileTime));
			btnPlay.setVisibility(View.VISIBLE);
			btnPause.setVisibility(View.GONE);
			System.out.println("-------------停止-----------------");
		}
	}
	/**
	 * Receives the polled player state in msg.what and maps each known value to UI changes or
	 * player calls. The two checks after the chain run for every message.
	 */
	class MyHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			super.handleMessage(msg);
			int ret = msg.what;
			if (ret == 3) {
				Log.e("Reconect","SDKError.Statue_ConnectFail");
				btnPlay.setVisibility(View.VISIBLE);
				btnPause.setVisibility(View.GONE);
			     player.Stop();
			}
			else if (ret == -9) {
				Log.e("Reconect","SDKError.Exception_ERRO");
			     player.Stop();
			     }
			else if(ret == -10){
				   Log.e("Reconect","SDKError.NET_NODATA_ERROR");
				   player.Stop(); 
				    Play();
				
				}
			else if(msg.what==-11){
				Log.e("Reconect","SDKError.Exception_ERROR");
				  Play();
			}
			else if(msg.what == -15){
				Log.e("Reconect","SDKError.Statue_RecordFileOver");
				player.Stop();   
			}
			else if(msg.what == 6){
				Log.e("Reconect","SDKError.Statue_PAUSE");
				btnPlay.setVisibility(View.VISIBLE);
				btnPause.setVisibility(View.GONE);
				sbProgress.setEnabled(true);
				
			}
			else if (msg.what == 1) {
				
				btnPlay.setVisibility(View.GONE);
				btnPause.setVisibility(View.VISIBLE);
				
				// The seek bar range is in seconds, so the current play time is used directly as
				// both the label and the progress.
				int current = player.GetCurrentPlayTime();
				Log.i("GetCurrentPlayTime", "GetCurrentPlayTime:"+current);
				
				tvProgress.setText(getTotalTime(current) + "/"+ getTotalTime(fileTime));
				
				sbProgress.setProgress(current);
				sbProgress.setEnabled(true);
				int total = fileTime;
				if(msg.arg1 == 3 || msg.arg1 == -10 ){
                    Reconnect(); 
				}
				// Stops once playback reaches the file length, e.g. current 125 with total 125. A
				// zero on either side skips the check.
				if(current!=0&&total!=0&&current>=total){ 
				  Stop();
				}
				// Rotation is allowed only while state 1 is reported. State 2 locks the screen
				// back to portrait.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
			else if(ret==-5){
					player.Stop(); 
			}
			else if (ret == 2) {
				btnPlay.setVisibility(View.VISIBLE);
				btnPause.setVisibility(View.GONE);
				sbProgress.setEnabled(false);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			// Every state except 1 and 6 resets the seek bar to 0, so a pause keeps the position
			// but other states do not.
			if (ret != 1 && ret != 6) {
				playTimeSev = 0;
				sbProgress.setProgress(playTimeSev);
			}
			// The player's own pausing flag overrides the button choice made above.
			if(player.IsPausing)
			{
				btnPlay.setVisibility(View.VISIBLE);
				btnPause.setVisibility(View.GONE);
			}
		}
	};
	public class OnControlClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.file_playback_play:
				Play();
				break;
			case R.id.local_video_title_left_image:
				finish();
				break;
			case R.id.file_hor_menucamera: // 抓拍，当前视频流照片
				 // The burst size is read once here and counts down in the worker thread.
				 final int snapTimes=OptionInfo.CaptureMode;
				if (player.GetPlayerState() == 1) {
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						
						player.SetAlbumPath(Config.UserImageDir);
					if(showProgress==null){showProgress = new ShowProgress(AcLocalVideoPlayBack.this);}
				   	showProgress.show();
				    // Each pass asks the player for one snapshot and then waits 800 ms, so
				    // snapshots are spaced out rather than taken at once.
				    new Thread()
					  {
						@Override
						public void run() {	
						int itemp=snapTimes;						
						while (itemp>0) 
						{
						LogOut.d("showProgress", "showProgress:"+snapTimes);
						try {
							   player.SetSnapPicture(true);
								// arg1 is the shot number, e.g. CaptureMode 3 gives 1, 2, 3 as
								// itemp falls from 3 to 1, shown as "x1".."x3".
								snaphandler.sendMessage(Message.obtain(snaphandler,
								2,OptionInfo.CaptureMode-itemp+1, 0));							
							  itemp--;
								Thread.sleep(800);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Once the burst is done, the photo list is flagged for refresh and
						// message 1 dismisses the progress dialog.
						FgLocalPhoto.isSnap=true;
						snaphandler.sendEmptyMessage(1);
						super.run();
						}                   	  	  
					  }.start();	
					Toast.makeText(
							AcLocalVideoPlayBack.this,
							getString(R.string.savetips)
									+ Config.UserImageDir
									+ getString(R.string.dirctory),
							Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(AcLocalVideoPlayBack.this,R.string.sdcard_unavaible,Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(AcLocalVideoPlayBack.this,R.string.only_play_snap,Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btnPause:
				Pause();
				break;
			case R.id.file_playback_stop:
				currentpos = 0;
				Stop();
				break;
			}
		}

	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape hides the title, seek panel and menu, stretches the video to fill the screen
		// and goes full screen. Portrait restores all of these.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d("Changel", "横屏" + newConfig);
			imgVod.setScaleType(ImageView.ScaleType.FIT_XY);
			rlTitle.setVisibility(View.GONE);
			findViewById(R.id.file_playback_seekbarpanel).setVisibility(View.GONE);
			findViewById(R.id.localfile_playback_menu).setVisibility(View.GONE);
			fullScreenChange(true);
		} else {
			Log.d("Changel", "竖屏" + newConfig);
			fullScreenChange(false);
			imgVod.setScaleType(ImageView.ScaleType.FIT_CENTER);
			rlTitle.setVisibility(View.VISIBLE);
			findViewById(R.id.file_playback_seekbarpanel).setVisibility(View.VISIBLE);
			findViewById(R.id.localfile_playback_menu).setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Sets or clears FLAG_FULLSCREEN through the window attributes, and FLAG_LAYOUT_NO_LIMITS
	 * through the window flags.
	 */
	private void fullScreenChange(boolean fullScreen) {
		Window window = getWindow();
		WindowManager.LayoutParams attrs = window.getAttributes();
		if (!fullScreen) {
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.setAttributes(attrs);
			window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			window.setAttributes(attrs);
			window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing isShowInfo lets the polling thread leave its loop after its current one-second
		// sleep.
		Stop();
		isShowInfo = false;
	}
	/**
	 * Posts the player state once a second while isShowInfo and IsinPlayerView are true and a
	 * player exists.
	 */
	class ShowStateInfoThread extends Thread {
		@Override
		public void run() {
			while (isShowInfo) {
				if (IsinPlayerView) {
					if (player != null) {
						int state = player.GetPlayerState();
						Message message = handler.obtainMessage();
						message.what = state;
						handler.sendMessage(message);
					}
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
    /**
     * Set at construction, so it is already true when onCreate starts the polling thread.
     */
    private boolean isShowInfo = true;

	/**
	 * Splits seconds into hours, minutes and seconds, e.g. 3725 gives 1, 2, 5, which is formatted
	 * as "01:02:05".
	 */
	public String getTotalTime(int fileTime) {
	
		int hour = fileTime / 3600;
		int min = (fileTime % 3600) / 60;
		int sec = fileTime % 60;

		return getStartTime(hour, min, sec);
	}
	public String getStartTime(int hour, int min, int sec) {
		String startHour = String.valueOf(hour);
		String startMin = String.valueOf(min);
		String startSec = String.valueOf(sec);
		if (hour < 10)
			startHour = "0" + startHour;
		if (min < 10) {
			startMin = "0" + startMin;
		}
		if (sec < 10) {
			startSec = "0" + sec;
		}

		// Zero or negative parts become "00", e.g. sec -5 first becomes "0-5" and is then
		// replaced.
		if (hour <= 0) {
			startHour = "00";
		}
		if (min <= 0) {
			startMin = "00";
		}
		if (sec <= 0) {
			startSec = "00";
		}
		return startHour + ":" + startMin + ":" + startSec;
	}
	public class OnSeekBarChange implements SeekBar.OnSeekBarChangeListener {
		Thread t;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Updates only the label while dragging. The player is not moved until the touch ends.
			playTimeSev = seekBar.getProgress();
			tvProgress.setText(getTotalTime(playTimeSev) + "/"+ getTotalTime(fileTime));
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Pauses playback while the thumb is held, so the picture stays still during the drag.
			player.Pause();
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			playTimeSev = seekBar.getProgress();
			// The loading dialog stays up until SeekThread posts PDSEEKING to SeekHandler after
			// the seek and resume.
			showDialog(PDSEEKING);
			t = new Thread(SeekThread);
			t.start();
		}
	}
	private Runnable SeekThread = new Runnable() {
		@Override
		public void run() {
			// Runs on a worker thread so the seek does not block the UI. Resume then restarts
			// playback from the paused state set at touch start.
			player.SetCurrentPlayTime(playTimeSev);
		  System.out.println(playTimeSev+"+"+player.GetCurrentPlayTime());
			// All date and time fields are zero. The target position is passed only as playTimeSev
			// seconds.
			Utility.Owsp_DATE mydate = new Utility.Owsp_DATE();
			Utility.Owsp_TIME myTime = new Utility.Owsp_TIME();
			mydate.m_year = 0;
			mydate.m_month = 0;
			mydate.m_day = 0;
			myTime.m_hour = 0;
			myTime.m_minute = 0;
			myTime.m_second = 0;
			player.SeekVideoFile(mydate, myTime, playTimeSev);
			player.Resume();
			SeekHandler.sendEmptyMessage(PDSEEKING);
		}
	};
	
	Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==2){
				showProgress.setMessage(getString(R.string.remote_snaptshot)+"x"+msg.arg1);
			}else{
				showProgress.dismiss();
			}
			
		}
	};
  /**
   * Updates the snapshot progress dialog for what 2 and dismisses it for any other message. It is
   * created on the main thread, so the worker thread's messages run there.
   */
  Handler snaphandler=new Handler() {
	@Override
	public void handleMessage(Message msg) {
		
	super.handleMessage(msg);
	if(msg.what==2)
	{
		showProgress.setMessage(getString(R.string.remote_snaptshot)+"x"+msg.arg1);

	}else{
		showProgress.dismiss();
		}
	}
};
	
	/**
	 * Builds a non-cancelable, indeterminate loading dialog for PDSEEKING and defers any other id
	 * to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialogue = null;
		if (id == PDSEEKING) {
			ProgressDialog pdialogue = new ProgressDialog(this);
			dialogue = pdialogue;
			pdialogue.setMessage(getString(R.string.loading));
			pdialogue.setCancelable(false);
			pdialogue.setIndeterminate(true);
		} else
			dialogue = super.onCreateDialog(id);
		return dialogue;
	}
	/**
	 * Dismisses the seek dialog on the main thread when SeekThread finishes.
	 */
	private Handler SeekHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissDialog(PDSEEKING);
			super.handleMessage(msg);
		}
	};
	private void openOptionsDialog(String MessageTip) {
		new AlertDialog.Builder(this).setMessage(MessageTip).setPositiveButton(
				"确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
}
