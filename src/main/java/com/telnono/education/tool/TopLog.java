/*
 * Wraps android.util.Log so every message goes out under one fixed tag, prefixed with the calling
 * thread's id, source file and line. The public entry points are static and synchronized on the
 * class. Each one returns without logging unless setDebug(true) has been called, so logging is off
 * by default. A public call passes through a private per-level helper, which looks up the call
 * site before writing.
 */
package com.telnono.education.tool;

import android.util.Log;

public class TopLog {
	
	private static String TAG = "com.telnono.education";
	private static boolean debug = false;
	
	private static void debug(Object obj) {
		String fun = getFunName();
		String msg = (fun == null ? obj.toString() :(fun + ":" + obj.toString()));
		Log.d(TAG, "LOG:" + msg);
	}
	private static void error(Exception obj) {
		try {
			Log.e(TAG,  "LOG:", obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void setDebug(boolean debug) {
		TopLog.debug = debug;
	}
	private static void error(Object obj) {
		try {
			// Null objects are skipped without writing anything.
			if (obj != null) {
				String fun = getFunName();
				String msg = (fun == null ? obj.toString() :(fun + ":" + obj.toString()));
				Log.e(TAG,  "LOG:" + msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private static String getFunName() {
	    StackTraceElement[] sts = Thread.currentThread().getStackTrace();
	    String msg = null;
	    if (sts != null) {
		    for (StackTraceElement st : sts) {
		        if (st.isNativeMethod() || st.getClassName().equals(Thread.class.getName()) || st.getClassName().equals(TopLog.class.getName())) {
		            continue;
		        }
		        msg = "[" + Thread.currentThread().getId() + ":" + st.getFileName() + ":" + st.getLineNumber() + "]";
		        break;
		    }
	    }
	    return msg;
	}
	
	private synchronized static void verbose(Object obj) {
		if (!debug) {
			return;
		}
		String fun = getFunName();
		String msg = (fun == null ? obj.toString() :(fun + ":" + obj.toString()));
		Log.v(TAG,  "LOG:" + msg);
	}
	
	private synchronized static void warn(Object obj) {
		if (!debug) {
			return;
		}
		String fun = getFunName();
		String msg = (fun == null ? obj.toString() :(fun + ":" + obj.toString()));
		Log.w(TAG,  "LOG:" + msg);
	}
	
	public synchronized static void d(Object obj) {
		if (!debug) {
			return;
		}
		debug(obj);
	}
	public synchronized static void e(Exception obj) {
		if (!debug) {
			return;
		}
		error(obj);
	}
	
	public synchronized static void e(Object obj) {
		if (!debug) {
			return;
		}
		error(obj);
	}
	
	public synchronized static void i(Object obj) {
		if (!debug) {
			return;
		}
		String fun = getFunName();
		String msg = (fun == null ? obj.toString() :(fun + ":" + obj.toString()));
		// Info lines carry the "HDLOG:" prefix rather than the "LOG:" used by the other levels.
		Log.i(TAG, "HDLOG:" + msg);
	}
	
	public synchronized static void v(Object obj) {
		verbose(obj);
	}
	
	public synchronized static void w(Object obj) {
		warn(obj);
	}
	
}
