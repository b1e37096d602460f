/*
 * Serves the list and detail views of form modification log records. The list action builds an HQL
 * query from request parameters (template node, category subtree, subject search, template model
 * name) and pages it through the log service. It then fills each record with its template name,
 * form version and whether that version is the latest. The detail load does the same for one
 * record and also fills the category path, module name and template URL. Every lookup goes through
 * the service cached by getServiceImp, and failed lookups of related templates are logged and
 * leave the derived field null or empty.
 */
package com.selnotix.kmss.sys.xform.base.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.config.design.SysCfgModule;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.sys.xform.base.forms.SysFormModifiedLogForm;
import com.selnotix.kmss.sys.xform.base.model.BaseFormTemplateHistory;
import com.selnotix.kmss.sys.xform.base.model.EditionManager;
import com.selnotix.kmss.sys.xform.base.model.SysFormCommonTempHistory;
import com.selnotix.kmss.sys.xform.base.model.SysFormCommonTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormModifiedLog;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplateHistory;
import com.selnotix.kmss.sys.xform.base.service.ISysFormModifiedLogService;
import com.selnotix.kmss.sys.xform.base.service.util.SysFormLogUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.selnotix.kmss.util.ClassUtils;

public class SysFormModifiedLogAction extends ExtendAction {
	private Log logger = LogFactory
	.getLog(this.getClass());
    /**
     * Filled on the first getServiceImp call. Helpers pass a null request, because the lookup does
     * not read the request.
     */
    private ISysFormModifiedLogService sysFormModifiedLogService;

	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		if (sysFormModifiedLogService == null) {
			sysFormModifiedLogService = (ISysFormModifiedLogService) getBean("sysFormModifiedLogService");
		}
		return sysFormModifiedLogService;
	}

	/**
	 * Paged list endpoint. Any exception from building the query, paging or filling derived fields
	 * is collected into messages, and the "failure" forward is returned without setting queryPage.
	 */
	public ActionForward data(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-list", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// The base query comes from SysFormLogUtil. changeFindPageHQLInfo then appends the
			// node, search and model-name filters to its where block.
			HQLInfo hql = SysFormLogUtil.buildBaseHQL(new RequestContext(request));
			changeFindPageHQLInfo(request,hql);
			Page page = getServiceImp(request).findPage(hql);
			UserOperHelper.logFindAll(page.getList(), getServiceImp(request)
					.getModelName());
			// Changes the records in the page's own list, so the view reads the filled fields from
			// queryPage.
			processData(page.getList());
			request.setAttribute("queryPage", page);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-list", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("data", mapping, form, request, response);
		}
	}

	/**
	 * For each log, fdName is always set. The version and the latest flag are set only when the
	 * form record is found, and otherwise stay as loaded. A null or empty list returns at once.
	 */
	private void processData(List sysFormModifiedLogs) {
		if (ArrayUtil.isEmpty(sysFormModifiedLogs)) {
			return;
		}
		for (int i = 0; i < sysFormModifiedLogs.size(); i++) {
			SysFormModifiedLog sysFormModifiedLog = (SysFormModifiedLog) sysFormModifiedLogs
					.get(i);
			String fdName = getFdTemplateName(sysFormModifiedLog);
			sysFormModifiedLog.setFdName(fdName);
			IBaseModel formModel = findFormModel(sysFormModifiedLog);
			if (formModel != null) {
				String fdFormVersion = getFdFormVersion(formModel);
				sysFormModifiedLog.setFdFormVersion(fdFormVersion);
				boolean latestVersion = isLatestVersion(formModel, fdFormVersion);
				sysFormModifiedLog.setIsLatestVersion(String.valueOf(latestVersion));
			}
		}
	}

	/**
	 * Calls super first and then forces the model name to the log class, so later filters refer to
	 * log properties. Default ordering is applied only after the search filters, and only if none
	 * was set.
	 */
	@Override
	public void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo)
			throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		hqlInfo.setModelName("com.selnotix.kmss.sys.xform.base.model.SysFormModifiedLog");
		String parentId = request.getParameter("categoryId");
		String nodeType = request.getParameter("nodeType");
		String fdTemplateModelName = request.getParameter("fdTemplateModelName");
		// nodeType is matched case-insensitively. With no categoryId, or with another node type,
		// no node filter is added.
		if (StringUtil.isNotNull(parentId) && "TEMPLATE".equalsIgnoreCase(nodeType)) {
			hqlInfo.setWhereBlock(
					StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", " fdModelId  = :fdModelId"));
			hqlInfo.setParameter("fdModelId", parentId);
		}else if (StringUtil.isNotNull(parentId) && "CATEGORY".equalsIgnoreCase(nodeType)) {
			// Collects the ids of templates under the selected category, then restricts logs to
			// those template ids.
			List<String> templateIds = getTemplateIds(fdTemplateModelName, parentId);
			if (!ArrayUtil.isEmpty(templateIds)) {
				String searchCategoryLogHql = buildInCategoryLogHql("fdModelId", templateIds);
				hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", searchCategoryLogHql));
			}else{
				// An empty id list still adds a restriction. Without this branch no node filter
				// would be added, and logs of every template would be listed.
				hqlInfo.setWhereBlock(
						StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", " fdModelId in ('')"));
			}
		}
		changeSearchInfoFindPageHQLInfo(request,hqlInfo);
		String orderBy = hqlInfo.getOrderBy();
		if (StringUtil.isNull(orderBy)) {
			hqlInfo.setOrderBy("docCreateTime desc");
		}
		// Applied whenever a template model name is given, whatever the node type.
		if (StringUtil.isNotNull(fdTemplateModelName)) {
			hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", " fdModelName = :fdModelName"));
			hqlInfo.setParameter("fdModelName", fdTemplateModelName);
		}

	}

	/**
	* 用于拼装Categoryloghql的in语句 <br>
	 * 每999个值分为一组，组之间使用or连接<br>
	 * @param propertyName 属性<br>
	 * @param modelIds 得到序列如：propertyName in (xx, xx, xx) 或 (propertyName in (xx, yy, zz) or propertyName in (yy, zz))
	 * @return 拼装好的in语句
	*/
	private String buildInCategoryLogHql(String propertyName, List<String> modelIds) {
		// Callers pass a non-empty list; the final deleteCharAt expects a trailing comma. Example
		// with 1000 ids: after the 999th value the comma is removed and " ) or fdModelId in (" is
		// appended. The result is "(fdModelId in ( 'id1',…,'id999' ) or fdModelId in ('id1000' )
		// )".
		int size = modelIds.size();
		StringBuffer resultSB = new StringBuffer("");
		// 当修改数大于999，需要添加小括号
		if (size > 999) {
			resultSB.append("(");
		}
		resultSB.append(propertyName).append(" in ( ");
		for (int i = 0; i < size; i++) {
			resultSB.append("'").append(modelIds.get(i) + "',");
			// 每满999个值时分割，以or连接新的in语句
			if ((i + 1) % 999 == 0 && ((i + 1) < size)) {
				resultSB.deleteCharAt(resultSB.length() - 1);
				resultSB.append(" ) or ").append(propertyName).append(" in (");
			}
		}
		// Removes the comma after the last value before closing the bracket.
		resultSB.deleteCharAt(resultSB.length() - 1);
		resultSB.append(" )");
		// 当修改数大于999，需要添加小括号
		if (size > 999) {
			resultSB.append(")");
		}
		return resultSB.toString();
	}
    
	//获取模板id
	private List<String> getTemplateIds(String fdModelName,String categoryId) throws Exception{
		if (SysDataDict.getInstance().getModel(fdModelName) == null) {
			return new ArrayList<String>();
		}
		// Instantiated only to test its type, which needs a public no-argument constructor. A
		// failure here propagates up to data() and shows the failure page.
		Object model = ClassUtils.forName(fdModelName).newInstance();
		String categoryProperty = "docCategory";
		if(model instanceof ISysSimpleCategoryModel){
			// Simple-category models point to their category through fdParent; other templates use
			// docCategory.
			categoryProperty = "fdParent";
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(fdModelName);
		String tableName = ModelUtil.getModelTableName(fdModelName);
		String whereBlock = tableName + "." + categoryProperty
					+ ".fdHierarchyId like :_treeHierarchyId";
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("_treeHierarchyId", "%" + categoryId + "%");
		List templates = this.getServiceImp(null).findList(hqlInfo);
		List<String> ids = new ArrayList<String>();
		if (ArrayUtil.isEmpty(templates)) {
			return ids;
		}
		for (int i = 0; i < templates.size(); i++) {
			Object obj = templates.get(i);
			// Only IBaseModel results contribute ids; anything else is skipped.
			if (obj instanceof IBaseModel) {
				IBaseModel baseModel = (IBaseModel) obj;
				ids.add(baseModel.getFdId());
			}
		}
		return ids;
	}
	
	// 模糊查询：按标题同时查询模板和通用表单模板历史版本的修改记录
    protected void changeSearchInfoFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
    	// First applies the standard criteria from the request against the log class. When a
    	// subject is given and the model name loads as a class, it adds a subquery. That subquery
    	// selects templates of that model whose display property contains the subject. The model
    	// name is placed directly into the HQL, so isModelClassName gates it.
    	String fdModelName = request.getParameter("fdTemplateModelName");
    	CriteriaValue cv = new CriteriaValue(request);
    	String docSubject = request.getParameter("q.docSubject");
    	CriteriaUtil.buildHql(cv, hqlInfo, SysFormModifiedLog.class);
        String parentId = request.getParameter("categoryId");
    	String whereBlock = hqlInfo.getWhereBlock();
    	if (StringUtil.isNotNull(docSubject) && StringUtil.isNotNull(fdModelName) && isModelClassName(fdModelName)) {
    		String displayName = SysFormLogUtil.getTemplateDisplayName(fdModelName);
    		// No subject filter is added when the model has no known display property.
    		if(StringUtil.isNotNull(displayName)){
    			String subjectBlock = " fdModelId in (select fdId from " + fdModelName + " where " + displayName + " like :docSubject) ";
    			//自定义表单历史版本的fdname需要模糊查询
    			if(StringUtil.isNull(parentId)) {
    				// Without a selected category, it also matches logs whose form is a
    				// common-template history with a matching fdName. The OR is wrapped in
    				// brackets so it combines with the rest as one condition.
    				subjectBlock = "(" + subjectBlock + " or fdFormId in (select fdId from SysFormCommonTempHistory where fdName like :fdName))";
    				hqlInfo.setParameter("fdName", "%" + docSubject + "%");
    			}
    			whereBlock = StringUtil.linkString(whereBlock, " and ", subjectBlock);
    			hqlInfo.setWhereBlock(whereBlock);
    			hqlInfo.setParameter("docSubject", "%" + docSubject + "%");
    		}
		} 
    }
    /**
     * True only when the class loads and its name equals the given string exactly. LinkageError is
     * caught separately because it is not an Exception.
     */
    private boolean isModelClassName(String modelName) {
    	try {
    		return ClassUtils.forName(modelName).getName().equals(modelName);
    	} catch (Exception e) {
    		return false;
    	} catch (LinkageError e) {
    		return false;
    	}
    }

    /**
     * Parses the date with PATTERN_DATE, adds one day through Calendar (rolling over month and
     * year ends) and formats it back with the same pattern.
     */
    public String getCreatTimeNextDay(String endTime){
    	Date date  = DateUtil.convertStringToDate(endTime,DateUtil.PATTERN_DATE);
		Calendar cla = Calendar.getInstance();
		cla.setTime(date);
		cla.add(Calendar.DATE, +1);
		return DateUtil.convertDateToString(cla.getTime(), DateUtil.PATTERN_DATE);
    }
    
	@Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The form is reset before filling, so fields from an earlier use do not remain.
		form.reset(mapping, request);
		SysFormModifiedLogForm rtnForm = null;
		String id = request.getParameter("fdId");
		// A missing fdId, or an id with no record, leaves rtnForm null and ends in
		// NoRecordException.
		if (!StringUtil.isNull(id)) {
			SysFormModifiedLog model = (SysFormModifiedLog)getServiceImp(request).findByPrimaryKey(id, null, true);
			if ( model != null) {
				rtnForm = (SysFormModifiedLogForm) getServiceImp(request)
						.convertModelToForm((IExtendForm) form, model, new RequestContext(request));
				UserOperHelper.logFind(model);
				// The display name is "category path/template name", or the template name alone
				// when no category path is found. For example, path "A/B" and template "T" give
				// "A/B/T".
				String cagegoryName = getCagegoryName(model);
				if (StringUtil.isNull(cagegoryName)) {
					cagegoryName = getFdTemplateName(model);
				}else{
					cagegoryName += "/" + getFdTemplateName(model);
				}
				rtnForm.setFdName(cagegoryName);
				// Unlike the list, this runs even when no form record is found. A null model gives
				// a null version and a false latest flag.
				IBaseModel formModel = findFormModel(model);
				String fdFormVersion = getFdFormVersion(formModel);
				rtnForm.setFdFormVersion(fdFormVersion);
				boolean latestVersion = isLatestVersion(formModel, fdFormVersion);
				rtnForm.setIsLatestVersion(String.valueOf(latestVersion));
				rtnForm.setFdModuleName(getFdModuleName(model));
				rtnForm.setFdUrl(getTemplateUrl(model));
			}
		}
		if (rtnForm == null) {
			throw new NoRecordException();
		}
		request.setAttribute(getFormName(rtnForm, request), rtnForm);
	}

	/**
	 * 根据模板id获取模板名称(外部通过模板id查询模板名称)
	 */
	private String getFdTemplateName(SysFormModifiedLog sysFormModifiedLog) {
		String fdModelId = sysFormModifiedLog.getFdModelId();
		String fdModelName = sysFormModifiedLog.getFdModelName();
		String fdFormId = sysFormModifiedLog.getFdFormId();
		String fdFormModelName = sysFormModifiedLog.getFdFormModelName();
		IBaseModel baseModel = null;
		if (StringUtil.isNotNull(fdModelId) && StringUtil.isNotNull(fdModelName)) {
			try {
				baseModel = getServiceImp(null).findByPrimaryKey(fdModelId, fdModelName, true);
			} catch (Exception e) {
				logger.error("根据fdModelId："+fdModelId+",fdModelName: "+fdModelName+"获取不到对象",e);
			}
		} else if(StringUtil.isNotNull(fdFormId) && StringUtil.isNotNull(fdFormModelName)){
			try {
				baseModel = getServiceImp(null).findByPrimaryKey(fdFormId, fdFormModelName, true);
			} catch (Exception e) {
				logger.error("根据fdModelId："+fdFormId+",fdFormModelName: "+fdModelName+"获取不到表单模板",e);
			}
		}
		return SysFormLogUtil.getTemplateName(baseModel, fdModelName);
	}
	
	/**
	 * 根据模板id获取其文档分类(外部通过模板id查询模板类目)
	 */
	private String getCagegoryName(SysFormModifiedLog sysFormModifiedLog) {
		String fdModelId = sysFormModifiedLog.getFdModelId();
		String fdModelName = sysFormModifiedLog.getFdModelName();
		IBaseModel baseModel = null;
		String fdCategoryName = "";
		if (StringUtil.isNotNull(fdModelId) && StringUtil.isNotNull(fdModelName)) {
			try {
				baseModel = getServiceImp(null).findByPrimaryKey(fdModelId, fdModelName, true);
			} catch (Exception e) {
				logger.error("根据fdModelId："+fdModelId+",fdModelName: "+fdModelName+"获取不到对象",e);
			}
		}  
		if (baseModel instanceof IBaseTemplateModel ) {
			IBaseTemplateModel baseTemplateModel = (IBaseTemplateModel) baseModel;
			SysCategoryMain categoryMain = baseTemplateModel.getDocCategory();
			if (categoryMain != null) {
				List list = new ArrayList();
				SysCategoryMain parent = categoryMain;
				while (parent != null) {
					list.add(parent);
					parent = (SysCategoryMain) parent.getFdParent();
				}
				for (int i = list.size() -1; i >= 0; i--) {
					fdCategoryName += ((SysCategoryMain) list.get(i)).getFdName();
					if (i > 0) {
						fdCategoryName += "/";
					}
				}
				return fdCategoryName;
			}
		}else if (baseModel instanceof ISysSimpleCategoryModel) {
			ISysSimpleCategoryModel baseTemplateModel = (ISysSimpleCategoryModel) baseModel;
			if (baseTemplateModel != null) {
				// For simple-category models the model itself starts the chain, so its own display
				// value ends the path.
				ISysSimpleCategoryModel fdParent = baseTemplateModel;
				List list = new ArrayList();
				
				String dispField = SysFormLogUtil.getTemplateDisplayName(fdModelName);
				while (fdParent != null) {
					list.add(fdParent);
					fdParent = (ISysSimpleCategoryModel) fdParent.getFdParent();
				}
				for (int i = list.size() -1; i >= 0; i--) {
					fdParent = (ISysSimpleCategoryModel)list.get(i);
					// Each node's display property is read by reflection. Unreadable or null
					// values are skipped, and a separator follows only a value that was appended.
					if(PropertyUtils.isReadable(fdParent, dispField)){
						try {
							Object cateTemplateObj = PropertyUtils.getProperty(fdParent, dispField); 
							if (cateTemplateObj != null) {
								fdCategoryName += cateTemplateObj.toString(); 
								if (i > 0) {
									fdCategoryName += "/";
								}
							}
						} catch (Exception e) {
							logger.error("无法获取fdModelName: "+fdModelName+";displayProperty: "+dispField);
						}
					}
				}
				return fdCategoryName;
			}
		}
		return fdCategoryName;
	}	
	/**
	 * 根据model获取版本号。只有BaseFormTemplateHistory的子类包含版本
	 */
	private String getFdFormVersion(IBaseModel baseModel) {
		String fdTemplateEdition = null;
		if (baseModel instanceof BaseFormTemplateHistory) {
			BaseFormTemplateHistory baseFormTemplateHistory = (BaseFormTemplateHistory) baseModel;
			fdTemplateEdition = baseFormTemplateHistory.getFdTemplateEdition();
		}
		return fdTemplateEdition;
	} 
	
	/**
	 * 根据表单模板id获取表单model(外部通过表单模板id查询表单model)
	 */
	private IBaseModel findFormModel(SysFormModifiedLog sysFormModifiedLog) {
		String fdFormId = sysFormModifiedLog.getFdFormId();
		String fdFormModelName = sysFormModifiedLog.getFdFormModelName();
		IBaseModel baseModel = null;
		if (StringUtil.isNotNull(fdFormId) && StringUtil.isNotNull(fdFormModelName)){
			try {
				baseModel = getServiceImp(null).findByPrimaryKey(fdFormId, fdFormModelName, true);
			} catch (Exception e) {
				logger.error("根据fdModelId："+fdFormId+",fdModelName: "+fdFormModelName+"获取不到表单模板",e);
			}
		}
		return baseModel;
	}
	
	/**
	 * 判断当前修改记录是不是最新版本
	 * 只有SysFormTemplateHistory和SysFormCommonTempHistory的子类可以判断。
	 */
	private boolean isLatestVersion(IBaseModel baseModel, String currentVersion) {
		String fdTemplateEdition = null; 
		if (baseModel instanceof SysFormTemplateHistory) {
			SysFormTemplateHistory sysFormTemplateHistory = (SysFormTemplateHistory) baseModel; 
			SysFormTemplate fdTemplate = sysFormTemplateHistory.getFdTemplate();
			if(fdTemplate == null){
				return false;
			}else{
				List<SysFormTemplateHistory> hbmHistries = fdTemplate.getHbmHistries();
				BaseFormTemplateHistory lastHistory = EditionManager.getLastHistory(hbmHistries);
				fdTemplateEdition = lastHistory.getFdTemplateEdition();
			}
		}else if(baseModel instanceof SysFormCommonTempHistory) {
			SysFormCommonTempHistory sysFormCommonTempHistory = (SysFormCommonTempHistory) baseModel;
			SysFormCommonTemplate fdTemplate = sysFormCommonTempHistory.getFdTemplate();
		    if(fdTemplate == null){
		    	return false;
		    }else{
		    	List<SysFormCommonTempHistory> hbmHistries = fdTemplate.getHbmHistries();
				BaseFormTemplateHistory lastHistory = EditionManager.getLastHistory(hbmHistries);
				fdTemplateEdition = lastHistory.getFdTemplateEdition();
		    }			
		} 
		// A null currentVersion never equals a non-empty edition, so it yields false.
		if (StringUtil.isNotNull(fdTemplateEdition) && fdTemplateEdition.equals(currentVersion)) {
			return true;
		}else{
			return false;
		}
	}
	//根据模板的fdModelName获取模块名称
	private String getFdModuleName(SysFormModifiedLog sysFormModifiedLog) {
		String fdModuleName = "";
		String fdModelName = sysFormModifiedLog.getFdModelName();
		SysCfgModule sysConfigModule = SysFormLogUtil.getSysConfigModule(fdModelName); 
		if (sysConfigModule != null) {
			String messageKey = sysConfigModule.getMessageKey();
			if (StringUtil.isNotNull(messageKey)) {
				fdModuleName = ResourceUtil.getString(messageKey);
			}else{
				logger.error("无法获取fdModelName: "+fdModelName+"messageKey");
			}
		}
		return fdModuleName;
	}	
	//获取模板对应的url，url中的${fdId}替换为模板的id
	private String getTemplateUrl(SysFormModifiedLog sysFormModifiedLog) {
		String fdUrl = "";
		String fdModelName = sysFormModifiedLog.getFdModelName();
		String fdModelId = sysFormModifiedLog.getFdModelId();
		if (StringUtil.isNull(fdModelId)) {
			String fdFormId = sysFormModifiedLog.getFdFormId();
			String fdFormModelName = sysFormModifiedLog.getFdFormModelName();
			IBaseModel baseModel = null;
			try {
				baseModel = getServiceImp(null).findByPrimaryKey(fdFormId, fdFormModelName, true);
				if (baseModel instanceof SysFormCommonTempHistory) {
					SysFormCommonTempHistory sysFormCommonTempHistory = (SysFormCommonTempHistory) baseModel;
					SysFormCommonTemplate fdCommonTemplate = sysFormCommonTempHistory.getFdTemplate();
					fdModelName = ModelUtil.getModelClassName(fdCommonTemplate);
					fdModelId = fdCommonTemplate.getFdId();
				}
			}catch (Exception e) {
				logger.error("根据fdModelId："+fdFormId+",fdModelName: "+fdFormModelName+"获取不到表单模板",e);
			}
		}
		fdUrl = SysFormLogUtil.getTemplateUrl(fdModelName);//找到fdModelName对应的url路径
        if (StringUtil.isNull(fdUrl)) {
        	logger.error("获取到fdModelName: "+fdModelName+"的url为空");
        	return fdUrl;
		}
        // A null template id is substituted as an empty string, so the placeholder never remains
        // in the URL.
        fdUrl = fdUrl.replace("${fdId}", fdModelId == null ? "" : fdModelId);
		return fdUrl;
	}	
}
