/*
 * Builds the field lists the full-text index uses for a model. getModelConfigInfo returns the
 * fields from the full-text search configuration, and getDictConfigInfo derives IndexField entries
 * from the data dictionary. setStoreField and changeType turn a dictionary name and type into a
 * stored field with an index type. isInterface checks a class's interface hierarchy by name.
 */
package com.selnotix.kmss.third.ftsearch.utils;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.config.design.SysCfgFtSearch;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictIdProperty;
import com.selnotix.kmss.sys.config.dict.SysDictListProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.dict.SysDictModelProperty;
import com.selnotix.kmss.sys.config.dict.SysDictSimpleProperty;
import com.selnotix.kmss.third.ftsearch.schema.IndexField;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SysConfigUtils {

	// 检索引擎对应的index name
	public static final String INDEX = "ekp";

	// 检索引擎对应的index type
	public static final String INDEX_TYPE = "doc";

	// 检索引擎对应的index key
	public static final String INDEX_KEY = "docKey";

	// 单索引环境设置为true
	public static boolean singleType = true;

	/**
	 * 获取某个模块的全文检索配置信息
	 * 
	 * @param model
	 * @return 模块对应的字段信息
	 */
	@SuppressWarnings("unchecked")
	public static List getModelConfigInfo(String model, BaseModel baseModel) {
		// Configured keys are matched against both the given name and the class name ModelUtil
		// derives from it. The first match supplies its Lucene fields; with no match an empty list
		// is returned.
		List fields = new ArrayList();
		SysConfigs sysCfg = SysConfigs.getInstance();
		Map ftSearchs = sysCfg.getFtSearchs();
		SysCfgFtSearch ftSearch = null;
		for (Iterator iter = ftSearchs.keySet().iterator(); iter.hasNext();) {
			String modelName = (String) iter.next();

			// 兼容model Name和model key这两种形式
			if (modelName.equals(model)
					|| modelName.equals(ModelUtil.getModelClassName(model))) {

				ftSearch = (SysCfgFtSearch) ftSearchs.get(modelName);
				fields = ftSearch.getLuceneFields();
				break;
			}
		}
		return fields;
	}

	/**
	 * 
	 * 根据配置文件的内容生成索引Field
	 * 
	 * @param modelName
	 * @return
	 */
	public static List<IndexField> getDictConfigInfo(String modelName) {
		List<IndexField> fieldList = new ArrayList<IndexField>();
		IndexField displayPropertyField;
		SysDataDict dict = SysDataDict.getInstance();
		// modelName must resolve to a dictionary model, because the result is used without a null
		// check.
		SysDictModel dictModel = dict.getModel(modelName);
		// set display
		String displayProperty = dictModel.getDisplayProperty();
		if (StringUtil.isNotNull(displayProperty)) {
			displayPropertyField = setStoreField(displayProperty,
					displayProperty, "String");
			fieldList.add(displayPropertyField);
		}
		List<SysDictCommonProperty> propertyList = dictModel.getPropertyList();
		String type = "";
		// Id and simple properties are indexed under their own names, and model references as
		// dotted paths. List properties are indexed only when named authAllReaders, and other
		// kinds not at all.
		for (SysDictCommonProperty property : propertyList) {
			String name = property.getName();
			type = property.getType();
			if (property instanceof SysDictIdProperty) {
				IndexField indexField = setStoreField(name, name, type);
				fieldList.add(indexField);
			} else if (property instanceof SysDictSimpleProperty) {
				IndexField indexField = setStoreField(name, name, type);
				fieldList.add(indexField);
			} else if (property instanceof SysDictModelProperty) {
				// Here type holds the referenced model's name, so changeType usually maps these
				// paths to string. The referenced model must also be in the dictionary, since it
				// is dereferenced directly.
				String proModel = property.getType();
				SysDictModel proDict = dict.getModel(proModel);
				IndexField indexField = setStoreField(name + ".fdId", name
						+ ".fdId", type);
				fieldList.add(indexField);
				String disProName = proDict.getDisplayProperty();
				if (StringUtil.isNotNull(disProName)) {
					IndexField disProfield = setStoreField(name + "."
							+ disProName, name + "." + disProName, type);
					fieldList.add(disProfield);
				}

				List<SysDictCommonProperty> proList = proDict
						.getPropertyList();
				// The loop stops at fdHierarchyId. A property named docCategory, for example, adds
				// docCategory.fdHierarchyId.
				for (SysDictCommonProperty pro : proList) {
					if ("fdHierarchyId".equals(pro.getName())) {
						IndexField hierProField = setStoreField(
								name + "." + pro.getName(), name + "."
										+ pro.getName(), type);
						fieldList.add(hierProField);
						break;
					}
				}

			} else if (property instanceof SysDictListProperty) {
				if ("authAllReaders".equalsIgnoreCase(property.getName())) {
					// The name is matched ignoring case. The alias gets a :fdId suffix, while the
					// name stays bare.
					IndexField indexField = setStoreField(name, name
							+ ":fdId", type);
					fieldList.add(indexField);
				}
			}
		}
		// 增加扩展属性索引
		IndexField field = new IndexField();
		// Two synthetic fields close the list: $ with the extension-property getter, and content
		// with the full-text getter. content uses indexed flag 1, where every other field here
		// uses 2.
		field.setName("$");
		field.setAlias("$");
		field.setStored((short) 1);
		field.setIndexed((short) 2);
		field.setGetter("extendPropertyGetterStrategy");
		field.setType("string");
		fieldList.add(field);

		// 增加全文索引
		IndexField ifeild = new IndexField();
		ifeild.setName("content");
		ifeild.setAlias("content");
		ifeild.setStored((short) 1);
		ifeild.setIndexed((short) 1);
		ifeild.setGetter("searchFullPropertyGetter");
		ifeild.setType("string");
		fieldList.add(ifeild);
		return fieldList;
	}

	/**
	 * An empty type makes changeType fall through to string.
	 */
	public static IndexField setStoreField(String name, String alias) {
		return setStoreField(name, alias, "");
	}

	/**
	 * 
	 * DTO 封装
	 * 
	 * @param name
	 * @param alias
	 * @param type
	 * @return IndexField
	 */
	public static IndexField setStoreField(String name, String alias,
			String type) {
		IndexField field = new IndexField();
		field.setName(name);
		field.setAlias(alias);
		field.setStored((short) 1);
		field.setIndexed((short) 2);
		field.setType(changeType(type));
		return field;
	}

	/**
	 * Matching ignores case, so "LONG" gives long. Date, Time and DateTime all give date; any
	 * other type, Float or Short included, gives string.
	 */
	private static String changeType(String type) {
		String indexType = "string";
		if ("Boolean".equalsIgnoreCase(type)) {
			indexType = "boolean";
		} else if ("Integer".equalsIgnoreCase(type)) {
			indexType = "integer";
		} else if ("Long".equalsIgnoreCase(type)) {
			indexType = "long";
		} else if ("Double".equalsIgnoreCase(type)) {
			indexType = "double";
		} else if ("Date".equalsIgnoreCase(type)
				|| "Time".equalsIgnoreCase(type)
				|| "DateTime".equalsIgnoreCase(type)) {
			indexType = "date";
		}
		return indexType;
	}

	/**
	 * 判断是否继承接口
	 * 
	 * @param c
	 * @param interfaceStr
	 * @return
	 */
	public static boolean isInterface(Class c, String interfaceStr) {

		// Each direct interface is compared by name, then its superinterfaces, with recursion
		// covering deeper levels; then the superclass chain is searched. c itself is never
		// compared, so an interface passed as c does not match its own name.
		Class[] face = c.getInterfaces();

		for (int i = 0, j = face.length; i < j; i++) {

			if (face[i].getName().equals(interfaceStr)) {
				return true;
			} else {
				Class[] faces = face[i].getInterfaces();
				for (int x = 0; x < faces.length; x++) {
					if (faces[x].getName().equals(interfaceStr)) {
						return true;
					} else if (isInterface(faces[x], interfaceStr)) {
						return true;
					}
				}
			}
		}

		if (c.getSuperclass() != null) {
			return isInterface(c.getSuperclass(), interfaceStr);
		}

		return false;

	}
}
