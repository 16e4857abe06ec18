package com.norridex.common.utils.generic;

import com.norridex.cumulus.Pack;
import com.norridex.cumulus.utils.JPack;

/**
 * Converts the Java side's preference pack (JPack) into the host's native Pack. Both keep the same
 * serialized bytes, so the conversion goes through JPack.getData(); the way back is
 * new JPack(pack.getData()).
 */
public class PackConverter {

	private PackConverter() {
	}

	/**
	 * A Pack holding the same data as jpack; null gives null.
	 */
	public static Pack toPack(JPack jpack) {
		if (jpack == null) {
			return null;
		}
		return new Pack(jpack.getData());
	}
}
