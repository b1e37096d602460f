/*
 * Reads the log plugin extension point once and caches two views of it: log generate rules keyed
 * by className_method, and log modules keyed by fdKey. Rule lookups, model and module key lists
 * and per-type model name sets are all derived from these caches. Module lookups fall back through
 * a fixed map from category or template model classes to their main model classes. getExtendModels
 * instead queries kms_log_generate_rule directly for rules whose data source is '0'. Both caches
 * are built lazily on first use.
 */
package com.selnotix.kmss.kms.log.util;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.kms.log.model.KmsLogGenerateRule;
import com.selnotix.kmss.kms.log.model.KmsLogModule;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.HibernateException;

public class PluginUtil {
	private static final String BASE_EXTENSION_POINT_ID = "com.selnotix.kmss.kms.log";

	private static final String LOG_TYPE = "logType";
	
	private static final String MESSAGE_TEXT = "messageText";

	private static final String CLASS_NAME = "className";

	private static final String OPERATE_METHOD = "operateMethod";

	private static final String MODEL_NAME = "modelName";

	private static final String MODULE_KEY = "moduleKey";

	private static final String MODEL_KEY = "modelKey";

	private static final String TYPE = "type";
	
	private static final String SERVICE_BEAN = "logServiceBean";
	
	private static final String CATEGORY_FIELD = "categoryField";
	
	private static final String MODULE_CATEGORY = "moduleCategory";
	
	private static final String FD_KEY = "fdKey";
	
	private static final String MODULE_NAME = "moduleName";

	/**
	 * Filled in place by getAllLogRule under the class lock. It stays empty until the first call,
	 * and if no logType extension exists it is rescanned on every call.
	 */
	private static final Map<String,KmsLogGenerateRule> logTypeMap = new HashMap<String,KmsLogGenerateRule>();
	
	/**
	 * Replaced as a whole by initModuleInfo once fully built, so unlocked readers see either the
	 * empty initial map or the complete one. volatile makes that swap visible to them.
	 */
	private static volatile Map<String,KmsLogModule> moduleMap = new HashMap<String,KmsLogModule>();
	
	/**
	 * Consulted only by moduleMapGet when a direct key lookup misses, to reach the main model
	 * class whose module entry a category class shares.
	 */
	private static Map<String,String> speModuleMap = new HashMap<String,String>();
	
	public static final String YEAR = "year";
	
	public static final String SEASON = "season";
	
	public static final String MONTH = "month";
	
	public static final String WEEK = "week";
	
	private PluginUtil() {
	}
	/**
	 * Get all internal log mode information
	 * 
	 * @return
	 */
	public static synchronized Map<String,KmsLogGenerateRule> getAllLogRule(){
		// Only a call that finds the map empty scans extensions; synchronized keeps two threads
		// from filling the shared map at once.
		if(logTypeMap.isEmpty()){
			IExtensionPoint point = Plugin.getExtensionPoint(BASE_EXTENSION_POINT_ID);
			IExtension[] extensionArray = point.getExtensions();
			IExtension[] extensions = extensionArray;
			int size = extensions.length;
			
			for (int i = 0; i < size; i++) {
				IExtension extension = extensions[i];
				if (LOG_TYPE.equals(extension.getAttribute("name"))) {
					KmsLogGenerateRule rule = new KmsLogGenerateRule();
					rule.setFdName(Plugin.getParamValueString(extension, MESSAGE_TEXT));
					String method = Plugin.getParamValueString(extension, OPERATE_METHOD);
					rule.setFdOperateMethod(method);
					String fdClassName = Plugin.getParamValueString(extension, CLASS_NAME);
					rule.setFdClassName(fdClassName);
					rule.setFdModelName(Plugin.getParamValueString(extension, MODEL_NAME));
					rule.setFdModuleKey(Plugin.getParamValueString(extension, MODULE_KEY));
					// A non-numeric type parameter makes Integer.valueOf throw
					// NumberFormatException out of this method.
					rule.setFdType(Integer.valueOf(Plugin.getParamValueString(extension, TYPE)));
					rule.setServicebean(Plugin.getParamValueString(extension, SERVICE_BEAN));
					rule.setFdModelKey(Plugin.getParamValueString(extension, MODEL_KEY));
					// The key joins className and method with an underscore, so class a.B with
					// method save gives "a.B_save". A later extension with the same pair replaces
					// the earlier rule.
					logTypeMap.put(fdClassName+"_"+method, rule);
				}
			}
		}
		return logTypeMap;
	}
	
	/**
	 * Get a single internal log mode.
	 * 
	 * @param className
	 * @param method
	 * @return
	 */
	public static KmsLogGenerateRule getLogTypeRule(String className,String method){
		// Builds the same className_method key as getAllLogRule and returns null when no rule is
		// registered for that pair.
		return getAllLogRule().get(className+"_"+method);
	}
	
	/**
	 * Callers test emptiness without the lock; this re-test inside the lock stops a second waiting
	 * thread from rebuilding.
	 */
	private static synchronized void initModuleInfo(){
		if(!moduleMap.isEmpty()){
			return;
		}
		// Entries go into a local map first, so moduleMap is never seen half-filled.
		Map<String,KmsLogModule> modules = new HashMap<String,KmsLogModule>();
		IExtensionPoint point = Plugin.getExtensionPoint(BASE_EXTENSION_POINT_ID);
		IExtension[] extensionArray = point.getExtensions();
		IExtension[] extensions = extensionArray;
		int size = extensions.length;
		for(int i = 0; i < size; ++i) {
			IExtension extension = extensions[i];
			if("log.module".equals(extension.getAttribute("name"))){
				KmsLogModule kmsLogModule = new KmsLogModule();
				String fdKey = Plugin.getParamValueString(extension, FD_KEY);
				kmsLogModule.setFdKey(fdKey);
				kmsLogModule.setModuleName(Plugin.getParamValueString(extension, MODULE_NAME));
				kmsLogModule.setCategoryField(Plugin.getParamValueString(extension, CATEGORY_FIELD));
				kmsLogModule.setModuleCategory(Plugin.getParamValueString(extension, MODULE_CATEGORY));
				modules.put(fdKey, kmsLogModule);
			}
		}
		
		// speModuleMap is filled before the swap, so fallbacks are ready once moduleMap is
		// non-empty. The puts always write the same pairs, so rerunning this leaves the same
		// contents.
		initSpeModuleMap();
		moduleMap = modules;
	}
	
	/**
	 * Get internal module information
	 * 
	 * @return
	 */
	public static Map<String,KmsLogModule> getAllModule(){
		if(moduleMap.isEmpty()){
			initModuleInfo();
		}
		return moduleMap;
	}
	
	/**
	 * Get all model keys of the module
	 * 
	 * @param moduleName module name
	 * @return collection
	 */
	public static List<String> getAllModelKey(String moduleName){
		// Returns an empty list for null. Otherwise it collects the model key of every rule whose
		// module key equals moduleName, so a model shared by several methods appears more than
		// once.
		List<String> list = new ArrayList<String>();
		if(moduleName == null){
			return list;
		}
		Map<String,KmsLogGenerateRule> ruleMap = getAllLogRule();
		for(String key : ruleMap.keySet()){
			KmsLogGenerateRule rule = ruleMap.get(key);
			if(moduleName.equals(rule.getFdModuleKey())){
				list.add(rule.getFdModelKey());
			}
		}
		return list;
	}
	
	/**
	 * Get module keys by module type
	 * 
	 * @param moduleType Type 0:All 1:excluding model 2:model
	 * @return collection
	 */
	public static List<String> getAllModuleKey(String moduleType){
		if(moduleMap.isEmpty()){
			initModuleInfo();
		}
		// "0" returns all keys, "1" returns keys whose moduleCategory is not "2" (a null category
		// counts as not "2"), and "2" returns keys whose category is "2". Any other value,
		// including null, yields an empty list.
		List<String> list = new ArrayList<String>();
		if("0".equals(moduleType)){
			for(String fdKey : moduleMap.keySet()){
				list.add(fdKey);
			}
			
			return list;
		}
		if("1".equals(moduleType)){
			for(String fdKey : moduleMap.keySet()){
				// fdKey comes from moduleMap's own key set, and a non-empty moduleMap is never
				// replaced, so the direct lookup always hits.
				KmsLogModule module = moduleMapGet(fdKey);
				if(!"2".equals(module.getModuleCategory())){
					list.add(fdKey);
				}
			}
			return list;
		}
		if("2".equals(moduleType)){
			for(String fdKey : moduleMap.keySet()){
				KmsLogModule module = moduleMapGet(fdKey);
				if("2".equals(module.getModuleCategory())){
					list.add(fdKey);
				}
			}
			return list;
		}
		return list;
	}
	
	/**
	 * Get module name
	 * 
	 * @param key
	 * @return
	 */
	public static String getModuleName(String key){
		if(StringUtil.isNull(key)){
			return null;
		}
		if(moduleMap.isEmpty()){
			initModuleInfo();
		}
		// A key with no module of its own resolves through speModuleMap, so KmsAskCategory yields
		// the name registered for KmsAskTopic. The result is null when neither lookup matches.
		KmsLogModule kmsLogModule = moduleMapGet(key);
		if(kmsLogModule == null){
			return null;
		}
		return kmsLogModule.getModuleName();
	}
	
	public static String getCategoryField(String moduleKey){
		if(moduleMap.isEmpty()){
			initModuleInfo();
		}
		// Expects moduleKey to resolve, directly or through speModuleMap, to a registered module;
		// otherwise moduleMapGet returns null and this call throws NullPointerException.
		return moduleMapGet(moduleKey).getCategoryField();
	}
	
	
	/**
	 * Get valid model collection according to type
	 * 
	 * @param type
	 * @return
	 */
	public static List<String> getModelList(int type){
		// The Set keeps each module key once, and the returned list has no defined order. Rules
		// with a null module key are skipped.
		Set<String> set = new HashSet<String>();
		Iterator<Map.Entry<String, KmsLogGenerateRule>> it = getAllLogRule().entrySet().iterator(); 
		String moduleKey = null;
		while(it.hasNext()){
			Map.Entry<String, KmsLogGenerateRule> entry = it.next();
			if(type == entry.getValue().getFdType()){
				moduleKey = entry.getValue().getFdModuleKey();
				if(moduleKey != null){
					set.add(moduleKey);
				}
			}
		}
		return new ArrayList<String>(set);
	}
	
	
	/**
	 * Get the main models of valid models according to type
	 * 
	 * @param type 6 other
	 * @return
	 */
	public static List<String> getMainModels(int type){
		// Delegates unchanged to getModelList, so the result is the module keys of rules with that
		// type.
		return getModelList(type);
	}
	
	/**
	 * Groups the model names of every rule by its type code. A modelName may hold several
	 * comma-separated names, each added separately, so "a.X,a.Y" adds a.X and a.Y. A type whose
	 * rules all have blank model names still gets an empty set.
	 */
	public static Map<Integer,Set<String>> getAllTypeModelNames(){
		Map<Integer, Set<String>> map = new HashMap<Integer, Set<String>>();
		Iterator<Map.Entry<String, KmsLogGenerateRule>> it = getAllLogRule().entrySet().iterator(); 
		while(it.hasNext()){
			Map.Entry<String, KmsLogGenerateRule> entry = it.next();
			Integer typeCode = entry.getValue().getFdType();
			Set<String> set = map.get(typeCode);
			if(set == null) {
				set = new HashSet<String>();
				map.put(typeCode, set);
			}
			String modelName = entry.getValue().getFdModelName();
			if(StringUtils.isBlank(modelName)) {
				continue;
			}
			String[] allData = modelName.split(",");
			for(String str : allData) {
				set.add(str);
			}
		}
		return map;
	}
	
	/**
	 * Get the extended models whose data source is 0, one entry per model class
	 * 
	 * @return
	 * @throws HibernateException
	 * @throws Exception
	 */
	public static List<JSONObject> getExtendModels() throws HibernateException, Exception{
		List<JSONObject> rtnList = new ArrayList<JSONObject>();
		// Rows come back as [fd_e_module_name, fd_class_name], so object[1] is the class name
		// stored as fdModelName and object[0] is the module name.
		String sql = "select fd_e_module_name ,fd_class_name from kms_log_generate_rule where fd_data_source='0'";
		IBaseService baseService = (IBaseService) SpringBeanUtil.getBean("kmsLogAppService");
		List<Object[]> list = baseService.getBaseDao().getHibernateSession().createSQLQuery(sql).list();
		if(list.size()>0){
			String fdModelName ="";
			Map<String,JSONObject> modelJsonMap = new HashMap<String,JSONObject>();
			for (Object[] object : list) {
				fdModelName = object[1].toString();
				// Only the first row seen for each class name is kept, which gives one JSON object
				// per model class.
				if(modelJsonMap.get(fdModelName)==null){
					JSONObject obj = new JSONObject();
					obj.put("fdModelName", fdModelName);
					obj.put("fdModuleName", object[0].toString());
					modelJsonMap.put(fdModelName, obj);
				}
			}
			// The order follows HashMap iteration and is not defined.
			rtnList= new ArrayList<JSONObject>(modelJsonMap.values());  
			return rtnList;
		}else{
			return rtnList;
		}
		
	}
	
	/**
	 * Look up in speModuleMap for the corresponding model
	 * 
	 * @param key
	 * @return
	 */
	private static KmsLogModule moduleMapGet(String key){
		// On a miss, the key is translated through speModuleMap and looked up again. For example,
		// both KmsLmapTmplCategory and KmsLmapCategory resolve to the KmsLmapMain module.
		KmsLogModule kmsLogModule = moduleMap.get(key);
		if(kmsLogModule == null){
			kmsLogModule = moduleMap.get(speModuleMap.get(key));
		}
		return kmsLogModule;
	}
	
	/**
	 * Special model classification
	 */
	private static void initSpeModuleMap(){
		// Each entry maps a category or template model class to the main model class whose module
		// entry it uses.
		speModuleMap.put("com.selnotix.kmss.km.doc.model.KmDocTemplate","com.selnotix.kmss.km.doc.model.KmDocKnowledge");
		speModuleMap.put("com.selnotix.kmss.kms.ask.model.KmsAskCategory","com.selnotix.kmss.kms.ask.model.KmsAskTopic");
		speModuleMap.put("com.selnotix.kmss.kms.expert.model.KmsExpertType","com.selnotix.kmss.kms.expert.model.KmsExpertInfo");
		speModuleMap.put("com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeCategory","com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeBaseDoc");
		speModuleMap.put("com.selnotix.kmss.kms.kmaps.model.KmsKmapsCategory","com.selnotix.kmss.kms.kmaps.model.KmsKmapsMain");
		speModuleMap.put("com.selnotix.kmss.kms.kmtopic.model.KmsKmtopicCategory","com.selnotix.kmss.kms.kmtopic.model.KmsKmtopicMain");
		speModuleMap.put("com.selnotix.kmss.kms.socialdoc.model.KmsSocialdocCategory","com.selnotix.kmss.kms.socialdoc.model.KmsSocialdocMain");
		speModuleMap.put("com.selnotix.kmss.kms.kem.model.KmsKemCategory","com.selnotix.kmss.kms.kem.model.KmsKemMain");
		speModuleMap.put("com.selnotix.kmss.kms.kmservice.model.KmsKmserviceCategory","com.selnotix.kmss.kms.kmservice.model.KmsKmserviceMain");
		speModuleMap.put("com.selnotix.kmss.kms.cowriting.model.KmsCowritingTCategory","com.selnotix.kmss.kms.cowriting.model.KmsCowritingTemplate");
		speModuleMap.put("com.selnotix.kmss.kms.lmap.model.KmsLmapCategory","com.selnotix.kmss.kms.lmap.model.KmsLmapMain");
		speModuleMap.put("com.selnotix.kmss.kms.lmap.model.KmsLmapTmplCategory","com.selnotix.kmss.kms.lmap.model.KmsLmapMain");
		speModuleMap.put("com.selnotix.kmss.kms.learn.model.KmsLearnCategory","com.selnotix.kmss.kms.learn.model.KmsLearnMain");
		speModuleMap.put("com.selnotix.kmss.kms.learn.model.KmsLearnCoursewareCategory","com.selnotix.kmss.kms.learn.model.KmsLearnCourseware");
		speModuleMap.put("com.selnotix.kmss.kms.train.model.KmsTrainPlanCategory","com.selnotix.kmss.kms.train.model.KmsTrainPlan");
		speModuleMap.put("com.selnotix.kmss.kms.train.model.KmsTrainCategory","com.selnotix.kmss.kms.train.model.KmsTrainMain");
		speModuleMap.put("com.selnotix.kmss.kms.exam.model.KmsExamCategory","com.selnotix.kmss.kms.exam.model.KmsExamUnifiedTemplate");
		speModuleMap.put("com.selnotix.kmss.kms.exam.model.KmsExamActiCategory","com.selnotix.kmss.kms.exam.model.KmsExamUnifiedActivity");
		speModuleMap.put("com.selnotix.kmss.kms.lecturer.model.KmsLecturerCategory","com.selnotix.kmss.kms.lecturer.model.KmsLecturerMain");
		speModuleMap.put("com.selnotix.kmss.kms.diploma.model.KmsDiplomaCategory","com.selnotix.kmss.kms.diploma.model.KmsDiploma");
		speModuleMap.put("com.selnotix.kmss.kms.tcourse.model.KmsTcourseCategory","com.selnotix.kmss.kms.tcourse.model.KmsTcourseMain");
		speModuleMap.put("com.selnotix.kmss.sns.group.model.SnsGroupCategory","com.selnotix.kmss.sns.group.model.SnsGroupMain");
		speModuleMap.put("com.selnotix.kmss.third.live.polyv.model.ThirdLivePolyvCategory","com.selnotix.kmss.third.live.polyv.model.ThirdLivePolyvMain");
	}
}
