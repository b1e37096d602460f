/*
 * Serves the current user's recent or frequent process templates for creating documents, and the
 * documents started from one template. findUsual groups process records by template over the last
 * three months. For a single module it also drops templates that no longer exist or that the user
 * may not use. listUsual and listUsualByModule walk those rows, and listPortlet runs its own
 * similar query; each turns a row into JSON or request data, getting the template's display name
 * from getTemplateDisplayName and getTemplateName and its create link from getAddURL. listPortlet
 * also assigns icon classes read from JSON files under the web root, using getModuleKey to match
 * module names. listUsualByTemplateId writes its JSON straight to the response, while the other
 * listings pass results to forwards through request attributes.
 */
package com.selnotix.kmss.sys.lbpmperson.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.authorization.interfaces.SysAuthAreaUtils;
import com.selnotix.kmss.sys.authorization.util.SysAuthAreaHelper;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysCfgModule;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.dict.util.JsonFileReaderUtil;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmperson.dao.ISysLbpmCreateDao;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HibernateUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import com.selnotix.kmss.util.ClassUtils;

/**
 * 创建文档
 */
public class SysLbpmPersonCreateAction extends ExtendAction {

	/**
	 * Logger
	 */
	private static final Log logger = LogFactory.getLog(SysLbpmPersonCreateAction.class);

	/**
	 * 流程Service
	 */
	private ILbpmProcessService lbpmProcessService;

	/**
	 * 超类回调方法获取Service
	 * 
	 * @param request HttpServletRequest
	 * @return IBaseService
	 */
	@Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
		// Looks up the process service bean on first use and keeps it in the field for later
		// calls. listUsualByModule, listUsual, listPortlet and filterTemplate all reach the base
		// DAO through this method to load template models.
		if (lbpmProcessService == null) {
			lbpmProcessService = (ILbpmProcessService) getBean("lbpmProcessService");
		}
		return lbpmProcessService;
	}

	/**
	 * 创建文档
	 * 
	 * @param mapping {@link ActionMapping}
	 * @param form {@link ActionForm}
	 * @param request {@link HttpServletRequest}
	 * @param response {@link HttpServletResponse}
	 * @return {@link ActionForward}
	 * @throws Exception
	 */
	public ActionForward listCreateDoc(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Nothing is added to messages between its creation and this check, so control reaches the
		// "create" forward.
		KmssMessages messages = new KmssMessages();
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return mapping.findForward("failure");
		} else
			return mapping.findForward("create");
	}

	/**
	 * 查询常用
	 * 
	 * @param request {@link HttpServletRequest}
	 * @return {@link Page}
	 * @throws Exception
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private Page findUsual(HttpServletRequest request) throws Exception {
		// Builds an aggregate HQL query over process records that yields one row per template the
		// current user started a process from. Each row is [count, templateId, min(modelName),
		// min(fdKey)], and callers read positions 0 to 3 by index.
		HQLInfo hqlInfo = new HQLInfo();
		Calendar cal = Calendar.getInstance();
		// The window starts three months before now, and Calendar clamps the day to the target
		// month's length. For example, a call on the 31st of May keeps processes created on or
		// after the last day of February.
		cal.add(Calendar.MONTH, -3);
		// At most 12 grouped rows are fetched per page; the filtering below can only shrink that
		// count.
		hqlInfo.setRowSize(12);
		String mainModelName = request.getParameter("mainModelName");
		String whereBlock = "lbpmProcess.fdCreator.fdId=:fdCreatorId";
		hqlInfo.setParameter("fdCreatorId", UserUtil.getKMSSUser().getUserId());
		if (StringUtil.isNotNull(mainModelName)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ", "lbpmProcess.fdModelName=:modelName");
			hqlInfo.setParameter("modelName", mainModelName);
		} else {
			// 过滤功能模块
			whereBlock = StringUtil.linkString(whereBlock, " and ", "lbpmProcess.fdModelName!=:modelName");
			// With no main model given, processes of the modeling-app model named in the literal
			// are excluded from the aggregate.
			hqlInfo.setParameter("modelName", "com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain");
		}
		String key = request.getParameter("key");
		if (StringUtil.isNotNull(key)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ", "lbpmProcess.fdKey=:fdKey");
			hqlInfo.setParameter("fdKey", key);
		}
		// The group-by and having clauses are appended to the where block after every filter. The
		// having clause drops the group with no template id, and docDeleteFlag=0 keeps deleted
		// processes out of the counts.
		whereBlock = StringUtil.linkString(whereBlock, " and ",
				"lbpmProcess.fdCreateTime>=:fdCreateTime and lbpmProcess.docDeleteFlag=0 group by lbpmProcess.fdTemplateModelId having lbpmProcess.fdTemplateModelId is not null");
		hqlInfo.setParameter("fdCreateTime", cal.getTime());
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setSelectBlock(
				"count(lbpmProcess.fdTemplateModelId) as abc,lbpmProcess.fdTemplateModelId,min(lbpmProcess.fdModelName),min(lbpmProcess.fdKey)");
		hqlInfo.setModelName(LbpmProcess.class.getName());
		// "frequent" ranks templates by how many processes they started. Any other type ranks them
		// by the newest creation time in each group.
		if ("frequent".equals(request.getParameter("type"))) {
			hqlInfo.setOrderBy("count(lbpmProcess.fdTemplateModelId) desc");
		} else
			hqlInfo.setOrderBy("max(lbpmProcess.fdCreateTime) desc");
		ISysLbpmCreateDao sysLbpmCreateDaoImp = (ISysLbpmCreateDao) SpringBeanUtil.getBean("sysLbpmCreateDaoImp");
		Page page = sysLbpmCreateDaoImp.findPage(hqlInfo);
		// Rows are checked against the template table and permissions only when a main model name
		// is given; otherwise the raw aggregate page is returned.
		if (StringUtil.isNotNull(mainModelName)) {
			SysDictModel dict = SysDataDict.getInstance().getModel(mainModelName);
			IBaseService service = (IBaseService) SpringBeanUtil.getBean(dict.getServiceBean());
			SysCfgFlowDef config = SysConfigs.getInstance().getFlowDefByMain(mainModelName);
			String templateModelName = config.getTemplateModelName();
			// The template model name is concatenated into this HQL. That name comes from the flow
			// definition configuration, not from the request.
			String hql = "select template.fdId from " + templateModelName
					+ " template  where template.fdId in (:fdIds)";
			List<Object[]> temps = page.getList();
			List tempIds = new ArrayList();
			for (Object[] temp : temps) {
				// 跳过已经废弃、删除的模版
				HQLInfo tempInfo = new HQLInfo();
				tempInfo.setModelName(templateModelName);
				tempInfo.setSelectBlock("fdId");
				tempInfo.setWhereBlock("fdId=:fdId");
				tempInfo.setParameter("fdId", temp[1]);
				List listTemp = service.findList(tempInfo);
				if ((listTemp != null && listTemp.size() == 0) || temp[1] == null) {
					continue;
				}
				SysDictModel sysDictModel = SysDataDict.getInstance().getModel(templateModelName);
				String url = sysDictModel.getUrl();
				// The dictionary URL, cut before its query string, is rebuilt as a view URL for
				// the template. For example, "/a/b.do?method=x" with id "t1" becomes
				// "/a/b.do?method=view&fdId=t1". The id is kept only if the user passes the POST
				// authentication check on that URL; a template model without a URL keeps the id
				// unchecked.
				if (StringUtil.isNotNull(url)) {
					url = url.split("\\?")[0];
					url += "?method=view&fdId=" + (String) temp[1];
					if (UserUtil.checkAuthentication(url, "post")) {
						tempIds.add(temp[1]);
					}
				} else {
					tempIds.add(temp[1]);
				}
			}
			// When every row was dropped, an empty list with paging size 0 is returned, so the
			// area query never runs with an empty id list.
			if (tempIds.size() == 0) {
				// 无可创建模版
				page.setPagingListSize(0);
				page.setList(new ArrayList());
				return page;
			}
			// The id query is wrapped with area-isolation conditions for categories under the
			// alias "template". It returns only the ids visible in the user's area.
			SysAuthConstant.AreaIsolation isolationType = SysAuthAreaUtils.getAreaIsolation("category");
			Query query = SysAuthAreaHelper.queryWithArea(service, hql, templateModelName, "template", isolationType);
			query.setParameterList("fdIds", tempIds);
			List authTempIds = query.list();
			List authTemps = new ArrayList();
			// This second pass keeps the original row arrays in ranking order, retaining only rows
			// whose id passed both the existence and URL checks and the area query. The paging
			// size is then reset to the number of rows kept.
			for (Object[] temp : temps) {
				if (temp[1] != null && authTempIds.contains(temp[1])) {
					authTemps.add(temp);
				}
			}
			page.setPagingListSize(authTemps.size());
			page.setList(authTemps);
		}
		return page;
	}

	/**
	 * 创建文档常用模板列表
	 * 
	 * @param mapping {@link ActionMapping}
	 * @param form {@link ActionForm}
	 * @param request {@link HttpServletRequest}
	 * @param response {@link HttpServletResponse}
	 * @return {@link ActionForward}
	 * @throws Exception
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public ActionForward listUsualByModule(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			// The same main model name reaches findUsual through the request and is used here for
			// every row's dictionary and flow-definition lookup, so all rows belong to one module.
			String modelName = request.getParameter("mainModelName");
			Page page = findUsual(request);
			List jsonList = page.getList();
			JSONArray cates = new JSONArray();
			for (Object o : jsonList) {
				Object[] obj = (Object[]) o;
				JSONObject cate = new JSONObject();
				// The value is set before the checks, but the object is added to the array only if
				// every check below passes.
				cate.put("value", (String) obj[1]);
				String templateId = (String) obj[1];
				SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
				if ((dict == null) || (!StringUtil.isNotNull(templateId)))
					continue;
				SysCfgFlowDef config = SysConfigs.getInstance().getFlowDefByMain(modelName);
				if (config == null) {
					logger.warn("无法获取" + modelName + "中SysCfgFlowDef对象，该记录被忽略");
					continue;
				}
				if (StringUtil.isNull(config.getModuleMessageKey())) {
					continue;
				}
				// The template is loaded by id from the template model configured in the module's
				// flow definition. A null result skips the row.
				IBaseModel templateModel = getServiceImp(request).getBaseDao().findByPrimaryKey(templateId,
						config.getTemplateModelName(), true);
				if (templateModel == null) {
					continue;
				}
				// A template exposing fdIsAvailable is skipped when that value's text is "false".
				// Models without the property, or with a null value, stay in the list.
				if (PropertyUtils.isReadable(templateModel, "fdIsAvailable")) {
					Object fdIsAvailable = PropertyUtils.getProperty(templateModel, "fdIsAvailable");

					if ((fdIsAvailable != null) && ("false".equals(fdIsAvailable.toString()))) {
						continue;
					}

				}
				String templateName = config.getTemplateModelName();
				String templateNameValue = getTemplateName(templateModel, templateName);
				if (getTemplateName(templateModel, templateName) == null) {
					continue;
				}
				String fdModelName = "com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess";
				// Each row is recorded in the operation log when logging is allowed for the
				// process model. The event type is set to the frequent or recent label, and the
				// template id and name are stored as a find entry.
				if (UserOperHelper.allowLogOper("Action_FindAll", fdModelName)) {
					String evenType = "";
					if ("frequent".equals(request.getParameter("type"))) {
						evenType = ResourceUtil.getString("lbpmperson.createDoc.frequent", "sys-lbpmperson");
					} else {
						evenType = ResourceUtil.getString("lbpmperson.createDoc.recent", "sys-lbpmperson");
					}
					UserOperHelper.setEventType(evenType);
					UserOperContentHelper.putFind(templateId, templateNameValue, fdModelName);
				}
				cate.put("text", templateNameValue);
				cates.add(cate);
			}

			// The array holds {value: template id, text: display name} entries for the
			// "lui-source" forward. If an exception occurs, the attribute is not set and
			// "lui-failure" is used instead.
			request.setAttribute("lui-source", cates);
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
		}

		if (messages.hasError())
			return getActionForward("lui-failure", mapping, form, request, response);
		return getActionForward("lui-source", mapping, form, request, response);
	}

	/**
	 * 获取模板名称
	 * 
	 * @param templateModel IBaseModel
	 * @param templateName String
	 * @return
	 */
	private String getTemplateName(IBaseModel templateModel, String templateName) {
		// Resolves which property holds the display name, then reads it reflectively. Any failure
		// (no dictionary entry, an unreadable property or a null value) returns null, and callers
		// treat null as "skip this row".
		String dispField = getTemplateDisplayName(templateName);
		if (dispField == null) {
			return null;
		}
		Object templateModelNameObj = null;
		try {
			templateModelNameObj = PropertyUtils.getProperty(templateModel, dispField);
		} catch (Exception e) {
			logger.warn("无法获取" + templateName + ",[modelName:" + dispField + "]字段的值", e);
			return null;
		}
		if (templateModelNameObj == null) {
			logger.warn("无法获取" + templateName + ",[modelName:" + dispField + "]字段的值");
			return null;
		}
		// A non-null value that is not a String makes this cast throw ClassCastException, which is
		// not caught here.
		return (String) templateModelNameObj;
	}

	/**
	 * 获取模板显示名称字段
	 * 
	 * @param templateName
	 * @return
	 */
	private String getTemplateDisplayName(String templateName) {
		// Picks the display property in order: the dictionary's display property if Hibernate maps
		// a column for it, then fdName, then docSubject. It returns null when the model is not in
		// the dictionary or none of the three is mapped. For example, if the dictionary names a
		// property with no column, a warning is logged and fdName is tried; if fdName maps,
		// "fdName" is returned.
		SysDictModel dict = SysDataDict.getInstance().getModel(templateName);
		if (dict == null) {
			return null;
		}
		String dispField = dict.getDisplayProperty();
		try {
			// getColumnName serves only as an existence probe: its return value is ignored, and an
			// exception is read as "property not mapped".
			HibernateUtil.getColumnName(ClassUtils.forName(templateName), dispField);
		} catch (Exception e) {
			logger.warn("模板" + templateName + "的显示名称" + dispField + "不存在");
			try {
				dispField = "fdName";
				HibernateUtil.getColumnName(ClassUtils.forName(templateName), dispField);
			} catch (Exception e1) {
				try {
					dispField = "docSubject";
					HibernateUtil.getColumnName(ClassUtils.forName(templateName), dispField);
				} catch (Exception e2) {
					logger.warn("模板的兼容name fdName，docSubject也不存在" + templateName + "的显示名称" + dispField + "不存在，忽略该模板");
					return null;
				}
			}
		}
		return dispField;
	}

	// 获取文档创建人的所有常用模板
	public ActionForward listUsualByTemplateId(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Writes a JSON array straight to the response and returns null, so no forward runs; the
		// early exit and the normal path both work this way.
		JSONArray rtnList = new JSONArray();
		String fdTemplateId = request.getParameter("fdTemplateId");
		String fdMainModelName = request.getParameter("fdMainModelName");
		String searchTxt = request.getParameter("searchTxt");
		// The display field is resolved for the main document model, not a template model. It is
		// used both in the search clause and, through getTemplateName, to read docSubject.
		String displayName = getTemplateDisplayName(fdMainModelName);
		// 主模型名称会拼入HQL，只接受数据字典中已有的模型
		if (SysDataDict.getInstance().getModel(fdMainModelName) == null) {
			// For a model not in the dictionary, the response body is an empty JSON array.
			response.setCharacterEncoding("utf-8");
			response.getWriter().write(rtnList.toString());
			return null;
		}
		String orderBy = "lbpmProcess.fdCreateTime desc";
		HQLInfo hqlInfo = new HQLInfo();
		// By default the nine newest processes are listed; with search text, up to 100 are
		// fetched.
		hqlInfo.setRowSize(9);
		hqlInfo.setOrderBy(orderBy);
		if (StringUtil.isNotNull(searchTxt)) {
			hqlInfo.setRowSize(100);
		}
		String fromBlock = fdMainModelName + " a," + LbpmProcess.class.getName() + " lbpmProcess";
		hqlInfo.setFromBlock(fromBlock);
		// Rows are filtered only by template id and the deletion flag, so processes of any creator
		// appear.
		String whereBlock = "lbpmProcess.fdTemplateModelId =:fdTemplateModelId and lbpmProcess.docDeleteFlag=0 ";
		hqlInfo.setParameter("fdTemplateModelId", fdTemplateId);
		// The join pairs each process with the document that has the same id, because a process
		// and its document share one fdId.
		whereBlock = StringUtil.linkString(whereBlock, " and ", "lbpmProcess.fdId = a.fdId");
		if (StringUtil.isNotNull(searchTxt)) {
			// The search matches the text anywhere in the display field; for example, "plan" gives
			// the pattern "%plan%".
			whereBlock = StringUtil.linkString(whereBlock, " and ", "a." + displayName + " like :displayName");
			hqlInfo.setParameter("displayName", "%" + searchTxt + "%");
		}

		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setModelName(LbpmProcess.class.getName());
		ISysLbpmCreateDao sysLbpmCreateDaoImp = (ISysLbpmCreateDao) SpringBeanUtil.getBean("sysLbpmCreateDaoImp");
		Page page = sysLbpmCreateDaoImp.findPage(hqlInfo);
		List list = page.getList();
		IBaseService baseServiceImp = (IBaseService) SpringBeanUtil.getBean("KmssBaseService");
		if (!ArrayUtil.isEmpty(list)) {
			for (int i = 0; i < list.size(); i++) {
				// The page list holds LbpmProcess entities because no select block is set. Each
				// document is reloaded by id through the generic base service, and processes whose
				// document is gone are skipped.
				LbpmProcess lbpmProcess = (LbpmProcess) list.get(i);
				String fdId = lbpmProcess.getFdId();
				IBaseModel baseModel = baseServiceImp.findByPrimaryKey(fdId, fdMainModelName, true);
				if (baseModel != null) {
					Map<String, String> modelInfo = new HashMap<String, String>();
					String docSubject = getTemplateName(baseModel, fdMainModelName);
					Date fdCreateTime = lbpmProcess.getFdCreateTime();
					// The creation time is formatted with the date-only pattern. The creator name
					// is read through the process's creator, which must be non-null.
					String creatTimeStr = DateUtil.convertDateToString(fdCreateTime, DateUtil.PATTERN_DATE);
					String fdCreatorName = lbpmProcess.getFdCreator().getFdName();
					modelInfo.put("fdId", fdId);
					modelInfo.put("docSubject", docSubject);
					modelInfo.put("fdCreateTime", creatTimeStr);
					modelInfo.put("fdCreatorName", fdCreatorName);
					rtnList.add(modelInfo);
				}
			}
		}
		response.setCharacterEncoding("utf-8");
		response.getWriter().write(rtnList.toString());
		return null;
	}

	/**
	 * 查询最近常用
	 * 
	 * @param mapping {@link ActionMapping}
	 * @param form {@link ActionForm}
	 * @param request {@link HttpServletRequest}
	 * @param response {@link HttpServletResponse}
	 * @return {@link ActionForward}
	 * @throws Exception
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public ActionForward listUsual(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		Map jsonMap = new HashMap();
		try {

			// The title follows the same rule findUsual uses for ordering: "frequent" versus any
			// other value as recent.
			if ("frequent".equals(request.getParameter("type"))) {
				jsonMap.put("title", ResourceUtil.getString("lbpmperson.createDoc.frequent", "sys-lbpmperson"));
			} else {
				jsonMap.put("title", ResourceUtil.getString("lbpmperson.createDoc.recent", "sys-lbpmperson"));
			}
			Page page = findUsual(request);
			List<Map<String, Object>> listRecent = new ArrayList<Map<String, Object>>();
			List jsonList = page.getList();
			SysConfigs sysConfigs = SysConfigs.getInstance();
			for (Object o : jsonList) {
				Object[] obj = (Object[]) o;
				String templateId = (String) obj[1];
				String modelName = (String) obj[2];
				String fdKey = (String) obj[3];
				// A main model name in the request overrides each row's model name, so every row
				// resolves against the requested module.
				if (StringUtil.isNotNull(request.getParameter("mainModelName"))) {
					modelName = request.getParameter("mainModelName");
				}
				// The main model maps to a template model, and the pair (template model, fdKey)
				// maps to a flow definition. When that definition exists, its main model replaces
				// modelName, so the row's key decides which module the entry belongs to. The
				// instanceof test also serves as a null check.
				SysCfgFlowDef _config = sysConfigs.getFlowDefByMain(modelName);
				String templateModelName = null;
				if (_config != null) {
					templateModelName = _config.getTemplateModelName();
				}
				if (sysConfigs.getFlowDefByTemplate(templateModelName, fdKey) instanceof SysCfgFlowDef) {
					modelName = (sysConfigs.getFlowDefByTemplate(templateModelName, fdKey)).getModelName();
				}
				Map<String, Object> templateInfo = new HashMap<String, Object>();
				templateInfo.put("countNumber", obj[0]);
				templateInfo.put("fdTemplateId", templateId);
				templateInfo.put("fdModelName", modelName);
				SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
				// Rows are skipped when the model has no dictionary entry or no dictionary URL, or
				// when the template id is empty. getAddURL depends on that URL being present.
				if ((dict == null) || (!StringUtil.isNotNull(templateId)) || (!StringUtil.isNotNull(dict.getUrl())))
					continue;
				SysCfgFlowDef config = sysConfigs.getFlowDefByMain(modelName);
				if (config == null) {
					logger.warn("无法获取" + modelName + "中SysCfgFlowDef对象，该记录被忽略");
					continue;
				}
				String moduleName = "";
				if (StringUtil.isNull(config.getModuleMessageKey())) {
					logger.warn("无法获取" + modelName + "中SysCfgFlowDef对象的moduleMessageKey，该记录被忽略");
					continue;
				}
				// The module name is the localized text of the module message key, falling back to
				// the key itself when no text is found.
				moduleName = ResourceUtil.getString(config.getModuleMessageKey());
				if (StringUtil.isNull(moduleName)) {
					moduleName = config.getModuleMessageKey();
				}
				templateInfo.put("moduleName", moduleName);
				String templateName = config.getTemplateModelName();
				IBaseModel templateModel = getServiceImp(request).getBaseDao().findByPrimaryKey(templateId,
						templateName, true);
				if (templateModel == null) {
					logger.warn("无法获取" + modelName + "中SysCfgFlowDef对象的templateModel，该记录被忽略");
					continue;
				}
				// Applies the same fdIsAvailable rule as listUsualByModule.
				if (PropertyUtils.isReadable(templateModel, "fdIsAvailable")) {
					Object fdIsAvailable = PropertyUtils.getProperty(templateModel, "fdIsAvailable");
					if ((fdIsAvailable != null) && ("false".equals(fdIsAvailable.toString()))) {
						continue;
					}

				}
				// fdIsImport becomes "true" for any non-null value whose text is not "false", and
				// "false" otherwise. The key is left out when the model has no such property.
				if (PropertyUtils.isReadable(templateModel, "fdIsImport")) {
					Object fdIsImport = PropertyUtils.getProperty(templateModel, "fdIsImport");
					if ((fdIsImport != null) && (!"false".equals(fdIsImport.toString()))) {
						templateInfo.put("fdIsImport", "true");
					} else {
						templateInfo.put("fdIsImport", "false");
					}
				}

				// The display value is read inline here rather than through getTemplateName. A
				// non-String value is accepted via toString, and a read failure is only logged
				// before the row is skipped.
				String dispField = getTemplateDisplayName(templateName);
				if (dispField == null) {
					continue;
				}
				Object templateModelNameObj = null;
				try {
					templateModelNameObj = PropertyUtils.getProperty(templateModel, dispField);
				} catch (Exception e) {
					logger.warn(e);
				}
				if (templateModelNameObj == null) {
					logger.warn("无法获取" + templateName + ",[modelName:" + dispField + "]字段的值");
					continue;
				}
				templateInfo.put("templateName", templateModelNameObj.toString());

				// Category data depends on the template type. A global-category template
				// contributes its category's name. A simple-category template contributes its
				// parent's value of the same display property, or its own name when that value is
				// null or there is no parent; if the parent lacks the property, no cateName is
				// set. Other templates get an empty cateType.
				if ((templateModel instanceof IBaseTemplateModel)) {
					templateInfo.put("cateType", "globalCategory");
					IBaseTemplateModel baseTemplateModel = (IBaseTemplateModel) templateModel;
					SysCategoryMain categoryMain = baseTemplateModel
							.getDocCategory();
					if (categoryMain != null) {
						templateInfo.put("cateName", categoryMain.getFdName());
					}

				} else if ((templateModel instanceof ISysSimpleCategoryModel)) {
					templateInfo.put("cateType", "simpleCategory");
					ISysSimpleCategoryModel baseTemplateModel = (ISysSimpleCategoryModel) templateModel;

					if (baseTemplateModel != null) {
						IBaseTreeModel fdParent = baseTemplateModel.getFdParent();
						if (fdParent != null) {
							if (PropertyUtils.isReadable(fdParent, dispField)) {
								Object cateTemplateObj = PropertyUtils.getProperty(fdParent, dispField);
								if (cateTemplateObj != null) {
									templateInfo.put("cateName", cateTemplateObj.toString());
								} else {
									templateInfo.put("cateName", templateModelNameObj.toString().toString());
								}
							}
						} else {
							templateInfo.put("cateName", templateModelNameObj.toString().toString());
						}
					}
				} else {
					templateInfo.put("cateType", "");
				}
				// With a main model in the request, the description is just the template name.
				// Otherwise it is "module >> category" when a category name exists, for example
				// "Review >> Finance", and the module name alone when it does not.
				if (StringUtil.isNotNull(request.getParameter("mainModelName"))) {
					templateInfo.put("templateDesc", templateModelNameObj.toString());
				} else if (StringUtil.isNotNull((String) templateInfo.get("cateName"))) {
					templateInfo.put("templateDesc",
							moduleName + " >> " + templateInfo.get(new StringBuilder().append("cateName").toString()));
				} else {
					templateInfo.put("templateDesc", moduleName);
				}
				// The add URL is built from the main model's dictionary URL and the template-id
				// parameter name in the flow definition.
				String addUrl = getAddURL(templateId, config.getCreateDocTemplateIdName(), dict);
				String fdModelName = "com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess";
				if (UserOperHelper.allowLogOper("Action_FindAll", fdModelName)) {
					String evenType = "";
					if ("frequent".equals(request.getParameter("type"))) {
						evenType = ResourceUtil.getString("lbpmperson.createDoc.frequent", "sys-lbpmperson");
					} else {
						evenType = ResourceUtil.getString("lbpmperson.createDoc.recent", "sys-lbpmperson");
					}
					UserOperHelper.setEventType(evenType);
					// The name logged here is the category name, which can be null.
					UserOperContentHelper.putFind(templateId, (String) templateInfo.get("cateName"), fdModelName);
				}
				templateInfo.put("addUrl", addUrl);
				listRecent.add(templateInfo);
			}
			jsonMap.put("list", listRecent);
			// The map {title, list} is serialized to a JSON string for the "lui-source" forward.
			// If an exception occurs, the error page is saved and "failure" is used.
			request.setAttribute("lui-source", JSONObject.fromObject(jsonMap).toString());
		} catch (Exception e) {
			messages.addError(e);
			logger.error(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return mapping.findForward("failure");
		} else
			return mapping.findForward("lui-source");
	}

	/**
	 * 获取模板的新建URL
	 * 
	 * @param templateId String 文档模板ID
	 * @param templateFieldName String 模板字段名称
	 * @param dict SysDictModel
	 * @return
	 */
	private String getAddURL(String templateId, String templateFieldName, SysDictModel dict) {
		// Keeps the URL up to and including ".do", appends method=add and the template id, and
		// strips one leading slash. For example, "/x/y.do?method=view" with parameter name
		// "fdTemplateId" and id "t1" gives "x/y.do?method=add&fdTemplateId=t1". A URL without
		// ".do" yields an empty string.
		String url = dict.getUrl();
		if (url.indexOf(".do") < 0) {
			return "";
		}
		String addUrl = url.substring(0, url.indexOf(".do")) + ".do";
		addUrl = addUrl + "?method=add";
		if (StringUtil.isNotNull(templateFieldName)) {
			addUrl = addUrl + "&" + templateFieldName + "=" + templateId;
		} else {
			// Without a configured parameter name, the id is passed under three parameter names at
			// once.
			addUrl = addUrl + "&fdTemplateId=" + templateId;
			addUrl = addUrl + "&.fdTemplate=" + templateId;
			addUrl = addUrl + "&i.docTemplate=" + templateId;
		}
		if (addUrl.startsWith("/")) {
			addUrl = addUrl.substring(1);
		}
		return addUrl;
	}

	/**
	 * 搜索模板
	 * 
	 * @param mapping {@link ActionMapping}
	 * @param form {@link ActionForm}
	 * @param request {@link HttpServletRequest}
	 * @param response {@link HttpServletResponse}
	 * @return {@link ActionForward}
	 * @throws Exception
	 */
	public ActionForward searchTemplate(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Returns null without writing a response or choosing a forward.
		return null;
	}

	/**
	 * 过滤模板
	 * 
	 * @param request HttpServletRequest
	 * @param templateName String
	 * @param dispField String
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("rawtypes")
	private List filterTemplate(HttpServletRequest request, String templateName, String dispField) throws Exception {
		// Builds the HQL alias from the simple class name with its first letter lowercased; for
		// example, "a.b.FooTemplate" gives "fooTemplate". The query returns [fdId, display value]
		// for templates whose display field contains the "name" parameter, under the default full
		// authorization check.
		String templatePrifex = templateName;
		String name = request.getParameter("name");
		int idx = templateName.lastIndexOf('.');
		if (idx > -1) {
			templatePrifex = templatePrifex.substring(idx + 1);
		}
		templatePrifex = templatePrifex.substring(0, 1).toLowerCase() + templatePrifex.substring(1);
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(templateName);
		hqlInfo.setWhereBlock(templatePrifex + "." + dispField + " like :name");
		hqlInfo.setParameter("name", "%" + name + "%");
		hqlInfo.setSelectBlock("fdId," + dispField);
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
		return getServiceImp(request).getBaseDao().findList(hqlInfo);
	}

	/**
	 * 创建文档portlet列表显示
	 * 
	 * @param mapping {@link ActionMapping}
	 * @param form {@link ActionForm}
	 * @param request {@link HttpServletRequest}
	 * @param response {@link HttpServletResponse}
	 * @return {@link ActionForward}
	 * @throws Exception
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public ActionForward listPortlet(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		KmssMessages messages = new KmssMessages();
		try {
			String s_rowsize = request.getParameter("rowsize");
			String s_moduleName = request.getParameter("moduleName");
			List<String> moduleNameList = new ArrayList<>();
			// moduleName is a semicolon-separated list of main model names, such as "a.X;b.Y",
			// bound to the IN clause.
			if (StringUtil.isNotNull(s_moduleName)) {
				moduleNameList = ArrayUtil.convertArrayToList(s_moduleName.split(";"));
			}
			String orderby = "fdCreateTime";
			String type = request.getParameter("type");
			boolean isReserve = true;
			int pageno = 0;
			int rowsize = SysConfigParameters.getRowSize();
			// A non-numeric rowsize throws NumberFormatException, which the catch below reports
			// through the failure page.
			if ((s_rowsize != null) && (s_rowsize.length() > 0)) {
				rowsize = Integer.parseInt(s_rowsize);
			}
			if (isReserve) {
				orderby = orderby + " desc";
			}
			HQLInfo hqlInfo = new HQLInfo();
			request.setAttribute("type", type);
			hqlInfo.setOrderBy(orderby);
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.MONTH, -3);
			// The fetch size is fixed at 12, replacing the rowsize set above. rowsize only caps
			// how many entries the loop adds to the result.
			hqlInfo.setRowSize(12);
			if (StringUtil.isNotNull(s_moduleName)) {
				hqlInfo.setWhereBlock(
						"lbpmProcess.fdCreator.fdId=:fdCreatorId and lbpmProcess.fdCreateTime>=:fdCreateTime and lbpmProcess.docDeleteFlag=0 and lbpmProcess.fdModelName in (:moduleName) group by lbpmProcess.fdTemplateModelId");
				hqlInfo.setParameter("moduleName", moduleNameList);
			} else {
				hqlInfo.setWhereBlock(
						"lbpmProcess.fdCreator.fdId=:fdCreatorId and lbpmProcess.fdCreateTime>=:fdCreateTime and lbpmProcess.docDeleteFlag=0 group by lbpmProcess.fdTemplateModelId");
			}
			hqlInfo.setParameter("fdCreatorId", UserUtil.getKMSSUser().getUserId());
			hqlInfo.setParameter("fdCreateTime", cal.getTime());
			// Unlike findUsual, rows here have three columns and no having clause, so a null
			// template id can form its own group. Such a row is skipped by the empty-id check.
			hqlInfo.setSelectBlock("count(lbpmProcess.fdTemplateModelId) as abc,lbpmProcess.fdTemplateModelId,min(lbpmProcess.fdModelName)");
			hqlInfo.setModelName(LbpmProcess.class.getName());
			if ("frequent".equals(request.getParameter("type"))) {
				hqlInfo.setOrderBy("count(lbpmProcess.fdTemplateModelId) desc");
			} else
				hqlInfo.setOrderBy("max(lbpmProcess.fdCreateTime) desc");
			ISysLbpmCreateDao sysLbpmCreateDaoImp = (ISysLbpmCreateDao) SpringBeanUtil.getBean("sysLbpmCreateDaoImp");
			// 内置图标json路径
			String path = "/sys/ui/help/font/json/nav.json";
			// Each moduleList entry's iconList items are flattened into one array. The file must
			// provide iconClass, prefix and moduleList, or the lookups throw and the whole call
			// ends on the failure page.
			JSONObject resultJson = getNewIcons(path);
			String iconClass = resultJson.getString("iconClass");
			String prefix = resultJson.getString("prefix");
			JSONArray newIcons = new JSONArray();
			JSONArray iconsArr = resultJson.getJSONArray("moduleList");
			for (int i = 0; i < iconsArr.size(); i++) {
				JSONObject icon = iconsArr.getJSONObject(i);
				JSONArray iconList = icon.getJSONArray("iconList");
				for (int j = 0;j < iconList.size(); j ++) {
					newIcons.add(iconList.getJSONObject(j));
				}
			}
			Page page = sysLbpmCreateDaoImp.findPage(hqlInfo);
			List<Map<String, Object>> listRecent = new ArrayList<Map<String, Object>>();
			List jsonList = page.getList();
			// i counts only entries actually added, so skipped rows do not use up rowsize. For
			// example, rowsize 5 with 12 fetched rows yields at most the first 5 rows that pass.
			int i = 0;
			for (Object o : jsonList) {
				Object[] obj = (Object[]) o;
				String templateId = (String) obj[1];
				String modelName = (String) obj[2];
				Map<String, Object> templateInfo = new HashMap<String, Object>();
				templateInfo.put("countNumber", obj[0]);
				templateInfo.put("fdTemplateId", templateId);
				templateInfo.put("fdModelName", modelName);
				SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
				if ((dict == null) || (!StringUtil.isNotNull(templateId)) || (!StringUtil.isNotNull(dict.getUrl())))
					continue;
				SysCfgFlowDef config = SysConfigs.getInstance().getFlowDefByMain(modelName);
				if (config == null) {
					logger.warn("无法获取" + modelName + "中SysCfgFlowDef对象，该记录被忽略");
					continue;
				}
				if (StringUtil.isNull(config.getModuleMessageKey())) {
					continue;
				}
				// The main model name from the flow definition is used to look up the module key
				// for icon matching.
				String fdMainModelName = config.getModelName();
				String templateDesc = ResourceUtil.getString(config.getModuleMessageKey());
				if (StringUtil.isNull(templateDesc)) {
					templateDesc = config.getModuleMessageKey();
				}
				String templateModule = templateDesc;
				templateInfo.put("templateModule", templateDesc);
				IBaseModel templateModel = getServiceImp(request).getBaseDao().findByPrimaryKey(templateId,
						config.getTemplateModelName(), true);
				if (templateModel == null) {
					continue;
				}
				// 生成二级分组样式
				if (StringUtil.isNotNull(templateDesc)) {
					templateDesc =  "";
					boolean isExit = false;
					String fdModuleKey = getModuleKey(fdMainModelName);
					for (int j = 0;j < newIcons.size(); j ++) {
						JSONObject newIcon = newIcons.getJSONObject(j);
						String name = newIcon.getString("name");
						if(StringUtil.isNotNull(name)) {
							// All whitespace is removed from the icon name before it is tested for
							// containing the module text or the module key. The first match sets
							// className to iconClass, a space, then prefix followed by the icon's
							// own className.
							name = name.replaceAll("\\s*", "");
							if (name.contains(templateModule) || (fdModuleKey != null && name.contains(fdModuleKey))) {
								templateInfo.put("className", iconClass + " " + prefix + newIcon.getString("className"));
								isExit = true;
								break;
							}
						}
					}
					// On no match, navLeft.json is read and flattened again for every unmatched
					// row. Here the name is matched without removing whitespace and only against
					// the module text, and entries without a name key are skipped. If nothing
					// matches, className stays unset.
					if (!isExit) {
						// 处理内置左侧分组没有的情况
						path = "/sys/ui/help/font/json/navLeft.json";
						JSONObject resultJsonLeft = getNewIcons(path);
						String iconClassLeft = resultJsonLeft.getString("iconClass");
						String prefixLeft = resultJsonLeft.getString("prefix");
						JSONArray newIconsLeft = new JSONArray();
						iconsArr = resultJsonLeft.getJSONArray("moduleList");
						for (int j = 0; j < iconsArr.size(); j++) {
							JSONObject icon = iconsArr.getJSONObject(j);
							JSONArray iconList = icon.getJSONArray("iconList");
							for (int k = 0;k < iconList.size(); k ++) {
								newIconsLeft.add(iconList.getJSONObject(k));
							}
						}
						for (int j = 0;j < newIconsLeft.size(); j ++) {
							JSONObject newIcon = newIconsLeft.getJSONObject(j);
							if(newIcon.containsKey("name") && newIcon.getString("name").contains(templateModule)) {
								templateInfo.put("className", iconClassLeft + " " + prefixLeft + newIcon.getString("className"));
								break;
							}
						}
					}
				}
				String templateName = config.getTemplateModelName();
				String templateNameValue = getTemplateName(templateModel, templateName);
				if (getTemplateName(templateModel, templateName) == null) {
					continue;
				}
				templateDesc += templateNameValue;
				templateInfo.put("templateName", templateNameValue);
				templateInfo.put("templateDesc", templateDesc);
				String fdModelName = "com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess";
				if (UserOperHelper.allowLogOper("listPortlet", fdModelName)) {
					String evenType = "";
					if ("frequent".equals(request.getParameter("type"))) {
						evenType = ResourceUtil.getString("lbpmperson.createDoc.frequent", "sys-lbpmperson");
					} else {
						evenType = ResourceUtil.getString("lbpmperson.createDoc.recent", "sys-lbpmperson");
					}
					UserOperHelper.setEventType(evenType);
					UserOperContentHelper.putFind(templateId, templateNameValue, fdModelName);
				}
				String addUrl = getAddURL(templateId, config.getCreateDocTemplateIdName(), dict);
				templateInfo.put("addUrl", addUrl);
				listRecent.add(templateInfo);
				++ i;
				// Stops once rowsize entries have been collected.
				if (i >= rowsize) {
					break;
				}
			}
			// The list goes into the request attribute "list" for the "portlet" forward.
			request.setAttribute("list", listRecent);
		} catch (Exception e) {
			messages.addError(e);
			logger.error(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("portlet");
		}
	}


	/**
	 * 获取新UI图标数据
	 * 
	 * @param path
	 * @return
	 * @throws IOException
	 */
	private JSONObject getNewIcons(String path) throws IOException {
		// 获取根目录
		String basePath = ConfigLocationsUtil.getWebContentPath();
		// Resolves the given web path under the web content root and parses that file as JSON;
		// read failures surface as IOException.
		return JsonFileReaderUtil.getJsonFromFile(basePath + "/" + path);
	}

	/**
	 * 根据model获取模块key
	 * 
	 * @param modelName
	 * @return
	 */
	private String getModuleKey(String modelName) {
		// Example: "com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess" gives the
		// module path "/sys/lbpm/engine/persistence/". Segments from index 3 up to the "model"
		// segment are joined.
		String[] arr = modelName.split("\\.");
		int index = findModelIndex(arr);
		String path = "";
		// If the first "model" segment sits at index 3 or lower, the loop adds nothing and the
		// path is just "/".
		if (index >= 0) {
			for (int i = 3; i < index; i ++) {
				path += "/" + arr[i];
			}
			path += "/";
		} else {
			// With no "model" segment, segments 3 and 4 form the path; for example,
			// "a.b.c.km.doc.X" gives "/km/doc/". Such a name needs at least five segments, or the
			// array index is out of bounds.
			path = "/" + arr[3] + "/" + arr[4] + "/";
		}
		// Returns the localized text of the message key of the module configured for the path, or
		// null when no module matches. listPortlet then matches icons on the module text alone.
		SysCfgModule module = SysConfigs.getInstance().getModule(path);
		if (module != null) {
			return ResourceUtil.getString(module.getMessageKey());
		} else {
			return null;
		}
	}

	/**
	 * 通过分割的model获取model位置下标
	 * 
	 * @param attr
	 * @return
	 */
	private int findModelIndex(String[] attr) {
		// Returns the index of the first segment equal to "model", ignoring case, or -1 when there
		// is none.
		for (int i = 0;i < attr.length; i ++) {
			if ("model".equalsIgnoreCase(attr[i])) {
				return i;
			}
		}
		return -1;
	}
}
