/*
 * Plays a video from the URI passed in the intent and stops at each point of interest (POI) in the
 * optional int array. A VideoMonitor watches the VideoView and calls back through a delegate,
 * which pauses playback at each POI and records when the video has ended. A pager of empty pages,
 * with a circle indicator, shows which segment the viewer is in. A left fling on the screen
 * resumes playback and moves the indicator one page, or closes the screen once the video is over.
 * The flag videoEnded links the delegate callbacks to the fling handler.
 */
package com.gallelor.sanitap.activity.misc;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gallelor.sanitap.R;
import com.gallelor.sanitap.support.utils.VideoMonitor;
import com.gallelor.sanitap.support.viewpager.indicator.CirclePageIndicator;

import java.util.Timer;
import java.util.TimerTask;

public class PresentationVideoActivity extends Activity {

	private static final String LOG_TAG = PresentationVideoActivity.class.getSimpleName(); 
	public static final String EXTRA_VIDEO_URI = "video_uri";
	public static final String EXTRA_POIS = "pois";

	String videoURI;
	/**
	 * Read from EXTRA_POIS and null when the extra is absent; each use below checks for null
	 * first.
	 */
	int [] POIs;
	/**
	 * Written by the videoEnded callback and read by SwipeListener, which uses it to choose
	 * between resuming playback and closing.
	 */
	boolean videoEnded = false;
	// VideoMonitor holds its delegate weakly: this field keeps it alive as long as the activity.
	VideoMonitor.VideoWatcherDelegate videoWatcherDelegate;
	
	@BindView(R.id.vv_presentation)
	VideoView vvPresentation;
	@BindView(R.id.btn_presentation_video_dismiss)
	Button btnDismiss;
	@BindView(R.id.vp_fake)
	ViewPager vpFake;
	@BindView(R.id.pi_fake)
	CirclePageIndicator piFake;
	
    private GestureDetectorCompat mDetector;
	
	@OnClick(R.id.btn_presentation_video_dismiss)
	void OnClick(View sender) {
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		POIs = getIntent().getIntArrayExtra(EXTRA_POIS);
		videoURI = getIntent().getStringExtra(EXTRA_VIDEO_URI);
		
		setContentView(R.layout.activity_presentation_video);
		ButterKnife.bind(this);

		// The dismiss button starts hidden.
		btnDismiss.setVisibility(View.GONE);

		if (POIs != null) {
			
			// n POIs split the video into n+1 segments, so there is one page per segment: 3 POIs
			// give 4 pages.
			vpFake.setAdapter(new FakeAdapter(getFragmentManager(), POIs.length + 1));
			
			piFake.setSnap(true);
			piFake.setStrokeColor(0xff444444);
			piFake.setFillColor(0xffffffff);
			piFake.setPageColor(0xff444444);
			piFake.setRadius(20);
			piFake.setViewPager(vpFake, 0);
		}
		else {
			// Without POIs the pager gets no adapter and its indicator is hidden.
			piFake.setVisibility(View.GONE);
		}
		
		mDetector = new GestureDetectorCompat(this, new SwipeListener());
		
		final VideoMonitor videoMonitor = new VideoMonitor(vvPresentation);
		
		if (POIs != null) {
			videoMonitor.addPOIs(POIs);
		}
		
		videoMonitor.setDelegate(videoWatcherDelegate = new VideoMonitor.VideoWatcherDelegate() {
			
			@Override
			public void reachedPOI(VideoView video, int POI) {
				
				// Playback stays paused here until a left fling calls start() again.
				video.pause();
			}
			
			@Override
			public void videoEnded(VideoView video) {
				
				// After stopping the watcher and setting the flag, the screen closes by itself
				// after 5000 ms unless a fling closes it first.
				videoMonitor.stopWatcher();
				videoEnded = true;
				new Timer().schedule( 
				        new TimerTask() {
				            @Override
				            public void run() {
								finish();
				            }
				        }, 5000);
			}
		});

		Uri video = Uri.parse(videoURI);
		vvPresentation.setVideoURI(video);
		
		@SuppressWarnings("unused")
		int duration = vvPresentation.getDuration();
		
		vvPresentation.start();
		// The POIs and the delegate are registered before the watcher starts.
		videoMonitor.startWatcher(50);
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
	}

    @Override 
    public boolean onTouchEvent(MotionEvent event){ 
        // Every touch goes to the gesture detector first; its result is ignored and the default
        // handling still decides the return value.
        mDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
    
    
	/**
	 * Handles left flings: it resumes a paused video or closes the screen once the video is over.
	 */
	private class SwipeListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1,MotionEvent e2, float velocityX, float velocityY) {
			
			Log.i(LOG_TAG, "Vx = " + velocityX + ", Vy = " + velocityY);
			
			// Velocities are in pixels per second, and negative X means leftward. Vx = -800
			// passes, while -300 or any rightward fling is ignored.
			if (velocityX < -500) {
				// A fling while the video is still playing does nothing. One while it is paused at
				// a POI advances the indicator and resumes playback.
				if (!vvPresentation.isPlaying() && !videoEnded) {
					vpFake.setCurrentItem(vpFake.getCurrentItem() + 1, true);
					vvPresentation.start();
				}
				else if (videoEnded) {
					finish();
				}
			}
			// The fling is reported as consumed even when nothing happened.
			return true;
		}
	}	
	
	/**
	 * Supplies a fixed number of blank fragments, so the pager exists only to drive the page
	 * indicator.
	 */
	private class FakeAdapter extends FragmentPagerAdapter {

		int pageNumber;

		public FakeAdapter(FragmentManager fm, int pageNumber) {
			super(fm);
			this.pageNumber = pageNumber;
		}

		@Override
		public Fragment getItem(int position) {
			return new Fragment();
		}

		@Override
		public int getCount() {
			return pageNumber;
		}
	}
}
