/*
 * Runs Google Play in-app purchases for the SDK. A single shared instance connects a BillingClient
 * when it is created, retries the connection after a delay when it fails, and sends each purchase
 * to a server receipt check before consuming it. A purchase starts at launchBillingFlow, which
 * looks up the product's SkuDetails and opens the Play purchase screen; Play then reports back
 * through onPurchasesUpdated, and queryPurchase looks up held purchases after each successful
 * connection. Both paths meet in prepareDataForVerifyReceipt, which builds the request, and
 * handleVerifyReceipt then posts it and consumes the purchase once the receipt is accepted.
 * Results go to the one listener kept in the companion object.
 */
package vn.talnora.efsdk.iap

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.appcompat.app.AlertDialog

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.google.gson.Gson

import java.util.concurrent.TimeUnit

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import vn.talnora.efsdk.EFSDK
import vn.talnora.efsdk.R
import vn.talnora.efsdk.local.LocalDataManager
import vn.talnora.efsdk.mvc.model.request.VerifyReceiptRequest
import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.model.response.VerifyReceiptResponse
import vn.talnora.efsdk.mvc.view.Loading
import vn.talnora.efsdk.network.ApiUtil
import vn.talnora.efsdk.network.Network
import vn.talnora.efsdk.network.service.IAPService
import vn.talnora.efsdk.utils.Util

/**
 * Acts as both the connection listener and the purchase listener of its own BillingClient, so
 * every Play callback for that client lands in this object.
 */
class InAppPurchaseManager private constructor(application: Application) : BillingClientStateListener,
    PurchasesUpdatedListener {
    private val billingClient: BillingClient = BillingClient.newBuilder(application)
        .setListener(this)
        .enablePendingPurchases()
        .build()
    /**
     * Delay before the next reconnect attempt. It starts at one second, doubles after each
     * scheduled retry on API 24 and up, is capped at 15 minutes, and is reset to one second once
     * setup succeeds.
     */
    private var reconnectMilliseconds = 1000L

    init {
        // Connecting in the constructor means the instance starts talking to Play as soon as
        // getInstance first creates it; onBillingSetupFinished receives the outcome.
        billingClient.startConnection(this)
    }

    /**
     * The listener is stored in the companion object, so one listener serves the whole process and
     * each call replaces the previous one.
     */
    fun setOnBillingListener(callback: OnBillingListener) {
        billingListener = callback
    }

    /**
     * Asks Play for held purchases of the SUBS type and hands the list to
     * handleItemAlreadyPurchase; called after each successful setup and when a purchase reports
     * the item as already owned.
     */
    fun queryPurchase() {
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.SkuType.SUBS)
                .build()) { _, purchaseList ->
            handleItemAlreadyPurchase(purchaseList)
        }
    }

    /**
     * Set by launchBillingFlow and used for the loading view and the result dialogs; it keeps the
     * last activity passed in.
     */
    private var currentActivity: Activity?=null
    // Created on first use; stays null if no activity was set at that time
    private val loading by lazy {
             currentActivity?.let { Loading<LoadItem>(it, "Thanh toán","Đang trong quá trình thanh toán. Xin hãy đợi ...") }
    }

    /**
     * The attempt is posted on the main-thread handler with the current delay, and the delay grows
     * only afterwards. So the first retry waits 1000 ms, the next 2000 ms, then 4000 ms, up to
     * 900000 ms; below API 24 every retry waits the same delay.
     */
    private fun retryBillingServiceConnectionWithExponentialBackoff() {
        handler.postDelayed({ billingClient.startConnection(this) }, reconnectMilliseconds)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            reconnectMilliseconds = (reconnectMilliseconds * 2).coerceAtMost(TimeUnit.MINUTES.toMillis(15))
        }
    }

    /**
     * Looks up one INAPP product and passes the first SkuDetails to the callback. A failed query
     * reports Play's code to the listener, a null list reports code 103 with the product-not-found
     * text, and an empty list calls neither.
     */
    private fun getSkuDetails(productId: String, onSuccessSkuDetails: (skuDetails: SkuDetails) -> Unit) {
        val skuList: MutableList<String> = ArrayList()
        skuList.add(productId)
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList)
            .setType(BillingClient.SkuType.INAPP)
        billingClient.querySkuDetailsAsync(
            params.build()
        ) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingResponseCode.OK) {
                if (skuDetailsList != null) {
                    if (skuDetailsList.isNotEmpty()) {
                        val skuDetails = skuDetailsList.first()
                        onSuccessSkuDetails(skuDetails)
                    }
                } else {
                    billingListener?.onFailure(103,
                        EFSDK.shared().currentContext?.getString(R.string.str_product_not_found) ?: "" )
                }
            } else {
                billingListener?.onFailure(billingResult.responseCode,billingResult.debugMessage)
            }
        }
    }

    /**
     * Consuming tells Play the purchase is used up. Only a successful consume calls the listener's
     * onSuccess, so onSuccess comes after the server has accepted the receipt and Play has
     * consumed it.
     */
    private fun consumePurchase(purchase: Purchase) {
        val consumeParams =
            ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
        billingClient.consumeAsync(consumeParams) { billingResult, _ ->
            if (billingResult.responseCode == BillingResponseCode.OK) {
                // Handle the success of the consume operation.
                billingListener?.onSuccess()
                Log.i(TAG, "ConsumePurchase Success ... ")
            } else {
                billingListener?.onFailure(billingResult.responseCode,billingResult.debugMessage)
                Log.e(TAG, "Billing failed: " + billingResult.debugMessage)
            }
        }
    }

    /**
     * Stores the activity first so later dialogs can use it, then fetches the product and opens
     * the Play purchase screen. An OK result here only means the screen opened; the purchase
     * itself arrives in onPurchasesUpdated.
     */
    fun launchBillingFlow(productId: String, activity: Activity) {
        currentActivity=activity
        getSkuDetails(productId) { skuDetails ->
            val paramsBilling = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build()
            val billingResult = this.billingClient.launchBillingFlow(activity, paramsBilling)
            if (billingResult.responseCode == BillingResponseCode.OK) {
                Log.i(TAG, "LaunchBillingFlow success")
            } else {
                billingListener?.onFailure(billingResult.responseCode,billingResult.debugMessage)
                Log.e(TAG, "Billing failed: + " + billingResult.debugMessage)
            }
        }
    }


    /**
     * On success the backoff delay is reset and held purchases are checked again; any other code
     * schedules another connection attempt.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        Log.d(TAG, "onBillingSetupFinished: $responseCode $debugMessage")
        if (responseCode == BillingResponseCode.OK) {
            reconnectMilliseconds = 1000L
            queryPurchase()
        } else {
            retryBillingServiceConnectionWithExponentialBackoff()
        }
    }

    private fun handleItemAlreadyPurchase(purchaseList: MutableList<Purchase>?) {
        if (purchaseList != null) {
            for (purchase in purchaseList) {
                if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                    prepareDataForVerifyReceipt(purchase)
                }
            }
        } else {
            Log.e(TAG, "No item is purchased")
        }
    }

    /**
     * A lost connection is retried with the same backoff as a failed setup.
     */
    override fun onBillingServiceDisconnected() {
        retryBillingServiceConnectionWithExponentialBackoff()
    }

    /**
     * Play's result for a purchase flow. On OK every returned purchase goes to receipt
     * verification, and a null list is only logged; every other code is reported to the listener
     * with Play's code and debug message.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        when (billingResult.responseCode) {
            BillingResponseCode.OK ->
                if (purchases != null) {
                    for (purchase in purchases) {
                        prepareDataForVerifyReceipt(purchase)
                    }
                } else Log.d(TAG, "Null Purchase List Returned from OK response!")

            BillingResponseCode.USER_CANCELED -> {
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase")
                billingListener?.onFailure(billingResult.responseCode,billingResult.debugMessage)
            }

            BillingResponseCode.DEVELOPER_ERROR -> {
                Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play ")
                billingListener?.onFailure(billingResult.responseCode,billingResult.debugMessage)
            }

            BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item")
                // Querying held purchases again sends them through handleItemAlreadyPurchase,
                // while the listener still gets the failure for this attempt.
                queryPurchase()
                billingListener?.onFailure(billingResult.responseCode,billingResult.debugMessage)
            }
            else -> {
                Log.d(TAG, "BillingResult [" + billingResult.responseCode + "]: " + billingResult.debugMessage)
                billingListener?.onFailure(billingResult.responseCode,billingResult.debugMessage)
            }
        }
    }

    /**
     * Builds the receipt request from the purchase JSON and the SDK session values. If the
     * account, package name, app id, player id or server id is null, it returns with nothing sent
     * and nothing reported; any exception, including a JSON parse error, is only logged.
     */
    private fun prepareDataForVerifyReceipt(purchase: Purchase) {
           try{
               val purchaseData =  Gson().fromJson(purchase.originalJson, PurchaseData::class.java)
               // The request carries both this hash of the purchase time and the raw purchase
               // time, plus the original purchase JSON.
               val hmac=Util.hash_hmac(purchaseData.purchaseTime.toLong())
               val account = LocalDataManager.getAccountFromList() ?: return
               val package_name = EFSDK.shared().package_name ?: return
               val appId =  EFSDK.shared().appId ?: return
               val player_id =  EFSDK.shared().player_id ?: return
               val server_id =  EFSDK.shared().server_id ?: return
               handleVerifyReceipt(
                   VerifyReceiptRequest(
                       hmac,
                       purchaseData.purchaseTime,
                       account.userName,
                       purchase.originalJson,
                       package_name,
                       appId,
                       purchaseData.productId,
                       player_id,
                       server_id
                   ),purchase
               )
           }catch (e:Exception){
               Log.i("ERROR",e.stackTraceToString())
           }

    }

    /**
     * Posts the receipt to the auth server while the loading view holds VERIFY, and removes VERIFY
     * again on every path. A rejected receipt shows a failure dialog and reports the server's
     * code; HTTP errors and network failures are only logged and never reach the listener.
     */
    private fun handleVerifyReceipt(body: VerifyReceiptRequest, purchase:Purchase) {

        loading?.add(LoadItem.VERIFY)

        val service = Network.invoke(ApiUtil.Endpoint.AUTH.baseUrl, null).create(IAPService::class.java)
        service.verifyReceipt(body).enqueue(object : Callback<VerifyReceiptResponse> {
            override fun onResponse(call: Call<VerifyReceiptResponse>, response: Response<VerifyReceiptResponse>) {
                if (response.isSuccessful && response.code() == 200) {
                    val body: VerifyReceiptResponse = response.body()!!

                    loading?.remove(LoadItem.VERIFY)
                    if (body.code==200){
                        // The purchase is consumed only after the server accepts it, so a rejected
                        // or unsent receipt leaves it unconsumed in Play.
                        consumePurchase(purchase)
                        currentActivity?.let {
                            AlertDialog.Builder(it)
                                .setMessage("Thanh toán thành công!")
                                .setTitle(it.applicationInfo.loadLabel(it.packageManager).toString())
                                .setPositiveButton("OK",null)
                                .show()
                        }
                    }else{
                        currentActivity?.let {
                            AlertDialog.Builder(it)
                                .setMessage("Thanh toán thất bại!\n${body.message}")
                                .setTitle(it.applicationInfo.loadLabel(it.packageManager).toString())
                                .setPositiveButton("OK",null)
                                .show()
                        }
                        billingListener?.onFailure(body.code,body.message)
                    }
                } else {
                    val errorObj: BaseAuthResponse = ApiUtil.createErrorObj(response.errorBody())
                    loading?.remove(LoadItem.VERIFY)
                    Log.e(TAG, errorObj.message)
                }
            }

            override fun onFailure(call: Call<VerifyReceiptResponse>, t: Throwable) {
                loading?.remove(LoadItem.VERIFY)
                Log.e(TAG, t.stackTraceToString())
            }
        })
    }



    /**
     * Key that handleVerifyReceipt adds to the loading view before each verify request and removes
     * once the request ends.
     */
    enum class LoadItem {
        VERIFY
    }


    companion object {
        const val TAG = "InAppPurchaseManager"
        private const val BILLING_RESPONSE_RESULT_OK = 0
        /**
         * Shared by every instance. It is null until setOnBillingListener is called, and every
         * report uses a safe call, so reports made before then are dropped.
         */
        private var billingListener: OnBillingListener? = null
        @Volatile
        private var sInstance: InAppPurchaseManager? = null
        /**
         * Double-checked locking: the volatile read skips the lock once the instance exists, and
         * the second check inside the lock stops two threads from each building a client.
         */
        @JvmStatic
        fun getInstance(application: Application): InAppPurchaseManager {
            return sInstance ?: synchronized(this) {
                sInstance ?: InAppPurchaseManager(application).also { sInstance = it }
            }
        }
        /**
         * Main-looper handler for reconnect attempts, so retries run on the UI thread whichever
         * thread reported the disconnect.
         */
        private val handler =  Handler(Looper.getMainLooper())
    }
    /**
     * Callbacks for the app. onSuccess comes after a verified purchase is consumed; onFailure
     * carries a Play response code, 103, or the server's code and message.
     */
    interface OnBillingListener {
        fun onSuccess()

        fun onFailure(code:Int,message:String)
    }
}
