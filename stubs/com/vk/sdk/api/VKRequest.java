// Stand-in for the VK Android SDK (a sign-in service, not rebuilt): never signed in.
// No VK server here: every request ends in the listener's onError.
package com.vk.sdk.api;

public class VKRequest {

	/**
	 * Always fails at once; the SDK's sends the request.
	 */
	public void executeWithListener(VKRequestListener listener) {
		listener.onError(new VKError("Нет связи с сервером ВКонтакте"));
	}

	public static abstract class VKRequestListener {
		public void onComplete(VKResponse response) {
		}

		public void onError(VKError error) {
		}
	}
}
