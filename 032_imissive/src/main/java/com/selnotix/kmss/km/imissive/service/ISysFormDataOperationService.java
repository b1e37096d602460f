/*
 * Declares one method that returns form data as a net.sf.json JSONObject for a model class and id.
 */
package com.selnotix.kmss.km.imissive.service;

import net.sf.json.JSONObject;

public interface ISysFormDataOperationService {
    public JSONObject getXformData(String modelClass, String modelId);
}
