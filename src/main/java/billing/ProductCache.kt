package billing

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

/**
 * SKU details and purchases, each by its sku.
 */
class ProductCache {
    private val skuDetails = mutableMapOf<String, SkuDetails>()
    private val purchases = mutableMapOf<String, Purchase>()

    fun contains(sku: String): Boolean = skuDetails.containsKey(sku)

    operator fun get(sku: String): SkuDetails? = skuDetails[sku]

    fun add(details: SkuDetails) {
        skuDetails[details.sku] = details
    }

    fun add(purchase: Purchase) {
        purchases[purchase.sanitizedSkuKey] = purchase
    }
}

/**
 * The sku a purchase was made for, the key that launchPurchaseFlow files its callback under; empty when
 * the purchase names none.
 */
val Purchase.sanitizedSkuKey: String
    get() = skus.firstOrNull().orEmpty()
