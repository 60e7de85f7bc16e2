/*
 * Lists each group from SQLiteDBHelper.queryGroupBeans with one child row per channel,
 * pre-checking the channels already held in FgPlayBack.devInfos, and searches a device for
 * recordings at a time the user picks. A child tap and the start button both open the same
 * date-time dialog through setReminder. Its confirm button stores the time in StartTime and
 * EndTime, shows a progress dialog and runs searchRecord on a background thread. Outcomes come
 * back to the UI thread through handler, which closes the screen with the matching result code or
 * shows failure toasts. The add button opens AcAdd, and the list is rebuilt when that returns
 * RESULT_OK.
 */
package com.lorriro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.Player.Core.SearchVideoFileCore;
import com.Player.Source.Date_Time;
import com.Player.Source.TVideoFile;
import com.quanetia.R;
import com.lorriro.bean.ChildBean;
import com.lorriro.bean.DateTimePickerDialog;
import com.lorriro.bean.DevInfo;
import com.lorriro.bean.GroupBean;
import com.lorriro.bean.MyExpandableListAdapter;
import com.lorriro.fragment.FgPlayBack;
import com.lorriro.helper.SQLiteDBHelper;
import com.lorriro.helper.Show;
import com.lorriro.utils.VideoCanvas;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Lets the user check device channels, pick a start time and search for recordings. Results go
 * back through static fields: devInfo and videoFile with code 85 for a tapped channel, devInfos
 * and videoFiles with RESULT_OK for the checked ones, and code 102 on cancel.
 */
public class AcSelectDevForPlayBack extends Activity implements View.OnClickListener 
{	
	private View backBtn;
	private View addBtn;
	private Button startButton;
	/**
	 * Tags the AcAdd launch so onActivityResult can tell its reply apart from others.
	 */
	private int requestCode = 17;
	private ExpandableListView expandableListView;
	MyExpandableListAdapter adapter;

	private ProgressDialog progressDialog;
	public static final int SEARCH_OK 		= 1;
	public static final int SEARCH_FAILD 	= 2;
	public static final int ADD_PLAY 		= 0x222;
	public static DevInfo devInfo;
	public static DevInfo[] devInfos;
	public static TVideoFile videoFile;
	/**
	 * Four slots, one per devInfos entry from the start button; the multi-channel search
	 * overwrites every slot on each run, so stale files from an earlier search do not survive.
	 */
	public static TVideoFile[] videoFiles = new TVideoFile[4];
	
	private ArrayList<GroupBean> groupData;
	private ArrayList<ArrayList<ChildBean>> childData;
	
	private SQLiteDBHelper dbHelper;
	private SearchVideoFileCore searchcore;
	
	/**
	 * Read from the "isSingleSelect" intent extra; when true the adapter hides check boxes, so
	 * only a tapped channel can be searched.
	 */
	boolean isSingleSelect;
	int checkCount;

	/**
	 * Rebuilds groupData and childData from the database; each ChildBean gets its own DevInfo copy
	 * bound to channel j, and each group holds the same list that childData stores at that index.
	 */
	private void initeListData()
	{
		groupData = SQLiteDBHelper.queryGroupBeans(dbHelper);
		childData = new ArrayList<ArrayList<ChildBean>>();
		// This local hides the static devInfos field, so check marks come from the playback
		// fragment's current selection, not from this screen's last result.
		DevInfo[] devInfos = FgPlayBack.devInfos;
	
		for(int i=0;i<groupData.size();i++){
			ArrayList<ChildBean> childBeans = new ArrayList<ChildBean>();
			DevInfo devInfo = groupData.get(i).getDevInfo();
			for(int j=0;j<devInfo.getChannelNum();j++){
				ChildBean childBean = new ChildBean(false, devInfo.getDevName(), j);
				DevInfo devInfo2 = new DevInfo(devInfo,j);
				childBean.setDevInfo(devInfo2);
				
				if(devInfos != null){
					for(int k=0;k<devInfos.length;k++){
						if(devInfos[k]!=null){
							// A channel is checked only when channel number, device name and
							// serial all match one entry; a device with the same name but another
							// serial stays unchecked.
							if(((j==devInfos[k].currentChannel)&&devInfo.devName.equals(devInfos[k].devName))&&devInfo.devSerial.equals(devInfos[k].devSerial)){
								childBean.setChecked(true);
							}
						}
					}
				}
				childBeans.add(childBean);
			}
				// A group is checked when every child is; a device with zero channels has an empty
				// list, so its group also comes out checked.
				boolean isAllSelected=true;
					for(int j=0;j<childBeans.size();j++){
						if(!childBeans.get(j).isChecked()){
							isAllSelected = false;
						}
					}
					if(isAllSelected){
						groupData.get(i).setChecked(true);
					}
				groupData.get(i).setChildBeans(childBeans);
				childData.add(childBeans);
		}
	}
	
	/**
	 * Filled by getSelectTime when the dialog is confirmed, then read by searchRecord and
	 * createTVideoFile, so both must run after it.
	 */
	public Date_Time StartTime = new Date_Time();
	public Date_Time EndTime = new Date_Time();
	//用户选择的时间的各个值
	int myear;
	int month;
	int day;
	int hour;
	int minitue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	  
	    setContentView(R.layout.main);
	    setTouchEventForOutside();
	    
		dbHelper = new SQLiteDBHelper(this);

	    initeListData();
	    
	    isSingleSelect = getIntent().getBooleanExtra("isSingleSelect", false);
	    Log.d("AcSelectDevForPlay", "[onCreate] isSingleSelect="+isSingleSelect);
	    
	    backBtn = findViewById(R.id.title_left_image);
	    addBtn = findViewById(R.id.title_dev_add);
	    addBtn.setOnClickListener(this);
	    backBtn.setOnClickListener(this);
		
		startButton =(Button)findViewById(R.id.startPreview);
		startButton.setText(R.string.dev_start_playback);
		// With no check boxes there is nothing for it to search: a tap picks the channel.
		startButton.setVisibility(isSingleSelect ? View.GONE : View.VISIBLE);
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView1);
		adapter = new MyExpandableListAdapter(this,groupData,childData);
		adapter.setShowCheck(!isSingleSelect);
		expandableListView.setAdapter(adapter);
		
		ExpandableListView.OnGroupExpandListener expandListener = new ExpandableListView.OnGroupExpandListener() {
			
			//已经展开的Item的索引
			@Override
			public void onGroupExpand(int groupPosition) {
			}
		};
		expandableListView.setOnGroupExpandListener(expandListener);
		ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				// Every child tap opens the time dialog, and the tapped channel is the one searched.
				setReminder(groupPosition, childPosition);
				return false;
			}
		};
		expandableListView.setOnChildClickListener(childClickListener);
		
		//开始回放按钮
		startButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				Log.d("AcSelectDevForPlayBack","[startButton] Click, Start play");
				int k =0;
				
				// A fresh four-slot array each tap; entries fill in list order and unused slots
				// stay null.
				devInfos = new DevInfo[4];
				for(int i=0;i<childData.size();i++){
					ArrayList<ChildBean> childBeans = childData.get(i);
					for(int j =0;j<childBeans.size();j++){
						if(childBeans.get(j).isChecked()){
							// A fifth checked channel aborts with a toast before any search;
							// devInfos is left holding the first four.
							if(k == 4){
								Show.toast(AcSelectDevForPlayBack.this, R.string.four_playback);
								return;
							}
							devInfos[k] = childBeans.get(j).getDevInfo();
							k++;
						}else{
							continue;
						}
					}
				}
				
				// No position: the search uses devInfos filled above.
				setReminder(-1, -1);
				
			}
		});

	}
	
	/**
	 * Returns true when StartSearch reports more than zero files for the device's current channel
	 * between StartTime and EndTime. The core is stopped on both outcomes and no file list is
	 * kept; callers build the playback descriptor themselves from the chosen times.
	 */
	public boolean searchRecord(DevInfo devInfo)
	{
		boolean ret = false;
		Log.d("AcSelectDevForPlayBack", "[searchRecord] Start Search File");
		//1. check if P2P
		if(devInfo.getDevSerial().contains(".")){
			searchcore = new SearchVideoFileCore(this, VideoCanvas.STREAM_PRASER_TYPE);
		}else{
			searchcore = new SearchVideoFileCore(this, VideoCanvas.STREAM_NAT_PRASER_TYPE);
		}
		
		if (searchcore != null)
        {
			Log.d("AcSelectDevForPlayBack", "[searchRecord] DevSerial="+devInfo.getDevSerial()
					+" Port="+devInfo.getPort()
					+" Username="+devInfo.getDevUsername());
			searchcore.InitParam(devInfo.getDevSerial(), devInfo.getPort(), devInfo.getDevUsername(), devInfo.getDevPassword());
			int curChn = devInfo.getCurrentChannel();
			Log.d("AcSelectDevForPlayBack", "[searchRecord] curChn="+curChn);
			int ntest = searchcore.StartSearch(StartTime, EndTime, curChn, 3);
			
			// Zero or a negative count both count as failure.
			if (ntest<=0)
            {
				Log.d("AcSelectDevForPlayBack", "[searchRecord] 搜索失败!");
				searchcore.StopSearch();
            }
            else
            {
				Log.d("AcSelectDevForPlayBack", "[searchRecord] 搜索成功!");
            	searchcore.StopSearch();
            	ret = true;
            	
            }
		}
		return ret;
	}
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.title_dev_add:
				Intent intent = new Intent(AcSelectDevForPlayBack.this,AcAdd.class);
				startActivityForResult(intent, requestCode);
			break;
			case R.id.title_left_image:
				// 102 is the cancel code used by every exit that is not a selection: this button,
				// an outside touch and the back key.
				setResult(102);
				finish();
			break;	
			default:
			break;
		}
	}
	
	/**
	 * Lets touches outside the window pass to whatever is behind it and still report them here as
	 * ACTION_OUTSIDE, which onTouchEvent turns into a cancel.
	 */
	private void setTouchEventForOutside() 
	{
		//设置可以接受外部的触摸屏事件
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 
				 WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,  
				 WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
	}
	
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
	  boolean ret = false;
		// 判断触摸的位置是否是在应用程序的界面内
	if(MotionEvent.ACTION_OUTSIDE == event.getAction())
	{
		Log.i("AcSelectDevForPlayBack","[onTouchEvent] touch ACTION_OUTSIDE");
		setResult(102);
		finish();
		ret = true;
	}
	else
	{
		ret = super.onTouchEvent(event);
	}
    return ret;
  };

  @Override
  public void onBackPressed()
  {
	  // The result is set before super.onBackPressed finishes the activity, so the caller receives
	  // 102.
	  setResult(102);
	  super.onBackPressed();
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // A device added from here shows in the list at once.
    if (requestCode == this.requestCode && resultCode == RESULT_OK)
    {
        initeListData();
        // The adapter gets new lists, so check marks made on this screen reset to what
        // FgPlayBack.devInfos holds.
        adapter.setData(childData, groupData);
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Builds a playback descriptor with no file name, size or type, spanning StartTime to EndTime on
   * the given channel, which is narrowed to short.
   */
  TVideoFile createTVideoFile(int Channel)
  {
	  	TVideoFile tVideoFile = new TVideoFile();
	  	tVideoFile.Channel = (short) Channel;
	  	tVideoFile.nFileSize = 0; 
	    tVideoFile.nFileType = 0;
	    tVideoFile.FileName = "";
	    tVideoFile.syear = StartTime.year; // 录像文件的开始时间年
	    tVideoFile.smonth = StartTime.month; // 录像文件的开始时间月
	    tVideoFile.sday = StartTime.day; // 录像文件的开始时间日
	    tVideoFile.shour = StartTime.hour; // 录像文件的开始时间时
	    tVideoFile.sminute = StartTime.minute; // 录像文件的开始时间分
	    tVideoFile.ssecond = StartTime.second; // 录像文件的开始时间秒
	    tVideoFile.eyear = EndTime.year; // 录像文件的结束时间年
	    tVideoFile.emonth = EndTime.month; // 录像文件的结束时间月
	    tVideoFile.eday = EndTime.day; // 录像文件的结束时间日
	    tVideoFile.ehour = EndTime.hour; // 录像文件的结束时间时
	    tVideoFile.eminute = EndTime.minute; // 录像文件的结束时间分
	    tVideoFile.esecond = EndTime.second; // 录像文件的结束时间秒
	  return tVideoFile;
  }
  
  
  	/**
  	 * Formats a millisecond timestamp in the device's default time zone; a new formatter is made
  	 * per call.
  	 */
  	public static String getStringDate(Long date){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(date);
	}

	private String getStringDate(int int1)
	{
		return "/";
	}
	  
	private String getStringTime(int int1)
	{
		return ":";
	}
  
  
	/**
	 * Copies the picked date into both times and sets the end to one hour after the start, keeping
	 * the minutes. Example: a pick of 14:30 gives a 14:30 to 15:30 window. StartTime.second is not
	 * set here.
	 */
	private void getSelectTime(DateTimePickerDialog d)
	{
		Calendar dDate = d.getTimeInMillis();
		
		StartTime.year = (short) dDate.get(Calendar.YEAR);
		StartTime.month = (short) (dDate.get(Calendar.MONTH) + 1);
		StartTime.day = (byte) (dDate.get(Calendar.DAY_OF_MONTH));
		StartTime.hour = (byte) (dDate.get(Calendar.HOUR_OF_DAY));
		StartTime.minute = (byte) (dDate.get(Calendar.MINUTE));		
		EndTime.year = (short) dDate.get(Calendar.YEAR);
		EndTime.month = (short) (dDate.get(Calendar.MONTH) + 1);
		EndTime.day = (byte) (dDate.get(Calendar.DAY_OF_MONTH));
		EndTime.hour = (byte) (dDate.get(Calendar.HOUR_OF_DAY));
		EndTime.minute = (byte) (dDate.get(Calendar.MINUTE));
		EndTime.second = 0;
		// An hour of 23 cannot move forward within the same day, so the end is pinned to 23:59; a
		// pick of 23:10 gives a 23:10 to 23:59 window.
		if(StartTime.hour < 23)
		{
			EndTime.hour = (byte) (EndTime.hour + 1);
			EndTime.minute = StartTime.minute;
		} 
		else 
		{
			EndTime.hour = 23;
			EndTime.minute = 59;
		}
		EndTime.second = 0;
		   
		Log.d("AcSelectDevForPlay", "[getSelectTime] StartTime: " + StartTime.year + "-" + StartTime.month + "-" + StartTime.day + " " + StartTime.hour + ":" + StartTime.minute + ":" + StartTime.second);
		Log.d("AcSelectDevForPlay", "[getSelectTime] EndTime: " + EndTime.year + "-" + EndTime.month + "-" + EndTime.day + " " + EndTime.hour + ":" + EndTime.minute + ":" + EndTime.second);
	}
  
  
  /**
   * One dialog is made and reused across searches; it cannot be cancelled by the user, so only the
   * result runnables close it.
   */
  private void showProgressDlg()
  {
	  if (progressDialog == null)
      {
          progressDialog = new ProgressDialog(this);
          progressDialog.setCancelable(false);
          progressDialog.setCanceledOnTouchOutside(false);
      }
      progressDialog.setMessage(getString(R.string.common_msg_wait));
      progressDialog.show();
      Log.d("AcSelectDevForPlay", "[showProgressDlg] show progress");
  }

  
//弹出时间选择框,确认后搜索录像
  private void setReminder(final int groupPosition,final int childPosition)
  {
      // The dialog opens at the current time; the negative button has no listener and performs no
      // search.
      final DateTimePickerDialog d = new DateTimePickerDialog(this, System.currentTimeMillis());
      d.setOnDateTimeSetListener(	new DateTimePickerDialog.OnDateTimeSetListener() 
       	{
                        
       		public void OnDateTimeSet(AlertDialog dialog, long date) 
       		{
       		}
       	});
       	d.setButton2(getString(R.string.negative),(DialogInterface.OnClickListener) null);
       	d.setButton(getString(R.string.pb_start), new DialogInterface.OnClickListener() 
       	{
       		public void onClick(DialogInterface dialog, int which) 
       		{
       			Log.d("AcSelectDevForPlay","[setReminder] start play isSingleSelect="+isSingleSelect);
      			//1. save selected time to member-data 
      			getSelectTime(d);
      			// The progress dialog is shown on the UI thread before the worker starts, so it is
      			// showing before any result runnable can dismiss it.
      			showProgressDlg();
      			// setReminder(-1, -1) from the start button searches devInfos; any position from a
      			// child tap searches that one channel.
      			if(groupPosition >= 0){
      				// Stored in the static field before the thread starts, so the caller can read
      				// the chosen channel once code 85 arrives.
      				devInfo = childData.get(groupPosition).get(childPosition).getDevInfo();
      				// The search runs off the UI thread; every UI change after it goes through
      				// handler.post, which runs on the thread that created handler.
      				new Thread(){
      					public void run() {
      						if(searchRecord(devInfo)){
      							handler.post(new Runnable() {
      								public void run() {
      	      						videoFile = createTVideoFile(devInfo.getCurrentChannel());
      	      						progressDialog.dismiss();
      	      						d.dismiss();
      	      						setResult(85);
      	      						finish();
								}
							});
      						}else{
      							// Only the progress dialog is closed on failure, and this screen
      							// stays open for another try.
      							handler.post(new Runnable() {
									
									@Override
									public void run() {
										progressDialog.dismiss();
										Show.toast(AcSelectDevForPlayBack.this, R.string.local_file_play_no_i_frame);
										
									}
								});
      						}
      					}
      				}.start();
      			}else{
      				
      				
      				new Thread(){
      					public void run() {
      						// Searches run one after another. videoFiles[i] stays aligned with
      						// devInfos[i]. A failed or empty slot is set to null; a failed one is
      						// reported by device name.
      						for(int i=0;i<devInfos.length;i++){
          						if(devInfos[i] != null){
          							if(searchRecord(devInfos[i])){
          								TVideoFile tVideoFile = createTVideoFile(devInfos[i].getCurrentChannel());
          								videoFiles[i]=tVideoFile;
          							}else{
          								videoFiles[i]=null;
          								// The device name rides in msg.obj so the toast can say
          								// which device failed; the loop goes on to the next
          								// device.
          								handler.sendMessage(handler.obtainMessage(SEARCH_FAILD,devInfos[i].devName));
          							}
          						}else{
          							videoFiles[i]=null;
          						}
          					}
      						
      						// One non-null slot is enough to return RESULT_OK, so a partly failed
      						// search still closes the screen; with no channel checked every slot
      						// is null and only the toast appears.
      						boolean isPlay=false;
          					for(int i=0;i<videoFiles.length;i++){
          						if(videoFiles[i] != null){
          							isPlay=true;
          						}
          					}
          					if(isPlay){
              					handler.post(new Runnable() {
    								public void run() {
    									progressDialog.dismiss();
    									d.dismiss();
        			      				setResult(RESULT_OK);
        			      				finish();
      								}
      							});
          					}else{
          						handler.post(new Runnable() {
    								public void run() {
    									progressDialog.dismiss();
    									Show.toast(AcSelectDevForPlayBack.this, R.string.local_file_play_no_i_frame);
      								}
      							});
          					}
      					}
      				}.start();
      			}
       		}
       	});
       	d.show();
  }
  
  /**
   * Created while the activity is constructed, so it is bound to the main looper and its posts and
   * messages run on the UI thread.
   */
  Handler handler = new Handler()
	{
    @Override
    public void handleMessage(Message msg) 
    {
      super.handleMessage(msg);
      switch (msg.what)
      {
        case SEARCH_FAILD:
        {	
          //这里需要将那台失败的告诉用户
        	Show.toast(AcSelectDevForPlayBack.this, msg.obj.toString()+getString(R.string.local_file_play_no_i_frame));
        }
        break;

        default:
          break;
      }
    }
	};
}
