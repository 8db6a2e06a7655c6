// Stand-in for Google Play Billing's PurchaseHistoryRecord (not served here): the history is always empty.
package com.android.billingclient.api

class PurchaseHistoryRecord
