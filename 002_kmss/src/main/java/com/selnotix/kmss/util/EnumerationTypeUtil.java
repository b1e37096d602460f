package com.selnotix.kmss.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.sunbor.web.tag.enums.ColumnEnums;
import com.sunbor.web.tag.enums.ColumnEnumsDigest;
import com.sunbor.web.tag.enums.Type;
import com.sunbor.web.tag.enums.ValueLabel;

/**
 * 枚举工具类：the enumerations of the enums.xml files (value, label key and bundle).
 */
public class EnumerationTypeUtil {

	public static EnumerationTypeUtil newInstance() {
		return new EnumerationTypeUtil();
	}

	public ColumnEnums getColumnEnums() {
		return ColumnEnumsDigest.getColumnEnums();
	}

	/**
	 * The text of the key in the bundle, with the parameters put in.
	 */
	public static String findString(String key, String bundle, Locale locale, Object[] params) {
		return ResourceUtil.getString(key, bundle, locale, params);
	}

	private static String getLabel(Type type, ValueLabel valueLabel, Locale locale) {
		if (StringUtil.isNotNull(valueLabel.getLabelKey())) {
			String bundle = StringUtil.isNotNull(valueLabel.getBundle()) ? valueLabel.getBundle()
					: type.getBundle();
			String text = ResourceUtil.getString(valueLabel.getLabelKey(), bundle, locale);
			if (text != null) {
				return text;
			}
		}
		return valueLabel.getLabel();
	}

	/**
	 * The label of the value in the enumeration type, in the user's locale; null when the type or
	 * value is unknown.
	 */
	public static String getColumnEnumsLabel(String type, String value) {
		return getColumnEnumsLabel(type, value, null);
	}

	public static String getColumnEnumsLabel(String typeName, String value, Locale locale) {
		Type type = ColumnEnumsDigest.getColumnEnums().findType(typeName);
		ValueLabel valueLabel = type == null || value == null ? null : type.findValueLabel(value);
		return valueLabel == null ? null : getLabel(type, valueLabel, locale);
	}

	/**
	 * The value whose label is the text given; null when none has it.
	 */
	public static String getColumnValueByLabel(String typeName, String label) {
		Type type = ColumnEnumsDigest.getColumnEnums().findType(typeName);
		if (type == null || label == null) {
			return null;
		}
		for (Object obj : type.getValueLabels()) {
			ValueLabel valueLabel = (ValueLabel) obj;
			if (label.equals(getLabel(type, valueLabel, null))) {
				return valueLabel.getValue();
			}
		}
		return null;
	}

	/**
	 * The ValueLabel entries of the type, an empty list for an unknown type.
	 */
	@SuppressWarnings("rawtypes")
	public static List getColumnEnumsByType(String typeName) {
		return getColumnEnumsByType(typeName, null);
	}

	/**
	 * The entries of the type with their labels in the locale (copies of the ValueLabels of
	 * enums.xml, the label key resolved).
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List getColumnEnumsByType(String typeName, Locale locale) {
		List rtn = new ArrayList();
		Type type = ColumnEnumsDigest.getColumnEnums().findType(typeName);
		if (type != null) {
			for (Object obj : type.getValueLabels()) {
				ValueLabel source = (ValueLabel) obj;
				ValueLabel copy = new ValueLabel();
				copy.setValue(source.getValue());
				copy.setLabel(getLabel(type, source, locale));
				rtn.add(copy);
			}
		}
		return rtn;
	}
}
