// Stand-in for Google Play Billing (not served here): connects, has no purchase history, offers each requested SKU and ends every billing flow unpaid (USER_CANCELED) unless a test has set purchaseNextFlow.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    object BillingResponseCode {
        const val SERVICE_TIMEOUT = -3
        const val OK = 0
        const val USER_CANCELED = 1
        const val SERVICE_UNAVAILABLE = 2
        const val BILLING_UNAVAILABLE = 3
    }

    object SkuType {
        const val INAPP = "inapp"
    }

    class Builder {
        private var listener: PurchasesUpdatedListener? = null

        fun enablePendingPurchases() = this

        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }

        fun build() = BillingClient(listener!!)
    }

    fun startConnection(listener: BillingClientStateListener) =
        listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))

    fun endConnection() {}

    fun queryPurchaseHistoryAsync(skuType: String, listener: PurchaseHistoryResponseListener) =
        listener.onPurchaseHistoryResponse(BillingResult(BillingResponseCode.OK), mutableListOf())

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) =
        listener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK), params.skusList.map(::SkuDetails).toMutableList())

    /** The flow's outcome reaches the PurchasesUpdatedListener later, on the main looper. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val paid = purchaseNextFlow
        purchaseNextFlow = false
        val purchase = Purchase(params.skuDetails.sku, Purchase.PurchaseState.PURCHASED, UUID.randomUUID().toString())
        Handler(Looper.getMainLooper()).post {
            if (paid) listener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), mutableListOf(purchase))
            else listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null)
        }
        return BillingResult(BillingResponseCode.OK)
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) =
        listener.onAcknowledgePurchaseResponse(BillingResult(BillingResponseCode.OK))

    companion object {
        /** Only a test sets this: the next billing flow then ends in a purchase (reset by that flow). */
        var purchaseNextFlow = false

        fun newBuilder(context: Context) = Builder()
    }
}
