/*
 * Suppresses repeated taps with two independent static timers: 800 ms for isFastDoubleClick and
 * 400 ms for isFastClick.
 */
package com.cyratro.plogging.utils;

public class AvoidFastDoubleClick {
	private static long lastFastClickTime;
	private static long lastDoubleClickTime;
	
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastDoubleClickTime;
		// The timer is reset only when a click is accepted. A click at 0 ms is accepted, one at
		// 500 ms is rejected, and one at 900 ms is accepted. A zero or negative gap, such as a
		// clock set back, counts as accepted.
		if ( 0 < timeD && timeD < 800 ) {
			return true;
		}
		lastDoubleClickTime = time;
		return false;
	}
	
	public static boolean isFastClick(){
		long time = System.currentTimeMillis();
		long timeD = time - lastFastClickTime;
		if(0 < timeD && timeD < 400){
			return true;
		}
		lastFastClickTime = time;
		return false;
	}
}
