/*
 * Lists the fields of a model for the search-result and export screens. getDataList picks a
 * dictionary, configuration-specific when searchId is present and global otherwise, then
 * dispatches on the type parameter. "opt" lists selectable fields in sorted order, "sel" lists the
 * displayed fields in configured order, and "isHasRtf" reports whether any shown field is rich
 * text. Field entries are two-element arrays of property name and label, with the label prefixed
 * by its first pinyin letter. A missing fdModelName, a missing dictionary or an unknown type gives
 * an empty list.
 */
package com.selnotix.kmss.sys.search.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.config.design.SysCfgSearch;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.search.model.SysSearchMain;
import com.selnotix.kmss.sys.search.service.ISysSearchMainService;
import com.selnotix.kmss.sys.search.util.SysDictPropertyComparator;
import com.selnotix.kmss.sys.search.util.SysSearchDictUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.comparator.ChinesePinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 文档检索结果列表 数据字典bean
 */
public class SysSearchResultExportDictService implements IXMLDataBean {
	/**
	 * Injected through the setter below. Used to load saved search configurations by id.
	 */
	protected ISysSearchMainService sysSearchMainService;
	public void setSysSearchMainService(
			ISysSearchMainService sysSearchMainService) {
		this.sysSearchMainService = sysSearchMainService;
	}

	@Override
	public List<Object> getDataList(RequestContext requestInfo) throws Exception {
		List<Object> rtnList = new ArrayList<Object>();
		String fdModelName = requestInfo.getParameter("fdModelName");
		if (StringUtil.isNotNull(fdModelName)) {
			SysDictModel dictModel = null;

			String searchId = requestInfo.getParameter("searchId");
			if (StringUtil.isNotNull(searchId)) {
				//获取个性配置的动态字典
				SysSearchMain sysSearchMain = (SysSearchMain) sysSearchMainService.findByPrimaryKey(searchId);
				dictModel = SysSearchDictUtil.getSysDictModel(sysSearchMain);
			} else {
				dictModel = SysDataDict.getInstance().getModel(fdModelName);
			}
			if (dictModel != null) {
				String type = requestInfo.getParameter("type");

				//判断是否自定义检索
				boolean isCustomizeSearch = false;
				// A non-empty searchId alone marks a customized search. In that case the model's
				// configured resultProperties are not added to the "opt" list.
				if (StringUtil.isNotNull(searchId)) {
					isCustomizeSearch = true;
				}

				if ("opt".equals(type)) {
					getOpt(requestInfo, rtnList, fdModelName, dictModel, isCustomizeSearch);
				} else if ("sel".equals(type)) {
					getSel(requestInfo, rtnList, fdModelName, dictModel, isCustomizeSearch);
				} else if ("isHasRtf".equals(type)) {
					getIsHasRtf(requestInfo, rtnList, fdModelName, dictModel);
				}
			}
		}
		return rtnList;
	}

	/**
	 * 获取检索条件可选字段
	 * @param requestInfo
	 * @param rtnList
	 * @param fdModelName
	 * @param dictModel
	 * @param isCustomizeSearch
	 */
	private void getOpt(RequestContext requestInfo, List<Object> rtnList,
			String fdModelName, SysDictModel dictModel,
			boolean isCustomizeSearch) {
		List<?> propertyList = dictModel.getPropertyList();
		List<SysDictCommonProperty> dictList = new ArrayList<SysDictCommonProperty>();
		Iterator<?> iter = propertyList.iterator();
		while (iter.hasNext()) {
			SysDictCommonProperty commonProperty = (SysDictCommonProperty) iter
					.next();
			// Only dictionary properties must have a name. Extended form properties skip this
			// check.
			if (!(commonProperty instanceof SysDictExtendProperty)) {
				if (StringUtil.isNull(commonProperty.getName())) {
					throw new IllegalArgumentException("数据字典：属性name不能为空！");
				}
			}
			// A property is offered if it is displayable or, for non-customized searches, if
			// resultProperties lists it. The configuration is re-read for each property.
			if (commonProperty.isCanDisplay()
					|| (!isCustomizeSearch && isResultPropertiesInclude(
							fdModelName, commonProperty.getName()))) {
				dictList.add(commonProperty);
			}
		}
		// Sorting happens before the entries are built, so rtnList follows
		// SysDictPropertyComparator order.
		sort(dictList);
		for (SysDictCommonProperty dict : dictList) {
			setObj(requestInfo, rtnList, dict);
		}
	}

	/**
	 * 获取检索结果展示字段
	 * @param requestInfo
	 * @param rtnList
	 * @param fdModelName
	 * @param dictModel
	 * @param isCustomizeSearch
	 * @throws Exception
	 */
	private void getSel(RequestContext requestInfo, List<Object> rtnList,
			String fdModelName, SysDictModel dictModel,
			boolean isCustomizeSearch) throws Exception {
		String[] strArr = null;
		Map<?, ?> rtnMap = dictModel.getPropertyMap(); // 数据字典没有将子表下的字段作为propertyMap,只将表的字段，即一列，
		SysDictExtendSubTableProperty subProperty = null;
		// Maps every field name inside a sub-table to its owning sub-table property. A display
		// name that points to a sub-table field then resolves to the whole sub-table entry. If two
		// sub-tables share a field name, the later one wins.
		Map<String, SysDictCommonProperty> extMap = new HashMap<String, SysDictCommonProperty>();
		List<?> propertyList = dictModel.getPropertyList();
		for (int i = 0; i < propertyList.size(); i++) {
			SysDictCommonProperty property = (SysDictCommonProperty) propertyList
					.get(i);
			if (property instanceof SysDictExtendSubTableProperty) {
				subProperty = (SysDictExtendSubTableProperty) property;
				List<?> subProperties = ((SysDictExtendSubTableProperty) property).getElementDictExtendModel().getPropertyList();
				for (Iterator<?> it = subProperties.iterator(); it.hasNext(); ) {
					SysDictCommonProperty p = (SysDictCommonProperty) it.next();
					extMap.put(p.getName(), subProperty);
				}
			}
		}
		// Non-customized searches take names from the model's resultProperties. Customized ones
		// read fdDisplay from the saved configuration, and an empty fdDisplay leaves strArr null
		// so nothing is added.
		if (!isCustomizeSearch) {
			strArr = getResultProperties(fdModelName);
		} else {
			String searchId = requestInfo.getParameter("searchId");
			SysSearchMain sysSearchMain = (SysSearchMain) sysSearchMainService.findByPrimaryKey(searchId);
			String fdDisplay = sysSearchMain.getFdDisplay();
			if (StringUtil.isNotNull(fdDisplay)) {
				strArr = fdDisplay.split(";");
			}
		}
		if (strArr != null) {
			for (
					String name : strArr) {
				if (StringUtil.isNull(name)) {
					continue;
				}
				// Blank names are skipped and the rest trimmed, e.g. "docSubject; fdNumber;" gives
				// docSubject and fdNumber.
				name = name.trim();
				SysDictCommonProperty commonProperty = (SysDictCommonProperty) rtnMap
						.get(name);
				// A name found in the property map wins. The sub-table entry is used only for
				// names absent from it, and an unknown name passes null to setObj, which ignores
				// it.
				if (commonProperty == null && (extMap.get(name) != null)) {
					setObj(requestInfo, rtnList, extMap.get(name));
				} else {
					setObj(
							requestInfo, rtnList, commonProperty);
				}
			}
		}
	}

	/**
	 * 获取是否有RTF字段
	 * @param requestInfo
	 * @param rtnList
	 * @param fdModelName
	 * @param dictModel
	 */
	private void getIsHasRtf(RequestContext requestInfo, List<Object> rtnList,
			String fdModelName, SysDictModel dictModel) {
		List<?> propertyList = dictModel.getPropertyList();
		List<SysDictCommonProperty> dictList = new ArrayList<SysDictCommonProperty>();
		Iterator<?> iter = propertyList.iterator();
		while (iter.hasNext()) {
			SysDictCommonProperty commonProperty = (SysDictCommonProperty) iter
					.next();
			// Unlike "opt", resultProperties are checked here even for customized searches. The
			// loop stops at the first RTF field, so at most one ["isHasRtf", "true"] entry is
			// added, and having no entry means no RTF field.
			if (commonProperty.isCanDisplay()
					|| isResultPropertiesInclude(fdModelName,
							commonProperty.getName())) {
				if ("RTF".equals(commonProperty.getType())) {
					Object[] object = new Object[2];
					object[0] = "isHasRtf";
					object[1] = "true";
					rtnList.add(object);
					break;
				}
			}
		}
	}

	/**
	 * Null properties are ignored. A dictionary property without a messageKey throws
	 * IllegalArgumentException, while an extended property uses its own label. If the pinyin
	 * helper returns a character c for label L, the second element is "c L". If it returns null,
	 * the label is used alone.
	 */
	private void setObj(RequestContext requestInfo, List<Object> rtnList,
			SysDictCommonProperty commonProperty) {
		if (commonProperty == null) {
			return;
		}
		if (!(commonProperty instanceof SysDictExtendProperty)) {
			if (StringUtil.isNull(commonProperty.getMessageKey())) {
				throw new IllegalArgumentException("数据字典："
						+ commonProperty.getName() + "属性messageKey不能为空！");
			}
		}
		Object[] object = new Object[2];
		object[0] = commonProperty.getName();
		String labelName;
		if (commonProperty instanceof SysDictExtendProperty) {
			labelName = ((SysDictExtendProperty) commonProperty).getLabel();
		} else {
			labelName = ResourceUtil.getString(commonProperty.getMessageKey(),
					requestInfo.getRequest().getLocale());
		}
		Character firstPin = ChinesePinyinComparator
				.getFirstPinyinChar(labelName);
		object[1] = (firstPin != null ? firstPin.toString() + " " : "")
				+ labelName;
		rtnList.add(object);

	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void sort(List<SysDictCommonProperty> propertyList) {
		Collections.sort(
				propertyList,
				SysDictPropertyComparator.getInstance());
	}

	/**
	 * A missing search configuration or empty resultProperties gives an empty array. The entries
	 * are returned untrimmed, so callers trim them.
	 */
	private String[] getResultProperties(String fdModelName) {
		SysCfgSearch cfgSearch = SysConfigs.getInstance().getSearch(
				fdModelName);
		if (cfgSearch != null) {
			String resultProperties = cfgSearch.getResultProperties();
			if (!StringUtil.isNull(resultProperties)) {
				return resultProperties.split(";");
			}
		}
		return new String[0];
	}

	/**
	 * Compares each trimmed, non-blank configured entry with name for an exact, case-sensitive
	 * match.
	 */
	private boolean isResultPropertiesInclude(String fdModelName, String name) {
		String[] names = getResultProperties(fdModelName);
		for (
				String item : names) {
			if (StringUtil.isNull(item)) {
				continue;
			}
			if (item.trim().equals(name)) {
				return true;
			}
		}
		return false;
	}
}
