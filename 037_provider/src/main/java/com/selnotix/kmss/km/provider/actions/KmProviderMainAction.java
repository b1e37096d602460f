/*
 * Handles web requests for provider records on top of the inherited list, form and save flow. List
 * queries are narrowed by changeFindPageHQLInfo, which adds a single-category hierarchy filter,
 * then request criteria, then buildSearchBlock's multi-category, name and fdBiao filters, all
 * joined with " and " into one HQLInfo where block with named parameters. New and loaded forms get
 * the category's path name filled in. invalidateAll and validateAll flip the validity flag on each
 * selected record and log the change, while saveExcel passes an uploaded file to the service and
 * writes its JSON result into a script call on the parent page.
 */
package com.selnotix.kmss.km.provider.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.km.provider.forms.KmProviderMainForm;
import com.selnotix.kmss.km.provider.model.KmProviderCategory;
import com.selnotix.kmss.km.provider.model.KmProviderMain;
import com.selnotix.kmss.km.provider.service.IKmProviderCategoryService;
import com.selnotix.kmss.km.provider.service.IKmProviderMainService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.simplecategory.interfaces.SimpleCategoryUtil;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public class KmProviderMainAction extends ExtendAction {
    /**
     * Filled on first use by getServiceImp and reused afterwards.
     */
    protected IKmProviderMainService kmProviderMainService;
    /**
     * Filled on first use by getCategoryService; used for category lookups in list filtering and
     * form filling.
     */
    protected IKmProviderCategoryService kmProviderCategoryService;
    @Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
	if (kmProviderMainService == null) {
	    kmProviderMainService = (IKmProviderMainService) getBean("kmProviderMainService");
	}
	return kmProviderMainService;
    }

    /**
     * Same lazy lookup as getServiceImp, but for the category service.
     */
    protected IBaseService getCategoryService(HttpServletRequest request) {
	if (kmProviderCategoryService == null) {
	    kmProviderCategoryService = (IKmProviderCategoryService) getBean("kmProviderCategoryService");
	}
	return kmProviderCategoryService;
    }

    @Override
    protected void changeFindPageHQLInfo(HttpServletRequest request,
	    HQLInfo hqlInfo) throws Exception {
	// The base class runs first, so every condition added here is appended to the where block it
	// already built.
	super.changeFindPageHQLInfo(request, hqlInfo);
	String categoryId = request.getParameter("categoryId");
	String fdIsAbandon = request.getParameter("fdIsAbandon");
	if (StringUtil.isNotNull(categoryId)) {
	    // The category is fetched to read its name for the page and its hierarchy id for the
	    // filter.
	    KmProviderCategory category = (KmProviderCategory) getCategoryService(
		    request).findByPrimaryKey(categoryId);
	    // Set as request attributes so the list page can show which category is selected.
	    request.setAttribute("categoryIds", categoryId);
	    request.setAttribute("categoryNames", category.getFdName());
	    String where = StringUtil
		    .linkString(
			    hqlInfo.getWhereBlock(),
			    " and ",
			    " kmProviderMain.docCategory.fdHierarchyId like :fdCategoryHierarchyId ");
	    hqlInfo.setWhereBlock(where);
	    // The wildcards on both sides match any record whose category hierarchy id contains this
	    // category's, e.g. hierarchy id X matches every stored hierarchy id with X inside it. The
	    // parameter name differs from buildSearchBlock's fdHierarchyId, so both filters can be
	    // present in one query.
	    hqlInfo.setParameter("fdCategoryHierarchyId",
		    "%" + category.getFdHierarchyId() + "%");
	}
	// Criteria from the request become further conditions before the free-text search block is
	// added last.
	CriteriaValue cv = new CriteriaValue(request);
	CriteriaUtil.buildHql(cv, hqlInfo, KmProviderMain.class);
	buildSearchBlock(request, hqlInfo);
    }

    private void buildSearchBlock(HttpServletRequest request, HQLInfo hqlInfo)
	    throws Exception {
	String where = "";
	String categoryIds = request.getParameter("categoryIds");
	if (StringUtil.isNotNull(categoryIds)) {
	    request.setAttribute("categoryIds", categoryIds);
	    request.setAttribute("categoryNames",
		    request.getParameter("categoryNames"));
	    // Ids are split on ";": for "a;b" the result is "(... like :fdHierarchyId or ... like
	    // :fdHierarchyId1)" with parameters "%a%" and "%b%"; the index suffix keeps each parameter
	    // name unique.
	    String[] idsArray = categoryIds.split(";");
	    for (int i = 0; i < idsArray.length; i++) {
		if (i == 0) {
		    where = "kmProviderMain.docCategory.fdHierarchyId like :fdHierarchyId";
		    hqlInfo.setParameter("fdHierarchyId", "%" + idsArray[0]
			    + "%");
		} else {
		    where = StringUtil
			    .linkString(
				    where,
				    " or ",
				    " kmProviderMain.docCategory.fdHierarchyId like :fdHierarchyId"
					    + i);
		    hqlInfo.setParameter("fdHierarchyId" + i, "%" + idsArray[i]
			    + "%");
		}
	    }
	    // keep the "or" chain from escaping the surrounding "and" conditions
	    where = "(" + where + ")";
	}
	String fdName = request.getParameter("fdName");
	// Name and fdBiao filters are placed in front of the category block, each joined with " and ",
	// and their values are echoed back as request attributes for the search form.
	if (StringUtil.isNotNull(fdName)) {
	    where = StringUtil.linkString(" kmProviderMain.fdName like :fdName ",
		    " and ", where);
	    request.setAttribute("fdName", fdName);
	    hqlInfo.setParameter("fdName", "%" + fdName + "%");
	}
	String fdBiao = request.getParameter("fdBiao");
	if (StringUtil.isNotNull(fdBiao)) {
	    where = StringUtil.linkString(" kmProviderMain.fdBiao like :fdBiao ",
		    " and ", where);
	    request.setAttribute("fdBiao", fdBiao);
	    hqlInfo.setParameter("fdBiao", "%" + fdBiao + "%");
	}
	where = StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", where);
	hqlInfo.setWhereBlock(where);
    }

    @Override
	protected ActionForm createNewForm(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmProviderMainForm mainForm = (KmProviderMainForm) super.createNewForm(
				mapping, form, request, response);
		// Only a null parameter skips the prefill; the stored id is taken from the fetched record.
		String categoryId = request.getParameter("categoryId");
		if (categoryId != null) {
			KmProviderCategory kmProviderCategory = (KmProviderCategory) getCategoryService(
					request).findByPrimaryKey(categoryId);
			mainForm.setDocCategoryId(kmProviderCategory.getFdId());
			// The form shows the category's full path name rather than only its own name.
			mainForm.setDocCategoryName(SimpleCategoryUtil
					.getCategoryPathName(kmProviderCategory));
		}
		return mainForm;
	}

    @Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		super.loadActionForm(mapping, form, request, response);
		KmProviderMainForm mainForm = (KmProviderMainForm) form;
		String categoryId = mainForm.getDocCategoryId();
		// The path name is recomputed on every load from the category id the base class put into
		// the form.
		if (categoryId != null) {
			KmProviderCategory kmProviderCategory = (KmProviderCategory) getCategoryService(
					request).findByPrimaryKey(categoryId);
			mainForm.setDocCategoryName(SimpleCategoryUtil
					.getCategoryPathName(kmProviderCategory));
		}
		// The stored create date is parsed and formatted again with the request locale's date
		// pattern, so the form shows it in that locale's date format.
		String fdCreateDate2 = DateUtil.convertDateToString(DateUtil.convertStringToDate(mainForm.getFdCreateDate(), "date", request.getLocale()), "date", request.getLocale());
		mainForm.setFdCreateDate(fdCreateDate2);
	}

    /**
	 * @description:供应商作废
	 */
    public ActionForward invalidateAll(ActionMapping mapping, ActionForm form,
	    HttpServletRequest request, HttpServletResponse response)
	    throws Exception {
	// Paired with the call before each return to time the whole action.
	TimeCounter.logCurrentTime("Action-invalidateAll", true, getClass());
	KmssMessages messages = new KmssMessages();
	try {
	    // Only POST is accepted; any other method throws, is recorded as an error and leads to the
	    // failure forward.
	    if (!request.getMethod().equals("POST")) {
		throw new UnexpectedRequestException();
	    } else {
		// List_Selected holds the ids of the checked rows; if it is absent nothing changes and the
		// success forward is used.
		String[] ids = request.getParameterValues("List_Selected");
		if (ids != null) {
		    for (int i = 0; i < ids.length; i++) {
			KmProviderMain kmProviderMain = (KmProviderMain) getServiceImp(
				request).findByPrimaryKey(ids[i]);
				// false marks the provider as void.
				kmProviderMain.setFdIsvalidate(Boolean.valueOf(false));
				// A log entry is written only when logging is allowed for this operation and
				// model, recording the flag going from true to false.
				if (UserOperHelper.allowLogOper(
						"invalidateAll",
						getServiceImp(request).getModelName())) {
					UserOperContentHelper
							.putUpdate(kmProviderMain)
							.putSimple(
									"fdIsvalidate", Boolean.valueOf(true), Boolean.valueOf(false));
				}
			// Records are updated one by one; an exception ends the loop and the error is
			// collected for the failure forward.
			getServiceImp(request).update(kmProviderMain);
		    }
		}
	    }
	} catch (Exception e) {
	    messages.addError(e);
	}
	// The messages are saved for the result page whichever forward is then chosen.
	KmssReturnPage.getInstance(request).addMessages(messages).addButton(
		1).save(request);
	TimeCounter.logCurrentTime("Action-invalidateAll", false, getClass());
	if (messages.hasError()) {
	    return getActionForward("failure", mapping, form, request, response);
	} else {
	    return getActionForward("success", mapping, form, request, response);
	}
    }
    /**
	 * @description:取消供应商作废
	 */
    public ActionForward validateAll(ActionMapping mapping, ActionForm form,
	    HttpServletRequest request, HttpServletResponse response)
	    throws Exception {
	TimeCounter.logCurrentTime("Action-validateAll", true, getClass());
	KmssMessages messages = new KmssMessages();
	try {
	    if (!request.getMethod().equals("POST")) {
		throw new UnexpectedRequestException();
	    } else {
		String[] ids = request.getParameterValues("List_Selected");
		if (ids != null) {
		    for (int i = 0; i < ids.length; i++) {
			KmProviderMain kmProviderMain = (KmProviderMain) getServiceImp(
				request).findByPrimaryKey(ids[i]);
				// Reverses invalidateAll: true makes the provider valid again, and the log records
				// false to true.
				kmProviderMain.setFdIsvalidate(Boolean.valueOf(true));
				if (UserOperHelper.allowLogOper(
						"validateAll",
						getServiceImp(request).getModelName())) {
					UserOperContentHelper
							.putUpdate(kmProviderMain)
							.putSimple(
									"fdIsvalidate", Boolean.valueOf(false), Boolean.valueOf(true));
				}
			getServiceImp(request).update(kmProviderMain);
		    }
		}
	    }
	} catch (Exception e) {
	    messages.addError(e);
	}
	KmssReturnPage.getInstance(request).addMessages(messages).addButton(
		1).save(request);
	TimeCounter.logCurrentTime("Action-validateAll", false, getClass());
	if (messages.hasError()) {
	    return getActionForward("failure", mapping, form, request, response);
	} else {
	    return getActionForward("success", mapping, form, request, response);
	}
    }
    
    /**导入
     */
    public ActionForward saveExcel(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
		throws Exception {
		try {
			Boolean isUpdate = false;
			// "true" or "on" (a checked checkbox) turns on update mode; any other value, including
			// a missing one, leaves it off.
			String isUpdateStr = request.getParameter("isUpdate");
			if("true".equals(isUpdateStr) || "on".equals(isUpdateStr)){
				isUpdate = true;
			}
			KmProviderMainForm mainForm = (KmProviderMainForm) form;
			FormFile file = mainForm.getFile();
			// The service reads and saves the file and reports the outcome as a JSON object.
			JSONObject result = ((IKmProviderMainService)getServiceImp(request)).saveExcel(file, isUpdate);
			
			response.setCharacterEncoding("UTF-8");
			// The result is written as a script calling parent.callback, so the parent window of
			// the page receiving this response gets the JSON.
			response.getWriter()
				.write("<script>parent.callback("
						+ result.toString()
						+ ");</script>");
		} catch (Exception e) {
			// On failure the error is only printed and nothing is written to the response.
			e.printStackTrace();
		}
		// null means no forward; the response is already complete.
		return null;
		}
}
