package com.gallelor.sanitap.dependency

import android.content.Intent
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import com.gallelor.sanitap.R
import com.gallelor.sanitap.ServerTestSupport
import com.gallelor.sanitap.activity.game_dependency.router.DependencySectionRoutingActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

/** Starts the section as MainActivity does (no extras) and drives its pages; the activity is closed after each test. */
abstract class DependencyTestBase {

    protected var controller: ActivityController<DependencySectionRoutingActivity>? = null
    val app get() = RuntimeEnvironment.getApplication()
    lateinit var activity: DependencySectionRoutingActivity

    fun start(): DependencySectionRoutingActivity {
        controller = Robolectric.buildActivity(DependencySectionRoutingActivity::class.java,
                Intent(app, DependencySectionRoutingActivity::class.java)).setup()
        activity = controller!!.get()
        idle()
        return activity
    }

    @After
    fun close() {
        // a started activity stays subscribed to the router, which outlives the test
        controller?.pause()?.stop()
    }

    /** Runs the main looper 350 ms on: fragment commits, and the router's 300 ms gate opens again. */
    fun idle(ms: Long = 350) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun page(): Fragment = activity.supportFragmentManager.findFragmentById(R.id.layContent)!!

    fun <T : View> find(id: Int): T = page().view!!.findViewById<T>(id)!!

    fun menuCard(id: Int) {
        activity.supportFragmentManager.findFragmentByTag("DependencySectionMenuFragment")!!.view!!.findViewById<View>(id)!!.performClick()
        idle()
    }

    fun tap(id: Int) {
        find<View>(id).performClick()
        idle()
    }

    /** Waits for the centres the list page fetched, and lays out its rows. */
    fun rows(min: Int = 1): RecyclerView {
        val rv = find<RecyclerView>(R.id.rvGameCenters)
        ServerTestSupport.waitFor { (rv.adapter?.itemCount ?: 0) >= min }
        idle()
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return rv
    }

    fun map(id: Int): GoogleMap = find<MapView>(id).map

    /** The remote flag the opening hours hang on, through the Remote Config stand-in's file. */
    fun openingHoursFlag(visible: Boolean) {
        val file = File.createTempFile("remoteconfig", ".properties").apply { deleteOnExit() }
        file.writeText("dependency_centers_opening_hours_visible=$visible\n")
        val normalRun = System.setProperty(FirebaseRemoteConfig.CONFIG_FILE_PROPERTY, file.path)
        FirebaseRemoteConfig.getInstance().fetch(0).addOnCompleteListener { FirebaseRemoteConfig.getInstance().activateFetched() }
        normalRun?.let { System.setProperty(FirebaseRemoteConfig.CONFIG_FILE_PROPERTY, it) } ?: System.clearProperty(FirebaseRemoteConfig.CONFIG_FILE_PROPERTY)
    }
}
