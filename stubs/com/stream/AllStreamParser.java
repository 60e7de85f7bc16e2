// Stand-in for the recorder SDK's stream parser, and for the recorder itself: it answers in the
// same process, with no network, for the recorders listed in recorders.properties. It draws its
// video frames, makes a tone as sound, keeps PTZ positions and holds a recording for every hour.
package com.stream;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.Player.Source.Date_Time;
import com.Player.Source.TAlarmFrame;
import com.Player.Source.TDeviceInfor_SHTL;
import com.Player.Source.TGprsFrame_SHTL;
import com.Player.Source.TMp4FileInfo;
import com.Player.Source.TParserurl_HBGK;
import com.Player.Source.TSourceFrame;
import com.Player.Source.TVideoFile;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class AllStreamParser {
	static final long HOUR = 3600 * 1000L;
	// background colour per channel
	static final int[] COLORS = { 0xFF1E3A5F, 0xFF5F1E1E, 0xFF1E5F2A, 0xFF5F4B1E, 0xFF4B1E5F,
			0xFF1E5A5F, 0xFF5F1E4A, 0xFF3A3A3A };
	// pan, tilt, zoom, focus, iris per "recorder/channel"; kept across sessions
	static final Map<String, int[]> PTZ = new HashMap<String, int[]>();

	int type;
	volatile int status = 4;
	int loginStatus = 0;
	String recId, recName;
	int chanNum, chan, stream;
	long since;
	boolean live;
	// playback: recorded time at the anchor, wall time of the anchor, end of the window
	long pos, anchor, winEnd;
	long lastVideo, lastAudio;
	double phase;
	boolean talk;
	long talkBytes;
	SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	// only for ReleaseIdleClient
	public AllStreamParser() { }

	// 29 = recorder by address and port, 30 = by serial
	public AllStreamParser(int type) { this.type = type; }

	static Properties load() {
		Properties p = new Properties();
		String f = System.getProperty("recorders.file");
		try {
			InputStream in = f != null ? new FileInputStream(f)
					: AllStreamParser.class.getResourceAsStream("/recorders.properties");
			if (in != null) {
				p.load(in);
				in.close();
			}
		} catch (Exception e) {
			Log.e("AllStreamParser", "recorders not read: " + e);
		}
		return p;
	}

	public int Prepare(String addr, int port, String user, String pwd, int channel, int streamType) {
		return Prepare(addr, port, user, pwd, channel, streamType, null);
	}

	public int Prepare(String addr, int port, String user, String pwd, int channel, int streamType,
			String imsi) {
		Properties p = load();
		for (String id : p.getProperty("recorders", "").split(",")) {
			id = id.trim();
			boolean hit = type == 30 ? p.getProperty(id + ".serial", "").equals(addr)
					: p.getProperty(id + ".address", "").equals(addr)
							&& p.getProperty(id + ".port", "").equals(String.valueOf(port));
			if (id.length() == 0 || !hit) {
				continue;
			}
			for (String u : p.getProperty(id + ".users", "").split(",")) {
				String[] f = u.trim().split(":", -1);
				if (f.length < 3 || !f[0].equals(user)) {
					continue;
				}
				if (!f[1].equals(pwd == null ? "" : pwd)) {
					break;
				}
				if (!f[2].equals("watch")) {
					status = -20;
					return -20;
				}
				recId = id;
				recName = p.getProperty(id + ".name", id);
				chanNum = Integer.parseInt(p.getProperty(id + ".channels", "1"));
				try {
					since = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
							.parse(p.getProperty(id + ".since")).getTime();
				} catch (Exception e) {
					since = System.currentTimeMillis();
				}
				chan = channel;
				stream = streamType;
				loginStatus = 10;
				status = 5;
				return 1;
			}
			// unknown user or wrong password
			status = -1;
			return -1;
		}
		status = 3;
		return 0;
	}

	public int GetStatus() { return status; }
	public int GetLoginStatus() { return loginStatus; }
	public int GetChannelNum() { return chanNum; }

	public synchronized int Play() {
		if (loginStatus != 10) {
			return 0;
		}
		live = true;
		status = 1;
		return 1;
	}

	public int Play(TVideoFile f) {
		if (loginStatus != 10) {
			return 0;
		}
		chan = f.Channel;
		return startPlayback(toMs(f.syear, f.smonth, f.sday, f.shour, f.sminute, f.ssecond),
				toMs(f.eyear, f.emonth, f.eday, f.ehour, f.eminute, f.esecond));
	}

	public int PlayBackByTime(Date_Time s, Date_Time e) {
		if (loginStatus != 10) {
			return 0;
		}
		return startPlayback(toMs(s.year, s.month, s.day, s.hour, s.minute, s.second),
				toMs(e.year, e.month, e.day, e.hour, e.minute, e.second));
	}

	synchronized int startPlayback(long start, long end) {
		live = false;
		pos = Math.max(start, since);
		anchor = System.currentTimeMillis();
		winEnd = end;
		status = 1;
		return 1;
	}

	static long toMs(int y, int mo, int d, int h, int mi, int s) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, mo - 1, d, h, mi, s);
		return c.getTimeInMillis();
	}

	// recorded time now being played
	synchronized long playTime() {
		return status == 1 ? pos + System.currentTimeMillis() - anchor : pos;
	}

	public synchronized int Seek(Date_Time t) {
		if (!live && (status == 1 || status == 6 || status == -15)) {
			long target;
			if (t.year == 0) {
				// a zero date means the day being played; day counts whole days on from it
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(playTime());
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				target = c.getTimeInMillis()
						+ ((t.day * 24L + t.hour) * 3600 + t.minute * 60 + t.second) * 1000;
			} else {
				target = toMs(t.year, t.month, t.day, t.hour, t.minute, t.second);
			}
			// as on a recorder, the seek lands on the last key frame before that time (one every 4 s)
			target -= 1000 + Math.floorMod(target - 1000, 4000);
			boolean paused = status == 6;
			pos = Math.max(target, since);
			anchor = System.currentTimeMillis();
			status = paused ? 6 : 1;
		}
		return 1;
	}

	public synchronized void Pause() {
		if (status == 1) {
			pos = playTime();
			status = 6;
		}
	}

	public synchronized void Resume() {
		if (status == 6) {
			anchor = System.currentTimeMillis();
			status = 1;
		}
	}

	public int SwitchChannel(int ch) {
		chan = ch;
		return 1;
	}

	// a freshly drawn JPEG every 250 ms while playing, else iLen 0
	public TSourceFrame GetNextVideoFrame(ByteBuffer buf) {
		TSourceFrame f = new TSourceFrame();
		long now = System.currentTimeMillis();
		if (status != 1 || now - lastVideo < 250) {
			return f;
		}
		lastVideo = now;
		long t = live ? now : playTime();
		if (!live && (t >= winEnd || t >= now)) {
			// past the window: the recording is over
			status = -15;
			return f;
		}
		byte[] jpg = draw(t);
		buf.position(0);
		buf.put(jpg);
		f.iLen = jpg.length;
		f.time = t;
		return f;
	}

	byte[] draw(long t) {
		int w = stream == 0 ? 640 : 320, h = stream == 0 ? 360 : 180;
		int[] p = ptz(chan);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.drawColor(COLORS[Math.abs(chan) % COLORS.length]);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// a ring marker that follows pan (right) and tilt (up)
		paint.setColor(Color.YELLOW);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(h / 60f);
		float x = Math.floorMod(w / 2 + p[0] * w / 32, w), y = Math.floorMod(h / 2 - p[1] * h / 18, h);
		c.drawCircle(x, y, h / 14f, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setTextSize(h / 10f);
		String[] lines = { recName, "CH " + (chan + 1) + "  " + (stream == 0 ? "main" : "extra"),
				fmt.format(new Date(t)),
				"P " + p[0] + "  T " + p[1] + "  Z " + p[2] + "  F " + p[3] + "  I " + p[4] };
		for (int i = 0; i < lines.length; i++) {
			c.drawText(lines[i], w / 20f, h * (i + 1) / 6f, paint);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
		bmp.recycle();
		return out.toByteArray();
	}

	// 160 ms of a 440 Hz tone, 16-bit mono PCM at 8 kHz, while playing
	public TSourceFrame GetNextAudioFrame(ByteBuffer buf) {
		TSourceFrame f = new TSourceFrame();
		long now = System.currentTimeMillis();
		if (status != 1 || now - lastAudio < 160) {
			return f;
		}
		lastAudio = now;
		buf.position(0);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < 1280; i++) {
			phase += 2 * Math.PI * 440 / 8000;
			buf.putShort((short) (Math.sin(phase) * 8000));
		}
		f.iLen = 2560;
		f.EncodeType = 0;
		f.time = live ? now : playTime();
		return f;
	}

	int[] ptz(int ch) {
		synchronized (PTZ) {
			int[] p = PTZ.get(recId + "/" + ch);
			if (p == null) {
				p = new int[5];
				PTZ.put(recId + "/" + ch, p);
			}
			return p;
		}
	}

	// one step per direction, zoom, focus or iris command; 0 (stop) does nothing
	public int SetPtzCmdEx(int cmd, int data, int ch) {
		if (loginStatus != 10) {
			return 0;
		}
		int[] p = ptz(ch);
		synchronized (PTZ) {
			switch (cmd) {
			case 9: p[1]++; break;
			case 10: p[1]--; break;
			case 11: p[0]--; break;
			case 12: p[0]++; break;
			case 21: p[0]--; p[1]++; break;
			case 22: p[0]--; p[1]--; break;
			case 23: p[0]++; p[1]++; break;
			case 24: p[0]++; p[1]--; break;
			case 5: p[2]--; break;
			case 6: p[2]++; break;
			case 7: p[3]++; break;
			case 8: p[3]--; break;
			case 13: p[4]++; break;
			case 14: p[4]--; break;
			}
		}
		return 1;
	}

	public int SetPtzCmd(int cmd, int data, int ch) { return SetPtzCmdEx(cmd, data, ch); }

	// hour recordings of a channel overlapping [start, end), from since up to now
	public int CountRecordings(Date_Time s, Date_Time e, int ch) {
		if (loginStatus != 10) {
			return status;
		}
		if (ch < 0 || ch >= chanNum) {
			return 0;
		}
		long start = toMs(s.year, s.month, s.day, s.hour, s.minute, s.second);
		long end = Math.min(toMs(e.year, e.month, e.day, e.hour, e.minute, e.second),
				System.currentTimeMillis());
		long first = Math.max(0, Math.floorDiv(start - since, HOUR));
		long last = -Math.floorDiv(since - end, HOUR) - 1;
		return (int) Math.max(0, last - first + 1);
	}

	public int StartPPtTalk() {
		talk = loginStatus == 10;
		return talk ? 1 : 0;
	}

	public int StopPPtTalk() {
		talk = false;
		return 1;
	}

	public int GetPPTStatus() { return talk ? 1 : 0; }

	// counts what the phone says to the recorder
	public int SendPPTAudio(ByteBuffer data, int len, int isEncode) {
		if (!talk) {
			return 0;
		}
		talkBytes += len;
		return len;
	}

	public TAlarmFrame GetOneAlarm() { return null; }

	public void Stop() {
		status = 2;
		talk = false;
	}

	public void Cleanup() {
		loginStatus = 0;
		recId = null;
	}

	public void ReleaseIdleClient() { }

	// the rest does nothing on the stand-in recorders
	public int RebootDevice() { return 1; }
	public void Open232Comm() { }
	public void Close232Comm() { }
	public void Set232Comm(int baudrate, int databit) { }
	public int Send232Data(ByteBuffer data, int len) { return 0; }
	public int Send232DataEx(ByteBuffer data, int len, ByteBuffer back) { return 0; }
	public void Open485Comm() { }
	public void Close485Comm() { }
	public void Set485Comm(int baudrate, int databit) { }
	public int Send485Data(ByteBuffer data, int len) { return 0; }
	public int OpenAudio() { return 1; }
	public int CloseAudio() { return 1; }
	public int SetNetPPPoE(int param) { return 0; }
	public int SynSysTime() { return 1; }
	public int SynSysTimeEx(int y, int mo, int d, int h, int mi, int s) { return 1; }
	public int GetVideoQuarity() { return 0; }
	public int SetVideoQuarity(int q) { return 1; }
	public int ControlMp4PlaySpeed(int speed) { return 1; }
	public TMp4FileInfo GetMp4FileInfo(String name) { return null; }
	public int GetNatNetworkStatus() { return 1; }
	public int GetNatProxy() { return 0; }
	public TParserurl_HBGK GetDealWithURL(String url, int utf8orgbk) { return null; }
	public TDeviceInfor_SHTL GetNextDevice() { return null; }
	public TGprsFrame_SHTL GetNextGpsInfo() { return null; }
	public int SendCmdToGetKeyFrame() { return 1; }
	public int GetVideoFrameLeft() { return 0; }
	public int GetAudioFrameLeft() { return 0; }
	public void SetCompanyIdentity(String id) { }
	public void SetPackageName(String name) { }
	public void SetP2PorDDNSServer(String server) { }
	public String GetP2PorDDNSServer(String udid) { return null; }
}
