/*
 * Shared constants for the xform module: entity, key and foreign-key naming, main and second table
 * kinds, property type names, form tag type names, template and display mode codes, and path
 * prefixes for form files.
 */
package com.selnotix.kmss.sys.xform;

public interface XFormConstant {

	String PREFIX_ENTITY_NAME = "ekp_model_";
	String PK_PROPERTY_NAME = "fdId";
	String PK_FIELD_NAME = "ekp_cf_id";
	String P_FD_MODEL_NAME="fdModelName";
	String F_FD_MODEL_NAME="fd_model_name";
	String FK_FIELD_NAME = "ekp_cf_parent_id";
	String TABLE_TYPE_MAIN = "main";
	String TABLE_TYPE_SECOND = "second";
	String KMSS_CLASS_PRE = "com.selnotix.kmss";
	String PROPERTY_TYPE_STRING = "String";
	String PROPERTY_TYPE_DATE = "Date";
	String PROPERTY_TYPE_INTEGER = "Integer";
	String PROPERTY_TYPE_LONG = "Long";
	String PROPERTY_TYPE_FLOAT = "Float";
	String PROPERTY_TYPE_BOOLEAN = "Boolean";
	String PROPERTY_TYPE_CLOB = "Clob";

	String TAG_INFO_TYPE_TABLE = "TABLE";
	String TAG_INFO_TYPE_RTF_TEXT = "RTFTEXT";
	String TAG_INFO_TYPE_LIST = "LIST";
	String TAG_INFO_TYPE_SINGLE_TEXT = "SINGLE_TEXT";
	String TAG_INFO_TYPE_MULTI_TEXT = "MULTI_TEXT";
	String TAG_INFO_TYPE_RADIOBUTTON = "RADIOBUTTON";
	String TAG_INFO_TYPE_CHECKBOX = "CHECKBOX";
	String TAG_INFO_TYPE_ATTACHMENT = "ATTACHMENT";
	String TAG_INFO_TYPE_ADDRESS_DIALOG = "ADDRESS_DIALOG";
	String TAG_INFO_TYPE_DATETIME_DIALOG = "DATETIME_DIALOG";
	/**
	 * Template mode codes run from 1 to 4 and display codes from 1 to 2; they are plain ints, and
	 * nothing here checks a value against these ranges.
	 */
	int TEMPLATE_NOTUSE = 1;
	int TEMPLATE_OTHER = 2;
	int TEMPLATE_DEFINE = 3;
	int TEMPLATE_SUBFORM = 4;
	int DISPLAY_EXIST = 1;
	int DISPLAY_DEFINE = 2;

	/**
	 * Unlike KMSS_CLASS_PRE, this prefix ends with a dot, so a relative class name can be appended
	 * to it directly.
	 */
	String MODEL_NAME_PREFIX = "com.selnotix.kmss.";
	String DEFINE_FORM_PREFIX = "xform/define";
	String COMMON_FORM_PREFIX = "xform/common";
	String EXIST_FORM_PREFIX = "xform/exist";
	String UPLOAD_FORM_PREFIX = "xform/upload";
	
	String HBM_FORM_PREFIX = "xform/hbm";
}
