/*
 * String keys shared by inoutdata code: two name the form-flow mapping and its child, and three
 * name the sap, soap and iface modules.
 */
package com.selnotix.kmss.tic.core.inoutdata.util;

public interface TicCoreInoutdataConstant {

	public final static String FormFlowMapping = "formFlowMapping";

	public final static String FormFlowMappingChild = "formFlowMappingChild";

	public static final String SAP_MODULE = "sap";

	public static final String SOAP_MODULE = "soap";

	public static final String IFACE_MODULE = "iface";
}
