/*
 * Spring service for workflow attention records, in which a user (the record's creator) watches
 * another person (fdPerson), optionally narrowed by scope entries that name a module, a category
 * or a template. getAttentionPersons finds the records that name a given person and keeps the
 * creators whose scope covers a given main document, using getAttentionScope and getTemplateModel.
 * Most other public methods feed a lazy-loading scope picker tree: getDataJSON returns one level
 * of nodes, getCategoryMap lists category and template ids below a category, and
 * loadCategoryParent rebuilds the selected node and its ancestors. Each tree node carries a value
 * string of underscore-joined key=value pairs, and getParameters parses that string back from the
 * parentId request parameter, so the node builders and the parser must agree on the format.
 * checkUnique reports when a creator already has a record for the same person.
 */
package com.selnotix.kmss.sys.lbpmext.attention.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.ICheckUniqueBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.interfaces.SysAuthAreaUtils;
import com.selnotix.kmss.sys.category.model.ISysCategoryBaseModel;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.sys.category.service.SysCatetoryTreeAuthCheck;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpmext.attention.model.LbpmExtAttention;
import com.selnotix.kmss.sys.lbpmext.attention.model.LbpmExtAttentionScope;
import com.selnotix.kmss.sys.lbpmext.attention.service.ILbpmExtAttentionService;
import com.selnotix.kmss.sys.lbpmext.attention.util.LbpmExtAttentionUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.selnotix.kmss.util.ClassUtils;

@SuppressWarnings({"unchecked","rawtypes"})
public class LbpmExtAttentionServiceImp extends ExtendDataServiceImp implements ILbpmExtAttentionService, ICheckUniqueBean {
	
	// Shared class logger; debug messages are built only after an isDebugEnabled check.
	private static final Log logger  = LogFactory
			.getLog(LbpmExtAttentionServiceImp.class);
	
	// Resolved lazily from the Spring context by getSysNotifyMainCoreService; no setter assigns
	// it.
	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	// Set through setSysCategoryMainService and used by getDataJSON, getCategoryMap and
	// loadCategoryParent to query the full category model (SysCategoryMain).
	private ISysCategoryMainService sysCategoryMainService;

	// Delegates the whole form-to-model conversion to the superclass and returns its result
	// unchanged.
	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model, ConvertorContext context)
			throws Exception {
		model = super.convertBizFormToModel(form, model, context);
		if (model instanceof LbpmExtAttention) {
			LbpmExtAttention attention = (LbpmExtAttention) model;
		}
		return model;
	}

	// Builds a new attention record stamped with the current time and with the current user as
	// creator. The defaults are set first and the LbpmExtAttentionUtil call runs last.
	public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
		LbpmExtAttention model = new LbpmExtAttention();
		model.setDocCreateTime(new Date());
		model.setDocCreator(UserUtil.getUser());
		LbpmExtAttentionUtil.initModelFromRequest(model, requestContext);
		return model;
	}
	
	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model, RequestContext requestContext)
			throws Exception {
		
		LbpmExtAttention attention = (LbpmExtAttention) model;
	}

	// Looks the bean up by name on first use and caches it in the field, so later calls reuse the
	// same instance.
	public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
		if (sysNotifyMainCoreService == null) {
			sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil.getBean("sysNotifyMainCoreService");
		}
		return sysNotifyMainCoreService;
	}
	
	// Returns the creator ids of every attention record whose fdPerson is the given element and
	// whose scope covers mainModel. Example: if two records name person P, one with no scope
	// entries and one scoped only to another template, another category and another module, only
	// the first creator id is returned. Ids are added once per matching record and are not
	// de-duplicated.
	@Override
	public List<String> getAttentionPersons(SysOrgElement sysOrgElement,IBaseModel mainModel) throws Exception{
		List<String> personList = new ArrayList<String>();
		HQLInfo hqlInfo = new HQLInfo();
		// Not restricted by creator; every user's records for this person are considered.
		hqlInfo.setWhereBlock("fdPerson.fdId=:fdId");
		hqlInfo.setParameter("fdId", sysOrgElement.getFdId());
		List<LbpmExtAttention> listPersons = findList(hqlInfo);
		// No records gives an empty, non-null list, so callers can iterate without a null check.
		if(listPersons == null || listPersons.isEmpty()){
			return personList;
		}
		
		for(LbpmExtAttention attention : listPersons){
			// Any positive scope code counts as a match; which level matched (global, template,
			// category or module) is not kept.
			if(getAttentionScope(attention,mainModel)>0){
				personList.add(attention.getDocCreator().getFdId());
			}
		}
		
		return personList;
	}
	
	// Ranks how the record's scope entries cover mainModel: 1 when there are no entries (global),
	// 2 when an entry names the document's template, 3 when a template-less entry names the
	// template's category or an id in its hierarchy, 4 when an entry with neither category nor
	// template names the document's model class, and 0 otherwise. The checks run in that order and
	// the first hit wins, so a template match returns 2 even when a module entry also matches.
	private int getAttentionScope(LbpmExtAttention attention,IBaseModel mainModel) throws Exception{
		List<LbpmExtAttentionScope> scopes = attention.getLbpmExtAttentionScopeList();
		if(scopes == null || scopes.isEmpty()){
			return 1;//全局范围
		}
		//去模板（包含类别check）
		String modelName = ModelUtil.getModelClassName(mainModel);
		// Null when the flow definition names no template property; then both instanceof tests
		// fail and only the module-level check below runs.
		Object templateModel = this.getTemplateModel(mainModel);
		if(templateModel instanceof IBaseTemplateModel){//流程模板
			IBaseTemplateModel template = (IBaseTemplateModel)templateModel;
			// Reloads the template by its id and class name before its name and docCategory are
			// read.
			template = (IBaseTemplateModel)getBaseDao().findByPrimaryKey(template.getFdId(), ModelUtil.getModelClassName(template), false);
			for(LbpmExtAttentionScope scope : scopes){
				if(template.getFdId().equals(scope.getFdTemplateId())){
					if (logger.isDebugEnabled()) {
						logger.debug(template.getFdName() + "流程模版在关注范围中.");
					}
					return 2;
				}
			}
			// Replaces templateModel with the template's category so the category check below runs
			// against it; if that category is not an ISysCategoryBaseModel, that check is skipped.
			templateModel = template.getDocCategory();
		}
		if(templateModel instanceof ISysCategoryBaseModel){//流程模块分类
			ISysCategoryBaseModel category = (ISysCategoryBaseModel)templateModel;
			// Reloads the category by id; its fdHierarchyId supplies the ids compared below.
			category = (ISysCategoryBaseModel)getBaseDao().findByPrimaryKey(category.getFdId(), ModelUtil.getModelClassName(category), false);
			String hierarchyId = category.getFdHierarchyId();
			// Drops the first and last character, then splits on "x". Example: a hierarchy id
			// xAxBx becomes AxB and then the ids A and B, which the loop below visits from the
			// last element to the first.
			hierarchyId = hierarchyId.substring(1, hierarchyId.length()-1);
			String[] categoryIds = hierarchyId.split("x");
			for(int i=categoryIds.length-1;i>=0;i--){
				for(int j = 0;j<scopes.size();j++){
					LbpmExtAttentionScope authScope = scopes.get(j);
					// A category entry matches only when it has no template id, so entries that
					// pair a category with a template never count as covering the whole category.
					if(categoryIds[i].equals(authScope.getFdAttentionCateId()) && StringUtil.isNull(authScope.getFdTemplateId())){
							return 3;
					}
				}
			}
		}  
		// Module-wide entries are those with neither a category id nor a template id; their model
		// name is compared with the main model's class name.
		for(LbpmExtAttentionScope scope : scopes){
			if(StringUtil.isNull(scope.getFdAttentionCateId()) && StringUtil.isNull(scope.getFdTemplateId())){
				if(scope.getFdModelName().equals(modelName)){
					if (logger.isDebugEnabled()) {
						logger.debug("关注范围是模块" + scope.getFdModelName());
					}
					return 4;
				}
				
			}
		}
		return 0;
	}
	// Finds the flow configuration for the main model's class and reads the configured template
	// property from the model through bean introspection. Throws WorkflowRuntimeException when the
	// model has no flow configuration, and returns null when the configuration names no template
	// property.
	protected IBaseModel getTemplateModel(IBaseModel model) throws Exception {
		String modelName = ModelUtil.getModelClassName(model);
		SysCfgFlowDef def = SysConfigs.getInstance().getFlowDefByMain(
				modelName);
		if (def == null) {
			String message = "主Model（"
					+ modelName
					+ "）所在模块基础配置中未配置流程。";
			throw new WorkflowRuntimeException(message);
		}
		if (StringUtil.isNull(def.getTemplatePropertyName())) {
			// 无流程模板而直接启动流程的特殊情况
			return null;
		}
		// PropertyUtils calls the named getter on the model; the result is cast, so that property
		// must hold an IBaseModel or null.
		return (IBaseModel) PropertyUtils.getProperty(model,
				def.getTemplatePropertyName());
	}

	// Returns one level of the picker tree, driven by the key=value pairs in parentId. With no
	// moduleKey it lists one node per module that has a template model; with a moduleKey it lists,
	// for the matching definitions, child categories (or root categories when no categoryId is
	// given) followed by the templates of the given category, or simple-category children. A
	// templateId in parentId marks a leaf, so an empty array is returned.
	@Override
	public JSONArray getDataJSON(RequestContext xmlContext) throws Exception{
		// Set only when module nodes are added, so only the top level gets sorted.
		boolean pinYinSort=false;
		JSONArray jsonArray= new JSONArray();
		List<LbpmExtAttentionScope> listData= new ArrayList<LbpmExtAttentionScope>();
		// All flow definitions; several of them may share one module message key.
		List<SysCfgFlowDef> allFlowDef = SysConfigs.getInstance().getAllFlowDef();	
		// Example: parentId moduleKey=K_categoryId=C_modelName=M yields the map {moduleKey: K,
		// categoryId: C, modelName: M}.
		Map<String, String> map=getParameters(xmlContext);
		String moduleKey = map.containsKey("moduleKey")?map.get("moduleKey"):null;
		String templateId = map.containsKey("templateId")?map.get("templateId"):null;
		if(StringUtil.isNotNull(templateId)){//选了具体流程
			return jsonArray;
		}
		Map<String, String> moduleValidateMap = new HashMap<String, String>();
		for(int defIndex=0;defIndex < allFlowDef.size();defIndex++){
			SysCfgFlowDef sysCfgFlowDef = allFlowDef.get(defIndex);
			String moduleMessages = sysCfgFlowDef.getModuleMessageKey();
			String moduleMessage = null;
			if(StringUtil.isNotNull(moduleMessages)){
				moduleMessage = ResourceUtil.getString(moduleMessages);
			}
			
			// At the top level, modules are de-duplicated by message key alone; below it the
			// template model name is appended. Example: two definitions with key K and template
			// models T1 and T2 give one module node at the top level, but two passes when
			// moduleKey is K.
			String validateKey = StringUtil.isNull(moduleKey) ? moduleMessages : moduleMessages + sysCfgFlowDef.getTemplateModelName();
			//忽略没有docTemplate的module
			if(StringUtil.isNull(sysCfgFlowDef.getTemplateModelName())
					|| moduleValidateMap.containsKey(validateKey)){
				continue;
			}
			moduleValidateMap.put(validateKey, moduleMessage);
			// A module node is added only if its message key resolves to a non-empty text.
			if(StringUtil.isNull(moduleKey) 
					&& StringUtil.isNotNull(moduleMessage)){
				JSONObject obj = new JSONObject();
				obj.put("text", moduleMessage);
				// The value is what the client sends back as parentId for the next level; here it
				// carries moduleKey and modelName.
				obj.put("value", "moduleKey="+sysCfgFlowDef.getModuleMessageKey()+"_modelName="+sysCfgFlowDef.getModelName());
				// autoFetch is true for module and full-category nodes and false for template and
				// simple-category nodes.
				obj.put("autoFetch",true);
				jsonArray.add(obj);
				pinYinSort = true;
			}else if(StringUtil.isNotNull(moduleKey) 
					&& moduleKey.equals(sysCfgFlowDef.getModuleMessageKey())){
				//当分类时选具体分类
				if(!isSimpleCategory(sysCfgFlowDef.getTemplateModelName())){
					//选择具体分类
					String categoryId = map.containsKey("categoryId")?map.get("categoryId"):null;
					String modelName = sysCfgFlowDef.getTemplateModelName();
					// authType is taken straight from the request, and every category below is
					// checked with it before it is shown.
					SysCatetoryTreeAuthCheck sysCatetoryTreeAuthCheck = new SysCatetoryTreeAuthCheck(xmlContext.getParameter("authType"));
					sysCatetoryTreeAuthCheck.setFilterUrl("sys_category_main/sysCategoryMain.do");
					HQLInfo hqlInfo = new HQLInfo();
					hqlInfo.setOrderBy("sysCategoryMain.fdOrder");
					StringBuffer whereString = new StringBuffer("sysCategoryMain.fdModelName=:modelname");
					hqlInfo.setParameter("modelname", modelName);
					// No categoryId means the request is for the roots, the categories with no
					// parent.
					if(StringUtil.isNull(categoryId)){
						whereString.append(" and sysCategoryMain.hbmParent is null");
					}else{
						whereString.append(" and sysCategoryMain.hbmParent.fdId=:categoryId");
						hqlInfo.setParameter("categoryId", categoryId);
					}
					hqlInfo.setWhereBlock(whereString.toString());
					// When area isolation is enabled both for this model and globally, the query
					// is flagged for an area check with category isolation; the same pattern
					// repeats on each query below.
					if (SysAuthAreaUtils.isAreaEnabled(modelName) && ISysAuthConstant.IS_ISOLATION_ENABLED) {
						hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck, SysAuthConstant.AreaCheck.YES);
						hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaIsolation, "category");
					}
					if (logger.isDebugEnabled()) {
						logger.debug("搜索类别信息："+whereString.toString());
					}
					// findValue is expected to return category entities here, since each row is
					// cast to SysCategoryMain.
					List<?> categoriesList = sysCategoryMainService.findValue(hqlInfo);
					for(int i=0;i<categoriesList.size();i++){
						SysCategoryMain sysCategoryMain = (SysCategoryMain)categoriesList.get(i);
						// checkAuth is called for each id and isShowInfo is read right after it,
						// so the checker's answer reflects the last id checked.
						sysCatetoryTreeAuthCheck.checkAuth(sysCategoryMain.getFdId());
						if(sysCatetoryTreeAuthCheck.isShowInfo()){
							JSONObject obj = new JSONObject();
							obj.put("text", sysCategoryMain.getFdName());
							obj.put("value", "moduleKey="+sysCfgFlowDef.getModuleMessageKey()+
									"_categoryId="+sysCategoryMain.getFdId()+
									"_modelName="+sysCfgFlowDef.getModelName());
							obj.put("autoFetch",true);
							jsonArray.add(obj);
						}
					}
					// A chosen category also lists its own templates, as leaf nodes after its
					// child categories.
					if(StringUtil.isNotNull(categoryId)){
						SysCategoryMain sysCategoryMain = (SysCategoryMain)sysCategoryMainService.findByPrimaryKey(categoryId);
						SysDictModel dict = SysDataDict.getInstance().getModel(sysCfgFlowDef.getTemplateModelName());
						// Service bean of the template model, resolved by name from the data
						// dictionary entry.
						IBaseService baseService = (IBaseService)SpringBeanUtil.getBean(dict.getServiceBean());
						hqlInfo = new HQLInfo();
						// The first element of HQLUtil.formatPropertyWithJoin gives the HQL path
						// of docCategory for the template model, and that path is compared with
						// the chosen category id.
						String whereBlock = getModelProperty(baseService, "docCategory")+"=:categoryId";
						hqlInfo.setWhereBlock(whereBlock);
						hqlInfo.setParameter("categoryId", categoryId);
						if (SysAuthAreaUtils.isAreaEnabled(modelName) && ISysAuthConstant.IS_ISOLATION_ENABLED) {
							hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck, SysAuthConstant.AreaCheck.YES);
							hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaIsolation, "category");
						}
						List<?> templateList = baseService.findList(hqlInfo);
						if(templateList != null && !templateList.isEmpty()){
							for(int i=0;i<templateList.size();i++){
								IBaseModel template = (IBaseModel) templateList.get(i);
								// Templates whose fdIsAvailable is non-null and does not parse as
								// true are skipped; a null value keeps the template.
								Object fdIsAvailable = PropertyUtils.getSimpleProperty(template, "fdIsAvailable");
								if(fdIsAvailable!=null&&!Boolean.parseBoolean(fdIsAvailable.toString())){
									continue;
								}
								if (template instanceof IBaseTemplateModel) {
									IBaseTemplateModel templateModel = (IBaseTemplateModel) template;
									JSONObject obj = new JSONObject();
									obj.put("text", templateModel.getFdName());
									obj.put("value", "moduleKey="+sysCfgFlowDef.getModuleMessageKey()+"_categoryId="+categoryId+"_templateId="+templateModel.getFdId()+
											"_modelName="+sysCfgFlowDef.getModelName());
									obj.put("autoFetch",false);
									jsonArray.add(obj);
								}
								
							}
						}
					}
					//无docCategory属性时遍历全部模板
					boolean checkDeployCategoryModule = true;
					SysDictModel dict = SysDataDict.getInstance().getModel(sysCfgFlowDef.getTemplateModelName());
					IBaseService baseService = (IBaseService)SpringBeanUtil.getBean(dict.getServiceBean());
					try {
						getModelProperty(baseService, "docCategory");
					} catch (Exception e) {
						checkDeployCategoryModule = false;
					}
					if(!checkDeployCategoryModule){
						// A fresh query with no where block, so every template record of the model
						// is fetched, subject only to the area check.
						hqlInfo = new HQLInfo();
						if (SysAuthAreaUtils.isAreaEnabled(modelName) && ISysAuthConstant.IS_ISOLATION_ENABLED) {
							hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck, SysAuthConstant.AreaCheck.YES);
							hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaIsolation, "category");
						}
						List<?> templateList = baseService.findList(hqlInfo);
						if(templateList == null || templateList.isEmpty()){
							// Moves on to the next flow definition, not the next template.
							continue;
						}
						for(int i=0;i<templateList.size();i++){
							IBaseModel template = (IBaseModel) templateList.get(i);
							if (template instanceof IBaseTemplateModel) {
								IBaseTemplateModel templateModel = (IBaseTemplateModel) template;
								JSONObject obj = new JSONObject();
								obj.put("text", templateModel.getFdName());
								obj.put("value", "moduleKey="+sysCfgFlowDef.getModuleMessageKey()+"_templateId="+templateModel.getFdId()+
										"_modelName="+sysCfgFlowDef.getModelName());
								obj.put("autoFetch",false);
								jsonArray.add(obj);
							}
						}
					}
				}else{
					//简单分类
					addSimpleCategoryTreeInfo(jsonArray, sysCfgFlowDef, xmlContext,moduleMessage, map);
				}
			}
		}
		// ModuleNameComparator orders the top-level module nodes; lower levels keep query order.
		if(pinYinSort){
			Collections.sort(jsonArray,ModuleNameComparator.INSTANCE);
		}
		return jsonArray;
	}
	
	// Splits parentId on "_" into pieces and each piece on "="; pieces that do not give exactly
	// two parts, such as a=b=c or a bare token, are dropped, and a repeated key keeps its last
	// value. parentId must be present, since split is called on it directly.
	private Map<String, String> getParameters(RequestContext xmlContext){
		String parentId = xmlContext.getParameter("parentId");
		String[] parentIds = parentId.split("_");
		Map<String,String> map = new HashMap<String,String>();
		for(String id:parentIds){
			String[] ids=id.split("=");
			if(ids.length==2){
				map.put(ids[0],ids[1]);
			}
		}
		return map;
	}
	
	// Setter through which the category service is assigned.
	public void setSysCategoryMainService(
			ISysCategoryMainService sysCategoryMainService) {
		this.sysCategoryMainService = sysCategoryMainService;
	}
	/**
	 * 获取modelName中的属性，携带表名 
	 * 
	 * @param baseService
	 * @param property
	 * @return
	 */
	private String getModelProperty(IBaseService baseService, String property) {
		return HQLUtil.formatPropertyWithJoin(baseService.getModelName(),
				property)[0];
	}
	/**
	 * 判断是否为简单分类
	 * 
	 * @param modelName
	 * @return
	 */
	private boolean isSimpleCategory(String modelName) {
		try {
			Class<?> clazz = ClassUtils.forName(modelName);
			return ISysSimpleCategoryModel.class.isAssignableFrom(clazz);
		} catch (ClassNotFoundException e) {
			logger.error("加载Class '" + modelName + "' 出现错误：", e);
		}
		return false;
	}
	/**
	 * 增加简单分类的树形信息
	 * 
	 * @param jsonArray
	 * @param sysCfgFlowDef
	 * @param xmlContext
	 * @param moduleMessage
	 * @param map 
	 * @throws Exception
	 */
	private void addSimpleCategoryTreeInfo(JSONArray jsonArray,
			SysCfgFlowDef sysCfgFlowDef, RequestContext xmlContext,
			String moduleMessage, Map<String, String> map) throws Exception {
		SysDictModel dict = SysDataDict.getInstance().getModel(
				sysCfgFlowDef.getTemplateModelName());
		// 所属简单分类
		String categoryId = map.containsKey("categoryId")?map.get("categoryId"):null;
		List<?> list = findSimpleCategoryList(dict, categoryId);
		if (list == null || list.isEmpty()) {
			if (logger.isDebugEnabled()) {
				logger.debug("未找到任何简单分类");
			}
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("找到 " + list.size() + " 个简单分类");
		}
		String authType = xmlContext.getParameter("authType");
		authType = authType != null ? authType : "";
		SysCatetoryTreeAuthCheck authCheck = new SysCatetoryTreeAuthCheck(
				authType);
		authCheck.setBaseUrl("");
		// The filter URL is the dictionary URL up to its first "?", so that URL must contain "?"
		// or substring throws.
		authCheck.setFilterUrl(dict.getUrl().substring(0,
				dict.getUrl().indexOf("?")));
		for (int i = 0; i < list.size(); i++) {
			ISysSimpleCategoryModel category = (ISysSimpleCategoryModel) list
					.get(i);
			authCheck.checkAuth(category.getFdId());
			if (authCheck.isShowInfo()) {
				addSimpleCategoryToNodes(jsonArray, category, sysCfgFlowDef, moduleMessage, authType);
			}
		}
	}

	// Returns the direct children of categoryId, or the roots when it is empty, ordered by fdOrder
	// and read through the template model's own service bean. An unset or unknown service bean is
	// logged and gives an empty list, and a null query result also becomes an empty list, so
	// callers need only an isEmpty check.
	private List<?> findSimpleCategoryList(SysDictModel dict, String categoryId)
			throws Exception {
		if (StringUtil.isNull(dict.getServiceBean())) {
			logger
					.error("模型 '" + dict.getModelName()
							+ "' 未配置 ServiceBean !");
			return Collections.EMPTY_LIST;
		}
		IBaseService baseService = (IBaseService) SpringBeanUtil
				.getBean(dict.getServiceBean());
		if (baseService == null) {
			logger.error("模型 '" + dict.getModelName() + "' 所配置 ServiceBean = '"
					+ dict.getServiceBean() + "' 在 Spring 找不到！");
			return Collections.EMPTY_LIST;
		}
		HQLInfo info = new HQLInfo();
		if (StringUtil.isNotNull(categoryId)) {
			info.setWhereBlock(" hbmParent.fdId = :categoryId");
			info.setParameter("categoryId", categoryId);
		} else {
			info.setWhereBlock(" hbmParent.fdId is null");
		}
		info.setOrderBy("fdOrder");
		if (SysAuthAreaUtils.isAreaEnabled(dict.getModelName()) && ISysAuthConstant.IS_ISOLATION_ENABLED) {
			info.setCheckParam(SysAuthConstant.CheckType.AreaCheck, SysAuthConstant.AreaCheck.YES);
			info.setCheckParam(SysAuthConstant.CheckType.AreaIsolation, "category");
		}
		if (logger.isDebugEnabled()) {
			logger.debug("查询简单分类：'" + dict.getModelName() + "' where "
					+ info.getWhereBlock());
		}
		List<?> list = baseService.findList(info);
		if (list == null) {
			return Collections.EMPTY_LIST;
		}
		return list;
	}
	
	/**
	 * 增加简单分类树形节点信息
	 * 
	 * @param jsonArray
	 * @param category
	 * @param sysCfgFlowDef
	 * @param moduleMessage
	 * @param authType
	 */
	@SuppressWarnings("unused")
	private void addSimpleCategoryToNodes(JSONArray jsonArray,
			ISysSimpleCategoryModel category, SysCfgFlowDef sysCfgFlowDef, String moduleMessage, String authType) {
		
		JSONObject obj = new JSONObject();
		obj.put("text", category.getFdName());
		obj.put("value", "moduleKey="+sysCfgFlowDef.getModuleMessageKey()+"_categoryId="+category.getFdId()+"_modelName="+sysCfgFlowDef.getModelName());
		obj.put("autoFetch", false);
		jsonArray.add(obj);
	}
	// Collects the ids needed to expand a category: "category" receives the visible direct
	// children of categoryId and "template" the available templates of each visible child. Both
	// keys are always present and hold empty lists when categoryId or modelName is empty, when
	// modelName has no flow definition, or when nothing is found. Visibility is checked with the
	// fixed authType "00" rather than a request value.
	@Override
	public Map<String,List<String>> getCategoryMap(
			String categoryId,String modelName) throws Exception {
		//category:节点树需要展开的分类信息；template:无分类信息时需要遍历流程模板
		Map<String,List<String>> categoryMap= new HashMap<String,List<String>>();
		if(!categoryMap.containsKey("template")){
			categoryMap.put("template",new ArrayList<String>());
		}
		if(!categoryMap.containsKey("category")){
			categoryMap.put("category",new ArrayList<String>());
		}
		SysCfgFlowDef def = SysConfigs.getInstance().getFlowDefByMain(
				modelName);
		// Resolved before the guard below, so def may still be null here; the guard returns early
		// in that case.
		String templateModelName = def == null ? null : def.getTemplateModelName();
		List<String> categoryList = categoryMap.get("category");
		List<String> templateList = categoryMap.get("template");
		// An empty categoryId or modelName, or a modelName with no flow definition, returns two
		// empty lists.
		if(StringUtil.isNull(categoryId) || StringUtil.isNull(modelName) || def == null){
			if (logger.isDebugEnabled()) {
				logger.debug("categoryId或者modelName为空");
			}
			return categoryMap;
		}
		// Simple categories fill only the "category" list; no templates are looked up for them.
		if (isSimpleCategory(templateModelName)) {
			SysDictModel dict = SysDataDict.getInstance().getModel(
					templateModelName);
			//当前元素加入categoryList
			List<?> list = findSimpleCategoryList(dict, categoryId);
			if (list == null || list.isEmpty()) {
				if (logger.isDebugEnabled()) {
					logger.debug("未找到任何简单分类");
				}
				return categoryMap;
			}
			if (logger.isDebugEnabled()) {
				logger.debug("找到 " + list.size() + " 个简单分类");
			}
			String authType = "00";
			SysCatetoryTreeAuthCheck authCheck = new SysCatetoryTreeAuthCheck(
					authType);
			authCheck.setBaseUrl("");
			authCheck.setFilterUrl(dict.getUrl().substring(0,
					dict.getUrl().indexOf("?")));
			for (int i = 0; i < list.size(); i++) {
				ISysSimpleCategoryModel category = (ISysSimpleCategoryModel) list
						.get(i);
				authCheck.checkAuth(category.getFdId());
				if (authCheck.isShowInfo()) {
					categoryList.add(category.getFdId());
				}
			}
			return categoryMap;
		}else{
			//当前元素加入categoryList
			SysCatetoryTreeAuthCheck sysCatetoryTreeAuthCheck = new SysCatetoryTreeAuthCheck("00");
			sysCatetoryTreeAuthCheck.setFilterUrl("sys_category_main/sysCategoryMain.do");
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setOrderBy("sysCategoryMain.fdOrder");
			StringBuffer whereString = new StringBuffer("sysCategoryMain.fdModelName=:modelname");
			hqlInfo.setParameter("modelname", templateModelName);
			// categoryId is non-empty here because of the earlier guard, so the root branch is not
			// taken in this method.
			if(StringUtil.isNull(categoryId)){
				whereString.append(" and sysCategoryMain.hbmParent is null");
			}else{
				whereString.append(" and sysCategoryMain.hbmParent.fdId = :categoryId");
				hqlInfo.setParameter("categoryId", categoryId);
			}
			hqlInfo.setWhereBlock(whereString.toString());
			if (SysAuthAreaUtils.isAreaEnabled(templateModelName) && ISysAuthConstant.IS_ISOLATION_ENABLED) {
				hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck, SysAuthConstant.AreaCheck.YES);
				hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaIsolation, "category");
			}
			if (logger.isDebugEnabled()) {
				logger.debug("搜索类别信息："+whereString.toString());
			}
			List<?> categoriesList = sysCategoryMainService.findValue(hqlInfo);
			SysDictModel dict = SysDataDict.getInstance().getModel(templateModelName);
			IBaseService baseService = (IBaseService)SpringBeanUtil.getBean(dict.getServiceBean());
			for(int i=0;i<categoriesList.size();i++){
				SysCategoryMain sysCategoryMain = (SysCategoryMain)categoriesList.get(i);
				sysCatetoryTreeAuthCheck.checkAuth(sysCategoryMain.getFdId());
				if(sysCatetoryTreeAuthCheck.isShowInfo()){
					categoryList.add(sysCategoryMain.getFdId());
					//遍历模板
					hqlInfo = new HQLInfo();
					String whereBlock = getModelProperty(baseService, "docCategory")+"=:categoryId";
					hqlInfo.setWhereBlock(whereBlock);
					hqlInfo.setParameter("categoryId", sysCategoryMain.getFdId());
					if (SysAuthAreaUtils.isAreaEnabled(templateModelName) && ISysAuthConstant.IS_ISOLATION_ENABLED) {
						hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck, SysAuthConstant.AreaCheck.YES);
						hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaIsolation, "category");
					}
					// Templates of this visible child only; an empty result moves on to the next
					// child.
					List<?> tempList = baseService.findList(hqlInfo);
					if(tempList == null || tempList.isEmpty()){
						continue;
					}
					for(int j=0;j<tempList.size();j++){
						IBaseModel template = (IBaseModel) tempList.get(j);
						Object fdIsAvailable = PropertyUtils.getSimpleProperty(template, "fdIsAvailable");
						// Unavailable templates, whose fdIsAvailable is non-null and not true, are
						// skipped, as in getDataJSON.
						if(fdIsAvailable!=null&&!Boolean.parseBoolean(fdIsAvailable.toString())){
							continue;
						}
						if (template instanceof IBaseTemplateModel) {
							IBaseTemplateModel templateModel = (IBaseTemplateModel) template;
							templateList.add(templateModel.getFdId());
						}
						
					}
				}
			}
			//无docCategory属性时遍历全部模板
			boolean checkDeployCategoryModule = true;
			try {
				getModelProperty(baseService, "docCategory");
			} catch (Exception e) {
				checkDeployCategoryModule = false;
			}
			// Without docCategory, every template of the model is added to "template" and the
			// category list stays as built.
			if(!checkDeployCategoryModule){
				hqlInfo = new HQLInfo();
				if (SysAuthAreaUtils.isAreaEnabled(templateModelName) && ISysAuthConstant.IS_ISOLATION_ENABLED) {
					hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck, SysAuthConstant.AreaCheck.YES);
					hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaIsolation, "category");
				}
				List<?> tempList = baseService.findList(hqlInfo);
				if(tempList == null || tempList.isEmpty()){
					return categoryMap;
				}
				for(int i=0;i<tempList.size();i++){
					IBaseModel template = (IBaseModel) tempList.get(i);
					if (template instanceof IBaseTemplateModel) {
						IBaseTemplateModel templateModel = (IBaseTemplateModel) template;
						templateList.add(templateModel.getFdId());
					}
				}
				return categoryMap;
			}
		}
		return categoryMap;
	}
	// Fills result with "current", the node for the selection encoded in parentId, and, for
	// category selections, "parents", the module node followed by the visible categories on the
	// category's hierarchy path. A module-only selection sets just "current"; simple-category
	// models go to findSimpleCategory; a selected templateId replaces "current" with the template
	// node. Nothing is written when modelName is missing.
	@Override
	public void loadCategoryParent(RequestContext xmlContext,JSONObject result) throws Exception {
		Map<String, String> map=getParameters(xmlContext);
		String modelName = map.containsKey("modelName")?map.get("modelName"):null;
		if(StringUtil.isNull(modelName)){
			return;
		}
		SysCfgFlowDef sysCfgFlowDef = SysConfigs.getInstance().getFlowDefByMain(
				modelName);
		
		String categoryId = map.containsKey("categoryId")?map.get("categoryId"):null;
		String templateId = map.containsKey("templateId")?map.get("templateId"):null;
		String moduleKey = map.containsKey("moduleKey")?map.get("moduleKey"):null;
		//选择模块
		if(StringUtil.isNotNull(moduleKey) 
				&& StringUtil.isNull(templateId)
				&& StringUtil.isNull(categoryId)){
			String moduleMessages = sysCfgFlowDef.getModuleMessageKey();
			String moduleMessage = null;
			if(StringUtil.isNotNull(moduleMessages)){
				moduleMessage = ResourceUtil.getString(moduleMessages);
			}
			JSONObject obj = new JSONObject();
			obj.put("text", moduleMessage);
			obj.put("value", "moduleKey="+sysCfgFlowDef.getModuleMessageKey()+"_modelName="+sysCfgFlowDef.getModelName());
			obj.put("autoFetch",true);
			result.put("current",obj);
			return;
		}
		if (isSimpleCategory(sysCfgFlowDef.getTemplateModelName())) {
			SysDictModel dict = SysDataDict.getInstance().getModel(
					sysCfgFlowDef.getTemplateModelName());
			this.findSimpleCategory(dict,categoryId, sysCfgFlowDef.getModuleMessageKey(),sysCfgFlowDef.getTemplateModelName(), result);
			return;
		}else{
			String templateModelName = sysCfgFlowDef.getTemplateModelName();
			SysCatetoryTreeAuthCheck sysCatetoryTreeAuthCheck = new SysCatetoryTreeAuthCheck(xmlContext.getParameter("authType"));
			sysCatetoryTreeAuthCheck.setFilterUrl("sys_category_main/sysCategoryMain.do");
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setOrderBy("sysCategoryMain.fdOrder");
			StringBuffer whereString = new StringBuffer("sysCategoryMain.fdModelName=:modelname");
			hqlInfo.setParameter("modelname", templateModelName);
			// Looks up exactly the selected category, still restricted to the template model's
			// categories.
			whereString.append(" and sysCategoryMain.fdId=:categoryId");
			hqlInfo.setParameter("categoryId", categoryId);
			hqlInfo.setWhereBlock(whereString.toString());
			if (SysAuthAreaUtils.isAreaEnabled(templateModelName) && ISysAuthConstant.IS_ISOLATION_ENABLED) {
				hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck, SysAuthConstant.AreaCheck.YES);
				hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaIsolation, "category");
			}
			if (logger.isDebugEnabled()) {
				logger.debug("搜索类别信息："+whereString.toString());
			}
			List<?> categoriesList = sysCategoryMainService.findValue(hqlInfo);
			SysCategoryMain sysCategoryMain = null;
			// Stops at the first visible match through the break below; if none is visible,
			// "current" and "parents" stay unset unless a template sets "current" later.
			for(int i=0;i<categoriesList.size();i++){
				sysCategoryMain = (SysCategoryMain)categoriesList.get(i);
				sysCatetoryTreeAuthCheck.checkAuth(sysCategoryMain.getFdId());
				if(sysCatetoryTreeAuthCheck.isShowInfo()){
					JSONObject cur = new JSONObject();
					cur.put("text", sysCategoryMain.getFdName());
					cur.put("value", "moduleKey="+sysCfgFlowDef.getModuleMessageKey()+
							"_categoryId="+sysCategoryMain.getFdId()+
							"_modelName="+sysCfgFlowDef.getModelName());
					cur.put("autoFetch",true);
					result.put("current",cur);
					//当前分类父类
					String[] ids=sysCategoryMain.getFdHierarchyId().split("x");
					HQLInfo info = new HQLInfo();
					info.setWhereBlock(HQLUtil.buildLogicIN("fdId",ArrayUtil.asList(ids)));
					List<?> listParents = sysCategoryMainService.findList(info);
					
					String authType = "00";
					SysCatetoryTreeAuthCheck authCheck = new SysCatetoryTreeAuthCheck(
							authType);
					authCheck.setBaseUrl("");
					authCheck.setFilterUrl("sys_category_main/sysCategoryMain.do");
					JSONArray psJson = new JSONArray();
					String moduleMessage = null;
					if(StringUtil.isNotNull(moduleKey)){
						moduleMessage = ResourceUtil.getString(moduleKey);
					}
					// The module node always heads the parents list and is built from the raw
					// moduleKey and modelName of the request.
					JSONObject json = new JSONObject();
					json.put("text", moduleMessage);
					json.put("value", "moduleKey="+moduleKey+"_modelName="+modelName);
					json.put("autoFetch",true);
					psJson.add(json);
					for(int j=0;j<listParents.size();j++){
						SysCategoryMain categoryMain = (SysCategoryMain)listParents.get(j);
						authCheck.checkAuth(categoryMain.getFdId());
						//展开到当前分类时，当前分类部分为null
						if(authCheck.isShowInfo()){
							// The selected category is left out of parents unless a template is
							// selected, in which case it appears as a parent of the template node;
							// ids are compared case-insensitively.
							if(!categoryId.equalsIgnoreCase(categoryMain.getFdId())
							||(categoryId.equalsIgnoreCase(categoryMain.getFdId())
							&&StringUtil.isNotNull(templateId))){
								JSONObject obj = new JSONObject();
								obj.put("text", categoryMain.getFdName());
								obj.put("value", "moduleKey="+sysCfgFlowDef.getModuleMessageKey()+
										"_categoryId="+categoryMain.getFdId()+
										"_modelName="+sysCfgFlowDef.getModelName());
								obj.put("autoFetch",true);
								psJson.add(obj);
							}
						}
					}
					result.put("parents", psJson);
					break;
				}
			}
			//分类下指定流程模板
			if(StringUtil.isNotNull(templateId)){
				SysDictModel dict = SysDataDict.getInstance().getModel(sysCfgFlowDef.getTemplateModelName());
				IBaseService baseService = (IBaseService)SpringBeanUtil.getBean(dict.getServiceBean());
				hqlInfo = new HQLInfo();
				hqlInfo.setWhereBlock("fdId=:templateId");
				hqlInfo.setParameter("templateId", templateId);
				if (SysAuthAreaUtils.isAreaEnabled(templateModelName) && ISysAuthConstant.IS_ISOLATION_ENABLED) {
					hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck, SysAuthConstant.AreaCheck.YES);
					hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaIsolation, "category");
				}
				List<?> templateList = baseService.findList(hqlInfo);
				if(templateList != null && !templateList.isEmpty()){
					for(int i=0;i<templateList.size();i++){
						IBaseModel template = (IBaseModel) templateList.get(i);
						Object fdIsAvailable = PropertyUtils.getSimpleProperty(template, "fdIsAvailable");
						if(fdIsAvailable!=null&&!Boolean.parseBoolean(fdIsAvailable.toString())){
							continue;
						}
						if (template instanceof IBaseTemplateModel) {
							IBaseTemplateModel templateModel = (IBaseTemplateModel) template;
							JSONObject cur = new JSONObject();
							cur.put("text", templateModel.getFdName());
							cur.put("value", "moduleKey="+sysCfgFlowDef.getModuleMessageKey()+
									"_categoryId="+categoryId+
									"_templateId="+templateModel.getFdId()+
									"_modelName="+sysCfgFlowDef.getModelName());
							cur.put("autoFetch",true);
							result.put("current", cur);
						}
					}
				}
			}
			//无docCategory属性时按模板ID查找
			boolean checkDeployCategoryModule = true;
			SysDictModel dict = SysDataDict.getInstance().getModel(sysCfgFlowDef.getTemplateModelName());
			IBaseService baseService = (IBaseService)SpringBeanUtil.getBean(dict.getServiceBean());
			try {
				getModelProperty(baseService, "docCategory");
			} catch (Exception e) {
				checkDeployCategoryModule = false;
			}
			if(!checkDeployCategoryModule && StringUtil.isNotNull(templateId)){
				hqlInfo = new HQLInfo();
				hqlInfo.setWhereBlock("fdId=:templateId");
				hqlInfo.setParameter("templateId", templateId);
				if (SysAuthAreaUtils.isAreaEnabled(templateModelName) && ISysAuthConstant.IS_ISOLATION_ENABLED) {
					hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck, SysAuthConstant.AreaCheck.YES);
					hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaIsolation, "category");
				}
				List<?> templateList = baseService.findList(hqlInfo);
				if(templateList == null || templateList.isEmpty()){
					return;
				}
				for(int i=0;i<templateList.size();i++){
					IBaseModel template = (IBaseModel) templateList.get(i);
					if (template instanceof IBaseTemplateModel) {
						IBaseTemplateModel templateModel = (IBaseTemplateModel) template;
						JSONObject cur = new JSONObject();
						cur.put("text", templateModel.getFdName());
						cur.put("value", "moduleKey="+sysCfgFlowDef.getModuleMessageKey()+
								"_templateId="+templateModel.getFdId()+
								"_modelName="+sysCfgFlowDef.getModelName());
						cur.put("autoFetch",true);
						result.put("current", cur);
					}
				}
			}
		}
	}
	// Simple-category counterpart of the full-category branch: writes "current" for categoryId and
	// "parents" as the module node plus each visible category whose id appears in the hierarchy
	// id. Returns without changing result when the service bean is unset or unknown or the
	// category is not found. No id is excluded from parents here.
	private void findSimpleCategory(SysDictModel dict,
			String categoryId,String moduleKey,String modelName, JSONObject result) throws Exception {
		if (StringUtil.isNull(dict.getServiceBean())) {
			return;
		}
		IBaseService baseService = (IBaseService) SpringBeanUtil
				.getBean(dict.getServiceBean());
		if (baseService == null) {
			return;
		}
		ISysSimpleCategoryModel model = (ISysSimpleCategoryModel)baseService.findByPrimaryKey(categoryId,null,false);
		if(model == null){
			return;
		}
		JSONObject cur = new JSONObject();
		cur.put("text", model.getFdName());
		cur.put("value", "moduleKey="+moduleKey+"_categoryId="+model.getFdId()+"_modelName="+modelName);
		cur.put("autoFetch",true);
		result.put("current", cur);
		//当前分类父
		String[] ids=model.getFdHierarchyId().split("x");
		HQLInfo info = new HQLInfo();
		info.setWhereBlock(HQLUtil.buildLogicIN("fdId",ArrayUtil.asList(ids)));
		List<?> list = baseService.findList(info);
		
		String authType = "00";
		SysCatetoryTreeAuthCheck authCheck = new SysCatetoryTreeAuthCheck(
				authType);
		authCheck.setBaseUrl("");
		// As in addSimpleCategoryTreeInfo, the dictionary URL must contain "?" for this substring.
		authCheck.setFilterUrl(dict.getUrl().substring(0,
				dict.getUrl().indexOf("?")));
		JSONArray psJson = new JSONArray();
		String moduleMessage = null;
		if(StringUtil.isNotNull(moduleKey)){
			moduleMessage = ResourceUtil.getString(moduleKey);
		}
		JSONObject json = new JSONObject();
		json.put("text", moduleMessage);
		json.put("value", "moduleKey="+moduleKey+"_modelName="+modelName);
		json.put("autoFetch",true);
		psJson.add(json);
		for (int i = 0; i < list.size(); i++) {
			ISysSimpleCategoryModel category = (ISysSimpleCategoryModel) list
					.get(i);
			authCheck.checkAuth(category.getFdId());
			if (authCheck.isShowInfo()) {
				JSONObject obj = new JSONObject();
				obj.put("text", category.getFdName());
				obj.put("value", "moduleKey="+moduleKey+"_categoryId="+category.getFdId()+"_modelName="+modelName);
				obj.put("autoFetch", true);
				psJson.add(obj);
			}
		}
		result.put("parents", psJson);
	}
	// Returns "exists" when the current user already has another attention record for fdPersonId,
	// otherwise an empty string. When fdId is given, that record itself is excluded, so re-saving
	// an existing record for the same person does not report a clash.
	public String checkUnique(RequestContext requestInfo) throws Exception {
		String fdId = requestInfo.getParameter("fdId");
		String fdPersonId = requestInfo.getParameter("fdPersonId");
		String result = "";
		String whereBlock = "lbpmExtAttention.docCreator.fdId=:docCreatorId";
		HQLInfo hqlInfo = new HQLInfo();
		if(StringUtil.isNotNull(fdId)){
			whereBlock = StringUtil.linkString(whereBlock, " and ", "lbpmExtAttention.fdId!=:fdId");
			hqlInfo.setParameter("fdId", fdId);
		}
		// The check is per creator; records by other users for the same person do not count.
		hqlInfo.setParameter("docCreatorId", UserUtil.getUser().getFdId());
		if(StringUtil.isNotNull(fdPersonId)){
			whereBlock += " and lbpmExtAttention.fdPerson.fdId=:fdPersonId";
			hqlInfo.setParameter("fdPersonId", fdPersonId);
		}else{
			// With no fdPersonId, the always-false condition 1=2 makes the query match nothing, so
			// the result is always empty.
			whereBlock += " and 1=2";
		}
		hqlInfo.setWhereBlock(whereBlock);
		List list = findList(hqlInfo);
		if(list!=null && !list.isEmpty()){
			result = "exists";
		}
		return result;
	}
	
	
}
