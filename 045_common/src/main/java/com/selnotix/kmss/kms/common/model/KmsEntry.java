/*
 * Describes one knowledge entry: a model class, its category class, a data service, a page URL, an
 * order and a message key for its display name. getPropertyList derives the model's searchable
 * properties from the system data dictionary once and caches them in a volatile list. During that
 * pass it also fills catePropertyName from the first category-typed property if the name is still
 * empty. The list is built on the first getPropertyList call and never rebuilt, so modelClass,
 * categoryClass and exceptProps must be set before that call.
 */
package com.selnotix.kmss.kms.common.model;

import com.selnotix.kmss.kms.common.interfaces.IKmsDataBean;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 知识库入口Bean
 * 
 */
public class KmsEntry {

	private static final Logger logger = LoggerFactory.getLogger(KmsEntry.class);

	public KmsEntry() {
	}

	private String uuid;
	private Integer order;

	private String modelClass;

	private String moduleName;
	// 如果设置messageKey，自动查找资源文件
	private String moduleMessageKey;
	private IKmsDataBean service;
	private String jspUrl;
	
	private String categoryClass;
	
	private String catePropertyName;
	
	// 需要排除的字段
	private List<String> exceptProps;

	public String getCatePropertyName() {
		return catePropertyName;
	}

	public void setCatePropertyName(String catePropertyName) {
		this.catePropertyName = catePropertyName;
	}

	public String getCategoryClass() {
		return categoryClass;
	}

	public void setCategoryClass(String categoryClass) {
		this.categoryClass = categoryClass;
	}

	public String getModuleMessageKey() {
		return moduleMessageKey;
	}

	public void setModuleMessageKey(String moduleMessageKey) {
		this.moduleMessageKey = moduleMessageKey;
	}

	public String getJspUrl() {
		return jspUrl;
	}

	public void setJspUrl(String jspUrl) {
		this.jspUrl = jspUrl;
	}

	public IKmsDataBean getService() {
		return service;
	}

	public void setService(IKmsDataBean service) {
		this.service = service;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	public String getModelClass() {
		return modelClass;
	}

	public void setModelClass(String modelClass) {
		this.modelClass = modelClass;
	}

	/**
	 * Each call overwrites moduleName with the text for moduleMessageKey, replacing any value from
	 * setModuleName. If the lookup throws, the error is logged and the previous value is returned.
	 */
	public String getModuleName() {
		try {
			moduleName = ResourceUtil.getString(moduleMessageKey);
		} catch (Exception e) {
			logger.error("获取资源messageKey:" + moduleMessageKey + "发生错误");
		}
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public List<String> getExceptProps() {
		return exceptProps;
	}

	public void setExceptProps(List<String> exceptProps) {
		this.exceptProps = exceptProps;
	}
	
	/**
	 * 获取查询用属性列表（不包括分类ID）
	 */
	public List<SysDictCommonProperty> getPropertyList() {
		// The volatile read skips locking once the list exists. The synchronized initPropertyList
		// checks again so that only one caller builds it.
		if (propertyList == null) {
			initPropertyList();
		}
		return propertyList;
	}
	private volatile List<SysDictCommonProperty> propertyList = null;
	/**
	 * 初始化属性列表
	 */
	private synchronized void initPropertyList() {
		if (propertyList != null) {
			return;
		}
		List<SysDictCommonProperty> list = new ArrayList<>();
		// An unknown model class yields an empty list that is cached, never null.
		SysDictModel model = SysDataDict.getInstance().getModel(modelClass);
		if (model == null) {
			propertyList = list;
			return;
		}
		for (SysDictCommonProperty property : model.getPropertyList()) {
			// Properties that cannot be searched are skipped, except fdDocAuthorList, which is
			// kept even when it is not searchable.
			if (!property.isCanSearch() && !"fdDocAuthorList".equals(property.getName())) {
				continue;
			}
			// Properties whose type equals categoryClass, ignoring case, never enter the list, and
			// only the first one fills an empty catePropertyName. A null categoryClass matches
			// nothing, so no property is excluded this way.
			if (property.getType().equalsIgnoreCase(categoryClass)) {
				if (StringUtil.isNull(catePropertyName)) {
					catePropertyName = property.getName();
				}
			} else {
				// Names in exceptProps are dropped; a null or empty list excludes nothing.
				if (!ArrayUtil.isEmpty(exceptProps)
						&& exceptProps.contains(property.getName())) {
					continue;
				}
				list.add(property);
			}
		}
		// Assigned only after the loop, so readers that skip the lock see either null or the
		// complete list.
		propertyList = list;
	}

}
