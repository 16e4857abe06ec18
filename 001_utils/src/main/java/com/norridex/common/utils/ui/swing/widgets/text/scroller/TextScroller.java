package com.norridex.common.utils.ui.swing.widgets.text.scroller;

import com.norridex.common.utils.obj.Str;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * A component with custom graphics that scrolls lines of text upwards.
 * <p>
 * to be executed and rendered with an Timer
 *
 * <p>Format to use:
 * <pre>
 *     RendererEntry[] renderEntries = new RendererEntry[] {
 *         new RendererEntry("s", TextScroller.headerFont),
 *         new RendererEntry("Have a great day", TextScroller.headerFont)
 *     };
 *     TextScroller scroller = new TextScroller(renderEntries, 0);
 * </pre>
 * <p>
 * NOTE: the second value is the repaint interval in milliseconds; a value
 * of 0 or less starts no timer.
 */
public class TextScroller extends JComponent {
	public static final Font plainFont;
	public static final Font boldFont;
	public static final Font headerFont;

	static {
		// Class initialization needs the look and feel to supply Label.font. The derived fonts are
		// 14 pt plain, 14 pt bold and 20 pt plain.
		Font defaultFont = UIManager.getFont("Label.font");
		plainFont = defaultFont.deriveFont (14.0f);
		boldFont = plainFont.deriveFont (Font.BOLD);
		headerFont = plainFont.deriveFont (20.0f);
	}

	private final RendererEntry[] msg;
	private long movement = 0L;

	private boolean showFPS = false;
	private long lastTime;
	private long frameCount = 0;
	private long fps = -1;

	/**
	 * Measures every entry once and writes width and height into the caller's entries. A positive
	 * renderInterval starts a repaint timer with that period in milliseconds.
	 */
	public TextScroller(final RendererEntry[] msg, int renderInterval) {
		this.msg = msg;

		this.setOpaque (true);
		// Identity transform, antialiased, fractional metrics. Sizes are measured once and
		// truncated to whole pixels.
		final FontRenderContext frc = new FontRenderContext (null, true, true);
		for (int i = 0; i < msg.length; i++) {
			String s = msg[i].text;
			// TextLayout rejects an empty string, so empty entries get width 0 and a fixed
			// 14-pixel gap.
			if (!Str.isEmpty (s)) {
				final TextLayout textLayout = new TextLayout (s, msg[i].font, frc);
				msg[i].width = (int) textLayout.getVisibleAdvance ();
				// Line height is ascent plus descent without leading, so lines sit tightly
				// together.
				msg[i].height = (int) (textLayout.getDescent () + textLayout.getAscent ());
			} else {
				msg[i].width = 0;
				msg[i].height = 14;
			}
		}

		if (renderInterval > 0) {
			// Non-daemon timer thread: until cancelled, it keeps the JVM from exiting.
			final Timer t = new Timer (false);
			t.schedule (new TimerTask (){
                // The timer stops only after the component has been visible once and then hidden.
                // Before the first display it keeps ticking.
                boolean wasVisible = false;

                public void run() {
                    if (isVisible()) {
                        wasVisible = true;
                    } else if (wasVisible) {
                        t.cancel();
                    }

                    repaint();
                }
            }, 10, renderInterval);

			// Tie timer into ancestor of this component. Not really
			// needed, but helps protect this JComponent from
			// containers that don't clean up well.
			addAncestorListener (new AncestorListener (){
                public void ancestorAdded (AncestorEvent event) {
                }

                public void ancestorMoved (AncestorEvent event) {
                }

                public void ancestorRemoved (AncestorEvent event) {
                    // A cancelled Timer cannot be rescheduled, so after removal from its ancestor
                    // the component no longer animates if added again.
                    t.cancel ();
                }
            });
		}
	}

	private BufferedImage bgImage = null;
	private BufferedImage doubleBufferImage = null;

	protected void paintComponent(Graphics g) {
		render(g);
	}

	/**
	 * To be called from a JComponent paintComponent getting called periodically
	 * by a Timer (at say every 150ms or so).
	 *
	 * @param g a Graphics object to write on
	 */
	public void render(Graphics g) {
		long now = System.currentTimeMillis();
		if (showFPS) {
			// compute frames per second
			if (frameCount == 0) {
				lastTime = now;
			}
			frameCount++;
		}

		// Set rendering hints for rendering of all text for this component.
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint (RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint (RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		int width = getWidth ();
		int height = getHeight ();
		int offset = 0;

		// Set up a double buffer to do the drawing, to eliminate flicker.
		// So we draw everything onto an intermediate image, and then copy
		// that image onto the screen at the end.

		// Create (or recreate) the background image if necessary.
		if ((bgImage == null) ||
				(bgImage.getWidth () != width) ||
				(bgImage.getHeight () != height)) {
			if (bgImage != null) bgImage.flush ();
			GraphicsConfiguration gc =
					GraphicsEnvironment.getLocalGraphicsEnvironment ()
							.getDefaultScreenDevice ()
							.getDefaultConfiguration ();
			bgImage = gc.createCompatibleImage (width, height,
					Transparency.BITMASK);
			Graphics2D imgG2D = bgImage.createGraphics ();
			imgG2D.setColor (Color.black);
			imgG2D.fillRect (0, 0, width, height);
			imgG2D.setColor (Color.lightGray);
			imgG2D.drawRoundRect (10, 10, width - 20, height - 20, 10, 10);
			imgG2D.dispose ();
		}

		// Create (or recreate) the double buffer image if necessary.
		if ((doubleBufferImage == null) ||
				(doubleBufferImage.getWidth () != width) ||
				(doubleBufferImage.getHeight () != height)) {
			if (doubleBufferImage != null) doubleBufferImage.flush ();
			GraphicsConfiguration gc =
					GraphicsEnvironment.getLocalGraphicsEnvironment ()
							.getDefaultScreenDevice ()
							.getDefaultConfiguration ();
			doubleBufferImage = gc.createCompatibleImage (width, height,
					Transparency.OPAQUE);
		}

		Graphics2D graphics2d = doubleBufferImage.createGraphics ();
		// First copy the background onto the buffer. This covers everything.
		graphics2d.drawImage (bgImage, 0, 0, null);

		// Cyclic gradient from dark gray at the top to white at half height and back, applied to
		// all text drawn below.
		graphics2d.setPaint (new GradientPaint (0, 0, Color.darkGray,
											0, height / 2, Color.white, true));

		// The border sits 10 px in. With width 300 it covers x 10..290, while this clip covers
		// 11..289, so text never overwrites the border.
		graphics2d.setClip (11, 11, width - 21, height - 21);
		int i = 0;
		// The baseline is height - movement + offset. Drawing stops at the first entry whose
		// baseline is at or below the bottom edge. Entries above the top are still drawn and
		// clipped away.
		while (i < msg.length && height - movement + offset < height) {
			graphics2d.setFont (msg[i].font);
			String s = msg[i].text;
			graphics2d.drawString (s, width / 2 - msg[i].width / 2, height - movement + offset);
			// offset sums only the entries drawn this frame, so the reset check below uses the
			// drawn part of the list, not the whole list.
			offset += msg[i].height;

			i++;
		}

		if (showFPS) {
			// After more than one second, fps holds the frames counted in that window, and the
			// next frame starts a new window.
			if (now - lastTime > 1000L) {
				fps = frameCount;
				frameCount = 0;
			}
			if (fps > 0) {
				graphics2d.setFont (plainFont);
				graphics2d.drawString ( String.valueOf (fps) + " fps", 12, height - 12);
			}
		}

		// One pixel per paint, so scroll speed follows the repaint rate: a 150 ms interval gives
		// about 6.7 px/s. Any extra repaint also advances the text.
		++movement;
		graphics2d.dispose ();

		// Now copy the buffer onto the graphics context for the component.
		g2d.drawImage (doubleBufferImage, 0, 0, null);

		if (movement > (height + offset)) {
			// Restarts with the first baseline 50 px below the bottom edge, giving a short blank
			// pause before the text reappears.
			movement = -50L;
		}
	}
}
