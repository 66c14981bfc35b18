/*
 * Measures a Bundle by marshalling it through a pooled Parcel; the count includes the type header
 * that writeValue adds.
 */
package com.cyratro.plogging.utils;

import android.os.Bundle;
import android.os.Parcel;

public class BundleSizeCalculator {

	public int getBundleSizeInBytes(Bundle data) {
		int result = 0;
		
		Parcel p = Parcel.obtain();
	    p.writeValue(data);
	    byte[] rawBytes = p.marshall();
	    result = rawBytes.length;
	    p.recycle();
	    
		return result;
	}
	
}
