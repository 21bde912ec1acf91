/*
 * Connects the game's third-party login, payment, exit, lifecycle and stat-reporting interfaces to
 * the Qihoo 360 Matrix SDK. Lifecycle callbacks pass the static mActivity to the matching Matrix
 * calls; onCreate(Activity) replaces that activity and then registers mSDKCallback on the UI
 * thread. Login, account switch, pay and exit each build an Intent for ContainerActivity carrying
 * a function_code and hand it to Matrix with a callback that parses the JSON reply. Login and pay
 * results go to listeners kept in static fields. Pay relies on login having filled mAccessToken,
 * and two static validity flags decide whether doSdkPay opens the pay screen.
 */
package com.qihoo360;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.base.GameActivityBase;
import com.libcore.utils.LQDeviceID;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.demosp.utils.ProgressUtil;
import com.qihoo.gamecenter.sdk.demosp.utils.QihooUserInfo;
import com.qihoo.gamecenter.sdk.demosp.utils.QihooUserInfoListener;
import com.qihoo.gamecenter.sdk.demosp.utils.QihooUserInfoTask;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.thirdparty.INewIntent;
import com.thirdparty.IOnStart;
import com.thirdparty.ISubmitExtendData;
import com.thirdparty.exit.ExitManager;
import com.thirdparty.exit.IExitListener;
import com.thirdparty.exit.IExitable;
import com.thirdparty.login.ILogin;
import com.thirdparty.login.ILoginListener;
import com.thirdparty.login.ILogoutListener;
import com.thirdparty.login.ThirdPartyUserInfo;
import com.thirdparty.payment.BuyInfo;
import com.thirdparty.payment.IPayable;
import com.thirdparty.payment.IPaymentListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Qihoo360Wrapper implements ILogin, IPayable, IExitable, 
ISubmitExtendData, IOnStart, INewIntent {

    private static final String TAG = Qihoo360Wrapper.class.getSimpleName();

    /**
     * Set once when the class loads, then replaced by onCreate(Activity). It is static, so every
     * instance and every callback below uses whichever activity was stored last.
     */
    private static Activity mActivity = GameActivityBase.getInstance();
    /**
     * Set by login and read by mLoginCallback and getUserInfo, so a login reply expects login to
     * have run first. Static, so the most recent caller's listener receives every later result.
     */
    private static ILoginListener mLoginListener = null;
    private static IPaymentListener mPaymentListener = null;
        
    /**
     * Static accessor for the listener that login last stored, or null before any login.
     */
    public static ILoginListener getLoginListener() {
        return mLoginListener;
    }

    
    /**
     * Static accessor for the listener that pay last stored, or null before any payment.
     */
    public static IPaymentListener getPaymentListener() {
        return mPaymentListener;
    }
    
    @Override
    public void configDeveloperInfo(String paramStr) {
    }
        
    @Override
    public void onStart() {
        Matrix.onStart(mActivity);
    }

    @Override
    public void onPause() {
        Matrix.onPause(mActivity);
    }

    @Override
    public void onResume(Activity activity) {
        Matrix.onResume(mActivity);
    }
    
    @Override
    public void onStop() {
        Log.d(TAG, "onStop()");
        Matrix.onStop(mActivity);
    }
    
    @Override
    public void onRestart() {
        Matrix.onRestart(mActivity);
    }
    
    @Override
    public void onNewIntent(Intent intent) {
        Matrix.onNewIntent(mActivity, intent);
    }

    @Override
    public void onCreate(Activity activity) {
        // Stored before the Runnable is posted, because the Runnable reads mActivity when it runs
        // on the UI thread. initSuccess starts false here and only mSDKCallback sets it back to
        // true.
        mActivity = activity;
        initSuccess = false;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Matrix.setActivity(mActivity, mSDKCallback, false);
            }        
        });
    }
    
    @Override
    public void onCreate(Application application) {
        // Application-level SDK setup, separate from the per-activity registration in
        // onCreate(Activity).
        Matrix.initInApplication(application);
    }

    /**
     * Start empty and are filled by submitExtendData, so onDestroy sends empty role fields if no
     * role data was ever submitted.
     */
    String roleID = "";
    String roleName = "";
    
    @Override
    public void onDestroy() {
        // Builds an exitServer stat from fixed zone, profession, party, balance and friend-list
        // values. Only the role id and name come from the last submitExtendData. The stat is sent
        // before Matrix.destroy is called.
        HashMap<String, String> statData = new HashMap<String, String>();
        statData.put("zoneid", "1");
        statData.put("zonename", "1");
        statData.put("roleid", roleID);
        statData.put("rolename", roleName);
        statData.put("type", "exitServer");
        statData.put("professionid", "0");
        statData.put("profession", "无");
        statData.put("gender", "无");
        statData.put("roleleve", "0");
        statData.put("power", "0");
        statData.put("vip", "0");
        statData.put("partyid", "0");
        statData.put("partyname", "无");
        statData.put("partyroleid", "0");
        statData.put("partyrolename", "无");
        statData.put("balance","[{\"balanceid\":\"0\",\"balancename\":\"0\",\"balancenum\":\"0\"}]");
        statData.put("friendlist", "[{\"roleid\":\"无\",\"intimacy\":\"0\",\"nexusid\":\"2\",\"nexusname\":\"情侣\"}]");
        Matrix.statEventInfo(mActivity, statData);
        Matrix.destroy(mActivity);
    }
    
    @Override
    public void onTerminate() {
    }

    @Override
    public boolean login(ILoginListener loginListener) {
        // The listener is stored before the SDK is started so mLoginCallback can reach it. The
        // true return only means the request was made; the outcome arrives later through the
        // listener.
        mLoginListener = loginListener;
        doSdkLogin();
        return true;
    }
    
    /**
     * Static, so shared by all instances. A login with a token, getUserInfo and payment results 0,
     * -1, -2 and 1 set these true; the two token error codes in mPayCallback clear them.
     */
    protected static boolean isAccessTokenValid = true;
    protected static boolean isQTValid = true;
    /**
     * Set on every login reply: null when parsing fails, otherwise the token. getPayIntent and
     * getUserInfo read it, so a pay before any successful login sends a null access_token.
     */
    protected String mAccessToken = null;
    
    @Override
    public void changeAccount() {
        doSdkSwitchAccount();
    }
    
    /**
     * Uses invokeActivity with the account-switch intent and the same mLoginCallback, so a
     * switched account is reported to the login listener just like a fresh login. changeAccount
     * calls it, and so does mSDKCallback on code 258.
     */
    protected void doSdkSwitchAccount() {
        Intent intent = getSwitchAccountIntent(true);
        Matrix.invokeActivity(mActivity, intent, mLoginCallback);
    }
    
    @Override
    public void logout(ILogoutListener logoutListener) {        
        // Reports success with an empty message straight away, without calling the SDK.
        logoutListener.onLogoutFinished(true, "");
    }
    
    
    @Override
    public void pay(BuyInfo buyInfo, IPaymentListener listener) {
        // Both fields are set before doSdkPay, because getPayIntent reads _buyinfo and
        // mPayCallback reports to mPaymentListener.
        mPaymentListener = listener;
        _buyinfo = buyInfo;
        doSdkPay(null, true);
    }

    
    BuyInfo _buyinfo;
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lets Matrix process results from the screens it opened through invokeActivity and
        // execute.
        Matrix.onActivityResult(mActivity, requestCode, resultCode, data);
    }

    boolean initSuccess = false;
    
    @Override
    public boolean isCanExit() {
        return true;
    }

    
    @Override
    public void onExit(IExitListener exitListener) {
        // Opens the SDK quit screen in landscape. mQuitCallback decides from its reply whether
        // ExitManager closes the game.
        doSdkQuit(true);
    }
    
    public String getDeviceID() {
        // The device id comes from LQDeviceID, not from the Qihoo SDK.
        return LQDeviceID.getGameUDID(mActivity); 
    }
    
    protected void doSdkLogin() {
        // Login goes through Matrix.execute rather than invokeActivity, unlike switch, pay and
        // quit.
        Intent intent = getLoginIntent(true);
        Matrix.execute(mActivity, intent, mLoginCallback);
    }
    
    CPCallBackMgr.MatrixCallBack mSDKCallback = new CPCallBackMgr.MatrixCallBack() {
        @Override
        public void execute(Context context, int functionCode, String functionParams) {        
            // Only these two codes are handled; the SDK's other function codes are ignored here.
            if (functionCode == 258) {
                // 打开账号管理
                doSdkSwitchAccount();
            } else if (functionCode == 2091) {
                // 初始化成功
                initSuccess = true;
            }
        }
    };
    
    /**
     * isCancelLogin treats a missing errno or -1 as cancellation, reported to the listener as a
     * failure. Otherwise the token at data.access_token becomes the user key, with user name and id
     * left empty. Without a token a toast is shown and the listener hears a failure.
     */
    private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            // Checked before the token is read. For example, {"errno":-1} or a reply without errno
            // ends here. Data that is not JSON is not treated as a cancel, so it falls through to
            // the token parse, which yields null and leads to the toast branch.
            if (isCancelLogin(data)) {
                mLoginListener.onLoginFinished(false, null);
                return;
            }
            Log.d(TAG, "mLoginCallback");
            // Returns null on any parse problem, for example {"data":{}} with no access_token, so
            // the else branch handles malformed replies too.
            mAccessToken = parseAccessTokenFromLoginResult(data);
            if (!TextUtils.isEmpty(mAccessToken)) {
                ThirdPartyUserInfo info = new ThirdPartyUserInfo();
                info.userName = "";
                info.id = "";
                info.key = mAccessToken;
                isAccessTokenValid = true;
                isQTValid = true;
                mLoginListener.onLoginFinished(true, info);
            } else {
                Toast.makeText(mActivity, "get access_token failed!", Toast.LENGTH_LONG).show();
                mLoginListener.onLoginFinished(false, null);
            }
        }
    };
    
    /**
     * Maps the SDK's error_code onto the game's payment codes: 0 to 0, -1 to 2, and both -2 and 1
     * to 1, as are the token error codes and any other code. Empty data returns without notifying
     * the listener. A reply lacking error_code reads as 0 through optInt, so it counts as success.
     */
    protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            // Null or empty data leaves the listener unnotified, so the game gets no payment
            // result for this attempt.
            if (TextUtils.isEmpty(data)) {
                return;
            }
            boolean isCallbackParseOk = false;
            JSONObject jsonRes;
            try {
                jsonRes = new JSONObject(data);
                // error_code 状态码： 0 支付成功， -1 支付取消， -2 支付失败
                int errorCode = jsonRes.optInt("error_code");
                // Set as soon as the reply parses, so only malformed JSON reaches the error toast
                // below. Codes outside the switch report a failure without any message.
                isCallbackParseOk = true;
                switch (errorCode) {
                case 0:
                    // 支付成功 OK 
                    mPaymentListener.onPaymentFinished(0);
                    isAccessTokenValid = true;
                    isQTValid = true;
                    break;
                case -1:
                    // 支付取消
                    mPaymentListener.onPaymentFinished(2);
                    isAccessTokenValid = true;
                    isQTValid = true;
                    break;
                case -2:
                {
                    // 支付失败
                    mPaymentListener.onPaymentFinished(1);
                    isAccessTokenValid = true;
                    isQTValid = true;
                    break;
                }
                case 1:
                {
                    mPaymentListener.onPaymentFinished(1);
                    isAccessTokenValid = true;
                    isQTValid = true;
                    break;
                }
                // This code and the next clear a static flag and report a failure. doSdkPay will not
                // open the pay screen while either flag is false.
                case 4009911:
                {
                    // QT invalid
                    isQTValid = false;
                    Toast.makeText(mActivity, "QT已失效，请重新登录", Toast.LENGTH_SHORT).show();
                    mPaymentListener.onPaymentFinished(1);
                    break;
                }
                case 4010201:
                {
                    // access token invalid
                    isAccessTokenValid = false; 
                    Toast.makeText(mActivity, "AccessToken已失效，请重新登录", Toast.LENGTH_SHORT).show();
                    mPaymentListener.onPaymentFinished(1);
                    break;
                }
                default:
                    mPaymentListener.onPaymentFinished(1);
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached after the switch as well. A parsed reply has already notified the listener,
            // whereas malformed JSON shows this toast and notifies nobody.
            if (!isCallbackParseOk) {
                Toast.makeText(mActivity, "严重错误！！接口返回数据格式错误！！", Toast.LENGTH_LONG).show();
            }
        }
    };
    
    
    protected boolean mGetUserInfoFlag = false;

    private void getUserInfo() {
        Log.d(TAG, "getUserInfo");
        // Both flags are reset before the request, so a token failure recorded by mPayCallback no
        // longer blocks doSdkPay after this call.
        isAccessTokenValid = true; // 假定 token 有效
        isQTValid = true; // 假定 QT 有效
        
        // Created before the dialog so that the dialog's cancel listener can cancel this task.
        final QihooUserInfoTask userInfoTask = QihooUserInfoTask.newInstance();
        
        final ProgressDialog progress = ProgressUtil.show(mActivity, 1, 1, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            	if (userInfoTask != null) {
            		userInfoTask.doCancel();
            	}
            }
        });
        // Sends the stored token and the app key from Matrix. On a valid reply the listener gets
        // name, id and token. An invalid or null reply only shows a toast, and the login listener
        // is not called.
        userInfoTask.doRequest(mActivity, mAccessToken, Matrix.getAppKey(mActivity), new QihooUserInfoListener() {
            @Override
            public void onGotUserInfo(QihooUserInfo userInfo) {
                if (progress != null) {
                	progress.dismiss();
                }
                if (userInfo != null && userInfo.isValid()) {
                    ThirdPartyUserInfo info = new ThirdPartyUserInfo();
                    info.userName = userInfo.getName();
                    info.id = userInfo.getId();
                    info.key = mAccessToken;
                    mLoginListener.onLoginFinished(true, info);
                } else {
                    Toast.makeText(mActivity, "从应用服务器获取用户信息失败", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    
    
    private String parseAccessTokenFromLoginResult(String loginRes) {
        // getJSONObject and getString throw when the key is absent. The catch turns that into a
        // null return, which mLoginCallback treats as failure.
        String accessToken = null;
        try {
            JSONObject joLoginRet = new JSONObject(loginRes);
            JSONObject joData = joLoginRet.getJSONObject("data");
            accessToken = joData.getString("access_token");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accessToken;
    }
    
    /**
     * 得到跳转到容器Activity的Intent的方法
     * 
     * @param isLandScape
     *        容器Activity横竖屏的设置 true表示显示是水平的
     */
    private Intent getLoginIntent(boolean isLandScape) {
        Intent intent = new Intent(mActivity, ContainerActivity.class);
        intent.putExtra("screen_orientation", isLandScape);
        // The same intent shape as getSwitchAccountIntent, differing only in function_code.
        intent.putExtra("function_code", 257);
        return intent;
    }


	/**
	 * Reads the display label of this app's own package from PackageManager; getPayIntent sends it
	 * as app_name.
	 */
	public String getApplicationName() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = mActivity.getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(
					mActivity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		Log.d(TAG, "getApplicationName:" +  packageManager.getApplicationLabel(applicationInfo));
		return (String) packageManager.getApplicationLabel(applicationInfo);
	}
    
    
    /**
     * Needs _buyinfo set by pay. The BuyInfo value field fills qihoo_user_id, app_user_name and
     * app_user_id alike, and waresid becomes a string by concatenation.
     */
    protected Intent getPayIntent(boolean isLandScape) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        // 必传信息
        bundle.putString("access_token", mAccessToken);
        bundle.putString("qihoo_user_id", _buyinfo.value);
        // The price is scaled to fen and rounded, so 6.0 yields "600" and 19.99 yields "1999".
        bundle.putString("amount", Math.round(_buyinfo.productPrice*100) + ""); // 人民币（单位：分）
        bundle.putString("product_name",_buyinfo.productName);        
        bundle.putString("product_id", _buyinfo.waresid + "");
        bundle.putString("notify_uri", _buyinfo.notifyurl);

        bundle.putString("app_name", getApplicationName());
        bundle.putString("app_user_name", _buyinfo.value);
        bundle.putString("app_user_id", _buyinfo.value);
        bundle.putString("app_order_id", _buyinfo.orderId);
        
        bundle.putInt("function_code", 1025);
        Intent intent = new Intent(mActivity, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }
    
    protected void doSdkPay(QihooUserInfo usrinfo, boolean isLandScape) {
        // The access token flag is checked first, so when both flags are false only its toast
        // appears. Either way the payment listener hears a failure.
        if (!isAccessTokenValid) {
            Toast.makeText(mActivity, "AccessToken已失效，请重新登录", Toast.LENGTH_SHORT).show();
            mPaymentListener.onPaymentFinished(1);
        } else if (!isQTValid) {
            Toast.makeText(mActivity, "QT已失效，请重新登录", Toast.LENGTH_SHORT).show();
            mPaymentListener.onPaymentFinished(1);
        } else {
            // Reached only while both flags are true; the landscape flag is passed to getPayIntent
            // as screen_orientation.
            Intent intent = getPayIntent(true);
            intent.putExtra("function_code", 1025);
            Log.d(TAG, "Matrix.invokeActivity");
            Matrix.invokeActivity(mActivity, intent, mPayCallback);
        }
    }

    /**
     * Returns false when no view has this id; a found view is cast to CheckBox.
     */
    private boolean getCheckBoxBoolean(int id) {
        View view = mActivity.findViewById(id);
        if (view != null) {
            return ((CheckBox) view).isChecked();
        }
        return false;
    }
    
    /**
     * optInt falls back to -1, so a missing errno counts as a cancel just like an explicit -1.
     * {"errno":0} returns false, and unparsable data also returns false because the catch swallows
     * the exception.
     */
    private boolean isCancelLogin(String data) {
        try {
            JSONObject json = new JSONObject(data);
            int errno = json.optInt("errno", -1);
            if (-1 == errno) {
                return true;
            }
        } catch (Exception e) {
            // do nothing
        }
        return false;
    }
    
    /**
     * False for a null info, otherwise whatever isValid reports.
     */
    private boolean checkLoginInfo(QihooUserInfo info) {
        boolean ret = false;
        if (info != null) {
            ret = info.isValid();
        }
        return ret;
    }

    /**
     * Handles the quit screen's reply: which 0 keeps the game running, and any other value,
     * including a missing one read as -1, exits through ExitManager. {"which":1} exits, while
     * unparsable JSON is caught and nothing happens.
     */
    private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {

        @Override
        public void onFinished(String data) {
            try {
                JSONObject json = new JSONObject(data);
                int which = json.optInt("which", -1);
                switch (which) {
                case 0: {
                    break;
                }
                default: {
                    ExitManager.exit(mActivity);
                    break;
                }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };


    /**
     * The quit screen is opened with screen_orientation, function_code 2050 and an empty
     * ui_background_pictrue.
     */
    protected void doSdkQuit(boolean isLandScape) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putInt("function_code", 2050);
        bundle.putString("ui_background_pictrue", "");
        Intent intent = new Intent(mActivity, ContainerActivity.class);
        intent.putExtras(bundle);
        Matrix.invokeActivity(mActivity, intent, mQuitCallback);
    }
    
    /**
     * 得到跳转到容器Activity的Intent的方法
     * 
     * @param isLandScape
     *        容器Activity横竖屏的设置 true表示显示是水平的
     */
    private Intent getSwitchAccountIntent(boolean isLandScape) {
        Intent intent = new Intent(mActivity, ContainerActivity.class);
        intent.putExtra("screen_orientation", isLandScape);
        // The same code mSDKCallback treats as a request to open account management.
        intent.putExtra("function_code", 258);
        return intent;
    }

	@Override
	public void submitExtendData(String data) {
		try {
			// A reply whose top-level value is not an object fails the cast, and a missing key
			// makes getString throw. Either way the catch skips the whole stat.
			JSONTokener jsonParser = new JSONTokener(data);  
			JSONObject jsonExData = (JSONObject) jsonParser.nextValue();  
			
			String serverID = jsonExData.getString("zoneId");
			String submitType = jsonExData.getString("submitType");
			// Maps submitType onto the stat type: "login" to enterServer, "createrole" to
			// createRole, "levelup" to levelUp. Any other value keeps enterServer.
			String type = "enterServer";
			if(submitType.equals("login")){
				type = "enterServer";
			}else if(submitType.equals("createrole")){
				type = "createRole";
			}else if(submitType.equals("levelup")){
				type = "levelUp";
			}
			// Stored in fields so the exitServer stat in onDestroy reuses them. If roleName is
			// missing, roleID is already updated but roleName keeps its old value.
			roleID = jsonExData.getString("roleId");
			roleName = jsonExData.getString("roleName");
			String roleLevel = jsonExData.getString("roleLevel");
			String vip = jsonExData.getString("vip");
			
			Log.d(TAG, "submitExtendData:" +roleID + "-"  + roleName + "-"  + serverID + "-" + submitType);
			
			HashMap<String, String> statData = new HashMap<String, String>();
			statData.put("zoneid", serverID);
			statData.put("zonename", "1");
			statData.put("roleid", roleID);
			statData.put("rolename", roleName);
			statData.put("type", type);
			statData.put("professionid", "0");
			statData.put("profession", "无");
			statData.put("gender", "无");
			statData.put("roleleve", roleLevel);
			statData.put("power", "0");
			statData.put("vip", vip);
			statData.put("partyid", "0");
			statData.put("partyname", "无");
			statData.put("partyroleid", "0");
			statData.put("partyrolename", "无");
			statData.put("balance", "[{\"balanceid\":\"0\",\"balancename\":\"0\",\"balancenum\":\"0\"}]");
			statData.put("friendlist", "[{\"roleid\":\"无\",\"intimacy\":\"0\",\"nexusid\":\"2\",\"nexusname\":\"情侣\"}]");
			
			Matrix.statEventInfo(mActivity, statData);
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}
