/*
 * Declares one no-argument callback, notifyToUIChange, for implementers to handle.
 */
package com.sc.taxishark.impl;

/**
 * UI Listener
 */
public interface UIListener {
	void notifyToUIChange();
}
