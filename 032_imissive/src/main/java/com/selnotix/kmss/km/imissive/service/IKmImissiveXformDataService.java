/*
 * Declares one method that builds form data as a fastjson JSONObject from a model, its form and
 * the current HTTP request.
 */
package com.selnotix.kmss.km.imissive.service;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;

import javax.servlet.http.HttpServletRequest;

public interface IKmImissiveXformDataService {
       public JSONObject getXformData(IBaseModel model,IExtendForm baseForm,HttpServletRequest request);
}
