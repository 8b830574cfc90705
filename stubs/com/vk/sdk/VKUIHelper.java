// Stand-in for the VK Android SDK (a sign-in service, not rebuilt): never signed in.
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

public class VKUIHelper {
	public static void onCreate(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	/**
	 * Ignored here; the SDK's handles the sign-in result.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
