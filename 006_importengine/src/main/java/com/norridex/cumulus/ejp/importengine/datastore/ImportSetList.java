/*
 * Wraps the list pack of saved import sets and hands out ImportSet wrappers for its child packs,
 * telling children apart by the name stored in each. Wrappers are registered by name together with
 * their position, so repeated lookups reuse one instance per name, and the shared flag given at
 * the first lookup stays with that wrapper. Appending adds the pack, then registers a wrapper for
 * it through getImportSet.
 */
package com.norridex.cumulus.ejp.importengine.datastore;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.ListPackWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImportSetList extends ListPackWrapper {
	
	ImportSetList(final JPack coreData) {
		super(coreData);
	}


	public JPack getPack() {
		return super.getPack();
	}

	public List<String> getSetNames() {
		final int childs = countOptions();

		List<String> names = new ArrayList<String>(childs);

		Iterator iterator = getSubPackagesIterator();
		while (iterator.hasNext()) {
			names.add(ImportSet.getName((JPack) iterator.next()));
		}
		return names;
	}

	/**
	 * Walks the children in order, reusing a registered wrapper or creating one and registering it
	 * at index i. Two children with the same name map to one wrapper, which then appears twice in
	 * the result.
	 */
	public List<ImportSet> getImportSets(final boolean bShared) {
		final int childs = countOptions();
		List<ImportSet> importSets = new ArrayList<ImportSet>(childs);
		int i = 0;
		Iterator iterator = getSubPackagesIterator();
		while (iterator.hasNext()) {
			JPack childPack = (JPack) iterator.next();
			String foundName = ImportSet.getName(childPack);
			if (!isRegistered(foundName)) {
			    ImportSet importSetFound = new ImportSet(childPack, foundName, bShared);
                register(foundName, i, importSetFound);
				importSets.add(importSetFound);
			}
			else {
				importSets.add((ImportSet) get(foundName));
			}
			i ++;
		}
		return importSets;
	}

	/**
	 * Returns a registered wrapper at once. Otherwise it registers every unregistered child in one
	 * pass and returns the first whose name matches, or null if none matches.
	 */
	public ImportSet getImportSet(final String name, final boolean bShared) {
		ImportSet importSet = (ImportSet) get(name);
		if (importSet == null) {
			Iterator iterator = getSubPackagesIterator();
			int i = 0;
			while (iterator.hasNext()) {
				JPack childPack = (JPack) iterator.next();
				String foundName = ImportSet.getName(childPack);
				if (!isRegistered(foundName)) {
					ImportSet importSetFound = new ImportSet(childPack, foundName, bShared);
					register(foundName, i, importSetFound);
					if (importSet == null && name.equals(foundName)) {
						importSet = importSetFound;
					}
				}
				i ++;
			}
		}

		return importSet;
	}

	/**
	 * The follow-up lookup registers a wrapper built over the child pack, not the passed object,
	 * and registers nothing new if the name is already registered.
	 */
	public void append(final ImportSet set) {
		super.append(set.getPack());
        getImportSet(set.getName(), set.isShared());
	}

	public void remove(final ImportSet set) {
		super.remove(set.getName());
	}

	public void deregister(final ImportSet set) {
		super.deregister(set.getName());
    }
}
