/*
 * Stand-in for the Facebook SDK 3.x HttpMethod (the SDK is not served by any registry here).
 */
package com.facebook;

public enum HttpMethod {
	GET,
	POST,
	DELETE
}
