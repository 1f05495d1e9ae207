/*
 * Shadows a hidden platform class, named by string because it is outside the public SDK. Its only
 * method reports that no intent targets the SDK sandbox.
 */
package com.landario.ouba;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The tab screens start their activities through ActivityThread, which asks the package manager
 * whether an intent targets the SDK sandbox; Robolectric has no answer for that, and no activity
 * of this app is one.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
