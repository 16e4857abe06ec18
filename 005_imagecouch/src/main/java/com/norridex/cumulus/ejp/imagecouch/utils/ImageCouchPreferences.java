/*
 * Wraps a record pack of preferences and exposes its crop-size list as a lazily created CropSizes
 * wrapper.
 */
package com.norridex.cumulus.ejp.imagecouch.utils;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

public class ImageCouchPreferences extends RecordPackWrapper
{
	private static final int KEY_CROP_SIZES = JPack.buildKey("CrSz");
	
	public ImageCouchPreferences( JPack coreData )
	{
		super( coreData );
	}
	
	public CropSizes getCropSizes()
	{
		CropSizes cropSizes = (CropSizes)getPackWrapper( KEY_CROP_SIZES );
		// Built once from the stored option or a new empty list pack, then registered so that
		// later calls share it.
		if ( cropSizes == null ) 
		{
			cropSizes = new CropSizes( getOption( KEY_CROP_SIZES, JPack.newListPack() ) );
			register( KEY_CROP_SIZES, cropSizes );
		}
		return cropSizes;
	}
	
	@Override
	public JPack getPack()
	{
		return super.getPack();
	}
}
