/*
 * Maps each kind of modeling configuration to its fully qualified model class name, a resource key
 * for its display label, and a numeric index. Callers resolve a constant either by index or by
 * class name. getResName builds a JSON map from class name to label over every constant. Labels
 * are resolved through ResourceUtil at call time, not stored as text.
 */
package com.selnotix.kmss.sys.modeling.base.formlog.enums;

import com.selnotix.kmss.util.ResourceUtil;

import net.sf.json.JSONObject;

/**
 *  配置关联配置的类
 *
 */
public enum MappingComClassEnum {
	/**
	 * DEFAULT is the fallback of getEnumByClass. Indices run from 0 to 14 in declaration order, so
	 * each index equals the constant's position.
	 */
	DEFAULT("", "sys-modeling-base:module.sys.modeling", 0),
	RELATION("com.selnotix.kmss.sys.modeling.base.model.SysModelingRelation", "sys-modeling-base:table.sysModelingRelation", 1),
	BEHAVIOR("com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior", "sys-modeling-base:table.sysModelingBehavior", 2),
	SCENES("com.selnotix.kmss.sys.modeling.base.model.SysModelingScenes", "sys-modeling-base:table.sysModelingScenes", 3),
	OPERATION("com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation", "sys-modeling-base:table.sysModelingOperation", 4),
	LISTVIEW("com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview", "sys-modeling-base:table.modelingAppListview", 5),
	VIEW("com.selnotix.kmss.sys.modeling.base.model.ModelingAppView", "sys-modeling-base:table.modelingAppView", 6),
	PORTLET("com.selnotix.kmss.sys.modeling.base.model.ModelingPortletCfg", "sys-modeling-base:table.modelingPortletCfg", 7),
	MOBILELISTVIEW("com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobileListView", "sys-modeling-base:table.modelingAppMobileListView", 8),
	MOBILEVIEW("com.selnotix.kmss.sys.modeling.base.model.ModelingAppView_mobile", "sys-modeling-base:table.modelingAppMobileview", 9),
	RESPANEL("com.selnotix.kmss.sys.modeling.base.business.model.ModelingResourcePanel", "sys-modeling-base:table.modelingResourcePanel", 10),
	GANTT("com.selnotix.kmss.sys.modeling.base.business.model.ModelingGantt", "sys-modeling-base:table.modelingGantt", 11),
	COLLECTIONVIEW("com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView", "sys-modeling-base:table.modelingCollectionView", 12),
	IMPORTCONFIG("com.selnotix.kmss.sys.modeling.base.model.ModelingImportConfig", "sys-modeling-base:table.modelingImportConfig", 13),
	EXTERNALQUERY("com.selnotix.kmss.sys.modeling.base.application.model.ModelingExternalQuery", "sys-modeling-base:table.modelingExternalQuery", 14);


	private MappingComClassEnum(String className, String classLabel, int index) {
		this.className = className;
		this.classLabel = classLabel;
		this.index = index;
	}


	/**
	 * Scans values() in order, so getEnumByIndex(3) returns SCENES. An index outside 0 to 14
	 * returns null, which callers must handle.
	 */
	public static MappingComClassEnum getEnumByIndex(int index) {
		for (MappingComClassEnum val : values()) {
			if (val.getIndex() == index) {
				return val;
			}
		}
		return null;
	}
	
	/**
	 * className must be non-null, since equals is called on it. Any name not listed here yields
	 * DEFAULT rather than null.
	 */
	public static MappingComClassEnum getEnumByClass(String className) {
		for (MappingComClassEnum val : values()) {
			if (className.equals(val.getClassName())) {
				return val;
			}
		}
		return DEFAULT;
	}
	
	/**
	 * 类全名
	 */
	private String className;
	/**
	 * 名称资源键
	 */
	private String classLabel;
	/**
	 * 排序值
	 */
	private int index;

	public String getClassName() {
		return className;
	}

	public String getClassLabel() {
		return classLabel;
	}

	public String getClassLabelByRes() {
		return ResourceUtil.getString(classLabel);
	}

	public int getIndex() {
		return index;
	}

	
	/**
	 * Builds a fresh JSONObject keyed by class name, with one entry per constant and each label
	 * resolved through ResourceUtil on every call.
	 */
	public static JSONObject getResName(){
		JSONObject jsonObject = new JSONObject();
		for (MappingComClassEnum val : values()) {
			jsonObject.put(val.getClassName(), ResourceUtil.getString(val.getClassLabel()));
		}
		return jsonObject;
	}
}
