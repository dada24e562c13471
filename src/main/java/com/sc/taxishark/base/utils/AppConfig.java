/*
 * Holds a fixed debug flag that isDebugMode always reports as true.
 */
package com.sc.taxishark.base.utils;

public class AppConfig {
	
	private static final boolean isDebug = true;
	
	/**
	 * Whether this app runs in debug mode
	 * @return boolean
	 */
	public static boolean isDebugMode(){
		return isDebug;
	}

}
