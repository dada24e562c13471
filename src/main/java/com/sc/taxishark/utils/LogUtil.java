/*
 * Logs through android.util.Log at four levels, tagging each line with the class and method that
 * called the public wrapper. Every public method goes through printLog, and that single hop is
 * what the stack lookup counts on.
 */
package com.sc.taxishark.utils;

import android.util.Log;

/**
 * Logs through android.util.Log, prefixing each line with the calling class and method.
 */
public class LogUtil {
    public static void e(String tag, String msg) {
            // Red
        printLog(tag, msg, Log.ERROR);
    }

    public static void i(String tag, String msg) {
            // white
    	printLog(tag, msg, Log.INFO);
    }
    
    public static void d(String tag, String msg) {
            // orange
    	printLog(tag, msg, Log.DEBUG);
    }

    public static void v(String tag, String msg) {
    	printLog(tag, msg, Log.VERBOSE);
    }

    /**
     * Marks entry into a call: logs where, after the calling class and method.
     */
    public static void stack(String tag, String where) {
    	printLog(tag, where, Log.DEBUG);
    }
    
    private static void printLog(String tag, String msg, int level) {
        String parentClass = "error";
        String parentFun = "error";
        String content = "";
        
        // A new Throwable captures the current call stack without throwing it.
        Throwable t = new Throwable();
        StackTraceElement[] elements = t.getStackTrace();
        // Index 0 is printLog and index 1 the public wrapper, so index 2 is the wrapper's caller;
        // calling printLog from any other depth would name the wrong frame.
        parentClass = elements[2].getClassName();
        parentFun = elements[2].getMethodName();
               
        // With class "Foo", method "bar" and message "x", the line reads "++++Foo++++bar++++x".
        content = "++++" + parentClass + "++++" + parentFun + "++++" + msg;
        switch(level) {
	        case Log.VERBOSE:
	        	Log.v(tag, content);
	            break;
	        case Log.DEBUG:
	        	Log.d(tag, content);
	            break;
	        case Log.INFO:
	        	Log.i(tag, content);
	            break;
	        case Log.ERROR:
	        	Log.e(tag, content);
	            break;
	        // Any level besides the four handled ones logs nothing.
	        default:
	        	break;
        }
    }
}
