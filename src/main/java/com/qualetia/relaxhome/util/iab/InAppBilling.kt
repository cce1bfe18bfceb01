/*
 * Wraps a Play Billing client for looking up products, buying them and finishing purchases. The
 * constructor starts the connection and records whether it succeeded; the query and purchase
 * methods and both finishing steps do nothing until it did. launchPurchaseFlow fills the shared
 * product cache through querySkuDetails when needed, stores the caller's callback by product id
 * and opens the purchase screen. The client reports back through onPurchasesUpdated, which
 * acknowledges or consumes completed purchases, fires the stored callback once and forwards the
 * update to the listeners.
 */
package com.qualetia.relaxhome.util.iab

import android.app.Activity
import billing.ProductCache
import billing.sanitizedSkuKey
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import com.qualetia.relaxhome.util.Log

class InAppBilling(
    activity: Activity,
    onSetupFinished: ((BillingResult) -> Unit)?
) : PurchasesUpdatedListener {

    private val billingClient: BillingClient

    /**
     * Cleared again on disconnect, so isSetupFinished tracks the connection; setupSuccessful is
     * not reset there.
     */
    private var setupFinished = false

    private var setupSuccessful = false

    private val productCache = ProductCache()

    private val listeners = mutableListOf<PurchasesUpdatedListener>()

    /**
     * Maps a product id to the callback waiting for that purchase. An entry is removed when it is
     * used, so each stored callback runs at most once.
     */
    private val pendingPurchaseCallbacks = mutableMapOf<String, (Purchase) -> Unit>()

    init {
        billingClient = BillingClient.newBuilder(activity)
            .enablePendingPurchases()
            .setListener(this)
            .build()

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                setupSuccessful = (billingResult.responseCode == BillingClient.BillingResponseCode.OK)
                setupFinished = true
                onSetupFinished?.invoke(billingResult)
            }

            override fun onBillingServiceDisconnected() {
                setupFinished = false
            }
        })
    }

    private fun acknowledgePurchase(purchaseToken: String) {
        if (!setupSuccessful) {
            return
        }
        val ackPurchaseResult = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
        billingClient.acknowledgePurchase(ackPurchaseResult) { }
    }

    private fun consumePurchase(purchaseToken: String) {
        if (!setupSuccessful) {
            return
        }
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
        billingClient.consumeAsync(consumeParams) { _, _ -> }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        purchases?.forEach {
            // Pending or otherwise unfinished purchases are neither finished nor passed to a
            // stored callback here.
            if (it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                if (!it.isAcknowledged) {
                    acknowledgePurchase(it.purchaseToken)
                }
                // Every purchase that does not auto-renew is consumed, which in Play Billing makes
                // the product purchasable again; auto-renewing ones are only acknowledged.
                if (!it.isAutoRenewing) {
                    consumePurchase(it.purchaseToken)
                }
                // The stored callback is found through the purchase's sanitizedSkuKey; a purchase
                // with no stored entry simply skips this call.
                pendingPurchaseCallbacks.remove(it.sanitizedSkuKey)?.invoke(it)
            }
        }
        listeners.forEach { it.onPurchasesUpdated(billingResult, purchases) }
    }

    val isSetupFinished
        get() = setupFinished

    suspend fun launchPurchaseFlow(
        activity: Activity,
        sku: String,
        subscription: Boolean,
        onPurchase: (Purchase) -> Unit
    ) {
        if (!setupSuccessful) {
            return
        }

        // Only the one requested id is queried, in the list that matches its type: with
        // subscription = true the in-app list is empty and the subscription list holds the sku.
        if (!productCache.contains(sku)) {
            val inAppSkuList = listOfNotNull(if (!subscription) sku else null)
            val subscriptionSkuList = listOfNotNull(if (subscription) sku else null)
            querySkuDetails(
                inAppSkus = inAppSkuList,
                subsSkus = subscriptionSkuList
            )
        }

        // If the product is still unknown after the query, no callback is stored and nothing is
        // launched, so onPurchase is never called.
        productCache[sku]?.let {
            val purchaseParams = BillingFlowParams
                .newBuilder()
                .setSkuDetails(it)
                .build()
            // The callback is stored before launching; a second launch for the same sku replaces
            // the earlier callback.
            pendingPurchaseCallbacks[sku] = onPurchase
            billingClient.launchBillingFlow(activity, purchaseParams)
        }
    }

    suspend fun querySkuDetails(
        inAppSkus: List<String>,
        subsSkus: List<String>
    ): ProductCache {
        Log.d("IAB", "querySkuDetails($inAppSkus, $subsSkus)")
        val result = ProductCache()

        // Without a successful connection, an empty cache is returned and no query is made.
        if (!setupSuccessful) {
            return result
        }

        if (inAppSkus.isNotEmpty()) {
            val inAppSkuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(inAppSkus)
                .setType(BillingClient.SkuType.INAPP)
                .build()

            // suspendCoroutine turns the async listener into a suspension that resumes with the
            // returned list. The BillingResult argument is not read, and a null list adds nothing.
            val inAppSkuList = suspendCoroutine<List<SkuDetails>?> { cont ->
                billingClient.querySkuDetailsAsync(inAppSkuDetailsParams) { _, skuDetailsList ->
                    Log.d("IAB", "purch querySkuDetailsAsync($skuDetailsList)")
                    cont.resume(skuDetailsList)
                }
            }
            inAppSkuList?.forEach {
                result.add(it)
                productCache.add(it)
            }
        }

        if (subsSkus.isNotEmpty()) {
            val subsSkuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(subsSkus)
                .setType(BillingClient.SkuType.SUBS)
                .build()
            val subscriptionSkuList = suspendCoroutine<List<SkuDetails>?> { cont ->
                billingClient.querySkuDetailsAsync(subsSkuDetailsParams) { _, skuDetailsList ->
                    Log.d("IAB", "subs querySkuDetailsAsync($skuDetailsList)")
                    cont.resume(skuDetailsList)
                }
            }
            subscriptionSkuList?.forEach {
                result.add(it)
                productCache.add(it)
            }
        }

        // Once setup has succeeded, owned purchases of both types are always queried, even when
        // both id lists are empty. They go into the returned cache and the shared productCache
        // alongside the details.
        val inAppPurchasesList = suspendCoroutine<List<Purchase>?> { cont ->
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) { _, purchasesList ->
                Log.d("IAB", "purch queryPurchasesAsync(${purchasesList?.size})")
                cont.resume(purchasesList)
            }
        }

        inAppPurchasesList?.forEach {
            result.add(it)
            productCache.add(it)
        }

        val subscriptionPurchasesList = suspendCoroutine<List<Purchase>?> { cont ->
            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { _, purchasesList ->
                Log.d("IAB", "subs queryPurchasesAsync(${purchasesList?.size})")
                cont.resume(purchasesList)
            }
        }
        subscriptionPurchasesList?.forEach {
            result.add(it)
            productCache.add(it)
        }

        return result
    }
}
