/*
 * Serves the web requests for fragment sets kept in a simple category tree. It builds new and
 * loaded edit forms, filters list queries by category, name and keyword, and shows or edits single
 * history versions. It also lists the form-template histories that use a fragment-set history and
 * merges that fragment set into the template histories a user selects. Request parameters are
 * turned into HQLInfo queries or service lookups, and the results go back as request attributes
 * and a named forward. Errors are gathered in KmssMessages, saved through KmssReturnPage and sent
 * to the "failure" forward; the services are looked up on first use and kept in fields.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.actions;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.actions.SimpleCategoryNodeAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IDocSubjectModel;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.simplecategory.service.ISysSimpleCategoryService;
import com.selnotix.kmss.sys.xform.base.model.BaseFormTemplateHistory;
import com.selnotix.kmss.sys.xform.base.model.EditionManager;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplateHistory;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTempateJspUpdateService;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateHistoryService;
import com.selnotix.kmss.sys.xform.fragmentSet.exception.FragmentSetRefException;
import com.selnotix.kmss.sys.xform.fragmentSet.forms.SysFormFragmentSetForm;
import com.selnotix.kmss.sys.xform.fragmentSet.forms.SysFormFragmentSetHistoryForm;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SynchronousStatus;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSet;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSetCategory;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSetHistory;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSetTemplate;
import com.selnotix.kmss.sys.xform.fragmentSet.service.ISynchronousStatusService;
import com.selnotix.kmss.sys.xform.fragmentSet.service.ISysFormFragmentSetCategoryService;
import com.selnotix.kmss.sys.xform.fragmentSet.service.ISysFormFragmentSetHistoryService;
import com.selnotix.kmss.sys.xform.fragmentSet.service.ISysFormFragmentSetScopeService;
import com.selnotix.kmss.sys.xform.fragmentSet.service.ISysFormFragmentSetService;
import com.selnotix.kmss.sys.xform.fragmentSet.service.ISysFormFragmentSetTemplateService;
import com.selnotix.kmss.sys.xform.fragmentSet.service.meger.SynchronousContext;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Builds on SimpleCategoryNodeAction, which supplies the list and edit flows; this class gives it
 * the category service and the "docCategory" parent property that those flows need.
 */
public class SysFormFragmentSetAction extends SimpleCategoryNodeAction {

	private static final Log logger = LogFactory.getLog(SysFormFragmentSetAction.class);

	/**
	 * Holds the fragment-set service once getServiceImp has loaded it. Like the other service
	 * fields it is null until its getter first runs, so code should read it through the getter.
	 */
	protected ISysFormFragmentSetService xFormFragmentSetService;

	protected ISysFormFragmentSetCategoryService sysFormFragmentSetCategoryService;

	protected ISysFormFragmentSetHistoryService sysFormFragmentSetHistoryService;

	protected ISysFormFragmentSetScopeService sysFormFragmentSetScopeService;

	protected ISysFormTemplateHistoryService sysFormTemplateHistoryService;

	protected ISynchronousStatusService synchronousStatusService;

	private ISysFormFragmentSetTemplateService fragmentSetTemplateService;

	private ISysFormTempateJspUpdateService sysFormTempateJspUpdateService;

	/**
	 * Ignores the request and fetches the "xFormFragmentSetService" bean through the action's
	 * getBean on the first call, then returns the cached instance on later calls.
	 */
	@Override
	protected ISysFormFragmentSetService getServiceImp(HttpServletRequest request) {
		if (xFormFragmentSetService == null) {
		xFormFragmentSetService = (ISysFormFragmentSetService) getBean("xFormFragmentSetService");
		}
		return xFormFragmentSetService;
	}

	/**
	 * Also returned by getSysSimpleCategoryService, so the inherited category-tree code uses this
	 * same fragment-set category service.
	 */
	public ISysFormFragmentSetCategoryService getSysFormFragmentSetCategoryService() {
		if (sysFormFragmentSetCategoryService == null) {
			sysFormFragmentSetCategoryService = (ISysFormFragmentSetCategoryService) getBean(
					"xFormFragmentSetCategoryService");
		}
		return sysFormFragmentSetCategoryService;
	}

	/**
	 * Looks the bean up through SpringBeanUtil, where the two getters above use the action's own
	 * getBean.
	 */
	public ISysFormFragmentSetHistoryService getSysFormFragmentSetHistoryService() {
		if (sysFormFragmentSetHistoryService == null) {
			sysFormFragmentSetHistoryService = (ISysFormFragmentSetHistoryService) SpringBeanUtil.getBean(
					"sysFormFragmentSetHistoryService");
		}
		return sysFormFragmentSetHistoryService;
	}

	public ISysFormFragmentSetScopeService getSysFormFragmentSetScopeService() {
		if (sysFormFragmentSetScopeService == null) {
			sysFormFragmentSetScopeService = (ISysFormFragmentSetScopeService) SpringBeanUtil.getBean("sysFragmentSetScopeService");
		}
		return sysFormFragmentSetScopeService;
	}

	private ISysFormTemplateHistoryService getSysFormTemplateHistoryService() {
		if (sysFormTemplateHistoryService == null) {
			sysFormTemplateHistoryService = (ISysFormTemplateHistoryService) SpringBeanUtil.getBean(
					"sysFormTemplateHistoryService");
		}
		return sysFormTemplateHistoryService;
	}

	public ISynchronousStatusService getSynchronousStatusService() {
		if (synchronousStatusService == null) {
			synchronousStatusService = (ISynchronousStatusService) SpringBeanUtil.getBean(
					"synchronousStatusService");
		}
		return synchronousStatusService;
	}

	public ISysFormFragmentSetTemplateService getFragmentSetTemplateService() {
		if (fragmentSetTemplateService == null) {
			fragmentSetTemplateService = (ISysFormFragmentSetTemplateService) SpringBeanUtil.getBean("sysFragmentSetTemplateService");
		}
		return fragmentSetTemplateService;
	}

	/**
	 * Prepares a blank form for a new fragment set and fills in its category. For example, if the
	 * form has no category and the request carries categoryId=abc, the reset form gets
	 * fdCategoryId abc and that category's fdName.
	 */
	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		SysFormFragmentSetForm sysFormFragmentSetForm = (SysFormFragmentSetForm) form;
		String tempCategoryId = sysFormFragmentSetForm.getFdCategoryId();// 重置表单前先缓存分类ID
		// reset clears fdCategoryId, which is why the value was read into tempCategoryId just
		// before this call.
		sysFormFragmentSetForm.reset(mapping, request);
		// A category already set on the form wins over the categoryId request parameter.
		String categoryId = StringUtil.isNotNull(tempCategoryId) ? tempCategoryId
				: request.getParameter("categoryId");
		// 更新分类名称
		ISysFormFragmentSetCategoryService sysFormFragmentSetCategoryService = getSysFormFragmentSetCategoryService();
		// With no category from either source, the category id and name stay as reset left them.
		if (StringUtil.isNotNull(categoryId)) {
			SysFormFragmentSetCategory sysFormFragmentSetCategory = (SysFormFragmentSetCategory) sysFormFragmentSetCategoryService
					.findByPrimaryKey(categoryId);
			sysFormFragmentSetForm.setFdCategoryId(categoryId);
			sysFormFragmentSetForm.setFdCategoryName(sysFormFragmentSetCategory
					.getFdName());
		}
		return sysFormFragmentSetForm;
	}

	/**
	 * Loads the fragment set named by the fdId parameter into the form. It then copies the scope
	 * id and name from the latest history, because scope is looked up by a history id and not by
	 * the fragment set id.
	 */
	@Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		form.reset(mapping, request);
		SysFormFragmentSetForm rtnForm = null;
		String id = request.getParameter("fdId");
		if (!StringUtil.isNull(id)) {
			SysFormFragmentSet model = (SysFormFragmentSet) getServiceImp(request)
					.findByPrimaryKey(id, null, true);
			// The find is recorded in the operation log only when allowLogOper permits
			// "Action_Find" for this model class.
			if (UserOperHelper.allowLogOper("Action_Find", SysFormFragmentSet.class.getName())) {
				UserOperContentHelper.putFind(model);
			}
			if (model != null) {
				rtnForm = (SysFormFragmentSetForm) getServiceImp(
						request).convertModelToForm((IExtendForm) form, model,
						new RequestContext(request));

				SysFormFragmentSet sysFormFragmentSet=model;
				List<SysFormFragmentSetHistory> hbmHistries = sysFormFragmentSet.getHbmHistries();
				// When the fragment set has no histories, the scope fields keep whatever
				// convertModelToForm set.
				if (!ArrayUtil.isEmpty(hbmHistries)) {
					SysFormFragmentSetHistory lastHistory=(SysFormFragmentSetHistory) EditionManager.getLastHistory(hbmHistries);

					// The returned map is read by its "fdScopeId" and "fdScopeName" keys.
					Map<String, String> findScopeIdAndName = getSysFormFragmentSetScopeService().findScopeIdAndName(lastHistory.getFdId());

					rtnForm.setFdScopeId(findScopeIdAndName.get("fdScopeId"));
					rtnForm.setFdScopeName(findScopeIdAndName.get("fdScopeName"));

				}

			}
		}
		// A blank fdId and an id with no matching record both end here as NoRecordException.
		if (rtnForm == null) {
			throw new NoRecordException();
		}
		request.setAttribute(getFormName(rtnForm, request), rtnForm);
	}	

	/**
	 * Adds this action's filters to the list query that the parent class built, in this order:
	 * category, name, keyword, then the generic criteria.
	 */
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		String whereBlock = hqlInfo.getWhereBlock();
		// Puts a " 1=1 " placeholder in an empty where block, so every later clause can start with
		// " and ".
		if (StringUtil.isNull(whereBlock)) {
			whereBlock = " 1=1 ";
			hqlInfo.setWhereBlock(whereBlock);
		}
		String categoryId = request.getParameter("categoryId");
		String modelName = getServiceImp(request).getBaseDao().getModelName();
		hqlInfo.setModelName(modelName);
		// The category filter matches on the hierarchy id with wildcards on both sides, so
		// subcategories are included. For example, categoryId c1 binds :fdHierarchyId to "%c1%",
		// which matches any hierarchy path that contains c1.
		if (StringUtil.isNotNull(categoryId)) {
			String hql = hqlInfo.getWhereBlock();
			hql = StringUtil
					.linkString(
							hql,
							" and ",
							"sysFormFragmentSet.docCategory.fdHierarchyId like :fdHierarchyId ");
			hqlInfo.setParameter("fdHierarchyId", new StringBuilder("%").append(categoryId).append("%").toString());
			hqlInfo.setWhereBlock(hql);
		}
		
		// The remaining clauses are added to this buffer and written back to hqlInfo in one step,
		// after the category clause has already been stored.
		StringBuffer sb = new StringBuffer(hqlInfo.getWhereBlock());
		
		// 按名称搜索
		String fdName = request.getParameter("fdSearchName");
		// fdSearchName matches fdName as a case-sensitive substring, while q.keyword below
		// compares both sides in upper case.
		if (StringUtil.isNotNull(fdName)) {
			sb.append(" and fdName like :fdName");
			hqlInfo.setParameter("fdName", new StringBuilder("%").append(fdName).append("%").toString());
		}

		// The keyword filter binds its own :fdKeyword parameter, so fdSearchName and q.keyword
		// can both be applied together.
		if(StringUtil.isNotNull(request.getParameter("q.keyword"))) {
			sb.append(" and UPPER(fdName) like UPPER(:fdKeyword) ");
			hqlInfo.setParameter("fdKeyword", new StringBuilder("%").append(request.getParameter("q.keyword")).append("%").toString());
		}
		
		String fdMainModelName = request.getParameter("fdModelName");
		if (StringUtil.isNotNull(fdMainModelName)) {
		}
		
		hqlInfo.setWhereBlock(sb.toString());
		
		// 按筛选条件过滤
		CriteriaValue cv = new CriteriaValue(request);
		// Adds the criteria that CriteriaValue reads from the request onto the where block already
		// built, using SysFormFragmentSet as the model.
		CriteriaUtil.buildHql(cv, hqlInfo, SysFormFragmentSet.class);
	}

	/**
	 * Shows one history version read-only. Any load error, including NoRecordException, becomes a
	 * failure page with a single return button.
	 */
	public ActionForward viewHistory(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-viewHistory", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			historyVersionLoadActionForm(mapping, form, request, response);
		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-viewHistory", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("historyView", mapping, form, request,
					response);
	}

	/**
	 * Loads a fragment-set history by fdId through the fragment-set service, passing the history
	 * model name explicitly. The scope comes from this history's own id, not from the latest
	 * history as in loadActionForm.
	 */
	private void historyVersionLoadActionForm(ActionMapping mapping,
											  ActionForm form, HttpServletRequest request,
											  HttpServletResponse response) throws Exception {
		form.reset(mapping, request);
		SysFormFragmentSetHistoryForm rtnForm = null;
		String id = request.getParameter("fdId");
		if (!StringUtil.isNull(id)) {
			IBaseModel model = getServiceImp(request)
					.findByPrimaryKey(
							id,
							"com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSetHistory",
							true);
			if (model != null) {
				rtnForm = (SysFormFragmentSetHistoryForm) getServiceImp(request)
						.convertModelToForm((IExtendForm) form, model,
								new RequestContext(request));

				SysFormFragmentSetHistory sysFormFragmentSetHistory=(SysFormFragmentSetHistory)model;
				Map<String, String> findScopeIdAndName = getSysFormFragmentSetScopeService().findScopeIdAndName(sysFormFragmentSetHistory.getFdId());

				rtnForm.setFdScopeId(findScopeIdAndName.get("fdScopeId"));
				rtnForm.setFdScopeName(findScopeIdAndName.get("fdScopeName"));

			}
		}
		if (rtnForm == null) {
			throw new NoRecordException();
		}
		request.setAttribute(getFormName(rtnForm, request), rtnForm);
	}

	/**
	 * Uses the same loader as viewHistory; only the success forward is different ("historyEdit").
	 */
	public ActionForward editHistory(ActionMapping mapping, ActionForm form,
									 HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-editHistory", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			historyVersionLoadActionForm(mapping, form, request, response);
		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-editHistory", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("historyEdit", mapping, form, request,
				response);
	}

	/**
	 * Saves a fragment set or one of its histories through the fragment-set service. On success it
	 * shows a page whose back button returns to the matching edit screen.
	 */
	@Override
	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-update", true, getClass());
		KmssMessages messages = new KmssMessages();
		String id = "";
		try {
			// Any method other than POST is rejected before anything is saved.
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			// The id is read before update runs, so the back link points to the record that was
			// just edited.
			id = ((IExtendForm) form).getFdId();
			getServiceImp(request).update((IExtendForm) form,
					new RequestContext(request));

		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-update", false, getClass());
		// On error it goes back to the "edit" forward with the messages attached, instead of a
		// failure page.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.save(request);
			return getActionForward("edit", mapping, form, request, response);
		}
		String url="";
		// The form type decides the back link: SysFormFragmentSetForm leads to the fragment set's
		// edit page, and any other form leads to the history's editHistory page.
		if (form instanceof SysFormFragmentSetForm) {
			url = new StringBuilder("/sys/xform/fragmentSet/xFormFragmentSet.do?method=edit&fdId=").append(id).toString();

		} else {
			url = new StringBuilder("/sys/xform/fragmentSet/history/xFormFragmentSetHistory.do?method=editHistory&fdId=").append(id).toString();

		}
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton("button.back", url, false)
				.addButton(0)
				.save(request);
		return getActionForward("success", mapping, form, request, response);
	}

	/** 查看模板引用列表 **/
	public ActionForward getTemplateRefFragmentSet(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-getTemplateRefFragmentSet", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		try {
			HQLInfo hqlInfo = buildPageHQLInfo(request);
			String fdFragmentSetId = request.getParameter("fdFragmentSetId");// 片段集id
			String isHistory = request.getParameter("isHistory");
			SysFormFragmentSetHistory sysFormFragmentSetHistory = null;
			List<String> idsList = new ArrayList<String>();
			List<SysFormTemplateHistory> sysFormTemplateHistorys = new ArrayList<>();
			if ("false".equals(isHistory)) {
				SysFormFragmentSet sysFormFragmentSet = (SysFormFragmentSet) getServiceImp(request)
						.findByPrimaryKey(fdFragmentSetId);
				List histories = sysFormFragmentSet.getHbmHistries();
				sysFormFragmentSetHistory = (SysFormFragmentSetHistory)EditionManager
						.getLastHistory(histories);
			} else {
				sysFormFragmentSetHistory = (SysFormFragmentSetHistory)getSysFormFragmentSetHistoryService()
						.findByPrimaryKey(fdFragmentSetId, SysFormFragmentSetHistory.class.getName(), true);
			}
			// The resolved history id is the key used both for the status records written here and
			// for the status lookups in getDetailInfo.
			String fragmentSetHistoryId = sysFormFragmentSetHistory.getFdId();
			sysFormTemplateHistorys = sysFormFragmentSetHistory.getSysFormTemplateHistorys();
			// A status of "1" is written for every referencing template history, not only for the
			// rows on the requested page.
			for (int i = 0; i < sysFormTemplateHistorys.size(); i++) {
				String fdId = sysFormTemplateHistorys.get(i).getFdId();
				idsList.add(fdId);
				// 更新同步状态
				this.getSynchronousStatusService().addStatus(fragmentSetHistoryId, fdId, "1");
			}
			hqlInfo.setModelName(SysFormTemplateHistory.class.getName());
			// An empty id list gets the where block "1 != 1", so the page comes back empty without
			// building an "in ()" clause.
			if (!ArrayUtil.isEmpty(idsList)) {
				hqlInfo.setWhereBlock("fdId in (:ids) ");
				hqlInfo.setParameter("ids", idsList);
			} else {
				hqlInfo.setWhereBlock("1 != 1 ");
			}

			Page page = getSysFormTemplateHistoryService().findPage(hqlInfo);

			// Fills the display maps for exactly the rows on this page before the page is exposed
			// as "queryPage".
			getDetailInfo(page, request, fragmentSetHistoryId);
			request.setAttribute("queryPage", page);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-getTemplateRefFragmentSet", false, this.getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("refList");
		}
	}

	/**
	 * Builds four maps keyed by template-history id for the list page: subject, version label,
	 * view link and sync status. Every row gets a version, link and subject entry, while a status
	 * entry is added only when one exists.
	 */
	private void getDetailInfo(Page page, HttpServletRequest request, String fragmentSetHistoryId) throws Exception {
		// 查找模版历史信息
		List<SysFormTemplateHistory> sysFormTemplateHistorys = page.getList();
		if (UserOperHelper.allowLogOper("getTemplateRefFragmentSet", SysFormTemplateHistory.class.getName())) {
			UserOperContentHelper.putFinds(sysFormTemplateHistorys);
		}
		// 主题
		Map<String, String> subjectMap = new HashMap<String, String>();
		// 版本
		Map<String, String> versionMap = new HashMap<String, String>();
		// 链接
		Map<String, String> urlMap = new HashMap<String, String>();
		// 状态
		Map<String, String> statusMap = new HashMap<String, String>();
		for (SysFormTemplateHistory sysFormTemplateHistory : sysFormTemplateHistorys) {
			IBaseModel model = null;
			String templateHistoryId = sysFormTemplateHistory.getFdId();
			SynchronousStatus status = getSynchronousStatusService()
							.findSynchronousStatusById(fragmentSetHistoryId, templateHistoryId);
			// Rows with no stored status are simply missing from statusMap.
			if (status != null) {
				statusMap.put(templateHistoryId, status.getStatus());
			}
			// 获取片段集模版关系表
			List fragSetTemp = getFragmentSetTemplateService().
					findByTemplateHistoryId(templateHistoryId);
			// 获取模块数据
			String fdMainModelName = "";
			// Only the first fragment-set/template relation is used for the main model name; with
			// none, the link carries an empty fdMainModelName.
			if (fragSetTemp.size() > 0) {
				SysFormFragmentSetTemplate obj = (SysFormFragmentSetTemplate) fragSetTemp.get(0);
				fdMainModelName = obj.getMainModelName();
			}

			// The label is "v" plus the template edition; for example, edition 3 becomes "v3".
			versionMap.put(sysFormTemplateHistory.getFdId(), "v" + sysFormTemplateHistory.getFdTemplateEdition());
			String actionUrl = "/sys/xform/base/sys_form_template_history/sysFormTemplateHistory.do";
			// The link ends with "versionType=", which gets "new" appended for the latest template
			// version and stays empty otherwise.
			actionUrl += "?method=view&fdId=" + sysFormTemplateHistory.getFdId() + "&fdModelTemplateId=" +
					sysFormTemplateHistory.getFdModelId() + "&fdMainModelName=" + fdMainModelName + "&versionType=";
			boolean isLatest = getServiceImp(request)
					.isLatestSysFormTemplateHistoryVersion(sysFormTemplateHistory);
			if (isLatest) {
				actionUrl += "new";
			}
			urlMap.put(sysFormTemplateHistory.getFdId(), actionUrl);
			// Loads the owning document through fdModelId and the template's model name. Any
			// exception is logged at debug level and leaves model null, so that row shows the
			// placeholder subject instead of failing the whole page.
			try {
				SysFormTemplate fdTemplate = sysFormTemplateHistory.getFdTemplate();
				model = getSysFormTemplateHistoryService().findByPrimaryKey(sysFormTemplateHistory.getFdModelId(),
						fdTemplate.getFdModelName(), true);
			} catch (Exception e) {
				logger.debug(
						new StringBuilder(String.valueOf(sysFormTemplateHistory.getFdId())).append("所在模块:")
								.append(sysFormTemplateHistory.getFdModelName())
								.append("已经被移除,忽略......").toString(),
						e);
			}
			if (model != null){
				String docSubject = getDocSubject(model);
				// The subject is XML-escaped before it is placed in the request for page output.
				subjectMap.put(sysFormTemplateHistory.getFdId(), StringUtil.XMLEscape(docSubject));
			}
			else {
				// Rows whose owning document could not be loaded get a fixed placeholder subject.
				subjectMap.put(sysFormTemplateHistory.getFdId(), "【模板不存在】");
			}

		}
		request.setAttribute("subjectMap", subjectMap);

		request.setAttribute("versionMap", versionMap);

		request.setAttribute("urlMap", urlMap);

		request.setAttribute("statusMap", statusMap);

	}

	/**
	 * Regenerates the JSPs for the template ids given in fdId, separated by ";". For example,
	 * "a;b" passes ["a","b"] to updateTemplateJspByIds.
	 */
	public ActionForward rebuildJsp(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-rebuildJsp", true, getClass());
		KmssMessages messages = new KmssMessages();

		try {
			String fdId = request.getParameter("fdId") != null ? request
					.getParameter("fdId") : "";
			List<String> list = new ArrayList<String>();
			if (fdId != null) {
				for (String id : fdId.split(";")) {
					list.add(id);
				}
			}
			// 重新生成模板JSP
			getSysFormTempateJspUpdateService().updateTemplateJspByIds(list);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-rebuildJsp", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			// The reply is a bare true or false written to the response body. The error messages
			// are still saved for a return page.
			response.getWriter().print(false);
		} else {
			response.getWriter().print(true);
		}
		// Returns null because the response has already been written, so there is no forward.
		return null;
	}

	private ISysFormTempateJspUpdateService getSysFormTempateJspUpdateService() {
		if (sysFormTempateJspUpdateService == null) {
			sysFormTempateJspUpdateService = (ISysFormTempateJspUpdateService) getBean(
					"sysFormTempateJspUpdateService");
		}
		return sysFormTempateJspUpdateService;
	}
	/**
	 * 获取主文档主题
	 * 
	 * @param mainModel
	 * @return
	 */
	private String getDocSubject(IBaseModel mainModel) {
		if (mainModel instanceof IDocSubjectModel) {
			return ((IDocSubjectModel) mainModel).getDocSubject();
		}
		String className = ModelUtil.getModelClassName(mainModel);
		SysDictModel sysDictModel = SysDataDict.getInstance().getModel(
				className);
		if (sysDictModel != null) {
			String displayProperty = sysDictModel.getDisplayProperty();
			// If reading the dictionary display property fails, the exception is discarded and the
			// lookup falls through to the generic property names.
			if (StringUtil.isNotNull(displayProperty)) {
				try {
					return (String) PropertyUtils.getSimpleProperty(mainModel,
							displayProperty);
				} catch (Exception e) {
				}
			}
		}
		try {
			return (String) PropertyUtils.getSimpleProperty(mainModel,
					"docSubject");
		} catch (Exception e1) {
			try {
				return (String) PropertyUtils.getSimpleProperty(mainModel,
						"fdName");
			} catch (Exception e) {
				return null;
			}
		}
	}

	/**
	 * Builds a paging query from the pageno, rowsize, orderby and ordertype parameters. Without
	 * them it uses page 0 and the configured row size. A non-numeric pageno or rowsize makes
	 * Integer.parseInt throw NumberFormatException, which the calling methods catch and turn into
	 * a failure page.
	 */
	private HQLInfo buildPageHQLInfo(HttpServletRequest request) {
		String s_pageno = request.getParameter("pageno");
		String s_rowsize = request.getParameter("rowsize");
		String orderby = request.getParameter("orderby");
		String ordertype = request.getParameter("ordertype");
		// 排序字段直接拼入HQL，只允许字段名形式
		if (orderby != null && !orderby.matches("[\\w.,\\s]*")) {
			orderby = null;
		}
		boolean isReserve = false;
		if (ordertype != null && ordertype.equalsIgnoreCase("down")) {
			isReserve = true;
		}
		int pageno = 0;
		int rowsize = SysConfigParameters.getRowSize();

		if (s_pageno != null && s_pageno.length() > 0) {
			pageno = Integer.parseInt(s_pageno);
		}
		if (s_rowsize != null && s_rowsize.length() > 0) {
			rowsize = Integer.parseInt(s_rowsize);
		}
		// " desc" is appended only when ordertype is "down" (in any letter case) and an order
		// field survived the check. For example, orderby=fdName with ordertype=down gives "fdName
		// desc".
		if (isReserve && StringUtil.isNotNull(orderby)) {
			orderby = orderby + " desc";
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setOrderBy(orderby);
		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(rowsize);
		return hqlInfo;
	}

	/**
	 * Runs the inherited list logic to fill the request, then returns the "data" forward in place
	 * of the one list chose.
	 */
	public ActionForward data(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		super.list(mapping, form, request, response);
		return getActionForward("data", mapping, form, request, response);
	}

	@Override
	public ISysSimpleCategoryService getSysSimpleCategoryService() {
		return (ISysSimpleCategoryService) getSysFormFragmentSetCategoryService();
	}

	/**
	 * Names the fragment set's link to its category; the category filter in changeFindPageHQLInfo
	 * goes through the same docCategory path.
	 */
	@Override
	protected String getParentProperty() {
		return "docCategory";
	}

	/**
	 * Deletes one fragment set by its fdId. The return page is saved on success and on error
	 * alike, and only the forward differs.
	 */
	@Override
	public ActionForward delete(ActionMapping mapping, ActionForm form,
								HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-delete", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// Only GET is accepted here, unlike update and synchronous, which require POST.
			if (!request.getMethod().equals("GET")) {
				throw new UnexpectedRequestException();
			}
			String id = request.getParameter("fdId");
			// A blank fdId is reported as NoRecordException without calling the service.
			if (StringUtil.isNull(id)) {
				messages.addError(new NoRecordException());
			} else {
				getServiceImp(request).delete(id);
			}
		} catch (FragmentSetRefException e){
			messages.addError(e);
		}catch (Exception e) {
			messages.addError(e);
		}

		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(0).save(request);
		TimeCounter.logCurrentTime("Action-delete", false, getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}

	/*
	 * 获取片段集历史列表，参数fdId为片段集的id，isHistory为true时为片段集历史的id
	 */
	public ActionForward getFragmentSetHistory(ActionMapping mapping,
											   ActionForm form, HttpServletRequest request,
											   HttpServletResponse response) throws Exception {
		// Lists every history of one fragment set, one page at a time.
		TimeCounter.logCurrentTime("Action-getFragmentSetHistory", true,
				this.getClass());
		KmssMessages messages = new KmssMessages();
		try {
			HQLInfo hqlInfo = buildPageHQLInfo(request);
			String fdFragmentSetId = request.getParameter("fdId");// 片段集id
			String isHistory = request.getParameter("isHistory");
			// 传参为片段集历史,则取对应的fragmentSet
			if ("true".equals(isHistory)) {
				SysFormFragmentSetHistory sysFormFragmentSetHistory = (SysFormFragmentSetHistory) getSysFormFragmentSetHistoryService()
						.findByPrimaryKey(fdFragmentSetId,
								SysFormFragmentSetHistory.class, true);
				SysFormFragmentSet sysFormFragmentSet = sysFormFragmentSetHistory
						.getSysFormFragmentSet();
				fdFragmentSetId = sysFormFragmentSet.getFdId();
			}
			// The model name set just below names SysFormFragmentSetHistory as the queried entity,
			// even though the template-history service runs the page query.
			hqlInfo
					.setWhereBlock("sysFormFragmentSet.fdId = :fdFragmentSetId");
			hqlInfo.setModelName(SysFormFragmentSetHistory.class.getName());
			hqlInfo.setParameter("fdFragmentSetId", fdFragmentSetId);
			Page page = getSysFormTemplateHistoryService().findPage(hqlInfo);
			request.setAttribute("queryPage", page);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-getFragmentSetHistory", false,
				this.getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("historyList");
		}
	}


	/*
	 * 将片段集同步到所选的引用模版
	 */
	public ActionForward synchronous(ActionMapping mapping, ActionForm form,
									 HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Merges one fragment-set history into the template histories the user selected, then
		// records the sync status for each target. The call must be a POST. Both the merge outcome
		// and any thrown error decide the forward.
		TimeCounter.logCurrentTime("Action-synchronous", true, getClass());
		KmssMessages messages = new KmssMessages();
		SynchronousContext synchronousContext = new SynchronousContext();
		try {
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			// 是否同步至最新模版&&前端JSP
			String isSynchronousNewVersion = request.getParameter("isSynchronousNewVersion");
			// The isSynchronousNewVersion flag is passed to the context exactly as it came in the
			// request.
			synchronousContext.setSynchronousNewVersion(isSynchronousNewVersion);
			String[] ids = request.getParameterValues("List_Selected");
			List sysFormTemplateHistorys = new ArrayList();
			// Each selected value is loaded as a SysFormTemplateHistory and becomes one merge
			// target.
			for (String id : ids) {
				IBaseModel templateHistory = getSysFormTemplateHistoryService()
						.findByPrimaryKey(id, SysFormTemplateHistory.class.getName(), true);
				sysFormTemplateHistorys.add(templateHistory);
			}
			// 描述片段集历史信息
			String fdId = request.getParameter("fdId");
			String isHistory = request.getParameter("isHistory");
			IBaseModel fragmentSetHistory = null;
			// As in getTemplateRefFragmentSet, only "false" makes fdId a fragment-set id, which is
			// resolved to its latest history; any other value treats fdId as a history id.
			if ("false".equals(isHistory)) {
				SysFormFragmentSet fragmentSet = (SysFormFragmentSet) getServiceImp(request).findByPrimaryKey(fdId);
				fragmentSetHistory = EditionManager.getLastHistory(fragmentSet.getHbmHistries());
			} else {
				fragmentSetHistory = getSysFormFragmentSetHistoryService().findByPrimaryKey(fdId,
						SysFormFragmentSetHistory.class, true);
			}
			synchronousContext.setSrc(fragmentSetHistory);
			// 描述模版历史信息（集合）
			synchronousContext.setTargets(sysFormTemplateHistorys);
			String fdRefId = request.getParameter("fdRefId");
			String isLatest = request.getParameter("isLatest");
			// When isLatest is "true", fdRefId is read as a fragment-set id and replaced by the id
			// of that set's latest history. Otherwise it is passed through unchanged.
			if ("true".equals(isLatest)) {
				SysFormFragmentSet fragmentSet = (SysFormFragmentSet) getServiceImp(request).findByPrimaryKey(fdRefId);
				BaseFormTemplateHistory latest = EditionManager.getLastHistory(fragmentSet.getHbmHistries());
				fdRefId = latest.getFdId();
			}
			synchronousContext.setFdRefId(fdRefId);
			getServiceImp(request).updateSynchronous(synchronousContext);
			// Runs after updateSynchronous, because the status records are built from the context
			// that the merge has filled in.
			this.getSynchronousStatusService().addOrUpdateBySynchronousContext(synchronousContext);
			if (logger.isInfoEnabled()) {
				logger.info("synchronous is end");
			}
		} catch (Exception e) {
			logger.error("action synchronous error", e);
			messages.addError(e);
		}

		// The return page is saved here with button 1. The conflict errors below are added to the
		// same messages object after this save.
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(1).save(request);

		// 同步异常信息
		if (!synchronousContext.isSuccess()) {
			// Each conflict key produces one error, made by joining every non-null map value in
			// its list in iteration order. For example, a list holding {a:"x"} and {b:"y"} gives
			// the message "xy".
			for (Map.Entry<String, List<Map<String, String>>> entry : synchronousContext.getConflictMap().entrySet()) {
				String mapKey = entry.getKey();
				List<Map<String, String>> mapValue = entry.getValue();
				StringBuilder strmsg = new StringBuilder();
				if (!CollectionUtils.isEmpty(mapValue)) {
					for (int i = 0; i < mapValue.size(); i++) {
						if (mapValue.get(i) != null) {
							for (Map.Entry<String, String> entryMs : mapValue.get(i).entrySet()) {
								String resultMs = entryMs.getValue();
								strmsg.append(resultMs);
							}
						}
					}
				}
				logger.error("action synchronous error" + strmsg);
				messages.addError(new RuntimeException(strmsg.toString()));
			}
		}
		TimeCounter.logCurrentTime("Action-synchronous", false, getClass());
		// Success needs both no collected errors and a context that reports success. A merge with
		// conflicts but no exception still goes to "failure".
		if (!messages.hasError() && synchronousContext.isSuccess()) {
			return getActionForward("success", mapping, form, request, response);
		}
		return getActionForward("failure", mapping, form, request, response);
	}
}
