// Stand-in for Google Play Billing's Purchase (not served here).
package com.android.billingclient.api

class Purchase(val sku: String, val purchaseState: Int, val purchaseToken: String) {
    object PurchaseState {
        const val PURCHASED = 1
    }
}
