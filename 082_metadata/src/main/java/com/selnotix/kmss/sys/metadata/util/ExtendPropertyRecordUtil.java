/*
 * Helpers for recording extended properties. A fixed list of control types decides whether a
 * property is recorded, and getPropretyLabel turns stored values into display names using the
 * property's enum definition.
 */
package com.selnotix.kmss.sys.metadata.util;

import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Arrays;
import java.util.List;

public class ExtendPropertyRecordUtil {

	/**
	 * 判断属性是否要记录
	 * 
	 * @param type
	 *            控件类型
	 */
	public static boolean isRecordProperty(String type) {

		// The list is rebuilt on every call, and only an exact, case-sensitive match of a listed
		// control type returns true.
		String[] types = { "inputText", "textarea", "inputCheckbox", "inputRadio", "select", "address", "datetime", "fSelect", 
				"detailSummary", "calculation","new_address"};

		if (ArrayUtil.asList(types).contains(type)) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * 获得属性值对应的显示名称，找不到时返回原值
	 */
	public static Object getPropretyLabel(SysDictExtendProperty property, Object values) {
		
		String label = null;
		
		String enumValues = property.getEnumValues();
		if (StringUtil.isNotNull(enumValues)) {
			// Entries are separated by ";". Each entry is either "label|value" or a single item
			// that serves as both label and value.
			String[] arr = enumValues.split(";");
			// A String value may hold several selected values joined by ";". Each one is matched
			// against the enum values.
			List list = Arrays.asList(String.valueOf(values).split(";"));
			String tempVal = null;
			for (int i = 0; i < arr.length; i++) {
				String enumVal = arr[i];
				String[] vals = enumVal.split("\\|");
				if (vals.length < 2) {
					tempVal = vals[0];
				} else {
					tempVal = vals[1];
				}
				// Double and Integer values are parsed from the enum value and compared
				// numerically to a single value. Values of any other type never match, so the
				// original is returned.
				if (values instanceof Double){
					if (Double.compare(Double.valueOf(tempVal), (Double) values) == 0 ) {
						label = label == null? ";" + vals[0] : label + ";" + vals[0] ;
					}
				}else if (values instanceof Integer) {
					if (Integer.compare(Integer.valueOf(tempVal), (Integer) values) == 0 ) {
						label = label == null? ";" + vals[0] : label + ";" + vals[0] ;
					}
				}else if( values instanceof String) {
					if (list.contains(tempVal)) {
						label = label == null? ";" + vals[0] : label + ";" + vals[0] ;
					}
				}
			}
		}
		// Each match adds ";label", and the leading ";" is cut here. For example, enum
		// "A|1;B|2;C|3" with the String "1;3" builds ";A;C" and returns "A;C". With no match the
		// original values object is returned.
		return  label != null? label.substring(1) : values;
	}
	
}
