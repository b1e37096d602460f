/*
 * Base class for subordinate providers. It holds three string properties (hierarchyId, orgId,
 * item) that callers set, an abstract items() list, and hook methods whose defaults leave the
 * query and result unchanged, so a subclass overrides only the steps it needs. By default, hqlInfo
 * goes straight to the given service's findPage, the model is returned as is, and URL parameters
 * and data are an empty string.
 */
package com.selnotix.kmss.sys.subordinate.plugin;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.sunbor.web.tag.Page;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

public abstract class AbstractSubordinateProvider {

	protected String hierarchyId;

	protected String orgId;

	protected String item;

	public String getHierarchyId() {
		return hierarchyId;
	}

	public void setHierarchyId(String hierarchyId) {
		this.hierarchyId = hierarchyId;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	/**
	 * Each subclass must supply its own list of selectable property items; there is no default.
	 */
	abstract public List<PropertyItem> items();

	/**
	 * 根据查询条件，修改最终查询HQL语句
	 * 
	 * @param request
	 * @param hqlInfo
	 * @throws Exception
	 */
	public void changeFindPageHQLInfo(RequestContext request, HQLInfo hqlInfo)
			throws Exception {

	}

	public Page findPage(RequestContext request, HQLInfo hqlInfo,
			IBaseService service) throws Exception {
		return service.findPage(hqlInfo);
	}

	public IBaseModel view(RequestContext request, IBaseModel model)
			throws Exception {
		return model;
	}

	public String getUrlParams(RequestContext request, IExtendForm rtnForm)
			throws Exception {
		return "";
	}

	public Object findData(RequestContext request) throws Exception {
		return "";
	}

	public void other(RequestContext request, HttpServletResponse response)
			throws Exception {

	}

}
