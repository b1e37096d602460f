/*
 * Resolves the column names of an import or export, for a model-backed detail table or a form
 * detail table, to data-dictionary properties. Along the way it records in an
 * ImportInDetailsContext how each property maps back to its column name, to a name sub-property,
 * and from name columns to id columns. getXformPropertyByName handles form fields and their dotted
 * element references, while getDictPropertyByName works from a model's dictionary entry and its
 * to-form convertors. Both fill the context's name-to-id map through getNameToIdMap before walking
 * the columns. When importing, the context passed in must be non-null, since the import branches
 * write to it without a check.
 */
package com.selnotix.kmss.sys.transport.service.spring;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictIdProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.dict.SysDictSimpleProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendElementProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateService;
import com.selnotix.kmss.sys.xform.service.DictLoadService;
import com.selnotix.kmss.sys.xform.util.LangCacheManager;
import com.selnotix.kmss.sys.xform.util.LangUtil;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SysTransportTableUtil {


	/**
	 * Singleton data dictionary taken once when the class loads and used by the static methods
	 * here, except getDictPropertyByName, which fetches the instance again into a local variable.
	 */
	static SysDataDict dataDict = SysDataDict.getInstance();

	/**
	 *
	 * @param type 配置名称
	 * @param property 属性名称
	 * @return 获取单一属性模型
	 */
	public static SysDictCommonProperty getPropertyByModel(String type,String property) {
		// Looks up the model by its configured name, then the property by exact name in that
		// model's property map; a name missing from the map yields null.
		SysDictModel sysModel =  dataDict.getModel(type);
		return sysModel.getPropertyMap().get(property);
	}

	/**
	 *
	 * @param fileName 表单文件路径
	 * @param itemName 明细表名称
	 * @return 获取表单对应的明细表字典模型
	 */
	@SuppressWarnings("unchecked")
	public static SysDictExtendSubTableProperty getXformDetailTableProperty(String fileName,String itemName) throws Exception {

		// Starts as an empty sub-table property, so an item name with no match returns this blank
		// object rather than null.
		SysDictExtendSubTableProperty dictXformProperty = new SysDictExtendSubTableProperty();
		DictLoadService sysFormDictLoadService = (DictLoadService) SpringBeanUtil.getBean("sysFormDictLoadService");
        SysDictExtendModel extendModel = sysFormDictLoadService.loadDictByFileName(fileName);
		List comPropertyList = extendModel.getPropertyList();
		Iterator iterator = comPropertyList.iterator();
		while(iterator.hasNext()){
			SysDictCommonProperty dictProperty = (SysDictCommonProperty)iterator.next();
			// Only sub-table properties count and names compare ignoring case; the first match
			// wins.
			if(dictProperty instanceof SysDictExtendSubTableProperty && dictProperty.getName().equalsIgnoreCase(itemName)){
				dictXformProperty = (SysDictExtendSubTableProperty)dictProperty;
				break;
			}
		}
		return dictXformProperty;
	}

	/**
	 * 获取表单多语言
	 * @param fileName
	 * @return
	 */
	public static Map getXformMultiLang(String fileName){
		//挂件文件名去掉后缀再去取缓存多语言
		Map langMap = new HashMap();
		// Strips a trailing "_<digits>" that follows a "_v<digits>" part in a path under
		// /xform/define/ or /xform/common/, so "a/xform/define/f_v3_7" becomes
		// "a/xform/define/f_v3"; a path that does not match keeps its name.
		Pattern p = Pattern.compile("(.+\\/xform/(define|common)\\/.+_v\\d+)_\\d+");
		Matcher m= p.matcher(fileName);
		if(m.find()){
			fileName = m.group(1);
		}
		langMap = LangCacheManager.getCache(fileName);
		// A null or empty cached map counts as a miss, so the language text is read from the form
		// template service, parsed and stored under the stripped name; an empty map read back from
		// the cache is treated as a miss again.
		if(langMap==null || langMap.size()==0){
			ISysFormTemplateService sysFormTemplateService = (ISysFormTemplateService) SpringBeanUtil
					.getBean("sysFormTemplateService");
			String content = sysFormTemplateService.getMultiLang(fileName);
			langMap = LangUtil.convertStringToMap(content);
			LangCacheManager.putCache(fileName, langMap);
		}
		return langMap;
	}

	/**
	 * Resolves each column name against a map from form field name to extended property, keeping
	 * the columns' order in the result. A name that is a key is added directly; a dotted name not
	 * ending in ".id" is split at its first dot and, if the prefix is a key, that element property
	 * is added. Names matching neither are dropped, and a name listed twice is added twice.
	 */
	@SuppressWarnings("unchecked")
	public static List<SysDictExtendProperty> getXformPropertyByName ( Map nameToProperty,
			List<String> propertyIdList, boolean isImport, ImportInDetailsContext detailsContext,Locale locale) {

		List<SysDictExtendProperty> dictPropertyList = new ArrayList<SysDictExtendProperty>();
		// The name-to-id pairs are built from the whole field map before any column is checked, so
		// they also cover fields that are not among the columns.
		if(detailsContext != null)
			detailsContext.getNameToIdMap().putAll(getNameToIdMap (nameToProperty));
		for(int i=0;i<propertyIdList.size();i++){
			if(nameToProperty.containsKey(propertyIdList.get(i))){
				SysDictExtendProperty  dictExtendProperty = (SysDictExtendProperty)nameToProperty.get(propertyIdList.get(i));
				if(isSupportProperty(dictExtendProperty)){
					dictPropertyList.add(dictExtendProperty);
					// On import the property is stored with the exact column name it came from, so
					// the column can be found again from the property.
					if(isImport)
						detailsContext.getNamePropertyToNameForm().put( dictExtendProperty, propertyIdList.get(i));
				}
			}else{
				if(propertyIdList.get(i).indexOf(".")>-1 ){
					// Dotted names ending in ".id" are skipped.
					if(!propertyIdList.get(i).endsWith(".id")){
						// The split happens at the first dot only, so "fdStaff.fdName" gives
						// "fdStaff" and "fdName"; the part after the dot is not consulted, and the
						// prefix's value is cast to an element property.
						List propertyList = parseForeignProperty( propertyIdList.get(i));
						if(nameToProperty.containsKey(propertyList.get(0))){
							SysDictExtendElementProperty  extendElementProperty = (SysDictExtendElementProperty)nameToProperty.get(propertyList.get(0));
							dictPropertyList.add(extendElementProperty);
							if(isImport){
								// On import, the element's type is looked up as a data-dictionary
								// model and its "fdName" property is recorded as the name to
								// match, whatever followed the dot; if that model has no fdName,
								// or it is an id property, nothing is recorded although the
								// element is already in the result.
								SysDictModel dictModel = dataDict.getModel(extendElementProperty.getType());
								Map propertyMap = dictModel.getPropertyMap();

								SysDictCommonProperty subProperty = (SysDictCommonProperty)propertyMap.get("fdName");
								if(subProperty != null && !(subProperty instanceof SysDictIdProperty)){
									detailsContext.getDictComMapToDictSim().put(extendElementProperty, (SysDictSimpleProperty) subProperty);
									detailsContext.getNamePropertyToNameForm().put( extendElementProperty, propertyIdList.get(i));
								}
							}
						}
					}
				}
			}
		}

		//只检查第一个以 _text 结尾的字段：若同时存在fdStaff与fdStaff_text，则两者都从列表中移除.

		Iterator iterator = dictPropertyList.iterator();

		// Every path out of the inner loop returns, so the outer iterator is never advanced after
		// the removals below change the list.
		while(iterator.hasNext()){
			SysDictExtendProperty property = (SysDictExtendProperty)iterator.next();
			if(property.getName().endsWith("_text")){
				Iterator newIterator = dictPropertyList.iterator();
				while(newIterator.hasNext()){
					SysDictExtendProperty newProperty = (SysDictExtendProperty)newIterator.next();
					// The match requires the exact "_text" suffix, so "fdStaff_text" pairs only
					// with "fdStaff".
					if(!property.getName().equals(newProperty.getName()) && property.getName().equals(newProperty.getName() + "_text")){
						// remove(Object) drops only the first equal element, so a property added
						// twice keeps one copy.
						dictPropertyList.remove(property);
						dictPropertyList.remove(newProperty);
						return dictPropertyList;
					}
				}
				return dictPropertyList;
			}
		}
		return dictPropertyList;

	}

	/**
	 * Same resolution as the map-based overload, but the field map comes from the element model of
	 * the given form detail table.
	 */
	@SuppressWarnings("unchecked")
	public static List<SysDictExtendProperty> getXformPropertyByName ( SysDictExtendSubTableProperty xformDetailTable,
			List<String> propertyIdList, boolean isImport, ImportInDetailsContext detailsContext,Locale locale) {

		List<SysDictExtendProperty> dictPropertyList = new ArrayList<SysDictExtendProperty>();

		Map  nameToProperty = xformDetailTable.getElementDictExtendModel().getPropertyMap();

	if(detailsContext != null)
	detailsContext.getNameToIdMap().putAll(getNameToIdMap (nameToProperty));
	for(int i=0;i<propertyIdList.size();i++){
	if(nameToProperty.containsKey(propertyIdList.get(i))){
	SysDictExtendProperty	dictExtendProperty = (SysDictExtendProperty)nameToProperty.get(propertyIdList.get(i));
		if(isSupportProperty(dictExtendProperty)){
			dictPropertyList.add(dictExtendProperty);
			if(isImport)
			detailsContext.getNamePropertyToNameForm().put( dictExtendProperty, propertyIdList.get(i));
			}
	}else{
	if(propertyIdList.get(i).indexOf(".")>-1 ){
	if(!propertyIdList.get(i).endsWith(".id")){ //是否 .id ,需要再处理该字段.id,(人员model/组织model/地点model ---id),已经处理
		List propertyList = parseForeignProperty( propertyIdList.get(i));
		if(nameToProperty.containsKey(propertyList.get(0))){
			SysDictExtendElementProperty  extendElementProperty = (SysDictExtendElementProperty)nameToProperty.get(propertyList.get(0));
			dictPropertyList.add(extendElementProperty);
			if(isImport){
				SysDictModel dictModel = dataDict.getModel(extendElementProperty.getType());
				Map propertyMap = dictModel.getPropertyMap();

				SysDictCommonProperty subProperty = (SysDictCommonProperty)propertyMap.get("fdName");
				if(subProperty != null && !(subProperty instanceof SysDictIdProperty)){
					detailsContext.getDictComMapToDictSim().put(extendElementProperty, (SysDictSimpleProperty) subProperty);
					detailsContext.getNamePropertyToNameForm().put( extendElementProperty, propertyIdList.get(i));
				}
			}
		}
	}
	}
	}
	}

	//只检查第一个以 _text 结尾的字段：若同时存在fdStaff与fdStaff_text，则两者都从列表中移除.
	Iterator iterator = dictPropertyList.iterator();
	// Same early-return rule as the other overload: once one "_text" property is handled the
	// method leaves, so the removals never disturb a running iteration.
	while(iterator.hasNext()){
		SysDictExtendProperty property = (SysDictExtendProperty)iterator.next();
		if(property.getName().endsWith("_text")){
			Iterator newIterator = dictPropertyList.iterator();
			while(newIterator.hasNext()){
				SysDictExtendProperty newProperty = (SysDictExtendProperty)newIterator.next();
				if(!property.getName().equals(newProperty.getName()) && property.getName().equals(newProperty.getName() + "_text")){
					dictPropertyList.remove(property);
					dictPropertyList.remove(newProperty);
					return dictPropertyList;
				}
				}
			return dictPropertyList;
		}
	}
		return dictPropertyList;
	}

	/**
	 * Every property passes, so the support checks in both getXformPropertyByName overloads never
	 * filter anything out.
	 */
	private static boolean isSupportProperty(SysDictExtendProperty dictExtendProperty){
		//当前所有属性均支持
		return true;
	}

	/**
	 * Maps a form-side list name back to the model property a ModelListToFormList convertor fills
	 * it from: if key "fdItems" has a convertor with target "FDITEMFORMS", a call with
	 * "fdItemForms" returns "fdItems". Matching ignores case, the first match wins, and a name
	 * with no match comes back unchanged.
	 */
	public static String  transportFormNameToModelName(String modelName, String propertyName) {
		//根据表单属性名获取对应的Model属性名
		IBaseModel  iBaseModel;
		try {
			// The model class is loaded by name and built through its no-argument constructor only
			// to read its to-form property map.
			iBaseModel = (IBaseModel) ClassUtils.forName(modelName).newInstance();
			Map modelToForm = iBaseModel.getToFormPropertyMap().getPropertyMap();
			for(Object v: modelToForm.keySet()){
				if(modelToForm.get(v) instanceof ModelConvertor_ModelListToFormList){
					ModelConvertor_ModelListToFormList modelORel = (ModelConvertor_ModelListToFormList) modelToForm.get(v);
				String tPropertyName = modelORel.getTPropertyName();
				if(tPropertyName.equalsIgnoreCase(propertyName)){
					propertyName = (String) v;
					break;
				}
			}
			}
		} catch (InstantiationException e) {
			// Any of the three reflection failures is printed and the method falls through to
			// return the name it was given.
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return propertyName;
	}

	/**
	 * @param detailTable		对应的明细表对象
	 * @param propertyNameArray	明细表的属性名称数组
	 * @return
	 * @throws ClassNotFoundException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	@SuppressWarnings("unchecked")
	public static List<SysDictCommonProperty> getDictPropertyByName
	(SysDictCommonProperty detailTable,String[] propertyNameArray,boolean isImport,ImportInDetailsContext detailsContext,Locale locale)
	throws InstantiationException, IllegalAccessException, ClassNotFoundException {

		List<SysDictCommonProperty> dictPropertyList = new ArrayList<SysDictCommonProperty>();
		SysDataDict dataDict = SysDataDict.getInstance();

		// Only types whose class name starts with the platform's own package prefix are resolved;
		// any other detail table yields an empty list. The type must name a class with a
		// no-argument constructor, since it is instantiated to read its convertor map.
		if(isForeignKeyProperty(detailTable)){

			//获取属性对应Model结构
			SysDictModel detailTableModel = dataDict.getModel(detailTable.getType());
			//获取中间关联model对应的中文名称的model类
			IBaseModel iBaseModel = (IBaseModel)ClassUtils.forName(detailTable.getType()).newInstance();

			//获取转换插件的
			Map specialProperty = iBaseModel.getToFormPropertyMap().getPropertyMap();
			// As in the form overloads, the name-to-id pairs come from the model's whole to-form
			// map before the columns are walked.
			if(detailsContext != null)
				detailsContext.getNameToIdMap().putAll(getNameToIdMap (specialProperty));
			for(int i=0;i<propertyNameArray.length;i++){
				//遍历查询属性
				String property = propertyNameArray[i];
				// A column naming a model property directly is used unless it is date-time;
				// otherwise the to-form map is searched for an entry that produces the column.
				SysDictCommonProperty propertyDict = detailTableModel.getPropertyMap().get(property);
				if(propertyDict == null){
					//查询通过插件获取
					for(Object v: specialProperty.keySet()){
						List<String> propertList = new ArrayList<String>();
						/*
						 *对于明细表此处对于一些特殊字段的插件，无法取到具体的类型。
						 */

						if(specialProperty.get(v) instanceof String){
							// A string entry maps a dotted model path to a form name, such as
							// "fdDept.fdName" to "fdDeptName". For the column "fdDeptName" the key
							// splits into "fdDept" and "fdName"; fdDept must be model-typed and
							// its model must hold fdName as a simple property before fdDept is
							// added and, on import, linked to fdName and the column.
							if(specialProperty.get(v).equals(property)){
								//解析字符串
								propertList = parseForeignProperty((String) v);
								SysDictCommonProperty proForeignKey = detailTableModel.getPropertyMap().get(propertList.get(0));
								if(proForeignKey != null && isForeignKeyProperty(proForeignKey)){
									//验证子类型
									SysDictModel proForeignModel =  dataDict.getModel(proForeignKey.getType());
									SysDictCommonProperty proForeignSub = proForeignModel.getPropertyMap().get(propertList.get(1));
									if(proForeignSub != null && proForeignSub instanceof SysDictSimpleProperty){
										dictPropertyList.add(proForeignKey);
										//获取名称与Model对象的映射
										if(isImport){
											detailsContext.getDictComMapToDictSim().put(proForeignKey, (SysDictSimpleProperty) proForeignSub);
											detailsContext.getNamePropertyToNameForm().put( proForeignKey, property);
										}
									}
								}
								// The search stops at the first entry whose value equals the
								// column even when the checks above rejected it, so a later entry
								// giving the same name is never tried.
								break;
							}
						}else if (specialProperty.get(v) instanceof ModelConvertor_ModelListToString ){
							String tPropertyName = ((ModelConvertor_ModelListToString) specialProperty.get(v)).getTPropertyName();
							if(tPropertyName.indexOf(":")>-1){
								// For a list-to-string convertor only the part after the first ":"
								// of its target name is compared, so target
								// "fdDeptIds:fdDeptNames" matches the column "fdDeptNames". The
								// convertor's key must be model-typed, and the part after ":" of
								// its source name is looked up in that model and must be simple.
								if(tPropertyName.substring(tPropertyName.indexOf(":")+1).equals(property)){
									SysDictCommonProperty proForeignKey = detailTableModel.getPropertyMap().get((String) v);
									if(proForeignKey != null && isForeignKeyProperty(proForeignKey)){
										//验证子类型
										SysDictModel proForeignModel = dataDict.getModel(proForeignKey.getType());
										String sProperty =((ModelConvertor_ModelListToString) specialProperty.get(v)).getSPropertyName();
										SysDictCommonProperty proForeignSub = proForeignModel.getPropertyMap().get(sProperty.substring(sProperty.indexOf(":")+1));
										if(proForeignSub != null && proForeignSub instanceof SysDictSimpleProperty){
											dictPropertyList.add(proForeignKey);
											//获取名称与Model对象的映射
											if(isImport){
												detailsContext.getDictComMapToDictSim().put(proForeignKey, (SysDictSimpleProperty) proForeignSub);
												detailsContext.getNamePropertyToNameForm().put( proForeignKey, property);
											}
										}
									}
									break;
								}
							}
						}
					}
				}else{
					// Date-time properties are skipped; any other direct match is cast to a simple
					// property and added.
					if(!propertyDict.isDateTime()){	//默认的时间没有name属性。
						dictPropertyList.add((SysDictSimpleProperty)propertyDict);
						//获取名称与Model对象的映射
						if(isImport){
							detailsContext.getNamePropertyToNameForm().put( (SysDictSimpleProperty)propertyDict, property);
						}
					}
				}
			}
		}
		return dictPropertyList;
	}
	/**
	 * Builds pairs linking a column name to its id column from a to-form map or a form field map,
	 * whose keys must all be strings. Dotted keys sharing the part before the first dot, compared
	 * ignoring case, are paired by their values; an element field named "fdStaff" gives
	 * "fdStaff.name" to "fdStaff.id".
	 */
	@SuppressWarnings("unchecked")
	private static Map getNameToIdMap(Map specialProperty) {
		Map  nameId = new HashMap();
		for(Object v: specialProperty.keySet()){
			String tempV = (String) v;
			if(tempV.indexOf(".")>-1){


				for(Object k: specialProperty.keySet()){
					// Both orderings of each pair are visited, so keys "fdDept.fdId" to "fdDeptId"
					// and "fdDept.fdName" to "fdDeptName" give fdDeptName to fdDeptId and also
					// fdDeptId to fdDeptName; with three keys sharing a prefix, each value keeps
					// only its last partner.
					if( !v.equals(k)){
						String tempK = (String) k;
						if(tempK.indexOf(".")>-1){
							if(tempV.substring(0, tempV.indexOf(".")).equalsIgnoreCase(tempK.substring(0, tempK.indexOf(".")))){
								nameId.put(specialProperty.get(v), specialProperty.get(k));
							}
						}
					}

				}
			}else{
				if(specialProperty.get(v) instanceof ModelConvertor_ModelListToString){
					ModelConvertor_ModelListToString listString = (ModelConvertor_ModelListToString)specialProperty.get(v);
					String tProperty = listString.getTPropertyName();  //根据tProperty 形成id<---name
					int index = tProperty.indexOf(":");
					// The target name is read as "id:name", so "fdDeptId:fdDeptName" maps
					// "fdDeptName" to "fdDeptId". A target name without a ":" is skipped.
					if(index > -1)
						nameId.put(tProperty.substring(index+1), tProperty.substring(0,index));
				}else if(specialProperty.get(v) instanceof SysDictExtendElementProperty){
					SysDictExtendElementProperty dictExtendElement = (SysDictExtendElementProperty)specialProperty.get(v);
					nameId.put(dictExtendElement.getName()+".name",dictExtendElement.getName()+".id");
				}
			}
		}
		return nameId;
	}

	/**
	 * 以第一个"."将属性名拆分为前后两部分，不含"."时返回空列表。
	 * @param property
	 * @return
	 */
	public static List parseForeignProperty(String property){
		// A name with several dots keeps the rest together, so "a.b.c" gives "a" and "b.c";
		// callers reading index 0 or 1 rely on the name having a dot.
		List propertyList = new ArrayList();
		if(property.indexOf(".")>-1){
			int index = property.indexOf(".");
			propertyList.add(property.substring(0, index));
			propertyList.add(property.substring(index+1, property.length()));
		}

		return propertyList;
	}


	/**
	 * 判断属性类型是否为系统内的Model类型
	 * @return
	 */
	public static boolean isForeignKeyProperty(SysDictCommonProperty commonProperty){
		// The type must be non-null and is compared by class-name prefix only, so any type under
		// the platform package counts as a model.
		return commonProperty.getType().startsWith("com.selnotix.kmss");
	}

	/**
	 * Extended form properties carry their own label; others are resolved through their message
	 * key in the resource bundle for the given locale.
	 */
	public static String getSysSimpleOrExtendPropertyMessage(SysDictCommonProperty dictCommon,Locale locale){
		String message = "";
		if(dictCommon instanceof SysDictExtendProperty)
		message = ((SysDictExtendProperty)dictCommon).getLabel();
		else
		message = ResourceUtil.getString(dictCommon.getMessageKey(), locale);
		return message;
	}
}
