// Stand-in for the VK Android SDK (a sign-in service, not rebuilt): never signed in.
package com.vk.sdk.api.photo;

import android.graphics.Bitmap;

public class VKUploadImage {
	/**
	 * Drops the image, unlike the SDK's.
	 */
	public VKUploadImage(Bitmap image, VKImageParameters parameters) {
	}
}
