package com.norridex.common.utils.ui.swing.dialogs.splashs;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JWindow;

import org.apache.log4j.Logger;

/**
 * SplashScreen.
 * 
 * A splash window with optional task images, progress bar and run text.
 */
public class SplashScreen
    extends JWindow
{
	private static final Logger log = Logging.getLogger(SplashScreen.class);

    private ImageIcon splash = null;

    private String[] runtext = null;

    private Color runtextColor = Color.white;

    private Color progressBarColor = Color.white;

    private Color borderColor = Color.black;

    private int tasks = 0;

    private int doneTasks = 0;

    private ImageIcon startingImages[] = null;

    private ImageIcon startedImages[] = null;

    private boolean paintImages = false;

    private boolean paintProgressBar = false;

    private boolean paintRunText = false;

    private boolean paintTextOverProgressBar = false;

    public SplashScreen(int tasks, String[] runtext, ImageIcon[] startingImages, ImageIcon[] startedImages, boolean paintImages, 
    		boolean paintProgressBar, boolean paintRunText, boolean paintTextOverProgressBar, ImageIcon splashScreen)
    {
        this.tasks = tasks;
        this.runtext = runtext;
        this.startingImages = startingImages;
        this.startedImages = startedImages;
        this.paintImages = paintImages;
        this.paintProgressBar = paintProgressBar;
        this.paintRunText = paintRunText;
        this.paintTextOverProgressBar = paintTextOverProgressBar;
        splash = splashScreen;
        // The window takes the size of the splash image, which must not be null. All drawing
        // positions are measured from the bottom of this size.
        setSize(splash.getIconWidth(), splash.getIconHeight());
        ComponentHelper.centerWindow(this);
    }

    /**
     * Paint on the canvas.
     *
     * @param g Graphics component to paint on.
     */
    public void paint(Graphics g)
    {
        // Everything is drawn into an off-screen image first and copied to the window in one step,
        // so partial painting is never seen.
        Image off = createImage(splash.getIconWidth(), splash.getIconHeight());
        final Dimension size = getSize();

        final Graphics og = off.getGraphics();
        paintSplash(og);
        paintBorder(og, size);
        if(paintRunText)
        {
	        // With the text below the bar, a strip 25 px high is first filled in the border color,
	        // and the run text drawn later at height - 8 sits on it. The order matters because
	        // later drawing covers earlier drawing.
	        if(!paintTextOverProgressBar)
	        {
	        	paintRectangle(og, size);
	        }
        }

        if (paintImages)
        {
        	paintImages(og, size);
        }
                
        if(paintRunText)
        {
	        if(!paintTextOverProgressBar)
	        {
	        	paintRuntext(og, size);
	        }
        }

        if (paintProgressBar)
        {
        	paintProgressBar(og, size);
        }
                
        g.drawImage(off, 0, 0, this);
        og.dispose();
    }

    /**
     * Paints a frame around the splash screen
     *
     * @param og Graphics component to paint on.
     * @param size The size of the window
     */
    protected void paintBorder(Graphics og, final Dimension size)
    {
        og.setColor(borderColor);
        og.drawRect(0, 0, size.width - 1, size.height - 1);
    }

	/**
	 * Paints a rectangle where text will be dran on later.
	 *
	 * @param og Graphics component to paint on.
	 * @param size The size of the window
	 */
	protected void paintRectangle(Graphics og, final Dimension size)
	{
		og.setColor(borderColor);
		og.fillRect(0, size.height - 25, size.width-0, size.height);
	}
	
	/**
	 * Draws the splash screen image.
	 *
	 * @param og Graphics component to paint on.
	 */
	protected void paintSplash(Graphics og)
	{
		og.drawImage(splash.getImage(), 0, 0, this);
	}
	
	/**
	 * Draws an image for each task.
	 *
	 * @param og Graphics component to paint on.
	 * @param size The size of the window
	 */
	protected void paintImages(Graphics og, final Dimension size)
	{
		// Images are 32 px wide and spread from x = 30 over width - 65 px. Example: width 465 and
		// 5 tasks leave gaps of (400 - 160) / 4 = 60 px, so image i starts at 30 + 92 * i.
		final int fullSize = size.width-65;
		final int imageSize = 32;
		final int gapBetweenImages = tasks > 1 ? (fullSize - tasks*imageSize)/(tasks-1) : 0;
		for (int i = 0; i < tasks; i++)
		{
			ImageIcon image = null;
			// Tasks up to and including doneTasks show their started image, and the rest their
			// starting image. For example, with 4 tasks and doneTasks 1, images 0 and 1 show as
			// started.
			if (i > doneTasks && doneTasks+1!=tasks)
			{
				image = startingImages[i];
			}
			else
			{
				image = startedImages[i];
			}
			// Raised 10 px when the run text is drawn over the bar at height - 43.
			og.drawImage(image.getImage(), 30+i*gapBetweenImages+i*imageSize, size.height-100-(paintProgressBar && paintRunText && paintTextOverProgressBar ? 10 : 0), this);
        }
	}
    
	/**
	 * Draws the progress bar and, if enabled, the run text above it.
	 *
	 * @param g Graphics component to paint on.
	 * @param size The size of the window
	 */
	protected void paintProgressBar(Graphics g, final Dimension size)
	{
	    if((runtext != null) && paintRunText)
	    {
	    	if(paintTextOverProgressBar)
	    	{
            	g.setColor(runtextColor);
            	// runtext needs an entry for every task because it is indexed by doneTasks (0 to
            	// tasks - 1). The same holds for both image arrays.
            	g.drawString(runtext[doneTasks], 20, size.height - 43);
	    	}
	    }

	    g.setColor(progressBarColor);
	    // The bar grows one equal step per finished task. Example: width 465 and 5 tasks give 420
	    // px and steps of 105. doneTasks 0 draws 0 px, 2 draws 210 px and 4 draws the full 420 px.
	    final int width = size.width - 45 - (tasks-1-doneTasks)*(tasks > 1 ? (size.width - 45)/(tasks-1) : 0);
	    g.fill3DRect(20, size.height - 35, width, 6, true);
	}
    
	/**
	 * Draws the run text of the current task.
	 *
	 * @param g Graphics component to paint on.
	 * @param size The size of the window
	 */
	protected void paintRuntext(Graphics g, final Dimension size)
	{
	    if(runtext != null)
	    {
            g.setColor(runtextColor);
            g.drawString(runtext[doneTasks], 20, size.height - 8);
	    }
	}
    
	public void setRuntexColor(Color c)
	{
		if(c != null)
		{
			runtextColor = c;
		}
	}

	public void setProgressBarColor(Color c)
	{
		if(c != null)
		{
			progressBarColor = c;
		}
	}
	
	public void setBorderColor(Color c)
	{
		if(c != null)
		{
			borderColor = c;
		}
	}

	public boolean isPaintImages()
	{
		return paintImages;
	}

	public void setPaintImages(boolean paintImages)
	{
		this.paintImages = paintImages;
	}

	public boolean isPaintProgressBar()
	{
		return paintProgressBar;
	}

	public void setPaintProgressBar(boolean paintProgressBar)
	{
		this.paintProgressBar = paintProgressBar;
	}

	public boolean isPaintRunText()
	{
		return paintRunText;
	}

	public void setPaintRunText(boolean paintRunText)
	{
		this.paintRunText = paintRunText;
	}

	public boolean isPaintTextOverProgressBar()
	{
		return paintTextOverProgressBar;
	}

	public void setPaintTextOverProgressBar(boolean paintTextOverProgressBar)
	{
		this.paintTextOverProgressBar = paintTextOverProgressBar;
	}

	public void nextTask() {
		// doneTasks stops at tasks - 1, so lookups by doneTasks stay in range.
		if (doneTasks+1 < tasks) {
			doneTasks++;
		}
		repaint(); // nobody else is going to tell us to paint so...
	}
}
