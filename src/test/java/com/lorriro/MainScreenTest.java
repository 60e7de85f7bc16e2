/*
 * Checks the main activity's shell: what start-up shows, the seven side-menu entries and the pages
 * they show, opening the sliding menu, the back-key exit dialog that saves options, a capture
 * setting kept across a restart, the help pages' bundled HTML per locale, and the crash handler.
 * Each test starts the app through Robo.startApp or builds a single activity, then reads state
 * back from views, the application's optionInfo, Option.Read, static fields or files.
 */
package com.lorriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.crash.CrashHandler;
import com.lorriro.activity.AcHelperHtmlFav;
import com.lorriro.activity.AcHelperHtmlPreview;
import com.lorriro.bean.Option;
import com.lorriro.bean.OptionInfo;
import com.quanetia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private static int background(View v) {
		// A menu entry's background must be a plain ColorDrawable, or the cast throws
		// ClassCastException.
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	@Test
	public void startShowsThePreviewPageAndTheSevenMenuEntries() {
		// At start the preview page is visible, the first entry has the selected colour, the
		// options are loaded, and CrashHandler is the default uncaught-exception handler.
		AcMain main = Robo.startApp().get();
		assertEquals(7, main.leftMenus.length);
		assertTrue(main.fgPreview.isVisible());
		assertNotNull(main.findViewById(R.id.preview_parent));
		int selected = main.getResources().getColor(R.color.main_category_textview_selected);
		assertEquals(selected, background(main.leftMenus[0]));
		assertNotNull(((AppMain) main.getApplication()).optionInfo);
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
	}

	@Test
	public void eachMenuEntryShowsItsPageHighlighted() {
		AcMain main = Robo.startApp().get();
		// The pages are in the same order as leftMenus, so entry i belongs to pages[i].
		android.support.v4.app.Fragment[] pages = { main.fgPreview, main.fgPlayBack, main.fgListManagerNew,
				main.fgLocalFile, main.fgFavorite, main.fgSetting, main.fgHelper };
		int selected = main.getResources().getColor(R.color.main_category_textview_selected);
		// Goes from the last entry to the first and opens the menu with the title button before
		// each choice; afterwards exactly entry i is highlighted and only page i is visible.
		for (int i = pages.length - 1; i >= 0; i--) {
			main.findViewById(R.id.title_left_image).performClick();
			main.leftMenus[i].performClick();
			Robo.idle(100);
			assertTrue("page " + i, pages[i].isVisible());
			for (int j = 0; j < pages.length; j++) {
				assertEquals(j == i, background(main.leftMenus[j]) == selected);
				assertEquals(j == i, pages[j].isVisible());
			}
		}
	}

	@Test
	public void titleButtonAndEdgeSwipeOpenTheMenu() {
		AcMain main = Robo.startApp().get();
		// The parent of main_layout is the content that slides; a positive translationX means the
		// menu has pushed it aside, and showContent returns it to 0.
		View content = (View) main.findViewById(R.id.main_layout).getParent();
		main.findViewById(R.id.title_left_image).performClick();
		assertTrue(content.getTranslationX() > 0);
		assertTrue(main.leftMenus[0].isShown());
		main.showContent();
		assertEquals(0f, content.getTranslationX(), 0f);

		View root = main.getSlidingMenu();
		long t = SystemClock.uptimeMillis();
		// A swipe from the left edge (x=5) to x=200 at y=300 within 80 ms must also open the menu.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 300, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 300, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 200, 300, 0));
		assertTrue(content.getTranslationX() > 0);
	}

	@Test
	public void backAsksAndOkSavesTheOptionsAndEnds() {
		ActivityController<AcMain> app = Robo.startApp();
		AcMain main = app.get();
		AppMain appMain = (AppMain) main.getApplication();
		// Only the value in memory is changed to 9, so Option.Read shows whether the dialog saved
		// it.
		appMain.optionInfo.playViewTotal = 9;

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Robo.idle(100);
		assertFalse(main.isFinishing());
		// Cancel keeps the app running, and the stored value still reads 4, so nothing was saved.
		assertEquals(4, Option.Read(main).playViewTotal);

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Robo.waitFor("the app to end", 5000, main::isFinishing);
		// OK saves the options and ends the app, so the stored value becomes 9.
		assertEquals(9, Option.Read(main).playViewTotal);
	}

	@Test
	public void captureCountChosenInSettingsSurvivesARestart() {
		AcMain main = Robo.startApp().get();
		main.leftMenus[5].performClick();
		Robo.idle(100);
		((RadioButton) main.findViewById(R.id.setting_capture_3)).performClick();
		assertEquals(3, OptionInfo.CaptureMode);

		// CaptureMode goes back to 1 in memory, so the 3 seen after the restart must come from
		// what was stored, and the settings page shows that radio button checked.
		OptionInfo.CaptureMode = 1;
		AcMain again = Robo.startApp().get();
		assertEquals(3, OptionInfo.CaptureMode);
		again.leftMenus[5].performClick();
		Robo.idle(100);
		assertTrue(((RadioButton) again.findViewById(R.id.setting_capture_3)).isChecked());
	}

	@Test
	public void helpRowsOpenTheirPagesWhichLoadTheBundledFile() {
		AcMain main = Robo.startApp().get();
		main.leftMenus[6].performClick();
		Robo.idle(100);
		ListView list = (ListView) main.findViewById(R.id.helper_list);
		// The help entry lists eight rows; row 0 starts AcHelperHtmlPreview, which loads the
		// English preview page from the assets.
		assertEquals(8, list.getCount());
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(AcHelperHtmlPreview.class.getName(), started.getComponent().getClassName());

		AcHelperHtmlPreview page = Robolectric.buildActivity(AcHelperHtmlPreview.class, started).setup().get();
		WebView web = page.findViewById(R.id.helper_device_webView);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("file:///android_asset/help/html-en/help_Preview.html", url);
		// The path is relative to the working directory and confirms that the loaded page exists
		// among the source assets.
		assertTrue(new File("src/main/assets/help/html-en/help_Preview.html").isFile());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void helpPageUnderAChineseLocaleLoadsTheChineseFile() {
		// The qualifier sets the resource locale and setDefault sets the JVM default; finally puts
		// the default back to US so later tests do not see Chinese.
		java.util.Locale.setDefault(java.util.Locale.SIMPLIFIED_CHINESE);
		try {
			AcHelperHtmlFav page = Robolectric.buildActivity(AcHelperHtmlFav.class).setup().get();
			String url = shadowOf((WebView) page.findViewById(R.id.helper_device_webView)).getLastLoadedUrl();
			assertEquals("file:///android_asset/help/html-zh/help_Fav.html", url);
			assertTrue(new File("src/main/assets/help/html-zh/help_Fav.html").isFile());
		} finally {
			java.util.Locale.setDefault(java.util.Locale.US);
		}
	}

	@Test
	public void anUncaughtExceptionLeavesItsStackTraceAndIsHandedOn() throws Exception {
		final Throwable[] handedOn = new Throwable[1];
		// A catching handler is made the default before init, so the throwable reaching it shows
		// that CrashHandler passed it on.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
		CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("boom in a worker");
		});
		thread.start();
		// join waits for the worker to end, so the handler has finished before crash.log is read.
		thread.join();
		File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash.log");
		String text = new String(Files.readAllBytes(log.toPath()));
		assertTrue(text.contains("IllegalStateException: boom in a worker"));
		// The trace must contain the exception line and a frame of this class, since the throwing
		// lambda is defined here.
		assertTrue(text.contains("MainScreenTest"));
		assertEquals("boom in a worker", handedOn[0].getMessage());
	}
}
