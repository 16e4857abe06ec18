package com.norridex.common.utils.ui.swing.widgets.text.scroller;

import java.awt.Font;

/**
 * Used for maintaining a message and a font. This is then used for the list
 * of messages given to the marquee display.
 */
public class RendererEntry {
	String text;
	/**
	 * Width and height are not set here; the TextScroller constructor fills them from the measured
	 * text.
	 */
	int width;
	int height;
	Font font;

	public RendererEntry(String text, Font font) {
		this.font = font;
		this.text = text;
	}
}
