/*
 * Stand-in for the Facebook SDK 3.x SessionState (the SDK is not served by any registry here):
 * the states that the stand-in Session goes through.
 */
package com.facebook;

/**
 * Unlike the SDK, there is no OPENING or CLOSED_LOGIN_FAILED.
 */
public enum SessionState {
	CREATED,
	CREATED_TOKEN_LOADED,
	OPENED,
	OPENED_TOKEN_UPDATED,
	CLOSED
}
