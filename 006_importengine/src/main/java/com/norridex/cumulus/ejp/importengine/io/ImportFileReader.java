/*
 * Reads a delimited text import file one record at a time and splits each line into fields. open
 * sets the delimiter, opens the file and skips a leading UTF-8 byte order mark; it must run before
 * getNextLine. getNextLine splits on the delimiter only outside double-quoted fields, unless the
 * delimiter ended in "!". It then strips the quotes around each field and collapses doubled
 * quotes. close releases the reader.
 */
package com.norridex.cumulus.ejp.importengine.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.Map;

public class ImportFileReader {
	
	public static final String DELIMITER_TAB = "[Tab]";
	public static final String DELIMITER_SPACE = "[Space]";
	/**
	 * Maps delimiter names to split patterns; "|" is escaped because String.split treats its
	 * argument as a regex.
	 */
	public static final Map<String, String> DELIMITER_MAP = new HashMap<String, String>();
	static {
		DELIMITER_MAP.put(DELIMITER_TAB, "\t");
		DELIMITER_MAP.put(DELIMITER_SPACE, " ");
		DELIMITER_MAP.put("|", "\\|");
	}
	
	private String delimiter = "\t";
	private LineNumberReader lineReader = null;
	private boolean useRegexp = true;
	
	public void open(File file, String delimiter, String characterEncoding) throws IOException {

		setDelimiter(delimiter);
		
		lineReader =
			new LineNumberReader(new InputStreamReader(new FileInputStream(file), characterEncoding));
		
		// check BOM
		lineReader.mark(4);
		if ("UTF-8".equalsIgnoreCase(characterEncoding) && lineReader.read() == 65279 ) {
			// the file starts with a BOM
		} else {
			lineReader.reset();
		}		
	}

	private void setDelimiter(String delimiter) {
		String delimiterToUse = delimiter;
		// A trailing "!", as in ",!", turns off quote awareness, so the delimiter splits
		// everywhere, even inside quotes.
		if (delimiterToUse.length() > 0 && delimiterToUse.endsWith("!")) {
			delimiterToUse = delimiterToUse.substring(0, delimiterToUse.length() - 1);
			useRegexp = false;
		} else {
			useRegexp = true;
		}
		if (DELIMITER_MAP.containsKey(delimiterToUse)) {
			delimiterToUse = DELIMITER_MAP.get(delimiterToUse);
		}
		this.delimiter = delimiterToUse;
	}
	
	public void close() {
		
		try {
			if (null != lineReader) {
				lineReader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public String[] getNextLine() {

		String[] result = null;
		try {
			String record = lineReader.readLine();
			if (null != record) {
				if (useRegexp) {
					// The lookahead accepts a delimiter only when an even number of quotes follows
					// it; in a,"b,c",d the comma inside "b,c" has one quote after it and is kept.
					result = record.split(delimiter + "(?=(?:[^\\\"]*\\\"[^\\\"]*\\\")*(?![^\\\"]*\\\"))");
				} else {
					result = record.split(delimiter);
				}

				for (int i = 0; i < result.length; i++) {
					int currentResultLength = result[i].length();
					// Only fields that both start and end with a quote are unquoted, so "x""y"
					// becomes x"y.
					if (currentResultLength > 1 && result[i].charAt(0) == '\"'
							&& result[i].charAt(currentResultLength - 1) == '\"') {
						result[i] = result[i].substring(1, currentResultLength - 1);
						result[i] = result[i].replaceAll("\"\"", "\"");
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null means end of file or a read error.
		return result;
	}
	
	/**
	 * Splits sample records with the same pattern and discards the results.
	 */
	public static void main(String[] args) {
		String test1 = " 	Jane	Doe			FRONTAL  WEARING NAVY BLAZER WHITE SHIRT SHORT DARK HAIR OVER FOREHEAD RED ROSE ON LAPEL HAND RAISED TO FACE HOLDING CRYSTAL BALL		FA05.06766	\"PLP - Sample Art Museum, Sample College\"	Polacolor ER	\"SAMPLE, JOHN\"	Polacolor Males	Nov-85 ";
		
		String test2 = " 	Jane	Doe			\"3/4 PROFILE, HEAD LOOKING OVER SHOULDER\"		FA04.07647	\"PLP - Example Gallery, Example Institute, Example Academy\"	Polacolor 2	\"EXAMPLE, MARY\"	Polacolor Females	Sep-80";
		
		String test3 = "G15.jpg,\"Roe, Richard Q.\",\"Tortoises, pool, shrubs; \"\"Giant Tortoises of Galapagos, Top of  Villamil Mt.\"\" \"\"Testudo vicina, top of Albemarle, SE crater\"\"\"";
		
		String delimiter = "\t";
		test1.split(delimiter + "(?=(?:[^\\\"]*\\\"[^\\\"]*\\\")*(?![^\\\"]*\\\"))");
		
		test2.split(delimiter + "(?=(?:[^\\\"]*\\\"[^\\\"]*\\\")*(?![^\\\"]*\\\"))");
		
		delimiter = ",";
		test3.split(delimiter + "(?=(?:[^\\\"]*\\\"[^\\\"]*\\\")*(?![^\\\"]*\\\"))");
	}
}
