package com.lorriro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.lorriro.helper.SQLiteDBHelper;
import com.lorriro.utils.Config;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the host's part (a mounted card, the app started), and waiting for the
 * app's own threads, which post to the main looper.
 */
public final class Robo {
	private Robo() {
	}

	/** Mounts the card, as a phone with its card in, and empties the app's snapshot and video folders. */
	public static void mountCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (String dir : new String[] { Config.UserImageDir, Config.UserVideoDir }) {
			File[] files = new File(dir).listFiles();
			if (files != null) {
				for (File f : files) {
					f.delete();
				}
			}
		}
	}

	/** Starts the app's launcher activity with the card mounted. */
	public static ActivityController<AcMain> startApp() {
		mountCard();
		ActivityController<AcMain> app = Robolectric.buildActivity(AcMain.class).setup();
		idle(300);
		return app;
	}

	/** Runs the main looper for the given time, delayed posts included. */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets real time pass while the main looper runs, until the condition holds. */
	public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			idle(50);
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets real time pass while the main looper runs. */
	public static void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		waitFor("time", ms + 5000, () -> System.currentTimeMillis() >= end);
	}

	/**
	 * Stores a recorder row as AcAdd does after a successful login (type 0 serial, 1 address), and
	 * returns its row id.
	 */
	public static int storeRecorder(Context context, int type, String name, String serialOrAddress, int port,
			String user, String password, int channels) {
		SQLiteDBHelper db = new SQLiteDBHelper(context);
		db.execData("insert into tb_lorriro(dev_type,dev_name,dev_sn,dev_username,dev_password,dev_port,dev_num,"
				+ "dev_current_stream_type,dev_playback_stream_type) values(?,?,?,?,?,?,?,?,?)",
				new Object[] { type, name, serialOrAddress, user, password, port, channels, 1, 0 });
		int id = db.selectCount("select max(_id) from tb_lorriro", null);
		db.destroy();
		return id;
	}

	/** The serial stand-in recorder of stubs/recorders.properties (4 channels). */
	public static int storeSerialRecorder(Context context) {
		return storeRecorder(context, 0, "NYEYE", "IVGS-000000-NYEYE", 5050, "admin", "", 4);
	}

	/** The address stand-in recorder of stubs/recorders.properties (8 channels). */
	public static int storeAddressRecorder(Context context) {
		return storeRecorder(context, 1, "LOCAL", "127.0.0.1", 5050, "admin", "admin", 8);
	}
}
