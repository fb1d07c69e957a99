/*
 * Replaces the static sandbox check for every caller, so pages started inside MainActivity take
 * the ordinary activity path.
 */
package cn.ixritia.mmi.desk;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host has no SDK sandbox: an activity that LocalActivityManager starts inside MainActivity
 * (its four pages) is never a sandbox activity. Robolectric's package manager can't answer the
 * question that Android 15 asks there.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Both arguments are ignored and nothing is asked of the package manager.
		return false;
	}
}
