// Stand-in for the VK Android SDK (a sign-in service, not rebuilt): never signed in.
// The token string is kept in the app's default preferences under the given key.
package com.vk.sdk;

import android.content.Context;
import android.preference.PreferenceManager;

public class VKAccessToken {
	public String accessToken;

	public static VKAccessToken tokenFromSharedPreferences(Context context, String key) {
		String saved = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
		if (saved == null)
			return null;
		VKAccessToken token = new VKAccessToken();
		token.accessToken = saved;
		return token;
	}

	/**
	 * Saves only the bare token string; the VK SDK saves the whole serialized token.
	 */
	public void saveTokenToSharedPreferences(Context context, String key) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, accessToken).commit();
	}
}
