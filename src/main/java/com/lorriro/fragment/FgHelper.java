/*
 * Turns a fixed list of string ids into translated row titles and uses a tapped row's position
 * directly as an index into an array of activity classes. TITLES and PAGES must therefore keep the
 * same length and order: a title with no matching page would throw an index error when tapped. The
 * title bar's left button opens the sliding menu once one has been set.
 */
package com.lorriro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quanetia.R;
import com.lorriro.activity.AcHelperHtmlAbout;
import com.lorriro.activity.AcHelperHtmlDeclare;
import com.lorriro.activity.AcHelperHtmlDeviceManage;
import com.lorriro.activity.AcHelperHtmlFav;
import com.lorriro.activity.AcHelperHtmlLocalfile;
import com.lorriro.activity.AcHelperHtmlNewFeatures;
import com.lorriro.activity.AcHelperHtmlPlayback;
import com.lorriro.activity.AcHelperHtmlPreview;
import com.lorriro.slidingmenu.lib.SlidingMenu;

/**
 * Help: lists the help pages; a row opens its page.
 */
public class FgHelper extends Fragment {
	// Row titles and the activities they open, in the same order.
	private static final int[] TITLES = { R.string.main_category_preview,
			R.string.main_category_playback, R.string.main_category_dev_manage,
			R.string.main_category_local_files, R.string.main_category_favorite,
			R.string.help_new_function_about, R.string.help_declare, R.string.help_title_about };
	/**
	 * Eight entries each; the class at index i opens for row i of TITLES.
	 */
	private static final Class<?>[] PAGES = { AcHelperHtmlPreview.class,
			AcHelperHtmlPlayback.class, AcHelperHtmlDeviceManage.class,
			AcHelperHtmlLocalfile.class, AcHelperHtmlFav.class, AcHelperHtmlNewFeatures.class,
			AcHelperHtmlDeclare.class, AcHelperHtmlAbout.class };
	/**
	 * The menu button does nothing while this is null.
	 */
	private SlidingMenu sm;

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built anew on every call; nothing is kept between calls.
		View view = inflater.inflate(R.layout.fg_helper, container, false);
		view.findViewById(R.id.helper_title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sm != null)
					sm.showMenu();
			}
		});

		// Resolved here rather than in the static array because getString needs the attached
		// fragment's resources.
		String[] titles = new String[TITLES.length];
		for (int i = 0; i < TITLES.length; i++)
			titles[i] = getString(TITLES[i]);
		ListView list = (ListView) view.findViewById(R.id.helper_list);
		// ArrayAdapter given only a layout id puts each string into that layout, so fg_helper_item
		// must have a TextView as its root.
		list.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.fg_helper_item, titles));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The list has no header rows, so position 0 is the first title and maps straight
				// to PAGES[0].
				startActivity(new Intent(getActivity(), PAGES[position]));
			}
		});
		return view;
	}
}
