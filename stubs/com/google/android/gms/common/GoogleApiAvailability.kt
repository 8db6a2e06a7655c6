// Stand-in for Google Play services' GoogleApiAvailability (not served here): asks the PackageManager whether the Play services app is installed.
package com.google.android.gms.common

import android.content.Context
import android.content.pm.PackageManager

object GoogleApiAvailability {
    fun getInstance() = this

    fun isGooglePlayServicesAvailable(context: Context) = try {
        context.packageManager.getPackageInfo("com.google.android.gms", 0)
        ConnectionResult.SUCCESS
    } catch (e: PackageManager.NameNotFoundException) {
        ConnectionResult.SERVICE_MISSING
    }
}
