/*
 * Serves a paged, filtered list of reminder records. The list action reads the paging and sort
 * parameters into an HQLInfo, and changeFindPageHQLInfo adds the filter conditions. It then runs
 * the service's findPage and fills in each record's display module name from the kms-common
 * resource bundle before putting the page in the request. initFilter copies the navigation's
 * moduleKey and noteCategory onto the form so that the list page shows the chosen filter. Any
 * exception is collected into messages and turns the result into the failure forward.
 */
package com.selnotix.kmss.kms.common.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.kms.common.forms.KmsKnowledgeRemindInfoForm;
import com.selnotix.kmss.kms.common.model.KmsKnowledgeRemindInfo;
import com.selnotix.kmss.kms.common.service.IKmsKnowledgeRemindInfoService;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 提醒信息动作类
 */
public class KmsKnowledgeRemindInfoAction extends ExtendAction {
	/**
	 * Filled lazily by getServiceImp, so read it through that method because the field may still
	 * be null.
	 */
	protected IKmsKnowledgeRemindInfoService kmsKnowledgeRemindInfoService;

	protected IBaseService getServiceImp(HttpServletRequest request) {
		// On the first call this looks up the kmsKnowledgeRemindInfoService bean and caches it.
		// Later calls return the cached instance.
		if (kmsKnowledgeRemindInfoService == null) {
			kmsKnowledgeRemindInfoService = (IKmsKnowledgeRemindInfoService) getBean(
					"kmsKnowledgeRemindInfoService");
		}
		return kmsKnowledgeRemindInfoService;
	}

	/**
	 * 修改列表HQL拼装信息
	 */
	protected void changeFindPageHQLInfo(HttpServletRequest request,
                                         HQLInfo hqlInfo, ActionForm form) throws Exception {
		// Base-class adjustments run first, before the filter conditions below are built.
		super.changeFindPageHQLInfo(request, hqlInfo);
		// Each filter prefers the q.-prefixed parameter and falls back to the plain name, so
		// q.moduleKey=20 wins over moduleKey=10.
		String module = request.getParameter("q.moduleKey");
		if (StringUtil.isNull(module)) {
			module = request.getParameter("moduleKey");
		}
		String noteCategory = request.getParameter("q.noteCategory");
		if (StringUtil.isNull(noteCategory)) {
			noteCategory = request.getParameter("noteCategory");
		}
		String docId = request.getParameter("q.docId");
		if (StringUtil.isNull(docId)) {
			docId = request.getParameter("docId");
		}
		String userId = request.getParameter("q.userId");
		if (StringUtil.isNull(userId)) {
			userId = request.getParameter("userId");
		}
		String batchId = request.getParameter("q.batchId");
		if (StringUtil.isNull(batchId)) {
			batchId = request.getParameter("batchId");
		}
		// The "1=1" start lets every condition begin with " and" whichever ones apply. With no
		// filters the block matches all rows.
		String whereBlock = "1=1";
		if (StringUtil.isNotNull(module)) {
			whereBlock += " and kmsKnowledgeRemindInfo.moduleKey = (:module)";
			hqlInfo.setParameter("module", module);
		}
		if (StringUtil.isNotNull(noteCategory)) {
			whereBlock += " and kmsKnowledgeRemindInfo.noteCategory = (:noteCategory)";
			hqlInfo.setParameter("noteCategory", noteCategory);
		}
		if (StringUtil.isNotNull(docId)) {
			whereBlock += " and kmsKnowledgeRemindInfo.docId in (:docId)";
			// docId may hold several ids separated by semicolons, bound as a list for IN. "a;b"
			// becomes [a, b], and "a;" becomes [a] because split drops trailing empty strings.
			hqlInfo.setParameter("docId", Arrays.asList(docId.split(";")));
		}
		if (StringUtil.isNotNull(userId)) {
			whereBlock += " and kmsKnowledgeRemindInfo.userId = (:userId)";
			hqlInfo.setParameter("userId", userId);
		}
		if (StringUtil.isNotNull(batchId)) {
			whereBlock += " and kmsKnowledgeRemindInfo.batchId = (:batchId)";
			hqlInfo.setParameter("batchId", batchId);
		}
		hqlInfo.setWhereBlock(whereBlock);
	}


	/**
	 * Returns the list forward on success and the failure forward with the collected messages
	 * otherwise.
	 */
	public ActionForward list(ActionMapping mapping, ActionForm form,
							  HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-list", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			ActionForm newForm = initFilter(mapping, form, request, response);
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			String orderby = request.getParameter("orderby");
			String ordertype = request.getParameter("ordertype");
			boolean isReserve = false;
			// Only "down", in any case, selects descending order. Any other or missing value keeps
			// the order ascending.
			if (ordertype != null && "down".equalsIgnoreCase(ordertype)) {
				isReserve = true;
			}
			// Page number defaults to 0 and row size to the system setting. A non-numeric value
			// throws NumberFormatException, which the catch below turns into the failure page.
			int pageno = 0;
			int rowsize = SysConfigParameters.getRowSize();
			if (s_pageno != null && s_pageno.length() > 0) {
				pageno = Integer.parseInt(s_pageno);
			}
			if (s_rowsize != null && s_rowsize.length() > 0) {
				rowsize = Integer.parseInt(s_rowsize);
			}
			// A sort property that HQLUtil.isPropertyList rejects is dropped, so the query uses
			// its default order and no desc is appended.
			if (orderby != null && !HQLUtil.isPropertyList(orderby)) {
				orderby = null;
			}
			if (isReserve && orderby != null) {
				// For example, orderby=moduleKey with ordertype=down gives "moduleKey desc".
				orderby += " desc";
			}
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setOrderBy(orderby);
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);
			changeFindPageHQLInfo(request, hqlInfo, form);
			Page page = getServiceImp(request).findPage(hqlInfo);
			// 根据模块标识设置模块名称
			List<KmsKnowledgeRemindInfo> list = page.getList();
			// Names are set only on the loaded objects. Records whose key is not 10, 20 or 30 keep
			// their existing module name.
			for (KmsKnowledgeRemindInfo kmsKnowledgeRemindInfo : list) {
				if ("10".equals(kmsKnowledgeRemindInfo.getModuleKey())) {
					kmsKnowledgeRemindInfo.setModuleName(
							ResourceUtil.getString("kmsKnowledgeRemind.know",
									"kms-common"));
				} else if ("20".equals(kmsKnowledgeRemindInfo.getModuleKey())) {
					kmsKnowledgeRemindInfo.setModuleName(
							ResourceUtil.getString("kmsKnowledgeRemind.kem",
									"kms-common"));
				} else if ("30".equals(kmsKnowledgeRemindInfo.getModuleKey())) {
					kmsKnowledgeRemindInfo.setModuleName(
							ResourceUtil.getString("kmsKnowledgeRemind.iso",
									"kms-common"));
				}
			}
			request.setAttribute("queryPage", page);
			// newForm is the same instance that was passed in, now carrying the navigation filter
			// values.
			request.setAttribute(getFormName(newForm, request), newForm);
			UserOperHelper.logFindAll(page.getList(),
					getServiceImp(request).getModelName());
		} catch (Exception e) {
			messages.addError(e);
		}
		// The end time is logged on both the success and the error path.
		TimeCounter.logCurrentTime("Action-list", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("list", mapping, form, request, response);
		}
	}

	/**
	 * 设置查询条件 模块 和分类来源于导航
	 */
	protected ActionForm initFilter(ActionMapping mapping, ActionForm form,
									HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The cast needs the mapping to supply a KmsKnowledgeRemindInfoForm. Only the plain
		// parameter names are read here, and empty values leave the form's fields as they were.
		KmsKnowledgeRemindInfoForm logForm = (KmsKnowledgeRemindInfoForm) form;
		String moduleKey = request.getParameter("moduleKey");
		String noteCategory = request.getParameter("noteCategory");
		if (StringUtil.isNotNull(moduleKey)) {
			logForm.setModuleKey(moduleKey);
		}
		if (StringUtil.isNotNull(noteCategory)) {
			logForm.setNoteCategory(noteCategory);
		}
		return form;
	}

}
