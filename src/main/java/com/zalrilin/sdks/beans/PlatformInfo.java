/*
 * Plain holder of the platform settings an adapter is initialised with.
 */
package com.zalrilin.sdks.beans;

public class PlatformInfo {
	public String appID;
	public int cpID;
	public String appkey;
	public String appsecret;
	public int svrID;
	public String enShortName;
	public String privatestr;
}
