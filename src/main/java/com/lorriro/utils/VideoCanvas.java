/*
 * Builds one cell of a video grid in code and drives a PlayerCore for it. The cell is a
 * RelativeLayout holding the video ImageView, a bottom status bar with text and record/talk icons,
 * and a centred add icon. Callers run Prepare with the address and credentials, then Play(channel)
 * for live view or PlayVideo(file) for remote playback. Either call starts a background loop that
 * reads the player state every 500 ms and posts handlerMessage to the UI thread, which sets the
 * status text and icons, retries failed connections, moves the playback seek bar and fires the
 * sound, record and talk callbacks. Stop and release clear isRun, which ends that loop; snapshot,
 * recording and talk act on the same player and only while it reports playing.
 */
package com.lorriro.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.Player.Source.TVideoFile;
import com.quanetia.R;
import com.lorriro.adapter.Imagedeal;
import com.lorriro.bean.OptionInfo;
import com.lorriro.fragment.FgLocalPhoto;
import com.lorriro.fragment.FgLocalVideo;
import com.lorriro.helper.CommonData;
import com.lorriro.helper.LogOut;
import com.lorriro.helper.Show;
import com.lorriro.helper.ShowProgress;

/**
 * The lint warning is silenced for the anonymous Handler stored in the handler field, which is an
 * inner class of this canvas.
 */
@SuppressLint("HandlerLeak")
public class VideoCanvas {

    /**
     * Parser type passed to PlayerCore when the PlayType argument is 0; any other PlayType selects
     * STREAM_PRASER_TYPE.
     */
    public static final int STREAM_NAT_PRASER_TYPE = 30;
    public static final int STREAM_PRASER_TYPE = 29;

    private String Name;
    private String Address;
    private int Port;
    private int Channel;

    private String UserName;
    private String Password;

    private int MediaStreamType;
    /**
     * -1 means no channel has been chosen; both Play overloads do nothing while the channel is
     * negative.
     */
    private int channel = -1;
    private int StreamParserType = STREAM_PRASER_TYPE;
    public PlayerCore player;
    private boolean hasPrepare = false;
    /**
     * Incremented by MyReconnect on each retry and reset to 0 by Prepare; callers read and reset
     * it through getReconnectCount and setReconnectCount.
     */
    private int ReconnectCount = 0;
    public static final int MAX_RECONNECT_COUNT = 100;
    private boolean isFullScreen = false;
    private boolean isAutoPlay = false;
    private RelativeLayout rlBackground;
    private boolean IsOpenSound = false;
    private boolean isLastPlaying = false;
    /**
     * Tracks whether setAudio() last opened the sound; initAudio and the toggle keep it in step
     * with the player, setAudio(boolean) does not.
     */
    private boolean isAudio = false;
    boolean isRecord = true;
    private RelativeLayout stateLayout;
    private Context context;
    private TextView tvState;
    private ImageView tvisRecordingStatus;
    Bitmap bmpRecord_h;
    Bitmap bmpRecord ;
    private ImageView talkState;
	Bitmap bmpTalk_h;
	Bitmap bmpTalk;
	Resources resources;

    public ImageView imgVideo;
    private ImageView addState;
    View.OnClickListener onClicK;

    Handler.Callback callback, recordCallback,talkCallBack;

    /**
     * frameCount counts how many distinct play-time values remote playback has reported, and
     * tempFrameIndex holds the last value seen; handlerMessage uses them to decide when playback
     * has settled.
     */
    int frameCount;
    int tempFrameIndex;

    /**
     * Index of this cell in the grid: it is the what of every callback Message, the tag of the add
     * icon, and is compared with the seek bar's tag.
     */
    int currentIndex = 0;

    /**
     * Index of the selected cell; it is written into the seek bar's tag so that only the matching
     * cell drives the bar.
     */
    int selectIndex = 0;

    /**
     * Target seek bar position set from outside after a user seek; 0 means no seek is pending.
     */
    public int seekToTime = 0;

    boolean isRemotePaly = false;
    /**
     * Player time that maps to seek bar position 0; 0 means it has not been captured yet for the
     * current file.
     */
    public long startTimeSec = 0;
    private SeekBar playBackSeekBar;

    private TextView tvPlayTime;

    final int STATE = 1;

    public Imagedeal deal;

    /**
     * Assembles the view tree and creates a player with the default parser type. The right and
     * bottom margins are set to minus twice the size, a rule setSize and setPosition keep too; for
     * 320x240 they become -640 and -480. bScale chooses aspect-preserving or stretched video.
     */
    public VideoCanvas(int Width, int Height, Context context, boolean bScale, int currentIndex, boolean isRemotePaly) {
        this.context = context;
        resources = context.getResources();
        this.currentIndex = currentIndex;
        this.isRemotePaly = isRemotePaly;
        rlBackground = new RelativeLayout(context);

        RelativeLayout.LayoutParams lp;
        lp = new RelativeLayout.LayoutParams(Width, Height);
        lp.rightMargin = -2 * Width;
        lp.bottomMargin = -2 * Height;
        rlBackground.setLayoutParams(lp);
        rlBackground.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.videocanvas_bg));
        rlBackground.setPadding(1, 1, 1, 1);

        tvState = new TextView(context);
        tvState.setId(16);
        tvState.setTextColor(context.getResources().getColor(R.color.white));
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tvState.setText(this.context.getResources().getString(R.string.Ready));
        tvState.setTextSize(10);
        tvState.setLines(1);
        tvState.setTextColor(context.getResources().getColor(R.color.front_white));
        tvState.setLayoutParams(p);
        tvisRecordingStatus = new ImageView(context);
        RelativeLayout.LayoutParams pRecording = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        tvisRecordingStatus.setPadding(5, 0, 5, 0);

        bmpRecord_h = BitmapFactory.decodeResource(resources, R.drawable.liveperview_record_h);
        bmpRecord = BitmapFactory.decodeResource(resources, R.drawable.liveperview_record);
        tvisRecordingStatus.setImageBitmap(bmpRecord);

        tvisRecordingStatus.setLayoutParams(pRecording);
        LinearLayout imgstateLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams imgSateLayoutParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        imgstateLayout.setOrientation(LinearLayout.HORIZONTAL);

        imgSateLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imgSateLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        imgstateLayout.setLayoutParams(imgSateLayoutParams);
        imgstateLayout.addView(tvisRecordingStatus);

        // The talk icon exists only for live view; in remote playback mode talkState stays null,
        // which is why handlerMessage updates it only when isRemotePaly is false.
        if (!isRemotePaly) {
            talkState = new ImageView(context);
            RelativeLayout.LayoutParams alrLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            talkState.setPadding(5, 0, 5, 0);
            bmpTalk_h = BitmapFactory.decodeResource(resources, R.drawable.liveperview_talk_h);
            bmpTalk = BitmapFactory.decodeResource(resources, R.drawable.liveperview_talk);
            talkState.setImageBitmap(bmpTalk);

            talkState.setLayoutParams(alrLayoutParams);
            imgstateLayout.addView(talkState);
        }
        stateLayout = new RelativeLayout(context);
        // Id 17 is what the ABOVE rule on imgVideo refers to, so the video sits above the status
        // bar; changing one id means changing the other.
        stateLayout.setId(17);
        stateLayout.setBackgroundColor(context.getResources().getColor(R.color.preview_state_color));
        stateLayout.addView(tvState);
        stateLayout.addView(imgstateLayout);

        // Fixed 35-pixel status bar across the full width, pinned to the bottom.
        RelativeLayout.LayoutParams sateLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 35);
        sateLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        stateLayout.setLayoutParams(sateLayoutParams);

        imgVideo = new ImageView(context);
        imgVideo.setScaleType(bScale ? ImageView.ScaleType.FIT_CENTER
                : ImageView.ScaleType.FIT_XY);
        imgVideo.setBackgroundColor(context.getResources().getColor(R.color.preview_color));

        RelativeLayout.LayoutParams imgVideoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        imgVideoParams.addRule(RelativeLayout.ABOVE, 17);
        imgVideo.setLayoutParams(imgVideoParams);
        addState = new ImageView(context);
        addState.setImageResource(R.drawable.surface_icon_normal);
        RelativeLayout.LayoutParams addParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        addParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addState.setLayoutParams(addParams);
        // The tag carries this cell's index, so the listener given to setAddOnClicKListener can
        // read which cell's add icon was tapped from the view it receives.
        addState.setTag(currentIndex);
        // Children added later draw on top, so the add icon, added last, appears over the video.
        rlBackground.addView(stateLayout);
        rlBackground.addView(imgVideo);
        rlBackground.addView(addState);

        player = new PlayerCore(context, StreamParserType);
    }


    public void setScreenScale(boolean bScale) {
        imgVideo.setScaleType(bScale ? ImageView.ScaleType.FIT_CENTER
                : ImageView.ScaleType.FIT_XY);
    }

    /**
     * 获取一个onlick事件
     *
     * @return
     */
    public View.OnClickListener getOnClicK() {
        return onClicK;
    }

    public void setAddOnClicKListener(View.OnClickListener onClicK) {
        this.onClicK = onClicK;
        this.addState.setOnClickListener(onClicK);
    }

    public boolean isIsOpenSound() {
        return IsOpenSound;
    }

    public void setIsOpenSound(boolean isOpenSound) {
        IsOpenSound = isOpenSound;
    }

    /**
     * Releases the current player and builds a new one with the chosen parser type. The new player
     * has not had InitParam, so Prepare must run again before Play.
     */
    public void SetStreamParserType(int PlayType) {
        if (PlayType == 0) {
            StreamParserType = STREAM_NAT_PRASER_TYPE;
        } else {
            StreamParserType = STREAM_PRASER_TYPE;
        }
        if (player != null) {
            player.StopandRelease();
        }
        player = new PlayerCore(context, StreamParserType);
        player.SetAlarmAutoUpdate(false);
    }

    /**
     * Stores the connection details and picks the parser type (PlayType 0 gives 30, anything else
     * 29). An existing player is reused and only its StreamParserType field is changed; a new one
     * is created only when player is null. Each call mutes audio, marks the canvas prepared and
     * resets the reconnect count.
     */
    public void Prepare(String name, String ip, int port, String userName,
                        String password, int MediaStreamType, int PlayType) {
        this.Name = name;
        this.Address = ip;
        this.Port = port;
        this.UserName = userName;
        this.Password = password;
        this.MediaStreamType = MediaStreamType;
        if (player == null) {
            if (PlayType == 0) {
                StreamParserType = STREAM_NAT_PRASER_TYPE;
            } else {
                StreamParserType = STREAM_PRASER_TYPE;
            }
            player = new PlayerCore(context, StreamParserType);
            player.SetAlarmAutoUpdate(false);
        } else {
            if (PlayType == 0) {
                StreamParserType = STREAM_NAT_PRASER_TYPE;
            } else {
                StreamParserType = STREAM_PRASER_TYPE;
            }
            player.StreamParserType = StreamParserType;
        }
        Log.e("VideoCanvas", "[Prepare] addr:" + ip + " port:" + port
                + " userName:" + userName + " mediaStreamType:" + MediaStreamType
        );
        // Runs after the parser type is settled, so the player is initialised with the right type
        // before any Play.
        player.InitParam(ip, port, userName, password, MediaStreamType);

        player.SetAlbumPath("/sdcard/VG Lite/snap/");
        player.SetVideoPath("/sdcard/VG Lite/video/");

        // Each new session starts muted, with isAudio false to match.
        initAudio();
        hasPrepare = true;
        ReconnectCount = 0;
    }

    public int getMediaStreamType() {
        return MediaStreamType;
    }

    /**
     * Switches the live stream only when the type changes and the player already has an address;
     * otherwise the value is just stored. Always returns false.
     */
    public boolean setMediaStreamType(int MediaStreamType) {
        if (this.MediaStreamType != MediaStreamType) {
            this.MediaStreamType = MediaStreamType;
            if (isPrepared()) {
                player.switchMediaStream(this.channel, imgVideo,
                        this.MediaStreamType);
            }
        }
        return false;
    }

    public void setPlayModel(int modle) {
        player.SetPlayModel(modle);
    }

    /**
     * 获取当前是否正在流播放中
     *
     * @return
     */
    public boolean isPlayed() {
        // Player state 1 counts as playing; a null player counts as stopped in isStop, and
        // getState reports 0 for it, which Stop uses to skip.
        return ((player != null) && (player.GetPlayerState() == 1));
    }

    /**
     * 判断是否是停止的状态(这里也看成停止)
     *
     * @return
     */
    public boolean isStop() {
        return ((player == null) || (player.GetPlayerState() == 2));
    }

    public boolean getHasPrepare() {
        return hasPrepare;
    }

    public int getState() {
        return (player == null) ? 0 : player.GetPlayerState();
    }

    public boolean isLastPlaying() {
        return isLastPlaying;
    }

    public void setLastPlaying(boolean isLastPlaying) {
        this.isLastPlaying = isLastPlaying;
    }

    public boolean isPrepared() {
        // Prepared means the player holds a non-empty address, whatever hasPrepare says.
        return !TextUtils.isEmpty(player.myAdrress);
    }

    public void reconnet() {
        MyReconnect();
    }

    /**
     * Keeps the polling loop running; Play and PlayVideo set it, and Stop and release clear it so
     * the loop ends at its next check.
     */
    private boolean isRun;
    // The polling loop in charge: one left over from before a Stop ends when a new one starts.
    private volatile Thread pollThread;

    // Maps a player state code to the status text and indicator icons
    private void handlerMessage(int state) {
        String stateString = "";
        // States 3, -9 and -10 call reconnet on every 500 ms tick for as long as they last, each
        // time adding one to ReconnectCount.
        if (state == 5) {
            stateString = this.context.getResources().getString(R.string.connect_success);
            tvisRecordingStatus.setImageBitmap(bmpRecord);
            addState.setVisibility(View.VISIBLE);
        } else if (state == 3) {
            stateString = this.context.getResources().getString(R.string.connect_fail);
            tvisRecordingStatus.setImageBitmap(bmpRecord);
            addState.setVisibility(View.VISIBLE);
            reconnet();
        } else if (state == 4) {
            stateString = this.context.getResources().getString(R.string.connecting);
            addState.setVisibility(View.VISIBLE);
            tvisRecordingStatus.setImageBitmap(bmpRecord);
        } else if (state == -9) {
            stateString = this.context.getResources().getString(R.string.dev_state_disconnected);
            addState.setVisibility(View.VISIBLE);
            tvisRecordingStatus.setImageBitmap(bmpRecord);
            reconnet();
        } else if (state == 1) {
            // Status reads the playing text plus the name and a 1-based channel; channel 0 on a
            // device named Door gives the playing text followed by Door_1.
            stateString = this.context.getResources().getString(R.string.playing) + Name + "_" + (channel + 1);
            addState.setVisibility(View.GONE);
            if (player.GetIsSnapVideo()) {
                tvisRecordingStatus.setImageBitmap(bmpRecord_h);
            } else {
                tvisRecordingStatus.setImageBitmap(bmpRecord);
            }
            // In remote playback the seek bar is disabled until more than 3 distinct play times
            // have been seen. For reported times 100, 101, 102, 103, frameCount reaches 4 at 103,
            // startTimeSec becomes 103 and the bar is enabled.
            if (isRemotePaly) {
                int currentTime = player.GetCurrentPlayTime();
                if (tempFrameIndex != currentTime) {
                    tempFrameIndex = currentTime;
                    frameCount++;
                }


                if (startTimeSec == 0) {
                    if (playBackSeekBar != null) {
                        // The tag is the Integer set by setPlayBackSeekBar or setSelectIndex; only
                        // the cell whose currentIndex matches it changes the bar.
                        int tag = (int) playBackSeekBar.getTag();
                        if (tag == currentIndex) {
                            playBackSeekBar.setEnabled(false);
                        }
                    }

                    startTimeSec = 0;
                    if (frameCount > 3) {
                        frameCount = 0;
                        startTimeSec = currentTime;
                        LogOut.d(
                                "startTimeSec",
                                "startTimeSec :"
                                        + startTimeSec);
                        if (playBackSeekBar != null) {
                            int tag = (int) playBackSeekBar.getTag();
                            if (tag == currentIndex) {
                                playBackSeekBar.setEnabled(true);
                            }
                        }
                    }
                } else {
                    // Progress is seconds since startTimeSec, floored at 0; a reported time of 190
                    // with start 103 gives 87, shown as 01:27.
                    int progress = (int) (currentTime - startTimeSec);
                    if (progress < 0) {
                        progress = 0;
                    }
                    if (playBackSeekBar != null) {
                        int tag = (int) playBackSeekBar.getTag();
                        if (tag == currentIndex) {
                            // A pending seek (seekToTime != 0) holds the bar at the user's
                            // position until playback catches up. It clears once progress is
                            // less than 5 below seekToTime, or past it. For example, seekToTime
                            // 120 clears at progress 116 or later.
                            if (seekToTime != 0) {
                                if (seekToTime < progress + 5) {
                                    playBackSeekBar.setProgress(progress);
                                    LogOut.e("onStopTrackingTouch", "onStopTrackingTouch:" + progress);
                                    seekToTime = 0;
                                }
                            } else {
                                playBackSeekBar.setProgress(progress);
                            }

                            if (tvPlayTime != null) {

                                int min = progress / 60;
                                int sec = progress % 60;
                                tvPlayTime.setText(String.format("%02d", min) + ":" + String.format("%02d", sec));
                                LogOut.d("GetCurrentPlayTime", "GetCurrentPlayTime:------------->" + currentTime
                                        + ",currentIndex:" + currentIndex
                                        + ",selectIndex:" + selectIndex);
                            }
                        } else if (seekToTime != 0) {
                            LogOut.e("onStopTrackingTouch", "onStopTrackingTouch:" + progress);
                            if (seekToTime < progress + 5) {
                                seekToTime = 0;
                            }
                        }
                    }
                }
            }
            // While playing, each tick refreshes the talk icon and reports sound, record and talk
            // state to the callbacks as a Boolean obj with what set to currentIndex.
            boolean isTalk = isTalk();
            if (!isRemotePaly) {
                if (isTalk) {
                    talkState.setImageBitmap(bmpTalk_h);
                } else {
                    talkState.setImageBitmap(bmpTalk);
                }
            }

            if (callback != null) {
                callback.handleMessage(Message.obtain(
                        null, currentIndex,
                        isAudio()));
            }
            if (recordCallback != null) {
                recordCallback.handleMessage(Message.obtain(
                        null, currentIndex,
                        isRecord()));
            }
            if (talkCallBack != null) {
                talkCallBack.handleMessage(Message.obtain(
                        null, currentIndex,
                        isTalk));
            }

        } else if (state == -2) {
            stateString = this.context.getResources().getString(R.string.usererro);
            addState.setVisibility(View.VISIBLE);
        } else if ((state == -8)) {
            stateString = this.context.getResources().getString(R.string.connect_fail);
            addState.setVisibility(View.VISIBLE);
        } else if (state == -1) {
            stateString = this.context.getResources().getString(R.string.passworderro);
            addState.setVisibility(View.VISIBLE);
        } else if (state == 2) {
            stateString = this.context.getResources().getString(R.string.pause);
            tvisRecordingStatus.setImageBitmap(bmpRecord);
            addState.setVisibility(View.VISIBLE);
        } else if (state == -10) {
            stateString = this.context.getResources().getString(R.string.connect_fail);
            reconnet();
            addState.setVisibility(View.VISIBLE);
        } else if (state == -11) {
            stateString = this.context.getResources().getString(R.string.connect_fail);
            addState.setVisibility(View.VISIBLE);
        } else if (state == -13) {
            stateString = this.context.getResources().getString(R.string.connect_fail);
            addState.setVisibility(View.VISIBLE);
        } else if (state == 10) {
            stateString = this.context.getResources().getString(R.string.buffering);
            tvisRecordingStatus.setImageBitmap(bmpRecord);
            addState.setVisibility(View.GONE);
        } else if (state == 6) {
            stateString = this.context.getResources().getString(R.string.pause);
            tvisRecordingStatus.setImageBitmap(bmpRecord);
            addState.setVisibility(View.GONE);
        } else if (state == -20) {
            stateString = this.context.getResources().getString(R.string.common_msg_no_permission);
            addState.setVisibility(View.GONE);
        } else {
            addState.setVisibility(View.VISIBLE);
        }
        tvState.setText(stateString);
    }

    /**
     * Does nothing when getState is 0. player.Stop runs on a new thread so the UI thread is not
     * held, isRun is cleared so polling ends, and one second later the stop text and add icon are
     * shown.
     */
    public void Stop() {
        seekToTime = 0;
        if (getState() != 0) {
            new Thread() {

                @Override
                public void run() {
                    player.Stop();
                }
            }.start();
            isRun = false;
            tvState.postDelayed(new Runnable() {

                @Override
                public void run() {
                    addState.setVisibility(View.VISIBLE);
                    tvState.setText(context.getString(R.string.stop));
                    tvisRecordingStatus.setImageBitmap(bmpRecord);
                }
            }, 1000);
        }
    }

    /**
     * Ends polling and releases the player; the player field keeps pointing at the released
     * player.
     */
    public void release() throws Exception {
        isRun = false;
        player.StopandRelease();
    }

    /**
     * Negative channels are ignored and the previous channel is kept.
     */
    public void Play(int channel) {
        if (channel >= 0) {
            this.channel = channel;
            Play();
        }
    }

    /**
     * Stops the player on a new thread but leaves isRun set, so polling goes on and the status
     * keeps following the player state.
     */
    public void pause() {
        new Thread() {

            @Override
            public void run() {
                player.Stop();
            }

            ;
        }.start();

    }

    /**
     * Without an address it only stops a stream already in state 1. Otherwise it plays the channel
     * into imgVideo and starts a polling loop only if none is running, so repeated Play calls
     * reuse the same loop.
     */
    public void Play() {

        if (channel >= 0) {
            if (!isPrepared()) {

                if (getState() == 1)
                    Stop();
            } else {
                player.Play(channel, imgVideo);
                Log.d("VideoCanvas", "[Play] Chn ============== " + channel + ", isRun = " + isRun);
                if (!isRun) {
                    isRun = true;
                    (pollThread = new Thread() {
                        public void run() {
                            try {
                                while (isRun && pollThread == this) {
                                    // The state is read off the UI thread and handed to
                                    // handlerMessage through tvState.post, because handlerMessage
                                    // changes views; any exception, including an interrupt, ends
                                    // the loop without a message.
                                    final int state = VideoCanvas.this.getState();
                                    tvState.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            handlerMessage(state);
                                        }
                                    });
                                    Thread.sleep(500);
                                }
                            } catch (Exception E) {

                            }
                        }

                        ;
                    }).start();
                }
            }
        }
    }


    /**
     * Puts the canvas in remote playback mode, resets startTimeSec and frameCount so the seek bar
     * syncs again, and takes the channel from the file; a null file changes only the mode and
     * counters.
     */
    public void PlayVideo(TVideoFile tVideoFile) {
        isRemotePaly = true;
        startTimeSec = 0;
        frameCount = 0;
        if (tVideoFile != null) {
            this.tVideoFile = tVideoFile;
            channel = tVideoFile.Channel;
            PlayVideo();
        }
    }

    private TVideoFile tVideoFile;

    /**
     * Plays the file stored by the overload above, which must have run first; polling starts only
     * when no loop is running.
     */
    public void PlayVideo() {
        player.Play(tVideoFile, imgVideo);
        LogOut.d("PlayVideo", "tVideoFile:------------->" + tVideoFile.FileName);
        if (!isRun) {
            isRun = true;
            (pollThread = new Thread() {
                public void run() {
                    try {
                        while (isRun && pollThread == this) {
                            final int state = VideoCanvas.this.getState();
                            tvState.post(new Runnable() {

                                @Override
                                public void run() {
                                    handlerMessage(state);
                                }
                            });
                            Thread.sleep(500);
                        }
                    } catch (Exception E) {

                    }
                }

            }).start();
        }
    }

    /**
     * Pauses only while the player is in state 1; resume acts only when an address is set and the
     * player reports IsPausing.
     */
    public void PlayBackPause() {
        if (isPlayed()) {
            player.Pause();
        }
    }

    public void resume() {
        if (isPrepared()) {
            if (player.IsPausing) {
                player.Resume();
                LogOut.i("resume", "resume:-------------->");
            }
        }
    }

    /**
     * These three report false whenever the player is not in state 1, so callbacks show idle cells
     * as off.
     */
    public boolean isAudio() {
        return isPlayed() ? isAudio : false;
    }

    public boolean isRecord() {
        return isPlayed() ? player.GetIsSnapVideo() : false;
    }

    public boolean isTalk() {
        return isPlayed() ? player.IsPPTaudio : false;
    }

    private void initAudio() {
        player.CloseAudio();
        isAudio = false;
    }

    /**
     * Toggles sound only while playing and keeps isAudio in step.
     */
    public void setAudio() {
        if (isPlayed()) {
            if (isAudio) {
                player.CloseAudio();
                isAudio = false;
            } else {
                player.OpenAudio();
                isAudio = true;
            }
        }
    }

    /**
     * Opens or closes sound directly without touching isAudio, so getAudio can differ from the
     * player after this call.
     */
    public void setAudio(boolean bOpen) {
        if (bOpen) {
            player.OpenAudio();
        } else {
            player.CloseAudio();
        }
    }

    public boolean getAudio() {
        return isAudio;
    }

    /**
     * Requires available storage and a playing stream before toggling talk; otherwise it shows a
     * toast.
     */
    public void Talk() throws Exception {
        if (!Utility.isSDCardAvaible()) {
            Show.toast(context, context.getResources().getString(R.string.sdcard_unavaible));
        } else {
            if (player != null && isPlayed()) {
                System.out.println("有对讲");
                setTalk();
            } else {
                Show.toast(context, context.getResources().getString(R.string.only_play_talk));
            }
        }
    }

    /**
     * Stops talk if this player is talking. Otherwise the static CommonData.isTalk allows only one
     * open talk across canvases; StartPPTAudio runs on a new thread under a lazily created
     * progress dialog, and the flag is set and the dialog dismissed on the UI thread once it
     * returns.
     */
    public void setTalk() {
        if (player != null) {
            if (player.IsPPTaudio) {
                player.StopPPTAudio();
                CommonData.isTalk = false;
            } else {
                if (CommonData.isTalk) {
                    Show.toast(context, R.string.preview_talk_already_opend);
                } else {
                    if (showProgressTalk == null) {
                        showProgressTalk = new ShowProgress(context);
                        showProgressTalk.setMessage(R.string.preview_talk_open);
                    }
                    showProgressTalk.show();
                    new Thread() {
                        public void run() {
                            player.StartPPTAudio();
                            tvState.post(new Runnable() {
                                @Override
                                public void run() {
                                    CommonData.isTalk = true;
                                    showProgressTalk.dismiss();
                                }
                            });
                            super.run();
                        }

                        ;
                    }.start();
                }

            }
        }
    }

    /**
     * Retries only when the player is not in state 1. Remote playback replays the stored file,
     * which also resets the seek bar sync; live view replays the channel without starting a new
     * loop, since it is called from the running one.
     */
    public void MyReconnect() {
        if (player.GetPlayerState() != 1) {
            ReconnectCount++;
            if (isRemotePaly) {
                PlayVideo(tVideoFile);
            } else {
                player.Play(channel, imgVideo);
            }
        }
    }

    public int getReconnectCount() {
        return ReconnectCount;
    }

    public void setReconnectCount(int count) {
        ReconnectCount = count;
    }

    public int getChannel() {
        return channel;
    }

    public RelativeLayout getView() {
        return rlBackground;
    }

    /**
     * Left and top margins are the cell's position in the grid; right and bottom are recomputed as
     * minus twice the current width and height.
     */
    public void setPosition(int l, int t) {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rlBackground
                .getLayoutParams();
        p.leftMargin = l;
        p.topMargin = t;
        p.setMargins(l, t, p.width * -2, p.height * -2);
        rlBackground.setLayoutParams(p);
    }

    /**
     * Position and size are read back from the layout params, not from the measured view.
     */
    public int getLeft() {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rlBackground
                .getLayoutParams();
        return p.leftMargin;
    }

    public int getTop() {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rlBackground
                .getLayoutParams();
        return p.topMargin;
    }

    public int getWidth() {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rlBackground
                .getLayoutParams();
        return p.width;
    }

    public int getHeight() {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rlBackground
                .getLayoutParams();
        return p.height;
    }

    /**
     * Resizes the cell and keeps the negative margin rule; 640x480 gives right and bottom margins
     * of -1280 and -960. It also fetches deal again for imgVideo.
     */
    public void setSize(int w, int h) {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rlBackground
                .getLayoutParams();

        deal = Imagedeal.getdeal(imgVideo);
        p.width = w;
        p.height = h;
        p.rightMargin = -2 * w;
        p.bottomMargin = -2 * h;
        rlBackground.setLayoutParams(p);
    }

    /**
     * Hides or shows both the container and the video view.
     */
    public void setVisibility(int visibility) {
        rlBackground.setVisibility(visibility);
        imgVideo.setVisibility(visibility);
    }

    /**
     * Selecting a cell changes its colours and sends its current sound, record and talk states to
     * the callbacks at once, without waiting for the next polling tick. Deselecting makes the
     * video background transparent.
     */
    public void setHightLight(boolean bHightLight) {
        if (bHightLight) {
            imgVideo.setBackgroundColor(context.getResources().getColor(
                    R.color.preview_color_s));
            stateLayout.setBackgroundColor(context.getResources().getColor(
                    R.color.preview_state_s_color));

            if (callback != null) {
                callback.handleMessage(Message.obtain(
                        null, currentIndex,
                        isAudio()));
            }
            if (recordCallback != null) {
                recordCallback.handleMessage(Message.obtain(
                        null, currentIndex,
                        isRecord()));
            }
            if (talkCallBack != null) {
                talkCallBack.handleMessage(Message.obtain(
                        null, currentIndex,
                        isTalk()));
            }

        } else {
            imgVideo.setBackgroundColor(context.getResources().getColor(
                    R.color.transparent));
            stateLayout.setBackgroundColor(context.getResources().getColor(
                    R.color.preview_state_color));

        }
    }

    public void setText(String strText) {
        tvState.setText(strText);
    }

    public void setTextVisible(int bVisible) {
        tvState.setVisibility(bVisible);
    }

    public boolean isEnable() {
        return rlBackground.getVisibility() == View.VISIBLE;
    }

    /**
     * The 1-pixel padding lets the background drawable show as a frame; full screen removes it.
     */
    public void setFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
        if (isFullScreen) {
            rlBackground.setPadding(0, 0, 0, 0);
        } else {
            rlBackground.setPadding(1, 1, 1, 1);
        }
    }

    public boolean IsFullScreen() {
        return isFullScreen;
    }

    public void setAutoPlay(boolean auto) {
        isAutoPlay = auto;
    }

    public boolean IsAutoPlay() {
        return isAutoPlay;
    }

    public void setRecordingState(boolean isShow) {
        if (isShow) {
            tvisRecordingStatus.setVisibility(RelativeLayout.VISIBLE);
        } else {
            tvisRecordingStatus.setVisibility(RelativeLayout.GONE);
        }
    }


    // Logs in and polls the state once a second, for at most 40 tries
    public int firstLogin() {
        // Blocks the calling thread with one-second sleeps, so it must not run on the UI thread.
        try {
            player.Login();
            int count = 0;
            int maxChannel = -1;
            while (true) {

                Thread.sleep(1000);
                count++;
                int state1 = player.GetPlayerState();
                int state2 = player.GetLoginState();
                Log.i("state", "state:" + state1 + "state1:" + state2);
                // Login state 10, or player state 5 or 1 on the re-read, returns the device's
                // channel count; states 3, -2, -8 and -1 break out and return -1.
                if (state1 == 5 || state1 == 3 || state1 == 1 || state2 == 10 || state1 == -2 || state1 == -8 || state1 == -1) {
                    if (player.GetLoginState() == 10) {
                        maxChannel = player.GetMaxChannel();
                        System.out.println(maxChannel + "*********************");
                        return maxChannel;
                    }
                    if (player.GetPlayerState() == 5 || player.GetPlayerState() == 1
                            || player.GetLoginState() == 10) {
                        return player.GetMaxChannel();
                    }
                    break;

                }
                // After 40 unresolved tries, about 40 seconds, it gives up with -1; an interrupt
                // also ends with -1.
                if (count >= 40)
                    return -1;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        System.out.println("return+l........-1");
        return -1;
    }


    /**
     * Needs storage and a playing stream. It takes snapTimes shots 800 ms apart on a new thread
     * and updates the dialog via handler with what 2. With CaptureMode 3 and snapTimes 3, arg1
     * runs 1, 2, 3, then what 1 dismisses the dialog. The save toast and FgLocalPhoto.isSnap are
     * set at once, before the shots finish.
     */
    public void Snap(final int snapTimes) throws Exception {
        if (!Utility.isSDCardAvaible()) {
            Show.toast(context, context.getResources().getString(R.string.sdcard_unavaible));
        } else {
            if (player != null && isPlayed()) {
                final boolean bOk = LocalFile.CreateDirectory("/sdcard/VG Lite/snap/"); // 建立多层文件夹
                if (bOk) {
                    if (showProgress == null) {
                        showProgress = new ShowProgress(context);
                    }
                    showProgress.show();
                    new Thread() {
                        public void run() {
                            int cnt = snapTimes;
                            while (cnt > 0) {
                                LogOut.d(
                                        "showProgress",
                                        "showProgress:" + snapTimes);
                                try {
                                    setSnap(true);
                                    handler.sendMessage(Message.obtain(
                                            handler, 2, OptionInfo.CaptureMode
                                                    - cnt + 1, 0));
                                    Thread.sleep(800);
                                } catch (Exception E) {
                                    E.printStackTrace();
                                } finally {
                                    // a failed shot counts too, so the loop ends
                                    --cnt;
                                }
                            }
                            handler.sendEmptyMessage(1);
                            super.run();
                        }

                        ;
                    }.start();

                    FgLocalPhoto.isSnap = true;
                    Show.toast(context,
                            getString(R.string.image_save_in) + "/sdcard/VG Lite/snap/");
                } else
                    Show.toast(context, context.getResources().getString(R.string.snap_fail));
            } else {
                Show.toast(context,
                        context.getResources().getString(R.string.only_play_snap));
            }

        }
    }

    ShowProgress showProgress = null, showProgressTalk = null;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the canvas. what 2
     * updates the snapshot count text; any other what dismisses the dialog, which Snap creates
     * before sending anything.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                showProgress.setMessage(getString(R.string.remote_snaptshot)
                        + "x" + msg.arg1);
            } else {
                showProgress.dismiss();
            }
        }

        ;
    };

    public void setSnap(boolean isSnap) throws Exception {
        player.SetSnapPicture(isSnap);
    }

    public void Video() throws Exception {
        if (!Utility.isSDCardAvaible()) {
            Show.toast(context, context.getResources().getString(R.string.sdcard_unavaible));
        } else {

            if (player != null && isPlayed()) {
                boolean bOk = LocalFile.CreateDirectory("/sdcard/VG Lite/video/"); // 建立多层文件夹
                if (!bOk) {

                    Show.toast(context, getString(R.string.record_fail) + "/sdcard/VG Lite/video/");

                } else {
                    System.out.println("有播放");
                    setVideo();
                }
            } else {
                Show.toast(context,
                        context.getResources().getString(R.string.only_play_record));
            }
        }
    }

    String getString(int resId) {
        return context.getString(resId);
    }

    /**
     * File prefix is the name plus a zero-padded 1-based channel: channel 0 gives 01, 8 gives 09,
     * 9 gives 10. The call toggles recording, shows the save toast only when stopping, and sets
     * FgLocalVideo.isRecord either way.
     */
    public void setVideo() throws Exception {
        String chn = "";
        if (channel < 9)
            chn = "0" + (channel + 1);
        else
            chn = String.valueOf(channel + 1);

        String RecordPath = Name + "_" + chn + "_";
        if (player.GetIsSnapVideo()) {
            player.SetSnapVideo(false, RecordPath);
            Show.toast(context,
                    getString(R.string.video_save_in)
                            + "/sdcard/VG Lite/video/");
            FgLocalVideo.isRecord = true;
        } else {
            player.SetSnapVideo(true, RecordPath);
            FgLocalVideo.isRecord = true;
        }
    }

    public ImageView getAddState() {
        return addState;
    }

    public void setAddState(ImageView addState) {
        this.addState = addState;
    }


    public Handler.Callback getCallback() {
        return callback;
    }

    /**
     * The callback receives a Message whose what is currentIndex and whose obj is the Boolean
     * sound state.
     */
    public void setSoundCallback(Handler.Callback callback) {
        this.callback = callback;
    }

    public Handler.Callback getRecordCallback() {
        return recordCallback;
    }

    public void setRecordCallback(Handler.Callback recordCallback) {
        this.recordCallback = recordCallback;
    }

    public Handler.Callback getTalkCallBack() {
        return talkCallBack;
    }

    public void setTalkCallBack(Handler.Callback talkCallBack) {
        this.talkCallBack = talkCallBack;
    }

    public SeekBar getPlayBackSeekBar() {
        return playBackSeekBar;
    }

    public void setPlayBackSeekBar(SeekBar playBackSeekBar) {
        this.playBackSeekBar = playBackSeekBar;
        // The selected cell owns the bar. setSelectIndex moves ownership.
        this.playBackSeekBar.setTag(selectIndex);
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public TextView getTvPlayTime() {
        return tvPlayTime;
    }

    public void setTvPlayTime(TextView tvPlayTime) {
        this.tvPlayTime = tvPlayTime;
    }

    /**
     * Retags the shared seek bar, so on later ticks only the cell with this index moves it and
     * updates the play time.
     */
    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
        if (playBackSeekBar != null) {
            this.playBackSeekBar.setTag(selectIndex);
        }
    }
}
