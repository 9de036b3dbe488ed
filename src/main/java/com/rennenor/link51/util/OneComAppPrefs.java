/*
 * Holds one app-wide SharedPreferences named "OneComAppPrefs" in private mode, opened once on the
 * first getSingleInstance call and then returned by getAppPrefs.
 */
package com.rennenor.link51.util;

import android.content.Context;
import android.content.SharedPreferences;

public class OneComAppPrefs {
	private OneComAppPrefs(){}
	
	private static SharedPreferences appPrefs;
	
	private static Context context;
	
	private static OneComAppPrefs singleInstance;
	
	public static OneComAppPrefs getSingleInstance(){
		if(singleInstance==null){
			synchronized (OneComAppPrefs.class) {
				if(singleInstance==null){
					singleInstance = new OneComAppPrefs();
					// setContext must run before the first call, since init reads context;
					// otherwise the caught exception leaves appPrefs null and getSingleInstance
					// does not retry init.
					init();
				}
			}			
		}
		return singleInstance;
	}
	/**
	 * used to assign the context;
	 * 
	 * @param c
	 */
	public static void setContext(Context c) {
		OneComAppPrefs.context = c;
	}

	public static void init() {
		try {
			OneComAppPrefs.appPrefs = OneComAppPrefs.context
					.getSharedPreferences("OneComAppPrefs", Context.MODE_PRIVATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public SharedPreferences getAppPrefs(){
		return appPrefs;
	}

}
