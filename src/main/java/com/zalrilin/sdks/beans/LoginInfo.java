/*
 * Plain holder of the signed-in account's name, id, session and state.
 */
package com.zalrilin.sdks.beans;

public class LoginInfo {
	public String uName;
	public String uId;
	public String sessionId;
	public PlatformContacts.LoginState loginState;
}
