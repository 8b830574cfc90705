// Stand-in for the VK Android SDK (a sign-in service, not rebuilt): never signed in.
package com.vk.sdk.api.model;

public class VKApiPhoto {
}
