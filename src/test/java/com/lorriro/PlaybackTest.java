/*
 * Robolectric tests of the playback page and of AllSource, the source it plays recordings from.
 * Most tests open AcMain on the playback page, start AcSelectDevForPlayBack from the manage button
 * or a canvas add icon, and check or tap channels in it. They then set the time dialog and press
 * start, hand the picker's result back to AcMain, and wait on the VideoCanvas fields read by
 * reflection. The static FgPlayBack.devInfos is reset before each test. The main field lets the
 * teardown stop the players that a test started. The last two tests drive AllSource directly with
 * a PlayerCore and read frames from it, with no activity.
 */
package com.lorriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.Player.Core.PlayerCore;
import com.Player.Source.AllSource;
import com.Player.Source.TSourceFrame;
import com.Player.Source.TVideoFile;
import com.Player.Source.Utility;
import com.lorriro.activity.AcSelectDevForPlayBack;
import com.lorriro.bean.DateTimePickerDialog;
import com.lorriro.bean.DevInfo;
import com.lorriro.fragment.FgPlayBack;
import com.lorriro.utils.Config;
import com.lorriro.utils.VideoCanvas;
import com.quanetia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	/**
	 * Set only by openPlayback, so it stays null in the AllSource tests and the teardown then does
	 * nothing.
	 */
	private AcMain main;

	/**
	 * The static array outlives a single test inside one JVM, so each test starts from four empty
	 * slots rather than the channels an earlier test chose.
	 */
	@Before
	public void freshProcess() {
		// the playback page keeps its channels in a static, as long as the process lives
		FgPlayBack.devInfos = new DevInfo[4];
	}

	@After
	public void stopPlayers() {
		// Stops playback and destroys the preview so that no player keeps running into the next
		// test; the idle gives the stop its queued work.
		if (main != null) {
			main.fgPlayBack.setPlayBackStop();
			main.fgPreview.destroy();
			Robo.idle(100);
		}
	}

	/** Both stand-in recorders stored (the list shows LOCAL, 8 channels, then NYEYE, 4), app on the playback page. */
	private AcMain openPlayback() {
		// Both recorders are stored before the app starts, so the picker's list already holds them
		// when it is built.
		Robo.storeSerialRecorder(RuntimeEnvironment.getApplication());
		Robo.storeAddressRecorder(RuntimeEnvironment.getApplication());
		main = Robo.startApp().get();
		main.leftMenus[1].performClick();
		// Lets the page switch and its layout finish before a test looks up the page's views.
		Robo.idle(200);
		return main;
	}

	private View page(int id) {
		return main.fgPlayBack.getView().findViewById(id);
	}

	private VideoCanvas[] canvases() {
		// The canvases are a private field of the fragment, so they are read by reflection.
		return ReflectionHelpers.getField(main.fgPlayBack, "canvas");
	}

	/** The channel picker that the clicked view starts. */
	private AcSelectDevForPlayBack picker(View clicked) {
		clicked.performClick();
		// Peeking leaves the intent queued; deliver later takes it with getNextStartedActivity and
		// passes it to receiveResult.
		Intent intent = shadowOf(main).peekNextStartedActivity();
		assertEquals(AcSelectDevForPlayBack.class.getName(), intent.getComponent().getClassName());
		// The picker is built from the same intent, so any extras the page put on it reach the
		// picker.
		return Robolectric.buildActivity(AcSelectDevForPlayBack.class, intent).setup().get();
	}

	/** The row of a channel in the picker's list, scrolled into view. */
	private View channelRow(Activity ac, int group, int child) {
		ExpandableListView list = ac.findViewById(R.id.expandableListView1);
		// The group is expanded first, because a collapsed group has no flat position for its
		// children.
		list.expandGroup(group);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.setSelection(flat);
		Robo.idle(100);
		// The list holds views only for its visible rows, so the flat position is made relative to
		// the first visible one: flat 6 with first visible 3 gives child view 3.
		return list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	private void check(Activity ac, int group, int child) {
		channelRow(ac, group, child).findViewById(R.id.expandable_child_check).performClick();
	}

	/** Taps a channel row, as in the single-channel picker. */
	private void tap(Activity ac, int group, int child) {
		View row = channelRow(ac, group, child);
		// A hidden check box marks the single-channel picker; the many-channel picker shows it and
		// is driven with check instead.
		assertEquals(View.GONE, row.findViewById(R.id.expandable_child_check).getVisibility());
		ExpandableListView list = ac.findViewById(R.id.expandableListView1);
		list.performItemClick(row, list.getPositionForView(row), child);
	}

	/** Sets the time dialog's pickers to the given time and presses its start button. */
	private void startAt(Calendar c) {
		// The latest dialog is the time dialog that the start button or a tap has just opened.
		DateTimePickerDialog d = (DateTimePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		((DatePicker) d.findViewById(R.id.date_time_date)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		TimePicker time = d.findViewById(R.id.date_time_time);
		time.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		time.setCurrentMinute(c.get(Calendar.MINUTE));
		// The positive button starts the search for recordings in the chosen window.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Robo.idle(100);
	}

	private static Calendar hoursFromNow(int hours) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.HOUR_OF_DAY, hours);
		return c;
	}

	/** Waits for the picker to finish and hands its result to the playback page, as the platform does. */
	private void deliver(AcSelectDevForPlayBack ac, int code) {
		// The picker finishes only after its search, so the wait also covers the network work.
		// Tests use RESULT_OK after a start, 0x55 after a tapped channel and 0x66 after a back or
		// title press.
		Robo.waitFor("the search", 10000, ac::isFinishing);
		assertEquals(code, shadowOf(ac).getResultCode());
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), code, null);
	}

	/**
	 * Seconds are left out, matching the minute precision of the time picker: 14:25 gives 51900.
	 */
	private static int secondOfDay(Calendar c) {
		return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60;
	}

	/** Plays NYEYE channel 2 on canvas 0 from two hours ago, until it shows frames. */
	private VideoCanvas playOne() {
		// Group 1, child 1 is NYEYE channel 2, as the overview of this helper states.
		AcSelectDevForPlayBack ac = picker(page(R.id.manage));
		check(ac, 1, 1);
		ac.findViewById(R.id.startPreview).performClick();
		startAt(hoursFromNow(-2));
		deliver(ac, Activity.RESULT_OK);
		VideoCanvas v = canvases()[0];
		// A positive play time, not just isPlayed, shows that decoded frames have arrived.
		Robo.waitFor("frames", 10000, () -> v.isPlayed() && v.player.GetCurrentPlayTime() > 0);
		return v;
	}

	@Test
	public void checkedChannelsPlayBackTheirHourOnTheirOwnCanvases() {
		openPlayback();
		AcSelectDevForPlayBack ac = picker(page(R.id.manage));
		// The later check of a LOCAL channel still lands on canvas 1, so canvases follow the
		// list's order, not the order the boxes were checked.
		check(ac, 1, 1);
		check(ac, 0, 4);
		ac.findViewById(R.id.startPreview).performClick();
		Calendar from = hoursFromNow(-2);
		startAt(from);
		deliver(ac, Activity.RESULT_OK);

		VideoCanvas[] v = canvases();
		Robo.waitFor("both canvases to show frames", 10000,
				() -> v[0].player.GetCurrentPlayTime() > 0 && v[1].player.GetCurrentPlayTime() > 0);
		// in list order: LOCAL channel 5, then NYEYE channel 2
		assertEquals(4, v[0].getChannel());
		assertEquals(1, v[1].getChannel());
		// Only two channels were chosen, so canvas 2 stays in state 0.
		assertEquals(0, v[2].getState());
		int start = secondOfDay(from);
		Bitmap first = PreviewTest.frame(v[0]);
		int t0 = v[0].player.GetCurrentPlayTime();
		// Play time counts seconds of the day. A start at 12:40 gives 45600, and the first frame
		// must lie in [45600, 45630).
		assertTrue(t0 + " from " + start, t0 >= start && t0 < start + 30);
		// The seek bar's origin is set some time after the first frames, so the test waits for it
		// before reading the bar.
		Robo.waitFor("the seek bar origin", 15000, () -> v[0].startTimeSec != 0);
		SeekBar bar = (SeekBar) page(R.id.playBackSeekBar);
		TextView shown = (TextView) page(R.id.playBackStartTime);
		assertTrue(bar.isEnabled());
		// Advances the clock by 2.2 s, so both play times must have moved at least 2 s from t0.
		Robo.run(2200);
		assertTrue(v[0].player.GetCurrentPlayTime() >= t0 + 2);
		assertTrue(v[1].player.GetCurrentPlayTime() >= t0 + 2);
		assertFalse(first.sameAs(PreviewTest.frame(v[0])));
		assertTrue(bar.getProgress() >= 1);
		// The start time label shows the bar's progress in seconds: progress 2 reads "00:02".
		assertEquals(String.format("00:%02d", bar.getProgress()), shown.getText().toString());
		// A playing canvas hides its add icon.
		assertEquals(View.GONE, v[0].getAddState().getVisibility());
	}

	@Test
	public void aFifthChannelGivesTheFourChannelToast() {
		openPlayback();
		AcSelectDevForPlayBack ac = picker(page(R.id.manage));
		for (int i = 0; i < 5; i++) {
			// Five LOCAL channels are checked, one more than the page's four canvases.
			check(ac, 0, i);
		}
		ac.findViewById(R.id.startPreview).performClick();
		assertEquals(ac.getString(R.string.four_playback), ShadowToast.getTextOfLatestToast());
		// The refusal comes before any time dialog opens.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aCanvasAddIconSearchesAndPlaysOneChannel() {
		openPlayback();
		VideoCanvas v = canvases()[2];
		// The add icon on canvas 2 opens the single-channel picker, whose result fills that canvas
		// alone.
		AcSelectDevForPlayBack ac = picker(v.getAddState());
		tap(ac, 0, 3);
		startAt(hoursFromNow(-3));
		// 0x55 is the result code the single-channel picker sets when a channel is tapped.
		deliver(ac, 0x55);
		Robo.waitFor("frames on canvas 2", 10000, () -> v.isPlayed() && v.player.GetCurrentPlayTime() > 0);
		assertEquals(3, v.getChannel());
		// Canvas 0 stays idle, so the chosen channel went to the canvas whose icon was pressed.
		assertEquals(0, canvases()[0].getState());
		// the seek bar follows the canvas played
		SeekBar bar = (SeekBar) page(R.id.playBackSeekBar);
		Robo.waitFor("the seek bar origin", 15000, () -> v.startTimeSec != 0);
		Robo.waitFor("the bar to move", 5000, () -> bar.isEnabled() && bar.getProgress() >= 1);
	}

	@Test
	public void aChannelTappedInTheManyChannelPickerPlaysAloneAndTheOneChannelPickerHasNoStart() {
		openPlayback();
		AcSelectDevForPlayBack ac = picker(page(R.id.manage));
		View row = channelRow(ac, 1, 2);
		ExpandableListView list = ac.findViewById(R.id.expandableListView1);
		// A row click in the many-channel picker is used, as tap would fail on the visible check
		// box there.
		list.performItemClick(row, list.getPositionForView(row), 2);
		startAt(hoursFromNow(-2));
		deliver(ac, 0x55);
		VideoCanvas v = canvases()[0];
		Robo.waitFor("frames on canvas 0", 10000, () -> v.isPlayed() && v.player.GetCurrentPlayTime() > 0);
		// Group 1, child 2 gives channel 2 on canvas 0, the first canvas.
		assertEquals(2, v.getChannel());

		AcSelectDevForPlayBack single = picker(canvases()[1].getAddState());
		// The picker opened from an add icon does not show the start button.
		assertFalse(single.findViewById(R.id.startPreview).isShown());
	}

	@Test
	public void theBackKeyInThePickerLeavesSelectAndAddIconsWorking() {
		openPlayback();
		// Each opener is used again after a cancelled picker; manage comes twice to show it still
		// works after the add-icon round.
		for (View opener : new View[] { page(R.id.manage), canvases()[1].getAddState(), page(R.id.manage) }) {
			AcSelectDevForPlayBack ac = picker(opener);
			ac.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			ac.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			// 0x66 is the result code left by the back key.
			deliver(ac, 0x66);
		}
	}

	@Test
	public void anHourWithoutRecordingGivesItsToastAndPlaysNothing() {
		openPlayback();
		// as an earlier search of two channels leaves it
		AcSelectDevForPlayBack.videoFiles[1] = new TVideoFile();
		AcSelectDevForPlayBack ac = picker(page(R.id.manage));
		check(ac, 1, 0);
		ac.findViewById(R.id.startPreview).performClick();
		// A window two hours ahead holds no recording.
		startAt(hoursFromNow(2));
		String none = ac.getString(R.string.local_file_play_no_i_frame);
		Robo.waitFor("the toast", 5000, () -> none.equals(ShadowToast.getTextOfLatestToast()));
		// The picker stays open after the toast, so the user can pick another time.
		assertFalse(ac.isFinishing());
		// The title's left image closes the picker with the same 0x66 result as the back key.
		ac.findViewById(R.id.title_left_image).performClick();
		deliver(ac, 0x66);

		Calendar before = Calendar.getInstance();
		before.set(2026, Calendar.NOVEMBER, 30, 10, 0);
		AcSelectDevForPlayBack single = picker(canvases()[0].getAddState());
		tap(single, 0, 0);
		// Clears the first toast so the wait below can match only a new one.
		ShadowToast.reset();
		startAt(before);
		Robo.waitFor("the toast", 5000, () -> none.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(single.isFinishing());
		// Neither search started anything, so all canvases stay idle.
		for (VideoCanvas v : canvases()) {
			assertEquals(0, v.getState());
		}
	}

	@Test
	public void pausePlayStopAndCloseChangeCanvasesAndButtons() {
		openPlayback();
		VideoCanvas v = playOne();
		View play = page(R.id.playBackPlay), pause = page(R.id.playBackPause);
		SeekBar bar = (SeekBar) page(R.id.playBackSeekBar);
		// tapping the playing canvas selects it: the bar offers pause
		View area = page(R.id.playback_relativelayout);
		long now = SystemClock.uptimeMillis();
		assertTrue(v.getWidth() > 0);
		// The touch goes to the page's canvas area at a point inside canvas 0, which selects it.
		area.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, v.getLeft() + 5, v.getTop() + 5, 0));
		assertEquals(View.VISIBLE, pause.getVisibility());
		assertEquals(View.GONE, play.getVisibility());

		pause.performClick();
		// Pause puts the canvas in state 6, and play time stops moving while paused.
		assertEquals(6, v.getState());
		assertEquals(View.VISIBLE, play.getVisibility());
		assertEquals(View.GONE, pause.getVisibility());
		Robo.run(300);
		int t = v.player.GetCurrentPlayTime();
		Robo.run(1500);
		assertEquals(t, v.player.GetCurrentPlayTime());

		play.performClick();
		// Play resumes to state 1 from where the pause left off.
		assertEquals(1, v.getState());
		assertEquals(View.VISIBLE, pause.getVisibility());
		Robo.waitFor("playing on", 5000, () -> v.player.GetCurrentPlayTime() > t);

		page(R.id.playback_menustop).performClick();
		// Stop gives state 2 and disables the bar.
		Robo.waitFor("the stop", 5000, () -> v.getState() == 2);
		assertFalse(bar.isEnabled());
		assertEquals(View.VISIBLE, play.getVisibility());
		// The add icon returns only after a delay, hence the idle of 1.1 s before it is checked.
		Robo.idle(1100);
		assertEquals(View.VISIBLE, v.getAddState().getVisibility());

		// After a stop, play starts the same file again on the canvas.
		play.performClick();
		Robo.waitFor("the file played again", 10000, v::isPlayed);
		assertEquals(View.VISIBLE, pause.getVisibility());
		// Close stops all playback and resets the buttons and bar like stop.
		page(R.id.playback_menuclose).performClick();
		Robo.waitFor("all stopped", 5000, () -> v.getState() == 2);
		assertEquals(View.VISIBLE, play.getVisibility());
		assertEquals(View.GONE, pause.getVisibility());
		assertFalse(bar.isEnabled());
	}

	@Test
	public void draggingTheSeekBarJumpsAndHoldsTheBarUntilPlaybackCatchesUp() {
		openPlayback();
		VideoCanvas v = playOne();
		SeekBar bar = (SeekBar) page(R.id.playBackSeekBar);
		Robo.waitFor("the seek bar origin", 15000, () -> v.startTimeSec != 0);
		int before = v.player.GetCurrentPlayTime();
		bar.setProgress(600);
		// Robolectric does not drag, so the progress is set and the release callback called by
		// hand.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		// seekToTime holds the dropped second until playback reaches it.
		assertEquals(600, v.seekToTime);
		// a second drop while the first is pending
		bar.setProgress(900);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		// A second drop while a seek is pending is refused with a toast and does not replace the
		// pending target.
		assertEquals(main.getString(R.string.is_seeking), ShadowToast.getTextOfLatestToast());
		assertEquals(600, v.seekToTime);

		Robo.waitFor("the jump", 5000, () -> v.player.GetCurrentPlayTime() > before + 500);
		int jumped = (int) (v.player.GetCurrentPlayTime() - v.startTimeSec);
		// Play time minus the bar's origin gives the position within the window; it must land just
		// below or at 600, within (590, 602].
		assertTrue("played at " + jumped, jumped > 590 && jumped <= 602);
		// seekToTime goes back to 0 once playback reaches the target, and from then on the bar
		// follows the play time again.
		Robo.waitFor("the bar to follow", 5000, () -> v.seekToTime == 0);
		assertTrue(bar.getProgress() > 590 && bar.getProgress() <= 602);
		Robo.run(1200);
		// The bar does not fall back toward its position before the seek.
		assertTrue(bar.getProgress() > 590);

		// a seek that playback resumes past, as from a key frame after the point dropped
		v.seekToTime = 300;
		// A target of 300 while playback is near 600 is also cleared, since playback is already
		// past it.
		Robo.waitFor("the bar to follow again", 3000, () -> v.seekToTime == 0);
	}

	@Test
	public void snapshotAndRecordWriteTheirFiles() {
		openPlayback();
		playOne();
		// One snapshot, then record toggled on for 1.5 s and off again.
		page(R.id.playback_menucamera).performClick();
		page(R.id.playback_menurecord).performClick();
		Robo.run(1500);
		page(R.id.playback_menurecord).performClick();
		String[] snaps = new File(Config.UserImageDir).list();
		String[] videos = new File(Config.UserVideoDir).list();
		assertEquals(1, snaps.length);
		assertEquals(1, videos.length);
		// The recording name starts with the device name and two-digit channel number, NYEYE_02_
		// for channel 2.
		assertTrue(videos[0], videos[0].startsWith("NYEYE_02_") && videos[0].endsWith(".mp4"));
		assertTrue(new File(Config.UserVideoDir, videos[0]).length() > 1000);
	}

	@Test
	public void leavingThePageStopsPlaybackAndPreviewPlaysAgain() {
		openPlayback();
		main.leftMenus[0].performClick();
		Robo.idle(200);
		// Starts NYEYE channel 1 directly on preview canvas 0, without going through the picker.
		main.fgPreview.initePlayCanvas(0, new DevInfo(
				new DevInfo(1, 0, "NYEYE", "IVGS-000000-NYEYE", "admin", "", 1, 0), 0));
		VideoCanvas live = main.fgPreview.canvas[0];
		Robo.waitFor("preview", 10000, live::isPlayed);
		main.leftMenus[1].performClick();
		// Switching to playback stops the live preview (state 2).
		Robo.waitFor("preview to stop", 5000, () -> live.getState() == 2);
		VideoCanvas v = playOne();
		main.leftMenus[0].performClick();
		Robo.waitFor("playback to stop", 5000, () -> v.getState() == 2);
		// Returning to the preview stops playback and starts the live canvas again.
		Robo.waitFor("preview again", 10000, live::isPlayed);
		assertTrue(main.fgPreview.isVisible());
	}

	@Test
	public void selectedWindowIsOneHourOnClampedAt2359() {
		openPlayback();
		// The day before is used, so 14:25 lies in the past.
		Calendar day = hoursFromNow(-24);
		day.set(Calendar.HOUR_OF_DAY, 14);
		day.set(Calendar.MINUTE, 25);
		AcSelectDevForPlayBack ac = picker(page(R.id.manage));
		check(ac, 1, 0);
		ac.findViewById(R.id.startPreview).performClick();
		startAt(day);
		Robo.waitFor("the search", 10000, ac::isFinishing);
		TVideoFile f = AcSelectDevForPlayBack.videoFiles[0];
		// The search window starts at the chosen minute and ends one hour later on the same day;
		// videoFiles holds the searches of the many-channel picker.
		assertEquals("14:25-15:25", f.shour + ":" + f.sminute + "-" + f.ehour + ":" + f.eminute);
		assertEquals(day.get(Calendar.DAY_OF_MONTH), f.eday);

		// Changed only for the second search; the first one has already finished.
		day.set(Calendar.HOUR_OF_DAY, 23);
		day.set(Calendar.MINUTE, 30);
		deliver(ac, Activity.RESULT_OK);
		AcSelectDevForPlayBack single = picker(canvases()[1].getAddState());
		tap(single, 1, 0);
		startAt(day);
		Robo.waitFor("the search", 10000, single::isFinishing);
		f = AcSelectDevForPlayBack.videoFile;
		// From 23:30 an hour would cross midnight, so the end is held at 23:59 of the same day;
		// the single picker writes its search to videoFile.
		assertEquals("23:30-23:59", f.shour + ":" + f.sminute + "-" + f.ehour + ":" + f.eminute);
		assertEquals(day.get(Calendar.DAY_OF_MONTH), f.eday);
	}

	@Test
	public void allSourceSeekAddsTheOffsetAndRollsIntoTheNextDay() throws Exception {
		// AllSource is driven directly, with the same PlayerCore argument as the app's players.
		PlayerCore core = new PlayerCore(RuntimeEnvironment.getApplication(), 30);
		AllSource src = new AllSource(30);
		src.InitParam(core);
		src.SetDvrInfo("IVGS-000000-NYEYE", 5050, "admin", "", 1);
		Calendar day = hoursFromNow(-48);
		TVideoFile f = new TVideoFile();
		f.syear = (short) day.get(Calendar.YEAR);
		f.smonth = (short) (day.get(Calendar.MONTH) + 1);
		f.sday = (byte) day.get(Calendar.DAY_OF_MONTH);
		f.shour = 23;
		f.eyear = f.syear;
		f.emonth = f.smonth;
		// The file spans midnight, from 23:00 to 06:00 of the next day.
		f.eday = (byte) (f.sday + 1);
		f.ehour = 6;
		assertTrue(src.Play(f));
		try {
			// 23:59:30 plus 45 s, on the date given
			Utility.Owsp_DATE date = new Utility.Owsp_DATE();
			date.m_year = f.syear;
			date.m_month = f.smonth;
			date.m_day = f.sday;
			Utility.Owsp_TIME time = new Utility.Owsp_TIME();
			time.m_hour = 23;
			time.m_minute = 59;
			time.m_second = 30;
			// The seek adds 45 s to 23:59:30, which must roll over to 00:00:15 of the next day.
			src.Seek(date, time, 45);
			Calendar next = (Calendar) day.clone();
			next.add(Calendar.DAY_OF_MONTH, 1);
			next.set(Calendar.HOUR_OF_DAY, 0);
			next.set(Calendar.MINUTE, 0);
			next.set(Calendar.SECOND, 15);
			next.set(Calendar.MILLISECOND, 0);
			assertPlaysAt(src, next);
			// a zero date and time (as the seek bar sends): the offset counts from the day played
			src.Seek(new Utility.Owsp_DATE(), new Utility.Owsp_TIME(), 3600 + 61);
			next.set(Calendar.HOUR_OF_DAY, 1);
			next.set(Calendar.MINUTE, 1);
			next.set(Calendar.SECOND, 1);
			assertPlaysAt(src, next);
		} finally {
			src.Stop();
		}
	}

	@Test
	public void allSourcePlaysAgainAfterAStopAndRefusesAWrongPassword() throws Exception {
		// The fixture is built as in the seek test, but the file lies within one day, from 10:00
		// to 11:00.
		PlayerCore core = new PlayerCore(RuntimeEnvironment.getApplication(), 30);
		AllSource src = new AllSource(30);
		src.InitParam(core);
		Calendar day = hoursFromNow(-48);
		TVideoFile f = new TVideoFile();
		f.syear = f.eyear = (short) day.get(Calendar.YEAR);
		f.smonth = f.emonth = (short) (day.get(Calendar.MONTH) + 1);
		f.sday = f.eday = (byte) day.get(Calendar.DAY_OF_MONTH);
		f.shour = 10;
		f.ehour = 11;
		src.SetDvrInfo("IVGS-000000-NYEYE", 5050, "admin", "wrong", 1);
		// With a wrong password, Play returns false.
		assertFalse(src.Play(f));
		src.SetDvrInfo("IVGS-000000-NYEYE", 5050, "admin", "", 1);
		try {
			assertTrue(src.Play(f));
			src.Stop();
			// After Stop, the same source plays the file again, and Play with no argument also
			// returns true.
			assertTrue(src.Play(f));
			assertTrue(src.Play());
		} finally {
			src.Stop();
		}
	}

	/**
	 * Polls up to 50 times, 20 ms apart, for a frame. It passes if the frame's time in ms is at
	 * most 4 s before the expected time and less than 1 s after it.
	 */
	private static void assertPlaysAt(AllSource src, Calendar at) throws InterruptedException {
		TSourceFrame frame = null;
		for (int i = 0; i < 50 && frame == null; i++) {
			Thread.sleep(20);
			frame = src.GetNextVideoFrame();
		}
		assertNotNull(frame);
		long diff = frame.time - at.getTimeInMillis();
		assertTrue("off by " + diff, diff >= -4000 && diff < 1000);
	}
}
