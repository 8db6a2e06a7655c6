// Stand-in for Google Play Billing's PurchaseHistoryResponseListener (not served here).
package com.android.billingclient.api

interface PurchaseHistoryResponseListener {
    fun onPurchaseHistoryResponse(billingResult: BillingResult, purchaseHistoryRecordList: MutableList<PurchaseHistoryRecord>?)
}
