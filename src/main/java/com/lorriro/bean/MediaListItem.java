package com.lorriro.bean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One local snapshot or recording: its full path, plus the name, date and size a list row shows.
 */
public class MediaListItem {
	public String fileName;// 完整路径
	public String name;// 文件名
	public long time;// 修改时间(毫秒)
	public long size;// 字节

	public MediaListItem(File file) {
		fileName = file.getAbsolutePath();
		name = file.getName();
		time = file.lastModified();
		size = file.length();
	}

	public String getFileName() {
		return fileName;
	}

	public String getName() {
		return name;
	}

	/** The date as yyyy-MM-dd HH:mm:ss. */
	public String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
	}

	/** The size in B, KB or MB, e.g. 1536 gives "1.5 KB". */
	public String getSize() {
		if (size < 1024) {
			return size + " B";
		} else if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.1f KB", size / 1024f);
		}
		return String.format(Locale.US, "%.1f MB", size / (1024f * 1024f));
	}

	/**
	 * The files in dir whose names end with one of the suffixes (any case), newest first; files
	 * with the same time are ordered by name, the larger first, since the names are time stamps.
	 * A missing folder gives an empty list.
	 */
	public static List<MediaListItem> list(String dir, String... suffixes) {
		List<MediaListItem> items = new ArrayList<MediaListItem>();
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return items;
		}
		for (File f : files) {
			if (!f.isFile()) {
				continue;
			}
			String lower = f.getName().toLowerCase(Locale.US);
			for (String s : suffixes) {
				if (lower.endsWith(s)) {
					items.add(new MediaListItem(f));
					break;
				}
			}
		}
		Collections.sort(items, new Comparator<MediaListItem>() {
			@Override
			public int compare(MediaListItem a, MediaListItem b) {
				if (a.time != b.time) {
					return a.time > b.time ? -1 : 1;
				}
				return b.name.compareTo(a.name);
			}
		});
		return items;
	}
}
