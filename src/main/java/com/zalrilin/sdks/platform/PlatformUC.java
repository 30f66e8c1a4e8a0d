/*
 * Connects the game's platform layer to the UC game SDK for startup, login, payment, role
 * reporting and exit. init registers eventReceiver and starts the SDK, whose callbacks drive the
 * rest of the flow. Login: the SDK's login-success event hands a session id to getUid, which posts
 * it to loginUrl on a worker thread and passes the outcome to mHandler. Payment: callPayRecharge
 * keeps the PayInfo in pinfo, getOrder posts the order to payUrl, and the returned sign reaches
 * toUcPay through mHandler. login_info.uId is filled at login and used in every order, so login
 * must finish before paying.
 */
package com.zalrilin.sdks.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.open.UCLogLevel;
import cn.uc.gamesdk.open.UCOrientation;
import cn.uc.gamesdk.param.SDKParams;

import com.zalrilin.sdks.beans.LoginInfo;
import com.zalrilin.sdks.beans.PayInfo;
import com.zalrilin.sdks.beans.PlatformContacts;
import com.zalrilin.sdks.beans.PlatformInfo;
import com.zalrilin.sdks.beans.ShareInfo;
import com.zalrilin.sdks.beans.YALastLoginHelp;
import com.zalrilin.sdks.callback.YASdkInterface;
import com.zalrilin.sdks.utils.ListenerUtil;
import com.zalrilin.sdks.utils.YAToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformUC extends PlatformBase {

	/**
	 * Endpoint for the order request in getOrder, taken from platformInfo.appsecret in init.
	 */
	private String payUrl;
	
	/**
	 * Set by callPayRecharge and read later by toUcPay, so a second payment started before the
	 * first sign arrives replaces the values toUcPay uses.
	 */
	private PayInfo pinfo;
	private Activity mContext;
	
	/**
	 * These codes travel from the worker threads to mHandler as Message.what.
	 */
	public final int MSG_LOGIN_SUCCESS = 10;
	public final int MSG_LOGIN_ERROR = 11;
	public final int MSG_ORDER_SUCCESS = 20;
	public final int MSG_ORDER_FAILED = 21;
	
	private int mAppid;
	private int mCpid;
	private String loginUrl;
	/**
	 * Copied from platformInfo.svrID in init and sent with the session id to loginUrl.
	 */
	private int isTest=0;
	private static String mPlayId,mPlayName,mServerName;
	private String mPlayLevel,mServerId;

	@Override
	public void init(Activity context, PlatformInfo platformInfo,
			YASdkInterface sdkInterface) {
		
		super.init(context, platformInfo,sdkInterface);
		mContext = context;
		// Integer.parseInt throws NumberFormatException if appID is not numeric, and init does not
		// catch it.
		mAppid = Integer.parseInt(platformInfo.appID);
		mCpid = platformInfo.cpID;
		loginUrl = platformInfo.appkey;
		payUrl = platformInfo.appsecret;
		isTest = platformInfo.svrID;
		
		// The receiver is registered before initSdk so that the init result events are delivered
		// to it.
		UCGameSdk.defaultSdk().registeSDKEventReceiver(eventReceiver);
		GameParamInfo gpi=new GameParamInfo();
		gpi.setGameId(mAppid);
		gpi.setEnablePayHistory(true);
		gpi.setEnableUserChange(false);
		gpi.setCpId(mCpid);			
		gpi.setOrientation(UCOrientation.PORTRAIT);
		SDKParams sdkParams = new SDKParams();
		sdkParams.put("logLevel", UCLogLevel.DEBUG);
		
		sdkParams.put("gameParams", gpi);
		// debugMode is enabled only when svrID is exactly 1; any other value turns it off.
		if (platformInfo.svrID==1) {
			sdkParams.put("debugMode", true);
		}else {
			sdkParams.put("debugMode", false);
		}
		try {
			UCGameSdk.defaultSdk().initSdk(mContext, sdkParams);
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void unInit() {
		super.unInit();
		// Clearing the flag lets callLogin call the SDK again after unInit.
		mIsLogined = false;
	}
	
	@Override
	public LoginInfo getLoginInfo() {
		return super.getLoginInfo();
	}

	@Override
	public void setDebugMode(boolean debug) {
		
	}
	
	
	
	@Override
	public int isSupportInSDKGameUpdate() {
		return 0;
	}
	
	@Override
	public PlatformInfo getPlatformInfo() {
		return this.platformInfo;
	}
	
	@Override
	public void callLogout(Activity context) {
		try {
			UCGameSdk.defaultSdk().logout(mContext, null);//注销登陆
		} catch (AliLackActivityException e1) {
			e1.printStackTrace();
		} catch (AliNotInitException e1) {
			e1.printStackTrace();
		}
		
	}

	@Override
	public void reserve() {
		super.reserve();
		// Both flags are reset, so callAccountManage and callLogin then behave as if there was no
		// session.
		isEnteredGame = false;
		mIsLogined = false;
	}

	@Override
	public void callCheckVersionUpate() {
		
	}

	@Override
	public void callAccountManage(Activity context) {
		// Once the game has been entered, the account switch is refused with a toast. Before that,
		// any session is dropped and a new login is started.
		if (isEnteredGame()) {
			YAToast.showMsg(context, "暂未开放");
		}else {
			if (mIsLogined) {
				callLogout(context);
				// Logout answers later, so the flag is cleared here for callLogin to go ahead.
				mIsLogined = false;
			}
			callLogin(context);
		}
	}

	@Override
	public int callPlatformFeedback(Activity context,
			YALastLoginHelp yaLastLoginHelp) {
		return 0;
	}

	@Override
	public void callPlatformSupportThirdShare(Activity context,
			ShareInfo share_info) {
		// Only decodes the image from img_path into share_info when no bitmap is set; nothing else
		// is shared here.
		if (share_info.bitmap == null) {
			share_info.bitmap = BitmapFactory.decodeFile(share_info.img_path);
		}
	}

	@Override
	public void callPlatformGameBBS(Activity context, String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		// Opens the URL with any activity that handles ACTION_VIEW. startActivity throws
		// ActivityNotFoundException if none exists.
		context.startActivity(intent);
	}
	
	@Override
	public boolean isLogin() {
		return mIsLogined;
	}

	@Override
	public void setScreenOrientation(PlatformContacts.ScreenOrientation orientation) {
		
	}

	@Override
	public void callLogin(Activity context) {
		// A repeat call while logged in does nothing. The result does not come back here but
		// through the SDK events in eventReceiver.
		if (!mIsLogined)
			try {
				UCGameSdk.defaultSdk().login(context, null);
			} catch (AliLackActivityException e) {
				e.printStackTrace();
			} catch (AliNotInitException e) {
				e.printStackTrace();
			}
	}

	@Override
	public int callPayRecharge(Activity context, PayInfo pay_info) {
		// Always returns 0 right away; the pay result arrives later through finishPayProcess.
		pinfo = pay_info;
		getOrder(pay_info);
		return 0;
	}
	
	
	/**
	 * 发起支付,首先获取到签名数据
	 */
	private void getOrder(final PayInfo info) {

		// Network I/O runs on a new thread so it does not block the caller, and its result goes
		// back through mHandler.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					URL httpurl = new URL(payUrl);
					HttpURLConnection conn = (HttpURLConnection) httpurl.openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setReadTimeout(5000);
					OutputStream out = conn.getOutputStream();
					// Locale.US makes the decimal separator a dot, so a price of 12.5 becomes
					// "12.50" and 6 becomes "6.00".
					DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

					JSONObject data = new JSONObject();
					// There is no separator between enShortName and uId. For example, "Gems", 3,
					// "uc" and "123" give "Gems-3-uc123".
					String callbackInfo = info.description+"-"+info.product_id+"-"+platformInfo.enShortName+login_info.uId;
					data.put("cpOrderId", info.order_serial);
					data.put("callbackInfo", callbackInfo);
					data.put("amount",df.format(info.price));
					data.put("accountId", login_info.uId);//获得的uid
					data.put("serverId", platformInfo.privatestr);

					// The whole JSON is URL-encoded into a single form field named data.
					String content = "data="+URLEncoder.encode(data.toString(), "UTF-8");
					System.out.println("下单json..."+content);
					out.write(content.getBytes());
					out.close();
					
					// An HTTP error status makes getInputStream throw. That exception, and any
					// JSON or network failure, ends in the catch block below as MSG_ORDER_FAILED.
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					
					StringBuffer sb = new StringBuffer();
					String str = null;

					while ( (str=reader.readLine())!=null) {
					
						sb.append(str);
					}
					reader.close();
					JSONObject response = new JSONObject(sb.toString());
					System.out.println(sb.toString());
					Message msg = Message.obtain();
					msg.what = MSG_ORDER_SUCCESS;
					// optString returns an empty string when the response has no sign, and the
					// success path is still taken.
					msg.obj = response.optString("sign");
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = Message.obtain();
					msg.what = MSG_ORDER_FAILED;
					
					mHandler.sendMessage(msg);
				}
				
			}
		}).start();
		

	}

	@Override
	public void onGameExit() {
		try {
			UCGameSdk.defaultSdk().exit(mContext, null);
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		} catch (AliNotInitException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 向服务端验证sid有效性,并获取到UID
	 */
	private void getUid(final String loginSid) {
		new Thread(new Runnable() {

			@Override
			public void run() {
			try {
					// The same POST-and-read pattern as getOrder, but aimed at loginUrl with a
					// form body holding the session id.
					URL httpurl = new URL(loginUrl);
					HttpURLConnection conn = (HttpURLConnection) httpurl.openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setReadTimeout(5000);
					OutputStream out = conn.getOutputStream();
					String content = "sid=" + loginSid+"&is&isTest="+isTest;

					out.write(content.getBytes());
					out.close();
					
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					
					StringBuffer sb = new StringBuffer();
					String str = null;

					while ( (str=reader.readLine())!=null) {
						sb.append(str);
					}
					reader.close();
					JSONObject response = new JSONObject(sb.toString());
					System.out.println(sb.toString());
					// A missing code counts as 1, so only an explicit code of 0 counts as success.
					int code = response.optInt("code", 1);
					if (code==0) {  //登陆成功
						// If data is absent, result is null and the next line throws. The catch
						// block then reports MSG_LOGIN_ERROR.
						JSONObject result = response.optJSONObject("data");
						login_info.uName = result.optString("nickName");
						login_info.uId = result.optString("accountId");
						Message msg = Message.obtain();
						msg.what = MSG_LOGIN_SUCCESS;
						mHandler.sendMessage(msg);
					}else {
						Message msg = Message.obtain();
						msg.what = MSG_LOGIN_ERROR;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = Message.obtain();
					msg.what = MSG_LOGIN_ERROR;
					mHandler.sendMessage(msg);
				}
			
			}
		}).start();
	}
	
	
	public void toUcPay(String sign) {
		// amount, callbackInfo, cpOrderId and accountId repeat the values sent in getOrder, and
		// the sign returned there goes with them. They must be built the same way.
		// 组装UC支付参数,签名由服务端下单返回
		final String callbackInfo = pinfo.description+"-"+pinfo.product_id+"-"+platformInfo.enShortName+login_info.uId;
		// Runs on the thread that handles MSG_ORDER_SUCCESS and reads pinfo and login_info as they
		// are at that moment.
		final SDKParams sdkParams = new SDKParams();
		DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
		
		sdkParams.put("callbackInfo", callbackInfo);
		sdkParams.put("serverId", platformInfo.privatestr);
		sdkParams.put("roleId", null);
		sdkParams.put("roleName", null);
		sdkParams.put("grade", null);
		sdkParams.put("notifyUrl", null);
		sdkParams.put("amount", df.format(pinfo.price));
		sdkParams.put("cpOrderId", pinfo.order_serial);
		sdkParams.put("accountId", login_info.uId);
		sdkParams.put("signType", "MD5");
		sdkParams.put("sign", sign);
		
		
		// The SDK pay call is posted to the activity's UI thread whichever thread calls toUcPay.
		mContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					UCGameSdk.defaultSdk().pay(mContext, sdkParams);
				} catch (IllegalArgumentException e1) {
					e1.printStackTrace();
				} catch (AliLackActivityException e1) {
					e1.printStackTrace();
				} catch (AliNotInitException e1) {
					e1.printStackTrace();
				}
			}
		});
		
	}
	
	/**
	 * Built with no Looper argument, so it binds to the Looper of the thread that constructs this
	 * object. All login and order results from the worker threads are handled on that thread.
	 */
	Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// mIsLogined becomes true only here, after the server has confirmed the session id,
			// not when the SDK login event fires.
			case MSG_LOGIN_SUCCESS:
				mIsLogined = true;
				login_info.loginState = PlatformContacts.LoginState.Login_Success;
				sdkInterface.finishLoginProcess(PlatformContacts.LoginState.Login_Success, "登录成功");
				break;
			case MSG_LOGIN_ERROR:
				mIsLogined = false;
				sdkInterface.finishLoginProcess(PlatformContacts.LoginState.Login_Error, "登录失败-网络失败");
				break;
				
			// msg.obj carries the sign string set in getOrder.
			case MSG_ORDER_SUCCESS:
				String sign = (String)msg.obj;
				//下单成功开始ucsdk支付
				toUcPay(sign);
				
				break;
			case MSG_ORDER_FAILED:
				sdkInterface.finishPayProcess(PlatformContacts.PayState.Pay_Failure, "下单失败");
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The SDK calls these methods by the event id in each Subscribe annotation. They are the only
	 * route for init, login, logout, pay and exit results.
	 */
	private SDKEventReceiver eventReceiver = new SDKEventReceiver() {

		@Subscribe(event = 1)
		private void onInitSucc() {//初始化
			ListenerUtil.returnInitResult(1);
		}

		@Subscribe(event = 2)
		private void onInitFailed(String data) {
			ListenerUtil.returnInitResult(0);
		}

		@Subscribe(event = 4)
		private void onLoginSucc(String sid) {
			// The session id is kept before getUid turns it into a uid on the server.
			login_info.sessionId = sid;
			getUid(sid);
		}

		@Subscribe(event = 5)
		private void onLoginFailed(String desc) {
			sdkInterface.finishLoginProcess(PlatformContacts.LoginState.Login_Error, "登录失败");
		}

		@Subscribe(event = 13)
		private void onLogoutSucc() {
			// Clears the login flag and user fields so a later callLogin starts a fresh login.
			mIsLogined = false;
			login_info.loginState = PlatformContacts.LoginState.Login_Not;
			login_info.uName = "";
			login_info.uId = "";
			sdkInterface.finishLogoutProcess(PlatformContacts.LoginState.Login_Not, "注销成功!");
		}

		@Subscribe(event = 15)
		private void onExitSucc() {
			// Ends the whole process once the SDK confirms exit, so code after onGameExit should
			// not expect to keep running.
			System.exit(0);
		}

		@Subscribe(event = 16)
		private void onExitCanceled() {

		}

		@Subscribe(event = 8)
		private void onPayUserExit(OrderInfo orderInfo) {
			System.out.println("user_pay_exit");
			sdkInterface.finishPayProcess(PlatformContacts.PayState.Pay_Failure, "用户退出支付");
		}

		@Subscribe(event = 7)
		private void onPaySucc(OrderInfo orderInfo) {
			sdkInterface.finishPayProcess(PlatformContacts.PayState.Pay_Success, "");
		}

	};
	
	private void showExitDialog(Activity activity) {
		AlertDialog dlg = new AlertDialog.Builder(activity)
				.setTitle("提示")
				.setMessage("您已退出账号登录，请重新进入游戏!")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both the button and cancelling the dialog end the process, so it cannot
						// be dismissed without quitting.
						System.exit(0);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						System.exit(0);
						
					}
				}).create();
		dlg.show();
		
	}

	@Override
	public void setEnteredGame(boolean isEnteredGame, JSONObject jsonData) {
		super.setEnteredGame(isEnteredGame, jsonData);
		try {
			// getString throws JSONException for any missing key. It is caught below, and no role
			// data is submitted then.
			mPlayId = jsonData.getString("roleId");
			mPlayLevel = jsonData.getString("roleLevel");
			mPlayName = jsonData.getString("roleName");
			mServerName = jsonData.getString("zoneName");
			mServerId = jsonData.getString("zoneId");
			// A non-numeric roleLevel throws NumberFormatException, a subclass of
			// IllegalArgumentException, so the catch below handles it.
			long level = Long.parseLong(mPlayLevel);
			long cttime = 1456540547;
			//提交角色数据
			SDKParams params = new SDKParams();
			params.put( "roleId", mPlayId);
			params.put( "roleName", mPlayName);
			params.put( "roleLevel", level);
			params.put( "roleCTime", cttime);
			params.put( "zoneId", mServerId);
			params.put( "zoneName", mServerName);
			// Submits the role fields read from jsonData, with level as a long and a fixed
			// creation time.
			UCGameSdk.defaultSdk().submitRoleData(mContext, params);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (AliNotInitException e) {
			e.printStackTrace();
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
