/*
 * Formats doubles as percentages or as decimal strings at a fixed scale.
 */
package com.talsarix.meixin.agent.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class NumberFormatUtils {
    public static String formatPercent(double upper, double lower){
    	// A zero denominator yields "0%"; otherwise 1 / 3, for example, formats as "33%".
    	if(lower != 0)
    		return new DecimalFormat("##%").format(upper / lower);
    	else 
    		return "0%"; 
    }
	
	public static String formatTwoDecimals(double value){
		BigDecimal v = new BigDecimal(value);
		// Whole values skip rounding and keep Double's own form, so 5.0 stays "5.0".
		if(value == (int)value){
			return String.valueOf(value);
		}
        // Mode 4 is ROUND_HALF_UP, applied to the exact binary value of the double.
        return v.setScale(2, 4).toString();
	}
	
	public static String formatOneDecimal(double value){
		BigDecimal v = new BigDecimal(value);
		if(value == (int)value){
			return String.valueOf(value);
		}
        return v.setScale(1, 4).toString();
	}
	
	public static String formatTrimmed(double value){
		// The fraction is dropped only when it is zero, so 3.0 gives "3" and 3.5 gives "3.5".
		if((value - (int)value) != 0){
			return String.valueOf(value);
		}
		return String.valueOf((int)value);
	}
}
