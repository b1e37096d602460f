/*
 * Names of the value types a property can have, mostly short type names, shared with
 * SysPropertyConstant through inheritance.
 */
package com.selnotix.kmss.sys.property.constant;

public interface ITypeConstant {

    public final static String TYPE_BOOLEAN = "Boolean";
		  
	public final static String TYPE_STRING = "String";

	public final static String TYPE_RTF = "RTF";

	public final static String TYPE_INTEGER = "Integer";

	public final static String TYPE_LONG = "Long";

	public final static String TYPE_DOUBLE = "Double";

	public final static String TYPE_DATETIME = "DateTime";

	public final static String TYPE_DATE = "Date";

	public final static String TYPE_TIME = "Time";

	/**
	 * Unlike the short names above, the organization element type and the tree type are given as
	 * fully qualified class names.
	 */
	public final static String TYPE_SYS_ORG_ELEMENT = "com.selnotix.kmss.sys.organization.model.SysOrgElement";
	
	public final static String TYPE_OTHER = "Other";
	
	public final static String TYPE_BLOB = "Blob";
	//树状结构
	public final static String TYPE_TREE = "com.selnotix.kmss.sys.property.model.SysPropertyTree";
}
