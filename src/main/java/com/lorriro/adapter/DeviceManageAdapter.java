/*
 * An adapter over a list of GroupBean rows that shows each row's title. Only the row equal to
 * checkedPosition shows its edit and delete buttons. A per-row listener passes the row position to
 * updata, which edits the device record read by id, or to delete, which removes it. After a
 * successful save or delete, fillListView reloads the list from tb_lorriro and checkedPosition
 * goes back to -1, so no row stays expanded. The Save and Cancel buttons of the edit dialog set
 * the dialog's private mShowing flag through reflection, which keeps it open when the name is
 * empty.
 */
package com.lorriro.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.quanetia.R;
import com.lorriro.bean.DevInfo;
import com.lorriro.bean.GroupBean;
import com.lorriro.helper.SQLiteDBHelper;
import com.lorriro.helper.Show;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Lists devices by title. The row at checkedPosition shows its edit and delete buttons, and those
 * open dialogs that change tb_lorriro.
 */
public class DeviceManageAdapter extends BaseAdapter{
	SQLiteDBHelper dbHelper;
	LayoutInflater li;
	List<GroupBean> totaList;//总列表
	Context con;
	/**
	 * A single holder field reassigned by each getView call; it is only valid while that call
	 * binds its row.
	 */
	ViewHolder vh;
	private AlertDialog.Builder builder ;
	/**
	 * -1 matches no position, so every row hides its edit strip.
	 */
	public int checkedPosition = -1;

	private String[] typeArr2;//定义了几种类型（普通 高清）
	private String[] typeArr;//2种  DDNS，P2P
	
	private DevInfo devInfo;//设备Bean
	private TableRow preview_btn;//预览
	
	public SQLiteDBHelper getDbHelper() {
		return dbHelper;
	}
	public void setDbHelper(SQLiteDBHelper dbHelper) {
		this.dbHelper = dbHelper;
	}
	private RelativeLayout title_devTitle;
	
	public DeviceManageAdapter(Context con,
	List<GroupBean> totaList) {
		super();
		this.con = con;
		this.li = LayoutInflater.from(con);
		this.totaList = totaList;
	}

	@Override
	public int getCount() {
		return totaList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = li.inflate(R.layout.device_item, parent, false);
			vh.tvName = (TextView) convertView.findViewById(R.id.device_item_desc);
			vh.editLayout = convertView.findViewById(R.id.edit_layout);
			vh.updateButton = (ImageButton) convertView.findViewById(R.id.btn_update);
			vh.deleteButton = (ImageButton) convertView.findViewById(R.id.btn_delete);
			
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		// A new listener is made on each bind because a recycled row view may now stand for a
		// different position.
		OnClickListener clickListener = new OnClickListener(position);
		vh.updateButton.setOnClickListener(clickListener);
		vh.deleteButton.setOnClickListener(clickListener);
		if(checkedPosition == position){
			vh.editLayout.setVisibility(View.VISIBLE);
		}else{
			vh.editLayout.setVisibility(View.GONE);
		}
			
		vh.tvName.setText(totaList.get(position).getTitle());
		return convertView;
	}
	void updata(final int position){
		builder= new AlertDialog.Builder(con);
		// The row's database id, used both to read the DevInfo and to save it back.
		final int id = totaList.get(position).getId();
		typeArr2 = con.getResources().getStringArray(R.array.streamType);//定义了几种类型（普通 高清）
		typeArr = con.getResources().getStringArray(R.array.device_type);//2种  DDNS，P2P
		builder.setTitle(con.getString(R.string.modify) + totaList.get(position).getTitle());
		View dialog_boday_view = li.inflate(R.layout.device_edit,null);
		title_devTitle = (RelativeLayout)dialog_boday_view.findViewById(R.id.title_devTitle);
		title_devTitle.setVisibility(View.GONE);
		preview_btn = (TableRow)dialog_boday_view.findViewById(R.id.preview_btn);
		preview_btn.setVisibility(View.GONE);
		
		final TextView register_mode_text = (TextView)dialog_boday_view.findViewById(R.id.register_mode_text);
		final EditText device_edit_name = (EditText)dialog_boday_view.findViewById(R.id.device_edit_name);
		final EditText device_edit_sn = (EditText)dialog_boday_view.findViewById(R.id.device_edit_sn);
		final EditText device_edit_user_name = (EditText)dialog_boday_view.findViewById(R.id.device_edit_user_name);
		final EditText device_edit_password = (EditText)dialog_boday_view.findViewById(R.id.device_edit_password);
		final TextView live_preview_text = (TextView)dialog_boday_view.findViewById(R.id.live_preview_text);
		final TextView play_back_text = (TextView)dialog_boday_view.findViewById(R.id.play_back_text);
		final TextView port_text = (TextView)dialog_boday_view.findViewById(R.id.device_edit_port);
		TableRow register_mode_row = (TableRow)dialog_boday_view.findViewById(R.id.register_mode_row);//连接方式
		TableRow live_preview_row = (TableRow)dialog_boday_view.findViewById(R.id.live_preview_row);//实时预览
		TableRow playback_row = (TableRow)dialog_boday_view.findViewById(R.id.playback_row);//查看录像
		// The playback row is disabled and gets no click handler, so its text is display only.
		playback_row.setEnabled(false);
		TableRow device_scan_row = (TableRow)dialog_boday_view.findViewById(R.id.device_scan_row);//扫描设备
		device_scan_row.setVisibility(View.GONE);
		//该对话框的EditText没有占满一行 故需要跟着设备类型的选择进行隐藏
		final EditText device_edit_port = (EditText)dialog_boday_view.findViewById(R.id.device_edit_port);
		final TableRow port_row = (TableRow)dialog_boday_view.findViewById(R.id.port_row);
		final TextView tv_sn = (TextView)dialog_boday_view.findViewById(R.id.tv_sn);
		// May return null; the form is then left empty, but the type chooser and Save still use
		// devInfo.
		devInfo = SQLiteDBHelper.readDevInfo(dbHelper,id);
		builder.setView(dialog_boday_view);
		
		device_scan_row.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			}
			
		});
		register_mode_row.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The chooser preselects the stored type; choice 0 shows the serial label and
				// hides the port row, and any other choice shows the address label and the port
				// row. The choice is written to devInfo at once but reaches the database only when
				// Save is pressed.
				Dialog dialog = new AlertDialog
					.Builder(con)
					.setTitle(R.string.dev_type)
					.setSingleChoiceItems(typeArr, devInfo.getDevType(), new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							if(which==0){
								tv_sn.setText(R.string.dev_sn);
								port_row.setVisibility(View.GONE);
							}else{
								tv_sn.setText(R.string.dev_address);
								port_row.setVisibility(View.VISIBLE);
							}
							register_mode_text.setText(typeArr[which]);
							devInfo.setDevType(which);//保存当前所选设备类型
							dialog.dismiss();
						}
					})
					.show();
						dialog.show();
				}
			});
		live_preview_row.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			}
			
		});
		//显示数据
		if(devInfo!=null){
			// The stored type and stream types are used as indexes into the string arrays, so they
			// must fall within those arrays.
			register_mode_text.setText(typeArr[devInfo.getDevType()]);
			device_edit_name.setText(devInfo.getDevName());
			device_edit_sn.setText(devInfo.getDevSerial());
			device_edit_user_name.setText(devInfo.getDevUsername());
			device_edit_password.setText(devInfo.getDevPassword());
			device_edit_port.setText(String.valueOf(devInfo.getPort()));
			live_preview_text.setText(typeArr2[devInfo.getDevPreviewType()]);
			play_back_text.setText(typeArr2[devInfo.getDevPlaybackType()]);		
		}
		builder.setPositiveButton(con.getString(R.string.save), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						// mShowing is looked up on the superclass of the dialog's runtime class.
						// Setting it to false makes the dismiss that follows this click skip
						// closing the dialog, so the user can fill in the name; setting it to true
						// lets it close.
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
					// Only an exactly empty name is refused; a name of spaces passes.
					if("".equals(device_edit_name.getText().toString())){
						Toast.makeText(con, con.getString(R.string.dev_msg_name_null), Toast.LENGTH_SHORT).show();
						field.set(dialog, false);
							
					} else{
							field.set(dialog, true);
							String dev_name = device_edit_name.getText().toString();
							String dev_sn = device_edit_sn.getText().toString();
							String dev_username = device_edit_user_name.getText().toString();
							String dev_password = device_edit_password.getText().toString();
							String portsString = port_text.getText().toString().trim();
							
							devInfo.setDevName(dev_name);
							devInfo.setDevSerial(dev_sn);
							devInfo.setDevPassword(dev_password);
							devInfo.setDevUsername(dev_username);
							// A blank or non-numeric port makes Integer.valueOf throw. The catch
							// below then says the save failed, and nothing is saved.
							devInfo.setPort(Integer.valueOf(portsString));
							//保存数据
							boolean flag = SQLiteDBHelper.saveDevInfo(dbHelper, id, devInfo);
							// On success the list is reloaded so that the new title shows, and the
							// expanded row is collapsed.
							if (flag) {
								fillListView();
								checkedPosition = -1;
								Show.toast(con, R.string.emap_save_success);
								
							} else {
								Show.toast(con, R.string.emap_save_failed);
							}
					}
					} catch (Exception e) {
						Show.toast(con, R.string.emap_save_failed);
					}
				}
			});
		//根据设备类型来判断是否需要对话框中输入端口的Layout显示与否
		if(register_mode_text.getText().equals(typeArr[0])){
			port_row.setVisibility(View.GONE);
		}else if(register_mode_text.getText().equals(typeArr[1])){
			port_row.setVisibility(View.VISIBLE);
		}

		builder.setNegativeButton(con.getString(R.string.cancle), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Restores mShowing to true so that Cancel closes a dialog that an earlier
					// refused Save held open.
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
				try {
					field.set(dialog, true);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
						}
					});

		builder.show();
		
	}
	void delete(final int position){
		builder= new AlertDialog.Builder(con);
		builder.setTitle(con.getString(R.string.common_title_del) + totaList.get(position).getTitle());
		builder.setMessage(con.getString(R.string.common_msg_del_confirm));  
		builder.setPositiveButton(con.getString(R.string.sure), new DialogInterface.OnClickListener() {//在按键响应事件中显示此消息框
		    public void onClick(DialogInterface dialog,int which) {
		    	int id = totaList.get(position).getId();
				// Deletes by the row's _id through a bound parameter and reports the result
				// through the returned flag.
				boolean flag = dbHelper.execData("delete from tb_lorriro where _id=?",new Object[]{id});
				if(flag){
					fillListView();
					checkedPosition = -1;
					Show.toast(con, R.string.dev_msg_has_deleted);
				}else{
					Show.toast(con, R.string.dev_msg_device_failed);
				}
		    }});
		builder.setNegativeButton(R.string.cancle, null);
		builder.show();
	
	}
	/**
	 * Replaces the contents in place rather than the reference, so a caller holding the same list
	 * sees the reload; only _id and dev_name are selected, ordered by _id.
	 */
	void fillListView() {
		totaList.clear();
		totaList.addAll(dbHelper.selectList("select _id,dev_name from tb_lorriro order by _id", null));
		notifyDataSetChanged();
	}
	class ViewHolder {
		TextView tvName;
		View editLayout;
		ImageButton updateButton,deleteButton;
	}
	class OnClickListener implements android.view.View.OnClickListener{
		int position;

		public OnClickListener(int position) {
			super();
			this.position = position;
		}

		/**
		 * One listener serves both buttons and picks the action by the clicked view's id.
		 */
		public void onClick(View v) {
			if (v.getId() == R.id.btn_delete) {// 删除控件块
				delete(position);
			} else if(v.getId() == R.id.btn_update){
				updata(position);
			}
		}
	}
}
