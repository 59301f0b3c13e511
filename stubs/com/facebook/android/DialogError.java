// Stand-in for the old Facebook SDK here: the error type a dialog listener can receive.
package com.facebook.android;

public class DialogError extends Exception {
}
