/*
 * Serves a scripting command whose argument is a hex-encoded condition pack, and either returns a
 * display string for that condition or opens the query editor dialog. The string is decoded into a
 * JPack, wrapped in a QueryEditorDialog.ConditionConfiguration, and its condition action picks the
 * path. The display-string path finds the condition's field definition in the collection window's
 * catalogs and formats by field type. The dialog path builds and shows the dialog on the event
 * dispatch thread, blocks the caller until it closes, and returns the edited pack hex-encoded, or
 * an empty string.
 */
package com.norridex.cumulus.ejp.queryeditor;

import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.AbstractEJP;
import com.norridex.cumulus.ejp.EJPContext;
import com.norridex.cumulus.ejp.queryeditor.dialog.QueryEditorDialog;
import com.norridex.cumulus.prefs.QueryCondition;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.utils.Hex;
import com.norridex.cumulus.utils.JPack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class QueryEditorEJP extends AbstractEJP
{
	/**
	 * getID and getName both return this fully qualified class name.
	 */
	private static final String EJP_ID = QueryEditorEJP.class.getName();


	@Override
	public void initialize( EJPContext ejpContext )
	{
		super.initialize( ejpContext );
	}


	/**
	 * The returned string is either a condition display string, a hex-encoded result pack, or
	 * empty when the dialog was not confirmed or the wait failed.
	 */
	public String executeScriptingCommand( String cmd )
	{
		// If hex decoding throws, this empty record pack is what reaches the condition
		// configuration.
		JPack conditionPack = JPack.newRecordPack();

		// convert the hex encoded conditions into a pack
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			Hex.decode( cmd, baos );
			conditionPack = new JPack( baos.toByteArray() );
		} catch ( IOException e ) {
		} finally {
			try {
				baos.close();
			} catch ( IOException ex ) {
			}
		}

		final JPack result;
		// The configuration carries the action, collection window, query condition and locale used
		// below.
		final QueryEditorDialog.ConditionConfiguration conditionConfiguration =
				new QueryEditorDialog.ConditionConfiguration( conditionPack );

		// just return the display string of the condition
		if ( conditionConfiguration.getConditionAction() ==
		     QueryEditorDialog.ConditionConfiguration.ConditionAction.GET_DISPLAY_STRING ) {

			final CollectionWindow collectionWindow = conditionConfiguration.getCollectionWindow();
			final MultiItemCollection multiItemCollection = collectionWindow.getMainRecordPane().getMultiItemCollection();

			final QueryCondition queryCondition = conditionConfiguration.getQueryCondition();
			final GUID wantedField = queryCondition.getFieldUID();

			FieldDefinition fieldDefinition = null;
			// Catalogs are checked in list order and the loop stops at the first layout that
			// defines the field, so a field shared by several catalogs uses the earliest catalog's
			// definition.
			final List<Integer> catalogIDs = multiItemCollection.getCatalogIDs();
			final Iterator<Integer> iterator = catalogIDs.iterator();

			// search for the right field definition
			while ( fieldDefinition == null && iterator.hasNext() ) {
				final int catalogID = iterator.next();

				final ItemCollection itemCollection = multiItemCollection.getItemCollection( catalogID );
				final Layout layout = itemCollection.getLayout();
				if ( layout.hasFieldDefinition( wantedField ) ) {
					fieldDefinition = layout.getFieldDefinition( wantedField );
				}
			}

			if ( fieldDefinition != null ) {
				final Locale locale = conditionConfiguration.getLocale();

				// pick the condition type by field type and value interpretation
				switch ( fieldDefinition.getFieldType() ) {
					case 0:
						// The categories field alone is formatted with the collection, as that
						// view also takes the MultiItemCollection.
						if ( wantedField.equals( GUID.UID_REC_CATEGORIES ) )
							return queryCondition.getQueryConditionCategories().toDisplayString( locale, fieldDefinition, multiItemCollection );
						else
							return queryCondition.getQueryConditionString().toDisplayString( locale, fieldDefinition );
					case 1:
						return queryCondition.getQueryConditionBoolean().toDisplayString( locale, fieldDefinition );
					case 2:
						if ( fieldDefinition.getValueInterpretation() == 4 )
							return queryCondition.getQueryConditionDataSize().toDisplayString( locale, fieldDefinition );
						else if ( fieldDefinition.getValueInterpretation() == 5 )
							return queryCondition.getQueryConditionDateOnly().toDisplayString( locale, fieldDefinition );
						else if ( fieldDefinition.getValueInterpretation() == 6 )
							return queryCondition.getQueryConditionTimeOnly().toDisplayString( locale, fieldDefinition );
						else
							return queryCondition.getQueryConditionInteger().toDisplayString( locale, fieldDefinition );
					case 3:
						if ( fieldDefinition.getValueInterpretation() == 2 )
							return queryCondition.getQueryConditionResolution().toDisplayString( locale, fieldDefinition );
						else if ( fieldDefinition.getValueInterpretation() == 3 )
							return queryCondition.getQueryConditionLengthInInch().toDisplayString( locale, fieldDefinition );
						else
							return queryCondition.getQueryConditionDouble().toDisplayString( locale, fieldDefinition );
					case 4:
						return queryCondition.getQueryConditionDate().toDisplayString( locale, fieldDefinition );
					case 7:
						if ( fieldDefinition.getValueInterpretation() == 8 )
							return queryCondition.getQueryConditionLabel().toDisplayString( locale, fieldDefinition );
						else if ( fieldDefinition.getValueInterpretation() == 9 )
							return queryCondition.getQueryConditionRating().toDisplayString( locale, fieldDefinition );
						else
							return queryCondition.getQueryConditionStringEnum().toDisplayString( locale, fieldDefinition );
					case 9:
						if ( fieldDefinition.getValueInterpretation() == 4 )
							return queryCondition.getQueryConditionDataSizeLong().toDisplayString( locale, fieldDefinition );
						else
							return queryCondition.getQueryConditionLong().toDisplayString( locale, fieldDefinition );
				}
			}

			// Reached when no catalog defines the field or its type matches no case above.
			throw new IllegalArgumentException( "Unknown command" );
		}
		else {
			// execute QueryEditorDialog

			final QueryEditorDialog[] editorDialog = { null };

			final Runnable runnable = new Runnable()
			{
				@Override
				public void run()
				{
					editorDialog[0] = new QueryEditorDialog( conditionConfiguration );
					editorDialog[0].showDialogAndKeepMinimumSize();
				}
			};

			// run the runnable on the EDT
			final FutureTask<?> future = new FutureTask<Object>( runnable, null );
			ComponentHelper.invokeLaterOnEventDispatchThread( future );

			try {
				// wait for the dialog to be shown, then for it to be closed
				future.get();
				// get returns only after the runnable has finished, so editorDialog[0] is already
				// set when this wait for the dialog to close begins.
				editorDialog[0].waitForClosed();
				// A dialog closed without OK leaves result null, which ends in an empty string.
				result = editorDialog[0].isDoneWithOk() ? editorDialog[0].getPack() : null;
			} catch ( InterruptedException e ) {
				e.printStackTrace();
				// An interrupted or failed wait returns the same empty string as a cancelled
				// dialog.
				return "";
			} catch ( ExecutionException e ) {
				e.printStackTrace();
				return "";
			}
		}

		if ( result != null )
			return Hex.encode( result.getData() );
		else
			return "";
	}


	public String getID()
	{
		return EJP_ID;
	}


	public String getName()
	{
		return EJP_ID;
	}
}
