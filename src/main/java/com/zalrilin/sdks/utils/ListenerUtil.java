/*
 * Keeps one static game callback, set by PlatformBase.init, for reporting init results; a result
 * reported before it is set is dropped.
 */
package com.zalrilin.sdks.utils;

import com.zalrilin.sdks.callback.YASdkInterface;

public class ListenerUtil {
	private static YASdkInterface sdkInterface;

	public static void setSdkInterface(YASdkInterface sdkInterface) {
		ListenerUtil.sdkInterface = sdkInterface;
	}

	public static void returnInitResult(int result) {
		if (sdkInterface != null) {
			sdkInterface.finishInitProcess(result);
		}
	}
}
