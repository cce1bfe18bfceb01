/*
 * Tests InAppBilling against the billing client that TestContent.withPlayBilling supplies. It
 * covers launching purchase flows and then handling onPurchasesUpdated. purchase() builds a
 * Purchase from its JSON form with an empty signature, setting the product id, token, purchase
 * state, acknowledged flag and auto-renewing flag.
 */
package com.qualetia.relaxhome.util.iab

import android.app.Activity

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.qualetia.relaxhome.TestContent

import kotlinx.coroutines.runBlocking

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentCaptor
import org.mockito.ArgumentMatchers.any
import org.mockito.ArgumentMatchers.eq
import org.mockito.Mockito.times
import org.mockito.Mockito.verify
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InAppBillingTest {

    private fun purchase(sku: String, token: String, state: Int, acknowledged: Boolean, autoRenewing: Boolean) = Purchase(
        """{"productId":"$sku","purchaseToken":"$token","purchaseState":$state,"acknowledged":$acknowledged,"autoRenewing":$autoRenewing}""", "")

    @Test
    fun updatedPurchasesAreAcknowledgedConsumedAndHandedToTheirCallback() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val bought = mutableListOf<Purchase>()
        TestContent.withPlayBilling { client, _ ->
            val billing = InAppBilling(activity, null)
            runBlocking {
                // Two launches for the same sku query its details once but launch the billing flow
                // twice.
                billing.launchPurchaseFlow(activity, "waves", false) { bought += it }
                billing.launchPurchaseFlow(activity, "waves", false) { bought += it }
            }
            verify(client, times(1)).querySkuDetailsAsync(any(), any())
            verify(client, times(2)).launchBillingFlow(eq(activity), any())

            // Of the three updated purchases, only waves (state 0, not yet acknowledged) is
            // acknowledged and consumed by token t1. It reaches bought just once even though two
            // callbacks were registered for it. rain was already acknowledged, and snow has state
            // 4.
            val waves = purchase("waves", "t1", 0, acknowledged = false, autoRenewing = false)
            billing.onPurchasesUpdated(TestContent.ok, mutableListOf(waves, purchase("rain", "t2", 0, acknowledged = true, autoRenewing = true),
                purchase("snow", "t3", 4, acknowledged = false, autoRenewing = false)))

            val acknowledged = ArgumentCaptor.forClass(AcknowledgePurchaseParams::class.java)
            verify(client).acknowledgePurchase(acknowledged.capture(), any())
            assertEquals("t1", acknowledged.value.purchaseToken)
            val consumed = ArgumentCaptor.forClass(ConsumeParams::class.java)
            verify(client).consumeAsync(consumed.capture(), any())
            assertEquals("t1", consumed.value.purchaseToken)
            assertEquals(listOf(waves), bought)
        }
    }
}
