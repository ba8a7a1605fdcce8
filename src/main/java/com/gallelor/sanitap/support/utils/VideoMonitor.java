/*
 * Watches a VideoView for points given in milliseconds and for playback completion, and reports
 * both to a delegate. A Timer polls the current position at a fixed rate. Once the first pending
 * point is passed, it fires reachedPOI, removes that point, and stops when no points remain. The
 * view and delegate are held only weakly, so they must be kept alive elsewhere.
 */
package com.gallelor.sanitap.support.utils;

import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.VideoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class VideoMonitor implements MediaPlayer.OnCompletionListener {
    WeakReference<VideoWatcherDelegate> delegateWeakReference;
    WeakReference<VideoView> videoViewWeakReference;
    ArrayList<Integer> poi;
    Timer watcherTimer;

    public VideoMonitor(VideoView videoView) {
        videoViewWeakReference = new WeakReference<VideoView>(videoView);
        poi = new ArrayList<Integer>();
        // Because the listener is registered here, completion is reported even if the watcher is
        // never started.
        videoView.setOnCompletionListener(this);
    }

    public void setDelegate(VideoWatcherDelegate delegate) {
        this.delegateWeakReference = new WeakReference<VideoWatcherDelegate>(delegate);
    }

    public void addPOI(int POImillis) {
        poi.add(POImillis);
    }

    public void addPOIs(@NonNull int[] POImillis) {
        for (int POIMillis : POImillis) {
            poi.add(POIMillis);
        }
    }

    /**
     * Does nothing when no points were added. The argument is the polling period in milliseconds,
     * and the Timer accepts only a positive value.
     */
    public void startWatcher(int pollingInterval) {
        if (poi.size() != 0) {
            watcherTimer = new Timer();
            watcherTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Only the first pending point is checked on each tick, so points should
                        // be added in ascending order. With [2000, 5000] and position 5100, 2000
                        // fires on one tick and 5000 on the next.
                        if (videoViewWeakReference.get() != null && videoViewWeakReference.get().getCurrentPosition() >= poi.get(0)) {
                            if (delegateWeakReference != null && delegateWeakReference.get() != null)
                                delegateWeakReference.get().reachedPOI(videoViewWeakReference.get(), poi.get(0));
                            poi.remove(0);
                            if (poi.size() == 0) stopWatcher();
                        }
                    } catch (Exception e) {
                        Log.e("Exception", "Exception in videomonitor");

                    }
                }
            }, 0, pollingInterval);
        }
    }

    public void stopWatcher() {
        // A cancelled Timer cannot be reused; startWatcher builds a new one on each call.
        if (watcherTimer != null) {
            watcherTimer.cancel();
            watcherTimer.purge();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (delegateWeakReference != null && delegateWeakReference.get() != null)
            delegateWeakReference.get().videoEnded(videoViewWeakReference.get());
        // Clearing the listener means completion is reported only once for this view.
        if(videoViewWeakReference.get() != null)
            videoViewWeakReference.get().setOnCompletionListener(null);
    }

    public interface VideoWatcherDelegate {
        void reachedPOI(VideoView videoView, int POImillis);

        void videoEnded(VideoView videoView);

    }
}
