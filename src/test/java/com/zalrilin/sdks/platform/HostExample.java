/*
 * Drives a UC adapter through a whole session the way a game would, printing each callback instead
 * of asserting on it. It starts a local GameServer and points the settings at its /login and
 * /order paths. It then initialises PlatformUC, logs in, enters the game with role data and pays.
 * Last it opens account management and the forum, then logs out. Login, pay and logout finish on
 * background threads or the main looper, so the example waits with PlatformUCTest.await before it
 * goes on after each of them.
 */
package com.zalrilin.sdks.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zalrilin.sdks.beans.PayInfo;
import com.zalrilin.sdks.beans.PlatformContacts.LoginState;
import com.zalrilin.sdks.beans.PlatformContacts.PayState;
import com.zalrilin.sdks.beans.PlatformInfo;
import com.zalrilin.sdks.callback.YASdkInterface;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Plays the game's part: mvn -B test -Dtest=HostExample */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

	@Test
	public void run() throws Exception {
		// Sends android.util.Log output to the console, including the stub SDK's pay line.
		ShadowLog.stream = System.out;
		GameServer server = new GameServer(0);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PlatformInfo info = new PlatformInfo();
		info.appID = "1001";
		info.cpID = 7;
		info.enShortName = "uc";
		info.privatestr = "s1";
		// appkey and appsecret carry the local server's login and order URLs, as in the tests.
		info.appkey = server.url("/login");
		info.appsecret = server.url("/order");
		PlatformUC platform = new PlatformUC();
		platform.init(activity, info, new YASdkInterface() {
			public void finishInitProcess(int result) { System.out.println("init: " + result); }
			public void finishLoginProcess(LoginState state, String msg) { System.out.println("login: " + state + " " + msg); }
			public void finishPayProcess(PayState state, String msg) { System.out.println("pay: " + state + " " + msg); }
			public void finishLogoutProcess(LoginState state, String msg) { System.out.println("logout: " + state + " " + msg); }
		});

		platform.callLogin(activity);
		PlatformUCTest.await(platform::isLogin);
		System.out.println("account: " + platform.getLoginInfo().uId + " " + platform.getLoginInfo().uName);

		// roleLevel is a string here; the tests expect the adapter to submit it as a number.
		platform.setEnteredGame(true, new JSONObject(
				"{roleId:'r1',roleName:'Ann',roleLevel:'12',zoneId:'z1',zoneName:'North'}"));

		PayInfo pay = new PayInfo();
		pay.description = "Gold";
		pay.product_id = "6";
		pay.price = 6;
		pay.order_serial = "o1";
		platform.callPayRecharge(activity, pay);
		// The stub logs "pay ..." just before it answers, so this waits until the order has
		// reached the SDK.
		PlatformUCTest.await(() -> ShadowLog.getLogsForTag("UCGameSdk").stream().anyMatch(log -> log.msg.startsWith("pay")));

		platform.callAccountManage(activity);
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		platform.callPlatformGameBBS(activity, "https://bbs.test/game");
		System.out.println("forum: " + shadowOf(activity).getNextStartedActivity());
		platform.callLogout(activity);
		PlatformUCTest.await(() -> !platform.isLogin());
		server.stop();
	}
}
