// Stand-in for the recorder SDK's Utility: the date and time records used to seek.
package com.Player.Source;

public class Utility {
	public static class Owsp_DATE {
		public short m_year;
		public short m_month;
		public byte m_day;
	}

	public static class Owsp_TIME {
		public byte m_hour;
		public byte m_minute;
		public byte m_second;
	}
}
