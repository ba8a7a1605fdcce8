/*
 * Shows the live status of one emergency room: patients waiting, open and total for each colour
 * code, an overall total, an emergency overlay and an "updated N ago" label. The room arrives as
 * an intent extra, and onCreate renders it once with updateUI. update then re-fetches the room by
 * its code through the shared client and, on a non-null result, replaces the held room and
 * re-renders. Refreshes come from pull-to-refresh or from a five-minute timer that runs only
 * between onResume and onPause.
 */
package com.gallelor.sanitap.activity.emergency_room;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.gallelor.sanitap.R;
import com.gallelor.sanitap.support.client.SaniTapClient;
import com.gallelor.sanitap.wrapper.EmergencyRoom;

import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class EmergencyRoomDetailActivity extends Activity {

    /**
     * onCreate reads the room under this key and dereferences it at once, so callers must always
     * supply a Parcelable EmergencyRoom here.
     */
    public static final String EXTRA_DATA = "data";
    /**
     * Current snapshot read by updateUI and the route button; update's callback replaces it
     * wholesale rather than merging fields.
     */
    private EmergencyRoom _er;
    @BindView(R.id.lay_emergency_room_legend)
    View layLegend;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * A cancelled Timer cannot be scheduled again, so onResume creates a fresh one each time and
     * onPause cancels it.
     */
    Timer _refreshTimer;

    @OnClick({R.id.btn_emergency_room_close_legend, R.id.btn_emergency_room_open_legend, R.id.btn_emergency_room_route})
    void OnClick(View sender) {
        switch (sender.getId()) {
            case R.id.btn_emergency_room_close_legend:
                layLegend.setVisibility(View.GONE);
                break;

            case R.id.btn_emergency_room_open_legend:
                layLegend.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_emergency_room_route:
                // Locale.ENGLISH keeps the decimal separator a dot under an Italian locale, so the
                // commas only split latitude from longitude; %f gives six decimals, e.g. 45.5
                // becomes "45.500000".
                String map = String.format(Locale.ENGLISH, "google.navigation:q=%f,%f", _er.position.latitude, _er.position.longitude);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(map));
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_room_detail);
        ButterKnife.bind(this);
        // The legend starts hidden; only the open and close legend buttons toggle it.
        layLegend.setVisibility(View.GONE);

        _er = getIntent().getParcelableExtra(EmergencyRoomDetailActivity.EXTRA_DATA);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);

        View mActionBarView = getLayoutInflater().inflate(R.layout.action_bar_subtitle, null);
        actionBar.setCustomView(mActionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.information_color_1)));

        TextView txtTitle = (TextView) mActionBarView.findViewById(R.id.toolbar_title);
        txtTitle.setText(_er.alias);
        TextView txtSubTitle = (TextView) mActionBarView.findViewById(R.id.toolbar_subtitle);
        txtSubTitle.setText(_er.address);

        // The first render uses only the intent data; no network call happens until a
        // pull-to-refresh or the first timer tick.
        updateUI();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                 update();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        _refreshTimer = new Timer();
        // 300000 ms is five minutes, used both as the initial delay and as the period, so the
        // first automatic refresh comes five minutes after resuming, not immediately.
        _refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on a background thread, and update touches views, so it is posted
                // to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        update();
                    }
                });
            }
        }, 300000,300000);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (_refreshTimer != null) {
            _refreshTimer.cancel();
            // purge drops the cancelled task from the timer's queue after cancel stops future
            // runs.
            _refreshTimer.purge();
        }
    }

    private void updateUI() {
        // Sums opened and waiting across all four colours, e.g. white 2+1, green 3+0, yellow 1+1,
        // red 0+1 gives 9.
        int total =  _er.whiteOpened + _er.whiteWaiting +
                _er.greenOpened + _er.greenWaiting +
                _er.yellowOpened + _er.yellowWaiting +
                _er.redOpened + _er.redWaiting;

        ((TextView) findViewById(R.id.txt_emergency_room_total)).setText(String.valueOf(total));
        ((TextView) findViewById(R.id.txt_emergency_room_waiting_white)).setText(String.valueOf(_er.whiteWaiting));
        ((TextView) findViewById(R.id.txt_emergency_room_open_white)).setText(String.valueOf(_er.whiteOpened));
        ((TextView) findViewById(R.id.txt_emergency_room_total_white)).setText(String.valueOf(_er.whiteOpened + _er.whiteWaiting));

        ((TextView) findViewById(R.id.txt_emergency_room_waiting_green)).setText(String.valueOf(_er.greenWaiting));
        ((TextView) findViewById(R.id.txt_emergency_room_open_green)).setText(String.valueOf(_er.greenOpened));
        ((TextView) findViewById(R.id.txt_emergency_room_total_green)).setText(String.valueOf(_er.greenOpened + _er.greenWaiting));

        ((TextView) findViewById(R.id.txt_emergency_room_waiting_yellow)).setText(String.valueOf(_er.yellowWaiting));
        ((TextView) findViewById(R.id.txt_emergency_room_open_yellow)).setText(String.valueOf(_er.yellowOpened));
        ((TextView) findViewById(R.id.txt_emergency_room_total_yellow)).setText(String.valueOf(_er.yellowOpened + _er.yellowWaiting));

        ((TextView) findViewById(R.id.txt_emergency_room_waiting_red)).setText(String.valueOf(_er.redWaiting));
        ((TextView) findViewById(R.id.txt_emergency_room_open_red)).setText(String.valueOf(_er.redOpened));
        ((TextView) findViewById(R.id.txt_emergency_room_total_red)).setText(String.valueOf(_er.redOpened + _er.redWaiting));

        findViewById(R.id.view_emergency_overlay).setVisibility(_er.inEmergency ? View.VISIBLE : View.GONE);

        // Elapsed milliseconds since the last server update, converted to whole seconds below.
        long difference = new Date().getTime() - _er.updatedAt.getTime();
        difference = difference / 1000; // Get seconds elapsed
        // difference is a long, so each division already truncates and floor changes nothing; e.g.
        // 5000 s gives 0 days, 1 hour, 83 minutes.
        double days = Math.floor(difference / 86400); // Get days (rounded down)
        double hours = Math.floor(difference / 3600); // Get hours (rounded down)
        double minutes = Math.floor(difference / 60); // Get minutes (rounded down)

        String updateAgo;
        // Picks the largest unit that is at least 1, so 5000 s shows "1 ora" and 90000 s shows "1
        // giorno"; under 60 s it shows "0 minuti".
        if (days >= 1) {
            updateAgo = String.format("Aggiornato\n%.0f %s fa'", days, (days == 1 ? "giorno" : "giorni"));
        } else if (hours >= 1) {
            updateAgo = String.format("Aggiornato\n%.0f %s fa'", hours, (hours == 1 ? "ora" : "ore"));
        } else {
            updateAgo = String.format("Aggiornato\n%.0f %s   fa'", minutes, (minutes == 1 ? "minuto" : "minuti"));
        }
        ((TextView) findViewById(R.id.txt_updated_at)).setText(updateAgo);
    }

    private void update() {
        // Shows the spinner for timer-driven refreshes too, not only for pull-to-refresh.
        swipeRefreshLayout.setRefreshing(true);
        SaniTapClient.getInstance().getERStatus(_er.code, new AjaxCallback<EmergencyRoom>() {
            @Override
            public void callback(String url, EmergencyRoom result, AjaxStatus status) {
                // The spinner is cleared on every callback, but a null result leaves the previous
                // data and label on screen unchanged.
                swipeRefreshLayout.setRefreshing(false);
                if (result != null) {
                    _er = result;
                    updateUI();
                }
            }
        });
    }
}
