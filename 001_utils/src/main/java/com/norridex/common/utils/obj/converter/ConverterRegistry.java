package com.norridex.common.utils.obj.converter;

import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Converts values to and from their text form for the property editors.
 * <p>
 * Known types: String, Short, Integer, Long, Float, Double and Insets ("top, left, bottom,
 * right"). Converting to String gives the text form of any of them (other objects give
 * toString()); converting a String to one of them parses it; a value that already has the wanted
 * type is returned as is.
 */
public class ConverterRegistry {

	private static final ConverterRegistry instance = new ConverterRegistry();

	/**
	 * Reads and writes the text form of one type.
	 */
	private interface Converter {
		Object fromString(String text);

		String toString(Object value);
	}

	private final Map<Class<?>, Converter> converters = new HashMap<Class<?>, Converter>();

	private ConverterRegistry() {
		converters.put(String.class, new Converter() {
			public Object fromString(String text) {
				return text;
			}

			public String toString(Object value) {
				return (String) value;
			}
		});
		converters.put(Short.class, new NumberConverter() {
			public Object fromString(String text) {
				return Short.valueOf(text.trim());
			}
		});
		converters.put(Integer.class, new NumberConverter() {
			public Object fromString(String text) {
				return Integer.valueOf(text.trim());
			}
		});
		converters.put(Long.class, new NumberConverter() {
			public Object fromString(String text) {
				return Long.valueOf(text.trim());
			}
		});
		converters.put(Float.class, new NumberConverter() {
			public Object fromString(String text) {
				return Float.valueOf(text.trim());
			}
		});
		converters.put(Double.class, new NumberConverter() {
			public Object fromString(String text) {
				return Double.valueOf(text.trim());
			}
		});
		converters.put(Insets.class, new Converter() {
			public Object fromString(String text) {
				StringTokenizer st = new StringTokenizer(text, ", ");
				if (st.countTokens() != 4) {
					throw new IllegalArgumentException("Insets need four numbers: " + text);
				}
				return new Insets(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()),
						Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
			}

			public String toString(Object value) {
				Insets insets = (Insets) value;
				return insets.top + ", " + insets.left + ", " + insets.bottom + ", " + insets.right;
			}
		});
	}

	public static ConverterRegistry getInstance() {
		return instance;
	}

	/**
	 * Converts value to target. Null stays null.
	 *
	 * @throws IllegalArgumentException if there is no converter for the type or the text does not
	 * parse (NumberFormatException is one)
	 */
	public Object convertToType(Class<?> target, Object value) {
		if (value == null) {
			return null;
		}
		Class<?> wanted = boxed(target);
		if (wanted.isInstance(value)) {
			return value;
		}
		if (wanted == String.class) {
			Converter converter = converters.get(value.getClass());
			return converter != null ? converter.toString(value) : value.toString();
		}
		Converter converter = converters.get(wanted);
		if (converter == null) {
			throw new IllegalArgumentException("No converter for " + target.getName());
		}
		String text = (value instanceof String) ? (String) value : convertToType(String.class, value).toString();
		return converter.fromString(text);
	}

	private static Class<?> boxed(Class<?> type) {
		if (!type.isPrimitive()) {
			return type;
		}
		if (type == int.class) return Integer.class;
		if (type == long.class) return Long.class;
		if (type == double.class) return Double.class;
		if (type == float.class) return Float.class;
		if (type == short.class) return Short.class;
		return type;
	}

	private abstract static class NumberConverter implements Converter {
		public String toString(Object value) {
			return value.toString();
		}
	}
}
