/*
 * TextView that draws its text itself line by line from its Layout and does not call the
 * superclass draw. Each line except the last, and except one ending in a newline, is drawn one
 * character at a time with equal extra gaps so that it fills the measured width. Other lines are
 * drawn unchanged. The first baseline sits at 1.5 times the text size, and each following line
 * moves down by the line height.
 */
package com.lanvevex.paysdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Justify text view.
 */
public class JustifyTextView extends TextView {

	private int baseY;
	private int viewWidth;

	public JustifyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final TextPaint textPaint = this.getPaint();
		textPaint.setColor(this.getCurrentTextColor());
		textPaint.drawableState = this.getDrawableState();
		viewWidth = this.getMeasuredWidth();
		String text = (String) this.getText();
		baseY = 0;
		baseY += this.getTextSize()*1.5;
		Layout layout = this.getLayout();

		for (int i = 0; i < layout.getLineCount(); i++) {
			int lineStart = layout.getLineStart(i);
			int lineEnd = layout.getLineEnd(i);
			String lineStr = text.substring(lineStart, lineEnd);

			// The width is measured over the whole line, including any two leading spaces, before
			// they are stripped below.
			float width = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, this.getPaint());
			// A line ending in '\n' closes a paragraph and is drawn unspread, like the final line.
			boolean isNeedAdd2Whitespaces = lineStr.length() != 0 && (lineStr.charAt(lineStr.length() - 1) != '\n');

			if (isNeedAdd2Whitespaces && i < layout.getLineCount() - 1) {
				float startX = 0;
				// Requiring more than three characters leaves at least two after stripping, so the
				// gap divisor stays above zero.
				boolean isNeedPrefix2Whitespaces = lineStr.length() > 3 && lineStr.charAt(0) == ' '
						&& lineStr.charAt(1) == ' ';
				// A line opening with two spaces keeps them as a fixed indent and drops its first
				// two characters from spacing.
				if (isNeedPrefix2Whitespaces) {
					canvas.drawText("  ", startX, baseY, this.getPaint());
					startX += StaticLayout.getDesiredWidth("  ", this.getPaint());
					lineStr = lineStr.substring(2);
				}
				// Parsed as gap / (length - 1), e.g. width 300, text 250, 11 chars gives 5px after
				// each char.
				float space = (viewWidth - width) / (lineStr.length() - 1);
				for (int j = 0; j < lineStr.length(); j++) {
					String oneCharString = String.valueOf(lineStr.charAt(j));
					float fontWidth = StaticLayout.getDesiredWidth(oneCharString, this.getPaint());
					canvas.drawText(oneCharString, startX, baseY, this.getPaint());
					// Each character advances by its own measured width plus the shared gap, so
					// the last character ends near viewWidth.
					startX += fontWidth + space;
				}
			} else {
				canvas.drawText(lineStr, 0, baseY, textPaint);
			}

			// getLineHeight includes line spacing, so lines follow the view's configured spacing
			// rather than the Layout's own line tops.
			baseY += this.getLineHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

}
