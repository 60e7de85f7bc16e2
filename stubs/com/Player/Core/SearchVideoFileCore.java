// Stand-in for the recorder SDK's SearchVideoFileCore: searches a recorder's recordings. It asks
// the stand-in recorders (AllStreamParser), which hold one recording per hour.
package com.Player.Core;

import android.content.Context;

import com.Player.Source.Date_Time;
import com.stream.AllStreamParser;

public class SearchVideoFileCore {
	int type, port;
	String addr, user, pwd;

	// 29 = recorder by address, 30 = by serial
	public SearchVideoFileCore(Context context, int type) {
		this.type = type;
	}

	public void InitParam(String addr, int port, String user, String pwd) {
		this.addr = addr;
		this.port = port;
		this.user = user;
		this.pwd = pwd;
	}

	// the number of recordings of the channel overlapping the window; 0 or less on failure
	public int StartSearch(Date_Time start, Date_Time end, int channel, int fileType) {
		AllStreamParser parser = new AllStreamParser(type);
		int ret = parser.Prepare(addr, port, user, pwd, channel, 1, null);
		if (ret > 0) {
			ret = parser.CountRecordings(start, end, channel);
		}
		parser.Stop();
		parser.Cleanup();
		return ret;
	}

	public void StopSearch() {
	}
}
