/*
 * Holds string constants shared by the mobile modeling code; the class has no methods, only these
 * public static values.
 */
package com.selnotix.kmss.sys.modeling.base.mobile.util;

public class ModelingMobileUtil {

    public static final String LISTVIEWAREA = "listView";
    public static final String DATALISTAREA = "dataList";
    /**
     * LISTAREA and LIST below both hold "list", so a comparison with either constant matches the
     * same string.
     */
    public static final String LISTAREA = "list";
    public static final String STATISTICSAREA = "statistics";
    public static final String NOTIFY = "notify";
    public static final String LISTVIEW = "listview";
    public static final String CALENDAR = "calendar";
    public static final String OLDLISTVIEW = "oldListview";
    public static final String CUSTOM = "custom";
    public static final String FIXED = "fixed";
    public static final String DEFAULT = "default";
    public static final String LIST = "list";
    public static final String MPORTTAL = "mportal";
    public static final String MPORTALLIST = "mportalList";

}
