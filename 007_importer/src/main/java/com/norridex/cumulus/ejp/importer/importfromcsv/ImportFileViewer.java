/*
 * Shows one line of an import file at a time as a two-column table with one row per field, and
 * offers Previous and Next actions to step through lines. openFile resets the view, opens an
 * ImportFileReader with the given delimiter and encoding, and shows the first line. NextAction
 * reads further lines only when needed. Every line read is kept in importFileBuffer, so
 * PreviousAction and repeated Next steps replay lines from memory. bufferIndex points at the shown
 * line in that buffer, and currentImportLine holds the same array for callers; openFile has to run
 * before Next, since the reader is opened only there.
 */
package com.norridex.cumulus.ejp.importer.importfromcsv;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.tables.DefaultTableModel;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionDescriptor;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionTable;
import com.norridex.cumulus.ejp.importengine.io.ImportFileReader;
import com.norridex.cumulus.ejp.importer.importfromcsv.panels.FieldsConfigurationPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class ImportFileViewer extends JPanel
{
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(ImportFileViewer.class.getClassLoader(), "importer");
	
	private ActionTable importFileListActionTable;
	private ImportFileViewerTableModel importFileViewerTableModel;
	/**
	 * Index into importFileBuffer of the line on screen; 0 means the first line, so Previous has
	 * nothing to go back to.
	 */
	private int bufferIndex = 0;
	/**
	 * Every line read so far, in file order, so stepping back never re-reads the file; it grows by
	 * one each time Next moves past its end.
	 */
	private ArrayList<String[]> importFileBuffer = new ArrayList<String[]>(10);
	private String currentImportLine[] = null;
	private ImportFileReader importFileReader = new ImportFileReader();
	private String importFilePath;

	// Available actions for the Data from File Panel
	private PreviousAction previousAction = null;
	private NextAction nextAction = null;
	
	// Column titles
	private static final String TABLE_HEADER_FIELD_IDENTIFIER = bundleHelper.getStringFromBundle("import.table.header.import.field.identifier");
	private static final String TABLE_HEADER_IMPORT_FIELD = bundleHelper.getStringFromBundle("import.table.header.import.field");

	public ImportFileViewer()
	{
		super(new GridBagLayout());
		
		initComponents();
	}
	
	public JTable getTable()
	{
		return importFileListActionTable.getTable();
	}
	
	/**
	 * Besides enabling the table, this swaps its background between the look-and-feel's disabled
	 * combo box colour and the normal table colour. It also re-derives the Previous action from
	 * bufferIndex, so Previous stays off while the first line is shown.
	 */
	@Override
	public void setEnabled(boolean b) 
	{
		super.setEnabled(b);
		
		importFileListActionTable.setEnabled(b);
		if(b == false)
		{
			Color disabledBGColor = UIManager.getColor("ComboBox.disabledBackground");
			importFileListActionTable.setBackground(disabledBGColor);
		}
		else
		{
			Color enabledBGColor = UIManager.getColor("Table.background");
			importFileListActionTable.setBackground(enabledBGColor);
		}
		
		if(bufferIndex == 0)
			previousAction.setEnabled(false);
		else
			previousAction.setEnabled(true);
	}
	
	public String getImportFilePath() 
	{
		return importFilePath;
	}

	public void setImportFilePath(String importFilePath) 
	{
		this.importFilePath = importFilePath;
	}

	/**
	 * Order matters: setEnabled(true) sets Previous from the old bufferIndex, so Previous is
	 * switched off again after resetBuffer puts the index back to 0.
	 */
	public void openFile(File importFile, String m_groupDelim, String m_encodingStr) throws IOException
	{
		setEnabled(true);
		
		// Clear preview table and line buffer.
		// Allows reloading of same file without reopening it.
		resetBuffer();
		previousAction.setEnabled(false);
		nextAction.setEnabled(true);
		
		importFilePath = importFile.getAbsolutePath();
		importFileReader.open(importFile, m_groupDelim, m_encodingStr);
		// If the file yields no first line, nothing is buffered and the table stays empty, yet
		// Next stays enabled and will ask the reader again.
		currentImportLine = importFileReader.getNextLine();	// Load first line into buffer.
		if(currentImportLine != null)
		{
			importFileBuffer.add(currentImportLine);
			importFileViewerTableModel.addElements(Arrays.asList(currentImportLine));	// Display first line of import file.
		}
	}

	/**
	 * Each row holds one field of the shown line, so the row count is that line's field count; for
	 * example, a line split into 4 fields gives 4.
	 */
	public int getFieldCount()
	{
		return importFileViewerTableModel.getRowCount();
	}
	
	/**
	 * Only the reader is closed; the buffered lines and the table keep their content until the
	 * next openFile.
	 */
	public void closeFile()
	{
		if(importFileReader != null)
		{
			importFileReader.close();
		}
	}

	public int getSelectedIndex()
	{
		return importFileListActionTable.getTable().getSelectedRow();
	}

	public String[] getCurrentImportLine()
	{
		return currentImportLine;
	}

	private void resetBuffer()
	{
		importFileBuffer.clear();
		importFileViewerTableModel.clear();
		bufferIndex = 0;
		importFileListActionTable.revalidate();
	}
	
	private void initComponents()
	{
		importFileViewerTableModel = new ImportFileViewerTableModel();
		
		ArrayList<ActionDescriptor> importFileViwerActionsList = new ArrayList<ActionDescriptor>(2);
		previousAction = new PreviousAction();
		nextAction = new NextAction();
		importFileViwerActionsList.add(new ActionDescriptor(previousAction, false));
		importFileViwerActionsList.add(new ActionDescriptor(nextAction, false));
		importFileListActionTable = new ActionTable(importFileViewerTableModel, ListSelectionModel.SINGLE_SELECTION,
				importFileViwerActionsList, SwingConstants.LEFT, null);

		add(importFileListActionTable,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
	}
	
	private class PreviousAction extends AbstractAction
	{
		public PreviousAction()
		{
			super(bundleHelper.getStringFromBundle("importer.file.viewer.button.previous"));
		}

		public void actionPerformed(ActionEvent e)
		{
			String prevLine[] = null;
			
			// Example: with three buffered lines and index 2, one click shows index 1, and a
			// second shows index 0. At that point the action disables itself, since setEnabled
			// here is the action's own.
			if(bufferIndex > 0)
			{
				bufferIndex--;
				if(bufferIndex == 0)
				{
					setEnabled(false);
				}
				prevLine = importFileBuffer.get(bufferIndex);
				currentImportLine = prevLine;
				importFileViewerTableModel.clear();
				importFileViewerTableModel.addElements(Arrays.asList(currentImportLine));
				nextAction.setEnabled(true);
			}
		}
	}

	private class NextAction extends AbstractAction
	{
		public NextAction()
		{
			super(bundleHelper.getStringFromBundle("importer.file.viewer.button.next"));
		}

		public void actionPerformed(ActionEvent e)
		{
			String nextLine[] = null;
			// First check if the line is already in the buffer
			if(bufferIndex + 1 < importFileBuffer.size())
			{
				++bufferIndex;
				nextLine = importFileBuffer.get(bufferIndex);
			}
			else
			{
				// At the buffer's end a new line is read, and bufferIndex moves only when a line
				// came back, so it stays a valid buffer index.
				nextLine = importFileReader.getNextLine();
				if(nextLine != null)
				{
					++bufferIndex;
					importFileBuffer.add(nextLine);
				}
			}
			if(nextLine != null)
			{
				// Display the next line
				currentImportLine = nextLine;
				importFileViewerTableModel.clear();
				importFileViewerTableModel.addElements(Arrays.asList(currentImportLine));
				previousAction.setEnabled(true);
			}
			else
			{
				// No further line: the action disables itself and the line already shown stays on
				// screen.
				setEnabled(false);
			}
		}
	}

	private static class ImportFileViewerTableModel extends DefaultTableModel<String>
	{
		private static String[] headers = new String[] {TABLE_HEADER_FIELD_IDENTIFIER, TABLE_HEADER_IMPORT_FIELD};
		
		public ImportFileViewerTableModel()
		{
			super(headers);
		}

		/**
		 * Column 0 labels the field by its position in the row list, formatted with the
		 * placeholder format of FieldsConfigurationPanel; column 1 is the raw field text.
		 */
		public Object getValueAtInternal(String obj, int col)
		{
			switch(col)
			{
				case 0:		return FieldsConfigurationPanel.placeholderFormat.format(new Object[] {findPosition(obj)});
				case 1:		return obj;
			}
			return null;
		}
		public Class getColumnClassInternal(int col)
		{
			switch(col)
			{
				case 0:		return String.class;
				case 1:		return String.class;
			}
			return Object.class;
		}
		public boolean isCellEditableInternal(int row, int col)
		{
			return false;
		}
	}
}
