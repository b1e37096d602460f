/*
 * Keeps a table of integration module records and their chosen categories in step with the
 * platform's flow definitions, and serves that data as JSON strings. init first calls
 * cleanServerData, which finds or creates the one system row with service id '100' and platform
 * type 0; it then seeds one module per allowed flow definition, or disables or rebinds the modules
 * already stored. updateAllShareModule runs init before it lists the modules. update and
 * saveModuleCategoryInfo reconcile category rows against a submitted set: they add missing rows
 * and flag absent ones unavailable instead of deleting them. getModuleCategoryInfo builds a flat,
 * parent-linked category tree from either the global category table or a simple category model.
 */
package com.selnotix.kmss.third.ywork.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.interfaces.SysAuthAreaUtils;
import com.selnotix.kmss.sys.category.interfaces.ConfigUtil;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.sys.category.service.SysCatetoryTreeAuthCheck;
import com.selnotix.kmss.sys.config.design.SysCfgCategoryMng;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.third.ywork.model.YworkCategoryConfig;
import com.selnotix.kmss.third.ywork.model.YworkModuleConfig;
import com.selnotix.kmss.third.ywork.model.YworkSystem;
import com.selnotix.kmss.third.ywork.model.YworkToken;
import com.selnotix.kmss.third.ywork.service.IYworkCategoryConfigService;
import com.selnotix.kmss.third.ywork.service.IYworkModuleConfigService;
import com.selnotix.kmss.third.ywork.service.IYworkSsoService;
import com.selnotix.kmss.third.ywork.service.IYworkSystemService;
import com.selnotix.kmss.third.ywork.service.IYworkTokenService;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class YworkModuleConfigServiceImp extends BaseServiceImp implements
        IYworkModuleConfigService {

    private static Logger logger = Logger.getLogger(YworkModuleConfigServiceImp.class);
    
	/**
	 * Injected service for every read and write of category rows; it must be set before update,
	 * saveModuleCategoryInfo or getSaveModuleCategoryInfo run.
	 */
	private IYworkCategoryConfigService yworkCategoryConfigService = null;
	public void setYworkCategoryConfigService(IYworkCategoryConfigService yworkCategoryConfigService) {
		this.yworkCategoryConfigService = yworkCategoryConfigService;
	}
	
	/**
	 * Maps a flow model name to a module path. init and addModule match its keys against flow
	 * definition model names, and init also matches its values against stored module paths. When
	 * it is null, init stops after cleanup and addModule neither adds nor disables modules.
	 */
	private Map<String,String> allowModules = null;
	public void setAllowModules(Map<String,String> allowModules) {
		this.allowModules = allowModules;
	}
	
	/**
	 * cleanServerData does not read this field; it fetches its own instance by bean name.
	 */
	private IYworkSsoService yworkSsoService = null;
	public void setYworkSsoService(IYworkSsoService yworkSsoService) {
		this.yworkSsoService = yworkSsoService;
	}
	
	@Override
	public void init(YworkSystem system, RequestContext request) throws Exception {
		// Cleanup runs first so that every module created or kept below is bound to the system row
		// it returns; the system argument is not read.
		YworkSystem snew = cleanServerData();

		if (allowModules != null){
			// Only modules of that system row count here. An empty result is treated as a first
			// run and seeded from every flow definition whose model name is an allowed key.
			List<YworkModuleConfig> modules = findList("fdSystem.fdServiceId='100' and fdSystem.fdPlatformType=0",(String)null);
			List<SysCfgFlowDef> defList = SysConfigs.getInstance().getAllFlowDef();
			if (modules.isEmpty()){
				YworkModuleConfig module = null;
				for (SysCfgFlowDef def : defList) {
					if (allowModules.containsKey(def.getModelName())){
						module = new YworkModuleConfig();
						// New modules start unavailable and not disabled; availability is switched
						// on later through update or saveModuleInfo.
						module.setFdIsAvai(false);
						module.setFdIsDisabled(false);
						// Instantiates the template class to choose the category kind. A template
						// implementing ISysSimpleCategoryModel gives fdIsCategory false, which
						// later becomes isCategory "0" and is routed to getSimpleCategory; any
						// other gives true and the global tree. A failing Class.forName or
						// newInstance aborts init with its exception.
						if(Class.forName(def.getTemplateModelName()).newInstance() instanceof ISysSimpleCategoryModel){
				        	module.setFdIsCategory(false);
				        }else{
				        	module.setFdIsCategory(true);
				        }
						module.setFdModelName(def.getModelName());
						module.setFdPath(allowModules.get(def.getModelName()));
						module.setFdTempModelName(def.getTemplateModelName());
						// The display name comes from the definition's module message key,
						// resolved in the request's locale.
						module.setFdName(ResourceUtil.getString(def.getModuleMessageKey(), request.getLocale()));
						module.setFdSystem(snew);
						module.setDocCreateTime(new Date());
						this.add(module);
					}
				}
			}else{
				// Existing modules are matched by path against the map's values, not its keys. A
				// module whose path is no longer allowed is flagged disabled; any other is rebound
				// to the current system row.
				for (YworkModuleConfig module : modules) {
					if (!allowModules.containsValue(module.getFdPath())){
						module.setFdIsDisabled(true);
					}else{
						module.setFdSystem(snew);
					}
				}
			}
		}
	}
	
	@Override
	public void update(IExtendForm form, RequestContext requestContext) throws Exception {
		// moduleFlag "0" turns the module off and any other non-empty value turns it on. ids and
		// names are parallel semicolon-separated lists of category ids and display names.
		String moduleId = requestContext.getParameter("moduleId");
		String moduleFlag = requestContext.getParameter("moduleFlag");
		String cateIds = requestContext.getParameter("ids");
		String cateNames = requestContext.getParameter("names");
		YworkModuleConfig module = null;
		if (StringUtil.isNotNull(moduleId)){
			module = (YworkModuleConfig)this.findByPrimaryKey(moduleId);
			if (StringUtil.isNotNull(moduleFlag)){
				if ("0".equals(moduleFlag)){
					module.setFdIsAvai(false);
				}else{
					module.setFdIsAvai(true);
				}
				this.update(module);
			}
		}
		// A non-empty selection forces the module available before its category rows are
		// reconciled.
		if (StringUtil.isNotNull(cateIds)){
			if (!module.getFdIsAvai()){
				module.setFdIsAvai(true);
				this.update(module);
			}
			String []cates = cateIds.split(";");
			String []names = cateNames.split(";");
			YworkCategoryConfig cateconfig = null;
			// Pairs ids with names by position, so ids "a;b" with names "A;B" give {a=A, b=B}; a
			// repeated id keeps the last name.
			Map<String,String> newMap = new HashMap<String,String>();
			for (int i = 0; i < cates.length; i++) {
				newMap.put(cates[i], names[i]);
			}
			Map<String, YworkCategoryConfig> dbMap = new HashMap<String, YworkCategoryConfig>();
			HQLInfo cateInfo = new HQLInfo();
			cateInfo.setWhereBlock("fdModule.fdId=:moduleId");
			cateInfo.setParameter("moduleId", moduleId);
			List<YworkCategoryConfig> cateconfigs = yworkCategoryConfigService.findList(cateInfo);
			// Stored rows whose model id is absent from the submission are flagged unavailable,
			// not deleted. Matching rows are re-enabled, renamed and recorded in dbMap so the next
			// loop does not add them again.
			for (YworkCategoryConfig config : cateconfigs) {
				if (!newMap.containsKey(config.getFdModelId())){
					config.setFdIsAvai(false);
					this.yworkCategoryConfigService.update(config);
				}else{
					config.setFdIsAvai(true);
					config.setFdName(newMap.get(config.getFdModelId()));
					dbMap.put(config.getFdModelId(), config);
					this.yworkCategoryConfigService.update(config);
				}
			}
			for (int i = 0; i < cates.length; i++) {
				// Only ids with no stored row get a new one, and empty segments are skipped, so
				// "a;;b" yields two rows at most.
				if (!dbMap.containsKey(cates[i]) && StringUtil.isNotNull(cates[i])){
					cateconfig = new YworkCategoryConfig();
					cateconfig.setFdModule(module);
					cateconfig.setFdName(names[i]);
					cateconfig.setFdModelName(module.getFdModelName());
					cateconfig.setFdModelId(cates[i]);
					cateconfig.setDocCreateTime(new Date());
					cateconfig.setFdIsAvai(true);
					this.yworkCategoryConfigService.add(cateconfig);
				}
			}
			dbMap = null;
			newMap = null;
		}else{
			// An empty selection flags every currently available category row of the module
			// unavailable, clearing the module's choice.
			HQLInfo cateInfo = new HQLInfo();
			cateInfo.setWhereBlock("fdModule.fdId=:moduleId and fdIsAvai=1");
			cateInfo.setParameter("moduleId", moduleId);
			List<YworkCategoryConfig> cateconfigs = yworkCategoryConfigService.findList(cateInfo);
			for (YworkCategoryConfig config : cateconfigs) {
				config.setFdIsAvai(false);
				this.yworkCategoryConfigService.update(config);
			}
		}
	}
	
	@Override
	public void addModule(RequestContext request) throws Exception{
		// New modules attach to the first system row found. If there is none, nothing is added,
		// but the disable pass below still runs.
		List<YworkSystem> ys = getYworkSystemService().findList("fdServiceId='100' and fdPlatformType=0",(String)null);
		if (allowModules != null){
			if (ys != null && !ys.isEmpty()){
				List<SysCfgFlowDef> defList = SysConfigs.getInstance().getAllFlowDef();
				YworkModuleConfig module = null;
				for (SysCfgFlowDef def : defList) {
					// Looks for a stored module with the same model name under any system; only a
					// definition with none, and with an allowed model name, produces a new module.
					List existModule = this.findList("fdModelName='"+def.getModelName()+"'",(String)null);
					if (allowModules.containsKey(def.getModelName()) && existModule.size() == 0){
						module = new YworkModuleConfig();
						module.setFdIsAvai(false);
						module.setFdIsDisabled(false);
						if(Class.forName(def.getTemplateModelName()).newInstance() instanceof ISysSimpleCategoryModel){
				        	module.setFdIsCategory(false);
				        }else{
				        	module.setFdIsCategory(true);
				        }
						module.setFdModelName(def.getModelName());
						module.setFdPath(allowModules.get(def.getModelName()));
						module.setFdTempModelName(def.getTemplateModelName());
						module.setFdName(ResourceUtil.getString(def.getModuleMessageKey(), request.getLocale()));
						module.setFdSystem(ys.get(0));
						module.setDocCreateTime(new Date());
						this.add(module);
					}
				}
			}
		}
		
		// Every module not yet disabled whose model name is not a key in allowModules becomes
		// unavailable and disabled. init compares paths here, while this pass compares model
		// names.
		List<YworkModuleConfig> modules = findList("fdIsDisabled=0", (String)null);
		for (YworkModuleConfig module : modules) {
			if (allowModules != null && !allowModules.containsKey(module.getFdModelName())){
				module.setFdIsAvai(false);
				module.setFdIsDisabled(true);
				this.update(module);
			}
		}
	}

	@Override
	public String updateAllShareModule(RequestContext request) throws Exception {
		
		// Runs init with a null system first, so the system row and the module list are refreshed
		// before they are read.
		init(null, request);
		
		JSONArray ja = new JSONArray();
		JSONObject json = null;
		String temp = null;
		// Lists only modules that are not disabled and belong to the service '100', platform 0
		// system row.
		List<YworkModuleConfig> modules = findList("fdIsDisabled=0 and fdSystem.fdServiceId='100' and fdSystem.fdPlatformType=0", (String)null);
		for (YworkModuleConfig module : modules) {
			json = new JSONObject();
			temp = module.getFdModelName();
			json.put("yid", module.getFdId());
			// isAvai defaults to "0" and is overwritten with "1" for available modules. Every
			// element has the string keys yid, isAvai, modelName, templateName, isCategory and
			// name, with null text turned into "".
			json.put("isAvai", "0");
			if (module.getFdIsAvai()) json.put("isAvai", "1");
			if (StringUtil.isNotNull(temp)){
				json.put("modelName", temp);
			}else{
				json.put("modelName", "");
			}
			temp = module.getFdTempModelName();
			if (StringUtil.isNotNull(temp)){
				json.put("templateName", temp);
			}else{
				json.put("templateName", "");
			}
			// isCategory "1" marks a global-category module; getModuleCategoryInfo reads this flag
			// back to choose the tree builder.
			if (!module.getFdIsCategory()){
				json.put("isCategory", "0");
			}else{
				json.put("isCategory", "1");
			}
			
			temp = module.getFdName();
			if (StringUtil.isNotNull(temp)){
				json.put("name", temp);
			}else{
				json.put("name", "");
			}
			ja.add(json);
		}
		logger.info("返回的所有配置微分享的模块信息："+ja.toString());
		return ja.toString();
	}

	@Override
	public String getModuleCategoryInfo(String json) throws Exception {
		List<Map<String,Object>> list = null;
		// The input needs templateName and isCategory; net.sf.json's getString throws when a key
		// is missing.
		JSONObject jo = JSONObject.fromObject(json);
		
		RequestContext context = new RequestContext();
		// Builds a synthetic request. authType "00" goes to the tree auth checker, and modelName
		// is the template model, since categories are read per template model.
		context.setParameter("authType", "00");
		context.setParameter("modelName", jo.getString("templateName"));
		String isCategory = jo.getString("isCategory");
		// "1" asks for the global tree with templates; any other value reads the simple category
		// model.
		if ("1".equals(isCategory)){
			context.setParameter("getTemplate", "1");
			list = getGlobalCategory(context);
		}else{
			list = getSimpleCategory(context);
		}
		// A null list is replaced so the caller always receives a JSON array, at least "[]".
		if(list==null){
			list = new ArrayList<Map<String,Object>>();
		}
		JSONArray ja = JSONArray.fromObject(list);
		logger.info("返回的当前模块树形类别信息："+ja.toString());
		return ja.toString();
	}
	
	@SuppressWarnings("rawtypes")
	private List getGlobalCategory(RequestContext xmlContext) throws Exception {
		String modelName = xmlContext.getParameter("modelName");
		String isGetTemplate = xmlContext.getParameter("getTemplate");
		String showType = xmlContext.getParameter("showType");
		SysCatetoryTreeAuthCheck sysCatetoryTreeAuthCheck = new SysCatetoryTreeAuthCheck(xmlContext.getParameter("authType"));
		sysCatetoryTreeAuthCheck.setFilterUrl("sys_category_main/sysCategoryMain.do");
		// showType is only defaulted and logged; isGetTemplate "0" later skips the template pass.
		if (StringUtil.isNull(isGetTemplate)) {
			isGetTemplate = "0";
		}
		if (StringUtil.isNull(showType)) {
			showType = "0";
		}
		// Only a null model name is rejected here; an empty string is passed on to the query.
		if (modelName == null) {
			throw new KmssRuntimeException(new KmssMessage(
					"sys-category:error.noenoughparameter"));
		}
		if (logger.isDebugEnabled()) {
			logger.debug("获取分类信息,modelName=" + modelName + ",isGetTemplate="
					+ isGetTemplate + ",showType=" + showType + ",authType="
					+ sysCatetoryTreeAuthCheck.getAuthType());
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo
				.setSelectBlock("sysCategoryMain.fdName, sysCategoryMain.fdId, sysCategoryMain.hbmParent.fdId");
		hqlInfo.setOrderBy("sysCategoryMain.fdOrder,sysCategoryMain.fdId");
		StringBuffer whereString = new StringBuffer(
				"sysCategoryMain.fdModelName=:modelname");
		hqlInfo.setParameter("modelname", modelName);
		// 根据地区ID过滤信息
		String strOrgId = xmlContext.getParameter("orgId");
		// With no orgId given, the current user's auth area is used. Area check and isolation
		// flags are set only when an area id exists, area control is on for this model and
		// isolation is on globally.
		if (StringUtil.isNull(strOrgId)) {
			strOrgId = UserUtil.getKMSSUser().getAuthAreaId();
		}
		if (StringUtil.isNotNull(strOrgId)
				&& SysAuthAreaUtils.isAreaEnabled(modelName)
				&& ISysAuthConstant.IS_ISOLATION_ENABLED) {
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck,
					SysAuthConstant.AreaCheck.YES);
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaIsolation,
					"category");
		}
		// The where block filters only by model name; the area flags set above travel in the
		// HQLInfo check parameters.
		hqlInfo.setWhereBlock(whereString.toString());
		List<?> categoriesList = ((ISysCategoryMainService) SpringBeanUtil
				.getBean("sysCategoryMainService")).findValue(hqlInfo);
		List<Map<String,Object>> rtnList = new ArrayList<Map<String,Object>>();
		List<String> templateList = new ArrayList<String>();
		// Each row is {name, id, parent id}. checkAuth must run before isShowInfo for each
		// category. Visible categories become catalog "1" nodes, with parent "" for roots, and
		// their ids are kept for the template pass.
		for (int i = 0; i < categoriesList.size(); i++) {
			Object[] info = (Object[]) categoriesList.get(i);
			sysCatetoryTreeAuthCheck.checkAuth(info[1].toString());
			if (sysCatetoryTreeAuthCheck.isShowInfo()) {
				Map<String,Object> node = new HashMap<String,Object>();
				node.put("text", info[0]);
				node.put("value", info[1]);
				node.put("parent", info[2]==null?"":info[2]);
				node.put("catalog", "1");
				rtnList.add(node);
				templateList.add(info[1].toString());
			}
		}
		// For each visible category, when templates are wanted and a category manager is
		// configured for the model, that manager's data bean lists the templates in the category.
		// Each template is added as a catalog "0" node whose parent is the category id, so the
		// result holds all categories first and then templates grouped by category.
		for(String fdId : templateList){
			if (!isGetTemplate.equals("0") && StringUtil.isNotNull(fdId)){
				SysConfigs cateConfig = SysConfigs.getInstance();
				if (cateConfig.getCategoryMngs().containsKey(modelName)){
					SysCfgCategoryMng category = (SysCfgCategoryMng) cateConfig.getCategoryMngs().get(
							modelName);
					String serviceName = category.getServiceName();
					IXMLDataBean baseService = (IXMLDataBean) SpringBeanUtil
							.getBean(serviceName);
					RequestContext rContext = new RequestContext();
					rContext.setParameter("modelName", modelName);
					rContext.setParameter("categoryId", fdId);
					rContext.setParameter("getType", "category");
					// The check type is passed only when ConfigUtil.auth reports that
					// authorization applies to this model.
					if (ConfigUtil.auth(modelName)) {
						rContext.setParameter("checkAuth", sysCatetoryTreeAuthCheck
								.getCheckType());
					}
					List<Map<String,Object>> tlist = (List<Map<String,Object>>)baseService.getDataList(rContext);
					Map<String,Object> node = null;
					for(Map<String,Object> map : tlist){
						node = new HashMap<String,Object>();
						node.put("text", map.get("text"));
						node.put("value", map.get("value"));
						node.put("parent", fdId);
						node.put("catalog", "0");
						rtnList.add(node);
					}
				}
			}
		}
		return rtnList;
	}
	
	@SuppressWarnings("rawtypes")
	private List getSimpleCategory(RequestContext xmlContext) throws Exception {
		String modelName = xmlContext.getParameter("modelName");
		// The model's service bean comes from the data dictionary, and ModelUtil's table name
		// serves as the HQL alias. Every node here is catalog "0". When area control is on,
		// findAll adds a fourth column that is ignored here.
		SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
		IBaseService service = (IBaseService)SpringBeanUtil.getBean(dict.getServiceBean());
		String tableName = ModelUtil.getModelTableName(modelName);
		List<Map<String,Object>> rtnList = new ArrayList<Map<String,Object>>();
		List categoriesList = findAll(service, modelName, tableName, xmlContext);
		for (int i = 0; i < categoriesList.size(); i++) {
			Object[] info = (Object[]) categoriesList.get(i);
			HashMap<String,Object> node = new HashMap<String,Object>();
			node.put("text", info[0]);
			node.put("value", info[1]);
			node.put("parent", info[2]==null?"":info[2]);
			node.put("catalog", "0");
			rtnList.add(node);
		}
		
		return rtnList;
	}
	
	@SuppressWarnings("rawtypes")
	private List findAll(IBaseService service, String modelName, 
			String tableName, RequestContext xmlContext) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Uses only the global area and isolation switches, unlike getGlobalCategory, which also
		// checks the model and an area id.
		if(ISysAuthConstant.IS_AREA_ENABLED && ISysAuthConstant.IS_ISOLATION_ENABLED){
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck, SysAuthConstant.AreaCheck.YES);
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaIsolation, "category");
		}
		StringBuilder selectBlock = new StringBuilder();
		// With alias t this selects "t.fdName, t.fdId, t.hbmParent.fdId", plus ",
		// t.authArea.fdHierarchyId" when area control is on for the model; the first three
		// positions are what getSimpleCategory reads.
		selectBlock.append(tableName).append(".fdName, ")
				.append(tableName).append(".fdId, ")
				.append(tableName).append(".hbmParent.fdId");
		if (SysAuthAreaUtils.isAreaEnabled(modelName)) {
			selectBlock.append(", ").append(tableName).append(".").append(
					"authArea").append(".").append("fdHierarchyId");
		}
		hqlInfo.setSelectBlock(selectBlock.toString());
		hqlInfo.setOrderBy(new StringBuilder(String.valueOf(tableName)).append(".fdOrder, ").append(tableName).append(".fdId").toString());

		String extProps = xmlContext.getParameter("extProps");
		// The filter is applied only when extProps is present and is not the literal "undefined".
		// getModuleCategoryInfo never sets extProps, so that path leaves the filter off.
		if (StringUtil.isNotNull(extProps) && !"undefined".equals(extProps)) {
			buildHqlByTemplateType(extProps, hqlInfo, tableName);
		}

		return service.findValue(hqlInfo);
	}
	
	@SuppressWarnings("deprecation")
	public void buildHqlByTemplateType(String extProps,HQLInfo hqlInfo,String tableName) {
		// Reads "prop:value;prop:value". Each property name must pass isPropertyPath before it is
		// spliced into HQL, and each value is bound as a named parameter. With alias t,
		// "fdA:1;fdB.fdId:2" gives "(t.fdA=:p1 or t.fdB.fdId=:p2)", ANDed onto any existing where
		// block. A segment without ':' fails on val[1], and text after a second ':' is dropped.
		String[] params = extProps.split(";");
		String __whereBlock = "";
		for (String s : params) {
			String[] val = s.split(":");
			if (!isPropertyPath(val[0])) {
				throw new IllegalArgumentException("extProps");
			}
			// The parameter suffix comes from HQLUtil.getFieldIndex, giving each bound value its
			// own name within the query.
			String param = "kmss_ext_props_" + HQLUtil.getFieldIndex();
			__whereBlock = StringUtil.linkString(__whereBlock, " or ",tableName + "." + val[0] + "=:" + param);
			hqlInfo.setParameter(param, val[1]);
		}
		hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock()," and ", "(" + __whereBlock + ")"));
	}

	/**
	 * Accepts dot-separated Java identifiers, such as "fdA" or "fdB.fdId". Splitting with limit -1
	 * keeps empty parts, so "a..b", ".a" and "a." are rejected, as are "1a" and "fd A"; null or
	 * empty also fails.
	 */
	private static boolean isPropertyPath(String name) {
		if (name == null || name.length() == 0) {
			return false;
		}
		for (String part : name.split("\\.", -1)) {
			if (part.length() == 0 || !Character.isJavaIdentifierStart(part.charAt(0))) {
				return false;
			}
			for (int i = 1; i < part.length(); i++) {
				if (!Character.isJavaIdentifierPart(part.charAt(i))) {
					return false;
				}
			}
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void saveModuleCategoryInfo(String json) throws Exception {
		// Expects an object keyed by module id. Each value is an array of category objects with
		// modelId, modelName, name, allPath and an optional isAvai.
		JSONObject jo = JSONObject.fromObject(json);
		Iterator<String> keys = jo.keys();
		JSONArray ja = null;
		String yid = null;
		JSONObject yjo = null;
		YworkModuleConfig module = null;
		YworkCategoryConfig category = null;
		List<YworkCategoryConfig> configs = null;
		Map<String,YworkCategoryConfig> configMap = new HashMap<String,YworkCategoryConfig>(50);
		while (keys.hasNext()) {
			yid = keys.next();
			ja = jo.getJSONArray(yid);
			if (ja != null && StringUtil.isNotNull(ja.toString())){
				module = (YworkModuleConfig)this.findByPrimaryKey(yid, null, true);
				HQLInfo configInfo = new HQLInfo();
				configInfo.setWhereBlock("fdModule.fdId=:yid");
				configInfo.setParameter("yid", yid);
				configs = yworkCategoryConfigService.findList(configInfo);
				// The shared map is cleared for each module, so rows left from a previous module
				// are not flagged under this one.
				configMap.clear();
				for (YworkCategoryConfig config : configs) {
					// The key is model id and model name joined with no separator, so "abc" and
					// "x.Model" give "abcx.Model".
					configMap.put(config.getFdModelId()+config.getFdModelName(), config);
				}
				for (int i=0;i<ja.size();i++){
					yjo = ja.getJSONObject(i);
					if (configMap.containsKey(yjo.getString("modelId")+yjo.getString("modelName"))){
						category = configMap.get(yjo.getString("modelId")+yjo.getString("modelName"));
					}else{
						category = new YworkCategoryConfig();
						category.setDocCreateTime(new Date());
					}
					// A category is available unless its object carries isAvai "0". Existing and
					// new rows are both saved through update.
					category.setFdIsAvai(true);
					if (yjo.containsKey("isAvai") && "0".equals(yjo.getString("isAvai"))){
						category.setFdIsAvai(false);
					}
					category.setFdModule(module);
					category.setFdName(yjo.getString("name"));
					category.setFdAllPath(yjo.getString("allPath"));
					category.setFdModelId(yjo.getString("modelId"));
					category.setFdModelName(yjo.getString("modelName"));
					yworkCategoryConfigService.update(category);
					// Removing the key marks the row as seen; whatever remains after the loop was
					// not in the submission.
					configMap.remove(yjo.getString("modelId")+yjo.getString("modelName"));
				}

				// The key set is copied before iterating. The leftover rows are flagged
				// unavailable, never deleted.
				List<String> okeys = new ArrayList<String>(configMap.keySet());
				for(String key:okeys){
					category = configMap.get(key);
					category.setFdIsAvai(false);
					yworkCategoryConfigService.update(category);
				}
			}
		}
		logger.info("保存模块分类的信息："+json);
	}

	@Override
	public void saveModuleInfo(String json) throws Exception {
		JSONObject jo = JSONObject.fromObject(json);
		// yid is required; isAvai "0" turns the module off, and any other value turns it on.
		String yid = jo.getString("yid");
		YworkModuleConfig module = (YworkModuleConfig)this.findByPrimaryKey(yid, null, true);
		module.setFdIsAvai(true);
		if ("0".equals(jo.getString("isAvai"))){
			module.setFdIsAvai(false);
		}
		this.update(module);
		logger.info("保存模块的信息："+json);
	}
	
	@Override
	public String getSaveModuleCategoryInfo(String yid) throws Exception {

		JSONArray ja = new JSONArray();
		// An empty yid gives "[]". Only available rows are returned, ordered by name, so isAvai is
		// always "1"; the field names match those saveModuleCategoryInfo reads.
		if (StringUtil.isNotNull(yid)){
			JSONObject json = null;
			HQLInfo cateInfo = new HQLInfo();
			cateInfo.setWhereBlock("fdIsAvai=1 and fdModule.fdId=:yid");
			cateInfo.setParameter("yid", yid);
			cateInfo.setOrderBy("fdName");
			List<YworkCategoryConfig> cates = yworkCategoryConfigService.findList(cateInfo);
			for (YworkCategoryConfig cate : cates) {
				json = new JSONObject();
				json.put("isAvai", "1");
				json.put("modelId", cate.getFdModelId());
				json.put("modelName", cate.getFdModelName());
				json.put("name", cate.getFdName());
				json.put("allPath", cate.getFdAllPath());
				ja.add(json);
			}
		}
		logger.info("返回的当前模块设置的分类信息："+ja.toString());
		return ja.toString();
	}

	public IYworkSystemService getYworkSystemService() {
		// Looked up by bean name on every call instead of being injected.
		return (IYworkSystemService)SpringBeanUtil.getBean("yworkSystemService");
	}

	private YworkSystem cleanServerData() throws Exception {
		
		IYworkSsoService yworkSsoService = (IYworkSsoService) SpringBeanUtil
				.getBean("yworkSsoService");
		
		IYworkTokenService yworkTokenService = (IYworkTokenService) SpringBeanUtil
				.getBean("yworkTokenService");
		
		// A platform number of "0" for the current operating system triggers removal of the system
		// and token rows with platform type 1. Any other value skips straight to find-or-create.
		String fdPlatformType = yworkSsoService.getPlatformNum4CurrentOperationSystem();
		List<YworkSystem> systems = null;
		List<YworkToken> tokens = null;
		if ("0".equals(fdPlatformType)){
			//服务器
			try{
				systems = getYworkSystemService().findList("fdPlatformType=1",(String)null);
				if (systems != null && !systems.isEmpty()){
					for (YworkSystem s : systems) {
						getYworkSystemService().delete(s);
					}
				}
			}catch (Exception e){
				logger.info("清除系统服务器表失败："+e.getMessage());
			}
			
			//token
			tokens = yworkTokenService.findList("fdPlatformType=1",(String)null);
			if (tokens != null && !tokens.isEmpty()){
				for (YworkToken t : tokens) {
					yworkTokenService.delete(t);
				}
			}
		}
		
		// Find-or-create for the service '100', platform 0 row. When several match, the first is
		// used, the same choice addModule makes.
		systems = getYworkSystemService().findList("fdServiceId='100' and fdPlatformType=0",(String)null);
		YworkSystem snew = null;
		if (systems != null && !systems.isEmpty()){
			snew = systems.get(0);
		}else{
			snew = new YworkSystem();
			snew.setFdServiceId("100");
			snew.setFdIsAvai(true);
			snew.setDocCreateTime(new Date());
			snew.setFdName("跨组织协同");
			snew.setFdPlatformType(0);
			getYworkSystemService().add(snew);
		}
		
		// Modules bound to a service '200' system are moved onto the current row and saved one by
		// one.
		List<YworkModuleConfig> falselist = this.findList("fdSystem.fdServiceId='200'",(String)null);
		if (falselist != null && !falselist.isEmpty()){
			for (YworkModuleConfig module : falselist) {
				module.setFdSystem(snew);
				this.update(module);
			}
		}
		logger.info("清除多余的服务器和token数据");
		return snew;
	}
	

	
}
