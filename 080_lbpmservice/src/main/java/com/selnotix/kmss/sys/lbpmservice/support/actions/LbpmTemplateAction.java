/*
 * Web action for workflow template records: filtered paged listing, setting a default template,
 * saving edits with a back link, batch auditor and privileger screens and their POST handlers,
 * process-definition lookups returned as raw XML or JSON, a list of templates that point at one
 * fdCommon record, and an Excel export of nodes. Every handler reaches persistence through the
 * single service returned by getServiceImp. Most handlers share one shape: time the call, turn any
 * exception into a KmssMessages error, then save a return page and forward to a named view chosen
 * by whether an error was recorded. The batch screens take ids as a semicolon-separated fdIds
 * parameter, and a type of 1, 2 or 3 selects how those ids are read. Handlers that write the
 * response body themselves return null so that no forward follows.
 */
package com.selnotix.kmss.sys.lbpmservice.support.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmTemplateForm;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTemplateService;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmTemplateUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class LbpmTemplateAction extends ExtendAction {
	/**
	 * Used only by getDetailInfo's debug message; the findNodes handlers log errors through the
	 * log field inherited from the base action.
	 */
	private static final Logger logger = LoggerFactory
			.getLogger(LbpmTemplateAction.class);

	/**
	 * Whitelist for the orderby request parameter in buildPageHQLInfo: dotted word names separated
	 * by commas. For example, "lbpmTemplate.fdName, fdId" matches, but "fdName desc" fails because
	 * the space is not next to a comma. A value that fails is dropped rather than placed in the
	 * order clause.
	 */
	private static final Pattern ORDER_BY_PATTERN = Pattern
			.compile("[\\w.]+(\\s*,\\s*[\\w.]+)*");

	/**
	 * Filled on the first getServiceImp call and reused by every handler afterwards; it is null
	 * until then, so code should read it through getServiceImp.
	 */
	protected ILbpmTemplateService lbpmTemplateService;

	@Override
	protected ILbpmTemplateService getServiceImp(HttpServletRequest request) {
		// The bean is looked up by name only while the field is still unset.
		if (lbpmTemplateService == null) {
			lbpmTemplateService = (ILbpmTemplateService) getBean(
					"lbpmTemplateService");
		}
		return lbpmTemplateService;
	}

	@Override
	public ActionForward list(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The base list always runs, even when newUi selects the listUi forward and the base
		// forward is thrown away.
		ActionForward list = super.list(mapping, form, request, response);
		// 判断是列表结果还是直接跳入后台管理
		if ("true".equals(request.getParameter("newUi"))) {
			return getActionForward("listUi", mapping, form, request,
					response);
		} else {
			return list;
		}
	}
	/**
	 * Restricts the base paged query to one fdModelName, plus the optional key, name, keyword and
	 * type filters, and always to common, non-deleted templates. The built block is joined with "
	 * and " to any where block the base class already set, and request criteria are applied last.
	 * Example: fdModelName=M and fdKey=k gives "lbpmTemplate.fdModelName=:fdModelName and
	 * lbpmTemplate.fdKey=:fdKey and lbpmTemplate.fdIsCommon = :fdIsCommon and
	 * lbpmTemplate.fdIsDelete = :fdIsDelete".
	 */
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		StringBuffer sb = new StringBuffer(50);
		String fdModelName = request.getParameter("fdModelName");
		// The model-name condition is always added, so a request without fdModelName binds null to
		// it.
		sb.append("lbpmTemplate.fdModelName=:fdModelName");// 必有模块名
		hqlInfo.setParameter("fdModelName", fdModelName);
		// 分类
		String fdKey = request.getParameter("fdKey");
		if (StringUtil.isNotNull(fdKey)) {
			sb.append(" and lbpmTemplate.fdKey=:fdKey");
			hqlInfo.setParameter("fdKey", fdKey);
		}
		// 名字
		String fdName = request.getParameter("fdSearchName");
		if (StringUtil.isNotNull(fdName)) {
			sb.append(" and lbpmTemplate.fdName like :fdName");
			// The term is wrapped in % on both sides for a substring match. No UPPER is applied
			// here, unlike the keyword filter below.
			hqlInfo.setParameter("fdName",
					new StringBuilder("%").append(fdName).append("%").toString());
		}
		// The keyword filter binds its own :fdKeyword parameter, so fdSearchName and q.keyword
		// can both be applied together.
		if (StringUtil.isNotNull(request.getParameter("q.keyword"))) {
			// Both sides are upper-cased, so this keyword match ignores case.
			sb.append(" and UPPER(fdName) like UPPER(:fdKeyword) ");
			hqlInfo.setParameter("fdKeyword", new StringBuilder("%")
					.append(request.getParameter("q.keyword")).append("%")
					.toString());
		}
		// 类型
		String fdType = request.getParameter("fdType");
		if (StringUtil.isNotNull(fdType)) {
			// fdType has three outcomes. OTHER_TEMPLATE keeps only non-default templates.
			// DEFINE_TEMPLATE or FREEFLOW_TEMPLATE adds no default condition. Any other non-empty
			// value keeps only default templates.
			if (String.valueOf(LbpmTemplate.OTHER_TEMPLATE).equals(fdType)) {
				sb.append(" and lbpmTemplate.fdIsDefault=:fdIsDefault");
				hqlInfo.setParameter("fdIsDefault", false);
			} else if (String.valueOf(LbpmTemplate.DEFINE_TEMPLATE)
					.equals(fdType)
					|| String.valueOf(LbpmTemplate.FREEFLOW_TEMPLATE)
							.equals(fdType)) {
				// 条件略过个人模板和自由流模板
			} else {
				sb.append(" and lbpmTemplate.fdIsDefault=:fdIsDefault");
				hqlInfo.setParameter("fdIsDefault", true);
			}
		}
		// Applied whatever the other parameters are, so this list never includes non-common or
		// deleted templates.
		sb.append(" and lbpmTemplate.fdIsCommon = :fdIsCommon and lbpmTemplate.fdIsDelete = :fdIsDelete");
		hqlInfo.setParameter("fdIsCommon", Boolean.TRUE);
		hqlInfo.setParameter("fdIsDelete", Boolean.FALSE);
		hqlInfo.setWhereBlock(
				StringUtil.linkString(hqlInfo.getWhereBlock(), " and ",
						sb.toString()));
		// Criteria parsed from the request are applied after the where block is set, so they
		// narrow it further.
		CriteriaValue cv = new CriteriaValue(request);
		CriteriaUtil.buildHql(cv, hqlInfo, LbpmTemplate.class);
	}
	/**
	 * A sort order passed in by the caller is kept unchanged. Otherwise default templates come
	 * first, then records by descending fdId.
	 */
	@Override
	protected String getFindPageOrderBy(HttpServletRequest request,
			String curOrderBy) throws Exception {
		StringBuffer sb = new StringBuffer();
		if (StringUtil.isNotNull(curOrderBy)) {
			sb.append(curOrderBy);
		} else {
			sb.append(" lbpmTemplate.fdIsDefault desc, lbpmTemplate.fdId desc");
		}
		return sb.toString();
	}
	/**
	 * Pre-fills a new form with the request's fdKey and fdModelName and marks it common. That
	 * matches the fdIsCommon filter in changeFindPageHQLInfo, so a template created here appears
	 * in the same list.
	 */
	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		LbpmTemplateForm lbpmTemplateForm = (LbpmTemplateForm) super.createNewForm(
				mapping, form, request, response);
		lbpmTemplateForm.setFdKey(request.getParameter("fdKey"));
		lbpmTemplateForm.setFdModelName(request.getParameter("fdModelName"));
		lbpmTemplateForm.setFdIsCommon(String.valueOf(true));
		return lbpmTemplateForm;
	}
	/**
	 * 设置默认模板
	 */
	public ActionForward setDefault(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-setDefault", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// Only GET is accepted here. Any other method raises UnexpectedRequestException, which
			// the catch records, and the handler forwards to view.
			if (!"GET".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			String id = request.getParameter("fdId");
			// A missing fdId records a NoRecordException instead of throwing, and still ends on
			// the view forward.
			if (StringUtil.isNull(id)) {
				messages.addError(new NoRecordException());
			} else {
				LbpmTemplate template = (LbpmTemplate) getServiceImp(request)
						.findByPrimaryKey(id);
				// The old fdIsDefault value is captured for the operation log before it is
				// overwritten; doing this after setFdIsDefault would log true for both values.
				if (UserOperHelper.allowLogOper("Service_Update",
						getServiceImp(request).getModelName())) {
					UserOperContentHelper
							.putUpdate(template).putSimple(
									"fdIsDefault",
									template.getFdIsDefault(), true);
				}
				// Only this record is changed here; any effect on other templates' default flag is
				// left to the service's update.
				template.setFdIsDefault(true);
				getServiceImp(request).update(template);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-setDefault", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request)
					.addMessages(messages)
					.save(request);
			return getActionForward("view", mapping, form, request, response);
		} else {
			KmssReturnPage.getInstance(request)
					.addMessages(messages).addButton(0)
					.save(request);
			return getActionForward("success", mapping, form, request,
					response);
		}
	}
	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-update", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// Saving is POST-only; other methods become an error and return to the edit forward.
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			getServiceImp(request).update(
					(IExtendForm) form,
					new RequestContext(request));
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-update", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request)
					.addMessages(messages)
					.save(request);
			return getActionForward("edit", mapping, form, request, response);
		} else {
			KmssReturnPage.getInstance(request)
					.addMessages(messages).addButton(0)
					.save(request);
			IExtendForm mainForm = (IExtendForm) form;
			// The placeholder value is the form's own fdId, and the dictionary lookup uses the
			// form's model class. The fdModelName request parameter is only appended to the URL.
			String fdModelId = mainForm.getFdId();
			String fdModelName = mainForm.getModelClass().getName();// 主文档模块名称
			SysDictModel model = SysDataDict.getInstance()
					.getModel(
							fdModelName);
			String modelName = request.getParameter("fdModelName");
			if (model != null && !StringUtil.isNull(model.getUrl())) {
				String rtnUrl = model.getUrl();

				if (!StringUtil.isNull(rtnUrl)) {
					// Each ${...} placeholder is replaced by the form id, and "&fdModelName=" plus
					// the parameter is appended after each replacement. Example:
					// "/a.do?method=view&fdId=${fdId}" with id 123 and fdModelName M becomes
					// "/a.do?method=view&fdId=123&fdModelName=M". The matcher scans the original
					// URL, so reassigning rtnUrl does not disturb the loop.
					Pattern p = Pattern.compile(
							"\\$\\{([^}]+)\\}");
					Matcher m = p.matcher(rtnUrl);
					while (m.find()) {
						String property = m.group(1);
						try {
							rtnUrl = StringUtil.replace(rtnUrl,
									new StringBuilder("${").append(property)
											.append("}").toString(),
									fdModelId);
							rtnUrl = new StringBuilder(String.valueOf(rtnUrl))
									.append("&fdModelName=")
									.append(modelName).toString();
						} catch (Exception e) {
						}
					}
				} else {
					rtnUrl = null;
				}
				// Adds a back button pointing at the built URL to the return page saved above.
				// With no dictionary model or URL, only the earlier button remains.
				KmssReturnPage.getInstance(request)
						.addMessages(messages).addButton(
								"button.back",
								rtnUrl, false)
						.save(request);
			}
			return getActionForward("success", mapping, form, request,
					response);
		}
	}
	/**
	 * 显示更新协助审批界面，请求有选择模式和勾选模式<br>
	 */
	public ActionForward updateAuditor(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-updateAuditor", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// fdIds is split on semicolons; for example "a;b" gives ["a","b"]. A missing parameter
			// makes split throw, which ends on the failure forward.
			String ids = request.getParameter("fdIds");
			request.setAttribute("templateIds", ids.split(";"));
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-updateAuditor", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request)
					.addMessages(messages).addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("updateAuditor", mapping, form, request,
				response);
	}
	/**
	 * 显示更新模板的协助审批界面<br>
	 * 选择模板中的协助审批<br>
	 */
	public ActionForward updateTemplateAuditor(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-updateTemplateAuditor", true,
				getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String ids = request.getParameter("fdIds");
			// The service reads the ids and sets the request attributes for the updateAuditor view
			// that updateAuditor and updateCategoryAuditor also use. This is the type 2 branch of
			// updatePrivileger.
			getServiceImp(request).setTemplateRequestAttribute(ids,
					new RequestContext(request));
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-updateTemplateAuditor", false,
				getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request)
					.addMessages(messages).addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("updateAuditor", mapping, form, request,
				response);
	}
	/**
	 * 显示更新模版的协助审批界面<br>
	 * 选择分类中的协助审批
	 */
	public ActionForward updateCategoryAuditor(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-updateCategoryAuditor", true,
				getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String ids = request.getParameter("fdIds");
			// Same shape as updateTemplateAuditor, but the ids are read through
			// setCategoryRequestAttribute; this is the type 3 branch of updatePrivileger.
			getServiceImp(request).setCategoryRequestAttribute(ids,
					new RequestContext(request));
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-updateCategoryAuditor", false,
				getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request)
					.addMessages(messages).addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("updateAuditor", mapping, form, request,
				response);
	}
	/**
	 * 更新协助审批
	 */
	public ActionForward doUpdateAuditor(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-doUpdateAuditor", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			// The selected ids arrive as repeated List_Selected values and are passed, with both
			// org element ids, straight to the service.
			String[] templateIds = request.getParameterValues("List_Selected");
			String srcOrgElemId = request.getParameter("srcOrgElemId");
			String targetOrgElemId = request.getParameter("targetOrgElemId");
			getServiceImp(request).updateAuditor(templateIds, srcOrgElemId,
					targetOrgElemId);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-doUpdateAuditor", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request)
					.addMessages(messages).addButton(1)
					.save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			KmssReturnPage.getInstance(request)
					.addMessages(messages).addButton(0)
					.save(request);
			return getActionForward("success", mapping, form, request,
					response);
		}
	}
	/**
	 * 显示查看轨迹的用户列表
	 */
	public ActionForward viewHistory(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-viewHistory", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String fdId = request.getParameter("defId");
			// hasLength throws IllegalArgumentException for a null or empty defId, which leads to
			// the failure forward. defId is only checked here and is not passed to loadActionForm.
			Assert.hasLength(fdId);
			loadActionForm(mapping, form, request, response);

		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-viewHistory", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request)
					.addMessages(messages).addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("viewHistory", mapping, form, request,
				response);
	}
	/**
	 * 获得流程定义详细信息
	 */
	public ActionForward findNodesByModels(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-findNodesByTempIds", true,
				getClass());
		JSONObject rtn = new JSONObject();// 返回的流程定义DM
		String errorMsg = null;
		try {
			String fdModelIds = request.getParameter("fdModelIds");
			String fdNames = request.getParameter("fdNames");
			String fdModelName = request.getParameter("fdModelName");// 主文档模块名称
			String fdKey = request.getParameter("fdKey");//分类KEY
			// Ids and names are parallel semicolon lists. Without both, no data key is added and
			// the response is just {}.
			String[] modelIdArr = StringUtil.isNotNull(fdModelIds)
					? fdModelIds.split(";")
					: null;
			String[] fdNameArr = StringUtil.isNotNull(fdNames)
					? fdNames.split(";")
					: null;
			// 取得流程模板XML
			if (modelIdArr != null && fdNameArr != null) {
				JSONArray datas = new JSONArray();
				for (int i = 0, len = modelIdArr.length; i < len; i++) {
					String fdModelId = modelIdArr[i];
					// Each id is resolved against the same fdModelName and fdKey. An id with no
					// template, or with empty definition XML, is skipped, so data can hold fewer
					// entries than ids were given.
					LbpmTemplate lbpmTemplate = getServiceImp(request)
							.getLbpmTemplateByModel(fdModelId, fdModelName,
									fdKey);
					// 模板存在标识
					if (lbpmTemplate != null
							&& StringUtil.isNotNull(lbpmTemplate.getFdId())) {
						String rtnXML = getServiceImp(request)
								.getDetailDefinitionXml(lbpmTemplate.getFdId());
						if (StringUtil.isNotNull(rtnXML)) {
							JSONObject data = new JSONObject();
							data.put("id", fdModelId);
							data.put("lbpmTempId", lbpmTemplate.getFdId());
							data.put("xml", rtnXML);
							// Names are matched to ids by position. If fewer names than ids are
							// given, the index goes out of bounds and the response becomes the
							// error text.
							data.put("name", fdNameArr[i]);
							datas.add(data);
						}
					}
				}
				rtn.put("data", datas);
			}
		} catch (Exception e) {
			log.error("获取流程节点异常", e);
			// On failure the body is "<error>message</error>" instead of JSON, so callers must
			// check for it before parsing.
			errorMsg = new StringBuilder("<error>").append(e.getMessage())
					.append("</error>").toString();
		}
		TimeCounter.logCurrentTime("Action-findNodesByTempIds", false,
				getClass());
		response.setCharacterEncoding("UTF-8");
		// 设置返回数据
		if (StringUtil.isNotNull(errorMsg)) {
			response.getWriter().print(errorMsg);
		} else {
			response.getWriter().print(rtn);
		}
		// The body is already written, so no forward is returned.
		return null;
	}

	/**
	 * 获得流程定义详细信息
	 */
	public ActionForward findNodes(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-findNodes", true, getClass());
		String rtnXML = null;// 返回的流程定义DM
		try {
			String tempId = request.getParameter("tempId");
			// An explicit tempId takes precedence. Otherwise the default definition for modelName
			// and key is used.
			if (StringUtil.isNotNull(tempId)) {
				rtnXML = getServiceImp(request).getDetailDefinitionXml(tempId);
			} else {
				String fdModelName = request.getParameter("modelName");
				String fdKey = request.getParameter("key");
				rtnXML = getServiceImp(request)
						.getDefaultDetailDefinitionXml(
								fdModelName, fdKey);
				if (rtnXML == null) {
					// When no default definition exists, an empty process element is sent so the
					// caller still receives well-formed XML.
					rtnXML = "<process></process>";
				}
			}
		} catch (Exception e) {
			log.error("获取流程节点异常", e);
			rtnXML = new StringBuilder("<error>").append(e.getMessage())
					.append("</error>").toString();
		}
		TimeCounter.logCurrentTime("Action-findNodes", false, getClass());
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/xml; charset=UTF-8");
		// 设置返回数据
		response.getWriter().write(rtnXML);
		return null;
	}
	@SuppressWarnings("unchecked")
	public ActionForward getTemplateRefCommon(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-getTemplateRefCommon", true,
				getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// Paging and order come from request parameters through buildPageHQLInfo rather than
			// the base list hooks.
			HQLInfo hqlInfo = buildPageHQLInfo(request);
			String commonId = request.getParameter("commonId");
			StringBuffer sb = new StringBuffer(50);
			sb.append("lbpmTemplate.fdCommon.fdId = :commonId");
			// This replaces, rather than appends to, the where block, so the only filter is the
			// fdCommon id; model name, deletion and common flags are not applied here.
			hqlInfo.setWhereBlock(sb.toString());
			hqlInfo.setParameter("commonId", commonId);
			Page page = getServiceImp(request).findPage(hqlInfo);
			// Adds a subjectMap request attribute keyed by template id for the refList view.
			getDetailInfo(page, request);
			request.setAttribute("queryPage", page);

			String templateModelName = request.getParameter("modelName");
			SysDictModel model = SysDataDict.getInstance()
					.getModel(templateModelName);
			// 去掉URL中的参数，只保留Action地址
			String url = model.getUrl();
			// Keeps only the path before the first "?"; for example
			// "/x/y.do?method=view&fdId=${fdId}" gives "/x/y.do". A URL without "?" makes indexOf
			// return -1, and substring throws into the failure forward.
			String actionUrl = url.substring(0, url.indexOf("?"));
			request.setAttribute("actionUrl", actionUrl);
			Class<?> clazz = ClassUtils.forName(templateModelName);
			// Tells the view whether the template model class implements ISysSimpleCategoryModel.
			boolean isSimpleCategory = ISysSimpleCategoryModel.class
					.isAssignableFrom(clazz);
			request.setAttribute("isSimpleCategory", isSimpleCategory);
			request.setAttribute("templateModelName", templateModelName);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-getTemplateRefCommon", false,
				getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request)
					.addMessages(messages).addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("refList", mapping, form, request, response);
	}
	/**
	 * Builds a bare HQLInfo holding only paging and order. pageno defaults to 0 and rowsize to the
	 * configured row size. A non-numeric pageno or rowsize throws NumberFormatException up to the
	 * calling handler's catch.
	 */
	@SuppressWarnings("deprecation")
	private HQLInfo buildPageHQLInfo(HttpServletRequest request) {
		String s_pageno = request.getParameter("pageno");
		String s_rowsize = request.getParameter("rowsize");
		String orderby = request.getParameter("orderby");
		if (orderby != null
				&& !ORDER_BY_PATTERN.matcher(orderby.trim()).matches()) {
			orderby = null;
		}
		String ordertype = request.getParameter("ordertype");
		// 是否倒序
		boolean isReserve = false;
		// "down" in any letter case marks descending order.
		if (ordertype != null && "down".equalsIgnoreCase(ordertype)) {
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
		// 是否倒序
		if (isReserve && orderby != null) {
			orderby = new StringBuilder(String.valueOf(orderby)).append(" desc").toString();
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setOrderBy(orderby);
		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(rowsize);
		return hqlInfo;
	}
	/**
	 * For each template on the page, loads the document it belongs to from fdModelId and
	 * fdModelName and records its subject under the template id. The subject is XML-escaped for
	 * the view.
	 */
	private void getDetailInfo(Page page, HttpServletRequest request) {
		List<LbpmTemplate> lbpmTemplates = page.getList();
		UserOperHelper.logFindAll(lbpmTemplates, LbpmTemplate.class.getName());
		Map<String, String> subjectMap = new HashMap<String, String>();
		for (LbpmTemplate lbpmTemplate : lbpmTemplates) {
			IBaseModel model = null;
			// A lookup that throws is logged at debug level only, and that template gets the
			// placeholder subject below instead of failing the whole page.
			try {
				model = getServiceImp(request).getBaseDao()
						.findByPrimaryKey(lbpmTemplate.getFdModelId(),
								lbpmTemplate.getFdModelName(),
								true);
			} catch (Exception e) {
				logger.debug(new StringBuilder(
						String.valueOf(lbpmTemplate.getFdId()))
								.append("所在模块:")
								.append(lbpmTemplate.getFdModelName())
								.append("已经被移除,忽略......")
						.toString(), e);
			}
			if (model != null) {
				String docSubject = LbpmTemplateUtil.getDocSubject(model);
				subjectMap.put(lbpmTemplate.getFdId(),
						StringUtil.XMLEscape(docSubject));
			} else {
				subjectMap.put(lbpmTemplate.getFdId(),
						"【模板不存在】");
			}
		}
		request.setAttribute("subjectMap", subjectMap);
	}
	public ActionForward doUpdatePrivileger(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-doUpdatePrivileger", true,
				getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			String[] templateIds = request.getParameterValues("List_Selected");
			String orgIds = request.getParameter("orgIds");
			String type = request.getParameter("oprType");
			String template = request.getParameter("template");
			String doc = request.getParameter("doc");
			// Types 1 to 3 append a localized suffix to the operation-log event type. Any other
			// value leaves the event type unchanged, but the service is still called.
			if ("1".equals(type)) {
				UserOperHelper.appendEventType(new StringBuilder("-")
						.append(ResourceUtil
								.getString(
										"lbpmTemplate.updatePrivileger.oprType.1",
										"sys-lbpmservice-support"))
						.toString());
			} else if ("2".equals(type)) {
				UserOperHelper.appendEventType(new StringBuilder("-")
						.append(ResourceUtil
								.getString(
										"lbpmTemplate.updatePrivileger.oprType.2",
										"sys-lbpmservice-support"))
						.toString());
			} else if ("3".equals(type)) {
				UserOperHelper.appendEventType(new StringBuilder("-")
						.append(ResourceUtil
								.getString(
										"lbpmTemplate.updatePrivileger.oprType.3",
										"sys-lbpmservice-support"))
						.toString());
			}
			// Every value is passed to the service unchanged, including a null when a parameter is
			// absent.
			getServiceImp(request).updatePrivileger(templateIds, orgIds, type,
					template, doc);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-doUpdatePrivileger", false,
				getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request)
					.addMessages(messages).addButton(1)
					.save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			KmssReturnPage.getInstance(request)
					.addMessages(messages).addButton(0)
					.save(request);
			return getActionForward("success", mapping, form, request,
					response);
		}
	}
	public ActionForward updatePrivileger(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-updatePrivileger", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String type = request.getParameter("type");
			String ids = request.getParameter("fdIds");
			// type selects how fdIds is read. Type 1 puts the raw split ids on the request, while
			// types 2 and 3 let the service fill the attributes. Any other type sets nothing but
			// still forwards to updatePrivileger.
			if ("1".equals(type)) {
				request.setAttribute("templateIds", ids.split(";"));
			} else if ("2".equals(type)) {
				getServiceImp(request).setTemplateRequestAttribute(ids,
						new RequestContext(request));
			} else if ("3".equals(type)) {
				getServiceImp(request).setCategoryRequestAttribute(ids,
						new RequestContext(request));
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-updatePrivileger", false,
				getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request)
					.addMessages(messages).addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("updatePrivileger", mapping, form, request,
				response);
	}
	@Override
	public ActionForward data(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The base list runs for its side effects; its forward is discarded in favor of the data
		// view.
		super.list(mapping, form, request, response);
		return getActionForward("data", mapping, form, request, response);
	}

	/**
	 * 批量将流程模板所有审批节点导出为excel
	 */
	@SuppressWarnings("unchecked")
	public ActionForward doExportNodesExcel(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-doExportNodesExcel", true,
				getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String type = request.getParameter("type");
			String ids = request.getParameter("fdIds");
			RequestContext requestContext = new RequestContext(request);
			String eventType = "";
			// Type 1 treats fdIds as template ids and builds, in input order, one map per id with
			// id, modelSubject (the template name) and modelId.
			if ("1".equals(type)) {
				eventType = ResourceUtil.getString(
						"sys-lbpmservice-support:lbpmTemplate.nodes2Excel.workflow");
				List<Map<String, String>> templateList = new ArrayList<Map<String, String>>();
				for (String id : ids.split(";")) {
					LbpmTemplate lbpmTemplate = (LbpmTemplate) getServiceImp(
							request).findByPrimaryKey(id);
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", lbpmTemplate.getFdId());
					map.put("modelSubject", lbpmTemplate.getFdName());
					map.put("modelId", lbpmTemplate.getFdModelId());
					templateList.add(map);
				}
				request.setAttribute("templateList", templateList);
			} else if ("2".equals(type)) {
				eventType = ResourceUtil.getString(
						"sys-lbpmservice-support:lbpmTemplate.nodes2Excel.template");
				getServiceImp(request).setTemplateRequestAttribute(ids,
						requestContext);
				List<Map<String, String>> sorts = new ArrayList<Map<String, String>>();
				// The service's templateList for type 2 is reordered to follow the input ids,
				// matched on modelId. For example, ids "c2;c1" yield c2's map and then c1's. An id
				// with no match adds a null entry.
				List<Map<String, String>> list = (List<Map<String, String>>) requestContext
						.getAttribute("templateList");
				Map<String, Map<String, String>> maps = new HashMap<String, Map<String, String>>();
				for (Map<String, String> map : list) {
					maps.put(map.get("modelId"), map);
				}

				for (String id : ids.split(";")) {
					sorts.add(maps.get(id));
				}
				requestContext.setAttribute("templateList", sorts);
			} else if ("3".equals(type)) {
				eventType = ResourceUtil.getString(
						"sys-lbpmservice-support:lbpmTemplate.nodes2Excel.category");
				// Type 3 keeps whatever order the service sets in templateList.
				getServiceImp(request).setCategoryRequestAttribute(ids,
						requestContext);
			}
			if (UserOperHelper.allowLogOper("doExportNodesExcel",
					getServiceImp(request).getModelName())) {
				UserOperHelper.setEventType(eventType);
				// The operation log reads templateList through requestContext, one find entry per
				// map, using its id and modelSubject.
				List<Map<String, String>> list = (List<Map<String, String>>) requestContext
						.getAttribute("templateList");
				// 日志
				for (Map<String, String> map : list) {
					UserOperContentHelper.putFind(
							map.get("id"), map.get("modelSubject"),
							getServiceImp(request).getModelName());
				}
			}
			HSSFWorkbook workBook2 = getServiceImp(request)
					.doNodeInfoExportExcel2(requestContext);
			String filename = new StringBuilder(
					String.valueOf(ResourceUtil.getString(
							"sys-lbpmservice-support:lbpmTemplate.export.filename")))
									.append(".xls")
							.toString();
			// reset clears any headers and buffered output before the binary workbook is written.
			response.reset();
			response.setContentType("application/vnd.ms-excel;");
			String userAgent = request.getHeader("User-Agent");
			// IE-style user agents are checked before the generic Mozilla test because their
			// User-Agent strings also contain "Mozilla". Those browsers, and unrecognized ones,
			// get a URL-encoded filename. Other Mozilla-family browsers get the UTF-8 bytes
			// re-read as ISO-8859-1, so the raw UTF-8 bytes reach the header.
			if (userAgent.contains("MSIE")
					|| (userAgent.contains("rv") && userAgent.contains("Trident"))
					|| userAgent.contains("Edge")) {
				filename = URLEncoder.encode(filename, "UTF-8");
			} else if (userAgent.contains("Mozilla")) {
				filename = new String(filename.getBytes("UTF-8"), "ISO8859-1");
			} else {// 其他浏览器
				filename = URLEncoder.encode(filename, "UTF-8");
			}
			response.addHeader("Content-Disposition",
					new StringBuilder("attachment;filename=\"").append(filename)
							.append("\"")
							.toString());
			workBook2.write(response.getOutputStream());
			// The workbook has been streamed to the response, so no forward is returned, and the
			// closing timer call runs only after an exception.
			return null;
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-doExportNodesExcel", false,
				getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request)
					.addMessages(messages).addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("exportNodesExcel2Page", mapping, form,
				request, response);
	}
}
