/* Stand-in for the platform's SDK, which no registry serves: only what PlatformUC calls. */
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.param.SDKParams;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Runs each call at once on the caller's thread and answers with events, by number, to the
 * registered receiver; logout answers later, on the main looper. Pay answers unpaid unless a test
 * calls setPaid(true).
 */
public class UCGameSdk {
	private static final String TAG = "UCGameSdk";
	private static final UCGameSdk SDK = new UCGameSdk();

	private SDKEventReceiver receiver;
	private boolean initialised;
	private boolean paid;

	public static UCGameSdk defaultSdk() {
		return SDK;
	}

	public void registeSDKEventReceiver(SDKEventReceiver receiver) {
		this.receiver = receiver;
	}

	/** For tests only: makes pay answer paid (event 7) instead of the player leaving it (event 8). */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
		need(activity);
		Object game = params.get("gameParams");
		initialised = game instanceof GameParamInfo && ((GameParamInfo) game).getGameId() > 0;
		if (initialised) {
			post(1);
		} else {
			post(2, "gameParams missing or game id not positive");
		}
	}

	public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		ready(activity);
		post(4, UUID.randomUUID().toString());
	}

	public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		ready(activity);
		new Handler(Looper.getMainLooper()).post(() -> post(13));
	}

	public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		ready(activity);
		new AlertDialog.Builder(activity)
				.setMessage("确定退出游戏吗?")
				.setPositiveButton("退出", (dialog, which) -> post(15))
				.setNegativeButton("取消", (dialog, which) -> post(16))
				.show();
	}

	public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		ready(activity);
		for (String key : new String[] {"amount", "cpOrderId", "accountId", "sign"}) {
			Object value = params.get(key);
			if (value == null || value.toString().isEmpty()) {
				throw new IllegalArgumentException(key + " is missing");
			}
		}
		Log.i(TAG, "pay " + new JSONObject(params));
		post(paid ? 7 : 8, new OrderInfo());
	}

	public void submitRoleData(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		ready(activity);
		Log.i(TAG, "submitRoleData " + new JSONObject(params));
	}

	private void need(Activity activity) throws AliLackActivityException {
		if (activity == null) {
			throw new AliLackActivityException("no activity");
		}
	}

	private void ready(Activity activity) throws AliLackActivityException, AliNotInitException {
		need(activity);
		if (!initialised) {
			throw new AliNotInitException("initSdk has not succeeded");
		}
	}

	private void post(int event, Object... args) {
		if (receiver == null) {
			return;
		}
		for (Method method : receiver.getClass().getDeclaredMethods()) {
			Subscribe subscribe = method.getAnnotation(Subscribe.class);
			if (subscribe != null && subscribe.event() == event) {
				try {
					method.setAccessible(true);
					method.invoke(receiver, method.getParameterCount() == 0 ? new Object[0] : args);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
