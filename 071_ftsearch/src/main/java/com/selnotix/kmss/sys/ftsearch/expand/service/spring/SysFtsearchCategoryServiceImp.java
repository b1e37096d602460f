/*
 * Rebuilds a flat table of full-text-search categories from every module configured for full-text
 * search, and serves lookups plus a cached category tree. excuteLoadCategoryInfo calls
 * getAllCategory. For each module, getCategory finds the category model through the data
 * dictionary, loadCategory queries it with HQL, and the getFieldMap/addFieldValue pairs copy fdId,
 * fdHierarchyId and fdName by reflection into row maps. The rows become SysFtsearchCategoryModel
 * entries with sequential ids, and their parent ids are resolved in a second pass. The table is
 * then truncated and refilled, a load time is recorded, and the shared static tree cache is
 * cleared.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service.spring;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.appconfig.dao.ISysAppConfigDao;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.dict.SysDictModelProperty;
import com.selnotix.kmss.sys.ftsearch.expand.dao.ISysFtsearchCategoryModelDao;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchCategoryModel;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchCategoryService;
import com.selnotix.kmss.sys.ftsearch.util.FtsearchCategoryUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import com.selnotix.kmss.util.ClassUtils;

public class SysFtsearchCategoryServiceImp extends BaseServiceImp implements
		ISysFtsearchCategoryService{
	private static Logger log = Logger
			.getLogger(SysFtsearchCategoryServiceImp.class);
	/**
	 * Character code 26, appended after each name segment built by loadCategory and the
	 * two-argument addFieldValue so the segments of an fdName string can be split apart.
	 */
	private static final char ANSWER_SPLIT= 26;
	private ISysAppConfigDao sysAppConfigDao;
	
	/**
	 * Looks the DAO up from Spring on first use and keeps it in the field for later calls.
	 */
	public ISysAppConfigDao getSysAppConfigDao() {
		if (sysAppConfigDao == null) {
			sysAppConfigDao = (ISysAppConfigDao) SpringBeanUtil
					.getBean("sysAppConfigDao");
		}
		return sysAppConfigDao;
	}
	
	/**
	 * Static, so every instance shares one tree cache; excuteLoadCategoryInfo clears it after each
	 * reload so trees built from the old rows are not returned.
	 */
	private static KmssCache treeCategoryCache = new KmssCache(SysFtsearchCategoryServiceImp.class,10000,true, (long)(600),(long)(600));

	/**
	 * Ids are assigned from 1 in collection order, and the counter only advances for rows kept, so
	 * rows lacking a category key or fdName consume no id.
	 */
	private List<SysFtsearchCategoryModel> getAllCategory() throws Exception {
		int i= 1;
		List<String> modelLists =  getAllSearchModelName();
		List<SysFtsearchCategoryModel> categoryModelList = new ArrayList<SysFtsearchCategoryModel>();
		Map<String,String> allModuleCategory = new HashMap<String, String>();
		Map<String,String> relatedMap = new HashMap<String, String>();
		for (String modelName : modelLists) {			
			List<Map<String, Object>> resultList = getCategory(modelName);
			for (Map<String, Object> row : resultList) {
				SysFtsearchCategoryModel sysFtsearchCategoryModel = new SysFtsearchCategoryModel();
				sysFtsearchCategoryModel.setFdId(i+"");
				sysFtsearchCategoryModel.setFdModuleName(modelName);
				Object categoryKey = row.get(FtsearchCategoryUtil.getCategoryFieldName(modelName));
				if(categoryKey == null){
					continue;
				}
                String categoryInfoKey = categoryKey.toString();
				// Prefixing the module name keeps equal hierarchy keys from different modules
				// apart in allModuleCategory.
				sysFtsearchCategoryModel.setFdCategoryInfoKey(modelName + "_" +categoryKey.toString());
				Object categoryName = row.get("fdName");
				if(categoryName == null){
					continue;
				}
				sysFtsearchCategoryModel.setFdCategoryInfo(categoryName.toString());				
				String parentCateKey ="";
				// The parent key drops the last segment of the hierarchy path, e.g. "x1x2x3x"
				// splits into four parts, loses its final char to give "x1x2x3", and is cut after
				// its last "x" to give "x1x2x"; a path with two parts or fewer, or with no "x",
				// hangs directly under the module.
				String categoryPath = categoryInfoKey.substring(categoryInfoKey.indexOf("_")+1);
				if(categoryPath.contains("x")){
					String[] cates = categoryPath.split("x");
					if(cates.length > 2){
						parentCateKey = categoryPath.substring(0, categoryPath.length()-1);
						parentCateKey = parentCateKey.substring(0, parentCateKey.lastIndexOf("x")+1);		
					}else{
						parentCateKey = sysFtsearchCategoryModel.getFdModuleName(); 
					}
				}else{
					parentCateKey = sysFtsearchCategoryModel.getFdModuleName();
				}						
				allModuleCategory.put(sysFtsearchCategoryModel.getFdCategoryInfoKey(), sysFtsearchCategoryModel.getFdId());
				//记录 parentKey,方便后续处理 parentId 的值
				relatedMap.put(sysFtsearchCategoryModel.getFdId(), sysFtsearchCategoryModel.getFdModuleName() + "_" + parentCateKey);
				categoryModelList.add(sysFtsearchCategoryModel);
				i++;
			}
		}
		//处理 parentId
		for (SysFtsearchCategoryModel sysFtsearchCategoryModel : categoryModelList) {
			String parentKey = relatedMap.get(sysFtsearchCategoryModel.getFdId());
			String parentId = allModuleCategory.get(parentKey);
			if(parentId == null){
				if(parentKey.contains("_")){
					sysFtsearchCategoryModel.setFdParentId(parentKey.substring(parentKey.indexOf("_")+1));
				}
			}else{
				sysFtsearchCategoryModel.setFdParentId(parentId);
			}	
		}
		return categoryModelList;
	}
	
	/**
	 *  获取所有配置了全文检索的模块
	 */
	private List<String> getAllSearchModelName() throws Exception {
		// The keys of the full-text-search configuration map are the module model names.
		Map ftsearches  =  SysConfigs.getInstance().getFtSearchs();
		return new ArrayList<String>(ftsearches.keySet());
	}

	/**
	 * Returns an empty list when the model, its category property name or the resolved property is
	 * missing, so getAllCategory simply adds no rows for that module.
	 */
	private List<Map<String, Object>> getCategory(String modelName) throws Exception {
		List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
		String categoryClass = modelName;
		SysDictModel modelDict = SysDataDict.getInstance().getModel(modelName);
		if (modelDict == null) {
			return resultList;
		}
		SysDictModelProperty property = null;
		String categoryNameString = FtsearchCategoryUtil.getCategoryPropertyName(modelName);
		if(categoryNameString == null){
			return resultList;
		}
		String resourceClass = null;
		// A dotted name such as "a.b" means property "a" of this model has a type whose own
		// property "b" holds the category; that intermediate type then becomes the resource class
		// used to filter categories.
		if(categoryNameString.contains(".")){
			String resourcePropertyName = categoryNameString.substring(0, categoryNameString.lastIndexOf("."));
			SysDictModelProperty resourceProperty = (SysDictModelProperty) modelDict.getPropertyMap()
			.get(resourcePropertyName);
			if(resourceProperty != null){
				resourceClass = resourceProperty.getType();
				SysDictModel resourceDict = SysDataDict.getInstance().getModel(resourceClass);
				property = (SysDictModelProperty) resourceDict.getPropertyMap()
				.get(categoryNameString.substring(categoryNameString.lastIndexOf(".")+1));
			}
		}else{
			property = (SysDictModelProperty) modelDict.getPropertyMap()
			.get(categoryNameString);
			resourceClass = modelName;
		}
		if(property == null){
			return resultList;
		}
		// The property's type is the category model class; its dictionary entry names the service
		// bean whose DAO session runs the query.
		categoryClass = property.getType();
		SysDictModel categoryDict = SysDataDict.getInstance().getModel(categoryClass);
		if (categoryDict != null) {
			IBaseService baseService = (IBaseService) SpringBeanUtil
					.getBean(categoryDict.getServiceBean());
			
			String tableName = getModelTableName(categoryClass);
			loadCategory(resourceClass, tableName, baseService, resultList, categoryClass);
		}
		return resultList;
	}
	
	private void loadCategory(String resourceClass, String tableName,
			IBaseService baseService, List<Map<String, Object>> resultList, String categoryClass)
			throws Exception {
		// A throwaway instance made through the no-arg constructor only tests the category class
		// type; shared SysCategoryMain rows are narrowed to the resource module by fdModelName.
		String hql = "from " + categoryClass;
		Object category = ClassUtils.forName(categoryClass).newInstance();
		if(category instanceof SysCategoryMain && resourceClass != null){	
				hql += " where fdModelName='" + resourceClass + "'";			
		}
		if(category instanceof BaseModel){
			hql += " order by fdId";
		}
		List list = baseService.getBaseDao().getHibernateSession()
				.createQuery(hql).list();
		for (int i = 0; i < list.size(); i++) {
			Object object = list.get(i);
			Map<String, Object> fieldMap = new HashMap<String, Object>();
			// For each dynamic entry, the last two characters of its key, a dash and the value are
			// appended, e.g. a key ending "cn" with value "X" adds "cn-X" plus ANSWER_SPLIT.
			StringBuffer dynameStr = new StringBuffer();
			if(object instanceof BaseModel){
				BaseModel baseModel = (BaseModel) object;
				//动态字段的值
				Map<String,String> dynamicMap = baseModel.getDynamicMap();
				for (String key : dynamicMap.keySet()) {					
					String sbKey = key.substring(key.length() - 2, key.length());
					dynameStr.append(sbKey +"-" + dynamicMap.get(key) + ANSWER_SPLIT);	
				}
				// With no dynamic values this call stores fdName as "me-" plus the name plus
				// ANSWER_SPLIT first, so the later call finds fdName already present and leaves
				// it; otherwise the later call stores dynameStr as fdName.
				if(dynamicMap.keySet().size() == 0){
					getFieldMap(fieldMap,object);
				}
			} 
			getFieldMap(fieldMap,object, dynameStr.toString());
			resultList.add(fieldMap);
		}
	}

	/**
	 * Walks the object's class and then each superclass up to Object; subclass fields are read
	 * first, and the first non-null value per name wins because existing keys are skipped.
	 */
	private Map<String, Object> getFieldMap(Map<String, Object> fieldMap, Object obj, String dynameStr) {
		addFieldValue(fieldMap, obj.getClass().getDeclaredFields(), obj, dynameStr);
		boolean flag = true;
		Class superclass = obj.getClass().getSuperclass();
		while(flag) {
			if(superclass != null) {
				addFieldValue(fieldMap, superclass.getDeclaredFields(), obj, dynameStr);
				superclass = superclass.getSuperclass();
			} else {
				flag = false;
			}
		}
		return fieldMap;
	}
	
	private void addFieldValue( Map<String, Object> fieldMap, Field[] fields, Object obj, String dynameStr) {
		for(Field field : fields) {
			try {
				// Only these three field names are copied; a failure reading one field is printed
				// and the loop moves to the next field.
				if ( "fdId".equals(field.getName()) || "fdHierarchyId".equals(field.getName()) || "fdName".equals(field.getName())){
					field.setAccessible(true);
					Object fieldValue = field.get(obj);

					if (fieldValue == null){
						continue;
					}
					if (fieldMap.containsKey(field.getName())) {
						continue;
					}
					// dynameStr is always non-null from loadCategory, so fdName here is always
					// replaced by the dynamic string, which is empty for objects that are not
					// BaseModel.
					if( "fdName".equals(field.getName()) && dynameStr != null){
						fieldMap.put(field.getName(), dynameStr);
					}else{
						fieldMap.put(field.getName(), fieldValue);
					}

				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取某个model（含父类）的 fdId、fdHierarchyId、fdName 字段值
	 */
	private Map<String, Object> getFieldMap(Map<String, Object> fieldMap, Object obj) {
		addFieldValue(fieldMap, obj.getClass().getDeclaredFields(), obj);
		boolean flag = true;
		Class superclass = obj.getClass().getSuperclass();
		while(flag) {
			if(superclass != null) {
				addFieldValue(fieldMap, superclass.getDeclaredFields(), obj);
				superclass = superclass.getSuperclass();
			} else {
				flag = false;
			}
		}
		return fieldMap;
	}
	
	/**
	 * Same field walk as the three-argument version, but fdName is wrapped as "me-" plus its value
	 * plus ANSWER_SPLIT.
	 */
	private void addFieldValue( Map<String, Object> fieldMap, Field[] fields, Object obj) {
		for(Field field : fields) {
			try {
				if ( "fdId".equals(field.getName()) || "fdHierarchyId".equals(field.getName()) || "fdName".equals(field.getName())){
					field.setAccessible(true);
					Object fieldValue = field.get(obj);

					if (fieldValue == null){
						continue;
					}
					if (fieldMap.containsKey(field.getName())) {
						continue;
					}
					if( "fdName".equals(field.getName())){
						fieldMap.put(field.getName(), "me-" + fieldValue + ANSWER_SPLIT);
					}else{
						fieldMap.put(field.getName(), fieldValue);
					}
					
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Takes the simple class name and lowercases its first letter, e.g. "com.a.SysCategoryMain"
	 * gives "sysCategoryMain".
	 */
	private String getModelTableName(String modelClass) {
		int dotIndex = modelClass.lastIndexOf('.');
		if (dotIndex > -1) {
			modelClass = modelClass.substring(dotIndex + 1);
		}
		modelClass = modelClass.substring(0, 1).toLowerCase()
				+ modelClass.substring(1);
		return modelClass;
	}


	/**
	 * All categories are collected before the truncate, so a failure while collecting leaves the
	 * existing table untouched; the load time is then stored under the model class name, and the
	 * cache is cleared last. Any exception is logged and rethrown unchecked.
	 */
	@Override
	public void excuteLoadCategoryInfo() {
		try {
			List<SysFtsearchCategoryModel> allModuleCategoryInfo = getAllCategory();
			ISysFtsearchCategoryModelDao sysFtsearchCategoryModelDao = (ISysFtsearchCategoryModelDao) getBaseDao();
			sysFtsearchCategoryModelDao.truncate();
			sysFtsearchCategoryModelDao.saveAll(allModuleCategoryInfo);
			Map<String, String> lastLoadTime = new HashMap<String, String>();
			lastLoadTime.put("lastLoadTimeField",System.currentTimeMillis() + "");
			getSysAppConfigDao().add("com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchCategoryModel", lastLoadTime);
			treeCategoryCache.clear();
		}catch(Exception e){
			log.error(e.getMessage(), e);
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Returns the last configured module name containing the given text, or an empty string when
	 * none matches.
	 */
	private String getFullModelName(String modelName) throws Exception {
		String modelClassName = "";
		List<String> modelList = getAllSearchModelName();
		for (String name : modelList) {
			if(name.contains(modelName)){
				modelClassName = name;
			}
		}
		return modelClassName;
	}

	/**
	 * Delegates to the DAO with both the category id and the module name.
	 */
	@Override
	public SysFtsearchCategoryModel getCategoryNameById(String categoryId,String modelName) throws Exception {
		ISysFtsearchCategoryModelDao  sysFtsearchCategoryModelDao = (ISysFtsearchCategoryModelDao) getBaseDao();
		return  sysFtsearchCategoryModelDao.findFtsearchCategoryModelById(categoryId,modelName);
	}
	
	@Override
	public SysFtsearchCategoryModel getCategoryNameByKey(String fdId) throws Exception {
		ISysFtsearchCategoryModelDao  sysFtsearchCategoryModelDao = (ISysFtsearchCategoryModelDao) getBaseDao();
		return  sysFtsearchCategoryModelDao.findFtsearchCategoryModelByKey(fdId);
	}

	@Override
	public List<SysFtsearchCategoryModel> getCategoryNameByKeys(List<String> ids) throws Exception {
		ISysFtsearchCategoryModelDao  sysFtsearchCategoryModelDao = (ISysFtsearchCategoryModelDao) getBaseDao();
		// A single id uses the single-key lookup and returns an empty list when nothing is found;
		// every other case, including null or empty lists, goes to the batch lookup.
		if(ids != null && ids.size()==1){
			List<SysFtsearchCategoryModel> result = new ArrayList<SysFtsearchCategoryModel>();
			SysFtsearchCategoryModel resultCatetoryModel = sysFtsearchCategoryModelDao.findFtsearchCategoryModelByKey(ids.get(0));
			if(resultCatetoryModel != null){
				result.add(resultCatetoryModel);
			}
			return result;
		}
		return sysFtsearchCategoryModelDao.findFtsearchCategoryModelByKeys(ids);
	}
	
	/**
	 * 从缓存中获取树形分类数据，未命中时返回 null
	 */
	@Override
	public String getCategoryTreeFromCache(String key) throws Exception {
			 // Returns the cached value as a string, or null when the key is absent or has left
			 // the cache.
			 Object categoryTree = treeCategoryCache.get(key);
			 if(categoryTree != null){
			 	return categoryTree.toString();
			 }else{
			 	return null;
			 }
	}

	@Override
	public void putCategoryTreeForCache(String key, String categoryJSON) throws Exception {
        // The JSON stays cached under this key until it leaves the cache or the next reload clears
        // it.
        treeCategoryCache.put(key, categoryJSON);
	}

	@Override
	public List<SysFtsearchCategoryModel> getAllCategorybyKes(
			List<String> keyList) throws Exception {
		// Passes the key list straight to the DAO's batch lookup.
		ISysFtsearchCategoryModelDao  sysFtsearchCategoryModelDao = (ISysFtsearchCategoryModelDao) getBaseDao();
		return sysFtsearchCategoryModelDao.findAllCategoryByKeys(keyList);
	}

}
