/*
 * Serves common form templates to data-bean requests, and the "type" parameter picks the kind of
 * answer. getDataList sends type "0" to findList and type "1" to findById. findList starts from
 * the paging and ordering that buildHqlInfo reads from the request. It then adds the model, name
 * and keyword filters and the CriteriaUtil search conditions, runs findPage, and wraps the rows
 * and page counts in one JSON object. Any other type value returns an empty list.
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.xform.base.model.AbstractFormTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormCommonTemplate;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SysFormCommonTemplateSourceService extends BaseServiceImp implements IXMLDataBean {

	/**
	 * Accepts only comma-separated identifiers that start with a letter or underscore and go on
	 * with word characters or dots. For example, "fdName, fdOrder" matches, while "fdName desc" or
	 * "fdName;x" does not.
	 */
	private static final Pattern ORDER_BY_PATTERN = Pattern
			.compile("^[A-Za-z_][\\w.]*(\\s*,\\s*[A-Za-z_][\\w.]*)*$");

	@Override
	public List getDataList(RequestContext requestContext) throws Exception {

		List<AbstractFormTemplate> rtnData = new ArrayList<AbstractFormTemplate>();

		// 请求类型 //0：列表请求、1：单个请求
		String type = requestContext.getParameter("type");

		//列表
		if ("0".equals(type)) {
			// The list path returns a JSONArray holding a single page object, not template
			// entities.
			rtnData = this.findList(requestContext);
		}
		//单个
		if ("1".equals(type)) {
			AbstractFormTemplate formTemplate = this.findById(requestContext);
			// A missing fdCommonTemplateId makes findById return null, and that null becomes the
			// only element of the result.
			rtnData.add(formTemplate);
		}

		return rtnData;
	}

	public List findList(RequestContext requestContext) throws Exception {
		HQLInfo hqlInfo = buildHqlInfo(requestContext);
		// buildHqlInfo fills only paging and ordering, so the model name is set here.
		hqlInfo.setModelName(ModelUtil.getModelClassName(SysFormCommonTemplate.class.getName()));

		String whereBlock = hqlInfo.getWhereBlock();
		if (StringUtil.isNull(whereBlock)) {
			// Starting from "1=1 " lets every filter below be appended with a leading " and "
			// whether or not an earlier filter was added.
			whereBlock = "1=1 ";
		}
		StringBuffer sb = new StringBuffer(whereBlock);
		//模块名称 搜索条件
		String fdModelName = requestContext.getParameter("fdModelName");
		if (StringUtil.isNotNull(fdModelName)) {
			sb.append(" and fdModelName=:fdModelName ");
			hqlInfo.setParameter("fdModelName", fdModelName);
		}

		//公共模板名称 搜索条件
		String fdName = requestContext.getParameter("fdSearchName");
		if (StringUtil.isNotNull(fdName)) {
			sb.append(" and fdName like :fdName");
			// fdSearchName is wrapped in wildcards, so it matches anywhere in the name; for
			// example "exp" becomes "%exp%".
			hqlInfo.setParameter("fdName", "%" + fdName + "%");
		}

		//搜索框
		if (StringUtil.isNotNull(requestContext.getParameter("q.keyword"))) {
			// Both sides are upper-cased, so the keyword matches without regard to case; "form"
			// matches "Expense FORM".
			sb.append(" and UPPER(fdName) like UPPER(:fdKeyword) ");
			hqlInfo.setParameter("fdKeyword", "%" + requestContext.getParameter("q.keyword") + "%");
		}

		hqlInfo.setWhereBlock(sb.toString());

		//构造searchBuilder
		CriteriaValue cv = new CriteriaValue(requestContext.getRequest());
		// The request's search parameters, read through CriteriaValue, go into the same hqlInfo
		// that already carries the filters above.
		CriteriaUtil.buildHql(cv, hqlInfo, SysFormCommonTemplate.class);

		// findPage uses the pageno and rowsize that buildHqlInfo set.
		Page page = findPage(hqlInfo);
		List list = page.getList();
		JSONObject formObj = new JSONObject();
		JSONArray rtnData = new JSONArray();

		//json处理
		JSONArray data = new JSONArray();
		// 初始化 data
		for (Object obj : list) {
			SysFormCommonTemplate commonTemplate = (SysFormCommonTemplate) obj;
			JSONObject templateObj = new JSONObject();
			templateObj.accumulate("fdId", commonTemplate.getFdId());
			templateObj.accumulate("fdName", commonTemplate.getFdName());
			// fdDesc is always sent as an empty string.
			templateObj.accumulate("fdDesc", "");
			data.add(templateObj);
		}

		// The single object has the shape {data:[{fdId, fdName, fdDesc}], pageno, rowsize,
		// totalrows}.
		formObj.accumulate("data", data);
		formObj.accumulate("pageno", page.getPageno());
		formObj.accumulate("rowsize", page.getRowsize());
		formObj.accumulate("totalrows", page.getTotalrows());

		rtnData.add(formObj);

		return rtnData;
	}

	public AbstractFormTemplate findById(RequestContext requestContext) throws Exception {
		String commonId = requestContext.getParameter("fdCommonTemplateId");
		SysFormCommonTemplate commonTemplate = null;
		// The lookup runs only for a non-empty id; otherwise null is returned.
		if (StringUtil.isNotNull(commonId)) {
			commonTemplate = (SysFormCommonTemplate) findByPrimaryKey(commonId, SysFormCommonTemplate.class, true);
		}
		return commonTemplate;
	}

	public HQLInfo buildHqlInfo(RequestContext requestContext) {
		String s_pageno = requestContext.getParameter("pageno");
		String s_rowsize = requestContext.getParameter("rowsize");
		String orderby = requestContext.getParameter("orderby");
		// An orderby that fails the pattern is silently dropped rather than raising an error, so
		// no ordering comes from the request.
		if (orderby != null && !ORDER_BY_PATTERN.matcher(orderby.trim()).matches()) {
			orderby = null;
		} else if (orderby != null) {
			orderby = orderby.trim();
		}
		String ordertype = requestContext.getParameter("ordertype");
		boolean isReserve = false;
		// Only "down", in any case, turns on descending order; any other value or none leaves the
		// order ascending.
		if (ordertype != null && ordertype.equalsIgnoreCase("down")) {
			isReserve = true;
		}

		int pageno = 0;
		int rowsize = SysConfigParameters.getRowSize();
		// Non-positive values leave pageno at 0 and rowsize at the configured default. A
		// non-numeric value makes Integer.parseInt throw NumberFormatException. For example, "3"
		// gives 3, "-1" keeps the default, and "abc" throws.
		if (s_pageno != null && s_pageno.length() > 0
				&& Integer.parseInt(s_pageno) > 0) {
			pageno = Integer.parseInt(s_pageno);
		}
		if (s_rowsize != null && s_rowsize.length() > 0
				&& Integer.parseInt(s_rowsize) > 0) {
			rowsize = Integer.parseInt(s_rowsize);
		}
		if (isReserve && orderby != null) {
			// The suffix is added after the last field, so "fdName,fdOrder" becomes
			// "fdName,fdOrder desc".
			orderby += " desc";
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setOrderBy(orderby);
		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(rowsize);
		return hqlInfo;
	}

}
