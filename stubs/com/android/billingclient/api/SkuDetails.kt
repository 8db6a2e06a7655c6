// Stand-in for Google Play Billing's SkuDetails (not served here).
package com.android.billingclient.api

class SkuDetails(val sku: String)
