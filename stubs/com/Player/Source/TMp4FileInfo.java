// Stand-in for the recorder SDK's TMp4FileInfo: facts about a recording kept on the phone.
package com.Player.Source;

public class TMp4FileInfo {
	public int fps;
	// length in ms
	public int totaltime;
	public int width;
	public int height;
}
