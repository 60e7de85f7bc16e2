/*
 * Checks the local-files page with its photo and video tabs, the image viewer, and the local video
 * player. Most tests make real files first: shoot() plays a stored recorder in preview and takes
 * snapshots or a recording, and write() puts JPEG data with chosen modification times into
 * Config.UserImageDir or Config.UserVideoDir. A list is then opened, a row is tapped to get the
 * intent it starts, and that activity is built from the intent. FgLocalPhoto.data is the static
 * photo list that the viewer's deletes shrink, so the tests read it after each delete to see which
 * files remain.
 */
package com.lorriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.lorriro.activity.AcLocalVideoPlayBack;
import com.lorriro.activity.ImageViewerActivity;
import com.lorriro.bean.DevInfo;
import com.lorriro.bean.OptionInfo;
import com.lorriro.fragment.FgLocalPhoto;
import com.lorriro.helper.SQLiteDBHelper;
import com.lorriro.utils.Config;
import com.quanetia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {

	/** Plays channel 1 of the serial recorder in preview, takes shots snapshots and records for recordMs. */
	private static void shoot(AcMain main, int shots, long recordMs) {
		// The serial recorder is stored in the database and read back as a DevInfo, and the helper
		// is closed before anything plays.
		SQLiteDBHelper db = new SQLiteDBHelper(main);
		DevInfo dev = SQLiteDBHelper.readDevInfo(db, Robo.storeSerialRecorder(main));
		db.destroy();
		// Puts channel 0 on canvas 0 and runs 500 ms more after the first frames before any
		// capture or recording.
		main.fgPreview.initePlayCanvas(0, new DevInfo(dev, 0));
		Robo.waitFor("preview frames", 15000, () -> main.fgPreview.canvas[0].isPlayed());
		Robo.run(500);
		if (shots > 0) {
			// CaptureMode is static and sets how many pictures one press takes, so it is put back
			// to 1 once the files exist.
			OptionInfo.CaptureMode = shots;
			main.fgPreview.menu_capture.performClick();
			// Waits until the image folder holds exactly shots files, so the folder has to start
			// empty.
			Robo.waitFor("snapshots", 10000, () -> files(Config.UserImageDir) == shots);
			OptionInfo.CaptureMode = 1;
		}
		if (recordMs > 0) {
			// The record button toggles: the first press starts recording and the second, recordMs
			// later, stops it.
			main.fgPreview.menu_record.performClick();
			Robo.run(recordMs);
			main.fgPreview.menu_record.performClick();
		}
		main.fgPreview.destroy();
		Robo.idle(100);
	}

	private static int files(String dir) {
		String[] names = new File(dir).list();
		// File.list gives null when the folder is missing or is not a directory, and that counts
		// as zero files.
		return names == null ? 0 : names.length;
	}

	/** Opens menu entry 4 and returns the list of the photo (or video) tab. */
	private static ListView localList(AcMain main, boolean photo) {
		main.leftMenus[3].performClick();
		Robo.idle(100);
		// The tab's container must be shown afterwards, so a tab that did not switch fails here
		// rather than in a later row count.
		main.findViewById(photo ? R.id.localfile_tab_photo : R.id.localfile_tab_video).performClick();
		Robo.idle(100);
		View tab = main.findViewById(photo ? R.id.localfile_photo_container : R.id.localfile_video_container);
		assertTrue(tab.isShown());
		return (ListView) tab.findViewById(R.id.localfile_list);
	}

	private static String rowName(ListView list, int position) {
		// The row is built by the adapter, not taken from the views on screen, so any position
		// works, even one not laid out.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.localfile_item_name)).getText().toString();
	}

	private static Intent tap(AcMain main, ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Returns null when the tap started no activity.
		return shadowOf(main).getNextStartedActivity();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(android.app.Activity a, int id) {
		a.findViewById(id).performClick();
		Robo.idle(100);
	}

	private static void answerDialog(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		Robo.idle(100);
	}

	private static MotionEvent touch(int action, float... xy) {
		// xy holds x,y pairs, one per pointer, so touch(MOVE, 50, 200, 200, 200) has two pointers
		// with ids 0 and 1; a trailing odd value is dropped by the integer division.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static float scale(ImageView img) {
		float[] v = new float[9];
		img.getImageMatrix().getValues(v);
		// Only the x scale of the image matrix is read, which is enough to compare zoom before and
		// after a pinch.
		return v[Matrix.MSCALE_X];
	}

	@Test
	public void snapshotsAndRecordingTakenInPreviewShowInBothLists() {
		AcMain main = Robo.startApp().get();
		shoot(main, 2, 2500);

		ListView photos = localList(main, true);
		assertEquals(2, photos.getCount());
		// Photo names are 17 digits plus ".jpg"; video names are the device name, a two-digit
		// channel "01" for channel 0, 14 digits, and ".mp4".
		assertTrue(rowName(photos, 0).matches("\\d{17}\\.jpg"));
		ListView videos = localList(main, false);
		assertEquals(1, videos.getCount());
		assertTrue(rowName(videos, 0), rowName(videos, 0).matches("NYEYE_01_\\d{14}\\.mp4"));
	}

	@Test
	public void viewerShowsPagesWrapsSavesZoomsAndDeletes() {
		AcMain main = Robo.startApp().get();
		shoot(main, 2, 0);
		// Row 1 passes position 1, and the counter shows position plus one over the count, so the
		// viewer opens at "2/2".
		Intent started = tap(main, localList(main, true), 1);
		assertEquals(1, started.getIntExtra("position", -1));
		ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, started).setup().get();
		ImageView img = viewer.findViewById(R.id.img);
		Robo.waitFor("the picture", 5000, () -> img.getDrawable() != null);
		assertEquals("2/2", text(viewer, R.id.number_photos));
		String second = FgLocalPhoto.data.get(1).getFileName();

		// next_photo on the last page wraps to "1/2", and last_photo on the first page wraps back
		// to "2/2".
		click(viewer, R.id.next_photo);
		assertEquals("1/2", text(viewer, R.id.number_photos));
		click(viewer, R.id.last_photo);
		assertEquals("2/2", text(viewer, R.id.number_photos));
		click(viewer, R.id.save);
		// Saving shows the current picture's full file name as the toast.
		assertEquals(second, ShadowToast.getTextOfLatestToast());

		assertPinchZooms(img);

		// Delete asks first; after OK the file is gone and the counter, FgLocalPhoto.data and the
		// reopened photo list all drop to one.
		click(viewer, R.id.delete);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(second).exists());
		assertEquals("1/1", text(viewer, R.id.number_photos));
		assertEquals(1, FgLocalPhoto.data.size());
		assertEquals(1, localList(main, true).getCount());

		// a picture handed over as a drawable zooms too
		ImageViewerActivity.setDrawable(img.getDrawable());
		ActivityController<ImageViewerActivity> given = Robolectric.buildActivity(ImageViewerActivity.class, started);
		// The second viewer is destroyed in finally, so it is torn down even when the zoom check
		// fails.
		try {
			assertPinchZooms(given.setup().get().findViewById(R.id.img));
		} finally {
			given.destroy();
		}
	}

	private static void assertPinchZooms(ImageView img) {
		float before = scale(img);
		img.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
		// The second pointer goes down with index 1 shifted into the pointer-index bits.
		img.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				100, 200, 150, 200));
		// The fingers start 50 px apart (100 and 150) and move to 150 px apart (50 and 200), three
		// times the distance, and the x scale must grow by more than 2.5 times.
		img.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 200, 200, 200));
		assertTrue(scale(img) > before * 2.5f);
	}

	@Test
	public void recordingPlaysPausesSeeksStopsAndTakesASnapshot() {
		AcMain main = Robo.startApp().get();
		// A five-second recording gives the player a few seconds to play, pause, seek and stop.
		shoot(main, 0, 5000);
		Intent started = tap(main, localList(main, false), 0);
		String file = started.getStringExtra("fileName");
		assertTrue(file, file.startsWith(Config.UserVideoDir) && new File(file).isFile());
		ActivityController<AcLocalVideoPlayBack> c = Robolectric.buildActivity(AcLocalVideoPlayBack.class, started)
				.setup();
		AcLocalVideoPlayBack play = c.get();
		SeekBar bar = play.findViewById(R.id.sbProgressNew);
		View playBtn = play.findViewById(R.id.file_playback_play), pauseBtn = play.findViewById(R.id.btnPause);
		int total = bar.getMax();
		assertTrue("length " + total, total >= 3);
		// Total is pasted after "00:00:0", which matches the formatted time only while total is
		// below 10, so a 5 s file expects "/00:00:05".
		String end = "/00:00:0" + total;
		Robo.waitFor("one second played", 5000, () -> bar.getProgress() >= 1);
		// The label shows the played time over the total, for example "00:00:01/00:00:05" after
		// one second.
		assertEquals("00:00:0" + bar.getProgress() + end, text(play, R.id.tvProgress));
		assertEquals(View.VISIBLE, pauseBtn.getVisibility());
		assertEquals(View.GONE, playBtn.getVisibility());
		assertNotNull(((ImageView) play.findViewById(R.id.imgVod)).getDrawable());

		// A snapshot while playing adds one file to the empty image folder; while paused, only the
		// only_play_snap toast appears.
		click(play, R.id.file_hor_menucamera);
		Robo.waitFor("a snapshot", 5000, () -> files(Config.UserImageDir) == 1);

		click(play, R.id.btnPause);
		Robo.waitFor("pause shown", 3000, () -> playBtn.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, pauseBtn.getVisibility());
		click(play, R.id.file_hor_menucamera);
		assertEquals(play.getString(R.string.only_play_snap), ShadowToast.getTextOfLatestToast());
		click(play, R.id.file_playback_play);
		assertEquals(View.VISIBLE, pauseBtn.getVisibility());

		Robo.waitFor("two seconds played", 5000, () -> bar.getProgress() >= 2);
		// The player is read from the activity's private field so its time and state can be
		// checked after the seek.
		PlayerCore player = ReflectionHelpers.getField(play, "player");
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		// A drag is simulated by calling the listener's start and stop around setProgress(0); the
		// wait ends once the latest dialog is no longer showing.
		drag.onStartTrackingTouch(bar);
		bar.setProgress(0);
		drag.onStopTrackingTouch(bar);
		Robo.waitFor("the jump", 3000, () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, player.GetCurrentPlayTime());
		assertEquals(1, player.GetPlayerState());

		click(play, R.id.file_playback_stop);
		// Stop puts the label back to zero over the total and shows the play button again.
		assertEquals("00:00:00" + end, text(play, R.id.tvProgress));
		assertEquals(View.VISIBLE, playBtn.getVisibility());
		assertEquals(View.GONE, pauseBtn.getVisibility());
		c.pause().stop().destroy();
	}

	@Test
	public void totalTimeIsHoursMinutesSeconds() {
		// getTotalTime works without setup, so the activity is only built.
		AcLocalVideoPlayBack play = Robolectric.buildActivity(AcLocalVideoPlayBack.class).get();
		// Seconds become hh:mm:ss: 3725 is 3600 + 120 + 5, giving "01:02:05"; hours are not
		// limited to two digits, so 360000 gives "100:00:00"; any negative input gives zeros.
		assertEquals("00:00:00", play.getTotalTime(0));
		assertEquals("00:00:09", play.getTotalTime(9));
		assertEquals("01:02:05", play.getTotalTime(3725));
		assertEquals("100:00:00", play.getTotalTime(360000));
		assertEquals("00:00:00", play.getTotalTime(-5));
		assertEquals("00:00:00", play.getTotalTime(-3725));
	}

	private static File write(String dir, String name, long modified) throws IOException {
		new File(dir).mkdirs();
		File f = new File(dir, name);
		// The content is always a 64x48 JPEG at quality 80, so only the name and the modification
		// time differ between files.
		android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out);
		}
		f.setLastModified(modified);
		return f;
	}

	@Test
	public void listsShowOnlyTheirKindNewestFirstOrTheNoFilesText() throws IOException {
		// All files are written before the main activity is built, so its first load already sees
		// them.
		Robo.mountCard();
		long t = System.currentTimeMillis() - 60000;
		write(Config.UserImageDir, "old.jpg", t);
		write(Config.UserImageDir, "new.png", t + 2000);
		write(Config.UserImageDir, "mid.jpg", t + 1000);
		write(Config.UserImageDir, "note.txt", t + 3000);
		// Besides three images with times old < mid < new, the image folder gets a .txt and a .mp4
		// and the video folder an .avi; the photo tab must list only the three images, newest
		// first, and the video tab nothing, with its no-files text shown.
		write(Config.UserImageDir, "clip.mp4", t + 3000);
		write(Config.UserVideoDir, "clip.avi", t);
		AcMain main = Robolectric.buildActivity(AcMain.class).setup().get();
		Robo.idle(300);

		ListView photos = localList(main, true);
		assertEquals(3, photos.getCount());
		assertEquals("new.png", rowName(photos, 0));
		assertEquals("mid.jpg", rowName(photos, 1));
		assertEquals("old.jpg", rowName(photos, 2));
		assertEquals(View.GONE, ((View) photos.getParent()).findViewById(R.id.localfile_empty).getVisibility());
		ListView videos = localList(main, false);
		assertEquals(0, videos.getCount());
		assertTrue(((View) videos.getParent()).findViewById(R.id.localfile_empty).isShown());
	}

	@Test
	public void deleteStepsBackOrStaysAtTheFirstAndTheLastDeleteClosesTheViewer() throws IOException {
		Robo.mountCard();
		long t = System.currentTimeMillis() - 60000;
		for (int i = 0; i < 3; i++) {
			// p0 is newest and p2 oldest, so newest-first order is p0, p1, p2, and tapping row 2
			// opens p2 at "3/3".
			write(Config.UserImageDir, "p" + i + ".jpg", t - i * 1000);
		}
		AcMain main = Robolectric.buildActivity(AcMain.class).setup().get();
		Robo.idle(300);
		Intent started = tap(main, localList(main, true), 2);
		ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, started).setup().get();
		Robo.waitFor("the picture", 5000, () -> text(viewer, R.id.number_photos).equals("3/3"));
		click(viewer, R.id.next_photo);
		assertEquals("1/3", text(viewer, R.id.number_photos));
		click(viewer, R.id.last_photo);
		assertEquals("3/3", text(viewer, R.id.number_photos));

		// last_photo from "3/3" steps back to p1; cancelling keeps the file, and OK deletes it and
		// moves to the previous picture, "1/2", with p0 first.
		click(viewer, R.id.last_photo);
		click(viewer, R.id.delete);
		answerDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(new File(Config.UserImageDir, "p1.jpg").exists());
		click(viewer, R.id.delete);
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(Config.UserImageDir, "p1.jpg").exists());
		assertEquals("1/2", text(viewer, R.id.number_photos));
		assertEquals("p0.jpg", new File(FgLocalPhoto.data.get(0).getFileName()).getName());

		// Deleting at the first picture stays at the first, so p2 becomes "1/1".
		click(viewer, R.id.delete);
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("1/1", text(viewer, R.id.number_photos));
		assertEquals("p2.jpg", new File(FgLocalPhoto.data.get(0).getFileName()).getName());

		// Deleting the last picture closes the viewer with the none_files toast, leaves the folder
		// empty and makes the photo tab show its no-files text.
		click(viewer, R.id.delete);
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(viewer.isFinishing());
		assertEquals(viewer.getString(R.string.none_files), ShadowToast.getTextOfLatestToast());
		assertEquals(0, files(Config.UserImageDir));
		ListView photos = localList(main, true);
		assertEquals(0, photos.getCount());
		assertTrue(((View) photos.getParent()).findViewById(R.id.localfile_empty).isShown());
	}}
