/*
 * Starts PresentationVideoActivity with a raw-resource video URI and a "pois" array of millisecond
 * points. It checks that the pager has one page more than there are points and that playback
 * starts at once. Playback must stop after a point is passed, and a horizontal swipe fed to the
 * activity must move to the next page and resume the video.
 */
package com.gallelor.sanitap.home;

import static com.gallelor.sanitap.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.VideoView;

import com.gallelor.sanitap.R;
import com.gallelor.sanitap.activity.misc.PresentationVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PresentationVideoActivityTest {

    @Test
    public void theVideoPausesAtEachPointAndASwipeGoesOnToTheNextPage() {
        // An android.resource URI of the form package/resource-id points the VideoView at the
        // bundled raw video.
        String uri = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.mm_er_presentation;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PresentationVideoActivity.class)
                .putExtra("video_uri", uri).putExtra("pois", new int[]{1500, 2800});
        PresentationVideoActivity activity = Robolectric.buildActivity(PresentationVideoActivity.class, intent).setup().get();
        VideoView video = (VideoView) activity.findViewById(R.id.vv_presentation);
        ViewPager pages = (ViewPager) activity.findViewById(R.id.vp_fake);
        assertEquals(uri, shadowOf(video).getVideoURIString());
        // Two points split the video into three pages, one before, between and after them.
        assertEquals(3, pages.getAdapter().getCount());
        assertTrue(video.isPlaying());

        // 1600 ms lies past the first point at 1500, so the activity has to pause there.
        video.seekTo(1600);
        waitFor(() -> !video.isPlaying());

        long t = SystemClock.uptimeMillis();
        // x steps from 600 to 150 in three 150 px moves, a right-to-left swipe of 450 px, 10 ms
        // apart.
        float[] xs = {600, 450, 300, 150};
        for (int i = 0; i < xs.length; i++) {
            // The first sample is a DOWN, the last an UP, and the ones between are MOVEs.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            activity.onTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xs[i], 300, 0));
        }
        // Page 1 follows the starting page 0, and the swipe also restarts playback.
        assertEquals(1, pages.getCurrentItem());
        assertTrue(video.isPlaying());
    }
}
