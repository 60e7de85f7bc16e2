// Stand-in for the recorder SDK's Date_Time: a date and time of day as the recorder sees it.
package com.Player.Source;

public class Date_Time {
	public short year;
	public short month;
	public byte day;
	public byte hour;
	public byte minute;
	public byte second;
	public short minsecond;
}
