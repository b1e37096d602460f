/*
 * Lists and shows process templates together with counts of their process instances. listChildren
 * builds a paged HQL query through changeHqlBySearchInfo that joins each non-deleted template to
 * its current process definition. getDetailInfo then walks every returned row and fills
 * per-template maps of module name, template name, instance count and finished count. view instead
 * runs a native SQL count per definition version of a single template. All data access goes
 * through the lazily cached template service returned by getServiceImp.
 */
package com.selnotix.kmss.sys.lbpmmonitor.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTemplateService;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmTemplateUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;

public class SysLbpmMonitorFlowVersionAction extends ExtendAction {
	private ILbpmTemplateService lbpmTemplateServicce;
	
	/**
	 * 列表页面
	 */
	public ActionForward listChildren(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			// 获取页面参数
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			String orderby = request.getParameter("orderby");
			String ordertype = request.getParameter("ordertype");
			// 排序规则
			boolean isReserve = false;
			// Only "down", in any letter case, turns on descending order; any other value, or
			// none, leaves it off.
			if (ordertype != null && ordertype.equalsIgnoreCase("down")) {
				isReserve = true;
			}
			// 分页配置
			int pageno = 0, rowsize = SysConfigParameters.getRowSize();
			// 设置pageno
			if (s_pageno != null && s_pageno.length() > 0) {
				// pageno stays 0 when the parameter is absent; a non-numeric pageno or rowsize
				// makes parseInt throw, which is caught below and shown as a failure page.
				pageno = Integer.parseInt(s_pageno);
			}
			// 设置rowsize
			if (s_rowsize != null && s_rowsize.length() > 0) {
				rowsize = Integer.parseInt(s_rowsize);
			}
			// 降序特殊处理
			if (orderby != null && !HQLUtil.isPropertyList(orderby)) {
				// An orderby that HQLUtil does not accept as a property list is dropped, and
				// setOrderBy then receives null.
				orderby = null;
			}
			// Example: orderby "fdName" with ordertype "down" becomes "fdName desc", which
			// changeHqlBySearchInfo later turns into " lbpmTemplate.fdName desc".
			if (isReserve && orderby != null) {
				orderby += " desc";
			}
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setOrderBy(orderby);
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);
			// This must run after setOrderBy because it reads the order clause back to qualify it,
			// and it also sets the select block whose column order getDetailInfo relies on.
			changeHqlBySearchInfo(hqlInfo, request);
			// 获取基础信息
			Page page = getServiceImp(request).findPage(hqlInfo);
			getDetailInfo(page, request);
		} catch (Exception e) {
			messages.addError(e);
			e.printStackTrace();
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
					.save(request);
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("listChildren");
		}
	}

	/**
	 * 查看页面
	 */
	public ActionForward view(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			// 获取页面参数
			String fdId = request.getParameter("fdId");
			if (!StringUtil.isNotNull(fdId)) {
				throw new NoRecordException();
			}
			// 获取子版本及运行数信息
			List processCountList = getCountOfProcess(fdId, "process.fd_status!='10'");
			// Both lists hold one row of version and count per definition version of the template;
			// the first leaves out status "10" and the second keeps only status "30".
			List finishedProcessCountList = getCountOfProcess(fdId, "process.fd_status='30'");
			String fdTemplateName = request.getParameter("fdTemplateName");
			String fdTemplateId = request.getParameter("fdTemplateId");
			// 数据转发
			request.setAttribute("processCountList", processCountList);
			request.setAttribute("finishedProcessCountList", finishedProcessCountList);
			// The request values are passed as model name and model id, so the title is null when
			// fdTemplateId is absent.
			request.setAttribute("templateName", getTemplateName(fdTemplateName, fdTemplateId));
			request.setAttribute("lbpmTemplate", getServiceImp(null).getBaseDao().findByPrimaryKey(fdId, LbpmTemplate.class, true));
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
					.save(request);
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("view");
		}
	}

	/**
	 * 获取子版本及运行数
	 * 
	 * @param templateId
	 * @param externalWhereBlock
	 * @return
	 * @throws HibernateException
	 * @throws Exception
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private List getCountOfProcess(String templateId, String externalWhereBlock) throws HibernateException, Exception {
		// The template's definitions are the left side of a left join, so the condition appended
		// below becomes part of the ON clause rather than a filter; a version with no matching
		// process still appears, with a count of 0.
		String sql = "select processDef.fd_version,count(process.fd_id) from (select fd_id,fd_version from lbpm_process_definition where fd_template_id=:templateId"
				+ ") processDef left join lbpm_process process on process.fd_template_id = processDef.fd_id ";
		if (StringUtil.isNotNull(externalWhereBlock)) {
			sql = StringUtil.linkString(sql, " and ", externalWhereBlock);
		}
		// Grouping by version gives one result row per process definition version of the template.
		sql += " group by processDef.fd_version";
		// 执行已删除的筛选
		SQLQuery query = getServiceImp(null).getBaseDao().getHibernateSession().createSQLQuery(sql);
		query.setParameter("templateId", templateId);
		List list = query.list();
		return list;
	}

	/**
	 * 获取基础信息：运行数/已完成运行数
	 * 
	 * @param page
	 * @param request
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private void getDetailInfo(Page page, HttpServletRequest request) throws Exception {
		List list = page.getList();
		// 运行数Map
		Map processCountMap = new HashMap();
		// 已完成运行数Map
		Map finishedProcessCountMap = new HashMap();
		// 模块名称
		Map moduleNameMap = new HashMap();
		// 模板名称
		Map templateNameMap = new HashMap();
		// Each row is an Object[] in the select-block order set in changeHqlBySearchInfo: index 0
		// is the template id, 2 the model name, 3 the model id, which may be null, and 4 the key;
		// indices 1 and 5 to 7 are not read here.
		int size = list.size();
		Object[] o;
		String fdTemplateId, fdModelName, fdModelId, fdKey;
		List processInstances;
		for (int i = 0; i < size; i++) {
			o = (Object[]) list.get(i);
			fdTemplateId = o[0].toString();
			fdModelName = o[2].toString();
			fdModelId = null;
			if (o[3] != null) {
				fdModelId = o[3].toString();
			}
			fdKey = o[4].toString();
			// Every map is keyed by template id, so a repeated id overwrites the earlier entry.
			moduleNameMap.put(fdTemplateId, ResourceUtil.getString(SysConfigs.getInstance().getFlowDefByTemplate(fdModelName, fdKey).getModuleMessageKey()));
			templateNameMap.put(fdTemplateId, getTemplateName(fdModelName, fdModelId));
			// 运行数
			processInstances = getProcessInstanceList(fdTemplateId);
			// One instance query runs per row, and the same list feeds both the total and the
			// finished count, so the two numbers always come from the same data.
			processCountMap.put(fdTemplateId, processInstances.size());
			// 已完成运行数
			finishedProcessCountMap.put(fdTemplateId, getFinishedCountOfProcess(processInstances));
		}
		request.setAttribute("processCountMap", processCountMap);
		request.setAttribute("finishedProcessCountMap", finishedProcessCountMap);
		request.setAttribute("moduleNameMap", moduleNameMap);
		request.setAttribute("templateNameMap", templateNameMap);
		request.setAttribute("queryPage", page);
	}

	/**
	 * 获取已完成运行数
	 * 
	 * @param processInstances
	 * @return
	 */
	private int getFinishedCountOfProcess(List<LbpmProcess> processInstances) {
		// 已完成运行数
		int count = 0;
		// Counts instances whose status equals "30"; for statuses "20", "30", "30" the result is
		// 2.
		int size = processInstances.size();
		for (int i = 0; i < size; i++) {
			if ("30".equals(processInstances.get(i).getFdStatus())) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 获取流程实例列表（未删除）
	 * 
	 * @param fdTemplateId
	 *            流程模板ID
	 * @return
	 * @throws Exception
	 */
	private List<LbpmProcess> getProcessInstanceList(String fdTemplateId) throws Exception {
		// 获取流程实例列表（未删除）
		HQLInfo hqlInfo = new HQLInfo();
		// The comma join block plus the equality on fdId forms an inner join from instance to
		// definition, so only instances of this template's definitions whose status is not "10"
		// are returned.
		hqlInfo.setWhereBlock(
				"lbpmProcess.fdStatus!=:fdStatus and lbpmProcess.fdTemplateId=lbpmProcessDefinition.fdId and lbpmProcessDefinition.fdTemplateId=:templateId");
		hqlInfo.setModelName("LbpmProcess");
		hqlInfo.setJoinBlock(",LbpmProcessDefinition lbpmProcessDefinition");
		hqlInfo.setParameter("fdStatus", "10");
		hqlInfo.setParameter("templateId", fdTemplateId);
		return getServiceImp(null).findList(hqlInfo);
	}

	/**
	 * 获取模板名称
	 * 
	 * @param fdModelName
	 * @param fdModelId
	 * @return
	 * @throws Exception
	 */
	private String getTemplateName(String fdModelName, String fdModelId) throws Exception {
		// 取模板名称
		if (fdModelId == null) {
			// A null model id returns without a database call; a record that cannot be found also
			// yields null.
			return null;
		}
		IBaseModel model = getServiceImp(null).getBaseDao().findByPrimaryKey(fdModelId, fdModelName, true);
		if (model != null) {
			return LbpmTemplateUtil.getDocSubject(model);
		}
		return null;
	}

	/**
	 * 修改查询语句以符合要求
	 * 
	 * @param hqlInfo
	 * @param request
	 */
	private void changeHqlBySearchInfo(HQLInfo hqlInfo, HttpServletRequest request) {
		// 将请求参数转换为Properties
		CriteriaValue cv = new CriteriaValue(request);
		// 基础查询
		String baseWhereBlock = "lbpmTemplate.fdIsDelete = false and lbpmProcessDefinition.fdIsCurrentVersion = true and lbpmProcessDefinition.fdTemplateId = lbpmTemplate.fdId";
		// 模块名称
		String fdModelName = request.getParameter("modelName");
		if (StringUtil.isNotNull(fdModelName)) {
			baseWhereBlock = StringUtil.linkString(baseWhereBlock, " and ", "lbpmTemplate.fdModelName=:modelName");
			// The page passes a main model name, which is mapped to its template model name before
			// binding, because that is the value compared with lbpmTemplate.fdModelName.
			hqlInfo.setParameter("modelName", SysConfigs.getInstance().getFlowDefByMain(fdModelName).getTemplateModelName());
		}
		// 程序类模板
		if (!cv.containsKey("docCategory")) {
			// Without a docCategory the query keeps only templates whose fdCommon is null; with
			// one it keeps only templates whose fdModelId equals that value.
			baseWhereBlock = StringUtil.linkString(baseWhereBlock, " and ", "lbpmTemplate.fdCommon is null");
		} else {
			String docCategory = cv.poll("docCategory");
			baseWhereBlock = StringUtil.linkString(baseWhereBlock, " and ", "lbpmTemplate.fdModelId=:modelId");
			hqlInfo.setParameter("modelId", docCategory);
		}
		// 排序字段处理
		String orderBy = hqlInfo.getOrderBy();
		if (StringUtil.isNotNull(orderBy)) {
			// A name that already contains a dot is treated as qualified and kept; a bare name is
			// prefixed with the lbpmTemplate alias.
			if (orderBy.contains(".")) {
				hqlInfo.setOrderBy(orderBy);
			} else {
				hqlInfo.setOrderBy(" lbpmTemplate." + orderBy);
			}
		}
		// 查询字段
		hqlInfo.setSelectBlock("lbpmTemplate.fdId,lbpmTemplate.fdName,lbpmTemplate.fdModelName,lbpmTemplate.fdModelId,lbpmTemplate.fdKey,lbpmProcessDefinition.fdVersion,lbpmTemplate.fdCreator,lbpmTemplate.fdCreateTime");
		// getDetailInfo reads the select columns set just above by position, so reordering that
		// list changes what it reads.
		hqlInfo.setFromBlock("LbpmTemplate lbpmTemplate,LbpmProcessDefinition lbpmProcessDefinition");
		hqlInfo.setWhereBlock(baseWhereBlock);
	}

	/**
	 * Service
	 */
	@Override
	@SuppressWarnings({"rawtypes", "unchecked"})
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// The request argument is never read, which is why the other methods in this class pass
		// null.
		if (lbpmTemplateServicce == null) {
			lbpmTemplateServicce = (ILbpmTemplateService) getBean("lbpmTemplateService");
		}
		return lbpmTemplateServicce;
	}
}
