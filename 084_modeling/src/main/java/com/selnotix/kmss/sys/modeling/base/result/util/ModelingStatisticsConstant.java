/*
 * Holds string codes used when building statistics: five aggregation kinds numbered "0" to "4",
 * operand data types, control business types, and two scope values. Every value is a String, so
 * callers compare them with equals rather than as numbers.
 */
package com.selnotix.kmss.sys.modeling.base.result.util;

public class ModelingStatisticsConstant {
	/**
	 * Aggregation kinds run from "0" (count) to "4" (max). Because they are strings, "0" here is
	 * text, not the number zero.
	 */
	public static final String STATISTICS_TYPE_COUNT = "0";
	public static final String STATISTICS_TYPE_ADD = "1";
	public static final String STATISTICS_TYPE_AVERAGE = "2";
	public static final String STATISTICS_TYPE_MIN = "3";
	public static final String STATISTICS_TYPE_MAX = "4";

	/**
	 * Operand type names are case-sensitive text, such as "EnumCheckBox".
	 */
	public static final String STATISTICS_OPERATOR_TYPE_STRING = "String";
	public static final String STATISTICS_OPERATOR_TYPE_NUMBER = "Number";
	public static final String STATISTICS_OPERATOR_TYPE_DATE = "Date";
	public static final String STATISTICS_OPERATOR_TYPE_ENUM_RADIO = "EnumRadio";
	public static final String STATISTICS_OPERATOR_TYPE_ENUM_CHECKBOX = "EnumCheckBox";
	public static final String STATISTICS_OPERATOR_TYPE_ADDRESS_ID = "AddressId";
	public static final String STATISTICS_OPERATOR_TYPE_ADDRESS_NAME = "AddressName";


	/**
	 * Casing differs among these values ("InputRadio" but "select"), so each must be matched
	 * exactly.
	 */
	public static final String STATISTICS_BUSINESSTYPE_INPUTRADIO="InputRadio";
	public static final String STATISTICS_BUSINESSTYPE_SELECT="select";
	public static final String STATISTICS_BUSINESSTYPE_FSELECT="fSelect";
	public static final String STATISTICS_BUSINESSTYPE_INPUTCHECKBOX="InputCheckbox";
	public static final String STATISTICS_BUSINESSTYPE_RELATIONRADIO="relationRadio";
	public static final String STATISTICS_BUSINESSTYPE_RELATIONCHECKBOX="relationCheckbox";
	public static final String STATISTICS_BUSINESSTYPE_RELATIONSELECT="relationSelect";

	/**
	 * "1" and "2" also appear among the aggregation codes, so the same text means different things
	 * depending on which field is compared.
	 */
	public static final String STATISTICS_MODEL_CURRENT_PAGE="1";
	public static final String STATISTICS_MODEL_TOTAL="2";




}
