/*
 * Holds a user's favorite categories for one category model as two semicolon-joined strings of ids
 * and names, plus a display order. Each add or remove method splits the current string on ';',
 * changes the list, joins it back and stores it through the setter. Ids always go through a
 * duplicate-free list. Names do the same except on the two modeling-category paths. A static
 * property map, built once, adds creator and creation-time entries to the superclass mapping for
 * conversion to the form class.
 */
package com.selnotix.kmss.sys.person.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.sys.person.forms.SysPersonFavoriteCategoryForm;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections.list.SetUniqueList;
import org.apache.commons.lang.StringUtils;

/**
 * 个人收藏分类业务对象
 * 
 */
public class SysPersonFavoriteCategory  extends BaseCreateInfoModel{
	private String fdCategoryModel;

	/**
	 * Semicolon-joined category ids. Every add and remove method below rewrites this together with
	 * fdCategoryNames.
	 */
	private String fdCategoryIds;

	private String fdCategoryNames;

	public SysPersonFavoriteCategory() {

	}

	public SysPersonFavoriteCategory(String fdCategoryModel) {
		this.fdCategoryModel = fdCategoryModel;
	}

	public String getFdCategoryModel() {
		return fdCategoryModel;
	}

	public void setFdCategoryModel(String categoryModel) {
		this.fdCategoryModel = categoryModel;
	}

	public String getFdCategoryIds() {
		return fdCategoryIds;
	}

	public void setFdCategoryIds(String categoryIds) {
		this.fdCategoryIds = categoryIds;
	}

	public String getFdCategoryNames() {
		return fdCategoryNames;
	}

	public void setFdCategoryNames(String categoryNames) {
		this.fdCategoryNames = categoryNames;
	}

	/**
	 * New records start at order 1.
	 */
	private Integer fdOrder = 1;//收藏夹顺序

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}	

	@Override
	public Class<?> getFormClass() {
		return SysPersonFavoriteCategoryForm.class;
	}

	/**
	 * Built on the first call and then shared by every instance. Superclass entries go in first,
	 * so the creator entries below replace any entries with the same key.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			map.putAll(super.getToFormPropertyMap());
			// 添加标准创建信息
			map.put("docCreator.fdId", new ModelConvertor_Common(
					"docCreatorId"));
			map.put("docCreator.fdName",
					new ModelConvertor_Common("docCreatorName"));
			map.put("docCreateTime",	new ModelConvertor_Common(
					"docCreateTime").setDateTimeType("datetime"));
			toFormPropertyMap = map;
		}

		return toFormPropertyMap;
	}

	/**
	 * Splits values on ';' and wraps the result in a SetUniqueList, so a value already present is
	 * not added again; the list is then joined back with ';'. For example, "a;b" plus "b","c"
	 * gives "a;b;c". A null or empty values starts from an empty list, and a null array throws
	 * NullPointerException in the loop.
	 */
	protected String addValueToString(String values, String... value) {
		SetUniqueList list = SetUniqueList.decorate(StringUtils.isEmpty(values) ? new ArrayList<String>()
				: new ArrayList<String> (Arrays.asList(values.split(";"))));
		for (String val : value) {
			list.add(val);
		}
		return StringUtil.join(list,";");
	}

	public void addCategory(String id, String name) {
		setFdCategoryIds(addValueToString(getFdCategoryIds(), id));
		setFdCategoryNames(addValueToString(getFdCategoryNames(), name));
	}

	public void addCategories(String[] idArray, String[] nameArray) {
		setFdCategoryIds(addValueToString(getFdCategoryIds(), idArray));
		setFdCategoryNames(addValueToString(getFdCategoryNames(), nameArray));
	}

	/**
	 * Uses the same split as addValueToString. Because the list holds no repeats, removing a value
	 * drops its single entry, and absent values are ignored. For example, "a;b;c" minus "b" gives
	 * "a;c".
	 */
	protected String removeValueToString(String values, String... value) {
		SetUniqueList list = SetUniqueList.decorate(StringUtils.isEmpty(values) ? new ArrayList<String>()
				: new ArrayList<String> (Arrays.asList(values.split(";"))));
		for (String val : value) {
			list.remove(val);
		}
		return StringUtil.join(list,";");
	}

	public void removeCategories(String[] idArray, String[] nameArray) {
		setFdCategoryIds(removeValueToString(getFdCategoryIds(), idArray));
		setFdCategoryNames(removeValueToString(getFdCategoryNames(), nameArray));
	}

	//移除建模分类，
	public void removeCateModelinggories(String[] ids, String[] names) {
		setFdCategoryIds(removeValueToString(getFdCategoryIds(), ids));
		setFdCategoryNames(removeValueUnQunionToString(
				getFdCategoryNames(), names));
	}

	//添加建模分类，名称不检查重复值
	public void addCateModelinggories(String[] ids, String[] names) {
		setFdCategoryIds(addValueToString(getFdCategoryIds(), ids));
		setFdCategoryNames(addValueUnQunionToString(getFdCategoryNames(),
				names));
	}

	/**
	 * Uses a plain ArrayList, so repeated names stay: "x;y" plus "x" gives "x;y;x". One name is
	 * kept for each added id even when names repeat.
	 */
	private String addValueUnQunionToString(String fdCategoryNames,
			String[] names) {
		List<String> list = StringUtils.isEmpty(fdCategoryNames) ? new ArrayList<String> ()
				: new ArrayList<String> (Arrays.asList(fdCategoryNames
						.split(";")));
		for (String val : names) {
			list.add(val);
		}
		return StringUtil.join(list,";");
	}

	/**
	 * List.remove drops only the first match for each given name, so "x;y;x" minus "x" gives
	 * "y;x".
	 */
	private String removeValueUnQunionToString(String fdCategoryNames,
			String[] names) {
		List<String> list = StringUtils.isEmpty(fdCategoryNames) ? new ArrayList<String> ()
				: new ArrayList<String> (Arrays.asList(fdCategoryNames
						.split(";")));
		for (String val : names) {
			list.remove(val);
		}
		return StringUtil.join(list,";");
	}

}
