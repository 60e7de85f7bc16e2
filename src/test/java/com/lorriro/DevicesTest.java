package com.lorriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Parcel;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorriro.activity.AcAdd;
import com.lorriro.activity.AcCode;
import com.lorriro.activity.AcSelectDevForPlayBack;
import com.lorriro.activity.AcSelectDevice;
import com.lorriro.bean.ChildBean;
import com.lorriro.bean.DevInfo;
import com.lorriro.helper.ReadRecord;
import com.lorriro.helper.SQLiteDBHelper;
import com.lorriro.helper.SaveRecord;
import com.quanetia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
	/**
	 * Set by openDeviceList; the helpers below reach pages and fragments through it.
	 */
	private AcMain main;
	/**
	 * Kept by startAdd so that AcAdd's result can be handed back to main as the answer to that
	 * same request.
	 */
	private Intent addIntent;

	/** Starts the app and shows the device list page (menu entry 3). */
	private ListView openDeviceList() {
		main = Robo.startApp().get();
		main.leftMenus[2].performClick();
		// Idling lets the page switch finish before the list is looked up.
		Robo.idle(100);
		return main.findViewById(R.id.dev_list_view);
	}

	/** AcAdd as the device list's add button starts it. */
	private AcAdd startAdd() {
		main.findViewById(R.id.dev_list_title_add).performClick();
		// The click only records the intent; Robolectric does not launch AcAdd, so it is built by
		// hand from that same intent.
		addIntent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(AcAdd.class, addIntent).setup().get();
	}

	/** Fills AcAdd's fields (null keeps a field) and presses the button. */
	private static String add(AcAdd add, int button, String... fields) {
		// The varargs follow this order: name, serial or address, port, user, password.
		int[] ids = { R.id.device_edit_name, R.id.device_edit_sn, R.id.device_edit_port, R.id.device_edit_user_name,
				R.id.device_edit_password };
		for (int i = 0; i < fields.length; i++) {
			if (fields[i] != null) {
				((EditText) add.findViewById(ids[i])).setText(fields[i]);
			}
		}
		// Counting toasts beforehand lets the wait tell a new toast from an older one with the
		// same text.
		int toasts = ShadowToast.shownToastCount();
		add.findViewById(button).performClick();
		// The login ends either with AcAdd finishing, which is success, or with a new toast, which
		// is failure.
		Robo.waitFor("the login", 40000, () -> add.isFinishing() || ShadowToast.shownToastCount() > toasts);
		// null means success; otherwise the failure toast's text is returned for comparison.
		return add.isFinishing() ? null : ShadowToast.getTextOfLatestToast();
	}

	/** type|serial|port|user|password|channels of the stored recorder with this name, or null. */
	private static String row(Context c, String name) {
		SQLiteDBHelper db = new SQLiteDBHelper(c);
		// The columns are joined with bars in SQL, so one string compares the whole row; an empty
		// password shows as two adjacent bars, as in admin||4.
		Cursor cur = db.selectCursor("select dev_type||'|'||dev_sn||'|'||dev_port||'|'||dev_username||'|'||"
				+ "dev_password||'|'||dev_num from tb_lorriro where dev_name=?", new String[] { name });
		// A name with no row gives null.
		String row = cur.moveToFirst() ? cur.getString(0) : null;
		cur.close();
		db.destroy();
		return row;
	}

	private static int count(Context c) {
		SQLiteDBHelper db = new SQLiteDBHelper(c);
		int n = db.selectCount("select count(*) from tb_lorriro", null);
		db.destroy();
		return n;
	}

	/** Waits until the first n preview canvases show frames of channels 0..n-1. */
	private void waitForFrames(int n) {
		Robo.waitFor("frames", 10000, () -> {
			for (int i = 0; i < n; i++) {
				// A canvas counts only once it has a drawable and is bound to channel i; canvas 2
				// showing channel 5 keeps the wait going.
				if (main.fgPreview.canvas[i].imgVideo.getDrawable() == null || main.fgPreview.canvas[i].getChannel() != i) {
					return false;
				}
			}
			return true;
		});
	}

	/** Opens both channel pickers as the preview and playback pages do: each lists the recorder's channels. */
	private void assertPickersList(String serial, int channels) {
		// Each pair is a menu index and the button that opens that page's picker: preview (0) uses
		// title_right_image, playback (1) uses manage.
		int[][] ways = { { 0, R.id.title_right_image }, { 1, R.id.manage } };
		for (int[] way : ways) {
			main.leftMenus[way[0]].performClick();
			Robo.idle(100);
			main.findViewById(way[1]).performClick();
			Intent started = shadowOf(main).getNextStartedActivity();
			Class<? extends Activity> cls = way[0] == 0 ? AcSelectDevice.class : AcSelectDevForPlayBack.class;
			Activity a = Robolectric.buildActivity(cls, started).setup().get();
			// Confirms the started intent named the expected picker class.
			assertEquals(a.getClass().getName(), started.getComponent().getClassName());
			ExpandableListAdapter ad = ((ExpandableListView) a.findViewById(R.id.expandableListView1))
					.getExpandableListAdapter();
			// Exactly one stored recorder is expected, with one child row per channel; the last
			// child must carry the serial and the zero-based channel, for example 3 for 4
			// channels.
			assertEquals(1, ad.getGroupCount());
			assertEquals(channels, ad.getChildrenCount(0));
			DevInfo ch = ((ChildBean) ad.getChild(0, channels - 1)).getDevInfo();
			assertEquals(serial, ch.getDevSerial());
			assertEquals(channels - 1, ch.getCurrentChannel());
		}
	}

	@Test
	public void serialRecorderAddedWithTheDefaultsShowsInTheListAndBothPickers() {
		ListView list = openDeviceList();
		AcAdd add = startAdd();
		// null: AcAdd finished without a toast.
		assertNull(add(add, R.id.title_save));
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// With untouched fields the stored row is type 0, the default serial, port 5050, user
		// admin, an empty password and 4 channels, under the default name test2.
		assertEquals("0|IVGS-000000-NYEYE|5050|admin||4", row(add, "test2"));

		// Hands the result back as if AcAdd had returned to the list; FgListManager then reloads.
		shadowOf(main).receiveResult(addIntent, Activity.RESULT_OK, null);
		Robo.idle(100);
		assertEquals(1, list.getCount());
		assertEquals("test2", ((TextView) list.getChildAt(0).findViewById(R.id.device_item_desc)).getText());
		assertPickersList("IVGS-000000-NYEYE", 4);
	}

	@Test
	public void addressRecorderAddedAndPreviewedPlaysItsChannels() {
		ListView list = openDeviceList();
		AcAdd add = startAdd();
		// Choosing the second registration mode shows the port row and stores type 1.
		add.findViewById(R.id.register_mode_row).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(View.VISIBLE, add.findViewById(R.id.port_row).getVisibility());
		assertNull(add(add, R.id.startPreview, "LOCAL", "127.0.0.1", "5050", "admin", "admin"));
		// startPreview answers ADD_PLAY instead of RESULT_OK.
		assertEquals(AcSelectDevice.ADD_PLAY, shadowOf(add).getResultCode());
		assertEquals("1|127.0.0.1|5050|admin|admin|8", row(add, "LOCAL"));

		// ADD_PLAY makes the list reload and play the new recorder's channels, which brings the
		// preview to the front.
		shadowOf(main).receiveResult(addIntent, AcSelectDevice.ADD_PLAY, null);
		Robo.idle(100);
		assertEquals(1, list.getCount());
		assertTrue(main.fgPreview.isVisible());
		// This recorder is stored with 8 channels, so canvases 0 to 7 must each show their own
		// channel.
		waitForFrames(8);
		assertPickersList("127.0.0.1", 8);
		main.fgPreview.destroy();
	}

	@Test
	public void aRecorderWithMoreChannelsThanWindowsAddedAndPreviewedFillsTheSixteen() throws Exception {
		File recorders = File.createTempFile("recorders", ".properties");
		Files.write(recorders.toPath(), Arrays.asList("recorders = big", "big.name = BIG", "big.address = 127.0.0.1",
				"big.port = 6060", "big.channels = 20", "big.users = admin:admin:watch"));
		System.setProperty("recorders.file", recorders.getPath());
		try {
			// Cleared first so that slot 15 below can only come from this add.
			AcSelectDevice.devInfos = null;
			// Built without an intent, since only AcAdd's result and devInfos are checked.
			AcAdd add = Robolectric.buildActivity(AcAdd.class).setup().get();
			add.findViewById(R.id.register_mode_row).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			assertNull(add(add, R.id.startPreview, "BIG", "127.0.0.1", "6060", "admin", "admin"));
			assertEquals(AcSelectDevice.ADD_PLAY, shadowOf(add).getResultCode());
			assertEquals("1|127.0.0.1|6060|admin|admin|20", row(add, "BIG"));
			// Twenty channels exceed the 16 slots; slot 15 holding channel 15 shows the selection
			// reached the last slot in channel order.
			assertEquals(15, AcSelectDevice.devInfos[15].getCurrentChannel());
		} finally {
			// Cleared in finally so that a failing assert does not leave the property set for
			// later tests.
			System.clearProperty("recorders.file");
			recorders.delete();
		}
	}

	@Test
	public void loginOutcomesAndAnEmptyNameStoreNothing() {
		AcAdd add = Robolectric.buildActivity(AcAdd.class).setup().get();
		EditText name = add.findViewById(R.id.device_edit_name);
		// A name of only spaces counts as empty, and the field shows the empty-name error.
		name.setText("  ");
		add.findViewById(R.id.title_save).performClick();
		assertEquals(add.getString(R.string.dev_msg_name_null), name.getError().toString());

		// A wrong password and a user without permission each give their own toast; null fields
		// keep the earlier entries, so only user and password change.
		assertEquals(add.getString(R.string.passworderro), add(add, R.id.title_save, "N", null, null, "admin", "x"));
		assertEquals(add.getString(R.string.common_msg_no_permission),
				add(add, R.id.title_save, null, null, null, "guest", "guest"));
		assertFalse(add.isFinishing());
		// Neither failure stored a row.
		assertEquals(0, count(add));
	}

	@Test
	public void unknownAddressGivesItsToastAfterTheTimeout() {
		AcAdd add = Robolectric.buildActivity(AcAdd.class).setup().get();
		add.findViewById(R.id.register_mode_row).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The .invalid host cannot resolve, so the toast comes only after the login times out,
		// inside add's 40 s wait.
		long start = System.currentTimeMillis();
		assertEquals(add.getString(R.string.remote_chn_open_failed),
				add(add, R.id.title_save, "X", "nowhere.invalid", "5050", "admin", "admin"));
		// The elapsed time must exceed 20 s.
		assertTrue(System.currentTimeMillis() - start > 20000);
		assertEquals(0, count(add));
	}

	@Test
	public void scanRowOpensTheScannerWhoseQrTextFillsTheSerial() throws Exception {
		AcAdd add = Robolectric.buildActivity(AcAdd.class).setup().get();
		add.findViewById(R.id.device_scan_row).performClick();
		Intent scan = shadowOf(add).getNextStartedActivity();
		assertEquals(AcCode.class.getName(), scan.getComponent().getClassName());
		AcCode code = Robolectric.buildActivity(AcCode.class, scan).setup().get();
		// The scanner's private camera field is read so that preview frames can be fed in by hand.
		Camera camera = ReflectionHelpers.getField(code, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		// A YUV 4:2:0 frame holds w*h luma bytes plus half as many chroma bytes; for example,
		// 640x480 gives 307200 + 153600 = 460800.
		byte[] frame = new byte[w * h * 3 / 2];
		// An all-zero frame holds no code, so the scanner stays open.
		shadowOf(camera).invokePreviewCallback(frame);
		assertFalse(code.isFinishing());

		BitMatrix qr = new QRCodeWriter().encode("IVGS-123456-SCANED", BarcodeFormat.QR_CODE, w, h);
		// Mid-grey fills the chroma bytes; the loop then writes each QR module into the luma
		// plane, black as 0 and white as 255.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				frame[y * w + x] = (byte) (qr.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		// A readable code finishes the scanner with RESULT_OK, and its result intent, handed to
		// AcAdd, fills the serial field.
		assertTrue(code.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(code).getResultCode());
		shadowOf(add).receiveResult(scan, Activity.RESULT_OK, shadowOf(code).getResultIntent());
		assertEquals("IVGS-123456-SCANED", ((EditText) add.findViewById(R.id.device_edit_sn)).getText().toString());
	}

	/** Taps the first row of the list and presses its edit or delete button; returns the dialog. */
	private static AlertDialog rowButton(ListView list, int button) {
		// The first tap opens the row's buttons; isShown checks that they became visible before
		// the click.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Robo.idle(100);
		View b = list.getChildAt(0).findViewById(button);
		assertTrue(b.isShown());
		b.performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void editingSavesTheNewFieldsAndAnEmptyNameKeepsTheDialogOpen() {
		// Stored before the app starts, so the device list shows it at once.
		Robo.storeAddressRecorder(RuntimeEnvironment.getApplication());
		ListView list = openDeviceList();
		AlertDialog d = rowButton(list, R.id.btn_update);
		((EditText) d.findViewById(R.id.device_edit_name)).setText("");
		// An empty name gives a toast and keeps the dialog shown.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Robo.idle(100);
		assertEquals(main.getString(R.string.dev_msg_name_null), ShadowToast.getTextOfLatestToast());
		assertTrue(d.getWindow().getDecorView().isShown());

		((EditText) d.findViewById(R.id.device_edit_name)).setText("Shop");
		((EditText) d.findViewById(R.id.device_edit_sn)).setText("localhost");
		((EditText) d.findViewById(R.id.device_edit_port)).setText("6060");
		((EditText) d.findViewById(R.id.device_edit_password)).setText("secret");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Robo.idle(100);
		assertFalse(d.getWindow().getDecorView().isShown());
		// Type 1, user admin and 8 channels are kept; name, address, port and password take the
		// new values.
		assertEquals("1|localhost|6060|admin|secret|8", row(main, "Shop"));
		assertEquals("Shop", ((TextView) list.getChildAt(0).findViewById(R.id.device_item_desc)).getText());

		d = rowButton(list, R.id.btn_update);
		((EditText) d.findViewById(R.id.device_edit_port)).setText("");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Robo.idle(100);
		assertEquals(main.getString(R.string.emap_save_failed), ShadowToast.getTextOfLatestToast());
		assertEquals("1|localhost|6060|admin|secret|8", row(main, "Shop"));
	}

	@Test
	public void deleteRemovesTheRecorderAfterTheQuestion() {
		Robo.storeAddressRecorder(RuntimeEnvironment.getApplication());
		ListView list = openDeviceList();
		AlertDialog ask = rowButton(list, R.id.btn_delete);
		assertEquals(main.getString(R.string.common_msg_del_confirm), shadowOf(ask).getMessage());
		// The negative answer keeps the row.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(1, count(main));
		// The row's buttons are still open, so delete is pressed again without a new tap.
		list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Robo.idle(100);
		assertEquals(0, count(main));
		assertEquals(0, list.getCount());
	}

	@Test
	public void playingARecorderFromTheDeviceListSwitchesToThePreview() {
		Robo.storeSerialRecorder(RuntimeEnvironment.getApplication());
		ListView list = openDeviceList();
		// Calls the long-press listener directly; it plays every channel of the row's recorder.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		Robo.idle(100);
		assertTrue(main.fgPreview.isVisible());
		assertFalse(main.fgListManagerNew.isVisible());
		waitForFrames(4);
		// The serial recorder has 4 channels, so the fourth slot still belongs to it.
		assertEquals("IVGS-000000-NYEYE", main.fgPreview.devInfos[3].getDevSerial());
		main.fgPreview.destroy();
	}

	/** The check box of the row at this flat position, after the list is laid out again. */
	private static CheckBox check(ExpandableListView ev, int row) {
		Robo.idle(100);
		View v = ev.getChildAt(row);
		// Flat position 0 is the expanded first group; the rows after it are its channels.
		return v.findViewById(row == 0 ? R.id.expandable_group_check : R.id.expandable_child_check);
	}

	@Test
	public void pickerChecksFollowTheGroupAndChannelRules() {
		AcSelectDevice.devInfos = null; // a new process: no earlier selection
		// Two 8-channel address recorders and one 4-channel serial recorder; the expanded group 0
		// holds 4 channels, so flat rows 5 and 6 are the other two groups.
		Robo.storeAddressRecorder(RuntimeEnvironment.getApplication());
		Robo.storeAddressRecorder(RuntimeEnvironment.getApplication());
		Robo.storeSerialRecorder(RuntimeEnvironment.getApplication());
		Intent single = new Intent(RuntimeEnvironment.getApplication(), AcSelectDevice.class);
		// Runs once as single-select, where no check boxes show, and then as multi-select.
		for (boolean showCheck : new boolean[] { false, true }) {
			AcSelectDevice a = Robolectric.buildActivity(AcSelectDevice.class,
					single.putExtra("isSingleSelect", !showCheck)).setup().get();
			ExpandableListView ev = a.findViewById(R.id.expandableListView1);
			ev.expandGroup(0);
			assertEquals(showCheck, check(ev, 0).isShown() && check(ev, 3).isShown());
			if (showCheck) {
				// Checking the group checks all 4 channels; unchecking one clears the group box,
				// and checking it again restores it.
				check(ev, 0).performClick();
				for (int j = 0; j < 4; j++) {
					assertTrue(((ChildBean) ev.getExpandableListAdapter().getChild(0, j)).isChecked());
				}
				check(ev, 3).performClick();
				assertFalse(check(ev, 0).isChecked());
				check(ev, 3).performClick();
				assertTrue(check(ev, 0).isChecked());
				// two more recorders of 8 channels each: 20 checked, the first 16 play
				Robo.idle(100);
				ev.getChildAt(5).findViewById(R.id.expandable_group_check).performClick();
				ev.getChildAt(6).findViewById(R.id.expandable_group_check).performClick();
				a.findViewById(R.id.startPreview).performClick();
				assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
				// Slots 0 to 3 take the 4-channel group, 4 to 11 the first 8-channel one, and 12
				// to 15 channels 0 to 3 of the last, so slot 15 is LOCAL channel 3.
				assertEquals("LOCAL", AcSelectDevice.devInfos[15].getDevName());
				assertEquals(3, AcSelectDevice.devInfos[15].getCurrentChannel());
			}
		}
	}

	@Test
	public void aDatabaseOfAnOlderVersionIsMadeAnew() {
		Context c = RuntimeEnvironment.getApplication();
		Robo.storeSerialRecorder(c);
		SQLiteDBHelper old = new SQLiteDBHelper(c);
		// A version the helper does not expect makes it rebuild the database, so the stored
		// recorder is gone on the next read.
		old.getWritableDatabase().setVersion(-1);
		old.destroy();
		assertEquals(0, count(c));
	}

	@Test
	public void devInfoSurvivesFastjsonAndIntentExtras() {
		DevInfo d = new DevInfo(7, 1, "LOCAL", "127.0.0.1", "admin", "pw", 1, 0);
		d.setPort(5050);
		d.setChannelNum(8);
		d.setCurrentChannel(3);
		d.setLevel(1);
		d.setParentid("G");
		String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "fav.json").getPath();
		SaveRecord.SaveFavorite(path, Arrays.asList(d));
		List<DevInfo> read = ReadRecord.Read(path);
		// Appending the password adds it to the comparison along with toString.
		assertEquals(d + d.getDevPassword(), read.get(0) + read.get(0).getDevPassword());
		assertEquals(d + "pw", JSON.parseObject(JSON.toJSONString(d), DevInfo.class) + "pw");

		// A single extra and an array extra are written to a Parcel and read back; they must keep
		// every field, including the password and channel of the copy made by new DevInfo(d, 5).
		Intent out = new Intent().putExtra("one", d).putExtra("all", new DevInfo[] { d, new DevInfo(d, 5) });
		Parcel p = Parcel.obtain();
		out.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent in = Intent.CREATOR.createFromParcel(p);
		// Extras are unparcelled when first read, and this class loader lets the serialized
		// DevInfo objects be resolved.
		in.setExtrasClassLoader(DevInfo.class.getClassLoader());
		DevInfo one = (DevInfo) in.getSerializableExtra("one");
		DevInfo[] all = (DevInfo[]) in.getSerializableExtra("all");
		assertEquals(d + "pw", one + one.getDevPassword());
		assertEquals(5, all[1].getCurrentChannel());
		assertEquals("pw", all[1].getDevPassword());
	}
}
