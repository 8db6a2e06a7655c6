// Stand-in for Google Mobile Ads' AdValue (not served here): an ad's paid value.
package com.google.android.gms.ads

class AdValue(val currencyCode: String, val precisionType: Int, val valueMicros: Long)
