package com.selnotix.kmss.sys.modeling.base.util;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDataDictUtil;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingImportConfig;
import com.selnotix.kmss.sys.modeling.base.model.ModelingImportKey;
import com.selnotix.kmss.sys.modeling.base.model.ModelingTransportProperty;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.excel.Column;
import com.selnotix.kmss.util.excel.Sheet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.poi.poifs.filesystem.OfficeXmlFileException;

/**
 * Helpers of the modeling Excel import: column titles, the import template and the messages of a
 * failed import. Column titles are a property's display name, "(*)" marks a required column and a
 * reference column is titled "property.key".
 */
public class ImportUtil {

	/** the most values bound to one query parameter */
	private static final int PAGE_SIZE = 1000;

	/**
	 * The display name of a dictionary property: the label of an extend property, otherwise its
	 * message text. Empty for no property.
	 */
	public static String getShowName(SysDictCommonProperty property) {
		if (property == null) {
			return "";
		}
		if (property instanceof SysDictExtendProperty) {
			return ((SysDictExtendProperty) property).getLabel();
		}
		if (StringUtil.isNull(property.getMessageKey())) {
			return property.getName();
		}
		return ResourceUtil.getString(property.getMessageKey());
	}

	public static boolean isForeignKeyProperty(SysDictCommonProperty property) {
		return SysDataDictUtil.isForeignKeyProperty(property);
	}

	/**
	 * The data dictionary (with the form's fields) of the model a config imports.
	 */
	public static SysDictModel getDictModel(ModelingImportConfig config) {
		return getDictModel(config.getFdModel());
	}

	public static SysDictModel getDictModel(ModelingAppModel appModel) {
		return ModelingAppListviewDictUtil.getSysDictModel(appModel.getFdMainModelName(),
				appModel.getFdId());
	}

	/**
	 * Adds one template column per imported property (per key for a reference property). Required
	 * columns are red. Returns the names of the properties that got a column. The column titles are the
	 * sheet's first row, where the import reads them (no title line above them).
	 */
	public static Collection buildSheet(List propertyList, Map propertyMap, Sheet sheet) {
		sheet.setIfCreateSheetTitleLine(false);
		Collection names = new LinkedHashSet();
		SysDataDict dataDict = SysDataDict.getInstance();
		for (Iterator iter = propertyList.iterator(); iter.hasNext();) {
			ModelingTransportProperty property = (ModelingTransportProperty) iter.next();
			SysDictCommonProperty commonProperty = (SysDictCommonProperty) propertyMap
					.get(property.getFdName());
			if (commonProperty == null) {
				continue;
			}
			String title = getShowName(commonProperty);
			if (isForeignKeyProperty(commonProperty)) {
				Map keyMap = dataDict.getModel(commonProperty.getType()).getPropertyMap();
				for (Object k : property.getKeyList()) {
					ModelingImportKey key = (ModelingImportKey) k;
					String keyTitle = title + "." + getShowName((SysDictCommonProperty) keyMap.get(key.getFdName()));
					addColumn(sheet, keyTitle, commonProperty.isNotNull());
				}
			} else {
				addColumn(sheet, title, commonProperty.isNotNull());
			}
			names.add(commonProperty.getName());
		}
		return names;
	}

	/**
	 * A primary key must be filled in the sheet: a key property without a column gets one.
	 */
	public static void checkPrimaryKey(List primaryKeyPropertyList, Map propertyMap, Locale locale,
			Sheet sheet, Collection propertyNameCollection) {
		for (Iterator iter = primaryKeyPropertyList.iterator(); iter.hasNext();) {
			ModelingTransportProperty key = (ModelingTransportProperty) iter.next();
			SysDictCommonProperty commonProperty = (SysDictCommonProperty) propertyMap
					.get(key.getFdName());
			if (commonProperty != null && !propertyNameCollection.contains(commonProperty.getName())) {
				addColumn(sheet, getShowName(commonProperty), commonProperty.isNotNull());
				propertyNameCollection.add(commonProperty.getName());
			}
		}
	}

	private static void addColumn(Sheet sheet, String title, boolean notNull) {
		Column column = new Column();
		column.setTitle(notNull ? title + "(*)" : title);
		column.setRedFont(notNull);
		sheet.addColumn(column);
	}

	public static KmssMessages getImportIOEMsg(IOException e) {
		return new KmssMessages().addError(
				new KmssMessage("sys-transport:sysTransport.import.fileNotTemplate"), e);
	}

	public static KmssMessages getImportOXFEMsg(OfficeXmlFileException e) {
		return new KmssMessages().addError(
				new KmssMessage("sys-transport:sysTransport.import.fileNotTemplate"), e);
	}

	/**
	 * The error for a sheet that lacks required columns, naming them.
	 */
	public static KmssMessages getMissPropertyMsg(List missingPropertyNameList) {
		KmssMessages messages = new KmssMessages();
		messages.addError(new KmssMessage("sys-transport:sysTransport.import.file.notMatchColum",
				StringUtil.join((String[]) missingPropertyNameList.toArray(new String[0]), ",")));
		return messages;
	}

	/**
	 * The list without repeated values, in first-seen order; null stays null.
	 */
	public static List _distinctList(List list) {
		if (list == null) {
			return null;
		}
		return new ArrayList(new LinkedHashSet(list));
	}

	/**
	 * Runs the query for parameters that hold more values than one query may bind: each such
	 * parameter is bound a page of values at a time, every combination of pages is queried and the
	 * results are joined without repeats.
	 */
	public static List _getModelListByPage(List<String> pagePrarmList, Map<String, List> pagePrarmMap,
			IBaseService service, HQLInfo hqlInfo) throws Exception {
		List result = new ArrayList();
		queryPages(pagePrarmList, 0, pagePrarmMap, service, hqlInfo, result);
		return _distinctList(result);
	}

	private static void queryPages(List<String> names, int index, Map<String, List> values,
			IBaseService service, HQLInfo hqlInfo, List result) throws Exception {
		if (index == names.size()) {
			result.addAll(service.findList(hqlInfo));
			return;
		}
		String name = names.get(index);
		List all = values.get(name);
		for (int from = 0; from < all.size(); from += PAGE_SIZE) {
			HQLInfo page = (HQLInfo) hqlInfo.clone();
			page.setParameter(name, new ArrayList(all.subList(from, Math.min(from + PAGE_SIZE, all.size()))));
			queryPages(names, index + 1, values, service, page, result);
		}
	}
}
