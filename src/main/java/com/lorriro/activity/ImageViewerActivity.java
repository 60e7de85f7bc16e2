/*
 * Shows one photo at a time from the list held in FgLocalPhoto.data, starting at the index passed
 * in the intent's "position" extra. When no static drawable has been set, the first photo is
 * decoded and scaled to screen width on a worker thread and posted to the handler. The previous,
 * next and delete actions load the new bitmap into the map field on the UI thread and send an
 * empty message. The handler is what puts the bitmap into the view, rebuilds the Imagesee touch
 * handler and updates the "n/total" label. onDestroy clears the static drawable and recycles the
 * bitmap.
 */
package com.lorriro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanetia.R;
import com.lorriro.adapter.Imagesee;
import com.lorriro.bean.MediaListItem;
import com.lorriro.fragment.FgLocalPhoto;
import com.lorriro.utils.LocalFile;
import com.lorriro.utils.Utility;

import java.util.List;

// 图片查看界面
public class ImageViewerActivity extends Activity implements
		View.OnTouchListener, View.OnClickListener {
	private ImageView img;//图片
	private List<MediaListItem> data;
	private int position;//点击的位置
	private Bitmap map;
	private TextView pageNumber;//分页
	private Button back,last,next,save,delete;//返回，上个，下个，保存，删除
	/**
	 * The message code used by the worker thread and by the navigation methods; the handler
	 * ignores any other code.
	 */
	private static int MESSAGE = 0x000;//用来更新视图的标志
		
	private float screenWidth;
	
	private Imagesee deal;//图片处理
	/**
	 * Static, so it can be set through setDrawable before this screen opens; when it is non-null,
	 * onCreate shows it and skips decoding.
	 */
	private static Drawable drawable;
	private Toast toast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.localfile_photo_see);

		data = FgLocalPhoto.data;
		position = getIntent().getIntExtra("position", 0);
		img = (ImageView) findViewById(R.id.img);
		img.setOnTouchListener(this);
		pageNumber = (TextView) findViewById(R.id.number_photos);
		back = (Button) findViewById(R.id.local_photo_title_left_image);
		last = (Button) findViewById(R.id.last_photo);
		next = (Button) findViewById(R.id.next_photo);
		save = (Button) findViewById(R.id.save);
		delete = (Button) findViewById(R.id.delete);
		
		delete.setOnClickListener(this);
		last.setOnClickListener(this);
		next.setOnClickListener(this);
		save.setOnClickListener(this);
		back.setOnClickListener(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Every bitmap is scaled to this width, and its height keeps the aspect ratio: a 2000x1500
		// photo on a 1080-pixel-wide screen becomes 1080 / 2000 * 1500 = 810 pixels high.
		screenWidth = dm.widthPixels;
		toast = Toast.makeText(this, this.getResources().getString(R.string.wait_list), Toast.LENGTH_SHORT);
		if(drawable != null){
			img.setImageDrawable(drawable);
			deal = Imagesee.getdeal(img);
		
		}else{
		new Thread(){
			public void run(){
				// This local shadows the map field, so the field stays null until the handler
				// copies the bitmap from the message.
				Bitmap map = Utility.getBitmap(data.get(position).fileName);
				map = Bitmap.createScaledBitmap(map, (int)screenWidth, (int)(screenWidth/map.getWidth()*map.getHeight()),false);
				Log.i("map", map.getWidth() + ";" + map.getHeight());
				try {
					Thread.sleep(500);
					handler.sendMessage(handler.obtainMessage(MESSAGE, map));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	//滑动位图
	public boolean onTouch(View v, MotionEvent event) {
		// Until a bitmap is shown, each touch-down only shows the wait_list toast, cancelling any
		// one already showing.
		if(img.getDrawable() == null){
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (toast != null) {
					toast.cancel();
				}
					toast.show();
			}
		}else{
			if(img.getDrawable() != null && v.getId() == R.id.img){
				deal.set(v, event);
			}
		}
		return true;
	}
	
	public static Drawable getDrawable(){
		return drawable;
	}
	public static void setDrawable(Drawable drawable){
		ImageViewerActivity.drawable = drawable;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cleared so that the next time this screen opens it decodes from the list again.
		drawable = null;
		if(deal != null){
			deal.stop();
		}
		img.setImageDrawable(null);
		if(map != null){
			map.recycle();
		}
		
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	// 按钮实现事件
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.local_photo_title_left_image:// 返回
			finish();
			break;
		case R.id.last_photo:// 上一个
			Log.i("last_photo", "last_photo");
			lastPhoto();
			break;		
		case R.id.next_photo:// 下一个
			nextPhoto();
			Log.i("next_photo", "next_photo");
			break;		
		case R.id.save:// 保存
			Log.i("save_photo", data.get(position).getFileName());
			Toast.makeText(this, data.get(position).getFileName(), Toast.LENGTH_SHORT).show();
			break;
		case R.id.delete:// 删除
			deletePhtos();
			break;
		}
	}
	//保存
	public void save(){
	}
	//上一个
	public void lastPhoto() {
		// Wraps around: with 5 photos, going back from index 0 lands on index 4.
		if (position != 0) {
			position--;
		} else {
			position = data.size() - 1;
		}
		map = Utility.getBitmap(data.get(position).fileName);
		map = Bitmap.createScaledBitmap(map, (int)screenWidth, (int)(screenWidth/map.getWidth()*map.getHeight()),false);		
		handler.sendEmptyMessage(MESSAGE);
	}
	//下一个
	public void nextPhoto() {
		// Wraps around: with 5 photos, going forward from index 4 lands on index 0.
		if (position != (data.size() - 1)) {
			position++;
		} else {
			position = 0;
		}
		map = Utility.getBitmap(data.get(position).fileName);
		map = Bitmap.createScaledBitmap(map, (int)screenWidth, (int)(screenWidth/map.getWidth()*map.getHeight()),false);
		handler.sendEmptyMessage(MESSAGE);
	}
	//删除照片
	public void deletePhtos() {
		if (data.size() > 0) {
			new AlertDialog.Builder(this).setTitle(this.getResources().getString(R.string.delete)).setMessage(data.get(position).getFileName()).setPositiveButton(this.getResources().getString(R.string.positive), 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					// The list entry is removed only after the file itself is deleted, so a failed
					// delete leaves the list and the view unchanged.
					if (LocalFile.deleteFile(data.get(position).getFileName())) {
						FgLocalPhoto.isSnap = true;
						// With one photo left there is nothing to show after removal, so the
						// screen closes.
						if (data.size() == 1) {
							Toast.makeText(ImageViewerActivity.this,R.string.none_files, Toast.LENGTH_SHORT).show();
							data.remove(position);
							map = null;
							finish();
						} else {
							data.remove(position);
							// Removing index 0 moves the next photo into index 0; otherwise the
							// view steps back one, so deleting index 2 of 3 shows index 1.
							if (position == 0) {
								map = Utility.getBitmap(data.get(position).fileName);
								map = Bitmap.createScaledBitmap(map, (int)screenWidth, (int)(screenWidth/map.getWidth()*map.getHeight()),false);
							} else {
								position = position - 1;
								map = Utility.getBitmap(data.get(position).fileName);
								map = Bitmap.createScaledBitmap(map, (int)screenWidth, (int)(screenWidth/map.getWidth()*map.getHeight()),false);
							}
						}
						handler.sendEmptyMessage(MESSAGE);
						}
					}
		}).setNegativeButton(this.getResources().getString(R.string.negative), null).show();

		}
	}


	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages from the navigation methods carry no object and show map as it is.
			if (msg.what == MESSAGE){
					// The first photo, decoded on the worker, gives way to one the user went to
					// meanwhile.
					if (msg.obj != null) {
						if (map != null) {
							return;
						}
						map = (Bitmap) msg.obj;
					}
					img.setImageBitmap(map);
					// A new Imagesee is obtained for each bitmap set, and onTouch forwards touches
					// to it.
					deal = Imagesee.getdeal(img);
					pageNumber.setText((position + 1) + "/" + data.size());
				}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return super.onKeyDown(keyCode, event);
	}

}
