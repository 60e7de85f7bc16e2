/*
 * Splits a flat DevInfo list into a two-level tree. Level 0 entries are groups, and level 1
 * entries whose parentid equals a given id are that group's children. Both methods return new
 * lists in input order.
 */
package com.lorriro.helper;

import com.lorriro.bean.DevInfo;

import java.util.ArrayList;
import java.util.List;

public class Utils {
	public static List<DevInfo> GetGroupList(List<DevInfo> list) {
		List<DevInfo> mylist = new ArrayList<DevInfo>();
		// A null list yields an empty list.
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				DevInfo info = list.get(i);
				// 如果当前节点的Level=0。就证明它是根节点，就添加到分组List里面。
				if (info.level == 0) {
					mylist.add(info);
				}
			}
			return mylist;
		} else {
			return mylist;
		}
	}

	public static List<DevInfo> GetChildList(List<DevInfo> list, String parentid) {
		List<DevInfo> mylist = new ArrayList<DevInfo>();

		for (int i = 0; i < list.size(); i++) {
			DevInfo info = list.get(i);
			// 如果当前节点的Level=1,并且父节点id=当前id。这就证明它是当前根节点的子节点。添加到列表里面
			if (info.level == 1 && parentid.equals(info.parentid)) {
				mylist.add(info);
			}
		}

		return mylist;
	}
}
