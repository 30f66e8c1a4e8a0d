package com.zalrilin.sdks.callback;

import com.zalrilin.sdks.beans.PlatformContacts;

/** What the game implements to hear how the platform's calls end. */
public interface YASdkInterface {
	/** 1 when the platform's SDK is ready, 0 when it failed to start. */
	void finishInitProcess(int result);

	void finishLoginProcess(PlatformContacts.LoginState state, String message);

	void finishPayProcess(PlatformContacts.PayState state, String message);

	void finishLogoutProcess(PlatformContacts.LoginState state, String message);
}
