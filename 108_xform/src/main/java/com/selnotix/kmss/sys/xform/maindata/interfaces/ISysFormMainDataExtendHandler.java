/*
 * Declares one method, getJDBCDataCate, that each implementer fills in by returning a net.sf.json
 * JSONObject.
 */
package com.selnotix.kmss.sys.xform.maindata.interfaces;

import net.sf.json.JSONObject;

public interface ISysFormMainDataExtendHandler {

	public JSONObject getJDBCDataCate();

}
