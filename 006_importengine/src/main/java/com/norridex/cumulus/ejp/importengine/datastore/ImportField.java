package com.norridex.cumulus.ejp.importengine.datastore;

import com.norridex.cumulus.GUID;

/**
 * A Cumulus field as an import set refers to it: the field's GUID and the name it had when the
 * relation was made. Two import fields are equal when their GUIDs are equal, so a stored field
 * matches the catalog's field of the same GUID even after a rename. They sort and display by name.
 */
public class ImportField implements Comparable<ImportField> {
	private final GUID guid;
	private final String name;

	public ImportField(final GUID guid, final String name) {
		this.guid = guid;
		this.name = name;
	}

	public GUID getGuid() {
		return guid;
	}

	public String getName() {
		return name;
	}

	/**
	 * Orders by name ignoring case, then by exact name, then by GUID text, so the order is total
	 * and fields of the same name keep a fixed order. A null name sorts first.
	 */
	public int compareTo(final ImportField other) {
		int result = compare(name, other.name, true);
		if (result == 0) {
			result = compare(name, other.name, false);
		}
		if (result == 0) {
			result = compare(guid == null ? null : guid.toString(), other.guid == null ? null : other.guid.toString(), false);
		}
		return result;
	}

	private static int compare(final String a, final String b, final boolean ignoreCase) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		return ignoreCase ? a.compareToIgnoreCase(b) : a.compareTo(b);
	}

	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ImportField)) {
			return false;
		}
		GUID otherGuid = ((ImportField) obj).guid;
		return guid == null ? otherGuid == null : guid.equals(otherGuid);
	}

	public int hashCode() {
		return guid == null ? 0 : guid.hashCode();
	}

	/**
	 * The name, which table cells and combo boxes show.
	 */
	public String toString() {
		return name;
	}
}
