package com.qualetia.relaxhome

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.SessionManagerListener
import com.qualetia.relaxhome.start.AppRun

import contentapi.ContentServer

import java.io.File

import org.mockito.ArgumentCaptor
import org.mockito.ArgumentMatchers.any
import org.mockito.ArgumentMatchers.anyString
import org.mockito.ArgumentMatchers.eq
import org.mockito.Mockito.RETURNS_SELF
import org.mockito.Mockito.doAnswer
import org.mockito.Mockito.mock
import org.mockito.Mockito.mockStatic
import org.mockito.Mockito.verify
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

    /**
     * Runs block while CastContext.getSharedInstance gives a Cast context with this session manager.
     */
    fun <T> withCastContext(sessionManager: SessionManager, block: () -> T): T {
        val castContext = mock(CastContext::class.java)
        `when`(castContext.sessionManager).thenReturn(sessionManager)
        return mockStatic(CastContext::class.java).use { cast ->
            cast.`when`<CastContext> { CastContext.getSharedInstance(any()) }.thenReturn(castContext)
            block()
        }
    }

    /**
     * The session listener that the app added to sessionManager.
     */
    fun sessionListener(sessionManager: SessionManager): SessionManagerListener<CastSession> {
        @Suppress("UNCHECKED_CAST")
        val captor = ArgumentCaptor.forClass(SessionManagerListener::class.java) as ArgumentCaptor<SessionManagerListener<CastSession>>
        verify(sessionManager).addSessionManagerListener(captor.capture(), eq(CastSession::class.java))
        return captor.value
    }
}

/**
 * The texts of the views with this id in each child, in order.
 */
fun android.view.ViewGroup.texts(id: Int): List<String> =
    (0 until childCount).mapNotNull { getChildAt(it).findViewById<android.widget.TextView>(id)?.text?.toString() }

/**
 * The text of the view with this id.
 */
fun android.app.Activity.text(id: Int): String = findViewById<android.widget.TextView>(id).text.toString()
