package com.norridex.common.utils.ui.swing.dialogs;

import com.norridex.common.utils.generic.Preferences;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.ui.Application;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * implements a simple dialog.
 * the null parent constructor is intended for cumulus standalone use; in that case the
 * application modality is switched while a modal dialog is shown.
 * <p>
 * derive from here to get an ok action handler which listens to some keyboard events.
 * the key bindings are installed via installDefaultClosingActions().
 * use installKeyListener() to add a key listener to some specific component (not done automatically)
 * 
 * main dialogDone method calls processOk(), processCancel() or processOther(), which may be
 * overridden to keep the dialog open by returning false.
 */
public abstract class AbstractDialog extends JDialog
{
	private static final Logger log = Logging.getLogger(AbstractDialog.class);
	
	/**
	 * This dialog is created at class load with no owner, so Swing gives it the shared hidden
	 * owner frame that all ownerless dialogs use.
	 */
	static JDialog sharedInvisibleDialog = new JDialog((Frame)null);
	
	static 
	{
		// give the shared owner frame a fixed title and show the shared dialog once off screen
		Frame frame = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, sharedInvisibleDialog);
		if (frame != null)
		{
			frame.setTitle("{e13cdcd7-1af4-4c63-963f-c754dd425518}");
			
			sharedInvisibleDialog.setLocation(-500, -500);
			sharedInvisibleDialog.setVisible(true);
			sharedInvisibleDialog.setVisible(false);
		}
	}

	/** marker object for the escape key bindings. */
	protected final static Object ESCAPE_MARKER = new Object();
	
	/** marker object for the enter key binding. */
	protected final static Object ENTER_MARKER = new Object();
		
	/** action fired by pressing enter, closes the dialog with ok. */
	protected final ExecuteEnterAction EXECUTE_ENTER_ACTION = new ExecuteEnterAction();
	
	/** action fired by pressing escape, closes the dialog with cancel. */
	protected final ExecuteEscapeAction EXECUTE_ESCAPE_ACTION = new ExecuteEscapeAction();
	
	protected KeyAdapter keyListener = new MyKeyAdapter();
		
	protected boolean doneWithOk = false;
	
	protected Preferences prefs = null;
		
	public static final String CMD_CANCEL = "cmd.cancel";
	public static final String CMD_OK = "cmd.ok";
	public static final String CMD_APPLY = "cmd.apply";
	public static final String CMD_CLOSE = "cmd.close";
	
	private Component parentFrame = null;
	protected Dimension minSize = null;
	protected MyComponentAdapter autoResizer;

	private boolean keyListenerEnabled = true;
	private boolean hasSetApplicationModal = false;
	
	public AbstractDialog(Frame parent, boolean modal)
	{
		super(parent, modal);	
		initDialog(parent);
	}

	
	public AbstractDialog(Dialog parent, boolean modal)
	{
		super(parent, modal);
		initDialog(parent);
	}
	
	
	/**
	 * Only dialogs created with a null parent get the listeners that switch the application's
	 * modality.
	 */
	private void initDialog(Component parent) 
	{
		parentFrame = parent;
		prefs = com.norridex.common.utils.generic.Preferences.userNodeForPackage(this.getClass());

		if (parent == null)
		{
			// handle modality only for independent windows
			addComponentListener(new ComponentAdapter()
			{
				@Override
				public void componentHidden(ComponentEvent e)
				{
					handleApplicationModality(false);
				}

				@Override
				public void componentShown(ComponentEvent e)
				{
					handleApplicationModality(true);
				}
			});
			
			addWindowListener(new WindowAdapter()
			{
				@Override
				public void windowClosed(WindowEvent e)
				{
					handleApplicationModality(false);
				}

				@Override
				public void windowOpened(WindowEvent e)
				{
					handleApplicationModality(true);
				}
			});
		}
	}
	
	
	/**
	 * This acts only for modal dialogs. hasSetApplicationModal records what this dialog last sent,
	 * so setModal(false) is sent only after this dialog has sent setModal(true).
	 */
	private synchronized void handleApplicationModality(boolean modal)
	{
		Application application = Application.getInstance();
		if (application != null && isModal())
		{
			if (hasSetApplicationModal != modal)
			{
				application.setModal(modal);
				hasSetApplicationModal = modal;
			}
		}
	}

	
	/**
	 * The size at call time becomes the lower bound, so call this after pack or setSize.
	 */
	public void keepMinimumSize()
	{
		minSize = getSize();
		autoResizer = new MyComponentAdapter();
		addComponentListener(autoResizer);
	}
	
	
	public void checkSize()
	{
		if(autoResizer != null)
			autoResizer.componentResized(new ComponentEvent(this, 0));
	}
	
	
	private class MyComponentAdapter extends ComponentAdapter
	{
		/**
		 * This only ever grows the dialog, to at least minSize and the preferred size in each
		 * dimension. With minSize 300x200, current 250x400 and preferred 280x150, the result is
		 * 300x400.
		 */
		public void componentResized(ComponentEvent e)
		{
			if(minSize != null)
			{
				Dimension toSet = null;
				Dimension currentSize = e.getComponent().getSize();
				Dimension resultMinSize = buildLargestDimension(currentSize, minSize);
				if(resultMinSize != null)
				{
					Dimension dimension = buildLargestDimension(resultMinSize, e.getComponent().getPreferredSize());
					toSet = (dimension == null ? resultMinSize : dimension);
				}
				else
					toSet = buildLargestDimension(currentSize, e.getComponent().getPreferredSize());

				if(toSet != null)
				{
					if(log.isDebugEnabled())
						log.debug("setting dialog "+AbstractDialog.this.getClass().getName()+" to new size "+toSet);
					// The resize event this triggers finds nothing left to grow, so the resizing
					// does not repeat.
					setSize(toSet);
				}
			}
		}
		
		
		/**
		 * Returns null when size1 already reaches size2 in both dimensions. Otherwise it returns
		 * size1 with each smaller dimension raised to size2's value.
		 */
		private Dimension buildLargestDimension(Dimension size1, Dimension size2)
		{
			Dimension result = null;
			if(size1.width < size2.width)
			{
				result = new Dimension(size2.width, size1.height);
			}
			if(size1.height < size2.height)
			{
				if(result == null)
					result = new Dimension(size1.width, size2.height);
				else
					result.height = size2.height; 
			}
			
			return result;
		}
	}

	
	/**
	 * Sets whether the key listener is active or not.<br>
	 * Disable the listener, if you are running into an "VK_ENTER inside editor" problem.<br>
	 * Enable it again by setting setKeyListenerEnabled(true) after you made sure
	 * the user has finished his editing.
	 * 
	 * @param enabled true enables the listener, false disables it
	 */
	public void setKeyListenerEnabled(boolean enabled)
	{
		keyListenerEnabled = enabled;
	}
	
	
	/**
	 * Checks the status of the key listener.<br>
	 * 
	 * @return false if disabled, true if enabled (default)
	 */
	public boolean isKeyListenerEnabled()
	{
		return keyListenerEnabled;
	}
	
	
	private class MyKeyAdapter extends KeyAdapter
	{
		public void keyPressed (KeyEvent event)
		{
			// The key adapter and the key-binding actions both honour keyListenerEnabled.
			if(keyListenerEnabled)
			{
				switch (event.getKeyCode ())
				{
					case KeyEvent.VK_ENTER : {
						dialogDone(CMD_OK);
					}
					break;
					
					case KeyEvent.VK_ESCAPE : {
						dialogDone(CMD_CANCEL);
					}
					break;
					
					default:
						break;
				}
			}
		}
	}
	
	
	private class ExecuteEnterAction extends AbstractAction
	{
		public void actionPerformed(ActionEvent e)
		{
			if(isKeyListenerEnabled())
			{
				// With a default button, OK is deferred. The button takes focus so that an open
				// editor can commit, and dialogDone is queued onto the event thread from a
				// separate thread, so it runs in a later event rather than inside this key event.
				JButton defaultButton = getRootPane().getDefaultButton();
				if (defaultButton != null)
				{
					// even if there is a default button, no focus is set
					// -> so focus it to update all editors
					defaultButton.requestFocusInWindow();
					Thread thread = new Thread(new Runnable()
					{
						public void run()
						{
							SwingUtilities.invokeLater(new Runnable()
							{
								public void run()
								{
									dialogDone(CMD_OK);
								}
							});
						}
					});
					thread.start();
				}
				else
				{
					dialogDone(CMD_OK);
				}
			}
		}
	}
	
	
	private class ExecuteEscapeAction extends AbstractAction
	{
		public void actionPerformed(ActionEvent e)
		{
			if(isKeyListenerEnabled())
			{
				dialogDone(CMD_CANCEL);
			}
		}
	}
	
	
	/**
	 * This recurses only into children present at call time. Components added later get no
	 * listener.
	 */
	protected void installKeyListener(Component component) 
	{
		component.addKeyListener(keyListener);
		if (component instanceof Container)
		{
			Component[] children = ((Container)component).getComponents();
			for (Component child : children)
			{
				installKeyListener(child);
			}
		}
	}
	
	
	/**
	 * A process method returning false keeps the dialog open. If one throws, the exception is
	 * logged and the dialog closes anyway. A null command closes without calling any process
	 * method. doneWithOk is set only after processOk accepts.
	 */
	protected void dialogDone(Object actionCommand)
	{		
		try
		{
			String cmd = null;
			if(actionCommand != null)
			{
				if (actionCommand instanceof ActionEvent)
					cmd = ((ActionEvent)actionCommand).getActionCommand();
				else
					cmd = actionCommand.toString();
			}
			
			if(cmd != null)
			{
				if (cmd.equals(CMD_CANCEL))
				{
					if (processCancel() == false) return;
				}
				else if (cmd.equals(CMD_OK))
				{
					if (processOk() == false) return;
					doneWithOk = true;
				}
				else
				{
					if (processOther(cmd) == false) return;
				}
			}
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
		}
		
		// The dialog is hidden first, then its bindings are cleared so Enter and Escape no longer
		// reach it.
		getRootPane().setDefaultButton(null);
		setVisible(false);
			
		// tear down the key bindings and panes of the dialog
		JLayeredPane layeredPane = getLayeredPane();
		InputMap im = layeredPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		ActionMap am = layeredPane.getActionMap();
		im.clear();
		am.clear();
		// After this the dialog no longer holds its content, so showing it again shows an empty
		// pane.
		setLayeredPane(new JLayeredPane());
		getRootPane().setContentPane(new JPanel());
		getRootPane().setJMenuBar(null);
		setRootPane(new JRootPane());
		dispose();
	
		// already hid & disposed
		ComponentHelper.storeComponentPosition(this);
		cleanupDialog();
	}
	
	
	protected void cleanupDialog()
	{
	}
	
	
	/**
	 * The key this dialog's position is remembered under: the dialog's class name.
	 */
	protected String getPrefsKey()
	{
		return getClass().getName();
	}
	
	
	protected boolean processOk()
	{
		return (true);
	}
	
	
	protected boolean processCancel()
	{
		return (true);
	}
	
	
	protected boolean processOther(String cmd)
	{
		return (true);
	}
	
	
	public void showDialog()
	{
		// A dialog shown again answers isDoneWithOk for this showing only.
		doneWithOk = false;
		ComponentHelper.restoreComponentPosition(this, parentFrame);
		setVisible(true);
	}
	
	
	public void showDialogAndKeepMinimumSize()
	{
		showDialogAndKeepMinimumSize(null);
	}
	
	
	/**
	 * A value of -1 in a dimension means that dimension has no minimum. With a packed size of
	 * 200x150 and minsize (300, -1), the dialog becomes 300x150, which keepMinimumSize then keeps
	 * as the lower bound.
	 */
	public void showDialogAndKeepMinimumSize(Dimension minsize)
	{
		pack();
		if (minsize != null)
		{
			Dimension packSize = getSize();
			if (minsize.width != -1 && packSize.width < minsize.width)
				packSize.width = minsize.width;
			if (minsize.height != -1 && packSize.height < minsize.height)
				packSize.height = minsize.height;
			setSize(packSize);
		}
		keepMinimumSize();					
		showDialog();
	}
	
	
	public boolean isDoneWithOk()
	{
		return (doneWithOk);
	}
	
	
	/**
	 * This is also true when the dialog closed with another command or has not closed yet.
	 */
	public boolean isDoneWithCancel()
	{
		return (! doneWithOk);
	}
	
	
	protected void installDefaultClosingActions()
	{
		/*
		 * enter closes with ok, escape and ctrl+f4 close with cancel
		 */
		
		JLayeredPane layeredPane = getLayeredPane();
		// The bindings sit on the layered pane for the whole focused window, so they fire
		// whichever child has focus. Ctrl+F4 shares the escape marker and therefore the cancel
		// action.
		InputMap im = layeredPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		ActionMap am = layeredPane.getActionMap();
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), ENTER_MARKER);
		am.put(ENTER_MARKER, EXECUTE_ENTER_ACTION);
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), ESCAPE_MARKER);
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.CTRL_MASK), ESCAPE_MARKER);
		am.put(ESCAPE_MARKER, EXECUTE_ESCAPE_ACTION);
	}
}
