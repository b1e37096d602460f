/*
 * Turns a delimited string of IDs on a form into a list of wrapper objects on the target model.
 * For each ID, it loads a record of the target class through the context's base service. It then
 * creates an instance of the wrapper class, puts the record into the named field by reflection,
 * and adds the wrapper to the target list property. A copy of the old list contents is taken
 * before the list is rebuilt, so that an operation log can record the old and new values when
 * conversion logging is allowed.
 */
package com.selnotix.kmss.sys.introduce.convert;

import com.selnotix.kmss.common.convertor.BaseFormConvertor;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.convertor.IFormToModelConvertor;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.log.util.UserOperConvertHelper;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormConvert_IDsToModelListTragetBeanProperty extends BaseFormConvertor implements IFormToModelConvertor {
	private static final Logger logger = LoggerFactory
			.getLogger(FormConvert_IDsToModelListTragetBeanProperty.class);

	/**
	 * Wrapper type, created once per resolved ID. It needs a no-argument constructor and a field
	 * named modelTargetProperty declared on this class itself, because getDeclaredField does not
	 * find inherited fields.
	 */
	private Class modelClass;

	/**
	 * Class passed to findByPrimaryKey to load the record behind each ID.
	 */
	private Class modelTargetClass;

	private String modelTargetProperty;

	/**
	 * When null, getSplitStr falls back to ";".
	 */
	private String splitStr;

	public FormConvert_IDsToModelListTragetBeanProperty(String tPropertyName,
			Class modelClass, Class modelTargetClass, String modelTargetProperty) {
		this.tPropertyName = tPropertyName;
		this.modelClass = modelClass;
		this.modelTargetClass = modelTargetClass;
		this.modelTargetProperty = modelTargetProperty;
	}

	@Override
	public void excute(ConvertorContext ctx) throws Exception {
		String ids;
		// Any failure while reading the source property ends the conversion quietly, and the
		// target is left unchanged.
		try {
			ids = (String) PropertyUtils.getProperty(ctx.getSObject(), ctx
					.getSPropertyName());
		} catch (Exception e) {
			if (logger.isDebugEnabled()) {
				logger.debug("获取属性" + ctx.getSPropertyName()
						+ "的值时中间出现null值，不转换该属性");
			}
			return;
		}
		if (ids == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("属性" + ctx.getSPropertyName() + "的值为null，不转换该属性");
			}
			return;
		}
		// A blank value empties the target list. A non-blank value replaces it.
		List tList = (List) PropertyUtils.getProperty(ctx.getTObject(),
				getTPropertyName());
		// The copy must be taken before clear() on the next lines, because tList is the same
		// instance that gets emptied; copying later would log an empty old value.
		List oldList = (List) cloneOldValue(tList);
		if (tList == null) {
			tList = new ArrayList();
		} else {
			// The existing list instance is emptied and refilled rather than replaced with a new
			// list.
			tList.clear();
		}

		// String.split treats the separator as a regular expression. For example "a1;b2" gives
		// ["a1","b2"], and a blank value gives no IDs, so the target list ends up empty.
		String[] idArr = StringUtils.isBlank(ids) ? new String[0] : ids.split(getSplitStr());
		for (int i = 0; i < idArr.length; i++) {
			IBaseModel tModel = ctx.getBaseService().findByPrimaryKey(idArr[i],
					getModelTargetClass(), false);
			// IDs with no matching record are skipped. A reflection failure is logged and only
			// drops that one wrapper; it does not abort the loop or throw.
			if (tModel != null) {
				try {
					Object object = getModelClass().newInstance();
					Field modelTargetField = getModelClass().getDeclaredField(
							getModelTargetProperty());
					modelTargetField.setAccessible(true);
					modelTargetField.set(object, tModel);
					tList.add(object);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
		// The log receives the raw ID array, which still includes IDs that did not resolve to a
		// record.
		saveOperLog(ctx, idArr, oldList);

		// The list is written back even when it is the original instance; this also covers the
		// case where tList was newly created because the property was null.
		BeanUtils.copyProperty(ctx.getTObject(), getTPropertyName(), tList);
	}

	private void saveOperLog(ConvertorContext ctx, String[] idArr, List oldList) {
		// 检查是否做转换
		if (!UserOperConvertHelper.isConvertAllow()) {
			return;
		}
		// 如果当前操作者为空，则不记录
		if (ctx.getLogOper() == null) {
			return;
		}
		String modelName = null;
		// The model name comes from the first old element, and only when that element is an
		// IBaseModel; otherwise null is passed on.
		if (!ArrayUtil.isEmpty(oldList) && (oldList.get(0) instanceof IBaseModel)) {
			modelName = ModelUtil.getModelClassName(oldList.get(0));
		}
		// 创建新值
		Map<String, Object> newMap = UserOperHelper.createMapFromIdNames(ctx,
				"Id", "Name", idArr, getSplitStr(), modelName);
		// 创建旧值
		Map<String, Object> oldMap = UserOperHelper.createMapFromList(oldList);
		UserOperHelper.putSimple(ctx.getLogOper(), ctx.getLogType(),
				getTPropertyName(), oldMap, newMap);
	}

	// 获取当前值
	private Object cloneOldValue(Object currentObj) {
		// 检查是否做转换
		if (!UserOperConvertHelper.isConvertAllow()) {
			return null;
		}
		List sList = new ArrayList();
		if (currentObj != null && currentObj instanceof List) {
			for (Object bean : (List) currentObj) {
				sList.add(bean);
			}
			return sList;
		}
		return sList;
	}

	public Class getModelClass() {
		return modelClass;
	}

	public void setModelClass(Class modelClass) {
		this.modelClass = modelClass;
	}

	public Class getModelTargetClass() {
		return modelTargetClass;
	}

	public void setModelTargetClass(Class modelTargetClass) {
		this.modelTargetClass = modelTargetClass;
	}

	public String getModelTargetProperty() {
		return modelTargetProperty;
	}

	public void setModelTargetProperty(String modelTargetProperty) {
		this.modelTargetProperty = modelTargetProperty;
	}

	public void setSplitStr(String splitStr) {
		this.splitStr = splitStr;
	}

	public String getSplitStr() {
		if (splitStr == null) {
			return ";";
		}
		return splitStr;
	}
}
