/*
 * Sets up the default pieces a form model gets in the modeling module: a system list view whose
 * JSON config comes from a built-in template plus the model's default operations, a default app
 * view with pc and mobile operations and tabs, a nav entry that points at the list view, and a
 * business-admin row for the current user. Services are looked up from Spring by bean name on
 * first use and kept in static fields that every method shares. addListView returns the id that
 * addAppNav writes as the nav child's value. chickIsHaveConfig reports which of these pieces
 * already exist, and it shares its admin check with addBusinessAdministrator.
 */
package com.selnotix.kmss.sys.modeling.base.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.authentication.user.KMSSUserAuthInfoCache;
import com.selnotix.kmss.sys.authentication.user.UserAuthInfo;
import com.selnotix.kmss.sys.modeling.base.actions.ModelingAppViewAction;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppViewForm;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppViewopersForm;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppViewtabForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppView;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.profile.model.ModelingAppNav;
import com.selnotix.kmss.sys.modeling.base.profile.service.IModelingAppNavService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppFlowService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppViewService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingApplicationService;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingOperationService;
import com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView;
import com.selnotix.kmss.sys.modeling.base.views.collection.service.IModelingAppCollectionViewService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.math.NumberUtils;
import org.hibernate.Session;
import org.hibernate.query.NativeQuery;
import org.springframework.security.core.context.SecurityContext;

/**
 * Holds only static members; each service field starts null and is filled by its getter, so code
 * here should reach services through the getters rather than the fields.
 */
public class ModelingSystemAddDefaultUtil {
	/**
	 * Cached service beans, each fetched by bean name on the first getter call and reused after; a
	 * null field only means it has not been fetched yet.
	 */
	private static IModelingAppCollectionViewService modelingAppCollectionViewService;
	private static IModelingAppViewService modelingAppViewService;
	private static ISysModelingOperationService sysModelingOperationService;
	private static IModelingAppNavService modelingAppNavService;
	private static IModelingAppFlowService modelingAppFlowService;


	/**
	 * Returns the cached bean and fetches "modelingAppCollectionViewService" from Spring only
	 * while the field is still null; the other getters follow the same pattern.
	 */
	public static IModelingAppCollectionViewService getModelingCollectionViewService(){
		if(ModelingSystemAddDefaultUtil.modelingAppCollectionViewService == null){
			ModelingSystemAddDefaultUtil.modelingAppCollectionViewService = (IModelingAppCollectionViewService) SpringBeanUtil.getBean("modelingAppCollectionViewService");
		}
		return ModelingSystemAddDefaultUtil.modelingAppCollectionViewService;
	}
	/**
	 * Used by addAppView to save the new view form and by chickIsHaveConfig to look for an
	 * existing view of the model.
	 */
	public static IModelingAppViewService getModelingAppViewService(){
		if(ModelingSystemAddDefaultUtil.modelingAppViewService == null){
			ModelingSystemAddDefaultUtil.modelingAppViewService = (IModelingAppViewService) SpringBeanUtil.getBean("modelingAppViewService");
		}
		return ModelingSystemAddDefaultUtil.modelingAppViewService;
	}
	/**
	 * Used only by getCollectionViewCfg, to load the model's default operations.
	 */
	public static ISysModelingOperationService getSysModelingOperationService(){
		if(ModelingSystemAddDefaultUtil.sysModelingOperationService == null){
			ModelingSystemAddDefaultUtil.sysModelingOperationService = (ISysModelingOperationService) SpringBeanUtil.getBean("sysModelingOperationService");
		}
		return ModelingSystemAddDefaultUtil.sysModelingOperationService;
	}
	/**
	 * Shared by addAppNav, which reads the app's nav and then updates it or adds a new one, and by
	 * chickIsHaveConfig.
	 */
	public static IModelingAppNavService getModelingAppNavService(){
		if(ModelingSystemAddDefaultUtil.modelingAppNavService == null){
			ModelingSystemAddDefaultUtil.modelingAppNavService = (IModelingAppNavService) SpringBeanUtil.getBean("modelingAppNavService");
		}
		return ModelingSystemAddDefaultUtil.modelingAppNavService;
	}
	/**
	 * Used by chickIsHaveConfig to find out whether the model already has a flow.
	 */
	public static IModelingAppFlowService getModelingAppFlowServiceImp(){
		if(ModelingSystemAddDefaultUtil.modelingAppFlowService == null){
			ModelingSystemAddDefaultUtil.modelingAppFlowService = (IModelingAppFlowService) SpringBeanUtil.getBean("modelingAppFlowService");
		}
		return ModelingSystemAddDefaultUtil.modelingAppFlowService;
	}

	/**
	 * 添加默认列表视图
	 * @param model  模版
	 */
	public static String addListView(ModelingAppModel model) {

		// Errors are collected here and the failure is rethrown. The only result is the id.
		KmssMessages messages = new KmssMessages();
		// Stays null only if the service's add returns null, because any exception is rethrown
		// before the return is reached.
		String listViewId = null;
		// Any failure while building the config or saving is caught here and rethrown unchecked,
		// so callers such as addAppNav do not go on with a missing view id.
		try {
			// The view is named after the model and linked to it. Its config is built before the
			// save, so a failure in getCollectionViewCfg (for example a null fdEnableFlow) stops
			// the save.
			ModelingAppCollectionView defaultCollectionView = new ModelingAppCollectionView();
			defaultCollectionView.setFdName(model.getFdName());
			defaultCollectionView.setFdConfig(getCollectionViewCfg(model));
			defaultCollectionView.setFdType("0");//系统默认
			defaultCollectionView.setFdModel(model);
			defaultCollectionView.setDocCreateTime(new Date());
			defaultCollectionView.setDocCreator(UserUtil.getUser());
			// The service's add returns the new record's id, which becomes this method's result.
			listViewId = getModelingCollectionViewService().add(defaultCollectionView);
		} catch (Exception e) {
			messages.addError(e);
			throw new RuntimeException(e);
		}
		return listViewId;
	}

	/**
	 * 添加默认视图
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public static void addAppView(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		// A fresh action instance is made only to reuse createNewForm, which supplies the new
		// ModelingAppViewForm whose pc and mobile operation and tab lists are filled below.
		ModelingAppViewAction modelingAppViewAction = new ModelingAppViewAction();
		ActionForm modelingAppViewForm = new ModelingAppViewForm();
		ActionForm newForm = modelingAppViewAction.createNewForm(mapping, modelingAppViewForm, request, response);
		ModelingAppViewForm viewForm = (ModelingAppViewForm) newForm;
		viewForm.setFdIsNew(true);
		viewForm.setFdName(ResourceUtil.getString("sys-modeling-base:listview.default"));//默认视图
		viewForm.setFdMobile("false");
		viewForm.setFdPcAndMobile(false);
		viewForm.setFdIsDefault("true");//是否是默认视图

		// 设置默认
		addSysOperation(viewForm.getListOpers_pc(), true);
		// Each list is tagged with its side (fdIsNewPc "1" for pc, "0" for mobile) before the
		// lists are merged below, so each entry still carries its side afterwards.
		addSysOperation(viewForm.getListOpers_mobile(), false);
		addSysTabs(viewForm.getListTabs_pc(), true);
		// Mobile tabs go through addSysTabs before setListTabsFdIsShow. Types "4" and "5" then
		// already hold fdIsShow "0", and the later step fills only empty fdIsShow values, so those
		// tabs stay hidden.
		addSysTabs(viewForm.getListTabs_mobile(), false);

		// The combined tab list holds the pc tabs followed by the mobile tabs. Operations are
		// combined the same way, pc first.
		viewForm.setListTabs_Form(viewForm.getListTabs_pc());
		viewForm.getListTabs_Form().addAll(setListTabsFdIsShow(viewForm.getListTabs_mobile()));
		viewForm.setListOpers_Form(viewForm.getListOpers_pc());
		viewForm.getListOpers_Form().addAll(viewForm.getListOpers_mobile());
		// The form is saved through the view service's form-based add, with a RequestContext built
		// from the current request.
		getModelingAppViewService().add((IExtendForm) newForm, new RequestContext(request));

	}

	/**
	 * 添加系统默认业务管理员
	 * @param applicationId 模块Id
	 * @throws Exception
	 */
	public static void addBusinessAdministrator(String applicationId) throws Exception{
		// The current user is both the one checked and the one added. chickIsBusinessAdministrator
		// returns true only when its count for that user and app is zero, which keeps the insert
		// from making a duplicate row.
		KMSSUser kmssUser = UserUtil.getKMSSUser();
		String userId = kmssUser.getUserId();
		boolean isAdd = chickIsBusinessAdministrator(applicationId);
		if(isAdd){
			//1.插入到业务管理表里面
			IModelingApplicationService modelingApplicationService = (IModelingApplicationService) SpringBeanUtil.getBean("modelingApplicationService");
			// The insert runs as native SQL on the application service's Hibernate session, with
			// bound parameters for the app id and the user id.
			Session session = modelingApplicationService.getBaseDao().getSession();
			String sql = "insert into modeling_app_bus_admin (fd_app_id,auth_bus_admin_id) values (:applicationId,:userId)";
			NativeQuery insertSqlQuery = session.createNativeQuery(sql);
			insertSqlQuery.setParameter("applicationId",applicationId);
			insertSqlQuery.setParameter("userId",userId);
			// Runs before the cache update, so if the insert throws, the cached roles are left
			// untouched.
			insertSqlQuery.executeUpdate();
			//2.更新结果到cacheSession里面（包括sessionContext、userCache）
			UserAuthInfo userAuthInfo = kmssUser.getRawUserAuthInfo();
			String aliase = new StringBuilder("ROLE_MODELING_BUSINESS_ADMIN_").append(applicationId).toString();
			// The contains check keeps the alias from being added twice. Only a new alias flags
			// the info as changed and passes it to the auth info cache.
			if(!userAuthInfo.getAuthRoleAliases().contains(aliase)){
				userAuthInfo.getAuthRoleAliases().add(aliase);
				userAuthInfo.setAuthChanged(true);
				KMSSUserAuthInfoCache.getInstance().cacheUserAuthInfoIfNecessary(kmssUser.getPerson(), kmssUser.getRawUserAuthInfo());
				// The session step runs only when there is a current request and that request
				// returns a session.
				HttpServletRequest request = Plugin.currentRequest();
				if(request != null){
					HttpSession httpSession = request.getSession();
					if(httpSession != null){
						// The Spring Security context is read from the session and written back
						// under the same key, after the auth info above has been changed.
						SecurityContext context = (SecurityContext) httpSession.getAttribute("SPRING_SECURITY_CONTEXT");
						httpSession.setAttribute("SPRING_SECURITY_CONTEXT", context);
					}
				}
			}
		}
	}

	/**
	 *  添加导航
	 * @param model 模版
	 * @param listViewId  简洁视图
	 * @throws Exception
	 */
	public static void addAppNav(ModelingAppModel model,String listViewId ) throws Exception {
		//1.如果当前对应有导航
		ModelingAppNav modelingAppNav = getModelingAppNavService().findNavByAppId(model.getFdApplication().getFdId());
		// With an existing nav, its JSON content is edited and the record is updated. Otherwise a
		// new nav is built whose content is a one-item array holding the default nav item.
		if (modelingAppNav != null) {
			String fdNavContent = modelingAppNav.getFdNavContent();
			//先把fdNavContent转化成数组
			JSONArray jsonArray =JSONArray.parseArray(fdNavContent);
			// Example: content [{systemDefault:true,children:[c1]}] becomes
			// [{...,children:[c1,new]}]. Content [{text:"x"}] becomes [defaultItem,{text:"x"}],
			// with the default item placed first through addObjJsonTop.
			if (jsonArray !=null && jsonArray.size() > 0) {
				//默认模板存在时在其children数组中加对象
				//如果默认模板在fdNavContent中不存在则在最前面追加一个默认模板
				Boolean haveDefault=false;
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject navItem = (JSONObject) jsonArray.get(i);
					// systemDefault is cast to Boolean, so items must store it as a JSON boolean.
					// A missing key reads as null and counts as not default.
					Boolean systemDefault =(Boolean)navItem.get("systemDefault");
					// Each item flagged as default gets its own new child, so two flagged items
					// would both gain one. A flagged item must already hold a children array for
					// the add to work.
					if(systemDefault != null && systemDefault.booleanValue() == true) {
						//说明是系统默认
						haveDefault=true;
						JSONArray children =(JSONArray)navItem.get("children");
						JSONObject systemDefaultNavChildren =  getSystemDefaultNavChildren(model,listViewId);
						children.add(systemDefaultNavChildren);
					}
				}
				if (!haveDefault) {
					JSONObject defaultNavItem =  getSystemDefaultNavItem(model,listViewId);
					// addObjJsonTop returns a new array, so the result is assigned back before it
					// is serialized.
					jsonArray = addObjJsonTop(jsonArray,defaultNavItem);
				}
			}else {
				//如果没有数据 则生成一条新数据
				if (jsonArray == null) {
					jsonArray = new JSONArray();
				}
				JSONObject defaultNavItem =  getSystemDefaultNavItem(model,listViewId);
				jsonArray.add(defaultNavItem);
			}

			// The whole array is written back as a string and saved with update, since this nav
			// record already exists.
			modelingAppNav.setFdNavContent(jsonArray.toString());
			getModelingAppNavService().update(modelingAppNav);
		} else {
			ModelingAppNav defaultNav = new ModelingAppNav();
			// The new nav gets version "1", the localized default name as its subject, the reader
			// flag on, and the current user and time as creator and creation time.
			defaultNav.setFdNavVersion("1");
			defaultNav.setDocSubject(ResourceUtil.getString("sys-modeling-base:listview.default"));//默认导航
			defaultNav.setFdApplication(model.getFdApplication());
			defaultNav.setAuthReaderFlag(true);
			defaultNav.setDocCreateTime(new Date());
			defaultNav.setDocCreator(UserUtil.getUser());
			JSONArray array = new JSONArray();
			JSONObject defaultNavItem = getSystemDefaultNavItem(model,listViewId);
			array.add(defaultNavItem);
			defaultNav.setFdNavContent(array.toString());
			getModelingAppNavService().add(defaultNav);
		}
	}

	/**
	 * 判断该表单模块下的列表视图、视图、导航、业务管理员、是否开启流程 是否已经配置
	 * @param model
	 * @return
	 * @throws Exception
	 */
	public static JSONObject chickIsHaveConfig(ModelingAppModel model) throws Exception {
		//检查以下信息是否已配置
		JSONObject isConfig = new JSONObject();
		//1.checked 简洁视图是否配置了
		ModelingAppCollectionView modelingAppCollectionView = getModelingCollectionViewService().findOneByModelId(model.getFdId());
		if(modelingAppCollectionView != null){
			isConfig.put("collectionView",true);
		}else {
			isConfig.put("collectionView",false);
		}
		//checked 视图是否配置
		ModelingAppView modelingAppView = getModelingAppViewService().findOneByModelId(model.getFdId());
		if(modelingAppView != null){
			isConfig.put("view",true);
		}else {
			isConfig.put("view",false);
		}
		//checked 导航是否配置
		ModelingAppNav modelingAppNav =  getModelingAppNavService().findNavByAppId(model.getFdApplication().getFdId());
		// The nav lookup is by application id, so a nav made for any model in the same app makes
		// appNav true.
		if(modelingAppNav != null){
			isConfig.put("appNav",true);
		}else {
			isConfig.put("appNav",false);
		}
		//checked 业务管理员是否配置
		Boolean isAdd =  chickIsBusinessAdministrator(model.getFdApplication().getFdId());
		// admin is the inverse of the helper's result. The helper returns true when the current
		// user still needs adding, which means admin is not configured.
		if(isAdd){
			isConfig.put("admin",false);
		}else {
			isConfig.put("admin",true);
		}

		// flow is true when getOneFlow finds a flow for the model id.
		ModelingAppFlow modelingAppFlow = getModelingAppFlowServiceImp().getOneFlow(model.getFdId());
		if(modelingAppFlow != null ){
			isConfig.put("flow",true);
		}else {
			isConfig.put("flow",false);
		}
		return isConfig;
	}


	/**
	 * Counts the rows in modeling_app_bus_admin for this app and the current user, and returns
	 * true when the count is zero, meaning the user should still be added.
	 */
	private static Boolean chickIsBusinessAdministrator(String applicationId)throws Exception {
		boolean isAdd = false;
		KMSSUser kmssUser = UserUtil.getKMSSUser();
		String userId = kmssUser.getUserId();
		IModelingApplicationService  modelingApplicationService = (IModelingApplicationService) SpringBeanUtil.getBean("modelingApplicationService");
		Session session = modelingApplicationService.getBaseDao().getSession();
		NativeQuery selectSqlQuery = session.createNativeQuery("select count(*) from modeling_app_bus_admin where fd_app_id =:applicationId and auth_bus_admin_id =:userId");
		selectSqlQuery.setParameter("applicationId",applicationId);
		selectSqlQuery.setParameter("userId",userId);
		List list = selectSqlQuery.list();
		if(list != null && !list.isEmpty()){
			// The count comes back as an Object and is read through its string form. Example: "0"
			// gives 0 and true, and "1" gives false. An unparseable value falls back to 0 through
			// NumberUtils and gives true. A null or empty result list leaves false.
			if(NumberUtils.toInt(list.get(0).toString(), 0) == 0){
				isAdd = true;
			}
		}
		return isAdd;
	}


	/**
	 * 添加系统默认操作
	 * @param listOpers_Form 模版
	 * @param isPc 是否是pc端
	 */
	private static AutoArrayList addSysOperation(AutoArrayList listOpers_Form,boolean isPc){
		// Only fdIsNewPc is set: every entry gets "1" when isPc is true and "0" otherwise. The
		// same list is returned.
		for(int i=0;i<listOpers_Form.size();i++) {
			ModelingAppViewopersForm viewoper = (ModelingAppViewopersForm) listOpers_Form.get(i);
			if(isPc) {
				viewoper.setFdIsNewPc("1");//1 为pc端 0 为移动端
			}else {
				viewoper.setFdIsNewPc("0");
			}
		}
		return listOpers_Form;
	}

	/**
	 * 添加系统默认Tab页
	 * @param listTabs_pc 模版
	 * @param isPc 是否是pc端
	 */
	private static AutoArrayList addSysTabs(AutoArrayList listTabs_pc,boolean isPc) {
		// Every tab gets fdIsNewPc for its side. Tab types "4" and "5" are hidden on both sides,
		// and on pc they are also set not to open by default. Other tab types keep their values.
		for(int i=0;i<listTabs_pc.size();i++) {
			ModelingAppViewtabForm appViewtabForm = (ModelingAppViewtabForm) listTabs_pc.get(i);
			if(isPc) {
				appViewtabForm.setFdIsNewPc("1");
				if("4".equals(appViewtabForm.getFdTabType()) || "5".equals(appViewtabForm.getFdTabType())) {
					appViewtabForm.setFdIsOpen("0");//是否默认打开
					appViewtabForm.setFdIsShow("0");//是否显示
				}
			}else {
				appViewtabForm.setFdIsNewPc("0");
				if("4".equals(appViewtabForm.getFdTabType()) || "5".equals(appViewtabForm.getFdTabType()) ) {
					appViewtabForm.setFdIsShow("0");//是否显示
				}
			}
		}
		return listTabs_pc;
	}


	/**
	 * 获取默认简洁视图配置，包括了简洁视图类型为无流程和带流程的列表展示 根据是否开启流程展示。
	 * @param model 模版
	 * @throws Exception
	 */
	private static String getCollectionViewCfg(ModelingAppModel model) throws Exception{
		String cfg = null;
		//需要根据是否开启流程展示，请进行的配置
		Boolean fdEnableFlow = model.getFdEnableFlow();
		// fdEnableFlow is unboxed here, so the model must carry a non-null value. True picks the
		// template with status and flow columns; false picks the plain one.
		if(fdEnableFlow) {
			cfg = collectionViewCfgTemp();
		}else {
			cfg = simpleCollectionViewCfgTemp();
		}
		// Loads the model's default operations with def types "6" and "0".
		String[] type = {String.valueOf(6), String.valueOf(0)};
		List<SysModelingOperation> listOperation = getSysModelingOperationService().getDefOperation(model.getFdId(), type);
		// Both templates contain fdPcCfg.fdOperation and fdMobileCfg.fdOperation arrays, and the
		// lookups below rely on these keys being present.
		JSONObject cfgJson = JSONObject.parseObject(cfg);
		JSONObject fdPcCfg = cfgJson.getJSONObject("fdPcCfg");
		JSONArray pcOperationCfg = fdPcCfg.getJSONArray("fdOperation");

		JSONObject fdMobileCfg = cfgJson.getJSONObject("fdMobileCfg");
		JSONArray mobileOperationCfg = fdMobileCfg.getJSONArray("fdOperation");
		// Every loaded operation goes into the pc list as {fdId, fdName}. Only def type "0" also
		// goes to mobile, and the same JSONObject instance sits in both arrays. Example: A (type
		// "6") and B (type "0") give pc [A,B] and mobile [B].
		for(SysModelingOperation modelingOperation : listOperation) {
			JSONObject operationItem = new JSONObject();
			operationItem.put("fdId", modelingOperation.getFdId());
			operationItem.put("fdName", modelingOperation.getFdName());
			pcOperationCfg.add(operationItem);
			//移动端配置
			if("0".equals(modelingOperation.getFdDefType())) {
				mobileOperationCfg.add(operationItem);
			}
		}
		// The fastjson object is converted to a net.sf.json JSONObject, and that object's string
		// form is returned for fdConfig.
		net.sf.json.JSONObject newCfgJson = net.sf.json.JSONObject.fromObject(cfgJson);//转换成 net.sf.json 的 JSONObject
		return newCfgJson.toString();
	}


	/**
	 * 手机端tab的fdIsShow为空时默认设为1
	 * @param listTabs_Mobile 移动端tab
	 */
	private static AutoArrayList setListTabsFdIsShow(AutoArrayList<ModelingAppViewtabForm> listTabs_Mobile) {
		// Sets fdIsShow to "1" only for mobile tabs whose show type is "1" or "0" (ignoring case)
		// and whose fdIsShow StringUtil.isNull treats as null. The list itself is returned whether
		// or not it is empty.
		if(!ArrayUtil.isEmpty(listTabs_Mobile)) {
			for(int i=0;i<listTabs_Mobile.size();i++) {
				ModelingAppViewtabForm modelingAppViewtabForm = listTabs_Mobile.get(i);
				if(("1".equalsIgnoreCase(modelingAppViewtabForm.getFdShowType())||"0".equalsIgnoreCase(modelingAppViewtabForm.getFdShowType()))&&StringUtil.isNull(modelingAppViewtabForm.getFdIsShow())){
					modelingAppViewtabForm.setFdIsShow("1");
				}
			}
			return listTabs_Mobile;
		}else{
			return listTabs_Mobile;
		}
	}
	/**
	 * Builds the top-level default nav item: localized default text, empty value, expanded, node
	 * type "dynamic", and flagged systemDefault so that later addAppNav calls find it. Its one
	 * child points at the list view.
	 */
	private static JSONObject getSystemDefaultNavItem(ModelingAppModel model, String listViewId) {
		JSONObject defaultnavItem = new JSONObject();
		defaultnavItem.put("text", ResourceUtil.getString("sys-modeling-base:listview.default"));
		defaultnavItem.put("value", "");
		defaultnavItem.put("expand", true);
		defaultnavItem.put("nodeType", "dynamic");
		defaultnavItem.put("systemDefault", true);
		JSONArray children =  new JSONArray();
		children.add(getSystemDefaultNavChildren(model, listViewId));
		defaultnavItem.put("children", children);
		return defaultnavItem;
	}

	/**
	 * Returns a new array with o first, followed by the given items in order. For example, [a,b]
	 * with x gives [x,a,b]. The input array is only read, not changed.
	 */
	public static JSONArray addObjJsonTop(JSONArray jsonArray,Object o) {
		JSONArray newJsonArray = new JSONArray();
		newJsonArray.add(o);
		for(int i = 0;i< jsonArray.size();i++) {
			newJsonArray.add( jsonArray.get(i));
		}
		return newJsonArray;
	}

	/**
	 * The child's value is the list view id passed in by the caller. Its path
	 * is ["表单", app name, model name].
	 */
	private static JSONObject getSystemDefaultNavChildren(ModelingAppModel model, String listViewId) {
		// The child's text and name are both the model name, with node type "collection". The
		// model's application must be non-null to build the path.
		JSONObject defaultChildren = new JSONObject();
		defaultChildren.put("text", model.getFdName());
		defaultChildren.put("value", listViewId);
		defaultChildren.put("name", model.getFdName());
		defaultChildren.put("nodeType", "collection");
		defaultChildren.put("icon", "iconfont_nav lui_iconfont_nav_sys_news");
		JSONArray path =  new JSONArray();
		path.add("表单");
		path.add(model.getFdApplication().getFdAppName());
		path.add(model.getFdName());
		defaultChildren.put("path", path);
		return defaultChildren;
	}

	/**
	 * 简洁视图默认配置 无流程信息
	 */
	private static String simpleCollectionViewCfgTemp() {
		// Template for models without a flow: pc and mobile filter on creation time and creator
		// and show the title, creation time and creator. Its fdOperation arrays start empty for
		// getCollectionViewCfg to fill.
		String cfg = "{\n"
				+ "  \"fdCommon\": {\n"
				+ "    \"authSettingType\": \"0\",\n"
				+ "    \"fdAuthEnabled\": \"1\",\n"
				+ "    \"fdWhereBlock\": {\n"
				+ "      \"whereBlockSettingType\": \"0\",\n"
				+ "      \"commonCfg\": []\n"
				+ "    }\n"
				+ "  },\n"
				+ "  \"fdPcCfg\": {\n"
				+ "    \"fdStatistics\": [],\n"
				+ "    \"fdCondition\": [\n"
				+ "      {\n"
				+ "        \"field\": \"docCreateTime\",\n"
				+ "        \"muti\": \"false\",\n"
				+ "        \"defaultValue\": \"\",\n"
				+ "        \"text\": \"创建时间\"\n"
				+ "      },\n"
				+ "      {\n"
				+ "        \"field\": \"docCreator\",\n"
				+ "        \"muti\": true,\n"
				+ "        \"defaultValue\": \"\",\n"
				+ "        \"text\": \"创建者\"\n"
				+ "      }\n"
				+ "    ],\n"
				+ "    \"fdConditionText\": \"创建时间;创建者\",\n"
				+ "    \"fdOrder\": [],\n"
				+ "    \"fdViewFlag\": \"1\",\n"
				+ "    \"fdViewId\": \"\",\n"
				+ "    \"fdDisplay\": [\n"
				+ "      {\n"
				+ "        \"field\": \"docSubject\",\n"
				+ "        \"type\": \"String\",\n"
				+ "        \"text\": \"文档标题\"\n"
				+ "      },\n"
				+ "      {\n"
				+ "        \"field\": \"docCreateTime\",\n"
				+ "        \"type\": \"DateTime\",\n"
				+ "        \"text\": \"创建时间\"\n"
				+ "      },\n"
				+ "      {\n"
				+ "        \"field\": \"docCreator\",\n"
				+ "        \"type\": \"com.selnotix.kmss.sys.organization.model.SysOrgPerson\",\n"
				+ "        \"text\": \"创建者\"\n"
				+ "      }\n"
				+ "    ],\n"
				+ "    \"fdDisplayText\": \"文档标题;创建时间;创建者\",\n"
				+ "    \"fdOperation\": [],\n"
				+ "    \"fdDisplaySet\": {},\n"
				+ "    \"fdFootStatistics\": [],\n"
				+ "    \"fdPageSetting\": \"1\"\n"
				+ "  },\n"
				+ "  \"fdMobileCfg\": {\n"
				+ "    \"fdStatistics\": [],\n"
				+ "    \"fdCondition\": [\n"
				+ "      {\n"
				+ "        \"field\": \"docCreateTime\",\n"
				+ "        \"type\": \"DateTime\",\n"
				+ "        \"customElement\": {},\n"
				+ "        \"text\": \"创建时间\"\n"
				+ "      },\n"
				+ "      {\n"
				+ "        \"field\": \"docCreator\",\n"
				+ "        \"type\": \"com.selnotix.kmss.sys.organization.model.SysOrgPerson\",\n"
				+ "        \"customElement\": {},\n"
				+ "        \"text\": \"创建者\"\n"
				+ "      }\n"
				+ "    ],\n"
				+ "    \"fdConditionText\": \"创建时间;创建者\",\n"
				+ "    \"fdOrder\": [],\n"
				+ "    \"fdViewFlag\": \"1\",\n"
				+ "    \"fdViewId\": \"\",\n"
				+ "    \"fdSubject\": {\n"
				+ "      \"text\": \"文档标题\",\n"
				+ "      \"field\": \"docSubject\",\n"
				+ "      \"type\": \"String\"\n"
				+ "    },\n"
				+ "    \"fdSummary\": [\n"
				+ "      {\n"
				+ "        \"field\": \"docSubject\",\n"
				+ "        \"type\": \"String\",\n"
				+ "        \"customElement\": {},\n"
				+ "        \"text\": \"文档标题\",\n"
				+ "        \"busType\": \"summary\"\n"
				+ "      },\n"
				+ "      {\n"
				+ "        \"field\": \"docCreator\",\n"
				+ "        \"type\": \"com.selnotix.kmss.sys.organization.model.SysOrgPerson\",\n"
				+ "        \"customElement\": {},\n"
				+ "        \"text\": \"创建者\",\n"
				+ "        \"busType\": \"summary\"\n"
				+ "      },\n"
				+ "      {\n"
				+ "        \"field\": \"docCreateTime\",\n"
				+ "        \"type\": \"DateTime\",\n"
				+ "        \"customElement\": {},\n"
				+ "        \"text\": \"创建时间\",\n"
				+ "        \"busType\": \"summary\"\n"
				+ "      }\n"
				+ "    ],\n"
				+ "    \"fdSummaryText\": \"文档标题;创建者;创建时间\",\n"
				+ "    \"fdSummaryTitleShow\": \"\",\n"
				+ "    \"fdDisplay\": [\n"
				+ "      {\n"
				+ "        \"field\": \"docSubject\",\n"
				+ "        \"type\": \"String\",\n"
				+ "        \"customElement\": {},\n"
				+ "        \"text\": \"文档标题\",\n"
				+ "        \"busType\": \"summary\"\n"
				+ "      },\n"
				+ "      {\n"
				+ "        \"field\": \"docCreator\",\n"
				+ "        \"type\": \"com.selnotix.kmss.sys.organization.model.SysOrgPerson\",\n"
				+ "        \"customElement\": {},\n"
				+ "        \"text\": \"创建者\",\n"
				+ "        \"busType\": \"summary\"\n"
				+ "      },\n"
				+ "      {\n"
				+ "        \"field\": \"docCreateTime\",\n"
				+ "        \"type\": \"DateTime\",\n"
				+ "        \"customElement\": {},\n"
				+ "        \"text\": \"创建时间\",\n"
				+ "        \"busType\": \"summary\"\n"
				+ "      },\n"
				+ "      {\n"
				+ "        \"text\": \"文档标题\",\n"
				+ "        \"field\": \"docSubject\",\n"
				+ "        \"type\": \"String\"\n"
				+ "      }\n"
				+ "    ],\n"
				+ "    \"fdOperation\": [],\n"
				+ "    \"fdDirectlyThrouth\": \"0\"\n"
				+ "  }\n"
				+ "}";
		return cfg;
	}

	/**
	 * 默认简洁视图 有流程时的配置
	 */
	private static String collectionViewCfgTemp() {
		//此处存储格式 默认Json格式
		String cfg = "{\n"
				+ "  \"fdCommon\": {\n"
				+ "    \"authSettingType\": \"0\",\n"
				+ "    \"fdAuthEnabled\": \"1\",\n"
				+ "    \"fdWhereBlock\": {\n"
				+ "      \"whereBlockSettingType\": \"0\",\n"
				+ "      \"commonCfg\": []\n"
				+ "    }\n"
				+ "  },\n"
				+ "  \"fdPcCfg\": {\n"
				+ "    \"fdStatistics\": [],\n"
				+ "    \"fdCondition\": [\n"
				+ "      {\n"
				+ "        \"field\": \"docStatus\",\n"
				+ "        \"muti\": \"false\",\n"
				+ "        \"defaultValue\": \"\",\n"
				+ "        \"text\": \"文档状态\"\n"
				+ "      },\n"
				+ "      {\n"
				+ "        \"field\": \"docCreateTime\",\n"
				+ "        \"muti\": \"false\",\n"
				+ "        \"defaultValue\": \"\",\n"
				+ "        \"text\": \"创建时间\"\n"
				+ "      },\n"
				+ "      {\n"
				+ "        \"field\": \"docCreator\",\n"
				+ "        \"muti\": true,\n"
				+ "        \"defaultValue\": \"\",\n"
				+ "        \"text\": \"创建者\"\n"
				+ "      },\n"
				+ "      {\n"
				+ "        \"field\": \"docSubject\",\n"
				+ "        \"muti\": \"false\",\n"
				+ "        \"defaultValue\": \"\",\n"
				+ "        \"text\": \"文档标题\"\n"
				+ "      }\n"
				+ "    ],\n"
				+ "    \"fdConditionText\": \"文档状态;创建时间;创建者;文档标题\",\n"
				+ "    \"fdOrder\": [],\n"
				+ "    \"fdViewFlag\": \"1\",\n"
				+ "    \"fdViewId\": \"\",\n"
				+ "    \"fdDisplay\": [\n"
				+ "      {\n"
				+ "        \"field\": \"docSubject\",\n"
				+ "        \"type\": \"String\",\n"
				+ "        \"text\": \"文档标题\"\n"
				+ "      },\n"
				+ "      {\n"
				+ "        \"field\": \"docCreator\",\n"
				+ "        \"type\": \"com.selnotix.kmss.sys.organization.model.SysOrgPerson\",\n"
				+ "        \"text\": \"创建者\"\n"
				+ "      },\n"
				+ "      {\n"
				+ "        \"field\": \"docCreateTime\",\n"
				+ "        \"type\": \"DateTime\",\n"
				+ "        \"text\": \"创建时间\"\n"
				+ "      },\n"
				+ "      {\n"
				+ "        \"field\": \"docStatus\",\n"
				+ "        \"type\": \"String\",\n"
				+ "        \"enumValues\": [\n"
				+ "          {\n"
				+ "            \"fieldEnumLabel\": \"草稿\",\n"
				+ "            \"fieldEnumValue\": \"10\"\n"
				+ "          },\n"
				+ "          {\n"
				+ "            \"fieldEnumLabel\": \"待审\",\n"
				+ "            \"fieldEnumValue\": \"20\"\n"
				+ "          },\n"
				+ "          {\n"
				+ "            \"fieldEnumLabel\": \"驳回\",\n"
				+ "            \"fieldEnumValue\": \"11\"\n"
				+ "          },\n"
				+ "          {\n"
				+ "            \"fieldEnumLabel\": \"废弃\",\n"
				+ "            \"fieldEnumValue\": \"00\"\n"
				+ "          },\n"
				+ "          {\n"
				+ "            \"fieldEnumLabel\": \"结束\",\n"
				+ "            \"fieldEnumValue\": \"30\"\n"
				+ "          },\n"
				+ "          {\n"
				+ "            \"fieldEnumLabel\": \"已反馈\",\n"
				+ "            \"fieldEnumValue\": \"31\"\n"
				+ "          }\n"
				+ "        ],\n"
				+ "        \"text\": \"文档状态\"\n"
				+ "      },\n"
				+ "      {\n"
				+ "        \"field\": \"LbpmExpecterLog_fdNode\",\n"
				+ "        \"type\": \"String\",\n"
				+ "        \"text\": \"当前环节\"\n"
				+ "      },\n"
				+ "      {\n"
				+ "        \"field\": \"LbpmExpecterLog_fdHandler\",\n"
				+ "        \"type\": \"com.selnotix.kmss.sys.organization.model.SysOrgPerson\",\n"
				+ "        \"text\": \"当前处理人\"\n"
				+ "      }\n"
				+ "    ],\n"
				+ "    \"fdDisplayText\": \"文档标题;创建者;创建时间;文档状态;当前环节;当前处理人\",\n"
				+ "    \"fdOperation\": [],\n"
				+ "    \"fdDisplaySet\": {},\n"
				+ "    \"fdFootStatistics\": [],\n"
				+ "    \"fdPageSetting\": \"1\"\n"
				+ "  },\n"
				+ "  \"fdMobileCfg\": {\n"
				+ "    \"fdStatistics\": [],\n"
				+ "    \"fdCondition\": [\n"
				+ "      {\n"
				+ "        \"field\": \"docSubject\",\n"
				+ "        \"type\": \"String\",\n"
				+ "        \"customElement\": {},\n"
				+ "        \"text\": \"文档标题\"\n"
				+ "      },\n"
				+ "      {\n"
				+ "        \"field\": \"docStatus\",\n"
				+ "        \"type\": \"String\",\n"
				+ "        \"customElement\": {},\n"
				+ "        \"text\": \"文档状态\"\n"
				+ "      },\n"
				+ "      {\n"
				+ "        \"field\": \"docCreator\",\n"
				+ "        \"type\": \"com.selnotix.kmss.sys.organization.model.SysOrgPerson\",\n"
				+ "        \"customElement\": {},\n"
				+ "        \"text\": \"创建者\"\n"
				+ "      },\n"
				+ "      {\n"
				+ "        \"field\": \"docCreateTime\",\n"
				+ "        \"type\": \"DateTime\",\n"
				+ "        \"customElement\": {},\n"
				+ "        \"text\": \"创建时间\"\n"
				+ "      }\n"
				+ "    ],\n"
				+ "    \"fdConditionText\": \"文档标题;文档状态;创建者;创建时间\",\n"
				+ "    \"fdOrder\": [],\n"
				+ "    \"fdViewFlag\": \"1\",\n"
				+ "    \"fdViewId\": \"\",\n"
				+ "    \"fdSubject\": {\n"
				+ "      \"text\": \"文档标题\",\n"
				+ "      \"field\": \"docSubject\",\n"
				+ "      \"type\": \"String\"\n"
				+ "    },\n"
				+ "    \"fdSummary\": [\n"
				+ "      {\n"
				+ "        \"field\": \"docSubject\",\n"
				+ "        \"type\": \"String\",\n"
				+ "        \"customElement\": {},\n"
				+ "        \"text\": \"文档标题\",\n"
				+ "        \"busType\": \"summary\"\n"
				+ "      },\n"
				+ "      {\n"
				+ "        \"field\": \"docCreateTime\",\n"
				+ "        \"type\": \"DateTime\",\n"
				+ "        \"customElement\": {},\n"
				+ "        \"text\": \"创建时间\",\n"
				+ "        \"busType\": \"summary\"\n"
				+ "      },\n"
				+ "      {\n"
				+ "        \"field\": \"docCreator\",\n"
				+ "        \"type\": \"com.selnotix.kmss.sys.organization.model.SysOrgPerson\",\n"
				+ "        \"customElement\": {},\n"
				+ "        \"text\": \"创建者\",\n"
				+ "        \"busType\": \"summary\"\n"
				+ "      },\n"
				+ "      {\n"
				+ "        \"field\": \"docStatus\",\n"
				+ "        \"type\": \"String\",\n"
				+ "        \"customElement\": {},\n"
				+ "        \"text\": \"文档状态\",\n"
				+ "        \"busType\": \"summary\"\n"
				+ "      }\n"
				+ "    ],\n"
				+ "    \"fdSummaryText\": \"文档标题;创建时间;创建者;文档状态\",\n"
				+ "    \"fdSummaryTitleShow\": \"\",\n"
				+ "    \"fdDisplay\": [\n"
				+ "      {\n"
				+ "        \"field\": \"docSubject\",\n"
				+ "        \"type\": \"String\",\n"
				+ "        \"customElement\": {},\n"
				+ "        \"text\": \"文档标题\",\n"
				+ "        \"busType\": \"summary\"\n"
				+ "      },\n"
				+ "      {\n"
				+ "        \"field\": \"docCreateTime\",\n"
				+ "        \"type\": \"DateTime\",\n"
				+ "        \"customElement\": {},\n"
				+ "        \"text\": \"创建时间\",\n"
				+ "        \"busType\": \"summary\"\n"
				+ "      },\n"
				+ "      {\n"
				+ "        \"field\": \"docCreator\",\n"
				+ "        \"type\": \"com.selnotix.kmss.sys.organization.model.SysOrgPerson\",\n"
				+ "        \"customElement\": {},\n"
				+ "        \"text\": \"创建者\",\n"
				+ "        \"busType\": \"summary\"\n"
				+ "      },\n"
				+ "      {\n"
				+ "        \"field\": \"docStatus\",\n"
				+ "        \"type\": \"String\",\n"
				+ "        \"customElement\": {},\n"
				+ "        \"text\": \"文档状态\",\n"
				+ "        \"busType\": \"summary\"\n"
				+ "      },\n"
				+ "      {\n"
				+ "        \"text\": \"文档标题\",\n"
				+ "        \"field\": \"docSubject\",\n"
				+ "        \"type\": \"String\"\n"
				+ "      }\n"
				+ "    ],\n"
				+ "    \"fdOperation\": [],\n"
				+ "    \"fdDirectlyThrouth\": \"0\"\n"
				+ "  }\n"
				+ "}";
		// Flow template: pc adds status and title filters, status enum values, and current node
		// and handler columns, and mobile adds status. Its fdOperation arrays also start empty for
		// getCollectionViewCfg to fill.
		return cfg;
	}

}
