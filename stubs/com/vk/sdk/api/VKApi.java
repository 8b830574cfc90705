// Stand-in for the VK Android SDK (a sign-in service, not rebuilt): never signed in.
package com.vk.sdk.api;

import com.vk.sdk.api.photo.VKUploadImage;

public class VKApi {
	/**
	 * Ignores its arguments; the SDK's builds an upload request.
	 */
	public static VKRequest uploadWallPhotoRequest(VKUploadImage image, long userId, int groupId) {
		return new VKRequest();
	}

	public static Wall wall() {
		return new Wall();
	}

	public static class Wall {
		public VKRequest post(VKParameters parameters) {
			return new VKRequest();
		}
	}
}
