/*
 * Extend-data scheme service that loads schemes for given ids as JSON and moves records from one
 * template id to another.
 */
package com.selnotix.kmss.km.imeeting.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;

public interface IKmImeetingSchemeService extends IExtendDataService {

	public JSONArray loadSchemeList(String[] schemeIds,HttpServletRequest request) throws Exception;

	public int updateDucmentTemplate(String oldTemplateId, String newTemplateId) throws Exception;
}
