package com.selnotix.kmss.common.convertor;

import java.util.Collection;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes a model list as joined strings: each item property of sPropertyName ("fdId:fdName")
 * goes, joined by splitStr (";" by default), into the form property at the same place of
 * tPropertyName ("docReaderIds:docReaderNames").
 */
public class ModelConvertor_ModelListToString extends BaseModelConvertor
		implements IModelToFormConvertor {
	private static final Logger logger = LoggerFactory
			.getLogger(ModelConvertor_ModelListToString.class);

	private String sPropertyName;

	private String splitStr = ";";

	public ModelConvertor_ModelListToString(String tPropertyName,
			String sPropertyName) {
		this.tPropertyName = tPropertyName;
		this.sPropertyName = sPropertyName;
	}

	public ModelConvertor_ModelListToString setSplitStr(String splitStr) {
		this.splitStr = splitStr;
		return this;
	}

	public String getSPropertyName() {
		return sPropertyName;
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
		if (!(value instanceof Collection)) {
			return;
		}
		String[] sNames = sPropertyName.split(":");
		String[] tNames = tPropertyName.split(":");
		int len = Math.min(sNames.length, tNames.length);
		for (int i = 0; i < len; i++) {
			// a form without the field (the model's map serves several forms) takes nothing
			if (!PropertyUtils.isWriteable(ctx.getTObject(), tNames[i])) {
				continue;
			}
			StringBuilder text = new StringBuilder();
			for (Object item : (Collection) value) {
				if (item == null) {
					continue;
				}
				Object v;
				try {
					v = PropertyUtils.getProperty(item, sNames[i]);
				} catch (NestedNullException e) {
					v = null;
				}
				if (text.length() > 0) {
					text.append(splitStr);
				}
				text.append(v == null ? "" : v.toString());
			}
			PropertyUtils.setProperty(ctx.getTObject(), tNames[i], text
					.toString());
		}
	}
}
