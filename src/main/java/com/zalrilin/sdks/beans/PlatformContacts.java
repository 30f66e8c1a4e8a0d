/*
 * Groups the enums for login results, pay results and screen orientation.
 */
package com.zalrilin.sdks.beans;

public class PlatformContacts {
	public enum LoginState { Login_Success, Login_Error, Login_Not }

	public enum PayState { Pay_Success, Pay_Failure }

	public enum ScreenOrientation { Portrait, Landscape }
}
