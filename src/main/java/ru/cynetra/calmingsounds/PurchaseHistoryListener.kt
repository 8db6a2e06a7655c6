/*
 * Handles the purchase history result. If any record has the SKU "no_ads", ads are turned off in
 * Settings. Otherwise it asks the billing client for details of "no_ads" and, for each SKU
 * returned, launches the purchase itself inside a labelled run block. That block casts
 * mainActivity.billingClient to BillingClientImpl, checks its flags and fills an extras Bundle. It
 * then waits up to 5000 ms for a reply Bundle and starts ProxyBillingActivity with its BUY_INTENT.
 * Each failure becomes a BillingResult that is logged and passed to
 * mainActivity.showBillingErrorMessage.
 */
package ru.cynetra.calmingsounds

import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientImpl
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProxyBillingActivity
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.android.billingclient.api.zzaa
import com.android.billingclient.api.zzam
import com.android.billingclient.api.zzy
import com.android.billingclient.api.zzz
import com.google.android.gms.internal.play_billing.zza
import es.dmoral.toasty.Toasty
import java.util.Arrays
import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import org.json.JSONException
import org.json.JSONObject

class PurchaseHistoryListener(
  private val mainActivity: MainActivity
) : PurchaseHistoryResponseListener {
  /**
   * The list is read only when the response code is OK; every other combination ends in the error
   * branch at the bottom.
   */
  override fun onPurchaseHistoryResponse(result: BillingResult, purchaseHistoryResults: MutableList<PurchaseHistoryRecord>?) {
    val code = result.responseCode
    if (purchaseHistoryResults != null && code == BillingClient.BillingResponseCode.OK) {
      log.d("Purchase history size: ${purchaseHistoryResults.size}", true, "[ billing ]")
      // One matching record is enough, so a duplicate "no_ads" entry changes nothing; an empty
      // list leaves this false and leads to a purchase attempt.
      var hasNoAds = false
      for (purchase: PurchaseHistoryRecord in purchaseHistoryResults) {
        log.d("History item: $purchase", true, "[ billing ]")
        if ("no_ads" == purchase.sku) {
          hasNoAds = true
        }
      }

      if (hasNoAds) {
        // Already bought. Hide ad.
        Toasty.success(mainActivity, mainActivity.getString(R.string.alreay_bought)).show()
        log.d("Already bought! Disable ad...")
        Settings.adEnabled = false
      } else {
        // Details are requested for the single in-app SKU "no_ads", but the response may still
        // hold zero or several SkuDetails, each handled below.
        val skuList: ArrayList<String> = ArrayList(listOf("no_ads"))
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        // Run the purchase flow:
        mainActivity.billingClient?.querySkuDetailsAsync(params.build(), object : SkuDetailsResponseListener {
          override fun onSkuDetailsResponse(detailsResult: BillingResult, skuDetails: MutableList<SkuDetails>?) {
            val responseCode = detailsResult.responseCode
            if (skuDetails != null && responseCode == BillingClient.BillingResponseCode.OK) {
              // Each returned SKU starts its own launch attempt; an empty list passes the OK check
              // yet launches nothing and shows no message.
              for (sku: SkuDetails in skuDetails) {
                log.d("Try to buy $sku", true, "[ billing ]")
                val orderId: SkuDetails = sku
                // The list is rebuilt for each SKU and holds exactly that one entry, so the
                // require calls below succeed.
                val skuDetailsList: ArrayList<SkuDetails> = ArrayList()
                skuDetailsList.add(orderId)
                require(!skuDetailsList.isEmpty()) { "SkuDetails must be provided." }
                for (skuDetailsObj: SkuDetails? in skuDetailsList) {
                  requireNotNull(skuDetailsObj) { "SKU cannot be null." }
                }
                if (skuDetailsList.size > 1) {
                  val firstSkuDetails: SkuDetails = skuDetailsList[0]
                  val productType = firstSkuDetails.type
                  val newSkuDetailsIterator: Iterator<SkuDetails> = skuDetailsList.iterator()
                  while (newSkuDetailsIterator.hasNext()) {
                    val skuDetailsObj: SkuDetails = newSkuDetailsIterator.next()
                    // Types must match the first SKU's type unless either side is
                    // "play_pass_subs": "inapp" with "subs" fails, while "play_pass_subs" with
                    // "inapp" passes.
                    require(!(!"play_pass_subs".equals(productType) && !"play_pass_subs".equals(skuDetailsObj.type) && !productType.equals(skuDetailsObj.type))) { "SKUs should have the same type." }
                  }
                  val firstSkuPackageName = firstSkuDetails.zza()
                  val newSkuDetailsIterator2: Iterator<SkuDetails> = skuDetailsList.iterator()
                  while (newSkuDetailsIterator2.hasNext()) {
                    val skuDetailsObj: SkuDetails = newSkuDetailsIterator2.next()
                    // The same "play_pass_subs" exemption applies; otherwise every zza() value
                    // must equal the first SKU's, as the package-name message states.
                    require(!(!"play_pass_subs".equals(productType) && !"play_pass_subs".equals(skuDetailsObj.type) && !firstSkuPackageName.equals(skuDetailsObj.zza()))) { "All SKUs must have the same package name." }
                  }
                }
                // Only two fields carry data: zzg takes the SKU list and zza records whether the
                // first SKU's zza() is non-empty. The rest stay null, 0 or false, which keeps the
                // old-SKU, proration and zzh options off.
                val params = BillingFlowParams()
                params.zza = !skuDetailsList[0].zza().isEmpty()
                params.zzb = null
                params.zze = null
                params.zzc = null
                params.zzd = null
                params.zzf = 0
                params.zzg = skuDetailsList
                params.zzh = false

                // Launch the billing flow
                val billingFlowParams = params
                // The labelled block yields the launch outcome: each failed check returns its
                // BillingResult early via return@launch, and a started purchase activity ends with
                // zzam.zzp.
                val launchResult: BillingResult = run launch@{
                  val billingClient = mainActivity.billingClient
                  // A missing client gets a freshly built ERROR result with an empty message, and
                  // unlike the later failures it is not sent to onPurchasesUpdated.
                  if (billingClient == null) {
                    val errorResult = BillingResult()
                    errorResult.zza = BillingClient.BillingResponseCode.ERROR
                    errorResult.zzb = ""
                    return@launch errorResult
                  }
                  // The cast throws ClassCastException if billingClient is any other BillingClient
                  // type, so this path needs a BillingClientImpl.
                  val billingClientImpl: BillingClientImpl = billingClient as BillingClientImpl
                  // From here on each rejection goes the same way: log it, report the result
                  // through onPurchasesUpdated with no purchases, then return it.
                  if (!billingClientImpl.isReady) {
                    val billingResult: BillingResult = zzam.zzq
                    billingClientImpl.zzd.zzb.zzb.onPurchasesUpdated(billingResult, null)
                    return@launch billingResult
                  }
                  val skuDetailsParamsList: ArrayList<SkuDetails> = ArrayList()
                  skuDetailsParamsList.addAll(billingFlowParams.zzg)
                  // Only the first SKU decides the product type and, further down, the zza() value
                  // and the request version; index 0 exists because the list was required
                  // non-empty.
                  val newSkuDetails: SkuDetails = skuDetailsParamsList.get(0)
                  val productTypes: String = newSkuDetails.type
                  // The query above asks for SkuType.INAPP, so this check matters only if a
                  // returned SKU is typed "subs" and zzi is false.
                  if (productTypes.equals("subs") && !billingClientImpl.zzi) {
                    com.google.android.gms.internal.play_billing.zza.zzb("BillingClient", "Current client doesn't support subscriptions.")
                    val billingResult: BillingResult = zzam.zzs
                    billingClientImpl.zzd.zzb.zzb.onPurchasesUpdated(billingResult, null)
                    return@launch billingResult
                  }
                  val oldSku: String? = billingFlowParams.zzc
                  // zzc was set to null above, so this rejection needs both a non-null zzc and zzj
                  // false.
                  if (oldSku != null && !billingClientImpl.zzj) {
                    com.google.android.gms.internal.play_billing.zza.zzb("BillingClient", "Current client doesn't support subscriptions update.")
                    val billingResult: BillingResult = zzam.zzt
                    billingClientImpl.zzd.zzb.zzb.onPurchasesUpdated(billingResult, null)
                    billingResult
                  } else if ((billingFlowParams.zzh || billingFlowParams.zzb != null
                        || billingFlowParams.zze != null || billingFlowParams.zzf != 0
                        || billingFlowParams.zza) && !billingClientImpl.zzl
                  ) {
                    // Any extra field requires zzl. Since zza is true whenever the first SKU's
                    // zza() is non-empty, a client lacking zzl rejects such a SKU here with
                    // zzam.zzh.
                    com.google.android.gms.internal.play_billing.zza.zzb("BillingClient", "Current client doesn't support extra params for buy intent.")
                    val billingResult: BillingResult = zzam.zzh
                    billingClientImpl.zzd.zzb.zzb.onPurchasesUpdated(billingResult, null)
                    billingResult
                  } else if (skuDetailsParamsList.size > 1 && !billingClientImpl.zzs) {
                    com.google.android.gms.internal.play_billing.zza.zzb("BillingClient", "Current client doesn't support multi-item purchases.")
                    val billingResult: BillingResult = zzam.zzu
                    billingClientImpl.zzd.zzb.zzb.onPurchasesUpdated(billingResult, null)
                    billingResult
                  } else {
                    // Joins the SKU descriptions for logging: SKUs A and B give "A, B", while a
                    // single SKU gives just its text with no separator.
                    var i = 0
                    val stringBuilder = StringBuilder()
                    while (i < skuDetailsParamsList.size) {
                      stringBuilder.append(skuDetailsParamsList[i].toString())
                      if (i < skuDetailsParamsList.size - 1) {
                        stringBuilder.append(", ")
                      }
                      i++
                    }
                    zza.zza("BillingClient", "Constructing buy intent for $stringBuilder, item type: $productTypes")
                    // With zzl the request carries an extras Bundle and a chosen version; without
                    // it, one of two simpler requests is chosen from the old-SKU value alone.
                    val future: Future<*> = if (billingClientImpl.zzl) {
                      val pendingPurchasesEnabled = billingClientImpl.zzn
                      val pendingPurchasesSupported = billingClientImpl.zzt
                      val extraParams = Bundle()
                      extraParams.putString("playBillingLibraryVersion", billingClientImpl.zzb)
                      // Extras are added only when set: a zzf of 0 and empty strings leave their
                      // keys out of the Bundle.
                      if (billingFlowParams.zzf != 0) {
                        extraParams.putInt("prorationMode", billingFlowParams.zzf)
                      }
                      if (!TextUtils.isEmpty(billingFlowParams.zzb)) {
                        extraParams.putString("accountId", billingFlowParams.zzb)
                      }
                      if (!TextUtils.isEmpty(billingFlowParams.zze)) {
                        extraParams.putString("obfuscatedProfileId", billingFlowParams.zze)
                      }
                      if (billingFlowParams.zzh) {
                        extraParams.putBoolean("vr", true)
                      }
                      if (!TextUtils.isEmpty(billingFlowParams.zzc)) {
                        extraParams.putStringArrayList("skusToReplace", ArrayList(Arrays.asList(billingFlowParams.zzc)))
                      }
                      if (!TextUtils.isEmpty(billingFlowParams.zzd)) {
                        extraParams.putString("oldSkuPurchaseToken", billingFlowParams.zzd)
                      }
                      val oldSkuPurchaseId: String? = null
                      if (!TextUtils.isEmpty(oldSkuPurchaseId)) {
                        extraParams.putString("oldSkuPurchaseId", oldSkuPurchaseId)
                      }
                      val paymentsPurchaseParams: String? = null
                      if (!TextUtils.isEmpty(paymentsPurchaseParams)) {
                        extraParams.putString("paymentsPurchaseParams", paymentsPurchaseParams)
                      }
                      if (pendingPurchasesEnabled && pendingPurchasesSupported) {
                        extraParams.putBoolean("enablePendingPurchases", true)
                      }
                      val skuDetailsTokens: ArrayList<String> = ArrayList()
                      val offerIdTokens: ArrayList<String> = ArrayList()
                      val offerIds: ArrayList<String> = ArrayList()
                      val offerTypes: ArrayList<Int> = ArrayList()
                      var hasOfferIdToken = false
                      var hasOfferId = false
                      var hasOfferType = false
                      // Each SKU adds one entry to every offer list, empty or not, so indexes stay
                      // aligned with skuDetailsParamsList. The has flags record whether any entry
                      // is non-empty, while skuDetailsTokens skips empty tokens and can be
                      // shorter.
                      for (skuDetailsObj: SkuDetails in skuDetailsParamsList) {
                        if (!skuDetailsObj.zzb.optString("skuDetailsToken").isEmpty()) {
                          skuDetailsTokens.add(skuDetailsObj.zzb.optString("skuDetailsToken"))
                        }
                        var offerIdToken = ""
                        // The zza string is parsed as JSON afresh; if parsing fails the token
                        // stays "" and the SKU counts as having none.
                        try {
                          offerIdToken = JSONObject(skuDetailsObj.zza).optString("offer_id_token")
                        } catch (e: JSONException) {
                          // No offer token available
                        }
                        val offerId = skuDetailsObj.zzb.optString("offer_id")
                        val offerType = skuDetailsObj.zzb.optInt("offer_type")
                        offerIdTokens.add(offerIdToken)
                        hasOfferIdToken = hasOfferIdToken or !TextUtils.isEmpty(offerIdToken)
                        offerIds.add(offerId)
                        hasOfferId = hasOfferId or !TextUtils.isEmpty(offerId)
                        offerTypes.add(offerType)
                        hasOfferType = hasOfferType or (offerType != 0)
                      }
                      if (!skuDetailsTokens.isEmpty()) {
                        extraParams.putStringArrayList("skuDetailsTokens", skuDetailsTokens)
                      }
                      if (hasOfferIdToken) {
                        // An offer token in any SKU needs zzq on the client; without it the
                        // request stops with zzam.zzi before anything is sent.
                        if (!billingClientImpl.zzq) {
                          val billingResult: BillingResult = zzam.zzi
                          billingClientImpl.zzd.zzb.zzb.onPurchasesUpdated(billingResult, null)
                          return@launch billingResult
                        }
                        extraParams.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens)
                      }
                      // Offer IDs and types go in only when at least one is present; an offer_type
                      // of 0 counts as absent, which is also optInt's result for a missing key.
                      if (hasOfferId) {
                        extraParams.putStringArrayList("SKU_OFFER_ID_LIST", offerIds)
                      }
                      if (hasOfferType) {
                        extraParams.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes)
                      }
                      val hasSkuPackageName: Boolean
                      // hasSkuPackageName feeds the version choice below, so only a non-empty
                      // zza() on the first SKU can raise the request to version 15.
                      if (!TextUtils.isEmpty(newSkuDetails.zza())) {
                        extraParams.putString("skuPackageName", newSkuDetails.zza())
                        hasSkuPackageName = true
                      } else {
                        hasSkuPackageName = false
                      }
                      val accountName: String? = null
                      if (!TextUtils.isEmpty(accountName)) {
                        extraParams.putString("accountName", accountName)
                      }
                      // The first SKU travels in the main request, and SKUs from index 1 on are
                      // listed with their types, so three SKUs give two additional entries.
                      if (skuDetailsParamsList.size > 1) {
                        val additionalSkus: ArrayList<String> = ArrayList(skuDetailsParamsList.size - 1)
                        val additionalSkuTypes: ArrayList<String> = ArrayList(skuDetailsParamsList.size - 1)
                        for (index in 1 until skuDetailsParamsList.size) {
                          additionalSkus.add(skuDetailsParamsList[index].sku)
                          additionalSkuTypes.add(skuDetailsParamsList[index].type)
                        }
                        extraParams.putStringArrayList("additionalSkus", additionalSkus)
                        extraParams.putStringArrayList("additionalSkuTypes", additionalSkuTypes)
                      }
                      // The proxy package comes from the "PROXY_PACKAGE" extra of the Intent that
                      // started MainActivity; if it is absent or empty, no proxy keys are added.
                      val proxyPackage: String? = mainActivity.intent.getStringExtra("PROXY_PACKAGE")
                      if (!TextUtils.isEmpty(proxyPackage)) {
                        extraParams.putString("proxyPackage", proxyPackage)
                        try {
                          extraParams.putString("proxyPackageVersion",
                            billingClientImpl.zzf.packageManager.getPackageInfo(proxyPackage!!, 0).versionName)
                        } catch (e: PackageManager.NameNotFoundException) {
                          // If that package is not installed, its version is sent as the fixed
                          // text "package not found" and the purchase goes on.
                          extraParams.putString("proxyPackageVersion", "package not found")
                        }
                      }
                      // API version used for the buy intent request
                      val requestVersion = if (billingClientImpl.zzr && hasSkuPackageName) 15
                        else if (billingClientImpl.zzn) 9 else if (billingFlowParams.zzh) 7 else 6
                      // requestVersion is 15 when zzr is set and the first SKU has a zza() value,
                      // else 9 when zzn is set, else 7 for zzh, else 6. With zzh false here, a
                      // client lacking zzr and zzn sends version 6.
                      billingClientImpl.zzz(zzy(billingClientImpl, requestVersion, newSkuDetails, productTypes,
                        billingFlowParams, extraParams), 5000L, null)
                    } else {
                      // Without zzl, a non-null oldSku selects the zzz request and otherwise the
                      // zzaa request, each built from the first SKU.
                      if (oldSku != null) {
                        billingClientImpl.zzz(zzz(billingClientImpl, billingFlowParams, newSkuDetails), 5000L, null)
                      } else {
                        billingClientImpl.zzz(zzaa(billingClientImpl, newSkuDetails, productTypes), 5000L, null)
                      }
                    }
                    try {
                      // Blocks this callback for up to 5000 ms waiting for the reply Bundle; a
                      // later reply ends in the TimeoutException branch, and a cancellation maps
                      // to the same zzam.zzr result.
                      val bundle = future.get(5000L, TimeUnit.MILLISECONDS) as Bundle?
                      val buyResponseCode = zza.zzd(bundle, "BillingClient")
                      val debugMessage = zza.zze(bundle, "BillingClient")
                      // A non-zero code from the reply is wrapped, with its debug message, into a
                      // new BillingResult, then reported and returned without starting any
                      // activity.
                      if (buyResponseCode != 0) {
                        zza.zzb("BillingClient", "Unable to buy item, Error response code: $buyResponseCode")
                        val billingResult = BillingResult()
                        billingResult.zza = buyResponseCode
                        billingResult.zzb = debugMessage
                        billingClientImpl.zzd.zzb.zzb.onPurchasesUpdated(billingResult, null)
                        return@launch billingResult
                      }
                      // The PendingIntent stored under "BUY_INTENT" is passed to
                      // ProxyBillingActivity, which mainActivity then starts.
                      val intent = Intent(mainActivity, ProxyBillingActivity::class.java)
                      intent.putExtra("BUY_INTENT", bundle!!.getParcelable<PendingIntent>("BUY_INTENT"))
                      mainActivity.startActivity(intent)
                    } catch (e: TimeoutException) {
                      zza.zzb("BillingClient", "Time out while launching billing flow: ; for sku: $stringBuilder; try to reconnect")
                      val billingResult: BillingResult = zzam.zzr
                      billingClientImpl.zzd.zzb.zzb.onPurchasesUpdated(billingResult, null)
                      return@launch billingResult
                    } catch (e: CancellationException) {
                      zza.zzb("BillingClient", "Time out while launching billing flow: ; for sku: $stringBuilder; try to reconnect")
                      val billingResult: BillingResult = zzam.zzr
                      billingClientImpl.zzd.zzb.zzb.onPurchasesUpdated(billingResult, null)
                      return@launch billingResult
                    } catch (e: Exception) {
                      zza.zzb("BillingClient", "Exception while launching billing flow: ; for sku: $stringBuilder; try to reconnect")
                      val billingResult: BillingResult = zzam.zzq
                      billingClientImpl.zzd.zzb.zzb.onPurchasesUpdated(billingResult, null)
                      return@launch billingResult
                    }
                    // Reached only after startActivity returns, so this value reflects a launched
                    // flow, not a finished purchase.
                    zzam.zzp
                  }
                }

                // Code 0 is BillingResponseCode.OK and here means only that the flow was launched;
                // any other code goes to showBillingErrorMessage and is logged with its dump.
                if (launchResult.responseCode == 0) {
                  log.d("launchBillingFlow() success!", true, "[ billing ]")
                } else {
                  mainActivity.showBillingErrorMessage(launchResult)
                  log.e("launchBillingFlow() failed. ${launchResult.dump()}", true, "[ billing ]")
                }
              }
            } else {
              // A failed details query, or a null list returned with OK, is logged and reported,
              // and nothing is launched.
              log.e("Can't request SkuInfo. ${detailsResult.dump()} ", true, "[ billing ]")
              mainActivity.showBillingErrorMessage(detailsResult)
            }
          }
        })
      }
    } else {
      // Reached for a null history list or any non-OK code; Settings.adEnabled is left as it was.
      log.e("Can't request purchase history. ${result.dump()} ", true, "[ billing ]")
      mainActivity.showBillingErrorMessage(result)
    }
  }
}
