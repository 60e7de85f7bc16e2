// Stand-in for the recorder SDK's SourceInterface: what a video source (AllSource) offers PlayerCore.
package com.Player.Source;

import com.Player.Core.PlayerCore;

import java.nio.ByteBuffer;

public interface SourceInterface {
	void SetAlarmAutoUpdate(boolean bupdate);
	boolean Play(TVideoFile myVideoFile);
	boolean Login();
	boolean Play();
	int SendPPTAudio(ByteBuffer pInBuffer, int length, int isEncode);
	int RebootDevice();
	int StartPPtTalk();
	int StopPPtTalk();
	void SetPtz(int PtzCmd, int PtzData);
	void SetPtzEx(int PtzCmd, int PtzData);
	void SetPtzEx(int PtzCmd, int PtzData, int ChanelIndex);
	int GetChanelnum();
	void Stop();
	void StopandRelease();
	TAlarmFrame GetNextAlarm();
	void SetDvrInfo(String tempAdrress, int tempPort, String tempUsername, String tempPassword, int tmpMediaStreamType);
	TDeviceInfor_SHTL GetNextDevice();
	TGprsFrame_SHTL GetNextGpsInfo();
	void SetCurChanel(int tempCurChanelIndex);
	int GetSourceState();
	int GetSourceLoginState();
	void SetSourceState(int tempStatu);
	TSourceFrame GetNextVideoFrame();
	boolean InitParam(PlayerCore obj);
	void Pause();
	void SetRecordFileName(String RecordFileName);
	void Resume();
	int Seek(Utility.Owsp_DATE startdate, Utility.Owsp_TIME startime, int offset);
	int SwitchChannel(int destchannel);
	int GetVideoFrameLeft();
	int GetAudioFrameLeft();
	TSourceFrame GetNextAudioFrame();
	int GetSourcePPTState();
	void Close232Comm();
	void Close485Comm();
	void Open232Comm();
	void Open485Comm();
	int Send232Data(ByteBuffer R232Data, int length);
	int Send485Data(ByteBuffer R485Data, int length);
	void Set232Comm(int baudrate, int databit);
	void Set485Comm(int baudrate, int databit);
	int Send232DataEx(ByteBuffer R232Data, int length, ByteBuffer RBackData);
	int CloseAudio();
	int OpenAudio();
	int SetNetPPPoE(int PortParam);
	void SetP2PorDDNSServer(String TempDdnsServer);
	String GetP2PorDDNSServer(String TempDeviceudid);
	int GetVideoQuarity();
	int SetVideoQuarity(int VideoQuarity);
	int ControlMp4PlaySpeed(int Speed);
	TMp4FileInfo GetMp4FileInfo(String Mp4FileName);
	int GetNatNetworkStatus();
	int GetNatProxy();
	TParserurl_HBGK GetDealWithURL(String strurl, int utf8orgbk);
	int PlayBackByTime(Date_Time Starttime, Date_Time Endtime, int Channel);
	int SendCmdToGetKeyFrame();
}
