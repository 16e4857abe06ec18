/*
 * Keeps a set of crop size strings read from a list pack, ordered by width then height, and lets
 * callers add, remove or replace entries in memory. The constructor fills the sorted set once from
 * the pack, and savePack writes the set back as a fresh list pack in sorted order.
 */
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
		this.cache = new TreeSet<String>( SIZES_COMPARATOR );
		for ( int i = 0; i < count; i++ )
		{
			try {
				// Indices with no string element are skipped silently, so the set may hold fewer
				// entries than countOptions reports.
				cache.add( coreData.getStringAt( i ) );
			} catch (JPack.NoSuchElementException nsee) {}
		}
	}
	
	public Set<String> getSizes()
	{
		// Returns the live set, so changes made through it are what savePack writes.
		return this.cache;
	}

	public void addSize( String size )
	{
		// Sizes that compare equal, such as "100x50" and "100x050", count as duplicates in the
		// TreeSet and are kept once.
		cache.add( size );
	}

	public void removeSize( String size )
	{
		cache.remove( size );
	}

	protected synchronized JPack savePack()
	{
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
			
			int c = comparePart( ss1, ss2, 0 );
			return c != 0 ? c : comparePart( ss1, ss2, 1 );
		}

		// Numbers order before non-numbers; non-numbers order as text
		private static int comparePart( String[] ss1, String[] ss2, int i )
		{
			Integer v1 = parsePart( ss1, i );
			Integer v2 = parsePart( ss2, i );
			if ( v1 != null && v2 != null ) return Integer.compare( v1, v2 );
			if ( v1 != null ) return -1;
			// For example, "abc" against "20x10": only the second parses, so 1 is returned and
			// "abc" sorts after.
			if ( v2 != null ) return 1;
			String p1 = i < ss1.length ? ss1[i] : "";
			String p2 = i < ss2.length ? ss2[i] : "";
			return p1.compareTo( p2 );
		}

		private static Integer parsePart( String[] ss, int i )
		{
			if ( i >= ss.length ) return null;
			try
			{
				return Integer.valueOf( ss[i] );
			}
			catch ( NumberFormatException nfe )
			{
				return null;
			}
		}
	}
}
