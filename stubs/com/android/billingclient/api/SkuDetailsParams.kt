// Stand-in for Google Play Billing's SkuDetailsParams (not served here).
package com.android.billingclient.api

class SkuDetailsParams(val skusList: List<String>) {
    class Builder {
        private var skusList = listOf<String>()

        fun setSkusList(skusList: List<String>) = apply { this.skusList = skusList }

        fun setType(type: String) = this

        fun build() = SkuDetailsParams(skusList)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}
