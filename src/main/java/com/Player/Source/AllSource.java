/*
 * Wraps an AllStreamParser as a SourceInterface for one PlayerCore, so that it can connect to a
 * device, stream live video or recordings, and forward control commands. SetDvrInfo and InitParam
 * store the connection parameters first; InitParam must run before any session method, because
 * those read myPlayerCore. Login, Play, Play(TVideoFile) and PlayBackByTime each call Stop, build
 * a new parser, configure it from the PlayerCore and call Prepare before they go further. After a
 * successful play, a receive thread moves alarm frames from the parser into PlayerCore's static
 * last-alarm fields, while callers pull video and audio frames, which are copied out of reused
 * ByteBuffers. Stop clears ThreadisTrue, waits for SourceThreadisExit, and then stops and drops
 * the parser; most other methods forward to the parser when one exists and return a default
 * otherwise.
 */
package com.Player.Source;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.Player.Core.PlayerCore;
import com.stream.AllStreamParser;

import java.nio.ByteBuffer;

public class AllSource implements SourceInterface {
	public PlayerCore myPlayerCore;
	/**
	 * Counts receive-loop passes since the last delivered frame: each 100 ms pass of
	 * ReciveThreadProcessing adds one, and getting a video or audio frame, Stop or StopandRelease
	 * resets it to zero.
	 */
	public int checkconnection = 0;
	public Thread dataRecivethread = null;
	/**
	 * Channel used by Login, Play(), the Prepare inside RebootDevice and the two-argument PTZ
	 * calls; SetCurChanel changes it, and the new value takes effect at the next Prepare or PTZ
	 * call.
	 */
	public int CurChanelIndex = 0;
	public int MediaStreamType = 1;
	/**
	 * Caches the last channel count read from the parser; GetChanelnum returns this stale value
	 * when no parser exists.
	 */
	public int ChanelToalNum = 0;
	/**
	 * Local state reported by GetSourceState when there is no parser, with -11 winning even over a
	 * live parser's status. It starts at 4, becomes 3 when parser creation is checked as failed, 2
	 * after Stop or StopandRelease, and -11 when the receive thread fails.
	 */
	private int CurStatu = 4;
	/**
	 * Run flag for the receive thread, written from caller threads and read on each loop pass,
	 * hence volatile. It is set true just before a thread start and cleared first thing in Stop
	 * and StopandRelease.
	 */
	private volatile boolean ThreadisTrue = false;
	/**
	 * Reused frame buffers: video is allocated lazily at 350 KiB and audio at 20 KiB by the frame
	 * getters. Stop drops them, so the next session allocates fresh ones.
	 */
	public ByteBuffer pInBuffer264 = null;
	public ByteBuffer pInBufferAudio = null;
	private AllStreamParser StreamParser = null;
	public String Address = null;
	public int Port = 0;
	public String Username = null;
	public String Password = null;
	public int StreamParserType = 0;
	/**
	 * Subscriber ID, device ID or fixed fallback string taken in InitParam; it is passed to
	 * Prepare in every path except Play() with parser type 0.
	 */
	String imsi = null;
	String PackageName = null;
	/**
	 * Starts true so Stop does not wait when no receive thread has run yet. The runnable sets it
	 * false on entry and true on both exit paths, and Stop and StopandRelease spin on it before
	 * touching the parser.
	 */
	public volatile boolean SourceThreadisExit = true;
	public Runnable doReciveThreadProcessing = new Runnable() {
		@Override
		public void run() {
			try {
				// Marked before the loop so a concurrent Stop sees the thread as running and waits
				// for it.
				SourceThreadisExit = false;
				ReciveThreadProcessing();
				SourceThreadisExit = true;
			} catch (InterruptedException ex) {
				ex.printStackTrace();
				SourceThreadisExit = true;
			}
		}
	};
	/**
	 * Wanted playback speed, with 100 as the default. Every session builds a new parser, so Play()
	 * reapplies any value other than 100 after Prepare.
	 */
	public int Mp4PlaySpeed;
	/**
	 * When false, Play() skips the receive thread, so no alarms are collected; Play(TVideoFile)
	 * and PlayBackByTime ignore this flag.
	 */
	public boolean bUpdateAlarm;

	public AllSource(int TempStreamParserType) {
		Log.i("AllSource", "[AllSource] ------------- Constructor ---------");
		Mp4PlaySpeed = 100;
		// Every AllStreamParser built later, by any method, uses this type; types 0 and 22 also
		// change the behaviour of Play(), OpenAudio and CloseAudio.
		StreamParserType = TempStreamParserType;
		// The receive thread runs one step below normal priority. A thread starts only once, so
		// startReciveThread makes a new one for each later session.
		dataRecivethread = new Thread(null, doReciveThreadProcessing,
				"ReciveThread");
		dataRecivethread.setPriority(Thread.NORM_PRIORITY - 1);
		bUpdateAlarm = true;
	}

	private void startReciveThread() {
		// Only the thread made by the constructor is ever still NEW, so it serves the first
		// session; any started or finished thread is replaced.
		if (dataRecivethread.getState() != Thread.State.NEW) {
			dataRecivethread = new Thread(null, doReciveThreadProcessing, "ReciveThread");
			dataRecivethread.setPriority(Thread.NORM_PRIORITY - 1);
		}
		dataRecivethread.start();
	}

	@Override
	public void SetAlarmAutoUpdate(boolean bupdate) {
		bUpdateAlarm = bupdate;
	}

	@Override
	public synchronized boolean Play(TVideoFile myVideoFile) {
		try {
			// Stop runs first so the old receive thread has exited and the old parser is cleaned
			// up; this synchronized method already holds the lock Stop needs, so the nested call
			// does not block.
			Stop();
			Thread.sleep(200);

			if (StreamParser == null) {
				StreamParser = new AllStreamParser(StreamParserType);
			}
			if (StreamParser == null) {
				SetSourceState(3);
				return false;
			}
			Log.d("TCP", "play videofile connecting......" + myVideoFile.Channel);
			StreamParser.SetCompanyIdentity(myPlayerCore.CompanyIdentity);
			// Unlike Login and Play(), this path forwards the server string without the length
			// check.
			StreamParser.SetP2PorDDNSServer(myPlayerCore.P2PorDDNSserver);
			if (PackageName != null) {
				StreamParser.SetPackageName(PackageName);
			}
			Log.e("imsi", "imsi is " + imsi);
			int ret = StreamParser.Prepare(Address, Port, Username, Password,
					myVideoFile.Channel, MediaStreamType, imsi);
			Log.d("TCP", "Prepare result is:!!!!" + ret);
			// A Prepare result of zero or less counts as failure; the same rule holds for every
			// parser result checked in this class.
			if (ret <= 0) {
				return false;
			}
			Thread.sleep(1000);
			ret = StreamParser.Play(myVideoFile);
			Log.d("TCP", "play videofile connected!!!!" + ret);
			if (ret <= 0) {
				return false;
			}

			// The flag must be true before start, or the new thread would see it false and exit at
			// once.
			ThreadisTrue = true;
			Thread.sleep(200);
			startReciveThread();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public synchronized boolean Login() {
		try {
			Log.i("AllSource", "[Login] ---------- Login start -------------");
			Stop();

			if (StreamParser == null) {
				StreamParser = new AllStreamParser(StreamParserType);
			}

			if (StreamParser == null) {
				SetSourceState(3);
				return false;
			}
			
			Log.i("AllSource", "[Login] CompanyID="
					+ myPlayerCore.CompanyIdentity);
			StreamParser.SetCompanyIdentity(myPlayerCore.CompanyIdentity);
			Log.i("AllSource", "[Login] PackageName=" + PackageName);
			if (PackageName != null) {
				StreamParser.SetPackageName(PackageName);
			}

			// The server string is only forwarded when it has more than four characters; for
			// example, null, an empty string or "abcd" leaves the parser on its own setting.
			if(myPlayerCore.P2PorDDNSserver != null && myPlayerCore.P2PorDDNSserver.length()>4){
				StreamParser.SetP2PorDDNSServer(myPlayerCore.P2PorDDNSserver);
			}
			
			Log.i("AllSource", "[Login] Server(p2p or DDNS)="
					+ myPlayerCore.P2PorDDNSserver);

			int ret = StreamParser.Prepare(Address, Port, Username, Password,
					CurChanelIndex, MediaStreamType, imsi);

			Log.i("AllSource", "[Login] Prepare info: addr=" + Address
					+ ",Port=" + Port + ",usrname=" + Username + ",Password="
					+ "******" + ",curChn=" + CurChanelIndex
					+ ",MediaStreamType=" + MediaStreamType + ",imsi=" + imsi);
			if (ret <= 0) {
				Log.e("AllSource", "[Login] StreamParser.Prepare Failed! ");
				return false;
			} else {
				Log.i("AllSource",
						"[Login] -----------Login success----------");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	
	
	@Override
	public synchronized boolean Play() {
		try {
			Stop();

			Log.i("AllSource", "[Play] Prepare start");

			if (StreamParser == null) {
				StreamParser = new AllStreamParser(StreamParserType);
			}
			Log.i("AllSource", "[Play] StreamParser=" + StreamParser);
			if (StreamParser == null) {
				SetSourceState(3);
				return false;
			}
			Log.i("AllSource", "[Play] CompanyID="
					+ myPlayerCore.CompanyIdentity);
			StreamParser.SetCompanyIdentity(myPlayerCore.CompanyIdentity);
			Log.i("AllSource", "[Play] PackageName=" + PackageName);
			if (PackageName != null) {
				StreamParser.SetPackageName(PackageName);
			}

			Log.i("AllSource", "[Play] Server(p2p or DDNS)="
					+ myPlayerCore.P2PorDDNSserver);
			
			if(myPlayerCore.P2PorDDNSserver != null && myPlayerCore.P2PorDDNSserver.length()>4){
				StreamParser.SetP2PorDDNSServer(myPlayerCore.P2PorDDNSserver);
			}
			
			Log.i("AllSource", "[Play] StreamParserType=" + StreamParserType);

			int ret = -1;
			// parser type 0 is prepared without the imsi
			if (StreamParserType == 0)
			{
				ret = StreamParser.Prepare(Address, Port, Username, Password,
						CurChanelIndex, MediaStreamType);
			} else {
				ret = StreamParser.Prepare(Address, Port, Username, Password,
						CurChanelIndex, MediaStreamType, imsi);
			}
			Log.i("AllSource", "[Play] Prepare info: addr=" + Address
					+ ",Port=" + Port + ",usrname=" + Username + ",Password="
					+ "******" + ",curChn=" + CurChanelIndex
					+ ",MediaStreamType=" + MediaStreamType + ",imsi=" + imsi);
			if (ret <= 0) {
				Log.e("Play", "[Play] Prepare failed ,ret=" + ret);
				return false;
			} else {
				Log.i("AllSource", "[Play] Prepare success");
			}
			
			Thread.sleep(200);
			// A new parser starts at its own default speed, so a value stored by
			// ControlMp4PlaySpeed is applied again here before Play.
			if (Mp4PlaySpeed != 100) {
				StreamParser.ControlMp4PlaySpeed(Mp4PlaySpeed);
			}
			Log.i("AllSource", "[Play] Mp4PlaySpeed=" + Mp4PlaySpeed);

			Log.i("AllSource", "[Play] Play start");
			ret = StreamParser.Play();
			if (ret <= 0) {
				Log.e("AllSource", "[Play] Play failed ,ret=" + ret);
				return false;
			} else {
				Log.i("AllSource", "[Play] Play success");
			}

			Log.i("AllSource", "[Play] bUpdateAlarm = " + bUpdateAlarm);
			if (bUpdateAlarm) {
				ThreadisTrue = true;
				Thread.sleep(200);
				Log.i("AllSource", "[Play] dataRecivethread start");
				startReciveThread();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public int SendPPTAudio(ByteBuffer pInBuffer, int length, int isEncode) {
		try {
			if (StreamParser != null) {
				return StreamParser.SendPPTAudio(pInBuffer, length, isEncode);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	@Override
	public int RebootDevice() {
		try {
			if (StreamParser != null) {
				return StreamParser.RebootDevice();

			} else {
				StreamParser = new AllStreamParser(StreamParserType);
				if (StreamParser == null) {
					SetSourceState(3);

					return -1;
				}
				Log.d("TCP", "Prepare......");
				StreamParser.SetCompanyIdentity(myPlayerCore.CompanyIdentity);
				if(myPlayerCore.P2PorDDNSserver != null && myPlayerCore.P2PorDDNSserver.length()>4){
					StreamParser.SetP2PorDDNSServer(myPlayerCore.P2PorDDNSserver);
				}

				int ret = StreamParser.Prepare(Address, Port, Username,
						Password, CurChanelIndex, MediaStreamType, imsi);
				if (ret <= 0) {
					Log.d("TCP", "Prepare failed......" + ret);
					return -1;
				}
				ret = StreamParser.RebootDevice();
				if (ret <= 0) {
					Log.d("TCP", "RebootDevice fail!!!!" + ret);
				}
				return ret;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		}

	}

	@Override
	public int StartPPtTalk() {
		try {
			if (StreamParser != null) {
				return StreamParser.StartPPtTalk();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	@Override
	public int StopPPtTalk() {
		try {
			if (StreamParser != null) {
				return StreamParser.StopPPtTalk();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	@Override
	public void SetPtz(int PtzCmd, int PtzData) {
		try {
			if (StreamParser != null) {
				StreamParser.SetPtzCmd(PtzCmd, PtzData, CurChanelIndex);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void SetPtzEx(int PtzCmd, int PtzData) {
		try {
			if (StreamParser != null) {
				StreamParser.SetPtzCmdEx(PtzCmd, PtzData, CurChanelIndex);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void SetPtzEx(int PtzCmd, int PtzData, int ChanelIndex) {
		try {
			if (StreamParser != null) {
				StreamParser.SetPtzCmdEx(PtzCmd, PtzData, ChanelIndex);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public int GetChanelnum() {
		Log.d("GetChanelnum...", "GetChanelnum() in....");
		if (StreamParser != null) {
			ChanelToalNum = StreamParser.GetChannelNum();
			Log.d("GetChanelnum...", "GetChanelnum() is:" + ChanelToalNum);
		}

		return ChanelToalNum;
	}

	@Override
	public synchronized void Stop() {
		try {
			checkconnection = 0;
			ThreadisTrue = false;

			Log.i("AllSource", "[Play] ----------- Play stop -----------");
			// Polls every 30 ms with no timeout; it returns only after the receive thread has left
			// its loop, which takes up to one 100 ms sleep plus the time to drain any queued
			// alarms.
			while (!SourceThreadisExit) {
				Thread.sleep(30);
			}

			if (StreamParser != null) {
				StreamParser.Stop();
				StreamParser.Cleanup();
				StreamParser = null;
			}
			// State 2 also clears a sticky -11 left by a failed receive thread.
			SetSourceState(2);
			pInBuffer264 = null;
			pInBufferAudio = null;

			checkconnection = 0;
			System.gc();
			Log.i("AllSource",
					"[Play] ----------- Play stop end -----------");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public synchronized void StopandRelease() {
		try {
			checkconnection = 0;
			ThreadisTrue = false;
			while (!SourceThreadisExit) {
				Thread.sleep(30);
			}

			if (StreamParser != null) {
				StreamParser.Stop();
				StreamParser.Cleanup();
				StreamParser.ReleaseIdleClient();
				StreamParser = null;
			}
			SetSourceState(2);
			pInBuffer264 = null;
			pInBufferAudio = null;

			checkconnection = 0;
			Log.i("AllSource",
					"[Play] ------- Play stop and release -------");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public TAlarmFrame GetNextAlarm() {
		return StreamParser.GetOneAlarm();
	}

	/**
	 * The inner loop drains all queued alarms until GetOneAlarm returns null, and the outer loop
	 * then sleeps 100 ms and bumps checkconnection. Each alarm is stamped with this source's
	 * Address and Port before it is compared with the shared static PlayerCore.LastAlarmFrame,
	 * which must not be null.
	 */
	public void ReciveThreadProcessing() throws InterruptedException {
		try {
			while (ThreadisTrue) {
				while (ThreadisTrue) {
					TAlarmFrame tempAlarmFrame = StreamParser.GetOneAlarm();

					if (tempAlarmFrame != null) {
						tempAlarmFrame.Address = Address;
						tempAlarmFrame.Port = Port;
						// The stored alarm and its player are replaced unless the new alarm
						// matches it on address, channel and type and comes within
						// AlarmBetweenIndex seconds. For example, a second alarm of the same type
						// on the same channel 10 s later with an index of 30 is dropped, while one
						// on another channel replaces it at once.
						if (PlayerCore.LastAlarmFrame.Address != null) {
							if (PlayerCore.LastAlarmFrame.Address
									.equals(tempAlarmFrame.Address)) {
								if (PlayerCore.LastAlarmFrame.Channel == tempAlarmFrame.Channel) {
									if (PlayerCore.LastAlarmFrame.nAlarmType == tempAlarmFrame.nAlarmType) {
										// Only minute and second are compared, counted round the
										// hour. Example: the last alarm at minute 5 second 0
										// gives 300, the current one at minute 5 second 40 gives
										// 340, and with AlarmBetweenIndex 30 the difference of 40
										// replaces the stored frame; 59:50 to 00:40 is 50.
										int lastalarmsecond = (PlayerCore.LastAlarmFrame.minute * 60)
												+ PlayerCore.LastAlarmFrame.second;
										int curretalarmsecond = (tempAlarmFrame.minute * 60)
												+ tempAlarmFrame.second;
										if ((curretalarmsecond - lastalarmsecond + 3600)
												% 3600 > PlayerCore.AlarmBetweenIndex) {
											PlayerCore.LastAlarmFrame = tempAlarmFrame;
											PlayerCore.LastAlarmPlayer = myPlayerCore;
										}
									} else {
										PlayerCore.LastAlarmFrame = tempAlarmFrame;
										PlayerCore.LastAlarmPlayer = myPlayerCore;
									}
								} else {
									PlayerCore.LastAlarmFrame = tempAlarmFrame;
									PlayerCore.LastAlarmPlayer = myPlayerCore;
								}
							} else {
								PlayerCore.LastAlarmFrame = tempAlarmFrame;
								PlayerCore.LastAlarmPlayer = myPlayerCore;
							}
						} else {
							PlayerCore.LastAlarmFrame = tempAlarmFrame;
							PlayerCore.LastAlarmPlayer = myPlayerCore;
						}

						Log.d("发生报警...",
								"报警时间："
										+ tempAlarmFrame.month
										+ "-"
										+ tempAlarmFrame.day
										+ "-"
										+ tempAlarmFrame.year
										+ "报警类型:"
										+ tempAlarmFrame.nAlarmType
										+ "报警通道:"
										+ tempAlarmFrame.Channel);
					} else {
						// An empty queue ends the drain and leads to the 100 ms pause.
						break;
					}
				}
				checkconnection++;
				Thread.sleep(100);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any exception ends the thread and sets state -11, which GetSourceState reports in
			// place of the parser status until Stop sets state 2.
			SetSourceState(-11);
		}

	}

	/* play param */
	@Override
	public void SetDvrInfo(String tempAdrress, int tempPort,
			String tempUsername, String tempPassword, int tmpMediaStreamType) {

		Address = tempAdrress;
		Port = tempPort;
		Username = tempUsername;
		Password = tempPassword;
		MediaStreamType = tmpMediaStreamType;
		Address = Address.replaceAll("http://", "");
		Log.i("AllSource", "[SetDvrInfo] DVR info: addr=" + Address
				+ ",Port=" + Port + ",usrname=" + Username + ",Password="
				+ "******" + ",MediaStreamType=" + MediaStreamType + ",imsi="
				+ imsi);
	}

	@Override
	public TDeviceInfor_SHTL GetNextDevice() {
		return StreamParser != null ? StreamParser.GetNextDevice() : null;
	}

	@Override
	public TGprsFrame_SHTL GetNextGpsInfo() {
		return StreamParser != null ? StreamParser.GetNextGpsInfo() : null;
	}

	@Override
	public void SetCurChanel(int tempCurChanelIndex) {
		CurChanelIndex = tempCurChanelIndex;
	}

	@Override
	public int GetSourceState() {
		if (CurStatu == -11) {
			return -11;
		} else {
			return StreamParser != null ? StreamParser.GetStatus() : CurStatu;
		}

	}

	@Override
	public int GetSourceLoginState() {
		return StreamParser != null ? StreamParser.GetLoginStatus()
				: 3;
	}

	@Override
	public void SetSourceState(int tempStatu) {
		CurStatu = tempStatu;
		Log.i("AllSource", "[SetSourceState] CurStatu =" + CurStatu);
	}

	@Override
	public TSourceFrame GetNextVideoFrame() {
		if (pInBuffer264 != null) {
			pInBuffer264.position(0);

		} else {
			pInBuffer264 = ByteBuffer.allocate(350 * 1024);
		}

		TSourceFrame mFrame;

		mFrame = StreamParser.GetNextVideoFrame(pInBuffer264);

		if (mFrame.iLen == 0) {
			mFrame = null;
		} else {
			checkconnection = 0;
			if (pInBuffer264 != null) {
				// The copy reads from offset 0 wherever the parser left the buffer position.
				pInBuffer264.position(0);

				if (pInBuffer264 != null) {
					mFrame.iData = new byte[mFrame.iLen];
					pInBuffer264.get(mFrame.iData, 0, mFrame.iLen);

				} else {
					mFrame = null;
				}
			} else
				mFrame = null;
		}

		return mFrame;
	}

	@Override
	public boolean InitParam(PlayerCore obj) {
		myPlayerCore = obj;

		TelephonyManager mTelephonyMgr = (TelephonyManager) myPlayerCore.mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		imsi = mTelephonyMgr.getSubscriberId();
		if (imsi == null) {
			imsi = mTelephonyMgr.getDeviceId();
			if (imsi == null) {
				imsi = "000000000000";
			}
		}
		Log.e("AllSource", "[InitParam] imsi:" + imsi);

		PackageName = myPlayerCore.mContext.getPackageName();
		Log.e("AllSource", "[InitParam] PackageName:" + PackageName);
		return false;
	}

	@Override
	public void Pause() {
		if (StreamParser != null) {
			StreamParser.Pause();
		}
	}

	@Override
	public void SetRecordFileName(String RecordFileName) {
	}

	@Override
	public void Resume() {
		if (StreamParser != null) {
			StreamParser.Resume();
		}
	}

	@Override
	public int Seek(Utility.Owsp_DATE startdate, Utility.Owsp_TIME startime,
			int offset) {
		// The start time and offset are flattened to seconds and then split again. For example,
		// 23:50:00 plus 1200 gives 87000 s, which is hour 24, minute 10, second 0; the day then
		// advances by one and the hour becomes 0.
		long playTimeSev = startime.m_hour * 3600 + startime.m_minute * 60
				+ startime.m_second + offset;
		long hour = playTimeSev / 3600;
		long min = (playTimeSev % 3600) / 60;
		long sec = playTimeSev % 60;
		Date_Time seektime = new Date_Time();
		seektime.year = startdate.m_year;
		seektime.month = startdate.m_month;
		// Whole days in the hour count are added to the day, and all fields are narrowed to byte.
		seektime.day = (byte) (startdate.m_day + (hour / 24));
		seektime.hour = (byte) (hour % 24);
		seektime.minute = (byte) min;
		seektime.second = (byte) sec;
		seektime.minsecond = 0;

		Log.d("seek 录像", seektime.hour + ":" + seektime.minute + ":"
				+ seektime.second);
		return StreamParser != null ? StreamParser.Seek(seektime) : 0;
	}

	@Override
	public int SwitchChannel(int destchannel) {

		// Returns 0 without a parser; otherwise the parser's result.
		return StreamParser != null ? StreamParser.SwitchChannel(destchannel)
				: 0;
	}

	@Override
	public int GetVideoFrameLeft() {
		return StreamParser != null ? StreamParser.GetVideoFrameLeft() : 0;
	}

	@Override
	public int GetAudioFrameLeft() {
		return StreamParser != null ? StreamParser.GetAudioFrameLeft() : 0;
	}

	@Override
	public TSourceFrame GetNextAudioFrame() {
		try {
			if (pInBufferAudio != null) {
				pInBufferAudio.position(0);

			} else {
				pInBufferAudio = ByteBuffer.allocate(1024 * 20);
			}

			TSourceFrame mFrame;
			mFrame = StreamParser.GetNextAudioFrame(pInBufferAudio);
			if (mFrame.iLen == 0) {
				mFrame = null;
			} else {

				checkconnection = 0;
				if (pInBufferAudio != null) {
					pInBufferAudio.position(0);

					if (pInBufferAudio != null) {
						// oversized frames are rejected unless the encode type is 10
						if (mFrame.iLen > 1024 * 10
								&& mFrame.EncodeType != 10) {
							Log.e("GetNextAudioFrame", "Error AudioFrame:"
									+ mFrame.iLen);
						} else {
							mFrame.iData = new byte[mFrame.iLen];
							pInBufferAudio.get(mFrame.iData, 0, mFrame.iLen);
						}

					} else
						mFrame = null;
				} else
					mFrame = null;

			}
			return mFrame;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;

	}

	@Override
	public int GetSourcePPTState() {
		return StreamParser != null ? StreamParser.GetPPTStatus() : 0;
	}

	@Override
	public void Close232Comm() {
		if (StreamParser != null) {
			StreamParser.Close232Comm();
		}
	}

	@Override
	public void Close485Comm() {
		if (StreamParser != null) {
			StreamParser.Close485Comm();
		}
	}

	@Override
	public void Open232Comm() {
		if (StreamParser != null) {
			StreamParser.Open232Comm();
		}
	}

	@Override
	public void Open485Comm() {
		if (StreamParser != null) {
			StreamParser.Open485Comm();
		}
	}

	@Override
	public int Send232Data(ByteBuffer R232Data, int length) {
		return StreamParser != null ? StreamParser
				.Send232Data(R232Data, length) : 0;
	}

	@Override
	public int Send485Data(ByteBuffer R485Data, int length) {
		return StreamParser != null ? StreamParser
				.Send485Data(R485Data, length) : 0;
	}

	@Override
	public void Set232Comm(int baudrate, int databit) {
		if (StreamParser != null) {
			StreamParser.Set232Comm(baudrate, databit);
		}
	}

	@Override
	public void Set485Comm(int baudrate, int databit) {
		if (StreamParser != null) {
			StreamParser.Set485Comm(baudrate, databit);
		}
	}

	@Override
	public int Send232DataEx(ByteBuffer R232Data, int length,
			ByteBuffer RBackData) {
		return StreamParser != null ? StreamParser.Send232DataEx(R232Data,
				length, RBackData) : 0;
	}

	@Override
	public int CloseAudio() {
		try {
			if (StreamParserType == 22) {

				return StreamParser != null ? StreamParser.CloseAudio() : 0;
			} else
				return 0;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	@Override
	public int OpenAudio() {
		try {
			if (StreamParserType == 22) {

				return StreamParser != null ? StreamParser.OpenAudio() : 0;
			} else
				return 0;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	@Override
	public int SetNetPPPoE(int PortParam) {
		return StreamParser != null ? StreamParser.SetNetPPPoE(PortParam)
				: 0;
	}

	@Override
	public void SetP2PorDDNSServer(String TempDdnsServer) {
		if (StreamParser != null) {
			StreamParser.SetP2PorDDNSServer(TempDdnsServer);
		}
	}

	@Override
	public String GetP2PorDDNSServer(String TempDeviceudid) {
		if (StreamParser != null) {
			return StreamParser.GetP2PorDDNSServer(TempDeviceudid);
		} else {
			StreamParser = new AllStreamParser(StreamParserType);
			if (StreamParser == null) {
				return null;
			}
			Log.d("GetP2PorDDNSServer", "GetP2PorDDNSServer 0000000000000");
			String DNSServer = StreamParser.GetP2PorDDNSServer(TempDeviceudid);
			StreamParser = null;
			return DNSServer;
		}
	}

	public int SynSysTime() {
		return StreamParser != null ? StreamParser.SynSysTime() : 0;
	}

	public int SynSysTimeEx(int nYear, int nMonth, int nDay, int nHour,
			int Minute, int Second) {
		return StreamParser != null ? StreamParser.SynSysTimeEx(nYear, nMonth,
				nDay, nHour, Minute, Second) : 0;
	}

	@Override
	public int GetVideoQuarity() {
		return StreamParser != null ? StreamParser.GetVideoQuarity() : 0;
	}

	@Override
	public int SetVideoQuarity(int VideoQuarity) {
		return StreamParser != null ? StreamParser
				.SetVideoQuarity(VideoQuarity) : 0;
	}

	@Override
	public int ControlMp4PlaySpeed(int Speed) {
		Mp4PlaySpeed = Speed;
		return StreamParser != null ? StreamParser.ControlMp4PlaySpeed(Speed)
				: 0;
	}

	@Override
	public TMp4FileInfo GetMp4FileInfo(String Mp4FileName)// 获得mp4文件信息
	{
		return StreamParser != null ? StreamParser.GetMp4FileInfo(Mp4FileName)
				: null;
	}

	@Override
	public int GetNatNetworkStatus() {
		return StreamParser != null ? StreamParser.GetNatNetworkStatus() : -1;
	}

	@Override
	public int GetNatProxy() {
		return StreamParser != null ? StreamParser.GetNatProxy() : -1;
	}

	@Override
	public TParserurl_HBGK GetDealWithURL(String strurl, int utf8orgbk) {
		if (StreamParser == null) {
			StreamParser = new AllStreamParser(StreamParserType);
			if (StreamParser == null) {
				return null;
			} else {
				return StreamParser.GetDealWithURL(strurl, utf8orgbk);
			}
		}
		return StreamParser.GetDealWithURL(strurl, utf8orgbk);
	}

	/**
	 * Plays a recording between two times on the given channel, not CurChanelIndex, using the same
	 * Stop, prepare, 1 s wait and start sequence as Play(TVideoFile). It returns 1 on success and
	 * 0 for any failure or exception.
	 */
	@Override
	public int PlayBackByTime(Date_Time Starttime, Date_Time Endtime,
			int Channel) {
		try {
			Stop();
			Thread.sleep(200);

			if (StreamParser == null) {
				StreamParser = new AllStreamParser(StreamParserType);
			}
			if (StreamParser == null) {
				SetSourceState(3);
				return 0;
			}
			Log.d("TCP",
					"play PlayBackByTime connecting......");
			StreamParser.SetCompanyIdentity(myPlayerCore.CompanyIdentity);
			StreamParser.SetP2PorDDNSServer(myPlayerCore.P2PorDDNSserver);
			if (PackageName != null) {
				StreamParser.SetPackageName(PackageName);
			}
			Log.e("imsi", "imsi is " + imsi);
			int ret = StreamParser.Prepare(Address, Port, Username, Password,
					Channel, MediaStreamType, imsi);
			Log.d("TCP", "Prepare result is:!!!!" + ret);
			if (ret <= 0) {
				return 0;
			}
			Thread.sleep(1000);
			ret = StreamParser.PlayBackByTime(Starttime, Endtime);

			// The receive thread starts only when playback by time returned a positive value;
			// otherwise the method returns 0.
			if (ret > 0) {
				Log.d("TCP", "play videofile connected!!!!" + ret);

				ThreadisTrue = true;
				Thread.sleep(200);
				startReciveThread();
			} else {
				return 0;
			}
		} catch (Exception ex) {
			ex.printStackTrace();

			return 0;
		}

		return 1;
	}

	@Override
	public int SendCmdToGetKeyFrame() {
		return StreamParser != null ? StreamParser.SendCmdToGetKeyFrame() : 0;
	}

	/**
	 * Splits "host[:port][/resource]" on the first ':' and the first '/'. With no colon the port
	 * is 80, and with no slash the resource is "/". The input must carry no scheme prefix, and a
	 * port that is not a number throws NumberFormatException.
	 */
	protected static class URLParser {
		int port;
		String addr;
		String res;
		boolean lock;

		public URLParser(String url) {
			lock = false;
			int portIndex = url.indexOf(':');
			int resIndex = url.indexOf('/');
			if (portIndex == -1) {
				port = 80;
				if (resIndex == -1) {
					res = "/";
					addr = url;
				} else {
					res = url.substring(resIndex);
					addr = url.substring(0, resIndex);
				}
			} else {
				addr = url.substring(0, portIndex);
				if (resIndex == -1) {
					// Example: "cam:8080" gives address "cam", port 8080 and resource "/", while
					// "cam:8080/live" gives the same address and port with resource "/live".
					port = Integer.parseInt(url.substring(portIndex + 1));
					res = "/";
				} else {
					port = Integer.parseInt(url.substring(portIndex + 1,
							resIndex));
					res = url.substring(resIndex);
				}
			}
		}

		public String getAddress() {
			return addr;
		}

		public String getResource() {
			return res;
		}

		public int getPort() {
			return port;
		}
	}

}
