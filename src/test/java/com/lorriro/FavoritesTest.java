/*
 * Drives the favourites page of the main activity through its views and checks its two-level list,
 * where groups sit at level 0 and a group's channels at level 1. The helpers open the page, tap
 * rows, flatten the list into a space-separated string, and put group and channel entries straight
 * into the application's favourite list. Adding a favourite starts AcSelectFavorite from the
 * preview's favourite button, and its result is handed back to the main activity with the intent
 * that started it. The tests check adding with a name and across a restart, stepping into a group
 * and back, and playing a whole group.
 */
package com.lorriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorriro.activity.AcSelectFavorite;
import com.lorriro.bean.DevInfo;
import com.lorriro.fragment.FgPreview;
import com.lorriro.helper.Utils;
import com.quanetia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	/**
	 * Opens the favourites page through side-menu index 4 and waits with Robo.idle before looking
	 * the list up in the main activity.
	 */
	static ListView favourites(AcMain main) {
		main.leftMenus[4].performClick();
		Robo.idle(100);
		return main.findViewById(R.id.fav_list);
	}

	static void tapRow(ListView list, int row) {
		// Position and id both get the row index, but getChildAt counts only children laid out on
		// screen, so row matches the data position only while the list is unscrolled.
		list.performItemClick(list.getChildAt(row), row, row);
		Robo.idle(100);
	}

	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			DevInfo d = (DevInfo) list.getItemAtPosition(i);
			// A group (level 0) shows its bare name and a channel shows "name/channel", so two
			// groups give "A B" and A's channels give "NYEYE/0 NYEYE/3"; trim drops the trailing
			// space, and an empty list gives "".
			sb.append(d.level == 0 ? d.devName : d.devName + "/" + d.currentChannel).append(' ');
		}
		return sb.toString().trim();
	}

	/** Starts AcSelectFavorite from the preview's favourite button, as the preview does. */
	static AcSelectFavorite addToFavorites(AcMain main, Intent[] started) {
		// The intent is stored in started[0] so the caller can later pass the picker's result back
		// through receiveResult with that same intent.
		main.findViewById(R.id.home_favorite).performClick();
		started[0] = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(AcSelectFavorite.class, started[0]).setup().get();
	}

	static DevInfo channel(String group, int ch) {
		// Every channel belongs to the same four-channel device on port 5050; only the channel
		// number ch and the group it belongs to differ.
		DevInfo d = new DevInfo(new DevInfo(1, 0, "NYEYE", "IVGS-000000-NYEYE", "admin", "", 1, 0), ch);
		d.setPort(5050);
		d.setChannelNum(4);
		d.level = 1;
		// parentid holds the group's name exactly as given, which is how Utils.GetChildList(favs,
		// "H") finds the channels of group H.
		d.parentid = group;
		return d;
	}

	static DevInfo group(String name) {
		DevInfo d = new DevInfo();
		d.devName = name;
		return d;
	}

	@Test
	public void aPlayingChannelAddedToANewGroupShowsPlaysAndIsKeptAfterARestart() {
		AcMain main = PreviewTest.play(2);
		Intent[] started = new Intent[1];
		AcSelectFavorite pick = addToFavorites(main, started);
		// Pressing add with an empty name must leave the picker open and set an error on the name
		// field; the second press, after "Gate" is typed, closes it.
		pick.findViewById(R.id.fav_select_add).performClick();
		assertFalse(pick.isFinishing());
		assertTrue(((EditText) pick.findViewById(R.id.fav_select_name)).getError() != null);
		((EditText) pick.findViewById(R.id.fav_select_name)).setText("Gate");
		pick.findViewById(R.id.fav_select_add).performClick();
		assertTrue(pick.isFinishing());
		// The picker ends with result code 0x77, and the main activity receives that same code.
		assertEquals(0x77, shadowOf(pick).getResultCode());
		shadowOf(main).receiveResult(started[0], 0x77, null);
		main.fgPreview.destroy();
		Robo.idle(1100);

		// A restart: a new process starts with an empty list and reads the favourites file.
		((AppMain) main.getApplication()).setFavoriteList(new ArrayList<DevInfo>());
		AcMain again = Robo.startApp().get();
		ListView list = favourites(again);
		// After the restart only the group "Gate" is listed; tapping it shows its single channel,
		// and tapping that channel switches to the preview and hides the favourites page.
		assertEquals("Gate", rows(list));
		tapRow(list, 0);
		assertEquals("NYEYE/2", rows(list));
		tapRow(list, 0);
		FgPreview p = again.fgPreview;
		assertTrue(p.isVisible());
		assertTrue(again.fgFavorite.isHidden());
		// Channel 2 shows in the status as "NYEYE_3", because the status counts channels from one.
		Robo.waitFor("NYEYE 3", 10000, () -> PreviewTest.status(p.canvas[0]).equals("Playing NYEYE_3")
				&& PreviewTest.frame(p.canvas[0]) != null);
		p.destroy();
	}

	@Test
	public void aCanvasThatIsNotPlayingIsNotAdded() {
		AcMain main = Robo.startApp().get();
		// Nothing is playing right after start, so the button only shows the preview_addfav toast
		// and starts no activity.
		main.findViewById(R.id.home_favorite).performClick();
		assertEquals(main.getString(R.string.preview_addfav), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void groupsThenTheirChannelsAndBackReturnsToTheGroups() {
		AcMain main = Robo.startApp().get();
		List<DevInfo> favs = ((AppMain) main.getApplication()).getFavoriteList();
		favs.add(group("A"));
		favs.add(channel("A", 0));
		favs.add(group("B"));
		favs.add(channel("B", 1));
		// A's channels 0 and 3 are added apart, with group B between them, yet the page lists the
		// groups first and shows both of A's channels together.
		favs.add(channel("A", 3));
		ListView list = favourites(main);
		assertEquals("A B", rows(list));
		// Walks B (row 1) and then A (row 0); each tap must go to level 1 with the group's name as
		// title, and each back must return to level 0 with no dialog.
		for (int g = 1; g >= 0; g--) {
			tapRow(list, g);
			assertEquals(1, main.fgFavorite.currentlevel);
			assertEquals(g == 0 ? "NYEYE/0 NYEYE/3" : "NYEYE/1", rows(list));
			assertEquals(g == 0 ? "A" : "B", ((TextView) main.fgFavorite.getView().findViewById(R.id.title_center)).getText().toString());
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			Robo.idle(100);
			assertEquals(0, main.fgFavorite.currentlevel);
			assertEquals("A B", rows(list));
			assertNull(ShadowDialog.getLatestDialog());
		}
		// Back at level 0 leaves the page, so a dialog is shown instead.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aGroupPlaysWholeAndAChannelOfItGoesToAnotherGroup() {
		AcMain main = Robo.startApp().get();
		List<DevInfo> favs = ((AppMain) main.getApplication()).getFavoriteList();
		favs.add(group("G"));
		favs.add(channel("G", 0));
		favs.add(channel("G", 1));
		favs.add(group("H"));
		ListView list = favourites(main);
		tapRow(list, 0);
		// Playing group G puts channel 0 on canvas 0 ("NYEYE_1") and channel 1 on canvas 1
		// ("NYEYE_2").
		main.findViewById(R.id.fav_play_group).performClick();
		Robo.idle(100);
		FgPreview p = main.fgPreview;
		assertTrue(p.isVisible());
		Robo.waitFor("both playing", 10000, () -> PreviewTest.status(p.canvas[0]).equals("Playing NYEYE_1")
				&& PreviewTest.status(p.canvas[1]).equals("Playing NYEYE_2"));
		// A tap 5 px inside canvas 1 selects it, so the favourite being added is channel 1.
		PreviewTest.tap(main.findViewById(R.id.preview_parent), p.canvas[1].getLeft() + 5, p.canvas[1].getTop() + 5);
		assertEquals(1, p.index);
		Intent[] started = new Intent[1];
		AcSelectFavorite pick = addToFavorites(main, started);
		ListView groups = pick.findViewById(R.id.fav_select_list);
		Robo.idle(100);
		assertEquals("G H", rows(groups));
		// Choosing the existing group H closes the picker at once without making a group, so there
		// are still two groups and H's first child carries channel 1.
		tapRow(groups, 1);
		assertTrue(pick.isFinishing());
		assertEquals(2, Utils.GetGroupList(favs).size());
		assertEquals(1, Utils.GetChildList(favs, "H").get(0).currentChannel);
		p.destroy();
	}
}
