// Stand-in for Google Play Billing's AcknowledgePurchaseParams (not served here).
package com.android.billingclient.api

class AcknowledgePurchaseParams(val purchaseToken: String) {
    class Builder {
        private var purchaseToken: String? = null

        fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }

        fun build() = AcknowledgePurchaseParams(purchaseToken!!)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}
