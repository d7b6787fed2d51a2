/*
 * Text span that draws its text opaque blue with underlining switched off, although it extends
 * UnderlineSpan.
 */
package com.talsarix.meixin.agent.util;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;

public class NoUnderlineLeftSpan extends UnderlineSpan {

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(Color.argb(255, 3, 122, 255));
		ds.setUnderlineText(false);
	}
}
