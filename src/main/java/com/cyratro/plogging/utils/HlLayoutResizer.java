/*
 * Scales views laid out for a reference screen size to the device's actual pixel size, keeping all
 * state in static fields. fn_initWithRefSize must run before any resize helper, because it stores
 * the activity, computes the screen/reference ratio per axis into m_vRatio, and picks one ratio
 * into m_ratioCur. The size, margin, padding and font helpers multiply by that ratio and look
 * views up through the stored activity. Each init call replaces the previous state for every
 * caller. fn_initLayoutSelection only records the raw screen size in m_screenSizeW/H.
 */
package com.cyratro.plogging.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class HlLayoutResizer {
    private final static String CLASS = "HlLayoutResizer";
    
    public static boolean D = true;
    
    public static int m_screenSizeW;
    public static int m_screenSizeH;

    private static float m_vSRef [];
    private static float m_vSScreen [];
    private static Activity m_act;
    private static float m_vRatio [];
    public  static boolean m_fReferW;
    private static float m_ratioCur;
	public static final int D_ASPECT_W = 0;
	public static final int D_ASPECT_H = 1;
	public static final int D_ASPECT_AUTO = 2;

    public static void fn_initLayoutSelection(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		m_screenSizeW = dm.widthPixels;
		m_screenSizeH = dm.heightPixels;
		
		if (D) Log.d(CLASS, "Screen size:" + m_screenSizeW + "," + m_screenSizeH);
    }
    /**
     * D_ASPECT_W scales by width, D_ASPECT_H scales by height, and any other value, including
     * D_ASPECT_AUTO, uses the automatic overload.
     */
    public static void fn_initWithRefSize(float refWidth, float refHeight, Activity act, int aspect) {
    	switch (aspect) {
    	case D_ASPECT_W:
        	fn_initWithRefSize(refWidth, refHeight, act, true);
    		break;
    	case D_ASPECT_H:
        	fn_initWithRefSize(refWidth, refHeight, act, false);
    		break;
    	default:
        	fn_initWithRefSize(refWidth, refHeight, act);
    		break;
    	}
    } 
    /**
     * Scales against the reference size using the width ratio when fReferW is true,
     * otherwise the height ratio.
     */
    public static void fn_initWithRefSize(float refWidth, float refHeight, Activity act, boolean fReferW) {
		m_vSRef = new float[] {refWidth, refHeight};
		m_act = act;
		m_fReferW = fReferW;
		m_vSScreen = fn_getDeviceScreenSize(act);
		// A reference of 720x1280 on a 1080x1920 screen gives ratios {1.5, 1.5}.
		m_vRatio = new float[] {m_vSScreen[0] / m_vSRef[0], m_vSScreen[1] / m_vSRef[1]};

		if (m_fReferW) {
			m_ratioCur = m_vRatio[0];
		} else {
			m_ratioCur = m_vRatio[1];
		}
    }
    
    public static void fn_initWithRefSize(float refWidth, float refHeight, Activity act) {
		m_vSRef = new float[] {refWidth, refHeight};
		m_act = act;
		m_vSScreen = fn_getDeviceScreenSize(act);
		m_vRatio = new float[] {m_vSScreen[0] / m_vSRef[0], m_vSScreen[1] / m_vSRef[1]};
		
		// Picks the smaller ratio so scaled content fits on both axes. For a 720x1280 reference on
		// 1080x2400, the ratios are 1.5 and 1.875, so 1.5 (width) is used. Equal ratios choose
		// width.
		if (m_vRatio[0] > m_vRatio[1]) {
			m_fReferW = false;
			m_ratioCur = m_vRatio[1];
		} else {
			m_fReferW = true;
			m_ratioCur = m_vRatio[0];
		}
    }
    
    private static float[] fn_getDeviceScreenSize(Activity act) {
    	DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float width = dm.widthPixels;
		float height = dm.heightPixels;
		
		if (D) Log.d(CLASS, "screen(" + width + ", " + height + ")");
		
		return new float[] {width, height};
    }
    
    /**
     * Applies pixel sizes as given, without scaling. A view without layout params is only logged.
     */
    public static void fn_setObjectSize(int size[], View view) {
		ViewGroup.LayoutParams lp =view.getLayoutParams();
		if (lp != null) {
			lp.width = size[0];
			lp.height = size[1];
			view.setLayoutParams(lp);
		} else {
			if (D) Log.d(CLASS, "Null layoutparams");
		}
    }
    
    /**
     * Returns null when the view has no layout params, so callers must check before indexing.
     */
    public static int[] fn_getObjectSize(View view) {
		ViewGroup.LayoutParams lp =view.getLayoutParams();
		if (lp != null) {
			return new int[] {lp.width, lp.height};
		} else {
			if (D) Log.d(CLASS, "Null layoutparams");
			return null;
		}
    }
    
    /**
     * Depends on m_act from a prior init call.
     */
    public static void fn_resizeObjectSize(float sRef[], int id) {
    	fn_resizeObjectSize(sRef, m_act.findViewById(id));
    }
    public static void fn_resizeObjectSize(float sRef[], View view) {
		// Rounds up, so a reference size of 101 at ratio 1.333 becomes 135, not 134.
		float tarWidth = sRef[0] * m_ratioCur;
		float tarHeight = sRef[1] * m_ratioCur;
		
		ViewGroup.LayoutParams lp =view.getLayoutParams();
		if (lp != null) {
			lp.height = (int) Math.ceil(tarHeight);
			lp.width = (int) Math.ceil(tarWidth);
			
			view.setLayoutParams(lp);
		} else {
			if (D) Log.e(CLASS, "Null layoutparams");
		}
    }

    /**
     * Lets one call override the chosen axis. A value other than D_ASPECT_W or D_ASPECT_H falls
     * back to m_ratioCur.
     */
    public static void fn_resizeObjectSize(float sRef[], int id, int aspect) {
    	float ratio;
    	switch (aspect) {
    	case D_ASPECT_W:
    		ratio = m_vRatio[0];
    		break;
    	case D_ASPECT_H:
    		ratio = m_vRatio[1];
    		break;
    	default:
    		ratio = m_ratioCur; 
    		break;
    	}
		float tarWidth = sRef[0] * ratio;
		float tarHeight = sRef[1] * ratio;
		
		ViewGroup.LayoutParams lp =m_act.findViewById(id).getLayoutParams();
		if (lp != null) {
			lp.height = (int) Math.ceil(tarHeight);
			lp.width = (int) Math.ceil(tarWidth);
			m_act.findViewById(id).setLayoutParams(lp);
		} else {
			if (D) Log.e(CLASS, "Null LayoutParameters");
		}
    }
    
    public static void fn_resizeObjectMargin(float margin [], int id) {
	    // The view's params must be RelativeLayout.LayoutParams, or the cast throws. Margins are
	    // ordered left, top, right, bottom and truncated toward zero, unlike the rounded-up sizes.
	    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_act.findViewById(id).getLayoutParams();
		params.leftMargin = (int) (margin[0] * m_ratioCur);
		params.topMargin = (int) (margin[1] * m_ratioCur);
		params.rightMargin = (int) (margin[2] * m_ratioCur);
		params.bottomMargin = (int) (margin[3] * m_ratioCur);
		m_act.findViewById(id).setLayoutParams(params);
    }
    
    public static void fn_resizeObjectPadding(float padding[], int id) {
    	// Unlike the other helpers, this one silently does nothing before initialisation.
    	if (m_act == null) {
    		return;
    	} 
    	View tView = m_act.findViewById(id);
		int pad[] = {
				(int) (padding[0] * m_ratioCur),
				(int) (padding[1] * m_ratioCur),
				(int) (padding[2] * m_ratioCur),
				(int) (padding[3] * m_ratioCur),
		};
		tView.setPadding(pad[0], pad[1], pad[2], pad[3]);
    }

    public static void fn_resizeFontSize(float size, int id) {
	    TextView tar = ((TextView) (m_act.findViewById(id)));
	    // setTextSize(float) takes the value as sp.
	    tar.setTextSize(fn_getResizedValueFont(size));
    }
	public static int fn_getResizedValue(float size) {
		return (int) (size * m_ratioCur);
	}
    public static float fn_getResizedValueFont(float size) {
		// Equivalent to 16 + (size - 16) * ratio: sizes scale around 16, which stays 16 for any
		// ratio. With a ratio of 1.5 and size 20, the result is 30 - 8 = 22.
		return (size * m_ratioCur) - (m_ratioCur - 1) * 16;
    }
}
