// Stand-in for the recorder SDK's PlayerCore: the player behind a video canvas. Types 29 (recorder
// by address) and 30 (by serial) play through the project's AllSource, a new one per session;
// type 103 plays a recording kept on the phone (the frame file that SetSnapVideo writes).
package com.Player.Core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.Player.Source.AllSource;
import com.Player.Source.TAlarmFrame;
import com.Player.Source.TMp4FileInfo;
import com.Player.Source.TSourceFrame;
import com.Player.Source.TVideoFile;
import com.Player.Source.Utility;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PlayerCore {
	public Context mContext;
	public String CompanyIdentity;
	public String P2PorDDNSserver;
	public String myAdrress;
	public int StreamParserType;
	public boolean IsPausing;
	public boolean IsPPTaudio;
	public static TAlarmFrame LastAlarmFrame = new TAlarmFrame();
	public static PlayerCore LastAlarmPlayer;
	public static int AlarmBetweenIndex = 30;

	// head of a recording file; then per frame: time (ms), length, JPEG bytes
	static final int MAGIC = 0x53565231;
	// frames go to the views on the main thread, attached or not
	final Handler main = new Handler(Looper.getMainLooper());

	int port, streamType, playModel, playSpeed = 100;
	String user, pwd, albumPath = "", videoPath = "";
	boolean alarmUpdate = true;
	volatile boolean audioOpen, snapPicture;
	// state while no session runs: 0 never played, 2 stopped
	volatile int state = 0;
	volatile Session session;
	volatile Thread talkThread;
	// time of the last shown frame, and of a local recording's first frame
	volatile long shownTime, fileStart;
	DataOutputStream record;

	public PlayerCore(Context context, int type) {
		mContext = context;
		StreamParserType = type;
	}

	// only stores; addr is a recorder's address or serial, or the file for type 103
	public void InitParam(String addr, int port, String user, String pwd, int streamType) {
		myAdrress = addr;
		this.port = port;
		this.user = user;
		this.pwd = pwd;
		this.streamType = streamType;
	}

	// one login, live or playback session, or local play, on its own thread
	class Session extends Thread {
		AllSource src;
		TVideoFile file;
		ImageView view;
		boolean login;
		volatile boolean alive = true, starting = true, release;
		volatile int localState = 1;
		volatile long seekTo = -1;

		Session(int ch, TVideoFile file, ImageView view, boolean login) {
			this.file = file;
			this.view = view;
			this.login = login;
			if (StreamParserType != 103) {
				src = new AllSource(StreamParserType);
				src.InitParam(PlayerCore.this);
				if (myAdrress != null) {
					src.SetDvrInfo(myAdrress, port, user, pwd, streamType);
				}
				src.SetCurChanel(ch);
				src.SetAlarmAutoUpdate(alarmUpdate);
			}
		}

		public void run() {
			if (src == null) {
				playLocal();
				return;
			}
			boolean ok = login ? src.Login() : file != null ? src.Play(file) : src.Play();
			starting = false;
			AudioTrack track = null;
			try {
				while (alive) {
					if (ok && !login) {
						TSourceFrame f = src.GetNextVideoFrame();
						if (f != null) {
							show(this, f.iData, f.time);
						}
						track = sound(track);
					}
					Thread.sleep(30);
				}
			} catch (Exception e) {
				Log.e("PlayerCore", "session ended: " + e);
			}
			if (track != null) {
				track.release();
			}
			if (release) {
				src.StopandRelease();
			} else {
				src.Stop();
			}
		}

		// plays the recorder's sound frames while sound is open
		AudioTrack sound(AudioTrack track) {
			if (!audioOpen) {
				if (track != null) {
					track.release();
				}
				return null;
			}
			TSourceFrame a = src.GetNextAudioFrame();
			if (a == null || a.iData == null) {
				return track;
			}
			try {
				if (track == null) {
					int min = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO,
							AudioFormat.ENCODING_PCM_16BIT);
					track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
							AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 8192), AudioTrack.MODE_STREAM);
					track.play();
				}
				track.write(a.iData, 0, a.iLen);
			} catch (Exception e) {
				Log.e("PlayerCore", "no sound: " + e);
			}
			return track;
		}

		// shows a recording's frames at their recorded pace; -15 after the last one
		void playLocal() {
			List<long[]> idx = index(myAdrress);
			starting = false;
			if (idx == null || idx.isEmpty()) {
				localState = 3;
				return;
			}
			fileStart = shownTime = idx.get(0)[1];
			try {
				RandomAccessFile raf = new RandomAccessFile(myAdrress, "r");
				try {
					int i = 0;
					long pos = 0, last = System.currentTimeMillis();
					while (alive) {
						long now = System.currentTimeMillis();
						if (localState == 1) {
							pos += now - last;
						}
						last = now;
						long sk = seekTo;
						if (sk >= 0) {
							seekTo = -1;
							pos = sk;
							for (i = 0; i < idx.size() && idx.get(i)[1] - fileStart < sk; i++) {
							}
							if (localState == -15) {
								localState = IsPausing ? 6 : 1;
							}
						}
						int j = -1;
						while (localState == 1 && i < idx.size() && idx.get(i)[1] - fileStart <= pos) {
							j = i++;
						}
						if (j >= 0) {
							show(this, read(raf, idx.get(j)), idx.get(j)[1]);
						}
						if (localState == 1 && i >= idx.size()) {
							localState = -15;
						}
						Thread.sleep(20);
					}
				} finally {
					raf.close();
				}
			} catch (Exception e) {
				Log.e("PlayerCore", "local play ended: " + e);
			}
		}
	}

	// frames of a recording file: {data offset, time, length}; null when not readable
	static List<long[]> index(String name) {
		List<long[]> idx = new ArrayList<long[]>();
		try {
			RandomAccessFile f = new RandomAccessFile(name, "r");
			try {
				if (f.length() < 4 || f.readInt() != MAGIC) {
					return null;
				}
				long off = 4, size = f.length();
				while (off + 12 <= size) {
					f.seek(off);
					long t = f.readLong();
					int len = f.readInt();
					if (len <= 0 || off + 12 + len > size) {
						break;
					}
					idx.add(new long[] { off + 12, t, len });
					off += 12 + len;
				}
			} finally {
				f.close();
			}
		} catch (IOException e) {
			return null;
		}
		return idx;
	}

	static byte[] read(RandomAccessFile f, long[] e) throws IOException {
		byte[] b = new byte[(int) e[2]];
		f.seek(e[0]);
		f.readFully(b);
		return b;
	}

	// shows a frame of the current session; takes a snapshot or records it when asked
	void show(Session s, byte[] jpg, long time) {
		if (s != session) {
			return;
		}
		shownTime = time;
		if (snapPicture) {
			snapPicture = false;
			try {
				new File(albumPath).mkdirs();
				FileOutputStream out = new FileOutputStream(albumPath
						+ new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()) + ".jpg");
				out.write(jpg);
				out.close();
			} catch (IOException e) {
				Log.e("PlayerCore", "snapshot failed: " + e);
			}
		}
		keep(jpg, time);
		final Bitmap bmp = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
		final ImageView v = s.view;
		if (bmp != null && v != null) {
			main.post(new Runnable() {
				public void run() {
					v.setImageBitmap(bmp);
				}
			});
		}
	}

	synchronized void keep(byte[] jpg, long time) {
		if (record != null) {
			try {
				record.writeLong(time);
				record.writeInt(jpg.length);
				record.write(jpg);
			} catch (IOException e) {
				SetSnapVideo(false, null);
			}
		}
	}

	// a new session replaces the old one, which stops its source on its own thread
	synchronized void start(Session s) {
		end(false);
		IsPausing = false;
		shownTime = 0;
		session = s;
		s.start();
	}

	synchronized void end(boolean release) {
		Session s = session;
		if (s != null) {
			s.release = release;
			s.alive = false;
		}
		session = null;
		talkThread = null;
		IsPPTaudio = false;
	}

	public void Login() { start(new Session(0, null, null, true)); }
	public void Play(int channel, ImageView view) { start(new Session(channel, null, view, false)); }
	public void Play(TVideoFile file, ImageView view) { start(new Session(file.Channel, file, view, false)); }

	public void Stop() { stop(false); }
	public void StopandRelease() { stop(true); }

	// ends the session and a running recording: state 2
	synchronized void stop(boolean release) {
		end(release);
		SetSnapVideo(false, null);
		IsPausing = false;
		state = 2;
	}

	public int GetPlayerState() {
		Session s = session;
		if (s == null) {
			return state;
		}
		if (s.src == null) {
			return s.localState;
		}
		// AllSource reports 2 while it clears up before connecting
		int st = s.src.GetSourceState();
		return s.starting && st == 2 ? 4 : st;
	}

	public int GetLoginState() {
		Session s = session;
		return s == null || s.src == null ? 0 : s.src.GetSourceLoginState();
	}

	public int GetMaxChannel() {
		Session s = session;
		return s == null || s.src == null ? 0 : s.src.GetChanelnum();
	}

	// local: seconds from the file start; recorder: time of day of the last shown frame
	public int GetCurrentPlayTime() {
		long t = shownTime;
		if (StreamParserType == 103) {
			return (int) ((t - fileStart) / 1000);
		}
		if (t == 0) {
			return 0;
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
	}

	public void SetCurrentPlayTime(int sec) {
		Session s = session;
		if (s != null && s.src == null) {
			s.seekTo = sec * 1000L;
			shownTime = fileStart + sec * 1000L;
		}
	}

	public int SeekVideoFile(Utility.Owsp_DATE date, Utility.Owsp_TIME time, int sec) {
		Session s = session;
		if (s != null && s.src == null) {
			SetCurrentPlayTime(sec);
			return 1;
		}
		return s != null ? s.src.Seek(date, time, sec) : 0;
	}

	public void Pause() {
		Session s = session;
		if (s != null) {
			IsPausing = true;
			if (s.src != null) {
				s.src.Pause();
			} else if (s.localState == 1) {
				s.localState = 6;
			}
		}
	}

	public void Resume() {
		Session s = session;
		IsPausing = false;
		if (s != null) {
			if (s.src != null) {
				s.src.Resume();
			} else if (s.localState == 6) {
				s.localState = 1;
			}
		}
	}

	public void SetPtzEx(int cmd, int data) {
		Session s = session;
		if (s != null && s.src != null) {
			s.src.SetPtzEx(cmd, data);
		}
	}

	// restarts a running live session with the new stream type
	public void switchMediaStream(int channel, ImageView view, int type) {
		streamType = type;
		Session s = session;
		if (s != null && s.src != null && s.file == null && !s.login) {
			Play(channel, view);
		}
	}

	public void SetPlayModel(int model) { playModel = model; }
	public void SetAlarmAutoUpdate(boolean update) { alarmUpdate = update; }
	public void ControlMp4PlaySpeed(int speed) { playSpeed = speed; }
	public void SetAlbumPath(String path) { albumPath = path; }
	public void SetVideoPath(String path) { videoPath = path; }
	public void SetSnapPicture(boolean snap) { snapPicture = snap; }

	// records shown frames to <video path><prefix><yyyyMMddHHmmss>.mp4 until called with false
	public synchronized void SetSnapVideo(boolean on, String prefix) {
		try {
			if (!on && record != null) {
				record.close();
				record = null;
			} else if (on && record == null) {
				new File(videoPath).mkdirs();
				record = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(videoPath + prefix
						+ new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".mp4")));
				record.writeInt(MAGIC);
			}
		} catch (IOException e) {
			Log.e("PlayerCore", "recording failed: " + e);
			record = null;
		}
	}

	public synchronized boolean GetIsSnapVideo() { return record != null; }
	public void OpenAudio() { audioOpen = true; }
	public void CloseAudio() { audioOpen = false; }

	// fps, length (ms) and size of a recording file; null when not readable
	public TMp4FileInfo GetMp4FileInfo(String name) {
		List<long[]> idx = index(name);
		if (idx == null || idx.isEmpty()) {
			return null;
		}
		TMp4FileInfo info = new TMp4FileInfo();
		info.totaltime = (int) (idx.get(idx.size() - 1)[1] - idx.get(0)[1]);
		info.fps = info.totaltime > 0 ? (int) Math.round((idx.size() - 1) * 1000.0 / info.totaltime)
				: idx.size();
		try {
			RandomAccessFile f = new RandomAccessFile(name, "r");
			byte[] first = read(f, idx.get(0));
			f.close();
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(first, 0, first.length, o);
			info.width = o.outWidth;
			info.height = o.outHeight;
		} catch (IOException e) {
			return null;
		}
		return info;
	}

	// opens talk on the recorder and sends it the microphone until StopPPTAudio
	public void StartPPTAudio() {
		Session s = session;
		if (s == null || s.src == null || IsPPTaudio) {
			return;
		}
		final AllSource src = s.src;
		src.StartPPtTalk();
		IsPPTaudio = true;
		talkThread = new Thread("PPTAudio") {
			public void run() {
				sendMic(src);
			}
		};
		talkThread.start();
	}

	void sendMic(AllSource src) {
		AudioRecord rec = null;
		try {
			int min = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			rec = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 3200));
			rec.startRecording();
			byte[] buf = new byte[640];
			long t0 = System.currentTimeMillis(), sent = 0;
			while (talkThread == Thread.currentThread()) {
				int n = rec.read(buf, 0, buf.length);
				if (n > 0) {
					src.SendPPTAudio(ByteBuffer.wrap(buf, 0, n), n, 1);
					sent += n;
				}
				// keep to real time (16000 bytes a second) when read does not wait
				long ahead = sent / 16 - (System.currentTimeMillis() - t0);
				Thread.sleep(Math.max(ahead, n > 0 ? 0 : 40));
			}
		} catch (Exception e) {
			// no microphone: talk stays open without sound
			Log.e("PlayerCore", "microphone: " + e);
		}
		if (rec != null) {
			rec.release();
		}
	}

	public void StopPPTAudio() {
		talkThread = null;
		Session s = session;
		if (s != null && s.src != null) {
			s.src.StopPPtTalk();
		}
		IsPPTaudio = false;
	}
}
