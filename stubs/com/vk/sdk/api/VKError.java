// Stand-in for the VK Android SDK (a sign-in service, not rebuilt): never signed in.
package com.vk.sdk.api;

public class VKError {
	public String errorMessage;

	public VKError(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
