/*
 * Plays back recorded video from up to four devices, each in its own VideoCanvas inside
 * playback_relativelayout, with one set of controls (play, pause, stop, sound, snapshot, record,
 * close and the seek bar) that always acts on the selected canvas, canvas[index]. A touch selects
 * a canvas by testing the ci rectangles, and a quick second tap on the same canvas switches
 * between the grid and one enlarged canvas. Positions are worked out in a pre-draw listener once
 * the container has a size, and again after each orientation change. Devices and files are chosen
 * in AcSelectDevForPlayBack, started for a result, and the choices are read back from that
 * activity's static fields.
 */
package com.lorriro.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.Player.Source.TVideoFile;
import com.Player.Source.Utility;
import com.quanetia.R;
import com.lorriro.activity.AcSelectDevForPlayBack;
import com.lorriro.bean.ChildBean;
import com.lorriro.bean.DevInfo;
import com.lorriro.bean.GroupBean;
import com.lorriro.bean.Option;
import com.lorriro.bean.OptionInfo;
import com.lorriro.helper.LogOut;
import com.lorriro.helper.SQLiteDBHelper;
import com.lorriro.helper.Show;
import com.lorriro.slidingmenu.lib.SlidingMenu;
import com.lorriro.utils.CanvasInfo;
import com.lorriro.utils.VideoCanvas;

import java.util.ArrayList;

public class FgPlayBack extends Fragment implements View.OnClickListener, View.OnTouchListener, Runnable,
		SeekBar.OnSeekBarChangeListener {
	/**
	 * Request code for the device picker; onActivityResult handles RESULT_OK (several canvases),
	 * 0x55 (one canvas) and 0x66 (picker left) for it.
	 */
	private final int ACTION_TO_SELECT = 0x11;

	private boolean isLand;

	private View convertView;

	/**
	 * Container size in pixels as last seen by the pre-draw listener; both stay 0 until the first
	 * measure, and the grid maths divides them.
	 */
	private int playWidth, playHeight;
	/**
	 * Time in ms of the first tap of a possible double tap.
	 */
	private long fTime;
	/**
	 * Only 0 or 1; run() sets it back to 0 200 ms after the first tap.
	 */
	private int count;// v点击次数
	/**
	 * Always 0..3; getCanvasIndex returns -1 for a miss, but onTouch only selects a canvas on a
	 * hit.
	 */
	private int index;// 当前选择的分屏索引
	private boolean isSinglePlayView;// 是否是单个全屏预览,用于判断多分屏和全屏预览的切换

	private float x, y;// 按下时的触摸坐标

	private Handler clickHandler = new Handler();// 定时器,用户判断响应单击和双击事件

	/**
	 * Created in initData; four slots match playViewTotal, which initeView forces to 4.
	 */
	private VideoCanvas[] canvas = new VideoCanvas[4];

	/**
	 * ci[i] holds the on-screen rectangle of canvas[i], written only by layout() and read by
	 * getCanvasIndex for hit testing.
	 */
	private CanvasInfo[] ci = new CanvasInfo[4];

	// 全屏时候的 菜单控件========================
	private RelativeLayout playback_relativelayout;
	private ImageView playback_menucamera; // 拍摄
	private ImageView playback_menurecord; // 录像
	private ImageView playback_menuclose; // 关闭
	private ImageView playback_menusound; // 声音
	private SeekBar playBackSeekBar;// 进播放速度度条
	private ImageView playBackPlay;// 播放图标
	private ImageView playBackPause;// 暂停图标
	private ImageView playBackStop;// 停止图标
	private ImageView playBackSeekNext;// 播放下一个
	private ImageView playBackSeekPre;// 播放上一个

	private ImageView playBackTimemode;// 动态倍速播放
	private ImageView playBackslow;// 动态倍速播放
	private TextView playBackStartTime;// 开始进播放时间
	private TextView playBackEndTime;// 结束播放时间
	private TextView file_playBack_currentTime;
	private TextView file_playBack_endTime;

	// 标题栏菜单=======================
	private Button btn_title_back;

	private Button btn_manage;

	private Context context;

	private ImageView playback_icon;

	/**
	 * Static, so it outlives this fragment; sent to the picker as "selected" and replaced by the
	 * picker's result.
	 */
	public static DevInfo[] devInfos = new DevInfo[4];

	public OptionInfo optionInfo;

	private ExpandableListView expandableListView;

	private SQLiteDBHelper dbHelper;

	ArrayList<GroupBean> groupData;

	ArrayList<ArrayList<ChildBean>> childData;

	private Activity con;

	private SlidingMenu sm;

	private PlayerCore player;

	boolean title_right_imagedialogFlag = false;
	boolean surface_icondialogFlag = false;

	/**
	 * True while the picker is open; it blocks a second launch from the manage button or a canvas
	 * add button.
	 */
	private boolean bShowDeviceListTable = false;

	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	/**
	 * msg.what carries a canvas number, so the sound icon changes only when the message concerns
	 * the selected canvas; msg.obj must be a Boolean.
	 */
	class SoundCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == index) {
				if ((Boolean) msg.obj) {
					playback_menusound.setImageResource(R.drawable.liveperview_soundoff_h);
				} else {
					playback_menusound.setImageResource(R.drawable.liveperview_soundoffy);
				}
			}
			return false;
		}
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	@Override
	public void onClick(View view) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built once and reused; it is detached from its old parent because a view can
		// have only one parent and adding it again would throw.
		con = getActivity();
		if (convertView == null) {
			initeView(inflater, container);
		}
		ViewGroup parent = (ViewGroup) convertView.getParent();
		if (parent != null) {
			parent.removeView(convertView);
		}

		return convertView;
	}

	@SuppressLint("InflateParams")
	private void initeView(LayoutInflater inflater, ViewGroup container) {

		convertView = inflater.inflate(R.layout.playback, null);

		// playViewTotal is forced to 4 whatever the saved options say, so the layout code lays out
		// all four canvases.
		optionInfo = Option.Read(con);
		optionInfo.playViewTotal = 4;
		findViews(convertView);

		setListeners();

		// Must run after findViews: initData adds the canvases to playback_relativelayout, and
		// setLand reads its layout params.
		initData(convertView);
	}

	private void findViews(View view) {

		btn_title_back = (Button) view.findViewById(R.id.title_left_image);
		btn_manage = (Button) view.findViewById(R.id.manage);
		playback_relativelayout = (RelativeLayout) view.findViewById(R.id.playback_relativelayout);
		playback_menucamera = (ImageView) view.findViewById(R.id.playback_menucamera);
		playback_menurecord = (ImageView) view.findViewById(R.id.playback_menurecord);
		playback_menuclose = (ImageView) view.findViewById(R.id.playback_menuclose);
		playback_menusound = (ImageView) view.findViewById(R.id.playback_menusound);

		// 播放回放的控制
		playBackSeekBar = (SeekBar) view.findViewById(R.id.playBackSeekBar);
		// 3600 steps for one hour, which matches the fixed 00:59:59 end label; onStopTrackingTouch
		// adds the progress to the canvas's startTimeSec.
		playBackSeekBar.setMax(3600);

		playBackTimemode = (ImageView) view.findViewById(R.id.playBackTimemode);
		playBackSeekPre = (ImageView) view.findViewById(R.id.playBackSeekPre);
		playBackSeekNext = (ImageView) view.findViewById(R.id.playBackSeekNext);
		playBackPlay = (ImageView) view.findViewById(R.id.playBackPlay);
		playBackPause = (ImageView) view.findViewById(R.id.playBackPause);
		playBackStop = (ImageView) view.findViewById(R.id.playback_menustop);

		playBackslow = (ImageView) view.findViewById(R.id.playBackslow);

		playBackStartTime = (TextView) view.findViewById(R.id.playBackStartTime);
		playBackEndTime = (TextView) view.findViewById(R.id.playBackEndTime);
		playBackEndTime.setText("00:59:59");

		file_playBack_currentTime = (TextView) view.findViewById(R.id.file_playBack_currentTime);
		file_playBack_endTime = (TextView) view.findViewById(R.id.file_playBack_endTime);
		file_playBack_endTime = (TextView) view.findViewById(R.id.file_playBack_endTime);
		

		playback_icon = (ImageView) view.findViewById(R.id.playback_icon);

		playBackSeekBar.setOnSeekBarChangeListener(this);
	}

	private void setListeners() {
		btn_title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sm != null) {
					sm.showMenu();
				}
			}
		});
		btn_manage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!bShowDeviceListTable) {
					Intent intent = new Intent(con, AcSelectDevForPlayBack.class);
					// Multi-select mode, pre-filled with the devices already shown.
					intent.putExtra("selected", devInfos)
							.putExtra("isSingleSelect", false);
					startActivityForResult(intent, ACTION_TO_SELECT);
					bShowDeviceListTable = true;
					// Screen is locked to portrait while the picker is open; onActivityResult
					// unlocks it.
					setScreenOrientationSensor(false);
				}
			}
		});

		// 播放按钮
		playBackPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// State codes as used in selectCanvas: 6 paused, 2 opened, 1 playing. State 1 only
				// switches the icons; any other state shows a toast and leaves the icons alone.
				int playState = canvas[index].getState();
				if (playState == 6) {
					// 暂停
					canvas[index].resume();
				} else if (playState == 2) {
					// 已打开
					canvas[index].PlayVideo();
				} else if (playState != 1) {
					Show.toast(con, R.string.no_select_played);
					return;
				}
				playBackPlay.setVisibility(View.GONE);
				playBackPause.setVisibility(View.VISIBLE);
				playBackSeekBar.setEnabled(true);
			}
		});

		// 暂停按钮
		playBackPause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playBackPlay.setVisibility(View.VISIBLE);
				playBackPause.setVisibility(View.GONE);
				playBackSeekBar.setEnabled(true);
				if (canvas[index].getState() == 1) {
					canvas[index].PlayBackPause();
				} else {
					Show.toast(con, con.getResources().getString(R.string.no_select_played));
				}
			}
		});

		// 停止按钮
		playBackStop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playBackPlay.setVisibility(View.VISIBLE);
				playBackPause.setVisibility(View.GONE);
				playBackSeekBar.setEnabled(false);
				canvas[index].Stop();
			}
		});

		// 声音控制
		playback_menusound.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (canvas[index].getState() == 1) {
						canvas[index].setAudio();
					} else {
						Show.toast(con, R.string.no_select_played);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		 //=================================拍照==========================================
		playback_menucamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					canvas[index].Snap(OptionInfo.CaptureMode);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// ===================录像=============================
		playback_menurecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					canvas[index].setVideo();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// ===================关闭===================================
		playback_menuclose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playBackPlay.setVisibility(View.VISIBLE);
				playBackPause.setVisibility(View.GONE);
				
				for (int i = 0; i < canvas.length; i++) {
					// Stops only the canvases in use, which is all four because playViewTotal is
					// 4.
					if (i < optionInfo.playViewTotal) {
						canvas[i].Stop();
					}
				}
				playBackSeekBar.setEnabled(false);
			}
		});
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (v.getId() == R.id.playback_relativelayout) {
			// ACTION_MASK drops the pointer index, so ACTION_POINTER_DOWN matches whichever finger
			// comes second.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN:
				x = event.getX();
				y = event.getY();
				// -1 when the touch falls outside every enabled canvas; such touches change
				// nothing.
				int iindex = getCanvasIndex(x, y);
				if (iindex != -1) {
					// Called before selectCanvas, so it compares the touched canvas with the
					// previous selection, and a first tap on another canvas only selects it.
					isDoubleClick(iindex);
					selectCanvas(iindex);
				}

				break;

			case MotionEvent.ACTION_MOVE:
				float fmx = event.getX();
				float fmy = event.getY();
				if (fmy - y > 100 && Math.abs(fmx - x) < 100) {

				} else if (y - fmy > 100) {

				} else if (Math.abs(fmx - x) < 100 && Math.abs(fmy - y) < 100) {

				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// A second finger on the single enlarged view switches it to MATRIX so the gesture
				// can transform the image.
				if (isSinglePlayView) {
					canvas[index].imgVideo.setScaleType(ImageView.ScaleType.MATRIX);
				}
				break;
			}

			// While in MATRIX, each event of the gesture goes to deal.set; a true result puts the
			// image back to FIT_XY.
			if (canvas[index].imgVideo.getScaleType() == ImageView.ScaleType.MATRIX && isSinglePlayView) {
				if (canvas[index].deal.set(canvas[index].imgVideo, event)) {
					canvas[index].imgVideo.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			}
		}
		// Returning true on ACTION_DOWN is what keeps the later MOVE and POINTER_DOWN events
		// coming to this listener.
		return true;
	}

	/**
	 * Returns the first enabled canvas whose rectangle contains the point, edges included, so a
	 * touch on a shared border goes to the lower index.
	 */
	private int getCanvasIndex(float x, float y) {
		int i;
		for (i = 0; i < canvas.length; i++) {
			if (ci[i] != null) {
				if (canvas[i].isEnable() && x >= ci[i].left && x <= ci[i].right) {
					if (y >= ci[i].top && y <= ci[i].bottom) {
						return i;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Example: a tap on the selected canvas 2 sets count to 1 and posts run(); a second tap on it
	 * before run() fires toggles the view. A tap on an unselected canvas falls to the last else
	 * and counts nothing.
	 */
	private boolean isDoubleClick(int currentIndex) {
		if ((count == 0) && (index == currentIndex)) {
			count++;
			fTime = System.currentTimeMillis();
			clickHandler.postDelayed(this, 200);
		} else if ((count == 1) && (index == currentIndex)) {

			// If the 500 ms check fails, count is cleared and the pair is treated as two single
			// taps.
			if ((System.currentTimeMillis() - fTime) < 500) {
				canvas[currentIndex].imgVideo.setScaleType(ImageView.ScaleType.FIT_XY);
				if (!isSinglePlayView) {
					canvasToOne(currentIndex);
				} else {
					isSinglePlayView = false;
					canvas[index].imgVideo.setScaleType(ImageView.ScaleType.FIT_XY);
					// Leaving the single view rebuilds the grid for the current total; only 4, 9
					// and 16 are handled.
					if (optionInfo.playViewTotal == 4) {
						canvas(4);
					} else if (optionInfo.playViewTotal == 9) {
						canvas(9);
					} else if (optionInfo.playViewTotal == 16) {
						canvas(16);
					}
				}
				return false;
			} else {
				count = 0;
				return true;
			}
		} else {
			return true;
		}
		return true;
	}

	private void canvas(int total) {
		optionInfo.playViewTotal = total;
		// If the selected canvas has no cell in the new grid, the selection moves to canvas 0.
		if (index > total - 1) {
			selectCanvas(0);
		}

		// Example, portrait, total 4, container 1080x1000: line=2, w=540, h=450, m=50, giving
		// cells at (0,50), (540,50), (0,500) and (540,500).
		int line = (int) Math.sqrt(total);// 每一行显示多少个预览
		int w = playWidth / line;
		int h;
		if (isLand) {
			h = playHeight / line;
		} else {
			// Portrait cells keep a 6:5 ratio; landscape cells split the height evenly.
			h = w * 5 / 6;
		}
		// Vertical offset that centres the grid; it is negative when the grid is taller than the
		// container.
		int m = (playHeight - h * line) / 2;
		int j = 0, k = 0, addCount = 0;
		for (int i = 0; i < canvas.length; i++) {
			if (i > total - 1) {
				// Canvases beyond the total are shrunk to zero size at the origin, which hides
				// them.
				layout(canvas[i], ci[i], 0, 0, 0, 0);
			} else {
				layout(canvas[i], ci[i], j * w, k * h + m, w, h);
				j++;
				addCount++;
				// After each line cells the row advances and the column goes back to 0.
				if (addCount % line == 0) {
					k++;
					j = 0;
				}
				canvas[i].imgVideo.setScaleType(ImageView.ScaleType.FIT_XY);
			}
		}
	}

	/**
	 * The index parameter hides the field of the same name; only that canvas is sized, and all the
	 * others are shrunk to zero.
	 */
	private void canvasToOne(int index) {
		isSinglePlayView = true;
		int w, h, m, i;
		w = playWidth;
		if (isLand) {
			h = playHeight;
		} else {
			// Portrait uses a 5:4 ratio across the full width, centred by m; landscape fills the
			// whole container.
			h = w * 4 / 5;
		}
		m = playHeight / 2 - h / 2;

		if (!isLand) {
			for (i = 0; i < canvas.length; i++) {
				if (i == index) {
					layout(canvas[i], ci[i], 0, m, w, h);
					canvas[index].imgVideo.setScaleType(ImageView.ScaleType.FIT_XY);
				} else {
					layout(canvas[i], ci[i], 0, 0, 0, 0);
				}
			}
		} else {
			for (i = 0; i < canvas.length; i++) {
				if (i == index) {
					layout(canvas[i], ci[i], 0, 0, w, h);
					canvas[index].imgVideo.setScaleType(ImageView.ScaleType.FIT_XY);
				} else {
					layout(canvas[i], ci[i], 0, 0, 0, 0);
				}
			}
		}
	}

	/**
	 * The view and its hit-test rectangle must always change together here, or touches would land
	 * on the wrong canvas.
	 */
	private void layout(VideoCanvas vc, CanvasInfo ci, int left, int top, int w, int h) {
		vc.setPosition(left, top);
		vc.setSize(w, h);
		ci.left = left;
		ci.right = left + w;
		ci.top = top;
		ci.bottom = top + h;
	}

	/**
	 * Makes the play or pause icon and the seek bar match the selected canvas; state 3 is handled
	 * like opened, and any other state leaves the controls unchanged.
	 */
	private void selectCanvas(int i) {
		this.index = i;
		if (canvas[i].getState() == 6) {// 这暂停状态
			playBackPlay.setVisibility(View.VISIBLE);
			playBackPause.setVisibility(View.GONE);
			playBackSeekBar.setEnabled(true);
		} else if (canvas[i].getState() == 2) {// 已打开
			playBackPlay.setVisibility(View.VISIBLE);
			playBackPause.setVisibility(View.GONE);
			playBackSeekBar.setEnabled(false);
		} else if (canvas[i].getState() == 1) {// 播放中
			playBackPlay.setVisibility(View.GONE);
			playBackPause.setVisibility(View.VISIBLE);
			playBackSeekBar.setEnabled(true);
		} else if (canvas[i].getState() == 3) {
			playBackPlay.setVisibility(View.VISIBLE);
			playBackPause.setVisibility(View.GONE);
			playBackSeekBar.setEnabled(false);
		}
		ResetCanvasBackground(i);
	}

	/**
	 * Audio follows the selection: only the selected canvas may open audio, and only if its audio
	 * flag is set, while every other played canvas has its audio closed.
	 */
	private void ResetCanvasBackground(int index) {
		for (int i = 0; i < canvas.length; i++) {
			canvas[i].setSelectIndex(index);
			if (index == i) {
				canvas[i].setHightLight(true);
				// Brings the selected canvas to the front so it draws above canvases that overlap
				// it.
				canvas[i].getView().bringToFront();
				if (canvas[i].isPlayed()) {
					if (canvas[i].isAudio()) {
						canvas[i].player.OpenAudio();
					}
				}
			} else {
				canvas[i].setHightLight(false);
				if (canvas[i].isPlayed()) {
					canvas[i].player.CloseAudio();
				}
			}
		}
	}

	@Override
	public void run() {
		count = 0;
	}

	/**
	 * Builds the four canvases at size 0; the real sizes come from the pre-draw listener that
	 * setLand installs.
	 */
	public void initData(View view) {
		dbHelper = new SQLiteDBHelper(con);

		initeListData();

		SoundCallback soundCallback = new SoundCallback();
		AddClickListener addClickListener = new AddClickListener();
		for (int i = 0; i < canvas.length; i++) {
			canvas[i] = new VideoCanvas(0, 0, con, false, i, true);
			ci[i] = new CanvasInfo();
			playback_relativelayout.addView(canvas[i].getView());
			playback_relativelayout.setOnTouchListener(this);// 点击屏幕
			canvas[i].setSoundCallback(soundCallback);
			canvas[i].setAddOnClicKListener(addClickListener);
		}
		// isLand is still false on the first build, so the portrait margins are set first.
		setLand(isLand);
	}

	/**
	 * Makes one ChildBean per device channel, each with its own DevInfo for that channel; for
	 * example, a 4-channel device gives children 0..3 under its group.
	 */
	private void initeListData() {
		groupData = SQLiteDBHelper.queryGroupBeans(dbHelper);
		childData = new ArrayList<ArrayList<ChildBean>>();
		for (int i = 0; i < groupData.size(); i++) {
			ArrayList<ChildBean> childBeans = new ArrayList<ChildBean>();
			DevInfo devInfo = groupData.get(i).getDevInfo();
			for (int j = 0; j < devInfo.getChannelNum(); j++) {
				ChildBean childBean = new ChildBean(false, devInfo.getDevName(), j);
				DevInfo devInfo2 = new DevInfo(devInfo, j);
				childBean.setDevInfo(devInfo2);
				childBeans.add(childBean);
			}
			groupData.get(i).setChildBeans(childBeans);
			childData.add(childBeans);
		}
	}

	/**
	 * Kept so that setLand can remove the previous listener before adding a new one.
	 */
	private ViewTreeObserver.OnPreDrawListener preDrawListener;

	private void setLand(boolean isLand) {
		this.isLand = isLand;
		LogOut.d("FgPlayBack", "[setLand] isLand=" + isLand);
		// Margins in pixels: 1 in landscape, 15 in portrait.
		RelativeLayout.LayoutParams layoutP = (RelativeLayout.LayoutParams) playback_relativelayout.getLayoutParams();
		if (this.isLand) {
			layoutP.topMargin = 1;
			layoutP.bottomMargin = 1;
		} else {
			layoutP.topMargin = 15;
			layoutP.bottomMargin = 15;
		}
		playback_relativelayout.setLayoutParams(layoutP);
		ViewTreeObserver vto = playback_relativelayout.getViewTreeObserver();
		// One listener at a time: the one from an earlier call goes first.
		vto.removeOnPreDrawListener(preDrawListener);
		vto.addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// 获取宽和高
				int hight = playback_relativelayout.getHeight();
				int width = playback_relativelayout.getWidth();
				// Re-layout happens only when both width and height differ from the stored values;
				// a change in just one of them is skipped.
				if (width == playWidth || playHeight == hight) {

				} else {
					playHeight = hight;
					playWidth = width;
					if (isSinglePlayView) {
						canvasToOne(index);
					} else {
						switch (optionInfo.playViewTotal) {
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
					// Refreshes the controls and the highlight for the selection after the cells
					// have moved.
					selectCanvas(index);
				}
				// Returning true lets the frame draw; the listener stays registered and does work
				// only when the size changes.
				return true;
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		configuration(newConfig);
	}

	/**
	 * Landscape hides the title bar and the playback controls, shows the content and locks the
	 * sliding menu; portrait restores them. setLand then queues a re-layout for the new size.
	 */
	private void configuration(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLand = true;
			convertView.findViewById(R.id.title_top).setVisibility(View.GONE);
			convertView.findViewById(R.id.playBackRoot).setVisibility(View.GONE);
			if (sm != null) {
				sm.showContent();
				sm.setSlidingEnabled(false);
			}
		} else {
			isLand = false;
			convertView.findViewById(R.id.title_top).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.playBackRoot).setVisibility(View.VISIBLE);
			if (sm != null) {
				sm.setSlidingEnabled(true);
			}
		}
		fullScreenChange(isLand);
		setLand(isLand);
	}

	/**
	 * Adds the fullscreen and no-limits window flags in landscape and clears them in portrait.
	 */
	private void fullScreenChange(boolean isLand) {
		Window window = con.getWindow();
		WindowManager.LayoutParams attrs = window.getAttributes();
		if (!isLand) {
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.setAttributes(attrs);
			window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			window.setAttributes(attrs);
			window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	public void setPlayBackStop() {
		playBackPlay.setVisibility(View.VISIBLE);
		playBackPause.setVisibility(View.GONE);
		playBackSeekBar.setEnabled(false);
		// Stops all four canvases, not only the first playViewTotal.
		for (int i = 0; i < 4; i++) {
			canvas[i].Stop();

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ACTION_TO_SELECT && resultCode == Activity.RESULT_OK) {
			Log.d("FgPlayBack", "[onActivityResult] resultCode=RESULT_OK");
			selectCanvas(index);
			// Results come from the picker's static fields; videoFiles is indexed in step with
			// devInfos, and only slots where both are non-null are started.
			devInfos = AcSelectDevForPlayBack.devInfos;
			TVideoFile[] videoFiles = AcSelectDevForPlayBack.videoFiles;
			if (devInfos != null) {
				for (int i = 0; i < devInfos.length; i++) {
					if (devInfos[i] != null && videoFiles[i] != null) {
						initePlayCanvas(i, devInfos[i], videoFiles[i]);
					}
				}
				// The picker flag and sensor orientation are restored only when devInfos is
				// non-null.
				bShowDeviceListTable = false;
				setScreenOrientationSensor(true);
			}
			
		} else if (requestCode == ACTION_TO_SELECT && resultCode == 0x55) {
			Log.d("FgPlayBack", "[onActivityResult] resultCode=0x55");
			selectCanvas(index);
			DevInfo devInfo = AcSelectDevForPlayBack.devInfo;
			TVideoFile videoFile = AcSelectDevForPlayBack.videoFile;
			if (devInfo != null) {
				devInfos[index] = devInfo;
			}
			initePlayCanvas(index, devInfos[index], videoFile);

			bShowDeviceListTable = false;
			setScreenOrientationSensor(true);
		} else if (requestCode == ACTION_TO_SELECT && resultCode == 0x66) {
			Log.d("FgPlayBack", "[onActivityResult] exit resultCode=0x66");
			bShowDeviceListTable = false;
			setScreenOrientationSensor(true);
		}
	}

	/**
	 * true lets the sensor pick the orientation and keeps the screen on; false locks portrait
	 * while the picker is shown.
	 */
	private void setScreenOrientationSensor(boolean isSensor) {
		if (isSensor) {
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		}
	}

	/**
	 * The clicked view's tag must be an Integer canvas number; that canvas is selected, then the
	 * picker opens in single-select mode, whose result comes back as 0x55.
	 */
	class AddClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (!bShowDeviceListTable) {
				index = (Integer) v.getTag();
				selectCanvas(index);
				Intent intent = new Intent(con, AcSelectDevForPlayBack.class);
				intent.putExtra("isSingleSelect", true);
				startActivityForResult(intent, ACTION_TO_SELECT);
				bShowDeviceListTable = true;
				setScreenOrientationSensor(false);
			}

		}
	}

	/**
	 * Every canvas shares the single seek bar and time label; onStopTrackingTouch uses the seek
	 * bar's tag to tell which canvas a drag belongs to.
	 */
	public void initePlayCanvas(int i, DevInfo devInfo, TVideoFile videoFile) {

		canvas[i].setPlayBackSeekBar(playBackSeekBar);
		canvas[i].setTvPlayTime(playBackStartTime);
		canvas[i].Prepare(devInfo.getDevName(), devInfo.getDevSerial(), devInfo.getPort(), devInfo.getDevUsername(),
				devInfo.getDevPassword(), devInfo.getDevPlaybackType(), devInfo.getDevType());
		LogOut.d("initePlayCanvas", "initePlayCanvas:"+devInfo.toString());
		// The canvas plays its own TVideoFile object, separate from the one held in the picker's
		// static field.
		canvas[i].PlayVideo(copyTVideoFile(videoFile));

	}

	/**
	 * Copies the channel, size, type, name and the start and end date and time, field by field,
	 * into a new object.
	 */
	TVideoFile copyTVideoFile(TVideoFile tvideoFile) {
		TVideoFile videoFile = new TVideoFile();
		videoFile.Channel = tvideoFile.Channel;
		videoFile.nFileSize = tvideoFile.nFileSize;
		videoFile.nFileType = tvideoFile.nFileType;
		videoFile.FileName = tvideoFile.FileName;
		videoFile.syear = tvideoFile.syear;
		videoFile.smonth = tvideoFile.smonth;
		videoFile.sday = tvideoFile.sday;
		videoFile.shour = tvideoFile.shour;
		videoFile.sminute = tvideoFile.sminute;
		videoFile.ssecond = tvideoFile.ssecond;

		videoFile.eyear = tvideoFile.eyear;
		videoFile.emonth = tvideoFile.emonth;
		videoFile.eday = tvideoFile.eday;

		videoFile.ehour = tvideoFile.ehour;
		videoFile.eminute = tvideoFile.eminute;
		videoFile.esecond = tvideoFile.esecond;
		return videoFile;
	}

	@Override
	public void onStop() {
		// Stops every canvas before the fragment stops.
		for (int i = 0; i < canvas.length; i++) {
			canvas[i].Stop();
		}
		
		super.onStop();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (playBackSeekBar != null) {
			Object oTag = playBackSeekBar.getTag();
			if (oTag != null) {
				int tag = (Integer) oTag;
				// seekToTime is used as a pending flag: 0 allows a new seek, and a non-zero value
				// shows the is_seeking toast and drops the drag.
				if (canvas[tag].seekToTime == 0) {
					int progress = seekBar.getProgress();
					canvas[tag].seekToTime = progress;
					LogOut.d("onStopTrackingTouch",tag+",onStopTrackingTouch:" + canvas[tag].seekToTime);
					// Seeks to startTimeSec plus the bar position; for example, startTimeSec 36000
					// with progress 600 seeks to 36600. The date and time objects passed are new
					// default instances.
					canvas[tag].player.SeekVideoFile(
							new Utility.Owsp_DATE(),
							new Utility.Owsp_TIME(), (int) (canvas[tag].startTimeSec + progress));
				} else {
					Show.toast(con, R.string.is_seeking);
				}
			}
		}
	}
}
