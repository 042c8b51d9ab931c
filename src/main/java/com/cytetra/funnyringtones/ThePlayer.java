/*
 * A process-wide singleton that previews ringtones with one MediaPlayer and drives the views of
 * the row currently playing. The call to play runs beforePlay, which stops earlier playback,
 * adopts the new views and picks a source: a stored file if it exists, otherwise the online URL.
 * It then prepares asynchronously, and onPrepared starts audio, updates the icons and begins a
 * progress loop. Completion, errors and failed setup all notify listeners with onStop and then
 * call reset. Registered OnPlayRingStateListeners hear each state change through
 * doRingStateListener, where a null status means onBeforePlay.
 */
package com.cytetra.funnyringtones;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cytetra.funnyringtones.model.Ringtone;
import com.cytetra.funnyringtones.request.URLBuilder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ThePlayer {
    private MediaPlayer mPlayer;
    /**
     * Duration read in onPrepared and used as the denominator for the progress percentage.
     */
    private int mediaFileLengthInMilliseconds;
    private ProgressBar progressBarTiming;
    private ImageView imgIconStatus, icon3Dot;
    private String path;
    private Ringtone ringPlaying;
    /**
     * Play-count threshold: counting starts at 0 and onPrepared increments it on each play, so the
     * 7th prepared play reaches the threshold, resets the count and shows the interstitial ad.
     */
    private final int MAX_LISTEN = 6;
    private final Handler handler = new Handler();
    private static ThePlayer instances;
    /**
     * Holds the id of the playing ringtone, or -1 after reset.
     */
    private long currentPos = -1;
    private int playConter = 0;
    private boolean isPlay = false, supportInter = true;

    private List<OnPlayRingStateListener> onPlayRingStateListeners = new ArrayList<>();

    public static ThePlayer getInstances() {
        if (instances == null) {
            instances = new ThePlayer();
        }
        return instances;
    }

    private ThePlayer() {
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                doRingStateListener(Ringtone.Status.NORMAL);
                reset();
            }
        });
    }

    public void setSupportInter(boolean supportInter) {
        this.supportInter = supportInter;
    }

    public interface OnPlayRingStateListener {
        void onBeforePlay(Ringtone currentRing);

        void onPlay(Ringtone currentRing);

        void onPause(Ringtone currentRing);

        void onStop(Ringtone currentRing);
    }


    public long getPos() {
        return currentPos;
    }

    /**
     * Listeners are held by this singleton until they are removed.
     */
    public void setOnPlayRingStateListener(OnPlayRingStateListener onPlayRingStateListener) {
        this.onPlayRingStateListeners.add(onPlayRingStateListener);
    }

    public void removeOnPlayRingStateListener(OnPlayRingStateListener onPlayRingStateListener) {
        this.onPlayRingStateListeners.remove(onPlayRingStateListener);
    }

    public boolean isPlaying() {
        return isPlay;
    }

    /**
     * Halts the MediaPlayer only if it is playing, then clears the view references and the current
     * ringtone, so later view updates do nothing until play supplies new views.
     */
    public void reset() {
        Utils.LOG("ThePlayer", "Call reset ");
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            mPlayer.stop();
        }
        stop();
        ringPlaying = null;
        progressBarTiming = null;
        imgIconStatus = null;
        currentPos = -1;
        Utils.LOG("Ringtone", "Call reset");
    }

    public void setCurrentPos(long currentPos) {
        this.currentPos = currentPos;
    }

    /**
     * At most one row's menu icon stays visible: when a different one is passed in, the previous
     * one is hidden.
     */
    private void beforePlay(Ringtone ring, ProgressBar proBar, ImageView imgIconStatus, ImageView icon3dot) {
        if (mPlayer.isPlaying()) {
            reset();
        } else {
            stop();
        }
        if (proBar != null) {
            progressBarTiming = proBar;
        }
        if (imgIconStatus != null) {
            this.imgIconStatus = imgIconStatus;
        }
        if (icon3Dot == null) {
            icon3Dot = icon3dot;
        } else {
            if (icon3Dot != icon3dot) {
                icon3Dot.setVisibility(View.GONE);
                icon3Dot = icon3dot;
            }
        }
        isPlay = true;
        setCurrentPos(Long.valueOf(ring.id()));
        path = ring.getFile();
        // Uses the URL when the ringtone has no file, is online, or its file no longer exists;
        // isOnline(true) also marks the ringtone as online, so play picks the network branch.
        if(Utils.isEmpty(path) || ring.isOnline()) {
            path = ring.isOnline(true).getUrl();
        } else {
            File f = new File(path);
            if(!f.exists()) {
                path = ring.isOnline(true).getUrl();
            }
        }
        ringPlaying = ring;

        doRingStateListener(null);
    }

    public void setChangeView(ProgressBar barTiming, ImageView imgIcon, ImageView icon3dot) {
        imgIconStatus = imgIcon;
        icon3Dot = icon3dot;
        progressBarTiming = barTiming;
    }

    /**
     * Synchronized so that two calls cannot interleave their setup of the shared MediaPlayer.
     */
    public synchronized void play(Ringtone ringtone, final Activity acti, ProgressBar proBar, ImageView imgIconStatus, ImageView icon3dot) {
        beforePlay(ringtone, proBar, imgIconStatus, icon3dot);

        try {
            // Returns the player to its idle state, which setDataSource requires after any earlier
            // playback.
            mPlayer.reset();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            if(ringPlaying.isOnline()) {
                if (!Utils.checkInternetShowDiglog(acti)) {
                    doRingStateListener(Ringtone.Status.NORMAL);
                    reset();
                    return;
                }
                mPlayer.setDataSource(URLBuilder.getInstance().download().with(path).url());
            } else {
                mPlayer.setDataSource(acti, Uri.parse(path));
            }


            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                    doRingStateListener(Ringtone.Status.PLAY);
                    isPlay = true;
                    mediaFileLengthInMilliseconds = mPlayer.getDuration();
                    setImageBackground(Ringtone.Status.PLAY);
                    showProgressbar();
                    primarySeekBarProgressUpdater();
                    if (playConter >= MAX_LISTEN) {
                        playConter = 0;
                        try {
                            if(supportInter) {
                                MainApplication.get().showMInterstitialAd();
                            }
                        } catch (Exception ex) {
                            Utils.LOG(getClass().getName(), "Failed to show interstitialAd: ", ex);
                        }
                    } else {
                        playConter++;
                    }


                }
            });
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    doRingStateListener(Ringtone.Status.NORMAL);
                    reset();
                    return true;
                }
            });
            // Returns at once; playback actually begins in onPrepared.
            mPlayer.prepareAsync();
        } catch (Exception ex) {
            doRingStateListener(Ringtone.Status.NORMAL);
            reset();
            // The toast is posted through the activity's UI thread.
            acti.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(acti, "Play error", Toast.LENGTH_SHORT).show();
                }
            });
            Utils.LOG(ex, "Ringtone", "Media play error");
        }
    }

    /**
     * Undoes the increment that pauseResume makes on resume, so pausing and resuming leaves the
     * play count unchanged.
     */
    public void pause() {
        playConter--;
        if(ringPlaying != null) {
            ringPlaying.status(Ringtone.Status.PAUSE);
        }
        mPlayer.pause();
        doRingStateListener(Ringtone.Status.PAUSE);
        setImageBackground(Ringtone.Status.PAUSE);
    }

    /**
     * Each listener receives ringPlaying, which is why onCompletion and the error paths notify
     * before reset clears it.
     */
    private void doRingStateListener(Ringtone.Status status) {
        for(OnPlayRingStateListener onPlayRingStateListener : onPlayRingStateListeners) {
            if(status == null)
            onPlayRingStateListener.onBeforePlay(ringPlaying);
            if(status == Ringtone.Status.PLAY)
                onPlayRingStateListener.onPlay(ringPlaying);
            if(status == Ringtone.Status.PAUSE)
                onPlayRingStateListener.onPause(ringPlaying);
            if(status == Ringtone.Status.NORMAL)
                onPlayRingStateListener.onStop(ringPlaying);
        }
    }

    /**
     * Toggles playback; isPlay stays true even when this pauses.
     */
    public void pauseResume() {
        isPlay = true;
        if (mPlayer.isPlaying()) {
            pause();
        } else {
            playConter++;
            if(ringPlaying != null) {
                ringPlaying.status(Ringtone.Status.PLAY);
            }
            mPlayer.start();
            primarySeekBarProgressUpdater();
            setImageBackground(Ringtone.Status.PLAY);
        }
    }

    /**
     * Changes only the flags, views and ringtone status; the MediaPlayer itself is left running,
     * which is why reset pauses and stops it before calling here.
     */
    public void stop() {
        Utils.LOG("ThePlayer", "Call stop ");
        isPlay = false;
        hideProgressBar(progressBarTiming);
        setImageBackground(Ringtone.Status.NORMAL);
        if(ringPlaying != null) {
            ringPlaying.status(Ringtone.Status.NORMAL);
        }
    }

    public void setPlayConter(int playConter) {
        this.playConter = playConter;
    }

    Runnable progressUpdater;

    private void primarySeekBarProgressUpdater() {
        if (progressBarTiming != null) {
            // Percent of the clip played; for example, 1500 ms into a 6000 ms clip gives 25.
            int valueProgress = (int) (((float) mPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100);
            progressBarTiming.setProgress(valueProgress);
        }

        if (mPlayer.isPlaying()) {
            if (progressUpdater == null) {
                progressUpdater = new RunnableRingTone(this);
            }
            // Reposts itself after 1 ms for as long as the player is playing, reusing one
            // runnable; the loop ends on the first check after playback stops.
            handler.postDelayed(progressUpdater, 1);
        }
    }

    private static class RunnableRingTone implements Runnable {
        private ThePlayer mmThePlayer;
        private WeakReference<ThePlayer> mmWeak;

        public RunnableRingTone(ThePlayer thePlayer) {
            mmWeak = new WeakReference<>(thePlayer);
            mmThePlayer = mmWeak.get();
        }

        @Override
        public void run() {
            mmThePlayer.primarySeekBarProgressUpdater();
        }
    }

    private void showProgressbar() {
        if (progressBarTiming != null) {
            progressBarTiming.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgressBar(ProgressBar progress) {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * A null or NORMAL status gives icon_left; nothing changes when no status view is attached.
     */
    public void setImageBackground(Ringtone.Status status) {
        if (imgIconStatus != null) {
            int source = R.drawable.icon_left;
            if (Ringtone.Status.PAUSE.equals(status)) {
                source = R.drawable.icon_pausenew;
            } else if (Ringtone.Status.PLAY.equals(status)) {
                source = R.drawable.icon_pausenew;
            }
            imgIconStatus.setBackgroundResource(source);
        }
    }

}
