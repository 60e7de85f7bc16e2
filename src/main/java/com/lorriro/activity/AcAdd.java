/*
 * Collects a device's name, serial or address, port and login, logs in to the device through
 * PlayerCore to learn its channel count, and stores the device in SQLite only when that count is
 * positive. The save and preview clicks call save, which reads and checks the fields and starts
 * GetChannelsThread. onPreExecute starts the login on the UI thread, doInBackground polls the
 * login and player states, and onPostExecute releases the player, writes the row and finishes with
 * a result code for the caller. The type field, set from the type dialog, chooses both the stored
 * dev_type and the PlayerCore parser type.
 */
package com.lorriro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.quanetia.R;
import com.lorriro.bean.DevInfo;
import com.lorriro.helper.LogOut;
import com.lorriro.helper.SQLiteDBHelper;
import com.lorriro.helper.Show;
import com.lorriro.helper.ShowProgress;
import com.lorriro.utils.VideoCanvas;

/**
 * 设备添加页面
 */

public class AcAdd extends Activity implements View.OnClickListener {

	public TextView register_mode_text;

	public EditText device_edit_name;

	public EditText device_edit_sn;

	public EditText device_edit_user_name;

	public EditText device_edit_password;

	public EditText device_edit_port;

	public TableRow port_row;

	public TableRow device_scan_row;

	public TextView live_preview_text;

	public TextView play_back_text;

	public String dev_name;

	public String dev_sn;

	public String dev_username;

	public String dev_password;

	private String dev_port;

	public TableRow register_mode_row;

	private ImageView device_edit_title_back;

	public TextView deviec_edit_title_center;

	String[] typeArr;

	public TextView tv_sn;

	public int dev_type;

	SQLiteDBHelper dbHelper;

	SimpleAdapter adapter = null;

	/**
	 * Selected index into typeArr; it starts at 0, matching the label onCreate shows, and is
	 * passed as the preselected item when the type dialog opens.
	 */
	int type = 0;

	/**
	 * 设备视频编辑或者添加设备预览数据流类型
	 */
	public int dev_current_stream_type = 1;

	/**
	 * 设备视频编辑或者添加设备回放数据流类型
	 */
	public int dev_playback_stream_type = 0;

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_edit);
		typeArr = getResources().getStringArray(R.array.device_type);
		tv_sn = (TextView) findViewById(R.id.tv_sn);
		deviec_edit_title_center = (TextView) findViewById(R.id.deviec_edit_title_center);
		deviec_edit_title_center.setText(R.string.dev_add);
		register_mode_text = (TextView) findViewById(R.id.register_mode_text);
		device_edit_name = (EditText) findViewById(R.id.device_edit_name);
		device_edit_sn = (EditText) findViewById(R.id.device_edit_sn);
		device_edit_user_name = (EditText) findViewById(R.id.device_edit_user_name);
		device_edit_password = (EditText) findViewById(R.id.device_edit_password);
		device_edit_port = (EditText) findViewById(R.id.device_edit_port);
		live_preview_text = (TextView) findViewById(R.id.live_preview_text);
		play_back_text = (TextView) findViewById(R.id.play_back_text);
		register_mode_row = (TableRow) findViewById(R.id.register_mode_row);
		port_row = (TableRow) findViewById(R.id.port_row);
		device_scan_row = (TableRow) findViewById(R.id.device_scan_row);

		device_edit_title_back = (ImageView) findViewById(R.id.device_edit_title_back);
		device_edit_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		dbHelper = new SQLiteDBHelper(AcAdd.this);

		register_mode_text.setText(typeArr[0]);
		device_edit_name.setText("test2");
		device_edit_sn.setText("IVGS-000000-NYEYE");
		device_edit_user_name.setText("admin");
		device_edit_password.setText("");

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the scan launched from device_scan_row uses request code 0; the scanned text in the
		// resultCodeServer extra replaces whatever is in the serial field.
		if (resultCode == RESULT_OK && requestCode == 0) {
			device_edit_sn.setText(data.getStringExtra("resultCodeServer"));
		}

	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; title_save and startPreview both go through save
		// and differ only in the flag that picks the result code sent back after a successful
		// insert.
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.register_mode_row:
			Dialog dialog = new AlertDialog.Builder(AcAdd.this).setTitle(R.string.dev_type)
					.setSingleChoiceItems(typeArr, type, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// This index is used in two places: it is stored as dev_type, and it
							// picks the PlayerCore type (0 gives the NAT parser, any other index
							// the plain one).
							type = which;
							// Index 0 relabels the field as a serial and hides the port row,
							// keeping its current text; any other index relabels it as an address,
							// clears it and shows the port row.
							if (which == 0) {
								tv_sn.setText(getString(R.string.dev_sn));
								port_row.setVisibility(View.GONE);
							} else {
								tv_sn.setText(getString(R.string.dev_address));
								device_edit_sn.setText("");
								port_row.setVisibility(View.VISIBLE);
							}

							register_mode_text.setText(typeArr[which]);
							dialog.dismiss();

						}
					}).show();
			dialog.show();
			break;
		case R.id.title_save:
			save(false);
			break;
		case R.id.device_scan_row:
			Intent intentScan = new Intent(AcAdd.this, AcCode.class);
			startActivityForResult(intentScan, 0);
			break;
		case R.id.startPreview:
			save(true);
			break;
		}

	}

	/**
	 * 保存设备设置信息到数据库
	 */
	void save(boolean isAddAndPlay) {

		// Values are trimmed and kept in activity fields; the task copies serial, user name and
		// password into its own same-named fields, while name and port are read back from these
		// activity fields when the result arrives.
		dev_name = device_edit_name.getText().toString().trim();
		dev_sn = device_edit_sn.getText().toString().trim();
		dev_username = device_edit_user_name.getText().toString().trim();
		dev_password = device_edit_password.getText().toString().trim();
		dev_port = device_edit_port.getText().toString().trim();
		// Reset before each attempt: if the login neither succeeds nor reaches one of the two
		// mapped player states, doInBackground returns this 0 and onPostExecute shows the generic
		// failure toast.
		channelNum = 0;
		if (validate()) {
			new GetChannelsThread(isAddAndPlay, dev_sn, Integer.valueOf(dev_port), dev_username, dev_password)
					.execute();
		}
	}

	/**
	 * 验证数据，判断是否保存到数据库
	 */
	private boolean validate() {
		// Only the name is checked; an empty name marks the field with an error, moves focus to it
		// and keeps the task from starting, while serial, credentials and port are not checked
		// here.
		boolean value = true;

		if (device_edit_name.getText().toString().trim().length() == 0) {
			device_edit_name.setError(getString(R.string.dev_msg_name_null));
			device_edit_name.requestFocus();
			value = false;
		}
		return value;
	}

	private void fillListView() {

	}

	/**
	 * Channel count or result code shared by save, doInBackground and the preview loop in
	 * onPostExecute: a positive value is the count the device reported, -555 and -556 are set from
	 * player states, and 0 means no outcome.
	 */
	private int channelNum = 0;
	
	/**
	 * An AsyncTask instance executes once, so each save builds a new task and with it a new
	 * PlayerCore and progress dialog.
	 */
	class GetChannelsThread extends AsyncTask<Void, Void, Integer> {

		ShowProgress progressDialog;

		PlayerCore playerCore;
		
		boolean isAddAndPlay;

		String dev_sn;

		int tempPort;

		String dev_username;

		String dev_password;

		public GetChannelsThread(boolean isAddAndPlay, String dev_sn, int tempPort, String dev_username,
				String dev_password) {
			this.isAddAndPlay = isAddAndPlay;
			this.dev_sn = dev_sn;
			this.tempPort = tempPort;
			this.dev_username = dev_username;
			this.dev_password = dev_password;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			boolean isRet = false;
			// Polls once per second; the loop ends when the login state is 10, the player state is
			// -1 or -20, or after 25 polls, about 25 seconds if no state changes.
			int iTimeOut = 0;// 超时控制
			try {
				while (!isRet) {
					//登陆超时控制
					Thread.sleep(1 * 1000);
					iTimeOut++;
					int state = playerCore.GetPlayerState();
					int state1 = playerCore.GetLoginState();
					LogOut.i("GetLoginState", "playerCore state:" + state + "state1:" + state1);
					// 登陆、超时退出
					if (state1 == 10 || state == -1 || state == -20) {
						isRet = true;
					}
					else if (iTimeOut >= 25) {
						isRet = true;
					}

				}
				// States are read again after the loop, so a timeout still maps to a result if a
				// state changed at the last moment; login state 10 is checked first, and a timeout
				// with none of the three leaves channelNum at 0.
				if (playerCore.GetLoginState() == 10) {
					channelNum = playerCore.GetMaxChannel();
					LogOut.i("doInBackground", "doInBackground ---》通道数：" + channelNum);
				}
				else if (playerCore.GetPlayerState() == -1) {
					channelNum = -555;
				} 
				else if (playerCore.GetPlayerState() == -20) {
					channelNum = -556;
				}				
			} catch (InterruptedException e) {
				e.printStackTrace();
				channelNum = 0;
			}
			return channelNum;
		}

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread before doInBackground, so the player is created
			// and Login is started here, and the background thread only polls its states.
			if (progressDialog == null) {
				progressDialog = new ShowProgress(AcAdd.this);
				progressDialog.setMessage(R.string.common_msg_get_cfg);
			}
			progressDialog.show();
			// This local type shadows the activity field; only the mapped parser type goes to
			// PlayerCore.
			int type = AcAdd.this.type == 0 ? VideoCanvas.STREAM_NAT_PRASER_TYPE : VideoCanvas.STREAM_PRASER_TYPE;
			playerCore = new PlayerCore(AcAdd.this, type);
			playerCore.InitParam(dev_sn, tempPort, dev_username, dev_password, 1);
			playerCore.SetAlarmAutoUpdate(false);
			playerCore.Login();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The player is stopped and released before any branch, so every outcome, including a
			// failed insert, frees it.
			progressDialog.dismiss();
			playerCore.StopandRelease();
			
			// A positive count inserts one row; type, dev_name and dev_port come from the
			// activity, serial and credentials from this task's copies, and result is stored as
			// dev_num.
			if (result > 0) {
				boolean flag = dbHelper.execData(
						"insert into tb_lorriro(dev_type,dev_name,dev_sn,dev_username,dev_password,dev_port,dev_num,dev_current_stream_type,dev_playback_stream_type) values(?,?,?,?,?,?,?,?,?)",
						new Object[] { type, dev_name, dev_sn, dev_username, dev_password,
								Integer.valueOf(dev_port), result, dev_current_stream_type,
								dev_playback_stream_type });

				// When execData reports failure, the activity stays open and no message is shown.
				if (flag) {

					if (isAddAndPlay) {
						// When created here the array has 16 slots; the loop fills indices 0 to
						// channelNum-1, as many as the array holds.
						if (AcSelectDevice.devInfos == null) {
							AcSelectDevice.devInfos = new DevInfo[16];
						}
						// Each channel gets its own DevInfo sharing the device fields and
						// differing only in currentChannel; for example, a channelNum of 4 fills
						// slots 0 to 3 and leaves later slots as they were.
						for (int i = 0; i < channelNum && i < AcSelectDevice.devInfos.length; i++) {
							DevInfo devInfo = new DevInfo();
							devInfo.setDevType(type);
							devInfo.setCurrentChannel(i);
							devInfo.setChannelNum(channelNum);
							devInfo.setDevName(dev_name);
							devInfo.setDevPassword(dev_password);
							devInfo.setDevSerial(dev_sn);
							devInfo.setDevUsername(dev_username);
							devInfo.setPort(Integer.valueOf(dev_port));
							devInfo.setDevPreviewType(dev_current_stream_type);
							AcSelectDevice.devInfos[i] = devInfo;
						}
						// ADD_PLAY tells the caller to add the device and start playing; a plain
						// add returns RESULT_OK instead.
						setResult(AcSelectDevice.ADD_PLAY);
						finish();

					} else {
						setResult(RESULT_OK);
						finish();
					}
				}
			} else {
				// Non-positive results pick the toast: -555 and -556 come from the mapped player
				// states, and anything else, such as 0 after a timeout or interruption, shows the
				// generic failure.
				if (result == -555) {
					Show.toast(AcAdd.this, R.string.passworderro);
				}
				else if (result == -556) {
					Show.toast(AcAdd.this, R.string.common_msg_no_permission);
				}
				else {
					Show.toast(AcAdd.this, R.string.remote_chn_open_failed);
				}
			}
			super.onPostExecute(result);
		}
	}

}
