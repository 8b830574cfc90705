// Stand-in for the VK Android SDK (a sign-in service, not rebuilt): never signed in.
// Authorization is always refused through the listener's onAccessDenied.
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public class VKSdk {
	private static VKSdkListener listener;
	private static VKAccessToken token;

	public static void initialize(VKSdkListener sdkListener, String appId, VKAccessToken accessToken) {
		listener = sdkListener;
		token = accessToken;
	}

	/**
	 * Always denies at once; the VK SDK opens its sign-in screen.
	 */
	public static void authorize(String[] scope) {
		listener.onAccessDenied(new VKError("Вход через ВКонтакте недоступен"));
	}

	public static void authorize(String[] scope, boolean revoke, boolean forceOAuth) {
		authorize(scope);
	}
}
