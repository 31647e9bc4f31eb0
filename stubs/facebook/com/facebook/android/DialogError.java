package com.facebook.android;

/**
 * Stand-in for the Facebook Android SDK's DialogError: a dialog that could not be loaded. The
 * stand-in never loads a dialog, so it raises none.
 */
public class DialogError extends Throwable {
}
