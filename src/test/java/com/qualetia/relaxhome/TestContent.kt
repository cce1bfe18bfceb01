package com.qualetia.relaxhome

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.qualetia.relaxhome.start.AppRun

import contentapi.ContentServer

import java.io.File

import org.mockito.ArgumentMatchers.any
import org.mockito.ArgumentMatchers.anyString
import org.mockito.Mockito.RETURNS_SELF
import org.mockito.Mockito.doAnswer
import org.mockito.Mockito.mock
import org.mockito.Mockito.mockStatic
import org.mockito.Mockito.`when`

/**
 * The stubs/ content server, started once, with the Remote Config stand-in pointed at it.
 */
object TestContent {
    val server: ContentServer by lazy { AppRun.serve(File("stubs/content")) }

    val ok: BillingResult = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()

    /**
     * Runs block while BillingClient.newBuilder gives a Play billing client whose setup succeeds, that
     * knows every sku asked for, keeping them in queried, and that has no purchases.
     */
    fun withPlayBilling(block: (client: BillingClient, queried: List<String>) -> Unit) {
        val queried = mutableListOf<String>()
        val client = mock(BillingClient::class.java)
        doAnswer { (it.arguments[0] as BillingClientStateListener).onBillingSetupFinished(ok) }.`when`(client).startConnection(any())
        doAnswer {
            val skus = (it.arguments[0] as SkuDetailsParams).skusList
            queried += skus
            (it.arguments[1] as SkuDetailsResponseListener).onSkuDetailsResponse(ok, skus.map { sku -> SkuDetails("""{"productId":"$sku","type":"inapp"}""") })
        }.`when`(client).querySkuDetailsAsync(any(), any())
        doAnswer { (it.arguments[1] as PurchasesResponseListener).onQueryPurchasesResponse(ok, mutableListOf()) }
            .`when`(client).queryPurchasesAsync(anyString(), any())
        val builder = mock(BillingClient.Builder::class.java, RETURNS_SELF)
        `when`(builder.build()).thenReturn(client)
        mockStatic(BillingClient::class.java).use { billing ->
            billing.`when`<BillingClient.Builder> { BillingClient.newBuilder(any()) }.thenReturn(builder)
            block(client, queried)
        }
    }
}

/**
 * The texts of the views with this id in each child, in order.
 */
fun android.view.ViewGroup.texts(id: Int): List<String> =
    (0 until childCount).mapNotNull { getChildAt(it).findViewById<android.widget.TextView>(id)?.text?.toString() }
