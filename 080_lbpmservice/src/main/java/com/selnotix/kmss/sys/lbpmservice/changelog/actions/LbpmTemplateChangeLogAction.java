/*
 * Lists and shows change-log entries recorded for process templates. The list request builds HQL
 * from request parameters: a tree filter by template or by category, search criteria, a
 * template-subject subquery and a template model filter. It then loads a page and enriches each
 * entry in place with its template name and process-definition version. The view request loads one
 * entry, translates it, converts it to a form, and sets the category path with template name, the
 * module name and the template URL on that form. Lookup failures are logged and leave the affected
 * values empty rather than failing the request.
 */
package com.selnotix.kmss.sys.lbpmservice.changelog.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.config.design.SysCfgModule;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.lbpmservice.changelog.forms.LbpmTemplateChangeLogForm;
import com.selnotix.kmss.sys.lbpmservice.changelog.model.LbpmTemplateChangeLog;
import com.selnotix.kmss.sys.lbpmservice.changelog.service.ILbpmTemplateChangeLogService;
import com.selnotix.kmss.sys.lbpmservice.changelog.util.LbpmTemplateChangeLogUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.sys.xform.base.service.util.SysFormLogUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ClassUtils;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流程定义修改日志。
 */
public class LbpmTemplateChangeLogAction extends ExtendAction {

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	private ILbpmTemplateChangeLogService lbpmTemplateChangeLogService;
	@Override
	public ILbpmTemplateChangeLogService getServiceImp(HttpServletRequest request) {
		if (lbpmTemplateChangeLogService == null) {
			lbpmTemplateChangeLogService = (ILbpmTemplateChangeLogService) getBean("lbpmTemplateChangeLogService");
		}
		return lbpmTemplateChangeLogService;
	}

	@Override
	public ActionForward data(ActionMapping mapping, ActionForm form,
					HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The start and end time marks bracket the whole query so the logged duration covers
		// building HQL, paging and enrichment.
		TimeCounter.logCurrentTime("Action-list", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			HQLInfo hql = LbpmTemplateChangeLogUtil.buildBaseHQL(new RequestContext(request));
			// Adds the tree, search and model filters on top of the base HQL before paging, so the
			// page size applies to the filtered result.
			changeFindPageHQLInfo(request, hql);
			Page page = getServiceImp(request).findPage(hql);
			// Records the read before processData overwrites fdName and the version fields on
			// these same objects.
			UserOperHelper.logFindAll(page.getList(), getServiceImp(request).getModelName());
			processData(page.getList());
			request.setAttribute("queryPage", page);
		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-list", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("data", mapping, form, request, response);
		}
	}

	private LbpmProcessDefinition findLbpmProcessDefinition(LbpmTemplateChangeLog lbpmTemplateChangeLog){
		String fdProcessDefinitionId = lbpmTemplateChangeLog.getFdProcessDefinitionId();
		try {
			// Looks the definition up by the id stored on the log entry; any exception is logged
			// and null is returned so the caller simply skips the version fields.
			return (LbpmProcessDefinition) getServiceImp(null).findByPrimaryKey(fdProcessDefinitionId, LbpmProcessDefinition.class, true);
		}catch (Exception e){
			logger.error("无法根据流程定义id： " + fdProcessDefinitionId + "获取流程定义对象", e);
			return null;
		}
	}
	/**
	 * Mutates the models in the page list in place, which is how the template name, version and
	 * latest flag reach the list view; it does two lookups per entry.
	 */
	private void processData(List lbpmTemplateChangeLogs){
		if(!ArrayUtil.isEmpty(lbpmTemplateChangeLogs)){
			for(int i=0;i < lbpmTemplateChangeLogs.size();i++){
				LbpmTemplateChangeLog lbpmTemplateChangeLog = (LbpmTemplateChangeLog)lbpmTemplateChangeLogs.get(i);
				lbpmTemplateChangeLog.setFdName(getFdTemplateName(lbpmTemplateChangeLog));
				setLbpmProcessDefinition(lbpmTemplateChangeLog);
			}
		}
	}

	public void setLbpmProcessDefinition(LbpmTemplateChangeLog lbpmTemplateChangeLog){
		LbpmProcessDefinition lbpmProcessDefinition = findLbpmProcessDefinition(lbpmTemplateChangeLog);
		if(lbpmProcessDefinition != null){
			// Both values are stored as strings, for example a definition version 3 becomes "3"
			// and a current-version flag of true becomes "true".
			lbpmTemplateChangeLog.setFdVersion(String.valueOf(lbpmProcessDefinition.getFdVersion()));
			lbpmTemplateChangeLog.setIsLatestVersion(String.valueOf(lbpmProcessDefinition.getFdIsCurrentVersion()));
		}
	}

	@Override
	public void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
		// The parent runs first so its where block is kept and the clauses below are joined to it
		// with " and ".
		super.changeFindPageHQLInfo(request, hqlInfo);
		hqlInfo.setModelName("com.selnotix.kmss.sys.lbpmservice.changelog.model.LbpmTemplateChangeLog");
		String parentId = request.getParameter("categoryId");
		String nodeType = request.getParameter("nodeType");
		String fdTemplateModelName = request.getParameter("fdTemplateModelName");
		// 树节点按照分类或者模板的过滤
		if(StringUtil.isNotNull(parentId) && "TEMPLATE".equalsIgnoreCase(nodeType)){
			hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", " fdModelId  = :fdModelId"));
			hqlInfo.setParameter("fdModelId", parentId);
		}else if(StringUtil.isNotNull(parentId) && "CATEGORY".equalsIgnoreCase(nodeType)){
			List<String> templateIds = getTemplateIds(fdTemplateModelName,parentId);
			if(!ArrayUtil.isEmpty(templateIds)){
				String searchCategoryLogHql = buildInCategoryLogHql("fdModelId",templateIds);
				hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", searchCategoryLogHql));
			}else{
				// With no templates under the category, a filter on an empty id is still added
				// rather than leaving the category unfiltered.
				hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", " fdModelId in ('')"));
			}
		}
		// Must run after the tree filter, because it reads and extends the where block built so
		// far.
		changeSearchInfoFindPageHQLInfo(request,hqlInfo);

		// 按照fdModelName过滤
		if(StringUtil.isNotNull(fdTemplateModelName)){
			hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", " fdModelName  = :fdModelName"));
			hqlInfo.setParameter("fdModelName", fdTemplateModelName);
		}

	}
	// 每999个id拆成一个in子句，以or连接
	private String buildInCategoryLogHql(String propertyName ,List<String> modelIds){
		int size = modelIds.size();
		StringBuffer resultSB = new StringBuffer("");
		if(size > 999){
			resultSB.append("(");
		}
		resultSB.append(propertyName).append(" in ( ");
		for(int i= 0;i < size ;i++){
			resultSB.append("'").append(modelIds.get(i)+"',");
			// A split happens only when more ids follow, so a multiple of 999 never ends with an
			// empty in list.
			if((i+1) % 999 ==0 && (i+1) < size){
				// Drops the trailing comma of the closed list; the final deleteCharAt below does
				// the same for the last list.
				resultSB.deleteCharAt(resultSB.length() - 1);
				resultSB.append(" ) or ").append(propertyName).append(" in (");
			}
		}
		resultSB.deleteCharAt(resultSB.length() - 1);
		resultSB.append(" )");
		if(size > 999) {
			resultSB.append(")");
		}
		return resultSB.toString();
	}

	private List<String> getTemplateIds(String fdModelName,String categoryId) throws Exception {
		List<String> ids = new ArrayList<String>();
		// Classes that are not IBaseModel yield an empty list, which the caller treats as no
		// templates.
		Class<?> modelClass = ClassUtils.forName(fdModelName);
		if (!IBaseModel.class.isAssignableFrom(modelClass)) {
			return ids;
		}
		String categoryProperty = "docCategory";
		// Simple-category models link to their category through fdParent; other models use
		// docCategory.
		if (ISysSimpleCategoryModel.class.isAssignableFrom(modelClass)) {
			categoryProperty = "fdParent";
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(fdModelName);
		String tableName = ModelUtil.getModelTableName(fdModelName);
		String whereBlock = tableName + "." + categoryProperty + ".fdHierarchyId like :_treeHierarchyId";
		hqlInfo.setWhereBlock(whereBlock);
		// The %categoryId% pattern matches any category whose hierarchy id contains the given id.
		hqlInfo.setParameter("_treeHierarchyId", "%" + categoryId + "%");
		List templates = getServiceImp(null).findList(hqlInfo);
		if (!ArrayUtil.isEmpty(templates)) {
			for (int i = 0; i < templates.size(); i++) {
				Object obj = templates.get(i);
				if (obj instanceof IBaseModel) {
					IBaseModel baseModel = (IBaseModel) obj;
					ids.add(baseModel.getFdId());
				}
			}
			return ids;
		} else {
			return ids;
		}
	}
	/**
	 * CriteriaUtil applies the generic criteria for the log class first; the subject search is
	 * extra because the subject belongs to the template, not the log entry.
	 */
	protected void changeSearchInfoFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
		//流程定义所属模块
		String fdModelName = request.getParameter("fdTemplateModelName");
		CriteriaValue cv = new CriteriaValue(request);
		String docSubject = request.getParameter("q.docSubject");
		CriteriaUtil.buildHql(cv, hqlInfo, LbpmTemplateChangeLog.class);
		String whereBlock = hqlInfo.getWhereBlock();
		// The subquery is added only when the template model class can be loaded and has a display
		// property, since its name and property are written straight into the HQL.
		if(StringUtil.isNotNull(docSubject) && StringUtil.isNotNull(fdModelName) && isModelClassName(fdModelName)){
			String displayName = LbpmTemplateChangeLogUtil.getTemplateDisplayName(fdModelName);
			if(StringUtil.isNotNull(displayName)){
				whereBlock = StringUtil.linkString(whereBlock, " and ", " fdModelId in (select fdId from " + fdModelName + " where " + displayName + " like :docSubject) ");
				hqlInfo.setWhereBlock(whereBlock);
				hqlInfo.setParameter("docSubject","%"+docSubject+"%");
			}
		}

	}

	/**
	 * Any Throwable, including class-loading errors, is read as "not a model class".
	 */
	private boolean isModelClassName(String modelName) {
		try {
			return ClassUtils.forName(modelName) != null;
		} catch (Throwable e) {
			return false;
		}
	}
	/**
	 * 根据结束时间，获取其下一天的日期
	 * @param endTime
	 * @return
	 */
	public String getCreatTimeNextDay(String endTime) {
		// Parses and formats with the same PATTERN_DATE, and Calendar rolls the day over month and
		// year ends, for example from the last day of a month to the first of the next.
		Date date = DateUtil.convertStringToDate(endTime, DateUtil.PATTERN_DATE);
		Calendar cla = Calendar.getInstance();
		cla.setTime(date);
		cla.add(Calendar.DATE, 1);
		return DateUtil.convertDateToString(cla.getTime(), DateUtil.PATTERN_DATE);
	}

	@Override
	protected void loadActionForm(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
			throws Exception {
		// The form is reset before filling so values from an earlier use do not leak into this
		// record.
		form.reset(mapping, request);
		LbpmTemplateChangeLogForm rtnForm = null;
		String id = request.getParameter("fdId");
		if (!StringUtil.isNull(id)) {
			LbpmTemplateChangeLog lbpmTemplateChangeLog = (LbpmTemplateChangeLog)getServiceImp(request).findByPrimaryKey(id, null, true);
			if (lbpmTemplateChangeLog != null) {
				// Version data is set on the model before conversion so it is copied into the
				// form.
				setLbpmProcessDefinition(lbpmTemplateChangeLog);
				// 翻译
				getServiceImp(null).translateLog(lbpmTemplateChangeLog);
				rtnForm = (LbpmTemplateChangeLogForm)getServiceImp(request)
						.convertModelToForm((IExtendForm)form, lbpmTemplateChangeLog, new RequestContext(request));
				UserOperHelper.logFind(lbpmTemplateChangeLog);
				// 模板名称（分类名称）
				String cagegoryName = getCagegoryName(lbpmTemplateChangeLog);
				// With no category the form shows only the template name; otherwise it shows
				// "category path/template name".
				if(StringUtil.isNull(cagegoryName)){
					cagegoryName = getFdTemplateName(lbpmTemplateChangeLog);
				}else{
					cagegoryName = cagegoryName + "/" +getFdTemplateName(lbpmTemplateChangeLog) ;
				}
				//模板名称
				rtnForm.setFdName(cagegoryName);
				// 模块名称
				rtnForm.setFdModuleName(getFdModuleName(lbpmTemplateChangeLog));
				// 模板路径
				rtnForm.setFdUrl(getTemplateUrl(lbpmTemplateChangeLog));
			}
		}
		// Thrown both when fdId is missing and when no entry has that id.
		if (rtnForm == null) {
			throw new NoRecordException();
		}
		request.setAttribute(getFormName(rtnForm, request), rtnForm);
	}
	private String getFdTemplateName(LbpmTemplateChangeLog lbpmTemplateChangeLog){
		String  fdModelId = lbpmTemplateChangeLog.getFdModelId();
		String fdModelName = lbpmTemplateChangeLog.getFdModelName();
		IBaseModel baseModel = null;
		if(StringUtil.isNotNull(fdModelId) && StringUtil.isNotNull(fdModelName)){
			try {
				baseModel =  getServiceImp(null).findByPrimaryKey(fdModelId, fdModelName, true);
			}catch (Exception e){
				logger.error("根据fdModelId："+fdModelId + ",fdModelName: "+fdModelName+"获取不到对象", e);
			}
		}
		String fdName =  LbpmTemplateChangeLogUtil.getTemplateName(baseModel,fdModelName);
		return fdName ;
	}
	/**
	 * Loads the template and returns its category path from root to leaf joined by "/". For
	 * example, category A whose parent is Root gives "Root/A". An empty string is returned when
	 * the template cannot be loaded or has no category.
	 */
	private String getCagegoryName(LbpmTemplateChangeLog lbpmTemplateChangeLog){
		String  fdModelId = lbpmTemplateChangeLog.getFdModelId();
		String fdModelName = lbpmTemplateChangeLog.getFdModelName();
		IBaseModel baseModel = null;
		String fdCategoryName = "";
		if(StringUtil.isNotNull(fdModelId) && StringUtil.isNotNull(fdModelName)){
			try {
				baseModel =  getServiceImp(null).findByPrimaryKey(fdModelId, fdModelName, true);
			}catch (Exception e){
				logger.error("根据fdModelId："+fdModelId + ",fdModelName: "+fdModelName+"获取不到对象", e);
			}
		}
		if(baseModel instanceof IBaseTemplateModel){
			IBaseTemplateModel baseTemplateModel = (IBaseTemplateModel)baseModel;
			SysCategoryMain categoryMain = baseTemplateModel.getDocCategory();
			if(categoryMain !=null){
				SysCategoryMain cateTemplate = categoryMain;
				List<SysCategoryMain> list = new ArrayList<SysCategoryMain>();
				while(cateTemplate != null) {
					list.add(cateTemplate);
					// The parent is cast through Object to SysCategoryMain; the walk ends at the
					// root, whose parent is null.
					cateTemplate = (SysCategoryMain) (Object) cateTemplate.getFdParent();
				}
				// The list runs from leaf to root, so it is read backwards to put the root name
				// first.
				for (int i = list.size() - 1; i >= 0; i--) {
					cateTemplate = list.get(i);
					fdCategoryName += cateTemplate.getFdName();
					if (i > 0) {
						fdCategoryName += "/";
					}

				}
			}else{
				return fdCategoryName;
			}
		}else if(baseModel instanceof ISysSimpleCategoryModel ){
			ISysSimpleCategoryModel baseTemplateModel = (ISysSimpleCategoryModel)baseModel;
			if(baseTemplateModel !=null){
				ISysSimpleCategoryModel cateTemplate = baseTemplateModel;
				List<ISysSimpleCategoryModel> list = new ArrayList<ISysSimpleCategoryModel>();
				// For a simple category the model itself is the leaf of the path, and each level
				// is named by the template's display property instead of fdName.
				String dispField = LbpmTemplateChangeLogUtil.getTemplateDisplayName(fdModelName);
				while(cateTemplate != null) {
					list.add(cateTemplate);
					cateTemplate = (ISysSimpleCategoryModel) cateTemplate.getFdParent();
				}
				for (int i = list.size() - 1; i >= 0; i--) {
					cateTemplate = list.get(i);
					Object cateTemplateObj = null;
					if (PropertyUtils.isReadable(cateTemplate, dispField)) {
						try {
							cateTemplateObj = PropertyUtils.getProperty(cateTemplate, dispField);
							// Levels without a readable or non-null display value are skipped.
							if (cateTemplateObj == null) {
								continue;
							}
							fdCategoryName += cateTemplateObj.toString();
							if (i > 0) {
								fdCategoryName += "/";
							}
						} catch (Exception e) {
							logger.error("无法获取fdModelName: " + fdModelName + ";displayProperty: "+dispField);
							continue;
						}
					}
				}
			}else{
				return fdCategoryName;
			}
		}
		return fdCategoryName;
	}
	private String getFdModuleName(LbpmTemplateChangeLog lbpmTemplateChangeLog){
		String fdModuleName = "";
		 String fdModelName =  lbpmTemplateChangeLog.getFdModelName();
		 // Returns an empty string when no module configuration is found, or when the module has
		 // no message key.
		 SysCfgModule  sysConfigModule  = SysFormLogUtil.getSysConfigModule(fdModelName);
		 if(sysConfigModule != null){
			String messageKey = sysConfigModule.getMessageKey();
			if(StringUtil.isNotNull(messageKey)){
			   fdModuleName = ResourceUtil.getString(messageKey);
		     }else{
				logger.error("无法获取fdModelName: " + fdModelName + "messageKey");
			 }
		 }
		return fdModuleName;
	}
	private String getTemplateUrl(LbpmTemplateChangeLog lbpmTemplateChangeLog){
		String fdModelName =  lbpmTemplateChangeLog.getFdModelName();
		String fdModelId =  lbpmTemplateChangeLog.getFdModelId();
		String fdUrl = LbpmTemplateChangeLogUtil.getTemplateUrl(fdModelName);
		if(StringUtil.isNull(fdUrl)){
			logger.error("获取到fdModelName: " + fdModelName + "的url为空");
		}else{
			// Replaces the ${fdId} placeholder in the module's template URL with the template id;
			// an empty URL is only logged and returned as is.
			fdUrl = fdUrl.replace("${fdId}",fdModelId);
		}
		return fdUrl;
	}

}
