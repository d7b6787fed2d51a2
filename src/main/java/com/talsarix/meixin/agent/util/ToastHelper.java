/*
 * Turns an integer result code into a short on-screen message. The code is always logged, and when
 * a context is present it is mapped to a string resource and shown as a toast.
 */
package com.talsarix.meixin.agent.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.talsarix.meixin.agent.R;

/**
 * Holds only static members, so no instance is ever needed.
 */
public class ToastHelper {
	
	private static final String TAG = ToastHelper.class.getSimpleName();
	
	/**
	 * Callers may pass a null context: the code is still logged but no toast is made, so no null
	 * check is needed at the call site. Toast.show needs a thread with a Looper, which in practice
	 * means calling this from the UI thread, for example from onPostExecute.
	 */
	public static void showToast(Context context, int code) {
		// This log line is written before the null test, so every call leaves a trace of its code
		// even when nothing is displayed.
		Log.d(TAG, "code----：" + code);
		if (context == null) {
			Log.d(TAG, "Context----is null");
		}
		if (context != null) {
			 Toast.makeText(context, getErrorMessage(context, code), Toast.LENGTH_SHORT).show();
		 }
	}
	
	/**
	 * Tests branches in order: 0, the range 400 to 499, the range 500 to 599, then one exact
	 * negative code per branch, then a fallback. Each exact branch reads the resource named
	 * toast_f_ plus the code's digits without the sign, e.g. -2003 reads toast_f_2003. The whole
	 * 4xx range shares toast_f_404 and the whole 5xx range shares toast_f_500. Adding a code means
	 * adding both a branch and a matching string resource, since a missing R.string field stops
	 * the build.
	 */
	private static String getErrorMessage(Context context, int error) {
		// The chain ends in an else, so this initial value is always replaced before it is
		// returned.
		String msg = "";
		if (error == 0) {
			msg = context.getResources().getString(R.string.toast_0);
		} else if (error >= 400 && error < 500) {
			msg = context.getResources().getString(R.string.toast_f_404);
		} else if (error >= 500 && error < 600) {
			msg = context.getResources().getString(R.string.toast_f_500);
		} else if (error == -1001) {
			msg = context.getResources().getString(R.string.toast_f_1001);
		} else if (error == -2001) {
			msg = context.getResources().getString(R.string.toast_f_2001);
		} else if (error == -2002) {
			msg = context.getResources().getString(R.string.toast_f_2002);
		} else if (error == -2003) {
			msg = context.getResources().getString(R.string.toast_f_2003);
		} else if (error == -2004) {
			msg = context.getResources().getString(R.string.toast_f_2004);
		} else if (error == -2005) {
			msg = context.getResources().getString(R.string.toast_f_2005);
		} else if (error == -2006) {
			msg = context.getResources().getString(R.string.toast_f_2006);
		} else if (error == -2007) {
			msg = context.getResources().getString(R.string.toast_f_2007);
		} else if (error == -2008) {
			msg = context.getResources().getString(R.string.toast_f_2008);
		} else if (error == -2009) {
			msg = context.getResources().getString(R.string.toast_f_2009);
		} else if (error == -2010) {
			msg = context.getResources().getString(R.string.toast_f_2010);
		} else if (error == -2011) {
			msg = context.getResources().getString(R.string.toast_f_2011);
		} else if (error == -2012) {
			msg = context.getResources().getString(R.string.toast_f_2012);
		} else if (error == -2013) {
			msg = context.getResources().getString(R.string.toast_f_2013);
		} else if (error == -2014) {
			msg = context.getResources().getString(R.string.toast_f_2014);
		} else if (error == -2015) {
			msg = context.getResources().getString(R.string.toast_f_2015);
		} else if (error == -2016) {
			msg = context.getResources().getString(R.string.toast_f_2016);
		} else if (error == -3001) {
			msg = context.getResources().getString(R.string.toast_f_3001);
		} else if (error == -3002) {
			msg = context.getResources().getString(R.string.toast_f_3002);
		} else if (error == -3003) {
			msg = context.getResources().getString(R.string.toast_f_3003);
		} else if (error == -3004) {
			msg = context.getResources().getString(R.string.toast_f_3004);
		} else if (error == -3005) {
			msg = context.getResources().getString(R.string.toast_f_3005);
		} else if (error == -3006) {
			msg = context.getResources().getString(R.string.toast_f_3006);
		} else if (error == -3007) {
			msg = context.getResources().getString(R.string.toast_f_3007);
		} else if (error == -3008) {
			msg = context.getResources().getString(R.string.toast_f_3008);
		} else if (error == -3051) {
			msg = context.getResources().getString(R.string.toast_f_3051);
		} else if (error == -3052) {
			msg = context.getResources().getString(R.string.toast_f_3052);
		} else if (error == -3053) {
			msg = context.getResources().getString(R.string.toast_f_3053);
		} else if (error == -3054) {
			msg = context.getResources().getString(R.string.toast_f_3054);
		} else if (error == -3055) {
			msg = context.getResources().getString(R.string.toast_f_3055);
		} else if (error == -3056) {
			msg = context.getResources().getString(R.string.toast_f_3056);
		} else if (error == -3057) {
			msg = context.getResources().getString(R.string.toast_f_3057);
		} else if (error == -3058) {
			msg = context.getResources().getString(R.string.toast_f_3058);
		} else if (error == -3059) {
			msg = context.getResources().getString(R.string.toast_f_3059);
		} else if (error == -3101) {
			msg = context.getResources().getString(R.string.toast_f_3101);
		} else if (error == -3102) {
			msg = context.getResources().getString(R.string.toast_f_3102);
		} else if (error == -3103) {
			msg = context.getResources().getString(R.string.toast_f_3103);
		} else if (error == -3104) {
			msg = context.getResources().getString(R.string.toast_f_3104);
		} else if (error == -3105) {
			msg = context.getResources().getString(R.string.toast_f_3105);
		} else if (error == -3106) {
			msg = context.getResources().getString(R.string.toast_f_3106);
		} else if (error == -3107) {
			msg = context.getResources().getString(R.string.toast_f_3107);
		} else if (error == -3108) {
			msg = context.getResources().getString(R.string.toast_f_3108);
		} else if (error == -3151) {
			msg = context.getResources().getString(R.string.toast_f_3151);
		} else if (error == -3152) {
			msg = context.getResources().getString(R.string.toast_f_3152);
		} else if (error == -3153) {
			msg = context.getResources().getString(R.string.toast_f_3153);
		} else if (error == -3154) {
			msg = context.getResources().getString(R.string.toast_f_3154);
		} else if (error == -3155) {
			msg = context.getResources().getString(R.string.toast_f_3155);
		} else if (error == -3201) {
			msg = context.getResources().getString(R.string.toast_f_3201);
		} else if (error == -3202) {
			msg = context.getResources().getString(R.string.toast_f_3202);
		} else if (error == -3203) {
			msg = context.getResources().getString(R.string.toast_f_3203);
		} else if (error == -3204) {
			msg = context.getResources().getString(R.string.toast_f_3204);
		} else if (error == -3205) {
			msg = context.getResources().getString(R.string.toast_f_3205);
		} else if (error == -3206) {
			msg = context.getResources().getString(R.string.toast_f_3206);
		} else if (error == -3251) {
			msg = context.getResources().getString(R.string.toast_f_3251);
		} else if (error == -3252) {
			msg = context.getResources().getString(R.string.toast_f_3252);
		} else if (error == -3253) {
			msg = context.getResources().getString(R.string.toast_f_3253);
		} else if (error == -3254) {
			msg = context.getResources().getString(R.string.toast_f_3254);
		} else if (error == -3255) {
			msg = context.getResources().getString(R.string.toast_f_3255);
		} else if (error == -3256) {
			msg = context.getResources().getString(R.string.toast_f_3256);
		} else if (error == -3301) {
			msg = context.getResources().getString(R.string.toast_f_3301);
		} else if (error == -3302) {
			msg = context.getResources().getString(R.string.toast_f_3302);
		} else if (error == -3303) {
			msg = context.getResources().getString(R.string.toast_f_3303);
		} else if (error == -3304) {
			msg = context.getResources().getString(R.string.toast_f_3304);
		} else if (error == -3351) {
			msg = context.getResources().getString(R.string.toast_f_3351);
		} else if (error == -3352) {
			msg = context.getResources().getString(R.string.toast_f_3352);
		} else if (error == -3353) {
			msg = context.getResources().getString(R.string.toast_f_3353);
		} else if (error == -3354) {
			msg = context.getResources().getString(R.string.toast_f_3354);
		} else if (error == -21001) {
			msg = context.getResources().getString(R.string.toast_f_21001);			
		} else if (error == -21101) {
			msg = context.getResources().getString(R.string.toast_f_21101);			
		} else if (error == -21201) {
			msg = context.getResources().getString(R.string.toast_f_21201);
		} else if (error == -21202) {
			msg = context.getResources().getString(R.string.toast_f_21202);
		} else if (error == -21203) {
			msg = context.getResources().getString(R.string.toast_f_21203);
		} else if (error == -21204) {
			msg = context.getResources().getString(R.string.toast_f_21204);
		} else if (error == -21301) {
			msg = context.getResources().getString(R.string.toast_f_21301);
		} else if (error == -21302) {
			msg = context.getResources().getString(R.string.toast_f_21302);
		} else if (error == -21303) {
			msg = context.getResources().getString(R.string.toast_f_21303);
		} else if (error == -21304) {
			msg = context.getResources().getString(R.string.toast_f_21304);
		} else if (error == -21401) {
			msg = context.getResources().getString(R.string.toast_f_21401);	
		} else if (error == -21402) {
			msg = context.getResources().getString(R.string.toast_f_21402);
		} else if (error == -21403) {
			msg = context.getResources().getString(R.string.toast_f_21403);
		} else if (error == -21404) {
			msg = context.getResources().getString(R.string.toast_f_21404);
		} else if (error == -21405) {
			msg = context.getResources().getString(R.string.toast_f_21405);		
		} else if (error == -21501) {
			msg = context.getResources().getString(R.string.toast_f_21501);
		} else if (error == -21502) {
			msg = context.getResources().getString(R.string.toast_f_21502);
		} else if (error == -21503) {
			msg = context.getResources().getString(R.string.toast_f_21503);			
		} else if (error == -22101) {
			msg = context.getResources().getString(R.string.toast_f_22101);
		} else if (error == -22202) {
			msg = context.getResources().getString(R.string.toast_f_22202);
		} else if (error == -22203) {
			msg = context.getResources().getString(R.string.toast_f_22203);
		} else if (error == -22208) {
			msg = context.getResources().getString(R.string.toast_f_22208);			
		} else if (error == -22301) {
			msg = context.getResources().getString(R.string.toast_f_22301);
		} else if (error == -22302) {
			msg = context.getResources().getString(R.string.toast_f_22302);			
		} else if (error == -22401) {
			msg = context.getResources().getString(R.string.toast_f_22401);	
		} else {
			msg = context.getResources().getString(R.string.toast_unknown);
		}
		return msg;
	}

}
