/*
 * Shows up to sixteen live video windows in one preview area and lets the user pick, enlarge,
 * swipe between and steer them, and sends PTZ commands to the camera behind the selected window.
 * onCreateView builds the views once, creates the sixteen VideoCanvas slots and registers a
 * pre-draw listener; that listener lays the slots out as a 1, 4, 9 or 16 grid, or as one enlarged
 * slot, whenever the area is resized. Touches on the preview area go through onTouch, which
 * selects a slot, detects double taps, turns swipes into PTZ directions or window switches, and
 * starts pinch zoom. Devices come back from the device and favorite pickers through
 * onActivityResult, which prepares and plays each slot. The shared state is index (the selected
 * slot), the ci hit rectangles, isSinglePlayView and isShowPtz, and nearly every handler reads or
 * changes them.
 */
package com.lorriro.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetia.R;
import com.lorriro.AppMain;
import com.lorriro.activity.AcSelectDevice;
import com.lorriro.activity.AcSelectFavorite;
import com.lorriro.bean.ChildBean;
import com.lorriro.bean.DevInfo;
import com.lorriro.bean.GroupBean;
import com.lorriro.bean.Option;
import com.lorriro.bean.OptionInfo;
import com.lorriro.helper.LogOut;
import com.lorriro.helper.SQLiteDBHelper;
import com.lorriro.helper.Show;
import com.lorriro.helper.ShowProgress;
import com.lorriro.slidingmenu.lib.SlidingMenu;
import com.lorriro.utils.CanvasInfo;
import com.lorriro.utils.VideoCanvas;

import java.util.ArrayList;

/**
 * The class implements Runnable only so it can post itself as the double-tap timeout, whose run()
 * clears the tap count.
 */
public class FgPreview extends Fragment implements OnClickListener,
		OnTouchListener, Runnable
{
	private ImageView menu_playback;
	private ImageView menu_cloud;
	private ImageView menu_stream;
	private ImageView menu_sound;
	private ImageView menu_talk;
	private ImageView menu_eptz;
	private ImageView menu_flash;
	public ImageView menu_capture;
	public ImageView menu_record;

	public ImageView title_left_image;
	public ImageView title_right_image;
	private TextView title_center;

	private RelativeLayout preViewParent;
	private View menu_layout;

	private Button btnUp;
	private Button btnDown;
	private Button btnLeft;
	private Button btnRight;

	private Button btnZoom;
	private Button btnFocus;
	private Button btnAperture;

	public AppMain appMain;

	private ImageView home_four_windows, home_nine_windows, home_sixteen_windows;
	private ImageView home_memory_switch;
	private ImageView home_favorite;

	private View view;
	private View function_layout, preview_layout, ptz_layout;
	private Activity con;
	private boolean isLand;

	// 是否进入单窗口播放模式
	private boolean isSinglePlayView;
	// 是否正在显示云台视图
	boolean isShowPtz;
	/**
	 * Last measured size of preViewParent. The pre-draw listener compares against it, and every
	 * grid and single-view size is computed from it.
	 */
	private int playHeight, playWidth;
	/**
	 * Slot that handleSwitchCanvas starts from. Double tap and swipes set it; canvasToOne does
	 * not.
	 */
	private int singleViewIndex;
	/**
	 * All sixteen slots exist from initData on, whatever the layout; hidden slots are only given
	 * zero size.
	 */
	public VideoCanvas[] canvas = new VideoCanvas[16];
	/**
	 * Rectangle of each slot in preViewParent coordinates, written by layout() and read by
	 * getCanvasIndex for hit testing.
	 */
	private CanvasInfo[] ci = new CanvasInfo[16];
	/**
	 * Selected slot, 0..15. Menu actions, PTZ commands and the status callbacks all act on
	 * canvas[index].
	 */
	public int index;
	/**
	 * Device shown in each slot, replaced by the device picker's result in onActivityResult.
	 */
	public DevInfo[] devInfos = new DevInfo[16];
	private SQLiteDBHelper dbHelper;
	/**
	 * Set while AcSelectDevice is open, so a second tap cannot start it twice; cleared by its
	 * result.
	 */
	private boolean bShowDeviceListTable = false;
	private SlidingMenu sm;
	/**
	 * Set while AcSelectFavorite is open and cleared when it returns result 0x77.
	 */
	protected boolean  isShowFavoriteAc;
	public boolean fav_chanel = false;

	/**
	 * One GroupBean per stored device, each holding one ChildBean per channel; built by
	 * initeListData.
	 */
	ArrayList<GroupBean> groupData;
	ArrayList<ArrayList<ChildBean>> childData;
	
	/**
	 * Request code shared by the device and favorite pickers; their result codes tell them apart
	 * in onActivityResult.
	 */
	private final int ACTION_TO_SELECT = 17;
	/**
	 * Runs this fragment's run() 200 ms after a first tap, which ends the double-tap window.
	 */
	private Handler clickHandler = new Handler();
	
	/**
	 * Where the current touch went down. Move and up events measure swipe distances from here.
	 */
	private float x, y;
	
	/**
	 * Stops all sixteen slots; the array is filled only by initData, so this assumes the view was
	 * built first.
	 */
	public void destroy()
	{
		for (int i = 0; i < canvas.length; i++)
		{
			canvas[i].Stop();
		}

	}

	private ExpandableListView expandableListView;
	public final static byte MD_STOP = 0;	// 云台停止运动
	public final static byte MD_UP = 9;	// 云台向上
	public final static byte MD_DOWN = 10;	// 云台向下
	public final static byte MD_LEFT = 11;	// 云台向左
	public final static byte MD_RIGHT = 12;	// 云台向右 
	public final static byte MD_LEFT_UP=21;	//云台向左上
	public final static byte MD_LEFT_DOWN=22;	//云台向左下
	public final static byte MD_RIGHT_UP=23;	//云台向右上
	public final static byte MD_RIGHT_DOWN=24;	//云台向右下
	public final static byte ACTION_ZOOMReduce = 5;
	public final static byte ACTION_ZOOMADD = 6;
	public final static byte ACTION_FOCUSADD = 7;
	public final static byte ACTION_FOCUSReduce = 8;
	public final static byte ACTION_Circle_Add = 13;
	public final static byte ACTION_Circle_Reduce = 14;
	
	/**
	 * PTZ direction picked by the current swipe, or -1 when none has passed the threshold yet.
	 */
	int moveDirection =-1;
	/**
	 * Distance in pixels a finger must move on an axis before a PTZ swipe counts in that
	 * direction.
	 */
	public final int OFFSET_VAULE = 120;
	public FgPreview()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		con = getActivity();
		appMain = (AppMain) con.getApplication();
		// The inflated view is kept and reused when the fragment's view is recreated. It is
		// removed from any old parent first, because a view can have only one parent.
		if (view == null)
		{

			initeView(inflater, container);
		}
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null)
		{
			p.removeView(view);
		}
		return view;
	}

	/**
	 * Order matters: the options must be loaded before the slots are laid out, findViews must run
	 * before initData and configuration use the views, and initData must create the slots before
	 * configuration lays them out.
	 */
	private void initeView(LayoutInflater inflater, ViewGroup container)
	{
		view = inflater.inflate(R.layout.preview, container, false);
		appMain.optionInfo = Option.Read(con);
		findViews(view);
		initData();
		setListeners();
		configuration(con.getResources().getConfiguration());
	}

	private void findViews(View view)
	{
		function_layout = view.findViewById(R.id.parent_fuction_layout);
		ptz_layout = view.findViewById(R.id.menu_second_cloud);
		preview_layout = view.findViewById(R.id.menu_second_home);
		menu_layout = view.findViewById(R.id.menu_layout);
		titie_layout = view.findViewById(R.id.title_preview);
		preViewParent = (RelativeLayout) view.findViewById(R.id.preview_parent);

		menu_record = (ImageView) view.findViewById(R.id.menu_record);
		menu_capture = (ImageView) view.findViewById(R.id.menu_capture);
		title_left_image = (ImageView) view
				.findViewById(R.id.title_left_image);
		title_right_image = (ImageView) view
				.findViewById(R.id.title_right_image);
		
			// The right title button gets the device-list image and opens the device picker.
			Drawable left = getResources().getDrawable(R.drawable.title_dev_list_btn);
			title_right_image.setBackgroundDrawable(left);
			title_right_image.setVisibility(View.VISIBLE);

		title_center = (TextView) view.findViewById(R.id.title_center);
		title_center.setText(R.string.main_category_preview);

		menu_playback = (ImageView) view.findViewById(R.id.menu_playback);
		menu_cloud = (ImageView) view.findViewById(R.id.menu_cloud);
		menu_stream = (ImageView) view.findViewById(R.id.menu_stream);
		menu_sound = (ImageView) view.findViewById(R.id.menu_sound);
		menu_talk = (ImageView) view.findViewById(R.id.menu_talk);
		menu_eptz = (ImageView) view.findViewById(R.id.menu_eptz);
		menu_flash = (ImageView) view.findViewById(R.id.menu_flash);

		btnUp = (Button) view.findViewById(R.id.btn_up);
		btnDown = (Button) view.findViewById(R.id.btn_down);
		btnRight = (Button) view.findViewById(R.id.btn_right);
		btnLeft = (Button) view.findViewById(R.id.btn_left);

		home_four_windows = (ImageView) view
				.findViewById(R.id.home_four_windows);
		home_nine_windows = (ImageView) view.findViewById(R.id.home_nine_windows);
		home_sixteen_windows = (ImageView) view
				.findViewById(R.id.home_sixteen_windows);
		home_memory_switch = (ImageView) view
				.findViewById(R.id.home_memory_switch);

		btnZoom = (Button) view.findViewById(R.id.cloud_ptz_zoom);
		btnFocus = (Button) view.findViewById(R.id.cloud_ptz_focus);
		btnAperture = (Button) view.findViewById(R.id.cloud_ptz_aperture);
		
		home_favorite =(ImageView) view.findViewById(R.id.home_favorite);

	}

	private void setListeners()
	{
		btnDown = (Button) view.findViewById(R.id.btn_down);
		btnRight = (Button) view.findViewById(R.id.btn_right);
		btnLeft = (Button) view.findViewById(R.id.btn_left);

		// Slot selection, double tap, swipes and zoom are all handled on the whole preview area,
		// not on each slot.
		preViewParent.setOnTouchListener(this);
		CloudListener cloudListener = new CloudListener();
		btnUp.setOnTouchListener(cloudListener);
		btnDown.setOnTouchListener(cloudListener);
		btnLeft.setOnTouchListener(cloudListener);
		btnRight.setOnTouchListener(cloudListener);

		title_left_image.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				if (sm != null)
				{
					sm.showMenu();
				}
				
			}
		});
		title_right_image.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The picker is opened only once at a time. While it is up, the screen is held in
				// portrait until a result resets the orientation.
				if ( !bShowDeviceListTable)
				{

					Intent intent = new Intent(con, AcSelectDevice.class);
					startActivityForResult(intent, ACTION_TO_SELECT);
					bShowDeviceListTable = true;
					setScreenOrientationSensor(false);
				}
			}

		});

		menu_capture.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				try
				{
					// Takes a snapshot of the selected slot, passing the saved capture mode; any
					// exception is only printed.
					canvas[index].Snap(OptionInfo.CaptureMode);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			
		});

		menu_record.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				try
				{
					canvas[index].Video();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		menu_playback.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// Only the first playViewTotal slots are played; the hidden slots are left alone.
				for (int i = 0; i < canvas.length; i++)
				{
					if (i < appMain.optionInfo.playViewTotal)
						canvas[i].Play();
				}

			}

			
		});

		menu_cloud.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				
				// Toggles PTZ mode. If it is shown in single view, the grid of playViewTotal
				// windows comes back; if it is hidden, the selected slot is enlarged and the PTZ
				// controls appear. If it is shown while not in single view, nothing happens.
				if (isSinglePlayView && isShowPtz)
				{
					menu_stream.setVisibility(View.GONE);
					isSinglePlayView = false;
					canvas(appMain.optionInfo.playViewTotal);
					setCloudPtz(false);
				}else if(!isShowPtz){
					menu_stream.setVisibility(View.VISIBLE);
					canvasToOne(index);
					setCloudPtz(true);
				}
				
			
			}

		});

		menu_stream.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The stream choice is the dialog's item position: 0 for the main stream, 1 for
				// the extra stream. The item checked first is the slot's current type.
				String[] typeArr = {
						getString(R.string.dev_stream_main),
						getString(R.string.dev_stream_extra)};
				AlertDialog builder = new AlertDialog.Builder(con)
				.setTitle(R.string.main_category_preview)
				.setSingleChoiceItems(new String[]
					{typeArr[0],typeArr[1]},canvas[index].getMediaStreamType(), new DialogInterface.OnClickListener()
		    	{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						
						canvas[index].setMediaStreamType(which);
						canvas[index].imgVideo.setScaleType(ScaleType.FIT_XY);
						dialog.dismiss();
					}
				}).show();
				builder.show();
			}
		});

		menu_sound.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				try
				{
					// Sound can be toggled only when the selected slot reports state 1; otherwise
					// a toast tells the user to select a playing window.
					if (canvas[index].getState() == 1)
					{
						canvas[index].setAudio();
					}
					else
					{
						Show.toast(con,
								R.string.no_select_played);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		menu_talk.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				try
				{
					canvas[index].Talk();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		menu_eptz.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
			}
		});

		btnZoom.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showPTZView(R.drawable.ptz_enlarge_big,
						R.drawable.ptz_enlarge_narrow, ACTION_ZOOMADD,ACTION_ZOOMReduce);
			}
		});

		btnFocus.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showPTZView(R.drawable.ptz_focus_big, R.drawable.ptz_focus_narrow,ACTION_FOCUSADD,ACTION_FOCUSReduce);
			}
		});
		btnAperture.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showPTZView(R.drawable.ptz_aperture_narrow,
						R.drawable.ptz_aperture_big, ACTION_Circle_Add, ACTION_Circle_Reduce);
			}
		});


		// Each grid button first resets the selected slot to fill mode and stream type 1, the
		// second choice in the stream dialog, then leaves single view and lays out the grid.
		home_four_windows.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				canvas[index].imgVideo.setScaleType(ScaleType.FIT_XY);
				canvas[index].setMediaStreamType(1);
				menu_stream.setVisibility(View.GONE);
				isSinglePlayView = false;
				canvas(4);
			}
		});
		home_nine_windows.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				
				canvas[index].imgVideo.setScaleType(ScaleType.FIT_XY);
				canvas[index].setMediaStreamType(1);
				menu_stream.setVisibility(View.GONE);
				isSinglePlayView = false;
				canvas(9);
			}
		});
		home_sixteen_windows.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				canvas[index].imgVideo.setScaleType(ScaleType.FIT_XY);
				canvas[index].setMediaStreamType(1);
				menu_stream.setVisibility(View.GONE);
				isSinglePlayView = false;
				canvas(16);
			}
		});

		home_memory_switch.setOnClickListener(new OnClickListener()
		{
			// Trace: isStop starts false, so the first click calls setPreviewStopOrStart(false)
			// and stops the visible slots; the second passes true and plays them again.
			private boolean isStop = false;

			@Override
			public void onClick(View v)
			{
				setPreviewStopOrStart(isStop);
				isStop = !isStop;
			}

		});

		home_favorite.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (!isShowFavoriteAc)
				{
					// A favorite can be saved only from a slot in state 1. A deep copy of its
					// DevInfo goes to the favorite picker as the "devinfo" extra.
					if(canvas[index].getState() == 1)
					{
					DevInfo dev = DevInfo.DeepCopy(devInfos[index]);
					Intent intent = new Intent(con,
					AcSelectFavorite.class);
					intent.putExtra("devinfo", dev);
					startActivityForResult(intent,ACTION_TO_SELECT);
							isShowFavoriteAc = true;
							setScreenOrientationSensor(false);
					}else {
						Show.toast(con, R.string.preview_addfav);
					}
				}

			}
		});
	}

	@Override
	public void onClick(View v)
	{

		int id = v.getId();

	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{

	}

	/**
	 * True allows sensor rotation and keeps the screen on; false locks portrait while a picker is
	 * open. The window flags are only ever added here, never cleared.
	 */
	private void setScreenOrientationSensor(boolean isSensor)
	{
		if (isSensor)
		{
			getActivity()
					.getWindow()
					.addFlags(
							(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));

			getActivity()
					.setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		else
		{
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		}
	}

	/**
	 * True plays the first playViewTotal slots and false stops them; slots past that count are not
	 * touched.
	 */
	public void setPreviewStopOrStart(boolean bStop)
	{
		if (bStop)
		{
			for (int i = 0; i < canvas.length; i++)
			{
				if (i < appMain.optionInfo.playViewTotal)
					canvas[i].Play();
			}
			return;
		}

		for (int i = 0; i < canvas.length; i++)
		{
			if (i < appMain.optionInfo.playViewTotal)
				canvas[i].Stop();
		}
	}

	/**
	 * Creates the sixteen slots at zero size, adds each to preViewParent in index order, and gives
	 * all of them the same four callback objects, so each callback must check which slot a message
	 * is about.
	 */
	private void initData()
	{
		dbHelper = new SQLiteDBHelper(con);
		initeListData();
		AddClickListener addClickListener = new AddClickListener();
		SoundCallback soundCallback = new SoundCallback();
		RecordCallback recordCallback = new RecordCallback();
		TalkCallback talkCallback = new TalkCallback();
		for (int i = 0; i < canvas.length; i++)
		{
			// The fifth argument is the slot's own number, 0 to 15.
			canvas[i] = new VideoCanvas(0, 0, con, false, i, false);
			ci[i] = new CanvasInfo();
			preViewParent.addView(canvas[i].getView());
			canvas[i].setSoundCallback(soundCallback);
			canvas[i].setRecordCallback(recordCallback);
			canvas[i].setTalkCallBack(talkCallback);
			canvas[i].setAddOnClicKListener(addClickListener);
		}
		// Registers the pre-draw listener; the real layout happens on the first draw, once
		// preViewParent has a size.
		setLand(isLand);
	}

	/**
	 * 调用播放库，在指定窗口播放设备的监控视频
	 * 
	 * @param i
	 *            播放窗口索引
	 * @param dev
	 *            设备信息
	 */
	public void initePlayCanvas(int i, DevInfo dev)
	{
		// Prepare passes the connection details to the player. Playback starts only with the
		// following Play on the device's current channel.
		canvas[i].Prepare(dev.getDevName(), dev.getDevSerial(), dev.getPort(),
				dev.getDevUsername(), dev.getDevPassword(),
				dev.getDevPreviewType(), dev.getDevType());
		LogOut.d("initePlayCanvas", "initePlayCanvas:" + dev.toString());
		// 播放视频通道
		canvas[i].Play(dev.currentChannel);

	}

	/**
	 * Example: a stored device with 4 channels gives a group with 4 children for channels 0 to 3.
	 * Each child holds its own DevInfo built for that channel.
	 */
	private void initeListData()
	{
		groupData = SQLiteDBHelper.queryGroupBeans(dbHelper);
		childData = new ArrayList<ArrayList<ChildBean>>();
		for (int i = 0; i < groupData.size(); i++)
		{
			ArrayList<ChildBean> children = new ArrayList<ChildBean>();
			DevInfo devInfo = groupData.get(i).getDevInfo();

			for (int j = 0; j < devInfo.getChannelNum(); j++)
			{

				ChildBean child = new ChildBean(false, devInfo.getDevName(), j);
				DevInfo dev = new DevInfo(devInfo, j);
				child.setDevInfo(dev);
				children.add(child);
			}
			groupData.get(i).setChildBeans(children);
			childData.add(children);
		}
	}

	/**
	 * Returns the selected slot's visible rectangle in screen coordinates. The PTZ popup and the
	 * direction toast are placed from it.
	 */
	private Rect getPreViewParams()
	{
		Rect t = new Rect();
		canvas[index].getView().getGlobalVisibleRect(t);
		return t;
		
	}

	public int getSelectCanvasIndex()
	{
		return index;
	}

	private ViewTreeObserver.OnPreDrawListener preDrawListener;

	/**
	 * Sets the margins for the orientation, stores the display size and replaces the pre-draw
	 * listener. It is called from initData and again from every configuration change.
	 */
	private void setLand(boolean isLand)
	{
		Log.i("fgPreview", "[setLand] isLand=" + isLand + ",isSinglePlayView="
				+ isSinglePlayView);
		this.isLand = isLand;

		RelativeLayout.LayoutParams layoutP = (RelativeLayout.LayoutParams) preViewParent
				.getLayoutParams();

		WindowManager wm = con.getWindowManager();
		// The display size is kept in the width and height fields and used later to place the PTZ
		// popup and toast.
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		if (isLand)
		{
			// Landscape fills the screen with 1 px margins; portrait leaves 15 px above and below.
			layoutP.topMargin = 1;
			layoutP.bottomMargin = 1;
		}
		else
		{
			layoutP.topMargin = 15;
			layoutP.bottomMargin = 15;
		}
		preViewParent.setLayoutParams(layoutP);

		ViewTreeObserver vto = preViewParent.getViewTreeObserver();
		// One listener at a time: the one from an earlier call goes first.
		vto.removeOnPreDrawListener(preDrawListener);
		vto.addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener()
		{
			@Override
			public boolean onPreDraw()
			{
				// Runs before each draw of the preview area. It re-lays out the slots only when
				// both the width and the height differ from the stored playWidth and playHeight;
				// if either one matches, it returns without changes.
				int Height = preViewParent.getHeight();
				int Width = preViewParent.getWidth();
				if (Width == playWidth || playHeight == Height)
				{
					return true;
				}
				playHeight = Height;
				playWidth = Width;
				if (isSinglePlayView)
				{
					canvasToOne(index);
				}
				else
				{
					// Re-applies the current mode at the new size. A playViewTotal other than 1,
					// 4, 9 or 16 leaves the slots where they are.
					switch (appMain.optionInfo.playViewTotal)
					{
					case 1:
						canvasToOne(0);
						break;
					case 4:
						canvas(4);
						break;
					case 9:
						canvas(9);
						break;
					case 16:
						canvas(16);
						break;

					default:
						break;
					}
				}
				// Re-selecting restores the highlight, the front slot and the audio after the
				// layout.
				selectCanvas(index);
				return true;
			}
		});
	}

	/**
	 * Changes the selection. The record icon follows the new slot's recording state, and only that
	 * slot is highlighted and may play audio.
	 */
	private void selectCanvas(int index)
	{
		this.index = index;
		/** 刷新状态栏录像按钮状态 */
		if (canvas[index].player.GetIsSnapVideo())
		{
			menu_record.setImageResource(R.drawable.liveperview_video_h);
		}
		else
		{
			menu_record.setImageResource(R.drawable.liveperview_video);
		}
		ResetCanvasBackground(index);
	}

	private void ResetCanvasBackground(int index)
	{
		// Every slot other than the selected one has its audio closed. Audio is reopened only if
		// the selected slot is played and its audio is switched on.
		for (int i = 0; i < canvas.length; i++)
		{
			if (index == i) // 判断选择的图像
			{
				canvas[i].setHightLight(true);
				canvas[i].getView().bringToFront();
				if (canvas[i].isPlayed() && canvas[i].isAudio())
				{
					canvas[i].player.OpenAudio();
				}
			}
			else
			{
				canvas[i].setHightLight(false);
				canvas[i].player.CloseAudio();
			}
		}
	}

	// 将指定播放窗口放大为单窗口显示
	private void canvasToOne(int total)
	{
		// Despite its name, total is the slot index to enlarge; every other slot gets zero size,
		// which also makes it untouchable in getCanvasIndex.
		isSinglePlayView = true;
		int width = playWidth;
		int height;
		if (isLand)
		{
			height = playHeight;
		}
		else
		{
			// Portrait uses a 5:4 box at full width. Example: playWidth 1080 gives a height of
			// 864, centred with pTop = playHeight/2 - 432.
			height = width * 4 / 5;
		}
		// 竖屏时在播放区域内垂直居中
		int pLeft = 0;
		int pTop = playHeight / 2 - height / 2;

		if (!isLand)
		{
			for (int i = 0; i < canvas.length; i++)
			{
				if (i == total)
				{
					layout(canvas[i], ci[i], pLeft, pTop, width, height);
					canvas[total].imgVideo.setScaleType(ScaleType.FIT_XY);
				}
				else
				{
					layout(canvas[i], ci[i], 0, 0, 0, 0);
				}

			}
		}
		else
		{
			// 判断横屏时
			for (int i = 0; i < canvas.length; i++)
			{
				if (i == total)
				{
					layout(canvas[i], ci[i], 0, 0, width, height);
					canvas[total].imgVideo.setScaleType(ScaleType.FIT_XY);
				}
				else
				{
					layout(canvas[i], ci[i], 0, 0, 0, 0);
				}
			}
		}
	}

	/**
	 * 按窗口数排列播放窗口
	 */
	private void canvas(int totalView)
	{
		// Lays out the first totalView slots as a square grid and shrinks the rest to zero. It
		// also hides the direction buttons, clears isShowPtz and saves totalView as the new
		// playViewTotal.
		Log.i("FgPreview", "[canvas] totalView=" + totalView);
		showControlBtn(false);
		isShowPtz = false;
		appMain.optionInfo.playViewTotal = totalView;
		// If the selected slot falls outside the new grid, slot 0 becomes selected; for example,
		// index 6 when switching to 4 windows.
		if (index > totalView - 1)
			selectCanvas(0);

		// totalView must be a perfect square. Example: 9 gives wh 3; with playWidth 1080 each cell
		// is 360 wide, and in portrait 360*5/6 = 300 high.
		int wh = (int) Math.sqrt(totalView);
		int width = playWidth / wh;
		int height;
		if (isLand)
			height = playHeight / wh;
		else
			height = width * 5 / 6;

		// Centres the grid vertically. Example: playHeight 1200 and three rows of 300 give a top
		// offset of 150.
		int _top = (playHeight - height * wh) / 2;
		int left = 0;
		int top = 0;
		int count = 0;
		for (int i = 0; i < canvas.length; i++)
		{
			if (i > totalView - 1)
			{
				layout(canvas[i], ci[i], 0, 0, 0, 0);
			}
			else
			{
				layout(canvas[i], ci[i], left * width, top * height + _top,
						width, height);

				left++;
				count++;

				// After every wh slots the row advances and the column restarts at 0, so slot 4 of
				// a 3x3 grid lands at column 1, row 1.
				if (count % wh == 0)
				{
					top++;
					left = 0;
				}

				canvas[i].imgVideo.setScaleType(ScaleType.FIT_XY);
			}
		}

	}

	/**
	 * Moves and sizes the slot, and records the same rectangle in ci for hit testing.
	 */
	private void layout(VideoCanvas vc, CanvasInfo ci, int x, int y, int w, int h)
	{
		vc.setPosition(x, y);
		vc.setSize(w, h);
		ci.left = x;
		ci.right = x + w;
		ci.top = y;
		ci.bottom = y + h;
	}

	/**
	 * 判断是否点击在某一显示图像上，返回该图像索引，未命中时返回 -1
	 */
	private int getCanvasIndex(float x, float y)
	{
		// Returns the first enabled slot whose rectangle contains the point. Edges count as
		// inside, so on a shared border the lower index wins.
		int index = -1;
		for (int i = 0; i < canvas.length; i++)
		{
			if ((ci[i] != null) && canvas[i].isEnable()
					&& (x >= ci[i].left) && (x <= ci[i].right)
					&& (y >= ci[i].top) && (y <= ci[i].bottom))
			{
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Always returns true, so the preview area keeps receiving the move and up events after a
	 * down. Other views passed in are consumed and ignored.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{

        if (v.getId() == R.id.preview_parent)
		{
			// Masking the action makes second-finger down and up events match ACTION_POINTER_DOWN
			// and ACTION_POINTER_UP.
			switch (event.getAction() & MotionEvent.ACTION_MASK)
			{
			case MotionEvent.ACTION_DOWN:
				// 当屏幕检测到第一个触点按下之后就会触发到这个事件。

				handleViewActionDown(event);
				Log.d("FgPreview", "[onTouch]  ACTION_DOWN");
				break;
			case MotionEvent.ACTION_UP:
				// 当屏幕上唯一的触点放开之后就会触发到这个事件。
				handlePtzViewActionUP(event);
				// In single view a long horizontal swipe shows the previous or next window, unless
				// it steers PTZ or pans a zoomed image.
				handleSwitchCanvas(x, event.getX(), isSinglePlayView && !isShowPtz
						&& canvas[index].imgVideo.getScaleType() != ScaleType.MATRIX);
				Log.d("FgPreview", "[onTouch]  ACTION_UP");
				break;
			// 触点移动事件
			case MotionEvent.ACTION_MOVE:
				handlePtzViewActionMove(event);
				break;
			// 当屏幕上已经有一个触点的情况下，再有一个触点按下之后就会触发这个事件。
			case MotionEvent.ACTION_POINTER_DOWN:
				// A second finger in single view, outside PTZ mode, switches the slot to MATRIX
				// scaling, which starts pinch zoom and blocks swipe switching.
				if (!isShowPtz && isSinglePlayView)
				{
					Log.d("FgPreview", "[onTouch]  ACTION_POINTER_DOWN");
					canvas[index].imgVideo.setScaleType(ScaleType.MATRIX);
				}
				break;
			// 当屏幕上有两个触点的情况下，其中一个触点松开之后就会触发这个事件
			case MotionEvent.ACTION_POINTER_UP:
				Log.d("FgPreview", "[onTouch]  ACTION_POINTER_UP");
				break;
			}
			// Every event on the preview area, whatever its type, is also fed to the zoom handler
			// for the selected slot.
			handleImgViewZoom(canvas[index], event);
		}
		return true;
	}

	public void setSm(SlidingMenu sm)
	{
		this.sm = sm;
	}

	/**
	 * The double-tap check runs before selection, so it compares against the previously selected
	 * slot: a tap on a new slot only selects it, and a double tap needs the slot to be selected
	 * already.
	 */
	public void handleViewActionDown(MotionEvent event)
	{
		x = event.getX();
		y = event.getY();
		int canvasIndex = getCanvasIndex(x, y);
		if (canvasIndex != -1)
		{
			doubleClickCanvas(canvasIndex);
			selectCanvas(canvasIndex);
		}
	}

	/**
	 * The vertical test comes first; a horizontal offset only makes it a diagonal. Example: a down
	 * at (100,100) and a move to (300,300) give MD_RIGHT_DOWN; a move to (300,150) gives MD_RIGHT.
	 */
	public void handlePtzViewActionMove(MotionEvent event)
	{
		if (isShowPtz)
		{
			float x2 = event.getX();
			float y2 = event.getY();

			if (y2 - y > OFFSET_VAULE)
			{
				// count is shared with the double-tap detection, so a PTZ swipe also cancels a
				// pending double tap.
				count = 0;
				if (x2 - x > OFFSET_VAULE)
				{
					System.out.println("\u5df2\u8fdb\u5165\u53f3\u4e0b\u65b9\u5411");
					 moveDirection = FgPreview.MD_RIGHT_DOWN;
				}
				else if (x - x2 > OFFSET_VAULE)
				{
					moveDirection = FgPreview.MD_LEFT_DOWN;
				}
				else
				{
					moveDirection = FgPreview.MD_DOWN;
				}
			}
			else if (y - y2 > OFFSET_VAULE)
			{
				count = 0;
				if (x2 - x > OFFSET_VAULE)
				{
					System.out.println("\u5df2\u8fdb\u5165\u53f3\u4e0a\u65b9\u5411");
					moveDirection = FgPreview.MD_RIGHT_UP;
				}
				else if (x - x2 > OFFSET_VAULE)
				{
					moveDirection=FgPreview.MD_LEFT_UP;
				}
				else
				{
					moveDirection=FgPreview.MD_UP;
				}
			}

			else if (x2 - x > OFFSET_VAULE)// 向右滑
			{
				count = 0;
				moveDirection=FgPreview.MD_RIGHT;
			}

			else if (x - x2 > OFFSET_VAULE)// 向左滑
			{
				count = 0;
				moveDirection=FgPreview.MD_LEFT;

			}
		}
	}

	/**
	 * Nothing is sent for a tap without a swipe, because moveDirection stays -1. A swipe sends the
	 * direction with parameter 9, then sends MD_STOP one second later. That later call reads index
	 * at the time it runs.
	 */
	public void handlePtzViewActionUP(MotionEvent event)
	{
		if (isShowPtz
				&& (moveDirection!=-1))
		{
			Rect t =getPreViewParams();
			// The toast gets the stored display height, the selected slot's rectangle and the
			// direction to show where the swipe went.
			Show.toast(con, height,t,moveDirection, isLand);
			canvas[index].player.SetPtzEx(moveDirection, 9);
			// The stop command is posted on the current thread's looper, which for touch events is
			// the main thread.
			new Handler().postDelayed(new Runnable()
			{
				
				@Override
				public void run()
				{
					canvas[index].player.SetPtzEx(MD_STOP, 0);
				}
			}, 1000);
			// Cleared so that the next tap without a swipe sends nothing.
			moveDirection = -1;
		}

	}

	/**
	 * Only in single view outside PTZ mode, and only after MATRIX scaling has begun. The slot's
	 * deal object gets each event, and a true result returns the image to fill mode.
	 */
	public void handleImgViewZoom(VideoCanvas vc, MotionEvent event)
	{
		if (!isShowPtz && isSinglePlayView)
		{
			if (vc.imgVideo.getScaleType() == ScaleType.MATRIX)
			{
				if (vc.deal.set(vc.imgVideo, event))
				{
					vc.imgVideo.setScaleType(ScaleType.FIT_XY);
				}
			}
		}
	}

	/**
	 * Display size in pixels, refreshed by each setLand call.
	 */
	int width, height;

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{

		super.onConfigurationChanged(newConfig);
		configuration(newConfig);
	}

	private void configuration(Configuration newConfig)
	{

		// Landscape hides the function, menu and title bars and locks the sliding menu on its
		// content; portrait shows them and allows sliding again. Both end in a full-screen change
		// and a new layout pass.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) // 检测实际方向
		{
			isLand = true;
			function_layout.setVisibility(View.GONE);
			menu_layout.setVisibility(View.GONE);
			titie_layout.setVisibility(View.GONE);
			if (sm != null)
			{
				sm.showContent();
				sm.setSlidingEnabled(false);
			}
		}
		else
		{
			isLand = false;
			function_layout.setVisibility(View.VISIBLE);
			menu_layout.setVisibility(View.VISIBLE);
			titie_layout.setVisibility(View.VISIBLE);
			if (sm != null)
			{
				sm.setSlidingEnabled(true);
			}
		}
		fullScreenChange(isLand);
		setLand(isLand);
	}

	/**
	 * Landscape sets FLAG_FULLSCREEN and lets the window extend past the screen decorations;
	 * portrait clears both.
	 */
	private void fullScreenChange(boolean isLand)
	{
		Window window = con.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		if (!isLand)
		{
			lp.flags &= ~(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.setAttributes(lp);
			window.clearFlags((WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS));
		}
		else
		{
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			window.setAttributes(lp);
			window.addFlags((WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS));
		}
	}

	/**
	 * Taps seen so far in the current double-tap attempt: 0 or 1.
	 */
	private int count = 0;
	private long fTime = 0;
	private View titie_layout;

	/**
	 * Trace: slot 2 is selected and tapped, so count becomes 1 and a reset is posted for 200 ms. A
	 * second tap on slot 2 before the reset toggles single view. Since run() clears count at 200
	 * ms, that is the real window; the 500 ms check only catches later taps still counted. Returns
	 * false only when the view was toggled.
	 */
	private boolean doubleClickCanvas(int canvasIndex)
	{
		if (count == 0 && index == canvasIndex)
		{
			count++;
			fTime = System.currentTimeMillis();
			clickHandler.postDelayed(this, 200);
		}
		else if (count == 1 && index == canvasIndex)
		{
			long sTime = System.currentTimeMillis();
			if (sTime - fTime < 500)
			{
				canvas[canvasIndex].imgVideo.setScaleType(ScaleType.FIT_XY);
				if (!isSinglePlayView)
				{
					// Entering single view records the slot as the start point for swipe
					// switching.
					isSinglePlayView = true;
					menu_stream.setVisibility(View.VISIBLE);
					singleViewIndex = canvasIndex;
					canvasToOne(canvasIndex);
					return false;
				}
				else
				{
					// Leaving single view returns the slot to stream type 1 and fill mode,
					// restores the grid of playViewTotal windows and closes PTZ mode.
					isSinglePlayView = false;
					menu_stream.setVisibility(View.GONE);
					canvas[index].imgVideo.setScaleType(ScaleType.FIT_XY);
					canvas[index].setMediaStreamType(1);
					canvas(appMain.optionInfo.playViewTotal);
					setCloudPtz(false);
					return false;
				}

			}
			else
			{
				count = 0;
			}
		}
		return true;
	}

	/**
	 * Switches the enlarged window on a horizontal swipe longer than 200 px. Example:
	 * singleViewIndex 2 and a 250 px swipe to the right show slot 1; a swipe to the left shows
	 * slot 3 only if playViewTotal is above 3. The ends do not wrap, and the result is always 0.
	 */
	private int handleSwitchCanvas(float startMove, float endMove,
			boolean isSingle)
	{

		if (isSingle)
		{
			int i = singleViewIndex;
			float dx = endMove - startMove;
			int totalView = appMain.optionInfo.playViewTotal;
			Log.v("FgPreview", "[handleSwitchCanvas]  Move i=" + i + ",dx="
					+ dx + ",totalView =" + totalView);

			if (dx > 200)
			{
				// 播放前一路视频
				int click = i - 1;
				if (click >= 0)
				{
					canvas[click].imgVideo.setScaleType(ScaleType.FIT_XY);
					singleViewIndex = click;
					canvasToOne(click);
					selectCanvas(click);
				}
			}
			else if (dx < -200)
			{
				// 播放后一路视频
				int click = i + 1;
				if (click < totalView)
				{
					canvas[click].imgVideo.setScaleType(ScaleType.FIT_XY);
					singleViewIndex = click;
					canvasToOne(click);
					selectCanvas(click);

				}
			}
		}
		return 0;
	}

	/**
	 * Double-tap timeout posted by doubleClickCanvas.
	 */
	@Override
	public void run()
	{

		count = 0;
	}

	@Override
	public void onResume()
	{

		super.onResume();
	}

	@Override
	public void onPause()
	{
		// The PTZ popup is dismissed so it does not outlive the visible fragment.
		dismissWindowPtz();
		super.onPause();
	}

	@Override
	public void onStop()
	{

		// Pauses every slot, including hidden ones, whenever the fragment stops.
		for (int i = 0; i < canvas.length; i++)
		{
			canvas[i].pause();
		}
		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// Result codes: RESULT_OK loads a whole set of devices, 0x55 one device for the selected
		// slot, 0x66 closes the device picker with no change, and 0x77 returns from the favorite
		// picker.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ACTION_TO_SELECT && resultCode == Activity.RESULT_OK)
		{
			selectCanvas(index);
			// The field then refers to the same array as the picker's static devInfos. Every entry
			// gets a player; a null entry is prepared with an empty DevInfo.
			devInfos = AcSelectDevice.devInfos;
			if (devInfos != null)
			{
				for (int i = 0; i < devInfos.length; i++)
				{
					if (devInfos[i] != null)
					{
						initePlayCanvas(i, devInfos[i]);
					}
					else
					{
						initePlayCanvas(i, new DevInfo());
					}

				}
				// The picker flag and sensor rotation are restored only when the returned array is
				// not null.
				bShowDeviceListTable = false;
				setScreenOrientationSensor(true);
			}
		}
		else if (requestCode == ACTION_TO_SELECT && resultCode == 0x55)
		{
			selectCanvas(index);
			DevInfo devInfo = AcSelectDevice.devInfo;
			if (devInfo != null)
			{
				// A null single result keeps the slot's existing device, which is then prepared
				// and played again.
				devInfos[index] = devInfo;
			}
			initePlayCanvas(index, devInfos[index]);
			bShowDeviceListTable = false;
			setScreenOrientationSensor(true);
		}else if (requestCode == ACTION_TO_SELECT && resultCode == 0x66)
		{
			// The device picker closed with no selection, so only the flag and orientation are
			// restored.
			Log.i("FgPreview", "[onActivityResult] resultCode == 0x66");
			bShowDeviceListTable = false;
			setScreenOrientationSensor(true);
		}else if (requestCode == ACTION_TO_SELECT && resultCode == 0x77)
		{
			Log.i("FgPreview", "[onActivityResult] resultCode == 0x77");
			// Only the favorite flag is cleared here; bShowDeviceListTable is untouched.
			isShowFavoriteAc =false;
			setScreenOrientationSensor(true);
		}
	}

	/**
	 * Returns 0 for an empty slot; state 1 is what the PTZ buttons, sound and favorite actions
	 * require.
	 */
	public int GetPlayerState(int canvasIndex)
	{
		if (canvas[canvasIndex] != null)
		{
			return canvas[canvasIndex].getState();
		}
		else
		{
			return 0;
		}
	}

	/**
	 * ACTION_DOWN sends the command with parameter 5 and shows the pressed image. A move changes
	 * nothing; any other action restores the image and sends MD_STOP.
	 */
	private void ExcuteCommand(View v, int on, int hover, int action,
			byte command)
	{
		if (action == MotionEvent.ACTION_DOWN)
		{
			v.setBackgroundResource(hover);
			canvas[index].player.SetPtzEx(command, 5);
		}
		else if (action != MotionEvent.ACTION_MOVE)
		{
			v.setBackgroundResource(on);
			canvas[index].player.SetPtzEx(MD_STOP, 5);
		}
	}

	/**
	 * The four direction buttons are shown only in PTZ mode.
	 */
	private void showControlBtn(boolean haveShow)
	{
		if (haveShow)
		{
			btnDown.setVisibility(View.VISIBLE);
			btnLeft.setVisibility(View.VISIBLE);
			btnRight.setVisibility(View.VISIBLE);
			btnUp.setVisibility(View.VISIBLE);
		}
		else
		{
			btnDown.setVisibility(View.GONE);
			btnLeft.setVisibility(View.GONE);
			btnRight.setVisibility(View.GONE);
			btnUp.setVisibility(View.GONE);
		}
	}

	class CloudListener implements OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Commands are sent only when the selected slot reports state 1; otherwise the event
			// is consumed and nothing is sent.
			int ret = GetPlayerState(index);

			if (ret == 1)
			{

				int action = event.getAction();
				try
				{
					switch (v.getId())
					{
					case R.id.btn_up:
						ExcuteCommand(btnUp, R.drawable.btn_ptz_up,
								R.drawable.btn_ptz_up_h, action, MD_UP);
						break;
					case R.id.btn_left:
						ExcuteCommand(btnLeft, R.drawable.btn_ptz_left,
								R.drawable.btn_ptz_left_h, action,
								MD_LEFT);
						break;
					case R.id.btn_down:
						ExcuteCommand(btnDown, R.drawable.btn_ptz_down,
								R.drawable.btn_ptz_down_h, action, MD_DOWN);
						break;
					case R.id.btn_right:
						ExcuteCommand(btnRight, R.drawable.btn_ptz_right,
								R.drawable.btn_ptz_right_h, action,
								MD_RIGHT);
						break;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Returning false lets the button's own touch handling run after the command.
				return false;
			}
			return true;
		}
	}

	/**
	 * At most one PTZ zoom, focus or aperture popup exists at a time.
	 */
	PopupWindow popupWindow;
	private Button btnStart;
	ShowProgress showProgress;
	Dialog builder;
	
	protected int snapTimes;
	/**
	 * Safe to call with no popup; onPause and leaving PTZ mode rely on this.
	 */
	void dismissWindowPtz()
	{
		if (popupWindow != null && popupWindow.isShowing())
		{

			popupWindow.dismiss();
		}

	}

	void showPopuWindow(View v)
	{

		dismissWindowPtz();
		// Any previous popup is dismissed first so only one is shown.
		popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		Rect rect = getPreViewParams();

		// Anchored at the bottom right, 20 px from the right. The y offset, display height minus
		// the slot's bottom, puts the popup's lower edge level with the selected slot.
		popupWindow.showAtLocation(preViewParent, Gravity.RIGHT | Gravity.BOTTOM,
				20, height - rect.bottom);
	}

	/**
	 * Each button's view id is set to its PTZ command, so PtzClick can switch on v.getId().
	 */
	void showPTZView(int src, int dst, int id_one, int id_two)
	{
		// Builds a vertical pair of image buttons; the first gets id_one and image src, the second
		// id_two and image dst.
		LinearLayout ptzLayout = new LinearLayout(con);
		ptzLayout.setOrientation(LinearLayout.VERTICAL);
		ImageButton src_ibt = new ImageButton(con);
		ImageButton dst_ibt = new ImageButton(con);
		LinearLayout.LayoutParams segleparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams sedoubleparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		src_ibt.setId(id_one);
		dst_ibt.setId(id_two);
		src_ibt.setLayoutParams(segleparams);
		dst_ibt.setLayoutParams(sedoubleparams);
		src_ibt.setImageResource(src);
		dst_ibt.setImageResource(dst);

		dst_ibt.setBackgroundResource(R.drawable.ptz_view_bg);
		src_ibt.setBackgroundResource(R.drawable.ptz_view_bg);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		ptzLayout.setLayoutParams(layoutParams);
		ptzLayout.addView(src_ibt);
		ptzLayout.addView(dst_ibt);

		PtzClick click = new PtzClick();
		src_ibt.setOnClickListener(click);
		dst_ibt.setOnClickListener(click);
		showPopuWindow(ptzLayout);
	}

	void setCloudPtz(boolean isShow)
	{
		// Entering PTZ mode shows the direction buttons and PTZ menu in place of the preview menu;
		// leaving reverses this and closes any open popup.
		showControlBtn(isShow);
		if (isShow)
		{
			isShowPtz = isShow;
			ptz_layout.setVisibility(View.VISIBLE);
			preview_layout.setVisibility(View.GONE);
			menu_cloud.setImageResource(R.drawable.liveperview_ptz_h);
		}
		else
		{
			isShowPtz = isShow;
			ptz_layout.setVisibility(View.GONE);
			preview_layout.setVisibility(View.VISIBLE);
			menu_cloud.setImageResource(R.drawable.liveperview_ptz);
			dismissWindowPtz();
		}

	}

	/**
	 * Receives clicks from each slot, reading the clicked view's tag as its slot index. A click on
	 * another slot just selects it; a click on the selected slot also opens the device picker in
	 * single-select mode.
	 */
	class AddClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			int _index = (Integer) v.getTag();
			if (index != _index)
			{
				index = (Integer) v.getTag();
				selectCanvas(index);
			}
			else
			{
				index = (Integer) v.getTag();
				selectCanvas(index);
				if ( !bShowDeviceListTable)
				{
					Intent intent = new Intent(con, AcSelectDevice.class);
					intent.putExtra("isSingleSelect", true);
					startActivityForResult(intent, ACTION_TO_SELECT);
					bShowDeviceListTable = true;
					setScreenOrientationSensor(false);
				}
			}
		}

	}

	class PtzClick implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{

			// The clicked view's id is its PTZ command, so each case sends its own id with
			// parameter 9. Any other id sends nothing but still gets the delayed stop.
			switch (v.getId())
			{
			case ACTION_ZOOMReduce:
				canvas[index].player.SetPtzEx(ACTION_ZOOMReduce, 9);
				break;
			case ACTION_ZOOMADD:
				canvas[index].player.SetPtzEx(ACTION_ZOOMADD, 9);
				break;
			case ACTION_FOCUSADD:
				canvas[index].player.SetPtzEx(ACTION_FOCUSADD, 9);
				break;
			case ACTION_FOCUSReduce:
				canvas[index].player.SetPtzEx(ACTION_FOCUSReduce, 9);
				break;
			case ACTION_Circle_Add:
				canvas[index].player.SetPtzEx(ACTION_Circle_Add, 9);
				break;
			case ACTION_Circle_Reduce:
				canvas[index].player.SetPtzEx(ACTION_Circle_Reduce, 9);
				break;
			}
			// Each click moves for about one second, then sends MD_STOP, whatever button was
			// pressed.
			new Handler().postDelayed(new Runnable()
			{
				
				@Override
				public void run()
				{
					canvas[index].player.SetPtzEx(MD_STOP, 0);
				}
			}, 1000);
		}

	}

	

	/**
	 * All slots share this callback. msg.what is the sending slot and msg.obj a Boolean, so only
	 * the selected slot's messages change the sound icon.
	 */
	class SoundCallback implements Handler.Callback
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			if (msg.what == index)
			{
				if ((Boolean) msg.obj)
				{
					menu_sound.setImageResource(R.drawable.liveperview_soundoff_h);
				}
				else
				{
					menu_sound.setImageResource(R.drawable.liveperview_soundoffy);
				}
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}

	}

	/**
	 * Same pattern as SoundCallback, for the selected slot's recording icon.
	 */
	class RecordCallback implements Handler.Callback
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if (msg.what == index)
			{
				if ((Boolean) msg.obj)
				{
					menu_record
							.setImageResource(R.drawable.liveperview_video_h);
				}
				else
				{
					menu_record.setImageResource(R.drawable.liveperview_video);
				}
			}
			return false;
		}

	}

	/**
	 * Same pattern, for the selected slot's talk icon.
	 */
	class TalkCallback implements Handler.Callback
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			if (msg.what == index)
			{
				if ((Boolean) msg.obj)
				{
					menu_talk.setImageResource(R.drawable.liveperview_talkoff_h);
				}
				else
				{
					menu_talk.setImageResource(R.drawable.liveperview_talkoff);
				}
			}
			return false;
		}

	}
}
