// Stand-in for Google Play Billing's PurchasesUpdatedListener (not served here).
package com.android.billingclient.api

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}
