/*
 * Checks that modifySaniTapClientStaticVariables copies remote configuration values onto
 * SaniTapClient's static endpoints and its lucky availability flag. Because those are statics
 * shared by every test, the original values are captured when the test object is built and written
 * back after each test.
 */
package com.gallelor.sanitap.support.client

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteConfigurableSaniTapClientTest {

    /**
     * These are read at construction, before the test body changes anything.
     */
    private val farmacie = SaniTapClient.FARMACIE_ENDPOINT
    private val medici = SaniTapClient.MEDICI_ENDPOINT
    private val lucky = SaniTapClient.LUCKY_ENDPOINT
    private val luckyAvailability = SaniTapClient.LUCKY_AVAILABILITY

    @After
    fun restore() {
        SaniTapClient.FARMACIE_ENDPOINT = farmacie
        SaniTapClient.MEDICI_ENDPOINT = medici
        SaniTapClient.LUCKY_ENDPOINT = lucky
        SaniTapClient.LUCKY_AVAILABILITY = luckyAvailability
    }

    @Test
    fun emptyValuesKeepTheEndpointsAndLuckyAvailabilityIsApplied() {
        // An empty medici_url leaves that endpoint as it was, while the boolean false for
        // lucky_availability is applied as given.
        modifySaniTapClientStaticVariables(hashMapOf(
                "farmacie_url" to "http://pharmacies.example/",
                "medici_url" to "",
                "lucky_url" to "http://elsewhere.example/",
                "lucky_availability" to false))

        assertEquals("http://pharmacies.example/", SaniTapClient.FARMACIE_ENDPOINT)
        assertEquals(medici, SaniTapClient.MEDICI_ENDPOINT)
        assertEquals("http://elsewhere.example/", SaniTapClient.LUCKY_ENDPOINT)
        assertEquals(false, SaniTapClient.LUCKY_AVAILABILITY)
    }
}
