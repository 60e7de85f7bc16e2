// Stand-in for the recorder SDK's TAlarmFrame: one alarm raised by a recorder.
package com.Player.Source;

public class TAlarmFrame {
	public String Address;
	public int Port;
	public short Channel;
	public short nAlarmType;
	public short year;
	public byte month;
	public byte day;
	public byte minute;
	public byte second;
}
