// Stands in for the Weibo SSO sign-in handler (com.sina.weibo.sdk.auth.sso.SsoHandler of the
// Weibo Android SDK), which is not served here. Only the member the app calls is kept.
package com.sina.weibo.sdk.auth.sso;

import android.content.Intent;

/**
 * authorizeCallBack ignores its arguments here, while the Weibo SDK's handler passes the sign-in
 * result on to its auth listener.
 */
public class SsoHandler {
	/** Hands the sign-in activity's result back to the handler. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {}
}
