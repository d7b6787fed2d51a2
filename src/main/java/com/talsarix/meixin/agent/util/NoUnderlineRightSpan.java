/*
 * Text span that draws its text opaque light green with underlining switched off, although it
 * extends UnderlineSpan.
 */
package com.talsarix.meixin.agent.util;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;

public class NoUnderlineRightSpan extends UnderlineSpan {

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(Color.argb(255, 152, 232, 99));
		ds.setUnderlineText(false);
	}
}
