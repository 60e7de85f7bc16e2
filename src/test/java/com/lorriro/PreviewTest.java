/*
 * Robolectric tests of the live preview page, FgPreview. The play helper starts the app, stores a
 * serial recorder, picks channels in AcSelectDevice from the title button, returns RESULT_OK to
 * AcMain, and waits for frames on the last canvas filled. The other helpers read a canvas's
 * bitmap, status text and icons, send raw touches, and find the yellow ring in a frame that shows
 * where the camera points. The tests cover how canvases fill and lay out, taps and swipes, stream
 * choice, the menu toggles, snapshots, and PTZ moves. frame is also used by PlaybackTest.
 */
package com.lorriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.lorriro.activity.AcSelectDevice;
import com.lorriro.bean.OptionInfo;
import com.lorriro.fragment.FgPreview;
import com.lorriro.utils.Config;
import com.lorriro.utils.VideoCanvas;
import com.quanetia.R;
import com.stream.AllStreamParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

	static Bitmap frame(VideoCanvas c) {
		// Returns null when the image view holds no bitmap yet.
		Drawable d = c.imgVideo.getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	static String status(VideoCanvas c) {
		// The status label is the canvas view's child with id 16.
		return ((TextView) c.getView().findViewById(16)).getText().toString();
	}

	static int icon(AcMain main, int id) {
		// The drawable resource the icon was made from, compared against R.drawable ids.
		return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Starts the app with the serial stand-in recorder and plays the given channels (0-based) from the title button. */
	static AcMain play(int... channels) {
		// The picker keeps its selection in a static, which would otherwise carry over from an
		// earlier test.
		AcSelectDevice.devInfos = null; // a new process: no earlier selection
		AcMain main = Robo.startApp().get();
		Robo.storeSerialRecorder(main);
		main.findViewById(R.id.title_right_image).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		AcSelectDevice picker = Robolectric.buildActivity(AcSelectDevice.class, intent).setup().get();
		ExpandableListView list = picker.findViewById(R.id.expandableListView1);
		list.expandGroup(0);
		Robo.idle(100);
		for (int ch : channels) {
			((CheckBox) list.getChildAt(ch + 1).findViewById(R.id.expandable_child_check)).performClick();
		}
		picker.findViewById(R.id.startPreview).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// Hands the same intent back with RESULT_OK, as the platform would when the picker closes.
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
		// Canvases fill in order, so frames on the last one filled mean that all of them started.
		Robo.waitFor("frames", 10000, () -> frame(main.fgPreview.canvas[channels.length - 1]) != null);
		return main;
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		// The event is recycled once dispatched, since it was obtained from the pool.
		e.recycle();
	}

	static void swipe(View v, float x, float y, float dx, float dy) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_MOVE, x + dx, y + dy);
		touch(v, MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	static boolean near(int a, int b) {
		// Colours match when each channel differs by less than 12.
		return Math.abs(Color.red(a) - Color.red(b)) < 12 && Math.abs(Color.green(a) - Color.green(b)) < 12
				&& Math.abs(Color.blue(a) - Color.blue(b)) < 12;
	}

	/** The centre of the yellow ring the recorder draws where its camera points: the middle of its yellow pixels. */
	static int[] ring(VideoCanvas c) {
		Bitmap b = frame(c);
		int w = b.getWidth(), h = b.getHeight();
		// box holds min x, min y, max x, max y; it starts inverted so that the first yellow pixel
		// sets all four.
		int[] px = new int[w * h], box = { w, h, 0, 0 };
		b.getPixels(px, 0, w, 0, 0, w, h);
		for (int i = 0; i < px.length; i++) {
			// Yellow here means red and green above 170 with blue below 100.
			if (Color.red(px[i]) > 170 && Color.green(px[i]) > 170 && Color.blue(px[i]) < 100) {
				box[0] = Math.min(box[0], i % w);
				box[1] = Math.min(box[1], i / w);
				box[2] = Math.max(box[2], i % w);
				box[3] = Math.max(box[3], i / w);
			}
		}
		// Centre of the bounding box: yellow from x 40..60 and y 10..30 gives (50, 20). With no
		// yellow, the box stays inverted and the result is the frame's centre.
		return new int[] { (box[0] + box[2]) / 2, (box[1] + box[3]) / 2 };
	}

	/** Waits for a frame whose ring lies dx, dy (within 4 px) from where it was. */
	static void ringMoves(VideoCanvas c, int[] from, int dx, int dy) {
		Robo.waitFor("ring at " + dx + "," + dy, 5000, () -> {
			int[] r = ring(c);
			// The ring must sit dx, dy from its earlier centre, within 4 px on each axis.
			return Math.abs(r[0] - from[0] - dx) < 4 && Math.abs(r[1] - from[1] - dy) < 4;
		});
	}

	@Test
	public void channelsPickedFromTheTitleButtonFillTheCanvasesInOrder() {
		// Checked rows 1 and 3 are named NYEYE_2 and NYEYE_4, and they go to canvases 0 and 1 in
		// order.
		FgPreview p = play(1, 3).fgPreview;
		Robo.waitFor("status", 3000, () -> status(p.canvas[0]).equals("Playing NYEYE_2")
				&& status(p.canvas[1]).equals("Playing NYEYE_4"));
		assertTrue(near(0xFF5F1E1E, frame(p.canvas[0]).getPixel(2, 2)));
		assertTrue(near(0xFF5F4B1E, frame(p.canvas[1]).getPixel(2, 2)));
		// The other 14 canvases stay idle with no frame.
		for (int i = 2; i < 16; i++) {
			assertEquals(0, p.canvas[i].getState());
			assertNull(frame(p.canvas[i]));
		}
		assertEquals("Ready", status(p.canvas[2]));
		p.destroy();
	}

	@Test
	public void addIconPicksOneChannelForItsCanvas() {
		AcMain main = play(0);
		Robo.storeAddressRecorder(main);
		FgPreview p = main.fgPreview;
		// The first press only selects canvas 2 and starts no activity; a second press on the
		// selected canvas opens the picker.
		p.canvas[2].getAddState().performClick();
		assertEquals(2, p.index);
		assertNull(shadowOf(main).peekNextStartedActivity());
		p.canvas[2].getAddState().performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertTrue(intent.getBooleanExtra("isSingleSelect", false));
		AcSelectDevice picker = Robolectric.buildActivity(AcSelectDevice.class, intent).setup().get();
		ExpandableListView list = picker.findViewById(R.id.expandableListView1);
		list.expandGroup(0);
		Robo.idle(100);
		// Row 3 is the third channel below the group header, shown as LOCAL_3.
		list.performItemClick(list.getChildAt(3), 3, 3);
		assertEquals(0x55, shadowOf(picker).getResultCode());
		shadowOf(main).receiveResult(intent, 0x55, null);
		Robo.waitFor("LOCAL 3", 10000, () -> status(p.canvas[2]).equals("Playing LOCAL_3") && frame(p.canvas[2]) != null);
		// Canvas 0 keeps its channel; only canvas 2 changed.
		assertTrue(near(0xFF1E5F2A, frame(p.canvas[2]).getPixel(2, 2)));
		assertEquals("Playing NYEYE_1", status(p.canvas[0]));
		p.destroy();
	}

	/** Asserts the LayoutParams of all 16 canvases for an n-window grid in a w x h portrait area. */
	static void assertGrid(FgPreview p, int n, int w, int h) {
		// side is 2, 3 or 4 for 4, 9 or 16 windows; each cell is w / side wide and 5/6 of that
		// tall, and the grid is centred vertically. For w = 480 and n = 4, cells are 240 x 200.
		// Canvases past n must have an empty 0,0 0x0 frame.
		int side = (int) Math.sqrt(n), cw = w / side, ch = cw * 5 / 6, top = (h - ch * side) / 2;
		for (int i = 0; i < 16; i++) {
			VideoCanvas c = p.canvas[i];
			String want = i < n ? i % side * cw + "," + (i / side * ch + top) + " " + cw + "x" + ch : "0,0 0x0";
			assertEquals("canvas " + i + " of " + n, want, c.getLeft() + "," + c.getTop() + " " + c.getWidth() + "x" + c.getHeight());
		}
	}

	static void tap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
	}

	@Test
	public void gridButtonsAndDoubleTapReLayTheCanvases() {
		AcMain main = Robo.startApp().get();
		FgPreview p = main.fgPreview;
		View parent = main.findViewById(R.id.preview_parent);
		int w = parent.getWidth(), h = parent.getHeight();
		// The page opens with four windows.
		assertGrid(p, 4, w, h);
		int[] buttons = { R.id.home_nine_windows, R.id.home_sixteen_windows, R.id.home_four_windows };
		for (int i = 0; i < 3; i++) {
			main.findViewById(buttons[i]).performClick();
			assertGrid(p, new int[] { 9, 16, 4 }[i], w, h);
		}
		Robo.idle(100);
		VideoCanvas c1 = p.canvas[1];
		for (int i = 0; i < 3; i++) {
			// Three taps on canvas 1 select it and leave it alone in single view.
			tap(parent, c1.getLeft() + 5, c1.getTop() + 5);
		}
		assertEquals(1, p.index);
		// In single view the canvas is full width and 4/5 as tall, centred: w = 480 gives 480 x
		// 384.
		assertEquals("0," + (h / 2 - w * 4 / 5 / 2) + " " + w + "x" + w * 4 / 5,
				c1.getLeft() + "," + c1.getTop() + " " + c1.getWidth() + "x" + c1.getHeight());
		assertEquals(0, p.canvas[0].getWidth());
		// The stream menu is shown in single view.
		assertEquals(View.VISIBLE, main.findViewById(R.id.menu_stream).getVisibility());
		Robo.idle(300);
		// After a 300 ms pause, two taps return to the four-window grid.
		tap(parent, c1.getLeft() + 5, c1.getTop() + 5);
		tap(parent, c1.getLeft() + 5, c1.getTop() + 5);
		assertGrid(p, 4, w, h);
	}

	@Test
	public void inSingleViewASwipeShowsTheNextOrPreviousCanvas() {
		AcMain main = Robo.startApp().get();
		FgPreview p = main.fgPreview;
		View parent = main.findViewById(R.id.preview_parent);
		// Two taps on canvas 0 enter single view.
		tap(parent, 5, p.canvas[0].getTop() + 5);
		tap(parent, 5, p.canvas[0].getTop() + 5);
		// Each pair is a horizontal swipe and the expected index. More than 200 px left moves on,
		// up to canvas 3 in a four-window grid, and more than 200 px right moves back, down to 0.
		// A swipe of exactly 200 px does nothing.
		int[][] swipes = { { -201, 1 }, { -201, 2 }, { -201, 3 }, { -201, 3 }, { 200, 3 }, { 201, 2 }, { 201, 1 },
				{ 201, 0 }, { 201, 0 } };
		for (int[] s : swipes) {
			Robo.idle(300);
			// Left swipes start at x 260 and right swipes at x 40, so the finger stays inside the
			// view.
			swipe(parent, s[0] < 0 ? 260 : 40, p.canvas[p.index].getTop() + 20, s[0], 0);
			assertEquals(s[1], p.index);
			for (int i = 0; i < 16; i++) {
				// Only the shown canvas has a width; all others are 0.
				assertEquals(i == s[1] ? parent.getWidth() : 0, p.canvas[i].getWidth());
			}
		}
	}

	@Test
	public void aTouchSelectsTheCanvasUnderItAndAGapNone() {
		AcMain main = Robo.startApp().get();
		FgPreview p = main.fgPreview;
		View parent = main.findViewById(R.id.preview_parent);
		main.findViewById(R.id.home_nine_windows).performClick();
		Robo.idle(100);
		int[] where = new int[18];
		// Taps near the top-right corner of each canvas, last to first, and keeps each point for
		// later.
		for (int i = 8; i >= 0; i--) {
			VideoCanvas c = p.canvas[i];
			where[2 * i] = c.getLeft() + c.getWidth() - 3;
			where[2 * i + 1] = c.getTop() + 3;
			tap(parent, where[2 * i], where[2 * i + 1]);
			Robo.idle(300);
			assertEquals(i, p.index);
		}
		// A tap just above canvas 0 leaves the index at 0.
		tap(parent, 3, p.canvas[0].getTop() - 3);
		assertEquals(0, p.index);
		main.findViewById(R.id.home_four_windows).performClick();
		Robo.idle(100);
		// The point kept for canvas 8, the top-right corner of the last cell in the nine-window
		// grid, falls on canvas 3 in the four-window grid.
		tap(parent, where[16], where[17]);
		assertEquals(3, p.index);
	}

	@Test
	public void stopAllStopsAndTheNextPressPlaysAgain() {
		AcMain main = play(0, 1);
		FgPreview p = main.fgPreview;
		View button = main.findViewById(R.id.home_memory_switch);
		button.performClick();
		// The switch stops both canvases (state 2); the Stopped label appears after a delay, hence
		// the idle.
		Robo.waitFor("stopped", 5000, () -> p.canvas[0].getState() == 2 && p.canvas[1].getState() == 2);
		Robo.idle(1100);
		for (int i = 0; i < 2; i++) {
			assertEquals("Stopped", status(p.canvas[i]));
		}
		Bitmap last = frame(p.canvas[1]);
		button.performClick();
		Robo.waitFor("playing again", 5000, () -> status(p.canvas[0]).equals("Playing NYEYE_1")
				&& status(p.canvas[1]).equals("Playing NYEYE_2") && frame(p.canvas[1]) != last);
		p.destroy();
	}

	@Test
	public void mainOrExtraStreamChangesTheFrameSize() {
		AcMain main = play(0);
		FgPreview p = main.fgPreview;
		View parent = main.findViewById(R.id.preview_parent);
		// Frames start 320 wide.
		assertEquals(320, frame(p.canvas[0]).getWidth());
		tap(parent, 5, p.canvas[0].getTop() + 5);
		// Two taps enter single view, where the stream menu is offered.
		tap(parent, 5, p.canvas[0].getTop() + 5);
		for (int stream = 0; stream < 2; stream++) {
			main.findViewById(R.id.menu_stream).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(stream);
			int width = stream == 0 ? 640 : 320;
			// Item 0 gives 640 x 360 frames and item 1 gives 320 x 180, both 16:9.
			Robo.waitFor(width + " frames", 5000, () -> frame(p.canvas[0]).getWidth() == width
					&& frame(p.canvas[0]).getHeight() == width * 9 / 16);
		}
		p.destroy();
	}

	@Test
	public void soundTalkAndRecordToggleWithTheirIcons() {
		AcMain main = play(0);
		// Each row holds the button, its icon after the first press, and its icon after the
		// second.
		int[][] cases = { { R.id.menu_sound, R.drawable.liveperview_soundoff_h, R.drawable.liveperview_soundoffy },
				{ R.id.menu_talk, R.drawable.liveperview_talkoff_h, R.drawable.liveperview_talkoff },
				{ R.id.menu_record, R.drawable.liveperview_video_h, R.drawable.liveperview_video } };
		for (int[] c : cases) {
			main.findViewById(c[0]).performClick();
			Robo.waitFor("icon on", 5000, () -> icon(main, c[0]) == c[1]);
			// The 600 ms run gives the recording time to write data before it is turned off.
			Robo.run(600);
			main.findViewById(c[0]).performClick();
			Robo.waitFor("icon off", 5000, () -> icon(main, c[0]) == c[2]);
		}
		File[] videos = new File(Config.UserVideoDir).listFiles();
		assertEquals(1, videos.length);
		// A record file is named NYEYE_01_ plus 14 digits, with an .mp4 ending.
		assertTrue(videos[0].getName(), videos[0].getName().matches("NYEYE_01_\\d{14}\\.mp4"));
		assertTrue(videos[0].length() > 1000);
		main.fgPreview.destroy();
	}

	@Test
	public void aSnapshotWritesCaptureModePictures() {
		AcMain main = play(0);
		// CaptureMode is static, so the finally block puts it back for later tests.
		OptionInfo.CaptureMode = 3;
		try {
			main.findViewById(R.id.menu_capture).performClick();
			Robo.waitFor("3 pictures", 6000, () -> new File(Config.UserImageDir).list().length == 3);
			// The count still reads 3 a second later, so no more than three pictures are taken.
			Robo.run(1000);
			assertEquals(3, new File(Config.UserImageDir).list().length);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());

			// a player whose shots fail: the progress dialog still closes
			VideoCanvas c = main.fgPreview.canvas[0];
			c.player.Stop();
			// A player that reports state 1 but throws on every snapshot.
			c.player = new PlayerCore(main, 30) {
				@Override
				public int GetPlayerState() {
					return 1;
				}

				@Override
				public void SetSnapPicture(boolean snap) {
					throw new IllegalStateException("no picture");
				}
			};
			main.findViewById(R.id.menu_capture).performClick();
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			Robo.waitFor("the dialog to close", 5000, () -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			OptionInfo.CaptureMode = 1;
		}
		main.fgPreview.destroy();
	}

	@Test
	public void eachPtzButtonMovesTheCamera() {
		AcMain main = play(0);
		VideoCanvas c = main.fgPreview.canvas[0];
		// The cloud menu shows the PTZ pad.
		main.findViewById(R.id.menu_cloud).performClick();
		assertTrue(main.findViewById(R.id.btn_up).isShown());
		int[][] moves = { { R.id.btn_up, 0, -10 }, { R.id.btn_down, 0, 10 }, { R.id.btn_left, -10, 0 },
				{ R.id.btn_right, 10, 0 } };
		for (int[] m : moves) {
			int[] from = ring(c);
			View b = main.findViewById(m[0]);
			// A press and release of each button moves the ring 10 px in its direction.
			touch(b, MotionEvent.ACTION_DOWN, 5, 5);
			touch(b, MotionEvent.ACTION_UP, 5, 5);
			ringMoves(c, from, m[1], m[2]);
		}
		// a finger that moves a little while held keeps the button pressed
		View up = main.findViewById(R.id.btn_up);
		touch(up, MotionEvent.ACTION_DOWN, 5, 5);
		touch(up, MotionEvent.ACTION_MOVE, 7, 6);
		// A move of 2 px and 1 px while held keeps the pressed background.
		assertEquals(R.drawable.btn_ptz_up_h, shadowOf(up.getBackground()).getCreatedFromResId());
		touch(up, MotionEvent.ACTION_UP, 7, 6);
		assertEquals(R.drawable.btn_ptz_up, shadowOf(up.getBackground()).getCreatedFromResId());
		main.fgPreview.destroy();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void zoomFocusAndIrisPopupsStepTheLens() throws Exception {
		AcMain main = play(0);
		main.findViewById(R.id.menu_cloud).performClick();
		// The PTZ map is private and static, so it is read by reflection.
		Field f = AllStreamParser.class.getDeclaredField("PTZ");
		f.setAccessible(true);
		int[] lens = ((Map<String, int[]>) f.get(null)).get("nyeye/0"); // the stand-in's P T Z F I
		int[] buttons = { R.id.cloud_ptz_zoom, R.id.cloud_ptz_focus, R.id.cloud_ptz_aperture };
		for (int i = 0; i < 3; i++) {
			main.findViewById(buttons[i]).performClick();
			ViewGroup popup = (ViewGroup) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
			// Zoom, focus and iris sit at indexes 2, 3 and 4 of the lens array.
			int before = lens[2 + i];
			popup.getChildAt(0).performClick();
			assertEquals(before + 1, lens[2 + i]);
			// The popup's first child steps the value up by one, and its second steps it back
			// down.
			popup.getChildAt(1).performClick();
			assertEquals(before, lens[2 + i]);
			// The pause lets the popup's toast or timer pass before the next button.
			Robo.idle(1100);
		}
		main.fgPreview.destroy();
	}

	@Test
	public void aSwipeMovesTheCameraAndShowsItsArrow() {
		AcMain main = play(0);
		VideoCanvas c = main.fgPreview.canvas[0];
		main.findViewById(R.id.menu_cloud).performClick();
		int[] from = ring(c);
		// An upward swipe of 150 px moves the ring up 10 px and shows the up arrow in a toast.
		swipe(main.findViewById(R.id.preview_parent), 100, 100, 0, -150);
		ringMoves(c, from, 0, -10);
		assertEquals(R.drawable.btn_ptz_up_toast, arrow());
		Robo.idle(1100);
		main.fgPreview.destroy();
	}

	static int arrow() {
		// The arrow is the background resource of the latest toast's view.
		return shadowOf(ShadowToast.getLatestToast().getView().getBackground()).getCreatedFromResId();
	}

	@Test
	public void swipesGiveEightDirectionsPast120Px() {
		AcMain main = Robo.startApp().get();
		main.findViewById(R.id.menu_cloud).performClick();
		View parent = main.findViewById(R.id.preview_parent);
		// Each row is dx, dy and the expected arrow, or 0 for no toast. An axis counts only past
		// 120 px, and both axes past 120 give a diagonal. So 200, 120 is right, -120, 200 is down,
		// and 120, -120 gives no toast.
		int[][] swipes = { { 0, -121, R.drawable.btn_ptz_up_toast }, { 0, 121, R.drawable.btn_ptz_down_toast },
				{ -121, 0, R.drawable.btn_ptz_left_toast }, { 121, 0, R.drawable.btn_ptz_right_toast },
				{ -121, -121, R.drawable.btn_ptz_upleft_toast }, { 121, -121, R.drawable.btn_ptz_upright_toast },
				{ -121, 121, R.drawable.btn_ptz_downleft_toast }, { 121, 121, R.drawable.btn_ptz_downright_toast },
				{ 200, 120, R.drawable.btn_ptz_right_toast }, { -120, 200, R.drawable.btn_ptz_down_toast },
				{ 120, -120, 0 } };
		for (int[] s : swipes) {
			int shown = ShadowToast.shownToastCount();
			swipe(parent, 100, 100, s[0], s[1]);
			// The 1.1 s idle lets each toast pass before the next swipe.
			Robo.idle(1100);
			assertEquals(s[2] != 0 ? shown + 1 : shown, ShadowToast.shownToastCount());
			if (s[2] != 0) {
				assertEquals(s[0] + "," + s[1], s[2], arrow());
			}
		}
	}
}
