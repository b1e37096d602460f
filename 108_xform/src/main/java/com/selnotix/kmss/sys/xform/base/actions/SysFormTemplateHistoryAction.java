/*
 * Serves the form-template history pages. It loads a history record into its form for viewing or
 * editing, lists the main documents saved against a given template file, and returns field-trace
 * versions as JSON. edit checks that the history belongs to the template named by
 * fdModelTemplateId and that the user may run that template's auth URL, then delegates to
 * loadActionForm. getTemplateHistoryRefMain resolves the file path, builds a paged, reader-checked
 * query through buildPageHQLInfo, and fills per-row display data through setDetailInfo. The
 * service and DAO are looked up by bean name on first use and cached in fields.
 */
package com.selnotix.kmss.sys.xform.base.actions;

import com.google.api.client.util.ArrayMap;
import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.xform.base.dao.ISysFormTemplateHistoryDao;
import com.selnotix.kmss.sys.xform.base.forms.SysFormTemplateHistoryForm;
import com.selnotix.kmss.sys.xform.base.model.BaseFormTemplateHistory;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplateHistory;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateHistoryService;
import com.selnotix.kmss.sys.xform.service.SysFormFileMannager;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.selnotix.kmss.util.ClassUtils;

public class SysFormTemplateHistoryAction extends ExtendAction {
	private static final Log logger = LogFactory
			.getLog(SysFormTemplateHistoryAction.class);
	/**
	 * Filled on the first getServiceImp call and reused by every later request handled by this
	 * action instance.
	 */
	private ISysFormTemplateHistoryService sysFormTemplateHistoryService;
	/**
	 * Filled on the first getTemplateHistoryDao call; only getTemplateHistoryRefMain uses it, to
	 * find a history by file name.
	 */
	private ISysFormTemplateHistoryDao templateHistoryDao;

	@Override
	protected ISysFormTemplateHistoryService getServiceImp(
			HttpServletRequest request) {
		// The bean is resolved only while the field is still null; after that the cached reference
		// is returned.
		if (sysFormTemplateHistoryService == null) {
			sysFormTemplateHistoryService = (ISysFormTemplateHistoryService) getBean(
					"sysFormTemplateHistoryService");
		}
		return sysFormTemplateHistoryService;
	}

	protected ISysFormTemplateHistoryDao getTemplateHistoryDao() {
		if (templateHistoryDao == null) {
			templateHistoryDao = (ISysFormTemplateHistoryDao) SpringBeanUtil
					.getBean("sysFormTemplateHistoryDao");
		}
		return templateHistoryDao;
	}

	@Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form,
	        HttpServletRequest request, HttpServletResponse response)
	        throws Exception {
	    // Resets the form first, so a request without fdId publishes an empty form instead of
	    // leftover values.
	    form.reset(mapping, request);
	    SysFormTemplateHistoryForm rtnForm = (SysFormTemplateHistoryForm) form;
	    String id = request.getParameter("fdId");
	    String fdMainModelName = request.getParameter("fdMainModelName");
	    // Passes the main model name on to the page only when the parameter is present.
	    if (StringUtil.isNotNull(fdMainModelName)) {
	        request.setAttribute("fdMainModelName", fdMainModelName);
	    }
	    if (!StringUtil.isNull(id)) {
	        // Looks up the record as a SysFormTemplateHistory; a missing record ends the load with
	        // NoRecordException.
	        SysFormTemplateHistory model =
	                (SysFormTemplateHistory) getServiceImp(request)
	                .findByPrimaryKey(id,
	                        "com.selnotix.kmss.sys.xform.base.model.SysFormTemplateHistory",
	                        true);
	        if (model == null) {
	            throw new NoRecordException();
	        }
	        // Only view mode passes versionType on, and only when it equals "new", ignoring case.
	        // The template model's dictionary URL is also cut at its first '?' here, so
	        // "/a/b.do?method=view" gives "/a/b.do"; the URL is expected to contain '?'.
	        String method_get = rtnForm.getMethod_GET();
	        if (method_get.equalsIgnoreCase("view")) {
	            String versionType = request.getParameter("versionType");
	            if (StringUtil.isNotNull(versionType) && versionType.equalsIgnoreCase("new")) {
	                request.setAttribute("versionType",versionType);
                }
	            String modelTemplateName = model.getFdModelName();
	            if (StringUtil.isNotNull(modelTemplateName)) {
	                SysDictModel modelDict = SysDataDict.getInstance()
	                        .getModel(modelTemplateName);
	                String url = modelDict.getUrl();
	                String actionUrl = url.substring(0, url.indexOf("?"));
	                request.setAttribute("actionUrl", actionUrl);
	            }
	         }
	        if (model != null) {
	            // The service fills the form from the model and returns it; that returned form is
	            // the one published.
	            rtnForm = (SysFormTemplateHistoryForm) getServiceImp(request)
	                    .convertModelToForm((IExtendForm) form, model,
	                            new RequestContext(request));
	        }
	    }
	    if (rtnForm == null) {
	        throw new NoRecordException();
	    }
	    // Stores the form under the name getFormName gives, which is where the page looks it up.
	    request.setAttribute(getFormName(rtnForm, request), rtnForm);
	}

	public ActionForward edit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-edit", true, getClass());
		// Errors are collected rather than returned at once, so every check runs and
		// loadActionForm is still called; any error then routes to the failure page.
		KmssMessages messages = new KmssMessages();
		String authUrl = request.getParameter("authUrl");
		String fdModelTemplateId = request.getParameter("fdModelTemplateId");
		if (StringUtil.isNull(authUrl) || StringUtil.isNull(fdModelTemplateId)) {
			messages.addError(new KmssMessage(
					"sys-xform:sysFormTemplate.history.notAuthEdit"));
		}
		// Adds the template id to the auth URL: "/x.do?method=edit" with id "abc" gives
		// "/x.do?method=edit&fdId=abc".
		String authActionUrl = authUrl + "&fdId=" + fdModelTemplateId;
		// 历史版本须属于fdModelTemplateId所指的模板，权限路径须是该模板的路径
		SysFormTemplateHistory history = StringUtil.isNull(request.getParameter("fdId")) ? null
				: (SysFormTemplateHistory) getServiceImp(request).findByPrimaryKey(request.getParameter("fdId"), null, true);
		// template is null when fdId is absent or not found, and the ownership check below is then
		// skipped.
		SysFormTemplate template = history == null ? null : history.getFdTemplate();
		String templateUrl = template == null ? null : ModelUtil.getModelUrl(template.getFdModelName());
		// authUrl must begin with the template model's URL path plus '?', so "/a/b.do?method=view"
		// requires the prefix "/a/b.do?". The template's fdModelId must also equal
		// fdModelTemplateId. String.valueOf turns a null value into "null", so it fails the
		// comparison instead of throwing.
		if (template != null && (StringUtil.isNull(templateUrl)
				|| !String.valueOf(authUrl).startsWith(templateUrl.split("\\?")[0] + "?")
				|| !String.valueOf(template.getFdModelId()).equals(fdModelTemplateId))) {
			messages.addError(new KmssMessage(
					"sys-xform:sysFormTemplate.history.notAuthEdit"));
		}
		// 校验此权限路径是否可执行,如果没有执行权限则不允许编辑，也不允许查看
		if (!UserUtil.checkAuthentication(authActionUrl,
				request.getMethod())) {
			messages.addError(new KmssMessage(
					"sys-xform:sysFormTemplate.history.notAuthEdit"));
		}
		try {
			// Any failure while loading, including NoRecordException, becomes one more collected
			// message.
			loadActionForm(mapping, form, request, response);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-edit", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("edit", mapping, form, request, response);
		}
	}

	public ActionForward getTemplateHistoryRefMain(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-getTemplateHistoryRefMain", true,
				getClass());
		// This method reports validation failures by throwing KmssException, so no errors are
		// added to this collection here.
		KmssMessages messages = new KmssMessages();
		String fdMainModelName = request.getParameter("fdMainModelName");
		// 日志参数设置
		if (UserOperHelper.allowLogOper("getTemplateHistoryRefMain", null)) {
			UserOperHelper.setModelNameAndModelDesc(fdMainModelName);
		}
		String fdFileName = request.getParameter("fdFileName");
		// Both the main model name and the file name are required; the message is logged and then
		// thrown.
		if (StringUtil.isNull(fdMainModelName)
				|| StringUtil.isNull(fdFileName)) {
			logger.error(ResourceUtil.getString(
					"sysFormTemplate.history.mainModelNameAndFdFileNameNotNull",
					"sys-xform", request.getLocale()));
			throw new KmssException(new KmssMessage(
					ResourceUtil.getString(
							"sysFormTemplate.history.mainModelNameAndFdFileNameNotNull",
							"sys-xform", request.getLocale())));
		}
		// Unless mode 4 finds a parent match below, documents are matched on the requested file
		// name itself.
		String extendFilePath = fdFileName;
		SysFormFileMannager.getInstance();
		BaseFormTemplateHistory history = getTemplateHistoryDao()
				.findByFileName(fdFileName);

		// 模式为4且模板有父表单时，取父表单中相同版本历史记录的文件路径
		if (history != null && history.getFdMode() != null
				&& history.getFdMode().equals(4)
				&& history instanceof SysFormTemplateHistory) {
			// Takes the first parent history with the same edition; if none matches, the path
			// stays fdFileName.
			String fdTemplateEdition = history.getFdTemplateEdition();
			SysFormTemplateHistory h = (SysFormTemplateHistory) history;
			SysFormTemplate fdTemplate = h.getFdTemplate();
			SysFormTemplate parent = fdTemplate.getFdParentForm();
			if (parent != null) {
				List<SysFormTemplateHistory> hbmHistries = parent
						.getHbmHistries();
				for (SysFormTemplateHistory his : hbmHistries) {
					if (his.getFdTemplateEdition().equals(fdTemplateEdition)) {
						extendFilePath = his.getFdFormFileName();
						break;
					}
				}
			}
		}

		// Paging and ordering come from the request parameters, while the model and the reader
		// check are added here.
		HQLInfo hql = buildPageHQLInfo(request);
		hql.setModelName(fdMainModelName);
		// 设置权限
		hql.setCheckParam(SysAuthConstant.CheckType.AuthCheck,
				SysAuthConstant.AuthCheck.SYS_READER);
		// The main model must be registered in the data dictionary; otherwise the method stops
		// before loading any class.
		if (SysDataDict.getInstance().getModel(fdMainModelName) == null) {
			throw new KmssException(
					new KmssMessage(ResourceUtil.getString(
							"sysFormTemplate.history.mainModelNotSubIExtendDataModel",
							"sys-xform", request.getLocale())));
		}
		// The model is loaded by name and instantiated with its no-argument constructor, only so
		// its type can be tested.
		Class mainModelClass = ClassUtils.forName(fdMainModelName);
		IBaseModel mainModel = (IBaseModel) mainModelClass.newInstance();
		// Only extend-data models are filtered by extendFilePath. If getModelTable() is "t", the
		// where block is "t.extendFilePath=:filePath".
		if (mainModel instanceof IExtendDataModel) {
			StringBuilder whereBlock = new StringBuilder(
					String.valueOf(hql.getModelTable())).append(".extendFilePath=:filePath");
			hql.setParameter("filePath", extendFilePath);
			hql.setWhereBlock(whereBlock.toString());
			// The page query runs through this action's history service, using the main model name
			// set on the HQL.
			Page dataPage = getServiceImp(request).findPage(hql);
			// 日志记录
			UserOperHelper.logFindAll(dataPage.getList(), fdMainModelName);
			request.setAttribute("queryPage", dataPage);
			// When matching documents exist, their count fills a localized warning; three rows put
			// 3 into the message.
			if (dataPage.getTotalrows() > 0) {
				KmssMessage updateWarning = new KmssMessage(
						"sys-xform:sysFormTemplate.history.updateWarning",
						Integer.valueOf(dataPage.getTotalrows()));
				request.setAttribute("updateWarning",
						ResourceUtil.getString(
								updateWarning.getMessageKey(), null,
								request.getLocale(), updateWarning.getParameter()));
			}
			SysDictModel model = SysDataDict.getInstance()
					.getModel(fdMainModelName);
			// 主文档doc名称
			String subject = model.getDisplayProperty();
			// Per-row details are built only when the dictionary names a display property to use
			// as the subject.
			if (StringUtil.isNotNull(subject)) {
				setDetailInfo(dataPage, subject, request);
			}
			// Cut at the first '?' in the same way as in loadActionForm.
			String url = model.getUrl();
			String actionUrl = url.substring(0, url.indexOf("?"));
			request.setAttribute("actionUrl", actionUrl);
		} else {
			logger.error(ResourceUtil.getString(
					"sysFormTemplate.history.mainModelNotSubIExtendDataModel",
					"sys-xform", request.getLocale()));
			throw new KmssException(
					new KmssMessage(ResourceUtil.getString(
							"sysFormTemplate.history.mainModelNotSubIExtendDataModel",
							"sys-xform", request.getLocale())));
		}
		TimeCounter.logCurrentTime("Action-getTemplateHistoryRefMain", false,
				getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("historyRefMainList");
		}
	}

	/**
	 * 得到Page的hql对象
	 */
	private HQLInfo buildPageHQLInfo(HttpServletRequest request) {
		// Reads paging and sort parameters; each one that is missing falls back to a default.
		String s_pageno = request.getParameter("pageno");
		String s_rowsize = request.getParameter("rowsize");
		String orderby = request.getParameter("orderby");
		String ordertype = request.getParameter("ordertype");
		boolean isReserve = false; // 是否反排序
		// Only "down", ignoring case, reverses the order; any other ordertype keeps ascending
		// order.
		if (ordertype != null && ordertype.equalsIgnoreCase("down")) {
			isReserve = true;
		}
		// pageno defaults to 0 and rowsize to the system setting. A non-numeric value makes
		// Integer.parseInt throw NumberFormatException.
		int pageno = 0;
		int rowsize = SysConfigParameters.getRowSize();
		if (s_pageno != null && s_pageno.length() > 0) {
			pageno = Integer.parseInt(s_pageno);
		}
		if (s_rowsize != null && s_rowsize.length() > 0) {
			rowsize = Integer.parseInt(s_rowsize);
		}
		// orderby is dropped unless HQLUtil.isPropertyList accepts it, and "desc" is added only to
		// a kept value: "docCreateTime" with "down" gives "docCreateTime desc".
		if (orderby != null && !HQLUtil.isPropertyList(orderby)) {
			orderby = null;
		}
		if (isReserve && orderby != null) {
			orderby = orderby + " desc";
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setOrderBy(orderby);
		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(rowsize);
		return hqlInfo;
	}

	/**
	 * Builds the request attribute "detailInfo", which maps each listed document's fdId to its
	 * subject, status label, creator name and creation day.
	 */
	@SuppressWarnings("rawtypes")
	private void setDetailInfo(Page page, String subject,
			HttpServletRequest request) throws Exception,
			InvocationTargetException, NoSuchMethodException {
		List<SysFormTemplate> mainModelList = page.getList();
		Map detailInfo = new ArrayMap();
		Map docStatusMap = new ArrayMap();
		// Maps stored status codes to display labels; a code not listed here yields a null label.
		docStatusMap.put("10", "草稿");
		docStatusMap.put("20", "待审");
		docStatusMap.put("11", "驳回");
		docStatusMap.put("00", "废弃");
		docStatusMap.put("30", "结束");
		docStatusMap.put("31", "已反馈");
		docStatusMap.put("40", "过期");
		for (IBaseModel mainModel : mainModelList) {
			Map infoArray = new ArrayMap();
			// The subject is read through the dictionary's display property and XML-escaped before
			// it reaches the page.
			String docSubject = (String) PropertyUtils
					.getSimpleProperty(mainModel, subject);
			infoArray.put("subject", StringUtil.XMLEscape(docSubject));
			// Status, creator and creation time are added only when the model has a readable
			// getter for them.
			if (PropertyUtils.isReadable(mainModel, "docStatus")) {
				String docStatus = (String) PropertyUtils
						.getSimpleProperty(mainModel, "docStatus");
				docStatus = (String) docStatusMap.get(docStatus);
				infoArray.put("docStatus", docStatus);
			}
			if (PropertyUtils.isReadable(mainModel, "docCreator")) {
				SysOrgPerson docCreator = (SysOrgPerson) PropertyUtils
						.getSimpleProperty(mainModel, "docCreator");
				infoArray.put("docCreator", docCreator.getFdName());
			}
			if (PropertyUtils.isReadable(mainModel, "docCreateTime")) {
				Date docCreateTime = (Date) PropertyUtils
						.getSimpleProperty(mainModel, "docCreateTime");
				// Creation time is shown as year-month-day only, without the time of day.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				infoArray.put("docCreateTime", format.format(docCreateTime));
			}
			detailInfo.put(mainModel.getFdId(), infoArray);
		}
		request.setAttribute("detailInfo", detailInfo);
	}

	/**
	 * 查询出某个主文档字段留痕的所有的历史记录版本。
	 */
	public ActionForward searchModelHistoryVersion(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Both the model name and the field are required; if either is missing, the method logs
		// and returns with an empty response body.
		String mainModelName = request.getParameter("mainModelName");
		if (StringUtil.isNull(mainModelName)
				|| StringUtil.isNull(request.getParameter("field"))) {
			logger.info("主文档的modelName不能为空！");
			return null;
		}
		// The service reads its criteria straight from the request and returns the version
		// records.
		List dataList = this.getServiceImp(request)
				.getVersionDataByField(request);
		response.setCharacterEncoding("UTF-8");
		// The records are written as a UTF-8 JSON array; returning null tells the framework not to
		// forward.
		response.getWriter().write(JSONArray.fromObject(dataList).toString());
		return null;
	}
}
