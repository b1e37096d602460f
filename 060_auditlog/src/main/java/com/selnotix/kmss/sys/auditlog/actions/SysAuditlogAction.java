/*
 * Serves the audit-log pages: a module picker, a filtered and paged log list, and a single-record
 * view. Each handler gets the audit service through getServiceImp and puts its result into request
 * attributes. Exceptions are collected into KmssMessages so the handler can forward to a failure
 * page instead of throwing. The list handler turns request parameters into one HQLInfo holding
 * ordering, paging, a where block and named parameters.
 */
package com.selnotix.kmss.sys.auditlog.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.auditlog.forms.SysAuditlogForm;
import com.selnotix.kmss.sys.auditlog.service.ISysAuditlogService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 审计日志 Action
 */
public class SysAuditlogAction extends ExtendAction {

	private ISysAuditlogService auditlogService = null;

	/**
	 * Looks the bean up by name on the first call and returns that same instance afterwards; other
	 * handlers cast it to ISysAuditlogService for audit-specific calls.
	 */
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (auditlogService == null) {
			auditlogService = (ISysAuditlogService) getBean("sysAuditlogService");
		}
		return auditlogService;
	}

	/**
	 * 操作模块列表
	 */
	public ActionForward getModuleList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-getModuleList", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			ISysAuditlogService service = (ISysAuditlogService) getServiceImp(request);
			List list = service.getAuditModuleList();
			JSONArray array = new JSONArray();
			SysDataDict dict = SysDataDict.getInstance();
			// Each entry is a model class name; names that are empty, unknown to the data
			// dictionary or without a message key are skipped, so the array can be shorter than
			// the service list.
			for (Iterator iter = list.iterator(); iter.hasNext();) {
				String modelName = (String) iter.next();
				if (StringUtil.isNotNull(modelName)) {
					SysDictModel model = dict.getModel(modelName);
					if (model != null && StringUtil.isNotNull(model.getMessageKey())) {
						JSONObject jsonObj = new JSONObject();
						jsonObj.put("text", ResourceUtil.getString(model.getMessageKey()));
						jsonObj.put("value", modelName);
						array.add(jsonObj);
					}
				}
			}
			request.setAttribute("lui-source", array);

		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-getModuleList", false, getClass());

		// On error the collected messages are saved for the return page and the failure forward is
		// used; otherwise the JSON array set above is rendered through lui-source.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("lui-source");
		}
	}

	@Override
	public ActionForward list(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-list", true, getClass());
		KmssMessages messages = new KmssMessages();

		try {
			String pageNoParam = request.getParameter("pageno");
			String rowSizeParam = request.getParameter("rowsize");
			String orderby = request.getParameter("orderby");
			// 排序字段直接拼入HQL，只允许字段名类字符
			if (orderby != null && !orderby.matches("[\\w.,\\s]*")) {
				// A value with any other character is dropped, not rejected, so the list still
				// loads, only without the requested ordering.
				orderby = null;
			}
			String ordertype = request.getParameter("ordertype");
			boolean isReserve = false;
			if (ordertype != null && "down".equalsIgnoreCase(ordertype)) {
				isReserve = true;
			}
			int pageno = 0;
			int rowsize = SysConfigParameters.getRowSize();
			if (pageNoParam != null && pageNoParam.length() > 0) {
				// A non-numeric pageno or rowsize throws NumberFormatException here, which the
				// catch turns into the failure page; absent or empty values keep page 0 and the
				// configured row size.
				pageno = Integer.parseInt(pageNoParam);
			}
			if (rowSizeParam != null && rowSizeParam.length() > 0) {
				rowsize = Integer.parseInt(rowSizeParam);
			}
			// Adds desc only when the clause does not already end in asc or desc: with
			// ordertype=down, orderby=fdCreateTime becomes fdCreateTime desc, while fdCreateTime
			// asc stays as it is; the match ignores case and needs whitespace before the keyword.
			if(isReserve && StringUtil.isNotNull(orderby)
					&& !orderby.trim().matches("(?is).*\\s(asc|desc)")){
				orderby+=" desc";
			}
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setOrderBy(orderby);
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);
			// Each condition is appended with a leading and and a trailing space, so any
			// combination chains; the first and is stripped before use.
			StringBuffer sqlBuf = new StringBuffer();
			String param = request.getParameter("q.fdSubject");
			if (StringUtil.isNotNull(param)) {
				sqlBuf.append("and sysAuditlog.fdSubject like :subject ");
				hqlInfo.setParameter("subject", "%" + param + "%");
			}
			param = request.getParameter("q.fdOperator");
			if (StringUtil.isNotNull(param)) {
				sqlBuf.append("and sysAuditlog.fdOperator like :fdOperator ");
				hqlInfo.setParameter("fdOperator", "%" + param + "%");
			}
			String[] fdModelNames = request
					.getParameterValues("q.fdModelName");
			if (fdModelNames != null) {
				// One selected value uses = with a scalar parameter and several use in with a
				// list; getParameterValues returns null for an absent parameter, so the array here
				// has at least one element.
				if (fdModelNames.length > 1) {
					sqlBuf
							.append("and sysAuditlog.fdModelName in (:fdModels) ");
					hqlInfo.setParameter("fdModels", Arrays
							.asList(fdModelNames));
				} else {
					sqlBuf.append("and sysAuditlog.fdModelName = :fdModel ");
					hqlInfo.setParameter("fdModel", fdModelNames[0]);
				}
			}
			String[] fdOptTypes = request.getParameterValues("q.fdOptType");
			if (fdOptTypes != null) {
				List<Integer> fdOptTypeList = new ArrayList<Integer>();
				for (String optType : fdOptTypes) {
					// Each type becomes an Integer, with 0 passed as the fallback for text that is
					// not a number.
					fdOptTypeList.add(Integer.valueOf(StringUtil.getIntFromString(
							optType, 0)));
				}
				if (fdOptTypes.length > 1) {
					sqlBuf
							.append("and sysAuditlog.fdOptType in (:fdOptTypes) ");
					hqlInfo.setParameter("fdOptTypes", fdOptTypeList);
				} else {
					sqlBuf.append("and sysAuditlog.fdOptType = :fdOptType ");
					hqlInfo.setParameter("fdOptType", fdOptTypeList.get(0));
				}
			}
			if (sqlBuf.length() > 0) {
				// substring(4) removes the leading and from the first clause, e.g. and
				// sysAuditlog.fdSubject like :subject becomes sysAuditlog.fdSubject like :subject;
				// with no filters no where block is set.
				hqlInfo.setWhereBlock(sqlBuf.substring(4));
			}
			Page page = ((ISysAuditlogService) getServiceImp(request)).findPage(hqlInfo,
					request.getParameter("q.fdbuckupTime"));
			UserOperHelper.logFindAll(page.getList(), getServiceImp(request).getModelName());
			request.setAttribute("queryPage", page);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-list", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("list", mapping, form, request, response);
	}

	/** 加载审计信息 */
	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		form.reset(mapping, request);
		SysAuditlogForm auditForm = null;
		String id = request.getParameter("fdId");
		String fdBackUpKey = request.getParameter("fdBackUpKey");
		if (!StringUtil.isNull(id)) {
			IBaseModel model = null;
			// A backup key selects the audit service's lookup that also takes that key; without
			// one the standard base-service lookup runs.
			if(StringUtil.isNotNull(fdBackUpKey)){
				model = ((ISysAuditlogService)getServiceImp(request)).findByPrimaryKey(id, fdBackUpKey, null, true);
			}else{
				model = getServiceImp(request).findByPrimaryKey(
						id, null, true);
			}
			if (model != null) {
				// 记录操作日志
				UserOperHelper.logFind(model);
				auditForm = (SysAuditlogForm) getServiceImp(request)
						.convertModelToForm((IExtendForm) form, model,
								new RequestContext(request));
				// 设置操作模块和对象地址
				SysDictModel dicModel = SysDataDict.getInstance().getModel(auditForm
						.getFdModelName());
				if (dicModel != null) {
					String modelName = dicModel.getMessageKey();
					if (StringUtil.isNotNull(modelName)) {
						request.setAttribute("_fdModuleName", ResourceUtil
								.getString(modelName));
					}
					String url = dicModel.getUrl();
					if (StringUtil.isNotNull(url)) {
						// The dictionary URL is a template: every ${fdId} is replaced with the
						// audited record's id, so a URL ending fdId=${fdId} with model id 123 ends
						// fdId=123.
						request.setAttribute("_fdModelUrl", url.replace(
								"${fdId}", auditForm.getFdModelId()));
					}
				}
			}

		}
		// A null form means fdId was empty or no record matched; both cases end in
		// NoRecordException.
		if (auditForm == null) {
			throw new NoRecordException();
		}
		request.setAttribute(getFormName(auditForm, request), auditForm);
	}
}
