// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (not served here).
package com.android.billingclient.api

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}
