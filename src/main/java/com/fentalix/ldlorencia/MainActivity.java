/*
 * Bridges the Unity game to the EFSDK account and billing SDK. Unity calls these methods to start
 * the login, logout, purchase and username-change flows, and each SDK callback reports back
 * through UnityPlayer.UnitySendMessage to the AppStart object. The version getters read values
 * cached by MainApplication, so they depend on its onCreate having run. The two boolean queries
 * answer at once from the SDK's local account list and its username eligibility check.
 */
package com.fentalix.ldlorencia;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import vn.talnora.efsdk.EFSDK;
import vn.talnora.efsdk.InAppPackage;
import vn.talnora.efsdk.LoginSuccessListener;
import vn.talnora.efsdk.UpdateProfileListener;
import vn.talnora.efsdk.local.LocalData;
import vn.talnora.efsdk.local.LocalDataManager;

public class MainActivity extends UnityPlayerActivity {
	/**
	 * Returns -1 if MainApplication could not read its package info.
	 */
	public final int GetAppVersion() {
        return MainApplication.GetInstance().version;
    }

    public final String GetAppVersionName() {
        return MainApplication.GetInstance().versionName;
    }

    public void Login() {
        Log.e("Message From EFSDK-----", "start show Login");
        EFSDK.showLogin(this, new LoginSuccessListener() {
            @Override
            public void onLoginSuccess(LocalData.Account account, boolean isRooted) {
				// Unity receives the user id and JWT joined by a single comma, so id 42 and token
				// abc give "42,abc".
				String message = account.getUserId() + "," + account.getJwt();
                // The token is passed to Unity but kept out of the log
                Log.e("Message From EFSDK-----", "onLoginSuccess : " + account.getUserId());
                UnityPlayer.UnitySendMessage("AppStart", "SDK_CallBack_LoginSuc", message);

            }
        });
    }

    public void Logout() {
        Log.e("Message From EFSDK-----", "start show logout");
        EFSDK.logout(this, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                Log.e("Message From EFSDK-----", "onLogoutSuccess");
                UnityPlayer.UnitySendMessage("AppStart", "SDK_CallBack_LogoutSuc", "");
                return null;
            }
        });
    }

    public void Purchase(String productID, String transactionId, int sandBox, int requestCode) {
        // The conversion happens before any logging or SDK call, so productID must be a name that
        // InAppPackage.valueOf accepts.
        InAppPackage item = InAppPackage.valueOf(productID);
        Log.e("Message From EFSDK-----", "start purchase -> packageID : " + productID + "OrderStr : " + sandBox + "serverID : " + requestCode);
        EFSDK.purchase(this, item, sandBox, requestCode, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                Log.e("Message From EFSDK-----", "Purchase success");
                // Success and failure share one Unity method, and an empty string is how Unity
                // tells success apart.
                UnityPlayer.UnitySendMessage("AppStart", "SDK_CallBack_PurchaseResult", "");
                return null;
            }
        }, new Function2<Integer, String, Unit>() {
            @Override
            public Unit invoke(Integer errorCode, String message) {
                Log.e("Message From EFSDK-----", "Purchase falied");
                // Error code 3 with message declined gives "errCode : 3  declined", with two
                // spaces before the message.
                UnityPlayer.UnitySendMessage("AppStart", "SDK_CallBack_PurchaseResult", "errCode : " + errorCode.toString() + "  " + message);
                return null;
            }
        });
    }

    public boolean GetAccountlocalData() {
		LocalData.Account accountFromList = LocalDataManager.INSTANCE.getAccountFromList();
		// The account itself is not used; the result only says whether the local list yields one.
		if (accountFromList == null) {
            return false;
        }
        return true;
    }

    public void ChangeSDK_Account() {
        Log.e("Message From EFSDK-----", "ChangeSDK_Account");
        EFSDK.showUpdateProfile(this, new UpdateProfileListener() {
            @Override
            public void onUpdateProfileSuccess(String oldUserName, String newUserName) {
                // Only the new name reaches Unity, and the old name appears only in the log.
                UnityPlayer.UnitySendMessage("AppStart", "SDK_CallBack_ChangeUserName", newUserName);
                Log.e("Message From EFSDK-----", "Changed userName : " + oldUserName + " to " + newUserName);
            }
        });
    }

    public boolean CanChangeSDK_Account() {
        Log.e("Message From EFSDK-----", "CanChangeSDK_Account");
        // ChangeSDK_Account does not consult this itself, so callers decide whether to check it
        // first.
        return EFSDK.isEligibleForUpdateUsername();
    }
}
