// Stand-in for the recorder SDK's TVideoFile: one recording on a recorder (channel and time window).
package com.Player.Source;

public class TVideoFile {
	public short Channel;
	public int nFileSize;
	public int nFileType;
	public String FileName;
	// start of the recording
	public short syear;
	public short smonth;
	public byte sday;
	public byte shour;
	public byte sminute;
	public byte ssecond;
	// end of the recording
	public short eyear;
	public short emonth;
	public byte eday;
	public byte ehour;
	public byte eminute;
	public byte esecond;
}
