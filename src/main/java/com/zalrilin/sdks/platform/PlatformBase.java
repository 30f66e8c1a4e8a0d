/*
 * Base of a platform adapter that the game drives through these calls. init stores the settings
 * and the game's callback, and puts the callback in ListenerUtil so init results can be reported
 * without an adapter reference. Subclasses implement login, pay, logout and the other platform
 * calls, and keep login_info and the two flags below up to date. Here unInit and reserve do
 * nothing, and setEnteredGame only records the flag.
 */
package com.zalrilin.sdks.platform;

import android.app.Activity;

import com.zalrilin.sdks.beans.LoginInfo;
import com.zalrilin.sdks.beans.PayInfo;
import com.zalrilin.sdks.beans.PlatformContacts;
import com.zalrilin.sdks.beans.PlatformInfo;
import com.zalrilin.sdks.beans.ShareInfo;
import com.zalrilin.sdks.beans.YALastLoginHelp;
import com.zalrilin.sdks.callback.YASdkInterface;
import com.zalrilin.sdks.utils.ListenerUtil;

import org.json.JSONObject;

/** What every platform adapter offers the game; the game drives one through these calls. */
public abstract class PlatformBase {

	protected PlatformInfo platformInfo;
	protected YASdkInterface sdkInterface;
	/**
	 * Created once per adapter and returned as-is by getLoginInfo, not copied, so callers see
	 * later changes and can alter it.
	 */
	protected LoginInfo login_info = new LoginInfo();
	protected boolean mIsLogined;
	protected boolean isEnteredGame;

	/**
	 * platformInfo and sdkInterface stay null until this runs. ListenerUtil's callback is static,
	 * so each init replaces it and the last adapter initialised receives the init reports.
	 */
	public void init(Activity context, PlatformInfo platformInfo, YASdkInterface sdkInterface) {
		this.platformInfo = platformInfo;
		this.sdkInterface = sdkInterface;
		ListenerUtil.setSdkInterface(sdkInterface);
	}

	public void unInit() {
	}

	public void reserve() {
	}

	public LoginInfo getLoginInfo() {
		return login_info;
	}

	/**
	 * The base ignores jsonData and keeps only the flag.
	 */
	public void setEnteredGame(boolean isEnteredGame, JSONObject jsonData) {
		this.isEnteredGame = isEnteredGame;
	}

	public boolean isEnteredGame() {
		return isEnteredGame;
	}

	public abstract void setDebugMode(boolean debug);

	public abstract int isSupportInSDKGameUpdate();

	public abstract PlatformInfo getPlatformInfo();

	public abstract void callLogout(Activity context);

	public abstract void callCheckVersionUpate();

	public abstract void callAccountManage(Activity context);

	public abstract int callPlatformFeedback(Activity context, YALastLoginHelp yaLastLoginHelp);

	public abstract void callPlatformSupportThirdShare(Activity context, ShareInfo share_info);

	public abstract void callPlatformGameBBS(Activity context, String url);

	public abstract boolean isLogin();

	public abstract void setScreenOrientation(PlatformContacts.ScreenOrientation orientation);

	public abstract void callLogin(Activity context);

	public abstract int callPayRecharge(Activity context, PayInfo pay_info);

	public abstract void onGameExit();
}
