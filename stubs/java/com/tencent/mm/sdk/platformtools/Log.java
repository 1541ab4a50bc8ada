/*
 * Stand-in for the old WeChat SDK's Log (the served opensdk lacks it): hands on to android.util.Log.
 */
package com.tencent.mm.sdk.platformtools;

public class Log {
	public static void v(String tag, String msg) {
		android.util.Log.v(tag, msg);
	}
}
