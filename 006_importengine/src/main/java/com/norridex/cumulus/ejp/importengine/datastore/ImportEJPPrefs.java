/*
 * Wraps the record pack that holds the import preferences and exposes its "Sets" entry as an
 * ImportSetList. When the caller passes null, it starts from a new empty record pack.
 */
package com.norridex.cumulus.ejp.importengine.datastore;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

/** This class describes the Preferences that are saved on a cumulus catalog background basis */
public class ImportEJPPrefs extends RecordPackWrapper {
	private final static int KEY_SETS = JPack.buildKey("Sets");

	public ImportEJPPrefs(final JPack pack) {
		super(pack != null ? pack : JPack.newRecordPack());
	}

	@Override
	public JPack getPack() {
		return super.getPack();
	}

	/**
	 * The list wrapper is created once over the stored list pack, or a new empty one, and
	 * registered under the key, so later calls get the same wrapper back from getPackWrapper.
	 */
	public ImportSetList getImportSetList() {
		ImportSetList ret = (ImportSetList) getPackWrapper(KEY_SETS);
		if (ret == null) {
			 ret = new ImportSetList(getOption(KEY_SETS, JPack.newListPack()));
			register(KEY_SETS, ret);
		}

		return ret;
	}

}
