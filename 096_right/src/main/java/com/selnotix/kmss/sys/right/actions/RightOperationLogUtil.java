/*
 * Records a permission change in the user operation log. Each public overload narrows its form to
 * CChangeDocRightForm or DocAuthForm and reaches one private method. That method registers every
 * id in the form's id list as an updated record of the model, and sets the model name with its
 * description from the data dictionary. It then appends an event label chosen from the operation
 * code and passes the form's field-to-message-key map on as the parameter whitelist. The class
 * keeps no mutable state of its own; everything is written through UserOperHelper and
 * UserOperContentHelper.
 */
package com.selnotix.kmss.sys.right.actions;

import com.selnotix.kmss.common.forms.BaseForm;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.right.forms.CChangeCateRightForm;
import com.selnotix.kmss.sys.right.forms.CChangeDocRightForm;
import com.selnotix.kmss.sys.right.forms.CChangeTmpRightForm;
import com.selnotix.kmss.sys.right.forms.CateAuthForm;
import com.selnotix.kmss.sys.right.forms.DocAuthForm;
import com.selnotix.kmss.util.ResourceUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 权限变更操作日志工具类
 * 
 */
final class RightOperationLogUtil {

	// 定义操作业务type
	private final static String opr_add_res = "sys-right:right.enums.add";

	private final static String opr_del_res = "sys-right:right.enums.delete";

	private final static String opr_reset_res = "sys-right:right.enums.reset";

	// 不允许使用这个构造函数来new对象
	private RightOperationLogUtil() {
	}

	/**
	 * 添加（更新）分类权限操作日志
	 * 
	 * @param form
	 * @param modelName
	 */
	public static void addOperationLog(CChangeCateRightForm form,
			String modelName) {
		// The cast selects the CChangeDocRightForm overload; without it the call would resolve
		// back to this method and recurse until the stack overflows.
		addOperationLog((CChangeDocRightForm) form, modelName);
	}

	/**
	 * 添加（更新）公共模版权限操作日志
	 * 
	 * @param form
	 * @param modelName
	 */
	public static void addOperationLog(CChangeTmpRightForm form,
			String modelName) {
		addOperationLog((CChangeDocRightForm) form, modelName);
	}

	/**
	 * 添加（更新）文档权限操作日志
	 * 
	 * @param form
	 * @param modelName
	 */
	public static void addOperationLog(CChangeDocRightForm form,
			String modelName) {
		addOperationLog(form.getFdIds(), form.getOprType(), form,
				modelName);
	}

	/**
	 * 添加（更新）分类权限操作日志
	 * 
	 * @param form
	 * @param modelName
	 */
	public static void addOperationLog(CateAuthForm form,
			String modelName) {
		// The cast selects the DocAuthForm overload, so the call does not resolve to itself.
		addOperationLog((DocAuthForm) form, modelName);
	}

	/**
	 * 添加（更新）文档权限操作日志
	 * 
	 * @param form
	 * @param modelName
	 */
	public static void addOperationLog(DocAuthForm form,
			String modelName) {
		addOperationLog(form.getFdIds(), form.getOprType(), form,
				modelName);
	}

	private static void addOperationLog(String fdIds, String oprType,
			Object form, String modelName) {
		// 添加内容
		String[] ids = fdIds.split("\\s*[;,]\\s*");
		// The split pattern accepts commas or semicolons with any surrounding spaces, so "a, b;c"
		// yields a, b and c, and a trailing separator as in "a;" adds nothing; fdIds must not be
		// null because split is called on it directly.
		for (String fdId : ids) {
			UserOperContentHelper.putUpdate(fdId, "", modelName);
		}

		// 添加模块名
		SysDictModel dict = SysDataDict.getInstance().getModel(
				modelName);
		// modelName must name a data dictionary model, since the returned model is dereferenced
		// without a check.
		String modelDesc = ResourceUtil.getString(dict.getMessageKey());
		UserOperHelper.setModelNameAndModelDesc(modelName, modelDesc);

		// 添加事件
		trysetEventType(oprType, form);

		// 添加参数表
		setBaseParamWhiteList(form);
	}

	private static void setBaseParamWhiteList(Object form) {

		if (form == null) {
			return;
		}

		Map<String, String> fieldMessageMap = createFieldMessageMap(form);
		UserOperHelper.setBaseParamWhiteMap(fieldMessageMap);
	}

	private static Map<String, String> createFieldMessageMap(Object form) {
		// Forms that are not BaseForm instances yield null, and that null is still passed on to
		// setBaseParamWhiteMap.
		Map<String, String> fieldMessageMap = null;
		if (form instanceof BaseForm) {
			fieldMessageMap = BaseForm.class.cast(form)
					.getFieldMessageKeyMap();
		}
		return fieldMessageMap;
	}

	@SuppressWarnings("unused")
	private static void fillCommonWritableFieldNameRegressly(List<String> keyList,
			Object obj, Class<?> leftClz, Class<?> rightClz, boolean rightClose) {
		// 填充本类中定义的字段名
		Field[] declaredFields = leftClz.getDeclaredFields();
		if (declaredFields != null && declaredFields.length > 0) {
			for (Field f : declaredFields) {

				// 跳过final或static字段
				int modifiers = f.getModifiers();
				if (Modifier.isFinal(modifiers)
						|| Modifier.isStatic(modifiers)) {
					continue;
				}

				// 跳过不可写的字段
				if (!PropertyUtils.isWriteable(obj, f.getName())) {
					continue;
				}

				keyList.add(f.getName());
			}
		}

		// 处理父类中定义的字段名(使用反射机制实现)
		Class<?> superclass = leftClz.getSuperclass();
		if (superclass != null && rightClz.isAssignableFrom(superclass)) {

			// 到达右边界类时,仅在包含右边界时继续处理
			if (rightClz.getName().equals(superclass.getName())) {
				if (rightClose) {
					fillCommonWritableFieldNameRegressly(keyList, superclass
							.cast(obj), superclass, rightClz, rightClose);
				}
			} else {
				fillCommonWritableFieldNameRegressly(keyList, superclass
						.cast(obj), superclass, rightClz, rightClose);
			}
		}
	}

	private static void trysetEventType(String oprType, Object form) {

		// The CChangeDocRightForm branch is tested first, so an object of both types gets its
		// mapping. The branches read codes 2 and 3 in opposite ways: here 2 is delete and 3 is
		// reset, matching that form's OPR_ constants, while for DocAuthForm 3 is delete and 2 is
		// reset. Any other code, null included, adds no event label.
		if (form instanceof CChangeDocRightForm) {
			// 添加事件类型
			if ("1".equals(oprType)) {
				setEventType(ResourceUtil.getString(opr_add_res));
			} else if ("2".equals(oprType)) {
				setEventType(ResourceUtil.getString(opr_del_res));
			} else if ("3".equals(oprType)) {
				setEventType(ResourceUtil.getString(opr_reset_res));
			}
		} else if (form instanceof DocAuthForm) {
			// 添加事件类型
			if ("1".equals(oprType)) {
				setEventType(ResourceUtil.getString(opr_add_res));
			} else if ("3".equals(oprType)) {
				setEventType(ResourceUtil.getString(opr_del_res));
			} else if ("2".equals(oprType)) {
				setEventType(ResourceUtil.getString(opr_reset_res));
			}
		}

	}

	private static void setEventType(String eventType) {
		// The label is appended to the current event type after a hyphen, so "update" plus "Add"
		// becomes "update-Add"; each call lengthens the value rather than replacing it.
		String _eventType = UserOperHelper.getEventType();
		_eventType = _eventType + "-" + eventType;
		UserOperHelper.setEventType(_eventType);
	}
}
