// Stand-in for the VK Android SDK (a sign-in service, not rebuilt): never signed in.
package com.vk.sdk.api;

import java.util.HashMap;

public class VKParameters extends HashMap<String, Object> {
	/**
	 * @param keysAndValues a key, then its value, and so on
	 */
	public static VKParameters from(Object... keysAndValues) {
		VKParameters parameters = new VKParameters();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2)
			parameters.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return parameters;
	}
}
