// Stand-in for the Azure Mobile Services client (a backend, not rebuilt): the type only.
package com.microsoft.windowsazure.mobileservices;

/**
 * Empty here, unlike Azure's client.
 */
public class MobileServiceClient {
}
