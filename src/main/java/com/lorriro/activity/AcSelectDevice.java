/*
 * Offers each stored device as a group of channel rows for choosing what to preview, passing the
 * choice back through static fields. Tapping a channel stores it in devInfo and finishes with code
 * 85. The start button copies up to sixteen checked channels into devInfos and finishes with
 * RESULT_OK. The back button, back key and outside touches finish with 102. A device added through
 * AcAdd either refreshes the list or, on ADD_PLAY, ends this screen with RESULT_OK.
 */
package com.lorriro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.quanetia.R;
import com.lorriro.bean.ChildBean;
import com.lorriro.bean.DevInfo;
import com.lorriro.bean.GroupBean;
import com.lorriro.bean.MyExpandableListAdapter;
import com.lorriro.fragment.FgPreview;
import com.lorriro.helper.LogOut;
import com.lorriro.helper.SQLiteDBHelper;

import java.util.ArrayList;

public class AcSelectDevice extends Activity implements View.OnClickListener 
{	
	private View backBtn;
	private View addBtn;
	private Button startButton;
	private int requestCode = 17;
	private ExpandableListView expandableListView;
	MyExpandableListAdapter adapter;
	
	public static final int ADD_PLAY = 0x222;
	public static DevInfo devInfo;
	/**
	 * Static, so a selection lasts across launches; initeListData reads it to pre-check the
	 * channels chosen last time.
	 */
	public static DevInfo[] devInfos;
	
	boolean isPlaying = false;
	
	private ArrayList<GroupBean> groupData;
	private ArrayList<ArrayList<ChildBean>> childData;
	
	private SQLiteDBHelper dbHelper;
	public FgPreview fgPreview;
	boolean isSingleSelect;
	
	/**
	 * Same build as the playback screen, except that check marks come from this class's own
	 * devInfos.
	 */
	private void initeListData()
	{
		groupData = SQLiteDBHelper.queryGroupBeans(dbHelper);
		childData = new ArrayList<ArrayList<ChildBean>>();
		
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
							if(((j==devInfos[k].currentChannel)&&devInfo.devName.equals(devInfos[k].devName))&&devInfo.devSerial.equals(devInfos[k].devSerial)){
								childBean.setChecked(true);
							}
						}
					}
				}
				childBeans.add(childBean);
			}
			// A device with zero channels leaves isAllSelected true, so its empty group comes out
			// checked.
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
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    
	    // Window flags are set before setContentView, so outside touches reach onTouchEvent as
	    // ACTION_OUTSIDE.
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
	    setContentView(R.layout.main);
	    
	    dbHelper = new SQLiteDBHelper(this);
	    
	    initeListData();
	    isSingleSelect = getIntent().getBooleanExtra("isSingleSelect", false);
	    Log.d("AcSelectDevice", "[onCreate] isSingleSelect="+isSingleSelect);

	    backBtn = findViewById(R.id.title_left_image);
	    addBtn = findViewById(R.id.title_dev_add);
	    startButton =(Button)findViewById(R.id.startPreview);
	    expandableListView = (ExpandableListView) findViewById(R.id.expandableListView1);
	    addBtn.setOnClickListener(this);
	    backBtn.setOnClickListener(this);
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
				// Uses the per-channel DevInfo copy built in initeListData, so currentChannel
				// already names the tapped channel.
				devInfo = childData.get(groupPosition).get(childPosition).getDevInfo();
				LogOut.d("AddClickListener", "AddClickListener:"+devInfo);
 
				if(devInfo != null){
					setResult(85);
					finish();
				}
				return false;
			}
		};
		expandableListView.setOnChildClickListener(childClickListener);
		startButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checked channels fill slots in list order, and unused slots stay null. Channels
				// past the 16 windows are left out.
				devInfos = new DevInfo[16];
				int k=0;
				for(int i=0;i<childData.size();i++){
					ArrayList<ChildBean> childBeans = childData.get(i);
					for(int j =0;j<childBeans.size();j++){
						if(childBeans.get(j).isChecked() && k < devInfos.length){
							isPlaying=true;
							devInfos[k] = childBeans.get(j).getDevInfo();
							k++;
						}else{
							continue;
						}
					}
				}
				
				// Returns RESULT_OK even when nothing is checked; the caller then receives sixteen
				// null slots.
				setResult(RESULT_OK);
				finish();
				
			}
		});
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.title_dev_add:
				Intent intent = new Intent(AcSelectDevice.this,AcAdd.class);
				startActivityForResult(intent, requestCode);
			break;
			case R.id.title_left_image:
				setResult(102);
				finish();
			break;	
			default:
			break;
		}
	}
	
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
	  boolean ret = false;
		// 判断触摸的位置是否是在应用程序的界面内
	if(MotionEvent.ACTION_OUTSIDE == event.getAction())
	{
		Log.i("AcSelectDevice","[onTouchEvent] touch ACTION_OUTSIDE");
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
    public void onBackPressed() {
	      Log.i("AcSelectDevice","[onBackPressed] BackKeyDown!");
		  // The result is set before finishing, so the caller receives 102.
		  setResult(102);
	      finish();
	      super.onBackPressed();
	    }
  
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (requestCode == this.requestCode && resultCode == RESULT_OK)
    {
        LogOut.d("onActivityResult", "onActivityResult");
        initeListData();
        adapter.setData(childData, groupData);
    }
    else if (requestCode == this.requestCode && resultCode == ADD_PLAY && devInfos!=null)
    {
    	// devInfos is static, so this holds whenever any earlier start-button tap filled it; the
    	// screen closes as if the start button had been pressed.
    	setResult(RESULT_OK);
		finish();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  
}
