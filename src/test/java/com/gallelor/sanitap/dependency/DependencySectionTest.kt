/*
 * Drives the dependency section under Robolectric through its pages: the menu of cards, each
 * questionary with its evaluation dialog, the list of centres fetched from the server, and the
 * detail page of one centre. Every test begins with start() from the base class, then moves on by
 * tapping views on the current page and idling the main looper, so fragment commits and the
 * router's delay finish before the next assertion. List tests wait in rows() for the asynchronous
 * fetch. Location tests feed a position or a permission result into the running activity. Results
 * are read back from views, shown dialogs and toasts, map markers and the intents the activity
 * started.
 */
package com.gallelor.sanitap.dependency

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Parcel
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import com.gallelor.sanitap.R
import com.gallelor.sanitap.activity.game_dependency.model.GenericGeolocalizableItem
import com.gallelor.sanitap.activity.game_dependency.router.DependencySectionRouter
import com.gallelor.sanitap.activity.game_dependency.view.DependencySectionMenuFragment
import com.gallelor.sanitap.activity.game_dependency.view.GenericGeolocalizableItemDetailFragment
import com.gallelor.sanitap.activity.game_dependency.view.ListFragment.GenericGeolocalizableItemListFragment
import com.gallelor.sanitap.activity.game_dependency.view.QuestionaryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DependencySectionTest : DependencyTestBase() {

    /**
     * View holders exist only after rows() has measured and laid out the RecyclerView, so calling
     * this earlier fails on the !! for an unbound position.
     */
    private fun row(rv: RecyclerView, i: Int): View = rv.findViewHolderForAdapterPosition(i)!!.itemView

    /**
     * Rows are identified by their label text, which lets the tests compare names and ignore other
     * row views.
     */
    private fun label(v: View) = v.findViewById<TextView>(R.id.txt_row_generic_location_label)!!.text.toString()

    /** Answers question i of the page's questionary with answer a, through the row the list shows. */
    private fun answer(i: Int, a: Int) {
        val lst = find<ListView>(R.id.lstQuestion)
        // ListView positions count header views first, so question i sits at headerViewsCount + i;
        // with one header, question 0 is adapter position 1.
        val row = lst.adapter.getView(lst.headerViewsCount + i, null, lst)
        // Answer a indexes the four radio buttons, 0 to 3; any other value throws before a click
        // happens.
        row.findViewById<RadioButton>(listOf(R.id.btnAnswer0, R.id.btnAnswer1, R.id.btnAnswer2, R.id.btnAnswer3)[a])!!.performClick()
    }

    /**
     * Dismissing the dialog after reading it means the next call's getLatestAlertDialog returns
     * the dialog for that tap, not this one.
     */
    private fun evaluation(): String {
        tap(R.id.btnValutation)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        return shadowOf(dialog).message.toString().also { dialog.dismiss() }
    }

    @Test
    fun menuExpandsItsDescriptionAndACardOpensTheTestOnceThenTheCentres() {
        start()
        assertTrue(page() is DependencySectionMenuFragment)
        // Tapping the description toggles its expansion, and the expand link switches to the "show
        // less" wording.
        tap(R.id.layDescription)
        assertEquals("Mostra di meno..", find<TextView>(R.id.txtExpand).text.toString())

        // The game card opens its questionary before any list.
        tap(R.id.layGame)
        assertTrue(page() is QuestionaryFragment)
        assertEquals("Autotest", find<TextView>(R.id.txtTitle).text.toString())
        // the same card again, on the menu below: the test was shown once, so the centres
        menuCard(R.id.layGame)
        assertTrue(page() is GenericGeolocalizableItemListFragment)
        // the drug card has no test: straight to its centres, which take the place of the game's
        menuCard(R.id.layDrug)
        assertTrue(page() is GenericGeolocalizableItemListFragment)
        assertEquals(1, activity.supportFragmentManager.fragments.filterNotNull().count { it is GenericGeolocalizableItemListFragment })
    }

    @Test
    fun questionaryScoresTheAnswersAndLeadsOnToTheCentres() {
        start()
        tap(R.id.layGame)
        // Adapter count minus header views gives the number of questions: two for the game test.
        assertEquals(2, find<ListView>(R.id.lstQuestion).adapter.count - find<ListView>(R.id.lstQuestion).headerViewsCount)
        answer(0, 1)
        // With one of the two questions answered, the evaluation reports missing answers instead
        // of a score.
        assertEquals("Non sono state risposte tutte le domande", evaluation())
        answer(1, 1)
        assertEquals("Non sei a rischio di sviluppare problemi di gioco d’azzardo.", evaluation())
        // Changing question 1 from answer 1 to answer 0 flips the verdict, so the result depends
        // on which answers are chosen, not only on completeness.
        answer(1, 0)
        assertEquals("Sei a rischio di sviluppare problemi di gioco d’azzardo.", evaluation())
        tap(R.id.btnToList)
        assertTrue(page() is GenericGeolocalizableItemListFragment)
        // Two centres arrive for the game list.
        assertEquals(2, rows().adapter!!.itemCount)
    }

    @Test
    fun smokeTestBandsAreBoundedBelow() {
        start()
        tap(R.id.laySmoke)
        // 3 + 1 + 1 + 0 + 0 + 0 = 5: "media", not "bassa"
        listOf(0, 0, 0, 3, 1, 1).forEachIndexed { q, a -> answer(q, a) }
        assertEquals("La probabilità di una dipendenza da fumo è media.", evaluation())
        // a chosen answer tapped again is taken back
        answer(5, 1)
        // This message ends with a full stop and the game one does not; both are asserted exactly.
        assertEquals("Non sono state risposte tutte le domande.", evaluation())
    }

    @Test
    fun centresComeFromTheServerSortedByDistanceWithSearchExpansionAndActions() {
        // Opening hours are switched on before the section starts, so the expanded row below can
        // show them.
        openingHoursFlag(true)
        // Both location permissions are granted before start, so the list can use the device
        // position without asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        start()
        tap(R.id.layAlcol)
        tap(R.id.btnToList)
        // The first wait only makes sure the three centres are in before any position is known.
        rows(3)
        // The shadow LocationManager hands the simulated fix to registered listeners; the rows are
        // then laid out again in their new order.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
                Location(LocationManager.GPS_PROVIDER).apply { latitude = 45.65; longitude = 11.78; accuracy = 20f; time = 1 })
        var rv = rows(3)
        // nearest first: Cittadella is next to the device
        assertEquals(listOf("Serd Cittadella", "Serd Padova", "Centro Di Alcologia E Tabagismo Piove Di Sacco"),
                (0..2).map { label(row(rv, it)) })
        // Once a position is known the distance is given in metres; without one it reads "--", as
        // the opening-hours test checks.
        assertTrue(row(rv, 0).findViewById<TextView>(R.id.txt_row_generic_location_distance)!!.text.endsWith(" m"))
        // Reached through a questionary, the redirect button offers to repeat the test.
        assertEquals("Ripeti il test", find<Button>(R.id.btnRedirect).text.toString())
        // One marker per centre on the list map.
        assertEquals(3, map(R.id.mvGameCenters).markers.size)

        // The search ignores case: upper-case "PADOVA" still matches one centre, and idle() lets
        // the filtered list settle.
        find<EditText>(R.id.edt_game_search).setText("PADOVA")
        idle()
        rv = rows()
        assertEquals(listOf("Serd Padova"), (0 until rv.adapter!!.itemCount).map { label(row(rv, it)) })

        // Clearing the search brings back all three rows, and clicking the first one expands it.
        find<EditText>(R.id.edt_game_search).setText("")
        row(rows(3), 0).performClick()
        // The row is fetched again after the relayout because the click rebinds it.
        val expanded = row(rows(3), 0)
        assertEquals(View.VISIBLE, expanded.findViewById<View>(R.id.layExpanded)!!.visibility)
        // Opening hours stored with semicolons come out one period per line, as the detail-page
        // test also shows.
        assertEquals("Lun-Ven 8:00-14:00\nMer 14:00-17:00", expanded.findViewById<TextView>(R.id.txtOpeningHours)!!.text.toString())
        // Each action button is clicked in turn and the intent it started is collected, in the
        // order email, phone, route.
        val started = listOf(R.id.btnDependencyEmail, R.id.btnDependencyPhone, R.id.btnDependencyRoute).map {
            expanded.findViewById<View>(it)!!.performClick()
            shadowOf(app).nextStartedActivity
        }
        // The email intent is wrapped in a chooser, so the address is read from the inner intent
        // under EXTRA_INTENT, as the scheme-specific part of its data.
        assertEquals("serd.cittadella@example.org", started[0].getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data!!.schemeSpecificPart)
        assertEquals("tel:049 9424511", started[1].data.toString())
        // The route uses a geo URI with 0,0 as origin and the centre's coordinates as the query.
        assertEquals("geo:0,0?q=45.649,11.7841", started[2].data.toString())
        // Every one of the three intents carries FLAG_ACTIVITY_NEW_TASK.
        assertTrue(started.all { it.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0 })

        // The redirect goes back to the questionary.
        tap(R.id.btnRedirect)
        assertTrue(page() is QuestionaryFragment)
    }

    @Test
    fun theListOpenedForOneTypeShowsThatTypesTitle() {
        start()
        tap(R.id.layDrug)
        rows()
        // A list opened from the drug card takes that type's title.
        assertEquals("Sostanze", find<TextView>(R.id.txtTitle).text.toString())
    }

    @Test
    fun openingHoursHideWithTheRemoteFlagAndACentreWithoutPhoneHasNoCall() {
        openingHoursFlag(false)
        start()
        tap(R.id.laySmoke)
        tap(R.id.btnToList)
        val rv = rows(2)
        // The centre is picked by its label, not by its position.
        val piove = (0..1).map { row(rv, it) }.first { label(it).startsWith("Centro Di Alcologia") }
        assertEquals(View.GONE, piove.findViewById<View>(R.id.layOpeningHours)!!.visibility)
        assertEquals(View.GONE, piove.findViewById<View>(R.id.btnDependencyPhone)!!.visibility)
        // no location yet: no distance
        assertEquals("--", piove.findViewById<TextView>(R.id.txt_row_generic_location_distance)!!.text.toString())
    }

    @Test
    fun aLocationPermissionGrantedWhenAskedTurnsOnTheDevicePosition() {
        start()
        tap(R.id.layDrug)
        rows()
        // With no permission granted, opening the list asks for location, and the test replays
        // that request as granted.
        val request = shadowOf(activity).lastRequestedPermission
        assertFalse(map(R.id.mvGameCenters).isMyLocationEnabled)
        // The permissions are granted in the application as well as reported to the callback, so a
        // later permission check agrees with the result.
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        assertTrue(map(R.id.mvGameCenters).isMyLocationEnabled)
    }

    @Test
    fun detailPageShowsTheCentreOnTheMapWithItsContacts() {
        start()
        // The router is called directly with a centre and an icon, with no list in between.
        DependencySectionRouter.showGeolocalizableItemDetailPage(GenericGeolocalizableItem(45.4023, 11.8588, "SerD Padova",
                "Via dei Colli 4 Padova 35143", "serd.padova@example.org", "049 8216811", "Lun 8-13; Mar 14-17"), R.drawable.ic_drug_new)
        idle()
        assertTrue(page() is GenericGeolocalizableItemDetailFragment)
        assertEquals("SerD Padova", find<TextView>(R.id.txt_name).text.toString())
        assertEquals("serd.padova@example.org", find<TextView>(R.id.txt_email).text.toString())
        assertEquals("Lun 8-13\nMar 14-17", find<TextView>(R.id.txt_opening_hours).text.toString())
        val marker = map(R.id.mapGameCenterPosition).markers.single()
        assertEquals("SerD Padova", marker.title)
        // Idling past three seconds lets the marker's delayed info window open.
        idle(3100)
        assertTrue(marker.isInfoWindowShown)
        tap(R.id.btn_call)
        assertEquals("tel:049 8216811", shadowOf(activity).nextStartedActivity.data.toString())
    }

    @Test
    fun aPauseAndResumeLeavesTheQuestionaryAndTheListOneSubscriptionEach() {
        start()
        tap(R.id.layGame)
        // One tap after a pause and resume must add exactly one dialog, counted against those
        // already shown.
        controller!!.pause().resume()
        val dialogs = ShadowDialog.getShownDialogs().size
        tap(R.id.btnValutation)
        assertEquals(1, ShadowDialog.getShownDialogs().size - dialogs)

        tap(R.id.btnToList)
        rows()
        controller!!.pause().resume()
        val toasts = ShadowToast.shownToastCount()
        // A search with no match adds exactly one toast after the second pause and resume.
        find<EditText>(R.id.edt_game_search).setText("nessun centro")
        idle()
        assertEquals(1, ShadowToast.shownToastCount() - toasts)
    }

    @Test
    fun aListOrDetailPageTakenAwayDestroysItsMap() {
        // With permissions granted, the list map turns on the device position, which the next
        // assertion relies on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        start()
        tap(R.id.layDrug)
        rows()
        val listMap = map(R.id.mvGameCenters)
        assertTrue(listMap.isMyLocationEnabled)
        // the stand-in MapView's onDestroy stops its map's location updates
        menuCard(R.id.layDrug)
        assertFalse(listMap.isMyLocationEnabled)

        // This centre is built without phone or opening hours.
        val item = GenericGeolocalizableItem(45.4023, 11.8588, "SerD Padova", "Via dei Colli 4 Padova 35143", "serd.padova@example.org")
        DependencySectionRouter.showGeolocalizableItemDetailPage(item)
        idle()
        // The detail map's location layer is switched on by hand, so its destruction shows when a
        // second detail page replaces this one.
        val detailMap = map(R.id.mapGameCenterPosition).apply { isMyLocationEnabled = true }
        DependencySectionRouter.showGeolocalizableItemDetailPage(item)
        idle()
        assertFalse(detailMap.isMyLocationEnabled)
    }

    @Test
    fun aCentreSentThroughAParcelKeepsItsPhoneAndOpeningHours() {
        // Writing the parcel, rewinding to position 0 and reading it back repeats how an item
        // travels inside an intent; without the rewind, the read would start after the written
        // data.
        val parcel = Parcel.obtain()
        parcel.writeParcelable(GenericGeolocalizableItem(45.4023, 11.8588, "SerD Padova", "Via dei Colli 4 Padova 35143",
                "serd.padova@example.org", "049 8216811", "Lun 8-13; Mar 14-17"), 0)
        parcel.setDataPosition(0)
        val item = parcel.readParcelable<GenericGeolocalizableItem>(GenericGeolocalizableItem::class.java.classLoader)!!
        parcel.recycle()
        start()
        DependencySectionRouter.showGeolocalizableItemDetailPage(item, R.drawable.ic_drug_new)
        idle()
        assertEquals("Lun 8-13\nMar 14-17", find<TextView>(R.id.txt_opening_hours).text.toString())
        tap(R.id.btn_call)
        assertEquals("tel:049 8216811", shadowOf(activity).nextStartedActivity.data.toString())
    }
}
