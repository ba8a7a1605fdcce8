/*
 * Hosts the dependency section and turns each Data value from DependencySectionRouter into a
 * fragment transaction in the content container. It shows the default menu on creation, listens to
 * the router's stream only between onStart and onStop, and throttles bursts of routes. Before
 * adding a fragment it removes an existing fragment of the same class, so repeated screens replace
 * rather than stack.
 */
package com.gallelor.sanitap.activity.game_dependency.router

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.support.v7.app.AppCompatActivity
import android.view.Window
import android.widget.ImageButton

import com.gallelor.sanitap.R
import com.gallelor.sanitap.activity.game_dependency.viewmodel.Data
import com.gallelor.sanitap.support.utils.PermissionUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import java.util.concurrent.TimeUnit

class DependencySectionRoutingActivity : AppCompatActivity() {

    val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (Build.VERSION.SDK_INT >= 21) {
            window.statusBarColor = Color.parseColor("#2994DE")
        }
        setContentView(R.layout.activity_game_dependency)

        (findViewById(R.id.btnBack) as ImageButton).setOnClickListener {
            onBackPressed()
        }

        // The first page is pushed directly, not through the stream, because the subscription does
        // not exist until onStart.
        pushRoute(DependencySectionRouter.defaultPage())


    }

    override fun onStart() {
        super.onStart()
        // throttleFirst passes the first route and drops any others arriving within 300 ms, e.g. a
        // double tap emitting two list routes opens only one.
        compositeDisposable.add(
                DependencySectionRouter.state
                        .throttleFirst(300, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                        .subscribe { pushRoute(it) }
        )
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After the back stack pops, the fragment now in the container has onResume called on it
        // directly.
        supportFragmentManager.findFragmentById(R.id.layContent)!!.onResume()
    }


    override fun onStop() {
        super.onStop()
        // clear disposes the subscription but keeps the container usable, so onStart can add a new
        // one; routes emitted while stopped are dropped.
        compositeDisposable.clear()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionUtils.managePermissionsResult(requestCode, permissions, grantResults)
    }

    fun pushRoute(data: Data) {

        // Example: opening the GAME list while an ALCOHOL list exists removes the ALCOHOL list
        // fragment first, since both share one class; only the first match is removed.
        if(supportFragmentManager.fragments.orEmpty().filterNotNull().filter { it::class.java == data.visibleFragment::class.java}.size > 0) {
            supportFragmentManager.beginTransaction().remove(
                    supportFragmentManager.fragments.orEmpty().filterNotNull().first { it::class.java == data.visibleFragment::class.java }).commit()
        }
        // The tag is the fragment's simple class name, so fragments of one class share one tag and
        // back-stack name.
        if (data.visibleFragment != supportFragmentManager.findFragmentById(R.id.layContent))
            pushFragmentWithAnimation(data.visibleFragment, data.visibleFragment::class.java.simpleName, data.pushToBackStack, data.animated, data.isEntering)
    }

    private fun pushFragmentWithAnimation(fragment: Fragment, tag: String, pushToBackStack: Boolean, animated: Boolean, isEntering: Boolean, layoutId: Int = R.id.layContent) {
        val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
        if (animated)
        // Without braces the else belongs to the inner if, so no custom animation is set at all
        // when animated is false.
        if (isEntering)
            ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
        else
            ft.setCustomAnimations(R.anim.exit_to_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)

        // add keeps earlier fragments in the container underneath instead of replacing them.
        ft.add(layoutId, fragment, tag)
        if (pushToBackStack)
            ft.addToBackStack(tag)
        ft.commit()
    }

}
