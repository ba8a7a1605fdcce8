/*
 * Hosts the home screen: a two-page pager (information and services) under a custom action bar,
 * plus a side drawer holding the lateral menu fragment. onCreate wires the views, drawer and
 * pager. For registered users it also runs the one-time tutorial overlay, the what's-new dialog
 * and the unread-notification badge. It then asks for coarse location to test whether the device
 * lies inside a fixed polygon. Page fragments are built with two flags, in-region and
 * service-outside-region, and updateViewPager re-sets the adapter whenever either changes so the
 * pages pick up the new values. Menu taps from the page fragments reach selectedMenu, which loads
 * data through SaniTapClient before starting the matching activity, while EventBus events keep
 * _badgeCount in step with the server.
 */
package com.gallelor.sanitap.activity;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.location.Criteria;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.firebase.messaging.RemoteMessage;
import com.gallelor.sanitap.R;
import com.gallelor.sanitap.activity.animals.AnimalHubActivity;
import com.gallelor.sanitap.activity.doctors.DoctorSelectionActivity;
import com.gallelor.sanitap.activity.emergency_medical.EmergencyMedicalSelectionActivity;
import com.gallelor.sanitap.activity.emergency_room.EmergencyRoomSelectionActivity;
import com.gallelor.sanitap.activity.game_dependency.router.DependencySectionRoutingActivity;
import com.gallelor.sanitap.activity.later_menu.DiaryActivity;
import com.gallelor.sanitap.activity.later_menu.FavoriteActivity;
import com.gallelor.sanitap.activity.later_menu.InformationActivity;
import com.gallelor.sanitap.activity.later_menu.ProfileActivity;
import com.gallelor.sanitap.activity.lucky.LuckyServiceActivity;
import com.gallelor.sanitap.activity.medical_reports.MedicalReportsSearchActivity;
import com.gallelor.sanitap.activity.misc.PresentationVideoActivity;
import com.gallelor.sanitap.activity.pharmacy.PharmacySelectionActivity;
import com.gallelor.sanitap.activity.registration.WelcomeActivity;
import com.gallelor.sanitap.activity.retirements.RetirementsActivity;
import com.gallelor.sanitap.event.NotificationReadAllEvent;
import com.gallelor.sanitap.event.NotificationReadedEvent;
import com.gallelor.sanitap.fragment.InformationSelectionFragment;
import com.gallelor.sanitap.fragment.LateralMenuFragment;
import com.gallelor.sanitap.fragment.SelectionFragment;
import com.gallelor.sanitap.fragment.ServiceSelectionFragment;
import com.gallelor.sanitap.support.LuckyServiceController;
import com.gallelor.sanitap.support.MMProgressDialog.MMProgressDialog;
import com.gallelor.sanitap.support.MMWhatsNew;
import com.gallelor.sanitap.support.SharedPreferenceHelper;
import com.gallelor.sanitap.support.VariableStore;
import com.gallelor.sanitap.support.client.DownloadRetirementsInfoTask;
import com.gallelor.sanitap.support.client.SaniTapClient;
import com.gallelor.sanitap.support.db.Pharmacy;
import com.gallelor.sanitap.support.db.SaniTapDBHelper;
import com.gallelor.sanitap.support.utils.LocationController;
import com.gallelor.sanitap.support.utils.PermissionUtils;
import com.gallelor.sanitap.support.utils.RapidAlertDialog;
import com.gallelor.sanitap.support.utils.Utils;
import com.gallelor.sanitap.support.utils.WhatsNewDatasource;
import com.gallelor.sanitap.wrapper.EmergencyMedical;
import com.gallelor.sanitap.wrapper.EmergencyRoom;
import com.gallelor.sanitap.wrapper.LuckyLocation;
import com.gallelor.sanitap.wrapper.LuckyService;
import com.gallelor.sanitap.wrapper.retirement_structure.RetirementStructureInfo;
import com.gallelor.sanitap.wrapper.retirement_structure.RetirementStructureSummary;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as delegate for both the page fragments (selectedMenu) and the drawer fragment
 * (optionSelected), so every navigation out of the home screen is decided here.
 */
public class MainActivity extends Activity implements SelectionFragment.SelectionFragmentDelegate, LateralMenuFragment.LateralMenuDelegate {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000. Cached retirement-structure data
     * older than this is downloaded again when that menu entry is opened.
     */
    private static final long RETIREMENT_STRUCTURES_EXPIRY_MILLIS = 24 * 60 * 60 * 1000;
    /**
     * Polygon vertices stored as (latitude, longitude) pairs in PointF x and y.
     * checkULSS16Presence builds the device point in the same order and tests it with
     * Utils.pointInPolygon, so swapping the order in either place would break the test.
     */
    private static PointF[] _ULSS16Region = new PointF[]{
            new PointF((float) 45.3585, (float) 11.5840),
            new PointF((float) 45.4859, (float) 11.6795),
            new PointF((float) 45.5263, (float) 11.8815),
            new PointF((float) 45.2735, (float) 12.2532),
            new PointF((float) 45.1542, (float) 12.2097),
            new PointF((float) 45.1624, (float) 11.9692),
    };
    // Intent extras added by the messaging service that are not part of the notification payload
    private static Set<String> _BASE_NOTIFICATION_KEYS = new HashSet<>();

    static {
        // These keys are skipped when onCreate rebuilds a notification payload from launch-intent
        // extras, so only the sender's own data fields reach handleRemoteNotification.
        _BASE_NOTIFICATION_KEYS.add("google.sent_time");
        _BASE_NOTIFICATION_KEYS.add("google.message_id");
        _BASE_NOTIFICATION_KEYS.add("from");
        _BASE_NOTIFICATION_KEYS.add("collapse_key");
    }

    /**
     * Runs on the main thread because it touches the badge TextView; each read notification lowers
     * the local count by one without asking the server.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notificationReaded(NotificationReadedEvent event) {
        // Decrements the cached count, which was last set by updateBadgeCount from a server reply
        // or an earlier event.
        _badgeCount--;
        updateBadgeCount(_badgeCount);
    }

    /**
     * Marking everything read resets the badge to zero, and updateBadgeCount then hides it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notificationReadedAll(NotificationReadAllEvent event) {
        _badgeCount = 0;
        updateBadgeCount(_badgeCount);
    }

    /**
     * Root of the main content. The drawer slide shifts it sideways, and onPageSelected swaps its
     * background per page.
     */
    @BindView(R.id.lay_main_content)
    ViewGroup layContent;

    /**
     * Drawer container: the LateralMenuFragment is added into it, and its width sets how far
     * content moves while the drawer slides.
     */
    @BindView(R.id.lay_lateral_menu)
    ViewGroup layLateralMenu;

    @BindView(R.id.vp_main)
    ViewPager vpMain;

    /**
     * Kept as a field so updateViewPager can hand the same adapter back to the pager to force the
     * pages to rebuild.
     */
    MenuPagerAdapter pagerAdapter;

    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;

    @BindView(R.id.vv_video)
    VideoView vvPresentation;
    /**
     * Tutorial overlay. It is non-null only while the first-run tutorial is active, and
     * SharedClickListener nulls it once the user opens the drawer.
     */
    ShowcaseView showcaseView;
    /**
     * Local copy of the unread count, written only through updateBadgeCount and adjusted by the
     * EventBus handlers.
     */
    private int _badgeCount;


    private ImageButton btnToggleDrawer;
    /**
     * Result of the last polygon test, loaded from preferences at start and copied into each page
     * fragment's arguments by getItem.
     */
    boolean isInULSS16Region;
    /**
     * User choice to use services even outside the region. It is written by the drawer toggle and
     * by the confirmation dialog in selectedMenu, and passed to page fragments alongside
     * isInULSS16Region.
     */
    boolean enableServiceOutsideUSLL;
    private TextView _txtNotificationBadge;

    @BindView(R.id.lay_video_container)
    ViewGroup layVideoContainer;
    /**
     * Index of the page shown before a page change; onPageSelected uses it as the start background
     * of the cross-fade and then overwrites it.
     */
    int currentPageIndex = 0;
    CircleImageView imgProfileThumb;
    TextView txtUsername;
    /**
     * Text view placed inside the tutorial overlay; onPageSelected rewrites it when the user
     * swipes during the tutorial.
     */
    TextView swipeLeftAdvice;
    private SharedClickListener sharedClickListener;
    /**
     * Set in onDestroy so that late asynchronous callbacks (location, dialogs) calling
     * updateViewPager do not touch the pager of a destroyed activity.
     */
    private boolean _isDestroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView so the inflated views
        // use it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        _isDestroyed = false;
        setContentView(R.layout.activity_main);
        // Registered here and unregistered in onDestroy, covering the whole lifetime in which the
        // @Subscribe handlers may update views.
        EventBus.getDefault().register(this);

        // Binding must follow setContentView, because the @BindView fields are looked up in the
        // inflated layout; the fields stay null until this call.
        ButterKnife.bind(this);

        // A recreated activity keeps the restored menu fragment.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction()
                    .add(R.id.lay_lateral_menu, new LateralMenuFragment())
                    .commit();

        // Cached flags are read before the pager adapter is created, so the first getItem calls
        // already pass the stored values to the fragments.
        isInULSS16Region = SharedPreferenceHelper.getInstance().isInULSS16Region();
        enableServiceOutsideUSLL = SharedPreferenceHelper.getInstance().isEnableServiceOutsideULSS();
        sharedClickListener = new SharedClickListener();

        // Action Bar Setup
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        // The action bar shows only this custom layout with a transparent background; its two
        // buttons share one listener that switches on the view id.
        final View mActionBarView = getLayoutInflater().inflate(R.layout.action_bar_main_activity, null);
        actionBar.setCustomView(mActionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        btnToggleDrawer = (ImageButton) mActionBarView.findViewById(R.id.btn_action_bar_main);
        ImageButton btnNotification = (ImageButton) mActionBarView.findViewById(R.id.btn_notification);
        btnToggleDrawer.setOnClickListener(sharedClickListener);
        btnNotification.setOnClickListener(sharedClickListener);
        _txtNotificationBadge = (TextView) mActionBarView.findViewById(R.id.txt_notification_badge);

        pagerAdapter = new MenuPagerAdapter(getFragmentManager());
        vpMain.setAdapter(pagerAdapter);
        // Starts on page 0 without animation; onPageSelected is not called for this, so page 0's
        // initial state comes from the layout.
        vpMain.setCurrentItem(currentPageIndex, false);
        MenuPagerListener menuPagerListener = new MenuPagerListener();
        // The tab buttons map straight to pager pages: services is page 1, information is page 0.
        findViewById(R.id.btnServices).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vpMain.setCurrentItem(1);
            }
        });
        findViewById(R.id.btnInformation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vpMain.setCurrentItem(0);
            }
        });
        vpMain.addOnPageChangeListener(menuPagerListener);


        // actionbar - drawerlayout
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_launcher, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Content and custom action bar move in step with the drawer. For example, a 300
                // px menu at slideOffset 0.5 shifts both by 150 px.
                layContent.setTranslationX(layLateralMenu.getWidth() * slideOffset);
                getActionBar().getCustomView().setTranslationX(layLateralMenu.getWidth() * slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The action bar is hidden while the drawer is fully open and shown again once it
                // is fully closed.
                getActionBar().hide();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActionBar().show();
            }
        };
        drawerLayout.setDrawerListener(actionBarDrawerToggle);


        // Unregistered users are sent to registration, and the tutorial, what's-new and badge
        // fetch are all skipped. The rest of onCreate (location check, notification extras) still
        // runs.
        if (SharedPreferenceHelper.getInstance().isRegistered() == false) {
            Intent intent = new Intent(MainActivity.this, WelcomeActivity.class);
            startActivity(intent);
        } else {
            final WhatsNewDatasource whatsNewDatasource = new WhatsNewDatasource();

            if (SharedPreferenceHelper.getInstance().isMainTutorialShown() == false) {

                // The flag is saved before the overlay is built, so the tutorial appears at most
                // once even if the activity is closed while it is showing.
                SharedPreferenceHelper.getInstance().setMainTutorialShown(true);

                showcaseView = new ShowcaseView.Builder(this)
                        .build();
                showcaseView.hideButton();
                // Touches pass through at first so the user can swipe the pager; onPageSelected
                // later turns blocking on once the target moves to the drawer button.
                showcaseView.setBlocksTouches(false);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                swipeLeftAdvice = (TextView) getLayoutInflater().inflate(R.layout.view_tutorial_swipe, showcaseView, false);
                showcaseView.addView(swipeLeftAdvice, layoutParams);
                showcaseView.setOnShowcaseEventListener(new OnShowcaseEventListener() {
                    @Override
                    public void onShowcaseViewHide(ShowcaseView showcaseView) {

                    }

                    @Override
                    public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                        // The what's-new dialog waits until the tutorial has gone, so the two
                        // overlays never show together on first run.
                        MMWhatsNew mmWhatsNew = new MMWhatsNew(false);
                        mmWhatsNew.datasource = whatsNewDatasource;
                        mmWhatsNew.showWhatsNewIfNeeded(MainActivity.this);
                    }

                    @Override
                    public void onShowcaseViewShow(ShowcaseView showcaseView) {

                    }

                    @Override
                    public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

                    }
                });
            } else {
                // Without a tutorial, the what's-new check runs at once.
                MMWhatsNew mmWhatsNew = new MMWhatsNew(false);
                mmWhatsNew.datasource = whatsNewDatasource;
                mmWhatsNew.showWhatsNewIfNeeded(MainActivity.this);
            }


            // Initial badge value comes from the server for the saved phone number; a null result,
            // such as from a failed request, shows as zero, which hides the badge.
            SaniTapClient.getInstance().getUnreadNotificationsCount(SharedPreferenceHelper.getInstance().getPhoneNumber(), new AjaxCallback<Integer>() {
                @Override
                public void callback(String url, Integer object, AjaxStatus status) {
                    super.callback(url, object, status);
                    if (object != null) {

                        updateBadgeCount(object);
                    } else {
                        updateBadgeCount(0);
                    }
                }
            });

        }

        // The region test needs coarse location, so it only runs when the permission is granted;
        // on refusal the stored region flag is left as it is.
        PermissionUtils.checkPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new PermissionUtils.PermissionListener() {
            @Override
            public void permissionGranted(boolean success) {

                if (success) {
                    checkULSS16Presence();
                }
            }
        });


        // A launch carrying "google.message_id" is treated as the user opening the app from a
        // notification. The remaining extras become the payload, and appForeground=false makes
        // handleRemoteNotification open the notification screen.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("google.message_id")) {
            Map<String,String> data = new HashMap<>();
            for (String key : getIntent().getExtras().keySet()) {
                if (_BASE_NOTIFICATION_KEYS.contains(key) == false)
                    data.put(key, getIntent().getStringExtra(key));
            }
            handleRemoteNotification(data, false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to PermissionUtils so the listener passed to checkPermissions in
        // onCreate can be called.
        PermissionUtils.managePermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and leaves the activity only when the drawer is already
        // closed.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT) == true) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the profile screen refreshes the drawer's user view, using
        // VariableStore's current user; the fragment lookup may fail and is null-checked.
        if (requestCode == ProfileActivity.REQUEST_USER_PROFILE) {
            if (resultCode == Activity.RESULT_OK) {
                LateralMenuFragment lateralMenuFragment = (LateralMenuFragment) getFragmentManager().findFragmentById(R.id.lay_lateral_menu);
                if (lateralMenuFragment != null)
                    lateralMenuFragment.refrestUsersView(VariableStore.getInstance().currentUser);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        _isDestroyed = true;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void optionSelected(LateralMenuFragment sender, LateralMenuFragment.LateralMenuOption option, Object options) {
        switch (option) {
            case OPTION_PROFILE: {
                Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
                startActivityForResult(intent, ProfileActivity.REQUEST_USER_PROFILE);
                break;
            }
            case OPTION_DIARY: {
                Intent intent = new Intent(MainActivity.this, DiaryActivity.class);
                startActivity(intent);
                break;
            }
            case OPTION_FAVORITE: {
                Intent intent = new Intent(MainActivity.this, FavoriteActivity.class);
                startActivity(intent);
                break;
            }
            case OPTION_INFO: {
                Intent intent = new Intent(MainActivity.this, InformationActivity.class);
                startActivity(intent);
                break;
            }
            case OPTION_TOGGLE_GEOLOCALIZATION: {
                // options is expected to be a Boolean here; the cast unboxes it, and any other
                // type would throw ClassCastException.
                boolean check = (boolean) options;
                // A checked toggle means geolocation limits are on, so outside-region service is
                // disabled. The value is saved and the pager rebuilt so the fragments see it.
                enableServiceOutsideUSLL = !check;
                SharedPreferenceHelper.getInstance().setEnableServiceOutsideULSS(enableServiceOutsideUSLL);
                updateViewPager();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void selectedMenu(int selectedMenu, boolean force) {
        Log.i(TAG, "Selected: " + selectedMenu);

        // force is false when the fragment asks for a service while outside the region. No
        // navigation happens in that branch: the first time a presentation video plays, and later
        // a confirmation dialog is shown.
        if (force == false) {
            if (SharedPreferenceHelper.getInstance().getBoolean("showed_service_geo_presentation", false) == true) {
                RapidAlertDialog.AlertDialogWithMessage(MainActivity.this, "Servizio non disponile al di fuori di GALLELOR", "Desideri accederci ugualmente?", "NO", "SI", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Only the positive button enables outside-region service, saves it and
                        // rebuilds the pager. It then asks the drawer to refresh its options so
                        // the geolocation toggle matches.
                        if (which == Dialog.BUTTON_POSITIVE) {
                            enableServiceOutsideUSLL = true;
                            SharedPreferenceHelper.getInstance().setEnableServiceOutsideULSS(enableServiceOutsideUSLL);
                            updateViewPager();
                            LateralMenuFragment lateralMenuFragment = (LateralMenuFragment) getFragmentManager().findFragmentById(R.id.lay_lateral_menu);
                            if (lateralMenuFragment != null)
                                lateralMenuFragment.refreshUserOption(null);
                        }
                    }
                });
            } else {
                // The flag is saved before the video starts, so the next out-of-region tap goes to
                // the confirmation dialog instead.
                SharedPreferenceHelper.getInstance().setValue("showed_service_geo_presentation", true);

                String videoURI = "android.resource://" + getPackageName() + "/" + R.raw.mm_geo_localization_presentation;
                Intent launchIntent = new Intent(MainActivity.this, PresentationVideoActivity.class);
                launchIntent.putExtra("video_uri", videoURI);
                launchIntent.putExtra("pois", new int[]{1500, 2800, 5300, 6500, 8000});
                startActivity(launchIntent);
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }


        } else {
            // With force true the chosen entry is opened. Most entries show a progress overlay,
            // load data through SaniTapClient, and in the callback remove the overlay before
            // checking the result.
            switch (selectedMenu) {
                case R.id.layGameDependency:
                    Log.i(TAG, "Selected Game Dependency");
                    Intent gameDependencyIntent = new Intent(MainActivity.this, DependencySectionRoutingActivity.class);
                    startActivity(gameDependencyIntent);
                    break;
                case R.id.lay_menu_pharmacies: {

                    Log.i(TAG, "Selected Pharmacies");
                    MMProgressDialog.showInActivity(MainActivity.this, R.drawable.dark_dialog_mask);

                    SaniTapClient.getInstance().getAvailablePharmacy(null, new AjaxCallback<Pharmacy[]>() {
                        @Override
                        public void callback(String url, Pharmacy[] object, AjaxStatus status) {

                            MMProgressDialog.removeFromActivity(MainActivity.this);
                            // The list screen opens only on HTTP 200 with a non-null body; any
                            // other outcome shows the generic network error.
                            if (status.getCode() == HttpURLConnection.HTTP_OK && object != null) {
                                Intent intent = new Intent(MainActivity.this, PharmacySelectionActivity.class);
                                intent.putExtra("pharmacies", object);
                                startActivity(intent);
                            } else {
                                RapidAlertDialog.AlertDialogWithMessage(MainActivity.this, 0, R.string.network_error);
                            }
                        }
                    });
                    break;
                }
                case R.id.lay_menu_steward:
                    RapidAlertDialog.AlertDialogWithMessage(this, null,"Disponibile a breve");
                    break;

                case R.id.lay_menu_emergency_medicals:
                    Log.i(TAG, "Selected Emergency Medical");
                    MMProgressDialog.showInActivity(MainActivity.this, R.drawable.dark_dialog_mask);

                    SaniTapClient.getInstance().getEmergencyMedical(new AjaxCallback<ArrayList<EmergencyMedical>>() {
                        @Override
                        public void callback(String url, ArrayList<EmergencyMedical> object, AjaxStatus status) {

                            MMProgressDialog.removeFromActivity(MainActivity.this);
                            if (status.getCode() == HttpURLConnection.HTTP_OK && object != null) {
                                Intent intent = new Intent(MainActivity.this, EmergencyMedicalSelectionActivity.class);
                                intent.putParcelableArrayListExtra("data", object);
                                startActivity(intent);
                            } else {
                                RapidAlertDialog.AlertDialogWithMessage(MainActivity.this, 0, R.string.network_error);
                            }
                        }
                    });
                    break;

                case R.id.lay_menu_reservation:
                    RapidAlertDialog.AlertDialogWithMessage(this, null, "Disponibile a breve");
                    break;

                case R.id.lay_menu_doctors:
                    MMProgressDialog.showInActivity(MainActivity.this, R.drawable.dark_dialog_mask);
                    SaniTapClient.getInstance().getMedics(new AjaxCallback<JSONArray>() {
                        @Override
                        public void callback(String url, JSONArray object, AjaxStatus status) {

                            try {
                                // Non-favourite doctors are cleared before the fresh list is
                                // inserted, so the doctor screen reads only current rows plus
                                // saved favourites from the database.
                                SaniTapDBHelper.getInstance().deleteAllNonFavoriteDoctor();
                                ArrayList<JSONObject> medicsJSON = new ArrayList<JSONObject>(object.length());
                                for (int i = 0; i < object.length(); i++) {
                                    // Each array element wraps the doctor object under "medico";
                                    // an element without it throws and lands in the catch.
                                    JSONObject medic = object.getJSONObject(i).getJSONObject("medico");
                                    medicsJSON.add(medic);
                                }

                                SaniTapDBHelper.getInstance().bulkInsertMedicsFromJSONs(medicsJSON);


                                Intent intent = new Intent(MainActivity.this, DoctorSelectionActivity.class);
                                startActivity(intent);

                            } catch (Exception e) {
                                Log.e(TAG, "Error querying doctor: ", e);
                                RapidAlertDialog.AlertDialogWithMessage(MainActivity.this, 0, R.string.network_error);
                            }
                            // The progress overlay is removed after the try/catch, so it goes away
                            // on both success and error.
                            MMProgressDialog.removeFromActivity(MainActivity.this);
                        }
                    });
                    break;
                case R.id.lay_menu_emergency_rooms:
                    // The first tap on emergency rooms only plays the presentation video and sets
                    // the flag; the live status is fetched from the second tap on.
                    if (SharedPreferenceHelper.getInstance().getBoolean("showed_er_presentation", false) == true) {
                        Log.i(TAG, "Selected Emergency Room");
                        MMProgressDialog.showInActivity(MainActivity.this, R.drawable.dark_dialog_mask);

                        SaniTapClient.getInstance().getERStatus(new AjaxCallback<ArrayList<EmergencyRoom>>() {
                            @Override
                            public void callback(String url, ArrayList<EmergencyRoom> object, AjaxStatus status) {

                                MMProgressDialog.removeFromActivity(MainActivity.this);
                                if (status.getCode() == HttpURLConnection.HTTP_OK && object != null) {
                                    Intent intent = new Intent(MainActivity.this, EmergencyRoomSelectionActivity.class);
                                    intent.putParcelableArrayListExtra("data", object);
                                    startActivity(intent);
                                } else {
                                    RapidAlertDialog.AlertDialogWithMessage(MainActivity.this, 0, R.string.network_error);
                                }
                            }
                        });
                    } else {
                        SharedPreferenceHelper.getInstance().setValue("showed_er_presentation", true);


                        Intent launchIntent = new Intent(MainActivity.this, PresentationVideoActivity.class);
                        String videoURI = "android.resource://" + getPackageName() + "/" + R.raw.mm_er_presentation;
                        launchIntent.putExtra("video_uri", videoURI);
                        launchIntent.putExtra("pois", new int[]{1500, 2800, 5300, 6600});
                        startActivity(launchIntent);
                        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                    }
                    break;

                case R.id.lay_menu_payments:
                    RapidAlertDialog.AlertDialogWithMessage(this, null, "Disponibile a breve");
                    break;

                case R.id.lay_menu_lucky: {

                    Log.i(TAG, "Selected Lucky Service");
                    MMProgressDialog.showInActivity(this, R.drawable.dark_dialog_mask);
                    // Two chained requests: services first, then locations. The lucky service
                    // screen opens only if both return HTTP 200 with data.
                    SaniTapClient.getInstance().getLuckyService(new AjaxCallback<List<LuckyService>>() {
                        @Override
                        public void callback(String url, List<LuckyService> object, AjaxStatus status) {

                            // The progress overlay is removed after the first reply, so no overlay
                            // is shown while the location request is pending.
                            MMProgressDialog.removeFromActivity(MainActivity.this);
                            if (status.getCode() == HttpURLConnection.HTTP_OK && object != null) {
                                // Services are replaced (clearAll, then add), while locations from
                                // the second reply are added to the same controller.
                                LuckyServiceController.getInstance().clearAll();
                                for (LuckyService service : object) {
                                    LuckyServiceController.getInstance().addService(service);
                                }

                                SaniTapClient.getInstance().getLuckyLocation(new AjaxCallback<List<LuckyLocation>>() {
                                    @Override
                                    public void callback(String url, List<LuckyLocation> object, AjaxStatus status) {

                                        if (status.getCode() == HttpURLConnection.HTTP_OK && object != null) {
                                            for (LuckyLocation location : object) {
                                                LuckyServiceController.getInstance().addLocation(location);
                                            }

                                            Intent launchIntent = new Intent(MainActivity.this, LuckyServiceActivity.class);
                                            startActivity(launchIntent);
                                            overridePendingTransition(R.anim.enter_push, R.anim.exit_push);
                                        } else {
                                            RapidAlertDialog.AlertDialogWithMessage(MainActivity.this, 0, R.string.network_error);
                                        }
                                    }
                                });

                            } else {
                                RapidAlertDialog.AlertDialogWithMessage(MainActivity.this, 0, R.string.network_error);
                            }
                        }
                    });
                    break;
                }

                case R.id.lay_menu_animals: {
                    AnimalHubActivity.launchActivity(this);
                    overridePendingTransition(R.anim.enter_push, R.anim.exit_push);
                    break;
                }

                case R.id.lay_retirements: {
                    MMProgressDialog.showInActivity(MainActivity.this, R.drawable.dark_dialog_mask);
                    SaniTapClient.getInstance().getRetirementStructuresIndex(new AjaxCallback<RetirementStructureSummary[]>() {
                        @Override
                        public void callback(String url, final RetirementStructureSummary[] object, AjaxStatus status) {
                            MMProgressDialog.removeFromActivity(MainActivity.this);

                            // Only a non-null index is required here; the HTTP status is not
                            // checked in this branch.
                            if (object != null) {
                                final Date lastDownloadDate = SharedPreferenceHelper.getInstance().getRetirementStructuresDate();
                                // Data is refreshed when there is no download date, when it is
                                // older than the expiry, or when no stored structures exist. For
                                // example, a download 25 hours ago gives 90,000,000 ms >
                                // 86,400,000 ms and triggers a refresh.
                                if (lastDownloadDate == null ||
                                        System.currentTimeMillis() - lastDownloadDate.getTime() > RETIREMENT_STRUCTURES_EXPIRY_MILLIS ||
                                        SharedPreferenceHelper.getInstance().existRetirementStructures() == false) {

                                    // The ids of the index entries become the list of codes the
                                    // download task fetches one by one.
                                    String[] codes = new String[object.length];
                                    int i = 0;
                                    for (RetirementStructureSummary summary : object) {
                                        codes[i] = summary.id;
                                        i++;
                                    }

                                    final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
                                    progressDialog.setTitle("Aggiorno dati strutture...");
                                    progressDialog.setIndeterminate(false);
                                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                    // The bar's maximum equals the number of codes, so
                                    // downloadProgress(current, total) maps straight onto it.
                                    progressDialog.setMax(codes.length);
                                    // The dialog cannot be cancelled, so it stays until
                                    // downloadCompleted dismisses it.
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();

                                    DownloadRetirementsInfoTask task = new DownloadRetirementsInfoTask(SaniTapClient.getInstance().getClient());
                                    task.setDelegate(new DownloadRetirementsInfoTask.DownloadRetirementsInfoTaskDelegate() {
                                        @Override
                                        public void downloadProgress(int current, int total) {
                                            progressDialog.setProgress(current);
                                        }

                                        @Override
                                        public void downloadCompleted(RetirementStructureInfo[] structures, JSONArray[] rawDatas) {
                                            progressDialog.dismiss();
                                            // The retirements screen opens only when the download
                                            // produced structures and saving the raw data
                                            // succeeded. The date is stored only then, so a failed
                                            // save leaves the cache marked stale for the next
                                            // attempt.
                                            if (structures != null) {
                                                if (SharedPreferenceHelper.getInstance().saveRetirementStructures(rawDatas) == true) {
                                                    SharedPreferenceHelper.getInstance().saveRetirementStructuresDate(new Date());
                                                    RetirementsActivity.launchInstance(MainActivity.this, object);
                                                }
                                            }
                                        }
                                    });
                                    task.execute(codes);
                                } else {
                                    // Fresh cached data skips the download and opens the screen
                                    // directly with the index just fetched.
                                    RetirementsActivity.launchInstance(MainActivity.this, object);
                                }
                            } else {
                                RapidAlertDialog.AlertDialogWithMessage(MainActivity.this, 0, R.string.network_error);
                            }
                        }
                    });
                    break;
                }

                case R.id.lay_menu_reports: {

                    Intent intent = new Intent(MainActivity.this, MedicalReportsSearchActivity.class);
                    startActivity(intent);
                    break;
                }
            }
        }
    }

    /**
     * Asks once for a low-power coarse fix and tests it against _ULSS16Region; called from
     * onCreate only after the location permission is granted.
     */
    public void checkULSS16Presence() {
        Criteria criteria = new Criteria();
        criteria.setHorizontalAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setVerticalAccuracy(Criteria.NO_REQUIREMENT);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        LocationController.getInstance(this).requestSingleLocation(criteria, new LocationController.BaseLocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                PointF coord = new PointF((float) location.getLatitude(), (float) location.getLongitude());
                boolean oldValue = SharedPreferenceHelper.getInstance().isInULSS16Region();
                // The field is updated on every fix, but preferences and pager change only when
                // the result differs from the stored value, which avoids needless page rebuilds.
                isInULSS16Region = Utils.pointInPolygon(coord, _ULSS16Region);
                if (oldValue != isInULSS16Region) {
                    SharedPreferenceHelper.getInstance().setIsInULSS16Region(isInULSS16Region);
                    updateViewPager();
                }
            }
        });
    }

    /**
     * Handles a message posted while this activity is registered, so the app counts as in the
     * foreground.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notificationReceived(RemoteMessage remoteMessage) {
        handleRemoteNotification(remoteMessage.getData(), true);
    }

    /**
     * Always refreshes the badge from the server first. For registered users it then either posts
     * UpdateNotificationsEvent (foreground) or opens the notification screen (launch from a
     * notification). The data map is not read here.
     */
    private void handleRemoteNotification(Map<String, String> data, boolean appForeground) {
        SaniTapClient.getInstance().getUnreadNotificationsCount(SharedPreferenceHelper.getInstance().getPhoneNumber(), new AjaxCallback<Integer>() {
            @Override
            public void callback(String url, Integer object, AjaxStatus status) {
                super.callback(url, object, status);

                if (object != null) {

                    updateBadgeCount(object);
                } else {
                    updateBadgeCount(0);
                }

            }
        });
        if (SharedPreferenceHelper.getInstance().isRegistered() == true) {
            if (appForeground == true) {
                EventBus.getDefault().post(new NotificationActivity.UpdateNotificationsEvent());
            } else {
                Intent intent = new Intent(this, NotificationActivity.class);
                // NEW_TASK is set on the intent that opens the notification screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * Maps pager pages to background drawables; any other index returns -1 so backgroundForPage
     * can tell there is no background.
     */
    private int backgroundIdForPage(int pageIndex) {
        switch (pageIndex) {
            case 0:
                return R.drawable.information_background;
            case 1:
                return R.drawable.service_background;
        }
        return -1;
    }

    private Drawable backgroundForPage(int pageIndex) {

        int id = backgroundIdForPage(pageIndex);

        // Only positive ids are loaded; -1 gives null.
        if (id > 0)
            return getResources().getDrawable(id);
        else
            return null;
    }

    /**
     * Handing the same adapter back to the pager makes it rebuild its pages, so getItem runs again
     * and reads the current region flags; the current page is restored without animation.
     */
    private void updateViewPager() {
        if (_isDestroyed == false) {
            int currentIndex = vpMain.getCurrentItem();
            vpMain.setAdapter(pagerAdapter);
            vpMain.setCurrentItem(currentIndex, false);
        }
    }

    /**
     * Stores and shows the count; zero or negative values hide the badge.
     */
    public void updateBadgeCount(int count) {
        _badgeCount = count;
        _txtNotificationBadge.setText(String.valueOf(count));
        _txtNotificationBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    private class MenuPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int selectedPageIndex) {
            if (selectedPageIndex == 1) {
                // The tab indicator slides by screen width / 2.4 for the services page. For
                // example, on a 1080 px wide screen it moves 450 px, and it returns to 0 for the
                // information page.
                findViewById(R.id.layTabIndicator).animate().translationX(getWindowManager().getDefaultDisplay().getWidth() / 2.4f).start();
                findViewById(R.id.btnInformation).setAlpha(0.5f);
                findViewById(R.id.btnServices).setAlpha(1);
            } else {
                findViewById(R.id.layTabIndicator).animate().translationX(0).start();
                findViewById(R.id.btnInformation).setAlpha(1);
                findViewById(R.id.btnServices).setAlpha(0.5f);
            }

            // If the user swipes while the tutorial is up, the overlay switches to pointing at the
            // drawer button, clears the text's icons and starts blocking touches outside the
            // target.
            if (showcaseView != null && showcaseView.isShown()) {
                swipeLeftAdvice.setText("Premi per aprire il menu laterale");
                swipeLeftAdvice.setCompoundDrawables(null, null, null, null);

                // btnToggleDrawer
                ViewTarget target = new ViewTarget(btnToggleDrawer);
                showcaseView.setShowcase(target, true);
                showcaseView.setBlocksTouches(true);
            }

            // On API 17 the background is set directly from the resource id. Other versions
            // cross-fade over 500 ms from the previous page's background to the new one.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Drawable startBackground = backgroundForPage(currentPageIndex);
                Drawable endBackground = backgroundForPage(selectedPageIndex);
                TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{startBackground, endBackground});
                layContent.setBackground(transitionDrawable);
                transitionDrawable.startTransition(500);
            } else {
                layContent.setBackgroundResource(backgroundIdForPage(selectedPageIndex));
            }

            // Saved last so the next page change fades from this page's background.
            currentPageIndex = selectedPageIndex;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class MenuPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Holds the fragment most recently created for each page index; an entry is replaced
         * whenever getItem rebuilds that page.
         */
        HashMap<Integer, SelectionFragment> fragmentReferenceMap = new HashMap<>();

        public MenuPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Log.i(TAG, "getItem " + i);
            SelectionFragment f = null;
            switch (i) {
                case 0:
                    f = new InformationSelectionFragment();
                    fragmentReferenceMap.put(i, f);
                    break;

                case 1:
                    f = new ServiceSelectionFragment();
                    fragmentReferenceMap.put(i, f);
                    break;
            }


            // Every page receives both flags as arguments at creation time, which is why a flag
            // change needs updateViewPager to take effect.
            if (f != null) {
                Bundle bundle = new Bundle(2);
                bundle.putBoolean("is_in_gallelor", isInULSS16Region);
                bundle.putBoolean("enable_service_outside_ulss", enableServiceOutsideUSLL);
                f.setArguments(bundle);
            }

            return f;
        }

        /**
         * Returns the last fragment built for index i, or null if getItem has not yet run for it.
         */
        public SelectionFragment getFragmentAt(int i) {
            return fragmentReferenceMap.get(i);
        }

        @Override
        public int getCount() {
            // Fixed two pages: 0 is information, 1 is services, matching backgroundIdForPage and
            // the tab buttons.
            return 2;
        }
    }

    private class SharedClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_action_bar_main:
                    // Pressing the drawer button ends the tutorial; nulling the field stops
                    // onPageSelected from changing the overlay again.
                    if (showcaseView != null && showcaseView.isShown()) {
                        showcaseView.hide();
                        showcaseView = null;
                    }
                    if (drawerLayout.isDrawerOpen(Gravity.LEFT) == true) {
                        drawerLayout.closeDrawer(Gravity.LEFT);
                    } else {
                        drawerLayout.openDrawer(Gravity.LEFT);
                    }
                    break;

                case R.id.btn_notification:
                    // The bell button always opens the notification list, without checking
                    // registration.
                    Intent intent = new Intent(MainActivity.this, NotificationActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    }
}
