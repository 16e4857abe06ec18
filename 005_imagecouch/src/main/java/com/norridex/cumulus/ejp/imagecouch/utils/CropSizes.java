package com.norridex.cumulus.ejp.imagecouch.utils;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.ListPackWrapper;

import java.util.Collection;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

public class CropSizes extends ListPackWrapper
{
	public static final Comparator<String> SIZES_COMPARATOR = new SizesComparator();
	
	protected Set<String> cache;

	CropSizes(JPack coreData)
	{
		super(coreData);
		
		initCache();
	}
	
	private void initCache()
	{
		int count = countOptions();
		// The set uses the size comparator, so strings with equal width and height count as one
		// entry: "0100x050" and "100x50" collapse into one.
		this.cache = new TreeSet<String>( SIZES_COMPARATOR );
		for ( int i = 0; i < count; i++ )
		{
			try {
				// Indexes without a string are skipped rather than failing construction.
				cache.add( coreData.getStringAt( i ) );
			} catch (JPack.NoSuchElementException nsee) {}
		}
	}
	
	public Set<String> getSizes()
	{
		// This is the live set, so edits made through it are written out by savePack.
		return this.cache;
	}

	public void addSize( String size )
	{
		cache.add( size );
	}

	public void removeSize( String size )
	{
		cache.remove( size );
	}

	protected synchronized JPack savePack()
	{
		// Replaces the pack with a fresh list pack, in width-then-height order, so removed sizes
		// don't remain.
		coreData = JPack.newListPack();
		for ( String s : cache )
		{
			coreData.putStringAt( s );
		}
		return coreData;
	}

	public void clear()
	{
		cache.clear();
	}

	public void addAll( Collection<String> coll )
	{
		cache.addAll( coll );
	}
	 
	// Orders "WIDTHxHEIGHT" strings by width, then by height
	private static class SizesComparator implements Comparator<String>
	{
		public int compare( String s1, String s2 )
		{
			String[] ss1 = s1.split( "x" );
			String[] ss2 = s2.split( "x" );
			
			int x1 = 0;
			int y1 = 0;
			int x2 = 0;
			int y2 = 0;
			
			try 
			{
				x1 = Integer.parseInt( ss1[0] );
				y1 = Integer.parseInt( ss1[1] );
				x2 = Integer.parseInt( ss2[0] );
				y2 = Integer.parseInt( ss2[1] );
			} 
			catch ( NumberFormatException nfe ) {}
			
			if ( x1 < x2 ) return -1;
			if ( x1 > x2 ) return 1;
			if ( y1 < y2 ) return -1;
			if ( y1 > y2 ) return 1;
			return 0;
		}
	}
}
