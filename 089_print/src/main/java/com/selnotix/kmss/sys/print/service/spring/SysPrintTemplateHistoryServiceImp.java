/*
 * Keeps the saved history versions of print templates and serves them to list views. Model add and
 * update stamp the user and time, run SysPrintGenerateService generation, compute the edition and
 * call overWrite before the base service persists the record. Form add and update first fill the
 * history form from its nested template form, keeping the history's own identity fields.
 * getDataList returns one page of a template's history for a model, while findTemplateHistoryList
 * gathers ids with plain JDBC and then loads the entities by key.
 */
package com.selnotix.kmss.sys.print.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.print.forms.SysPrintTemplateForm;
import com.selnotix.kmss.sys.print.forms.SysPrintTemplateHistoryForm;
import com.selnotix.kmss.sys.print.model.SysPrintTemplate;
import com.selnotix.kmss.sys.print.model.SysPrintTemplateHistory;
import com.selnotix.kmss.sys.print.service.ISysPrintTemplateHistoryService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.filter.security.ConverterContext;
import com.selnotix.kmss.web.filter.security.ConvertorBase64x;
import com.selnotix.kmss.web.filter.security.IConvertor;
import com.sunbor.web.tag.Page;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import org.apache.commons.beanutils.BeanUtils;
import org.slf4j.Logger;
import org.springframework.jdbc.support.JdbcUtils;

// 套打打印模板历史
public class SysPrintTemplateHistoryServiceImp extends BaseServiceImp implements
		ISysPrintTemplateHistoryService, IXMLDataBean {

	private final static Logger logger = org.slf4j.LoggerFactory.getLogger(SysPrintTemplateHistoryServiceImp.class);
	/**
	 * Shared by every call to convertFormToModel; it only rewrites fdTmpXml values that start with
	 * its prefix.
	 */
	private final IConvertor convert = new ConvertorBase64x();

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysPrintTemplateHistory history = (SysPrintTemplateHistory) modelObj;
		history.setDocCreateTime(new java.util.Date());
		history.setDocCreator(UserUtil.getUser());
		history.setDocAlteror(UserUtil.getUser());
		history.setDocAlterTime(new java.util.Date());
		// Generation runs first, the edition is computed from the result, then overWrite runs, all
		// before super.add stores the record.
		SysPrintGenerateService.execGenerate(history);
		history.calculateEdition();
		SysPrintGenerateService.overWrite(history);
		return super.add(modelObj);
	}
	@Override
	public String add(IExtendForm form, RequestContext requestContext)
			throws Exception {
		SysPrintTemplateHistoryForm historyForm = (SysPrintTemplateHistoryForm) form;
		SysPrintTemplateForm templateForm = historyForm
				.getSysPrintTemplateForm();
		String fdId = historyForm.getFdId();
		String fdTemplateId = historyForm.getFdTemplateId();
		String fdTemplateEdition = historyForm.getFdTemplateEdition();
		String fdModelName = historyForm.getFdModelName();
		String fdModelId = historyForm.getFdModelId();
		// Commons BeanUtils copies into the first argument, so every template form property lands
		// on the history form, including the id and model fields saved just above.
		BeanUtils.copyProperties(historyForm, templateForm);
		// Restores the history's own identity fields, since the copy above overwrote them with the
		// template form's values.
		historyForm.setFdId(fdId);
		historyForm.setFdTemplateId(fdTemplateId);
		historyForm.setFdTemplateEdition(fdTemplateEdition);
		historyForm.setFdModelName(fdModelName);
		historyForm.setFdModelId(fdModelId);
		List<SysPrintTemplate> newSubList = new ArrayList<SysPrintTemplate>();
		newSubList.addAll(templateForm.getFdSubTemplates());
		return super.add(form, requestContext);

	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		SysPrintTemplateHistory history = (SysPrintTemplateHistory) modelObj;
		history.setDocAlteror(UserUtil.getUser());
		history.setDocAlterTime(new java.util.Date());
		// Same order as in add: generate, compute the edition, overWrite, then persist; only the
		// alteror and alter time are refreshed here.
		SysPrintGenerateService.execGenerate(history);
		history.calculateEdition();
		SysPrintGenerateService.overWrite(history);
		super.update(modelObj);
	}

	@Override
	public void update(IExtendForm form, RequestContext requestContext)
			throws Exception {
		SysPrintTemplateHistoryForm historyForm = (SysPrintTemplateHistoryForm) form;
		SysPrintTemplateForm templateForm = historyForm
				.getSysPrintTemplateForm();
		String fdId = historyForm.getFdId();
		String fdTemplateId = historyForm.getFdTemplateId();
		String fdTemplateEdition = historyForm.getFdTemplateEdition();
		String fdModelName = historyForm.getFdModelName();
		String fdModelId = historyForm.getFdModelId();
		// As in add, the template form's properties overwrite the history form, and the next lines
		// put back its id, template id, edition and model fields.
		BeanUtils.copyProperties(historyForm, templateForm);
		historyForm.setFdId(fdId);
		historyForm.setFdTemplateId(fdTemplateId);
		historyForm.setFdTemplateEdition(fdTemplateEdition);
		historyForm.setFdModelName(fdModelName);
		historyForm.setFdModelId(fdModelId);
		super.update(form, requestContext);
	}

	@Override
	public IBaseModel convertFormToModel(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		SysPrintTemplateHistoryForm tempFrom = (SysPrintTemplateHistoryForm) form;
		String designHtml = tempFrom.getFdTmpXml();
		// Values that are empty or lack the convertor's prefix pass through unchanged to the base
		// conversion.
		if (StringUtil.isNotNull(designHtml)
				&& designHtml.startsWith(convert.getPrefix())) {
			tempFrom.setFdTmpXml(convert.convert(designHtml,
					new ConverterContext("fdTmpXml", requestContext
							.getRequest())));
		}
		return super.convertFormToModel(form, model, requestContext);
	}

	public List getDataList(RequestContext requestInfo) throws Exception {
		List returnDataList = new ArrayList();
		// Paging comes from the request's pageno and rowsize; the request's order is later
		// replaced by the edition ordering.
		HQLInfo hqlInfo = buildBaseHQL(requestInfo.getRequest());
		hqlInfo.setJoinBlock("left join sysPrintTemplateHistory.fdTemplate fdTemplate");
		hqlInfo.setWhereBlock(" sysPrintTemplateHistory.fdModelId = :fdModelId and fdTemplate.fdId = :fdTemplateId");
		String fdTemplateId = requestInfo.getParameter("fdTemplateId");
		String fdModelId = requestInfo.getParameter("fdModelId");
		// A missing id is only logged, and the query still runs with the null parameter.
		if(StringUtil.isNull(fdTemplateId) || StringUtil.isNull(fdModelId)) {
			logger.warn("模板Id或者模板的关键字不能为空！");
		}
		hqlInfo.setParameter("fdTemplateId", fdTemplateId);
		hqlInfo.setParameter("fdModelId", fdModelId);
		// Editions are stored as text, so the cast is needed for numeric order: "10" sorts above
		// "9", where a text sort would put "9" first.
		hqlInfo
				.setOrderBy("CAST(sysPrintTemplateHistory.fdTemplateEdition as integer) desc");
		Page results = findPage(hqlInfo);
		// The list holds one map per history row, followed by one extra map with maxResults set to
		// the total row count, so callers must read the last element apart from the rows.
		returnDataList.addAll(formatData(results.getList()));
		Map node = new HashMap();
		node.put("maxResults", results.getTotalrows());
		returnDataList.add(node);
		return returnDataList;
	}

	@Override
	public List findTemplateHistoryEdition(String fdmodelName, String fdModelId)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("fdTemplateEdition");
		// Rows without an edition are excluded, and the result holds only edition values, newest
		// id first.
		hqlInfo
				.setWhereBlock("fdModelId = :fdModelId and fdModelName = :fdmodelName and fdTemplateEdition is not null");
		if(StringUtil.isNull(fdmodelName) || StringUtil.isNull(fdModelId)) {
			logger.warn("模板Id或者模板域关键字不能为空！");
		}
		hqlInfo.setParameter("fdmodelName", fdmodelName);
		hqlInfo.setParameter("fdModelId", fdModelId);
		hqlInfo.setOrderBy("fdId desc");
		List results = findList(hqlInfo);

		return results;
	}
	@Override
	public List findTemplateHistoryList(String fdmodelName, String fdModelId,
			String fdTemplateEdition) throws Exception {
		if(StringUtil.isNull(fdmodelName) || StringUtil.isNull(fdModelId)) {
			logger.warn("模板Id或者模板域关键字不能为空！");
		}
		List<Object> params = new ArrayList<Object>();
		StringBuffer sql = new StringBuffer();
		sql
				.append("select fd_id from sys_print_template_history where fd_model_id = ? and fd_model_name = ?");
		params.add(fdModelId);
		params.add(fdmodelName);
		// With no edition given, the query returns every history id for the model.
		if (StringUtil.isNotNull(fdTemplateEdition)) {
			sql.append(" and fd_template_edition = ?");
			params.add(fdTemplateEdition);
		}
		return findListTemplateHistory(sql.toString(), params);
	}
	/**
	 * Binds params to the ? placeholders in order, collects column 1 of each row as an id, and
	 * then loads the entities through findByPrimaryKeys; any error is logged and rethrown.
	 */
	private List findListTemplateHistory(String sql, List<Object> params)
			throws Exception {
		DataSource dataSource = (DataSource) SpringBeanUtil
				.getBean("dataSource");
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<String> ids = new ArrayList<String>();
		try {
			conn = dataSource.getConnection();
			ps = conn.prepareStatement(sql);
			if (params != null && !params.isEmpty()) {
				for (int i = 0; i < params.size(); i++) {
					ps.setObject(i + 1, params.get(i));
				}
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				ids.add(rs.getString(1));
			}
		} catch (Exception e) {
			logger.error("查询打印模板失败", e);
			throw e;
		} finally {
			// The statement and connection are closed in finally whether or not the query fails.
			JdbcUtils.closeStatement(ps);
			JdbcUtils.closeConnection(conn);
		}
		return this.findByPrimaryKeys(ids.toArray(new String[] {}));
	}
	private List formatData(List<?> results) {
		List returnDataList = new ArrayList();
		for (int i = 0; i < results.size(); i++) {
			Map node = new HashMap();
			SysPrintTemplateHistory templateHistory = (SysPrintTemplateHistory) results
					.get(i);
			node.put("fdId", templateHistory.getFdId());
			node.put("fdTemplateEdition", templateHistory
					.getFdTemplateEdition());
			// Uses the date-time pattern from the date.format.datetime resource.
			node.put("fdAlterTime", DateUtil.convertDateToString(
					templateHistory.getDocAlterTime(), ResourceUtil.getString("date.format.datetime")));
			// A history with no alteror gets an empty name, not null.
			if (templateHistory.getDocAlteror() != null) {
				node.put("fdAlterorName", templateHistory.getDocAlteror()
						.getFdName());
			} else {
				node.put("fdAlterorName", "");
			}
			// A missing form mode is reported as 0.
			node.put("fdFormMode", templateHistory.getFdFormMode() == null?0:templateHistory.getFdFormMode());
			returnDataList.add(node);
		}
		return returnDataList;
	}

	/**
	 * 函数作用：构造HQL
	 */
	private HQLInfo buildBaseHQL(HttpServletRequest request) {
		String s_pageno = request.getParameter("pageno");
		String s_rowsize = request.getParameter("rowsize");
		String orderby = request.getParameter("orderby");
		String ordertype = request.getParameter("ordertype");
		boolean isReserve = false;
		// Only "down" in any letter case turns on descending order; any other value keeps the
		// request's order as given.
		if (ordertype != null && "down".equalsIgnoreCase(ordertype)) {
			isReserve = true;
		}
		// pageno defaults to 0 and rowsize to the system row size; a non-numeric value makes
		// Integer.parseInt throw NumberFormatException.
		int pageno = 0;
		int rowsize = SysConfigParameters.getRowSize();
		if (s_pageno != null && s_pageno.length() > 0) {
			pageno = Integer.parseInt(s_pageno);
		}
		if (s_rowsize != null && s_rowsize.length() > 0) {
			rowsize = Integer.parseInt(s_rowsize);
		}
		if (isReserve) { // 是否倒序
			orderby = orderby + " desc";
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setOrderBy(orderby);
		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(rowsize);
		return hqlInfo;
	}
}
