/*
 * Robolectric tests of PlatformUC against the stub UCGameSdk and a local GameServer. setUp gives
 * each test a fresh server, activity and settings, and calls records every game callback as a
 * string. sdkLog reads the parameters the adapter handed to the SDK back from the stub's
 * "UCGameSdk" log. Replies from background threads or posted to the main looper are waited for
 * with await. tearDown stops the server and resets the paid flag and the default locale, because
 * the SDK singleton and the locale outlive a test.
 */
package com.zalrilin.sdks.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import cn.uc.gamesdk.UCGameSdk;

import com.zalrilin.sdks.beans.LoginInfo;
import com.zalrilin.sdks.beans.PayInfo;
import com.zalrilin.sdks.beans.PlatformContacts.LoginState;
import com.zalrilin.sdks.beans.PlatformContacts.PayState;
import com.zalrilin.sdks.beans.PlatformInfo;
import com.zalrilin.sdks.beans.ShareInfo;
import com.zalrilin.sdks.callback.YASdkInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlatformUCTest {
	final List<String> calls = new ArrayList<>();
	/**
	 * Each callback is recorded as "STATE message", except logout, which records only the state,
	 * so tests can compare whole lists.
	 */
	final YASdkInterface game = new YASdkInterface() {
		public void finishInitProcess(int result) { calls.add("init " + result); }
		public void finishLoginProcess(LoginState state, String msg) { calls.add(state + " " + msg); }
		public void finishPayProcess(PayState state, String msg) { calls.add(state + " " + msg); }
		public void finishLogoutProcess(LoginState state, String msg) { calls.add(state + ""); }
	};
	Activity activity;
	PlatformInfo info = new PlatformInfo();
	PlatformUC uc = new PlatformUC();
	PayInfo pay = new PayInfo();
	GameServer server;
	/**
	 * Saved so tearDown can restore it after the pay test switches to Locale.GERMANY.
	 */
	final Locale locale = Locale.getDefault();

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port; url() then gives the address actually bound.
		server = new GameServer(0);
		info.appkey = server.url("/login");
		info.appsecret = server.url("/order");
		pay.description = "Gold";
		pay.product_id = "6";
		pay.price = 6;
		pay.order_serial = "o1";
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		info.appID = "1001";
		info.cpID = 7;
		info.enShortName = "uc";
		info.privatestr = "s1";
	}

	@After
	public void tearDown() {
		server.stop();
		UCGameSdk.defaultSdk().setPaid(false);
		Locale.setDefault(locale);
	}

	/**
	 * Clears calls after init so the "init 1" report does not show up in later assertions.
	 */
	void init() {
		uc.init(activity, info, game);
		calls.clear();
	}

	/** Runs the main looper until done, for the replies of PlatformUC's background threads. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 400 rounds of 25 ms, about 10 seconds. Each round sleeps so background threads can
		// finish, then idles the main looper to deliver what they posted; the assert after the
		// loop fails the test on timeout.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	void login() throws Exception {
		init();
		uc.callLogin(activity);
		await(() -> !calls.isEmpty());
	}

	List<String> sdkLog(String call) {
		List<String> found = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UCGameSdk")) {
			// The trailing space keeps a call whose name merely starts the same from matching. The
			// JSON after "name " is kept, so "pay {...}" gives "{...}".
			if (item.msg.startsWith(call + " ")) found.add(item.msg.substring(call.length() + 1));
		}
		return found;
	}

	@Test
	public void initReportsTheSdkResult() {
		// With appID "1001" the stub's positive game-id check passes and init reports 1; appID "0"
		// fails it and init reports 0.
		uc.init(activity, info, game);
		assertEquals(List.of("init 1"), calls);
		info.appID = "0";
		new PlatformUC().init(activity, info, game);
		assertEquals(List.of("init 1", "init 0"), calls);
	}

	@Test
	public void logoutClearsTheAccount() {
		init();
		// Set directly, from the same package, to fake a signed-in account without the server.
		uc.mIsLogined = true;
		uc.login_info.uId = "88";
		uc.login_info.uName = "tom";
		uc.callLogout(activity);
		// The stub delivers logout through the main looper, so the looper must be idled before the
		// callback appears.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("Login_Not"), calls);
		assertEquals("", uc.getLoginInfo().uId);
		assertEquals("", uc.getLoginInfo().uName);
		assertFalse(uc.isLogin());
	}

	@Test
	public void accountManageRelogsBeforeEnteringAndIsRefusedAfter() throws Exception {
		init();
		// Once the game is entered, account management is expected to be refused with a toast,
		// with no callback and the session left untouched.
		uc.setEnteredGame(true, new JSONObject());
		uc.callAccountManage(activity);
		assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());
		assertNull(uc.getLoginInfo().sessionId);
		assertEquals(List.of(), calls);

		// Before entering, with an account signed in, the call is expected to log out and then log
		// in again, giving two callbacks in that order.
		uc.setEnteredGame(false, new JSONObject());
		uc.mIsLogined = true;
		uc.callAccountManage(activity);
		await(() -> calls.size() == 2);
		assertEquals(List.of("Login_Not", "Login_Success 登录成功"), calls);
		assertTrue(uc.isLogin());
	}

	@Test
	public void enterGameSubmitsRoleDataOnlyWhenComplete() throws Exception {
		init();
		// org.json's lenient parser accepts the unquoted values; roleLevel "12" must reach the SDK
		// as the number 12.
		JSONObject role = new JSONObject("{roleId:r1,roleName:Ann,roleLevel:'12',zoneId:z1,zoneName:North}");
		uc.setEnteredGame(true, role);
		assertTrue(uc.isEnteredGame());
		JSONObject sent = new JSONObject(sdkLog("submitRoleData").get(0));
		assertEquals(12, ((Number) sent.get("roleLevel")).intValue());
		// roleCTime is expected to be exactly this constant on every submission.
		assertEquals("r1 Ann z1 North 1456540547", sent.get("roleId") + " " + sent.get("roleName") + " "
				+ sent.get("zoneId") + " " + sent.get("zoneName") + " " + sent.get("roleCTime"));

		// put returns the same object. A roleLevel that is not a number, and then a missing
		// zoneId, must each block the submission, so the log still holds only the first one.
		uc.setEnteredGame(true, role.put("roleLevel", "high"));
		role.put("roleLevel", "3").remove("zoneId");
		uc.setEnteredGame(true, role);
		assertEquals(1, sdkLog("submitRoleData").size());
	}

	@Test
	public void cancelledExitLeavesTheGameRunning() {
		init();
		uc.onGameExit();
		// Cancel makes the stub post event 16; the adapter is expected to make no callback for it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(), calls);
	}

	@Test
	public void forumOpensTheUrl() {
		// Needs no init: the link is expected to open as an ACTION_VIEW intent on the activity.
		uc.callPlatformGameBBS(activity, "https://bbs.test/game");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://bbs.test/game", intent.getDataString());
	}

	@Test
	public void shareDecodesAMissingBitmap() throws Exception {
		// A real 3x2 PNG is written so the adapter must decode the file when ShareInfo has no
		// bitmap.
		File file = File.createTempFile("share", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ShareInfo share = new ShareInfo();
		share.img_path = file.getPath();
		uc.callPlatformSupportThirdShare(activity, share);
		assertEquals(3, share.bitmap.getWidth());
		file.delete();
	}

	@Test
	public void reserveAndUnInitEndTheSession() {
		init();
		// unInit and reserve must each clear the login flag; reserve must also clear the entered
		// flag.
		uc.mIsLogined = true;
		uc.setEnteredGame(true, new JSONObject());
		uc.unInit();
		assertFalse(uc.isLogin());
		uc.mIsLogined = true;
		uc.reserve();
		assertFalse(uc.isLogin());
		assertFalse(uc.isEnteredGame());
	}

	@Test
	public void loginChecksTheSessionWithTheServer() throws Exception {
		login();
		assertEquals(List.of("Login_Success 登录成功"), calls);
		assertTrue(uc.isLogin());
		LoginInfo account = uc.getLoginInfo();
		String sid = account.sessionId;
		assertNotNull(sid);
		// GameServer derives accountId from the sid's hash and names the player "player" plus that
		// id, so this shows the account came from the server.
		assertFalse(account.uId.isEmpty());
		assertEquals("player" + account.uId, account.uName);
		// A second login while signed in is expected to keep the existing session.
		uc.callLogin(activity);
		assertEquals(sid, uc.getLoginInfo().sessionId);
	}

	@Test
	public void loginFailsWithoutTheServer() throws Exception {
		// With the server stopped first, the session check must fail as a network error.
		server.stop();
		login();
		assertEquals(List.of("Login_Error 登录失败-网络失败"), calls);
		assertFalse(uc.isLogin());
	}

	@Test
	public void payOrdersFromTheServerThenPaysWithItsSign() throws Exception {
		login();
		// A German locale formats decimals with a comma, yet price 6 must still become "6.00", so
		// the amount must not follow the default locale.
		Locale.setDefault(Locale.GERMANY);
		uc.callPayRecharge(activity, pay);
		await(() -> calls.size() > 1);
		String uid = uc.getLoginInfo().uId;
		JSONObject order = new JSONObject(server.lastOrder);
		JSONObject paid = new JSONObject(sdkLog("pay").get(0));
		// Each field must match between the order the server received and the pay parameters.
		// callbackInfo is "Gold-6-uc" plus the uid, and serverId matches privatestr "s1".
		String[] keys = {"amount", "callbackInfo", "cpOrderId", "accountId", "serverId"};
		String[] values = {"6.00", "Gold-6-uc" + uid, "o1", uid, "s1"};
		for (int i = 0; i < keys.length; i++) {
			assertEquals(values[i], order.get(keys[i]));
			assertEquals(values[i], paid.get(keys[i]));
		}
		// The sign given to pay must be the server's MD5 of the exact order JSON it received.
		assertEquals(GameServer.sign(server.lastOrder), paid.get("sign"));
		// By default the stub answers unpaid, event 8, which the adapter is expected to report as
		// the player leaving the payment.
		assertEquals("Pay_Failure 用户退出支付", calls.get(1));

		// The stub singleton now answers paid, so this pay must report success with an empty
		// message; tearDown resets the flag.
		UCGameSdk.defaultSdk().setPaid(true);
		uc.callPayRecharge(activity, pay);
		await(() -> calls.size() > 2);
		assertEquals("Pay_Success ", calls.get(2));
	}

	@Test
	public void failedOrderEndsThePay() throws Exception {
		login();
		// With the server stopped after login, ordering fails and the SDK's pay must never be
		// called.
		server.stop();
		uc.callPayRecharge(activity, pay);
		await(() -> calls.size() > 1);
		assertEquals("Pay_Failure 下单失败", calls.get(1));
		assertEquals(List.of(), sdkLog("pay"));
	}
}
