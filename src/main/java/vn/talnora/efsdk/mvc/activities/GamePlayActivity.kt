/*
 * Shows the game screen: a draggable floating button toggles a row of icons for profile and
 * logout, and a separate row starts a purchase. When the activity opens, play-now accounts are
 * asked to update their email through SingleActivity. Logout asks for confirmation, then deletes
 * this device's registration on the server using the account's JWT. On a 401 it refreshes the
 * session and retries once with the new token, and both paths finish in onFinalResponse. The touch
 * handler shares xDelta and yDelta between ACTION_DOWN and ACTION_MOVE, so the drag offset
 * recorded on touch-down is reused on every move.
 */
package vn.talnora.efsdk.mvc.activities

import android.content.Intent
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TableRow
import android.widget.Toast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import vn.talnora.efsdk.EFSDK
import vn.talnora.efsdk.InAppPackage
import vn.talnora.efsdk.R
import vn.talnora.efsdk.lib.SingleTapConfirm
import vn.talnora.efsdk.local.LocalDataManager
import vn.talnora.efsdk.mvc.model.response.DeviceResponse
import vn.talnora.efsdk.network.ApiUtil
import vn.talnora.efsdk.network.Network
import vn.talnora.efsdk.network.service.DeviceService
import vn.talnora.efsdk.utils.Util

/**
 * Game Play Screen.
 */
internal class GamePlayActivity : BaseActivity(), View.OnTouchListener {
    /**
     * Offset between the finger's raw screen position and the floating view's left/top margin. It
     * is set on ACTION_DOWN and subtracted on each ACTION_MOVE, so the view keeps its grip point
     * instead of jumping under the finger.
     */
    private var xDelta = 0
    private var yDelta = 0
    private lateinit var frFloatingView: FrameLayout
    /**
     * Null until initView runs, which is why onTouch reaches it through a safe call.
     */
    private var gestureDetector: GestureDetector? = null
    private lateinit var trChildLayout: TableRow
    private lateinit var  ivAccount: ImageView
    private lateinit var ivLogout: ImageView
    override fun getLayoutId() = R.layout.activity_game_play

    override fun initData() {
        if(LocalDataManager.accountIsPlayNow()) {
            Util.showDialogConfirm(this, getString(R.string.str_request_update_email), onPositiveButtonClick = {
                startActivity(SingleActivity.createIntent(this, SingleActivity.Mode.UPDATE_PROFILE))
            })
        }
    }

    override fun initView() {
        frFloatingView = findViewById(R.id.fr_floating_view)
        trChildLayout = findViewById(R.id.tr_child_icon)
        ivAccount = findViewById(R.id.iv_account)
        ivLogout = findViewById(R.id.iv_logout)
        gestureDetector = GestureDetector(this, SingleTapConfirm())
        frFloatingView.setOnTouchListener(this)
        ivAccount.setOnClickListener{
            handleViewProfile()
        }
        ivLogout.setOnClickListener{
            handleLogout()
        }
        findViewById<TableRow>(R.id.tr_purchase).setOnClickListener {
            requestPurchase()
        }
    }

    private fun handleViewProfile() {
        if (LocalDataManager.checkIsLogin()) {
            navigateToProfileActivity()
        } else {
            Toast.makeText(this, getString(R.string.str_not_yet_loggined), Toast.LENGTH_SHORT)
                .show()
        }
    }

    private fun navigateToProfileActivity() {
        startActivity(SingleActivity.createIntent(this, SingleActivity.Mode.PROFILE))
    }

    private fun navigateToLoginActivity(){
        startActivity(Intent(this, AuthActivity::class.java))
    }

    private fun handleLogout() {
        val context = this
        // The device id is read once, before the dialog, so the first delete and the retried
        // delete both target the same id.
        val deviceId = Util.getUuid(context)
        if (LocalDataManager.checkIsLogin()) {
            Util.showDialogConfirm(this, getString(R.string.str_confirm_loggout), onPositiveButtonClick = {
                val endpoint = ApiUtil.Endpoint.AUTH
                val account = LocalDataManager.getAccountFromList()!!
                val onFinalResponse: (Call<DeviceResponse>, Response<DeviceResponse>) -> Unit = { _, response ->
                    if (response.isSuccessful && response.code() == 200) {
                        val deviceResponse = try {
                            response.body()
                        } catch (e: TypeCastException) {
                            e.printStackTrace()
                            throw IllegalStateException("response isSuccessful but (response.Body() is null and T is NotNull)\"")
                        }
                        // The account is looked up again instead of reusing `account`. If no user
                        // name is found, nothing is removed and the screen does not navigate.
                        val userName = LocalDataManager.getAccountFromList()?.userName
                        if (userName != null) {
                            LocalDataManager.removeAccount(userName)
                            navigateToLoginActivity()
                        }
                    } else {
                        // Any non-200 response goes to createErrorObj, and the user stays on this
                        // screen.
                        ApiUtil.createErrorObj(response.errorBody())
                    }
                }
                Network(endpoint.baseUrl, account.getJwt()).create(DeviceService::class.java)
                    .deleteDevice(deviceId)
                    .enqueue(object : Callback<DeviceResponse> {
                        // A transport failure is only reported; it is not retried.
                        override fun onFailure(call: Call<DeviceResponse>, t: Throwable?) {
                            ApiUtil.createCommonError(t?.message)
                        }

                        override fun onResponse(call: Call<DeviceResponse>, response: Response<DeviceResponse>) {
                            // Session expired: refresh the token and retry once with the new one
                            if (response.code() == 401) {
                                // The first lambda receives the refreshed JWT and builds a new
                                // Network client with it. The second lambda reports a failed
                                // refresh.
                                ApiUtil.sessionRefreshCommon(account, { newJwt: String ->
                                    Network(endpoint.baseUrl, newJwt).create(DeviceService::class.java)
                                        .deleteDevice(deviceId)
                                        .enqueue(object : Callback<DeviceResponse> {
                                            override fun onFailure(call: Call<DeviceResponse>, t: Throwable?) {
                                                ApiUtil.createCommonError(t?.message)
                                            }

                                            override fun onResponse(call: Call<DeviceResponse>, response: Response<DeviceResponse>) {
                                                onFinalResponse(call, response)
                                            }
                                        })
                                }, {
                                    ApiUtil.createCommonError(it.message)
                                })
                                // The return keeps the 401 response from reaching onFinalResponse.
                                // A 401 on the retry is not refreshed again; it falls through to
                                // onFinalResponse as an error.
                                return
                            }
                            onFinalResponse(call, response)
                        }
                    })
            })
        } else {
            Toast.makeText(context, getString(R.string.str_not_yet_loggined), Toast.LENGTH_SHORT).show()
        }
    }

    override fun getContentId() = R.id.root_view

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        // When the gesture detector consumes the event, the child icon row is toggled. All other
        // events are treated as part of a drag.
        return if (gestureDetector?.onTouchEvent(event) == true) {
            if (trChildLayout.visibility == View.GONE) trChildLayout.visibility =
                View.VISIBLE else trChildLayout.visibility = View.GONE
            true
        } else {
            // Raw screen coordinates are used so the values stay stable while the view moves under
            // the finger. For example, pressing at x=300 with leftMargin 100 gives xDelta 200, and
            // moving to x=350 then sets leftMargin to 150.
            val x = event!!.rawX.toInt()
            val y = event.rawY.toInt()
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    val lParams = view!!.layoutParams as FrameLayout.LayoutParams
                    xDelta = x - lParams.leftMargin
                    yDelta = y - lParams.topMargin
                }
                MotionEvent.ACTION_MOVE -> {
                    val layoutParams = view!!.layoutParams as FrameLayout.LayoutParams
                    layoutParams.leftMargin = x - xDelta
                    layoutParams.topMargin = y - yDelta
                    // Right and bottom margins are cleared so that only the left and top margins
                    // position the view.
                    layoutParams.rightMargin = 0
                    layoutParams.bottomMargin = 0
                    // Reassigning the params makes the layout apply the new margins.
                    view.layoutParams = layoutParams
                }
            }
            // Returning true for every event keeps the rest of the gesture coming to this
            // listener.
            true
        }
    }

    private fun requestPurchase() {
        // A missing player or server id is sent as 0. The success callback does nothing, and
        // errors are shown through showNotify.
        EFSDK.purchase(this, InAppPackage.valueOf(Product.product_8000.name), EFSDK.shared().player_id ?: 0,
            EFSDK.shared().server_id ?: 0, {}, { code, message -> showNotify("errCode : $code  $message") })
    }
    /**
     * Only the constant's name is read here, to look up an InAppPackage. product_id is not used in
     * this file.
     */
    enum class Product(val product_id: String) {
        product_8000("vn.talnora.efsdkapp.1")
    }
}
