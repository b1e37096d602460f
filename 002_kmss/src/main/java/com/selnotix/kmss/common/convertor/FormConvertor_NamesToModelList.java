package com.selnotix.kmss.common.convertor;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns a list of names, split by splitStr (";" by default), into the model list tPropertyName of
 * itemClass objects: each item holds one name in nameProperty and points back to the main model
 * (of mainClass) through mainProperty. An item whose name is kept stays as it is; a null value
 * leaves the list unchanged and an empty one empties it.
 */
public class FormConvertor_NamesToModelList extends BaseFormConvertor implements
		IFormToModelConvertor {
	private static final Logger logger = LoggerFactory
			.getLogger(FormConvertor_NamesToModelList.class);

	private String mainProperty;

	private Class mainClass;

	private String nameProperty;

	private Class itemClass;

	private String splitStr = ";";

	public FormConvertor_NamesToModelList(String tPropertyName,
			String mainProperty, Class mainClass, String nameProperty,
			Class itemClass) {
		this.tPropertyName = tPropertyName;
		this.mainProperty = mainProperty;
		this.mainClass = mainClass;
		this.nameProperty = nameProperty;
		this.itemClass = itemClass;
	}

	public FormConvertor_NamesToModelList setSplitStr(String splitStr) {
		this.splitStr = splitStr;
		return this;
	}

	@Override
	public void excute(ConvertorContext ctx) throws Exception {
		Object value;
		try {
			value = PropertyUtils.getProperty(ctx.getSObject(), ctx
					.getSPropertyName());
		} catch (NestedNullException e) {
			if (logger.isDebugEnabled()) {
				logger.debug("property " + ctx.getSPropertyName()
						+ " has a null on its path, not converted");
			}
			return;
		}
		if (value == null) {
			return;
		}
		Object tObject = ctx.getTObject();
		List tList = (List) PropertyUtils.getProperty(tObject, tPropertyName);
		List items = new ArrayList();
		List<String> names = new ArrayList<String>();
		for (String name : value.toString().split(Pattern.quote(splitStr))) {
			name = name.trim();
			if (name.length() == 0 || names.contains(name)) {
				continue;
			}
			names.add(name);
			Object item = findByName(tList, name);
			if (item == null) {
				item = itemClass.newInstance();
				PropertyUtils.setProperty(item, nameProperty, name);
			}
			if (mainClass == null || mainClass.isInstance(tObject)) {
				PropertyUtils.setProperty(item, mainProperty, tObject);
			}
			items.add(item);
		}
		if (tList == null) {
			PropertyUtils.setProperty(tObject, tPropertyName, items);
		} else {
			tList.clear();
			tList.addAll(items);
		}
	}

	private Object findByName(List list, String name) throws Exception {
		if (list == null) {
			return null;
		}
		for (Object item : list) {
			if (item != null && name.equals(PropertyUtils.getProperty(item,
					nameProperty))) {
				return item;
			}
		}
		return null;
	}
}
