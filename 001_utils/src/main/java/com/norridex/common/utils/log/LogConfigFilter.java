package com.norridex.common.utils.log;

import java.io.Reader;

/**
 * Rewrites a log4j XML configuration before it is parsed, for example to replace placeholders
 * with folder paths. Set it with {@link Logging#setConfigFilter(LogConfigFilter)}.
 */
public interface LogConfigFilter {

	/**
	 * Returns a reader of the filtered configuration. It is given the raw file reader, and the
	 * returned reader is what log4j parses.
	 */
	Reader filterConfiguration(Reader in);
}
