/*
 * Web action for asset application documents filed under apply templates. It lists, filters,
 * creates, loads, prints and batch-deletes applications. The template found by createNewForm or
 * loadActionForm is kept in a field, which getUrlByParameters(String) reads later. Search filters
 * come from request parameters, which are also copied back into request attributes for the page.
 * loadAssetApplyTemplate answers with the plain-text add URL for a template's apply type,
 * view4Base redirects to the concrete record's view URL, and services are looked up lazily from
 * the bean container.
 */
package com.selnotix.kmss.km.asset.actions;

import com.selnotix.kmss.common.actions.CategoryNodeAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.ICoreOuterService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.km.asset.forms.KmAssetApplyBaseForm;
import com.selnotix.kmss.km.asset.model.KmAssetApplyTemplate;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyBaseService;
import com.selnotix.kmss.km.asset.service.IKmAssetCardService;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.interfaces.SysAuthAreaUtils;
import com.selnotix.kmss.sys.category.model.SysCategoryBaseModel;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfProcessCoreService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.ArrayUtils;
import org.hibernate.Query;
import org.hibernate.exception.ConstraintViolationException;
import org.springframework.dao.DataIntegrityViolationException;

public class KmAssetApplyBaseAction extends CategoryNodeAction {

	protected IKmAssetApplyBaseService kmAssetApplyBaseService;

	/**
	 * Set by createNewForm and loadActionForm. getUrlByParameters(String) reads
	 * it, so one of those must run first.
	 */
	protected KmAssetApplyTemplate kmAssetApplyTemplate;

	protected IKmAssetCardService kmAssetCardService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// Resolves the application service on first use and caches it; the other service getters
		// in this class follow the same pattern.
		if (kmAssetApplyBaseService == null) {
			kmAssetApplyBaseService = (IKmAssetApplyBaseService) getBean("kmAssetApplyBaseService");
		}
		return kmAssetApplyBaseService;
	}
	protected IKmAssetCardService getAssetCardService(){
		if (kmAssetCardService == null ) {
			kmAssetCardService = (IKmAssetCardService) getBean("kmAssetCardService");
		}
		return kmAssetCardService;
	}
	@Override
	protected String getParentProperty() {
		// Name of the property that links an application to its parent node; the template filter
		// in changeFindPageHQLInfo uses the same fdApplyTemplate path.
		return "fdApplyTemplate";
	}

	private ICoreOuterService dispatchCoreService;

	protected ICoreOuterService getDispatchCoreService() {
		if (dispatchCoreService == null) {
			dispatchCoreService = (ICoreOuterService) getBean("dispatchCoreService");
		}
		return dispatchCoreService;
	}

	private ISysWfProcessCoreService sysWfProcessCoreService;

	public ISysWfProcessCoreService getSysWfProcessCoreService() {
		if (sysWfProcessCoreService == null) {
			sysWfProcessCoreService = (ISysWfProcessCoreService) getBean("sysWfProcessCoreService");
		}
		return sysWfProcessCoreService;
	}

	@Override
	public ActionForward listChildren(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// categoryId and nodeType are echoed into request attributes before delegating, so the
		// rendered page can reuse them.
		String parentId = request.getParameter("categoryId");
		request.setAttribute("categoryId", parentId);
		String nodeType = request.getParameter("nodeType");
		request.setAttribute("nodeType", nodeType);
		ActionForward listChildren = super.listChildren(mapping, form, request,
				response);
		return listChildren;
	}

	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
		// datastatus and s_path are only echoed for the page and add no condition in this method.
		String datastatus = request.getParameter("datastatus");
		request.setAttribute("datastatus", datastatus);
		String s_path = request.getParameter("s_path");
		request.setAttribute("s_path", s_path);
		// The parent builds its where block first. Each condition below is appended to it with "
		// and ", and "1=1" stands in when the parent left it empty, so the first append still
		// forms valid HQL.
		super.changeFindPageHQLInfo(request, hqlInfo);
		String whereBlock = hqlInfo.getWhereBlock();
		if (StringUtil.isNull(whereBlock))
			whereBlock = "1=1";
		String docSubject = request.getParameter("docSubject");
		if (StringUtil.isNotNull(docSubject)) {
			request.setAttribute("docSubject", docSubject);
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmAssetApplyBase.docSubject like :docSubject ");
			// Subject and number match as substrings: the input "abc" becomes the pattern "%abc%".
			hqlInfo.setParameter("docSubject", '%' + docSubject + '%');
		}
		String fdNo = request.getParameter("fdNo");
		if (StringUtil.isNotNull(fdNo)) {
			request.setAttribute("fdNo", fdNo);
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmAssetApplyBase.fdNo like :fdNo ");
			hqlInfo.setParameter("fdNo", '%' + fdNo + '%');
		}
		String fdCreatorId = request.getParameter("fdCreatorId");
		if (StringUtil.isNotNull(fdCreatorId)) {
			request.setAttribute("fdCreatorId", fdCreatorId);
			request.setAttribute("fdCreatorName", request.getParameter("fdCreatorName"));
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmAssetApplyBase.fdCreator.fdId = :fdCreatorId ");
			hqlInfo.setParameter("fdCreatorId", fdCreatorId);
		}
		String docStartdate = request.getParameter("startTime");
		String docFinishdate = request.getParameter("endTime");
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// The start date is parsed as yyyy-MM-dd, so the bound is midnight at the start of that
		// day, and that day is included.
		if (StringUtil.isNotNull(docStartdate)) {
			request.setAttribute("startTime", docStartdate);
			Date docStartTime = df.parse(docStartdate);
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmAssetApplyBase.fdCreateDate >= :docStartTime ");
			hqlInfo.setParameter("docStartTime", docStartTime);
		}
		if (StringUtil.isNotNull(docFinishdate)) {
			request.setAttribute("endTime", docFinishdate);
			// The end date is moved one day forward before comparing. An end date D therefore
			// gives a bound of midnight on D+1, so documents created at any time on D still match;
			// because the test is <=, a document created exactly at that midnight also matches.
			Date date = DateUtil.convertStringToDate(docFinishdate, DateUtil.PATTERN_DATE);
			Calendar cla = Calendar.getInstance();
			cla.setTime(date);
			cla.add(Calendar.DATE, 1);
			docFinishdate = DateUtil.convertDateToString(cla.getTime(), DateUtil.PATTERN_DATE);
			Date docFinishTime =  df.parse(docFinishdate);
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmAssetApplyBase.fdCreateDate <= :docFinishTime ");
			hqlInfo.setParameter("docFinishTime", docFinishTime);
		}
		String categoryId = request.getParameter("categoryId");
		// categoryId and categoryName are only echoed back; this method adds no condition for
		// them.
		if (StringUtil.isNotNull(categoryId)) {
			request.setAttribute("categoryId", categoryId);
			request.setAttribute("categoryName", request.getParameter("categoryName"));
		}
		String templateId = request.getParameter("templateId");
		if (StringUtil.isNotNull(templateId)) {
			request.setAttribute("templateId", templateId);
			request.setAttribute("templateName", request.getParameter("templateName"));
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmAssetApplyBase.fdApplyTemplate.fdId = :templateId ");
			hqlInfo.setParameter("templateId", templateId);
		}
		String docStatus = request.getParameter("docStatus");
		if (StringUtil.isNotNull(docStatus)) {
			request.setAttribute("docStatus", docStatus);
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmAssetApplyBase.docStatus = :docStatus ");
			hqlInfo.setParameter("docStatus", docStatus);
		}
		// mydoc=true limits results to documents whose docCreator is the current user. This is a
		// different property from the fdCreator used by the fdCreatorId filter.
		String para = request.getParameter("mydoc");
		if("true".equals(para)){
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmAssetApplyBase.docCreator.fdId = :mydoc ");
			hqlInfo.setParameter("mydoc", UserUtil.getUser().getFdId());
		}
		hqlInfo.setWhereBlock(whereBlock);
	}

	@Override
	public ActionForward add(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		ActionForward actionForward = super.add(mapping, form, request,
				response);
		// fdIsAvailable is the template flag that createNewForm in this class puts into the
		// request. When it is present and is not the string "true" (in any letter case), the
		// category-invalid page replaces the parent's forward; when it is absent, the parent's
		// forward is kept.
		Object isAvailable = request.getAttribute("fdIsAvailable");
		if (isAvailable != null
				&& !Boolean.parseBoolean(isAvailable.toString())) {// 已过期
			return new ActionForward("/km/asset/category_invalid.jsp");
		}
		return actionForward;
	}

	/**
	 * Loads the application by fdId, logs the lookup and redirects to the URL that ModelUtil gives
	 * for that record and fdSubclassModelname. Any exception is collected instead and shown on the
	 * failure page.
	 */
	public ActionForward view4Base(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-view", true, getClass());
		KmssMessages messages = new KmssMessages();
		String viewUrl = "";
		try {
			String fdId = request.getParameter("fdId");
			String fdSubclassModelname = request
					.getParameter("fdSubclassModelname");
			if (StringUtil.isNotNull(fdId)) {
				IBaseModel kmAssetApplyBase = getServiceImp(request)
						.findByPrimaryKey(fdId);
				if (kmAssetApplyBase != null) {
					UserOperHelper.logFind(kmAssetApplyBase);
				}
				viewUrl = ModelUtil.getModelUrl(kmAssetApplyBase,
						fdSubclassModelname);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-view", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			ActionForward word = new ActionForward();
			word.setRedirect(true);
			word.setPath(viewUrl);
			return word;
		}
	}

	public ActionForward loadAssetApplyTemplate(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Answers with plain text rather than a page. It builds one add URL per known apply type,
		// picks the one keyed by the template's fdTempKey and writes it as the body. An unknown
		// template or key writes an empty body, and the method returns no forward.
		String tempId = request.getParameter("tempId");
		String url = null;
		KmAssetApplyTemplate template = ((IKmAssetApplyBaseService) getServiceImp(request))
				.getKmAssetApplyTemplateModel(tempId);
		if (template != null) {
			// 存放URL
			Map<String, String> urlValues = new HashMap<String, String>();
			// Each map key is a possible fdTempKey value; only the entry that matches the
			// template's key is written out.
			urlValues.put("KmAssetApplyDealDoc", getUrlByParameters("Deal", template));
			urlValues.put("KmAssetApplyRentDoc", getUrlByParameters("Rent", template));
			urlValues.put("KmAssetApplyBuyDoc", getUrlByParameters("Buy", template));
			urlValues.put("KmAssetApplyStockDoc", getUrlByParameters("Stock", template));
			urlValues.put("KmAssetApplyInDoc", getUrlByParameters("In", template));
			urlValues.put("KmAssetApplyGetDoc", getUrlByParameters("Get", template));
			urlValues.put("KmAssetApplyDivertDoc", getUrlByParameters("Divert", template));
			urlValues.put("KmAssetApplyRepairDoc", getUrlByParameters("Repair", template));
			urlValues.put("KmAssetApplyReturnDoc", getUrlByParameters("Return", template));
			urlValues.put("KmAssetApplyChangeDoc", getUrlByParameters("Change", template));
			urlValues.put("KmAssetApplyTaskDoc", getUrlByParameters("Task", template));
			urlValues.put("KmAssetApplyInventoryDoc",
					getUrlByParameters("Inventory", template));
			String fdTemplateKey = template.getFdTempKey();
			url = urlValues.get(fdTemplateKey);
		}
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(url == null ? "" : url);
		return null;
	}

	public String getUrlByParameters(String applyType) {
		return getUrlByParameters(applyType, kmAssetApplyTemplate);
	}

	private String getUrlByParameters(String applyType, KmAssetApplyTemplate template) {
		// The apply type is lower-cased for the directory but kept as given for the action name.
		// For example, "Repair" gives
		// km/asset/km_asset_apply_repair/kmAssetApplyRepair.do?method=add&fdTemplateId=<template
		// id>.
		StringBuffer url = new StringBuffer();
		url.append("km/asset/km_asset_apply_")
				.append(applyType.toLowerCase()).append("/kmAssetApply")
				.append(applyType).append(".do?method=add&fdTemplateId=")
				.append(template.getFdId());
		return url.toString();
	}

	// 创建人名下有资产卡片时设置 myCards
	private void setMyCards(HttpServletRequest request, KmAssetApplyBaseForm kmAssetApplyBaseForm) throws Exception {
		// Counts the asset cards whose responsible person is the form's docCreatorId. count(*)
		// returns a single row, which is read from the first list element.
		String hql = "select count(*) ";
		
		hql += " from com.selnotix.kmss.km.asset.model.KmAssetCard kmAssetCard where kmAssetCard.fdResponsiblePerson.fdId = :fdId";

		Query query = getAssetCardService().getBaseDao()
				.getHibernateSession().createQuery(hql);
		query.setString("fdId", kmAssetApplyBaseForm.getDocCreatorId());

		List list = query.list();
		int count = Integer.parseInt(list.get(0).toString());
		// With at least one card, myCards becomes a JSON array holding one empty object; with no
		// cards, the attribute is left unset.
		if (count > 0){
			JSONArray jsonArr = new JSONArray();
			JSONObject item = new JSONObject();
			jsonArr.add(item);
			request.setAttribute("myCards", jsonArr);
		}
	}
	
	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmAssetApplyBaseForm kmAssetApplyBaseForm = (KmAssetApplyBaseForm) super
				.createNewForm(mapping, form, request, response);
		// Template data is filled in only when fdTemplateId is present and resolves to a template.
		// In that case the template is also stored in the shared field for
		// getUrlByParameters(String).
		String templateId = request.getParameter("fdTemplateId");
		String templateName = "";
		if (StringUtil.isNotNull(templateId)) {
			kmAssetApplyTemplate = ((IKmAssetApplyBaseService) getServiceImp(request))
					.getKmAssetApplyTemplateModel(templateId);
			if (kmAssetApplyTemplate != null) {
				request.setAttribute("fdIsAvailable",
						kmAssetApplyTemplate.getFdIsAvailable());
				// The form shows the template's full category path, and its explanation is
				// prefilled from the template's content.
				templateName = getTemplatePath(kmAssetApplyTemplate);
				kmAssetApplyBaseForm.setFdApplyTemplateName(templateName);
				kmAssetApplyBaseForm.setFdApplyTemplateId(templateId);
				kmAssetApplyBaseForm.setFdExplain(kmAssetApplyTemplate.getFdContent());
				UserUtil.getKMSSUser().getPerson();
				// The department defaults to the current person's parent organisation element,
				// with its level names as display text. When the person has no parent, the
				// department stays unset.
				SysOrgElement fdDept = UserUtil.getKMSSUser().getPerson().getFdParent();
				if(fdDept != null){
					kmAssetApplyBaseForm.setFdDeptId(fdDept.getFdId());
					kmAssetApplyBaseForm.setFdDeptName(fdDept.getDeptLevelNames());
				}
				// 标题规则
				kmAssetApplyBaseForm.setTitleRegulation(kmAssetApplyTemplate.getTitleRegulation());
				request.setAttribute("txttitle",kmAssetApplyTemplate.getFdSubject());
			}
		}
		// These steps run with or without a template: the card flag, the current user as creator,
		// and the creation time formatted as "datetime" for the request locale.
		setMyCards(request, kmAssetApplyBaseForm);
		kmAssetApplyBaseForm.setFdCreatorName(UserUtil.getUser().getFdName());
		kmAssetApplyBaseForm.setFdCreatorId(UserUtil.getUser().getFdId());
		kmAssetApplyBaseForm.setFdCreateDate(DateUtil.convertDateToString(
				new Date(), "datetime", request.getLocale()));
		return kmAssetApplyBaseForm;
	}
	/**
	 * 模板的完整路径，即各级分类/模板名
	 */
	protected String getTemplatePath(KmAssetApplyTemplate kmAssetApplyTemplate){
		// Walks up from the category's parent, prepending each ancestor name, then appends the
		// category and template names. For example, template "T" in category "B", whose parent "A"
		// has no parent, gives "A/" after the loop and "A/B/T" at the end. A null template yields
		// "".
		String templatePath="";
		if(kmAssetApplyTemplate!=null){
			SysCategoryMain sysCategoryMain = kmAssetApplyTemplate.getDocCategory();
			SysCategoryBaseModel sysCategoryBaseModel = (SysCategoryBaseModel)sysCategoryMain.getFdParent();
			if(null != sysCategoryBaseModel){
				do {
					templatePath = sysCategoryBaseModel.getFdName()+"/"+templatePath;
					sysCategoryBaseModel = (SysCategoryBaseModel) sysCategoryBaseModel.getFdParent();
				} while (null != sysCategoryBaseModel);
				templatePath +=sysCategoryMain.getFdName() + "/" + kmAssetApplyTemplate.getFdName();
			}else{
				templatePath =sysCategoryMain.getFdName()+"/"+kmAssetApplyTemplate.getFdName();
			}
		}
		return templatePath;
	}
	@Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// After the parent fills the form from the stored record, the card flag is set. The
		// template is then looked up again from the form's template id and kept in the shared
		// field, so getUrlByParameters(String) and the title rule use the record's own template.
		super.loadActionForm(mapping, form, request, response);
		KmAssetApplyBaseForm kmAssetApplyBaseForm = (KmAssetApplyBaseForm) form;
		setMyCards(request, kmAssetApplyBaseForm);
		kmAssetApplyTemplate = ((IKmAssetApplyBaseService) getServiceImp(request))
				.getKmAssetApplyTemplateModel(((KmAssetApplyBaseForm) form)
						.getFdApplyTemplateId());
		kmAssetApplyBaseForm.setFdApplyTemplateName(getTemplatePath(kmAssetApplyTemplate));
		// 标题规则
		kmAssetApplyBaseForm.setTitleRegulation(kmAssetApplyTemplate.getTitleRegulation());
		request.setAttribute("txttitle",kmAssetApplyTemplate.getFdSubject());
	}
	protected void beforeUpdate(ActionForm form, HttpServletRequest request) throws Exception {
		KmAssetApplyBaseForm baseForm = (KmAssetApplyBaseForm)form;
		// updateBefore runs only when the submitted status string equals "20"; for any other
		// status this method does nothing.
		if(baseForm.getDocStatus().equals("20")) {
			((IKmAssetApplyBaseService)getServiceImp(request)).updateBefore(baseForm);
		}
	}
	/**
	 * Fills the form through loadActionForm, as a view would, then forwards to "print". If loading
	 * fails, it forwards to "failure" with the collected messages.
	 */
	public ActionForward print(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-view", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			loadActionForm(mapping, form, request, response);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-view", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("print", mapping, form, request, response);
		}
	}

	@Override
	public ActionForward deleteall(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-deleteall", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// Batch delete is refused for anything but POST; the exception is caught below and
			// leads to the failure page.
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			String[] ids = request.getParameterValues("List_Selected");
			// With area authorization on, ids the user may not delete are dropped first and their
			// count is reported as an info message: 5 selected with 3 allowed reports 2. The
			// delete runs only if some ids remain. With area authorization off, all selected ids
			// are deleted, and no selection deletes nothing.
			if (ISysAuthConstant.IS_AREA_ENABLED && ids != null) {
				String[] authIds = SysAuthAreaUtils.removeNoAuthIds(ids, request, "method=delete&fdId=${id}");
				int noAuthIdNum = ids.length - authIds.length;
				if (noAuthIdNum > 0) {
					messages.addMsg(new KmssMessage("sys-authorization:area.batch.operation.info", noAuthIdNum));
				}
				if (!ArrayUtils.isEmpty(authIds)) {
					this.getServiceImp(request).delete(authIds);
				}
			} else {
				if (ids != null) {
					this.getServiceImp(request).delete(ids);
				}
			}
		} catch (Exception e) {
			// Integrity and constraint violations are reported with a dedicated asset message that
			// wraps the exception, instead of the raw exception.
			if (e instanceof DataIntegrityViolationException
					|| e instanceof ConstraintViolationException) {
				messages.addError(
						new KmssMessage("km-asset:kmAssetApplyBase.dataIntegrityViolation.message")
								.setThrowable(e).setMessageType(1));
			} else {
				messages.addError(e);
			}
		}
		// The return page and its messages are saved for both outcomes; only the forward differs.
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				1).save(
				request);
		TimeCounter
				.logCurrentTime("Action-deleteall", false, getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("success", mapping, form, request,
					response);
		}
	}
}
