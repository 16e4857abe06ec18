/*
 * Shows an item's picture field as a fixed-size square thumbnail in a label. It offers no editing,
 * focus or saving. The thumbnail edge length comes from the field layout's image-size mode and the
 * session's display preferences, with built-in sizes used when a preference is absent. The picture
 * is requested as a JPEG at that size and wrapped in an icon that reports the square size and
 * centers the real image inside it. If fetching the picture throws a CumulusException, an empty
 * icon of the same square size keeps the layout unchanged.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider;

import com.norridex.common.utils.generic.CumulusUtils;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.EditorProvider;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.prefs.Preferences;
import com.norridex.cumulus.prefs.RecordField;
import com.norridex.cumulus.utils.JPack;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

public class ImageEditorProvider implements EditorProvider
{
	/**
	 * Preference keys for the three thumbnail sizes, looked up in the display preferences pack by
	 * getOption.
	 */
	private final static Integer KEY_THUMBNAIL_SIZE_SMALL = JPack.buildKey("THSS");
	private final static Integer KEY_THUMBNAIL_SIZE_MEDIUM = JPack.buildKey("THSM");
	private final static Integer KEY_THUMBNAIL_SIZE_LARGE = JPack.buildKey("THSL");
	/**
	 * Pixel sizes used when the preferences lack the matching key or cannot be read; medium is
	 * also the result for an unknown mode.
	 */
	private final static Integer FALLBACK_LARGE = Integer.valueOf(256);
	private final static Integer FALLBACK_MEDIUM = Integer.valueOf(128);
	private final static Integer FALLBACK_SMALL = Integer.valueOf(64);
	
	@Override
	public Editor createEditor()
	{
		return new BaseEditor()
		{
			// The only component; it is read-only, so no changed flag is kept.
			private JLabel label;

			@Override
			public JComponent getEditorComponent(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout, JDialog editDialog, ChangeListener changeListener)
			{
				this.label = new JLabel();
				// A one-pixel line in the look-and-feel's control border color frames the
				// thumbnail area.
				this.label.setBorder(BorderFactory.createLineBorder(UIManager.getColor("Control.borderColor"), 1));
				return this.label;
			}

			@Override
			public int getEditorFillMode()
			{
				// NONE keeps the label at its preferred size, the thumbnail square, instead of
				// stretching it to the available cell.
				return GridBagConstraints.NONE;
			}	
			
			@Override
			public void updateEditorComponent(FieldDefinition fieldDefinition, RecordField fieldLayout, Item cumulusItem, boolean readOnly)
			{
				CumulusSession cumulusSession = cumulusItem.getCumulusSession();
				// Computed before the try and declared final, so both the normal icon and the
				// fallback icon can use the same size.
				final int thumbnailSize = getThumbnailSize(getDisplayPreferencesPack(cumulusSession), fieldLayout.getImageSize());
				try
				{
					// The image is fetched at thumbnailSize as its size argument; the other two
					// arguments are passed to getAsJPEG as given.
					this.label.setIcon(new ImageIcon(cumulusItem.getPictureValue(fieldDefinition.getFieldUID()).getAsJPEG(cumulusSession, thumbnailSize, 0, 10))
					{
						// Center the image within a square of the thumbnail size.
						@Override
						public synchronized void paintIcon(Component c, Graphics g, int x, int y)
						{
							int centeredX = x;
							int centeredY = y;
							// Centering uses the real image size from super, not the overridden
							// square size. For example, with a size of 128 and a 128x96 image, the
							// x offset is 0 and the y offset is (128-96)/2 = 16.
							centeredX += (int)((thumbnailSize - super.getIconWidth()) / 2.0);
							centeredY += (int)((thumbnailSize - super.getIconHeight()) / 2.0);
							super.paintIcon(c, g, centeredX, centeredY);
						}
						
						@Override
						public int getIconHeight()
						{
							// Reporting the square size for both dimensions makes the label
							// reserve a constant square whatever the image's aspect ratio.
							return thumbnailSize;
						}
						
						@Override
						public int getIconWidth()
						{
							return thumbnailSize;
						}
					});
				}
				catch (CumulusException e)
				{
					// Fallback to an empty icon of the same size.
					this.label.setIcon(new ImageIcon()
					{
						@Override
						public synchronized void paintIcon(Component c, Graphics g, int x, int y)
						{
							int centeredX = x;
							int centeredY = y;
							centeredX += (int)((thumbnailSize - super.getIconWidth()) / 2.0);
							centeredY += (int)((thumbnailSize - super.getIconHeight()) / 2.0);
							super.paintIcon(c, g, centeredX, centeredY);
						}
						
						@Override
						public int getIconHeight()
						{
							return thumbnailSize;
						}
						
						@Override
						public int getIconWidth()
						{
							return thumbnailSize;
						}
					});
				}				
			}

			@Override
			public TableCellRenderer getTableCellRenderer(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout)
			{
				// No table renderer is supplied for picture fields.
				return null;
			}

			@Override
			public void requestFocusInWindow()
			{
				// We cannot focus.
			}

			@Override
			public void saveEditorComponent(FieldDefinition fieldDefinition, Item cumulusItem)
			{
				// We cannot save.
			}
		};
	}
	
	/**
	 * Maps the layout's image-size mode to pixels. Modes 0, 1 and 2 look up the small, medium and
	 * large preference keys with their own fallbacks, and any other mode returns 128 without
	 * reading preferences. For example, mode 2 with no large key in the pack gives 256.
	 */
	protected int getThumbnailSize(JPack displayPreferencesPack, int mode)
	{
		int thumbnailSize = FALLBACK_MEDIUM;
		// Modes: 0 small, 1 medium, 2 large.
		switch (mode)
		{
			case 0:
			{
				thumbnailSize = getOption(displayPreferencesPack, KEY_THUMBNAIL_SIZE_SMALL, FALLBACK_SMALL);
				break;
			}
			case 1:
			{
				thumbnailSize = getOption(displayPreferencesPack, KEY_THUMBNAIL_SIZE_MEDIUM, FALLBACK_MEDIUM);
				break;
			}
			case 2:
			{
				thumbnailSize = getOption(displayPreferencesPack, KEY_THUMBNAIL_SIZE_LARGE, FALLBACK_LARGE);
				break;
			}
		}
		return thumbnailSize;
	}
	
	/**
	 * Returns defaultValue when root is null, when the key is absent, or when getInt throws
	 * NoSuchElementException; otherwise it returns the stored int.
	 */
	protected static int getOption(JPack root, int key, int defaultValue)
	{
		int result = defaultValue;
		// Two nested ifs without braces: the lookup runs only when the pack exists and also
		// contains the key.
		if (root != null)
		if (root.hasItem(key))
		{
			try
			{
				result = root.getInt(key);
			}
			catch (JPack.NoSuchElementException e)
			{
				// Do nothing.
			}
		}
		return result;
	}
	
	protected static JPack getDisplayPreferencesPack(CumulusSession cumulusSession)
	{
		final Preferences preferences = cumulusSession.getPreferences();
		// The module preferences path is built for the fixed module name passed here, and a fixed
		// sub-path is appended to reach the pack.
		final String preferencesPathForModule = CumulusUtils.createPreferencesPathForModule(true, cumulusSession, "com.norridex.application.cumulus", false);
		StringBuilder path = new StringBuilder(preferencesPathForModule);
		path.append("/SDis");
		// The preferences object is cast to JPack; a null result is passed on, and getOption
		// treats it as "use the defaults".
		return (JPack)preferences.getPreferences(path.toString());
	}
}
