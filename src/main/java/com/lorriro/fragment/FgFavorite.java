/*
 * The page keeps one inflated view and one adapter for its whole life, and each change of state
 * goes through the same two steps. First, reload replaces list with either the groups or one
 * group's channels, both built from AppMain's favorites. Then show hands list to the adapter and
 * sets the title and the two level-1 buttons. currentlevel and groupName are the only navigation
 * state. The row listener, the back button and AcMain's message each change that state before
 * redrawing, and showing the page again rereads the favorites.
 */
package com.lorriro.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanetia.R;
import com.lorriro.AppMain;
import com.lorriro.adapter.FavoriteAdapter;
import com.lorriro.bean.DevInfo;
import com.lorriro.helper.AddToPlayListener;
import com.lorriro.helper.Utils;
import com.lorriro.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The favorites page. Level 0 lists the groups, level 1 the channels of the opened group. A
 * channel plays on its own; "play all" plays the group's first 16 channels.
 */
public class FgFavorite extends Fragment
{
	/**
	 * Only 0 and 1 are set here: reload loads groups for 0 and channels for anything else, while
	 * show treats only 1 as the group level.
	 */
	public int currentlevel = 0;
	/**
	 * Each reload replaces this list rather than refilling it, so the adapter gets the new object
	 * through refresh, and any older reference keeps stale rows.
	 */
	public List<DevInfo> list = new ArrayList<DevInfo>();

	private SlidingMenu sm;
	private AddToPlayListener listener;
	private AppMain appMain;
	private View view;
	private FavoriteAdapter adapter;
	private TextView title_center;
	private View btnBack, btnPlayGroup;
	// The group opened at level 1.
	private String groupName;

	/**
	 * Message 1 shows list (AcMain also sends it after setting list and currentlevel on back).
	 */
	public Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				show();
			}
		}
	};

	public void setSm(SlidingMenu sm)
	{
		this.sm = sm;
	}

	public void setAddToPlayListener(AddToPlayListener listener)
	{
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Fetched on every call because reload reads the favorites through it.
		appMain = (AppMain) getActivity().getApplication();
		// The view is inflated and wired only once; later calls reuse it and keep the level and
		// rows the user left.
		if (view == null)
		{
			view = inflater.inflate(R.layout.fg_favorite, container, false);
			initView();
		}
		// A reused view may still sit in its old container, and returning it still attached would
		// make the new parent's addView throw.
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null)
		{
			p.removeView(view);
		}
		return view;
	}

	private void initView()
	{
		title_center = (TextView) view.findViewById(R.id.title_center);
		btnBack = view.findViewById(R.id.fav_back);
		btnPlayGroup = view.findViewById(R.id.fav_play_group);
		ListView listView = (ListView) view.findViewById(R.id.fav_list);
		// The empty view shows whenever the current level has no rows, for example when there are
		// no favorites at all.
		listView.setEmptyView(view.findViewById(R.id.fav_empty));
		// The adapter starts on the initial empty list; the reload at the end of initView swaps in
		// the real rows.
		adapter = new FavoriteAdapter(getActivity(), list);
		listView.setAdapter(adapter);

		view.findViewById(R.id.title_left_image).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Stays null until setSm is called, and until then the button does nothing.
				if (sm != null)
				{
					sm.showMenu();
				}
			}
		});
		btnBack.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Back always returns to the group list, rebuilt from the current favorites.
				currentlevel = 0;
				reload();
			}
		});
		btnPlayGroup.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// At most 16 channels, one a canvas.
				DevInfo[] infos = new DevInfo[Math.min(list.size(), 16)];
				// Copies channels in list order, so a group of 20 plays entries 0 to 15 and leaves
				// out the last four.
				for (int i = 0; i < infos.length; i++)
				{
					infos[i] = list.get(i);
				}
				// An empty group sends nothing.
				if (listener != null && infos.length > 0)
				{
					listener.addToPlay(infos);
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// position indexes list, which matches the rows because show refreshes the adapter
				// with this same list.
				DevInfo info = list.get(position);
				if (currentlevel == 0)
				{
					// At level 0 a row stands for a group, and its devName is the name later
					// passed to GetChildList.
					groupName = info.devName;
					currentlevel = 1;
					reload();
				}
				else if (listener != null)
				{
					// At level 1 a tap plays that one channel.
					listener.addToPlay(info);
				}
			}
		});
		reload();
	}

	/**
	 * Reads the groups, or the opened group's channels, from AppMain's list and shows them.
	 */
	private void reload()
	{
		if (currentlevel == 0)
		{
			list = Utils.GetGroupList(appMain.getFavoriteList());
		}
		else
		{
			list = Utils.GetChildList(appMain.getFavoriteList(), groupName);
		}
		show();
	}

	private void show()
	{
		// Before initView has run there are no views to update, so a message arriving early draws
		// nothing.
		if (adapter == null)
		{
			return;
		}
		adapter.refresh(list);
		boolean inGroup = currentlevel == 1;
		// Level 1 titles the page with the group name; level 0 uses the fixed favorites title.
		title_center.setText(inGroup ? groupName : getString(R.string.main_category_favorite));
		btnBack.setVisibility(inGroup ? View.VISIBLE : View.GONE);
		btnPlayGroup.setVisibility(inGroup ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		// Favorites may have been added from preview meanwhile.
		if (!hidden && adapter != null)
		{
			reload();
		}
	}
}
