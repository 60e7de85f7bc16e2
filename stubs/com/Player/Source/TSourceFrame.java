// Stand-in for the recorder SDK's TSourceFrame: one video or audio frame from a recorder.
package com.Player.Source;

public class TSourceFrame {
	public int iLen;
	public byte[] iData;
	public int EncodeType;
	// recorded time of the frame, ms since 1970 (live: the time it was made)
	public long time;
}
