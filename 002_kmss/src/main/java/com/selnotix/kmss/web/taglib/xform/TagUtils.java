/*
 * Static helpers that tag classes use to read per-request state: the form bean, the document
 * status, the data-dictionary model and property, a field's value, and batch configuration values.
 * The form bean stored under FORM_BEAN is the root of most lookups. getDocStatus and getDictModel
 * work their value out from the bean once and cache it back into request attributes, so later
 * calls in the same request reuse the first answer. getPropertyByField turns a form field path
 * into a dictionary key through getPropertyDictName, then looks it up in the model's property map.
 */
package com.selnotix.kmss.web.taglib.xform;

import com.selnotix.kmss.common.forms.BaseForm;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.util.StringUtil;

import java.util.Map;
import java.util.Stack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Taglib工具类
 * 
 */
public class TagUtils {

	public static final String Package = "com.selnotix.kmss.web.taglib";

	public static final String BATCHCFG_PREFIX = Package + ".cfg";

	public static final String DOC_STATUS = Package + ".DocStatus";

	public static final String FORM_BEAN = Package + ".FormBean";

	public final static String DICT_MODEL = Package + ".DictModel";

	public final static String FIELD_SHOW_VIEW = "view";

	public final static String FIELD_SHOW_EDIT = "edit";

	public final static String FIELD_SHOW_READONLY = "readOnly";

	public final static String FIELD_SHOW_NOSHOW = "noShow";

	public final static String FIELD_SHOW_HIDDEN = "hidden";

	/**
	 * Falls back to the form's getMethod_GET value, then to "view", and stores the result so the
	 * form is consulted only once per request.
	 */
	public static String getDocStatus(HttpServletRequest request) {
		String docStatus = (String) request.getAttribute(DOC_STATUS);
		if (StringUtil.isNull(docStatus)) {
			Object form = getFormBean(request);
			if (form instanceof BaseForm) {
				docStatus = ((BaseForm) form).getMethod_GET();
			}
			docStatus = StringUtil.isNull(docStatus) ? "view" : docStatus;
			request.setAttribute(DOC_STATUS, docStatus);
		}
		return docStatus;
	}

	/**
	 * 取得FormBean对象
	 */
	public static Object getFormBean(
			HttpServletRequest request) {// NOSONAR
		return request.getAttribute(FORM_BEAN);
	}

	/**
	 * 获取数据字典模型对象Model
	 * 
	 */
	public static SysDictModel getDictModel(HttpServletRequest request) {
		SysDictModel dictModel = (SysDictModel) request
				.getAttribute(TagUtils.DICT_MODEL);
		if (dictModel == null) {
			Object form = TagUtils.getFormBean(request);
			if (form instanceof IExtendForm
					&& ((IExtendForm) form).getModelClass() != null) {
				Class<?> modelClass = ((IExtendForm) form).getModelClass();
				// For extend-data models the request may already hold a model keyed by class name,
				// "#" and the form's fdId, e.g. "a.B#123". If it is not that kind of model, or no
				// such attribute exists, the global dictionary is queried by class name.
				if (IExtendDataModel.class.isAssignableFrom(modelClass)) {
					dictModel = (SysDictModel) request.getAttribute(
							modelClass.getName() + "#"
									+ ((IExtendForm) form).getFdId());
				}
				if (dictModel == null) {
					dictModel = SysDataDict.getInstance()
							.getModel(modelClass.getName());
				}
			}
			// Null is not cached, so a later call in the same request repeats the lookup.
			if (dictModel != null) {
				request.setAttribute(TagUtils.DICT_MODEL, dictModel);
			}
		}

		return dictModel;
	}

	public static SysDictCommonProperty getPropertyByField(
			HttpServletRequest request, String field) {
		if (StringUtil.isNull(field)) {
			return null;
		}
		SysDictModel dictModel = TagUtils.getDictModel(request);
		if (dictModel == null) {
			return null;
		}
		Map propertyMap = dictModel.getPropertyMap();
		return (SysDictCommonProperty) propertyMap
				.get(getPropertyDictName(field));
	}

	public final static String PROPERTY_DICT_NAME = "extendDataFormInfo.value(";

	/**
	 * Strips the prefix and the trailing ')' from paths like extendDataFormInfo.value(x) and keeps
	 * the last dotted segment. When that last segment is fdId, fdName, id or name, the segment
	 * before it is kept instead. Examples: "extendDataFormInfo.value(tbl.col.fdName)" gives "col",
	 * and "extendDataFormInfo.value(a.b)" gives "b". Other strings are returned unchanged.
	 */
	private static String getPropertyDictName(String property) {
		if (property.startsWith(PROPERTY_DICT_NAME)) {
			String pName = property.substring(PROPERTY_DICT_NAME.length(),
					property.length() - 1);
			if (pName.indexOf(".") > -1) {
				int last = pName.lastIndexOf('.');
				if (last > 0) {
					if (pName.endsWith(".fdId") || pName.endsWith(".fdName")
							|| pName.endsWith(".id")
							|| pName.endsWith(".name")) {
						int idx = pName.lastIndexOf(".", last - 1);
						pName = pName.substring(idx + 1, last);
					}else{
						pName = pName.substring(last + 1);
					}
				}
			}
			return pName;
		}
		return property;
	}

	public static Object getFieldValue(HttpServletRequest request,
			String field) {
		if (StringUtil.isNull(field)) {
			return null;
		}
		Object form = TagUtils.getFormBean(request);
		if (form == null) {
			return null;
		}
		Object obj;
		// Any failure of the bean-path lookup, such as an unknown property, yields null instead of
		// an exception.
		try {
			obj = PropertyUtils.getProperty(form, field);
		} catch (Exception ex) {
			return null;
		}
		return obj;
	}

	/**
	 * 向页面输出文本
	 */
	public static void write(PageContext pageContext,
			String text) throws JspException {
		JspWriter writer = pageContext.getOut();
		try {
			writer.print(text);
		} catch (Exception ex) {
			throw new JspException(ex);
		}
	}

	/**
	 * 获取request中的对象
	 * 
	 **/
	public static Object getAttribute(
			HttpServletRequest request, String fieldName) {
		Object dvalue = null;
		// A Stack stored under the cfg-prefixed name takes precedence, and its top element is
		// returned, so nested batch configurations see the innermost value. Otherwise the plain
		// attribute named fieldName is read. An empty stack makes peek throw EmptyStackException.
		String nameToUse = BATCHCFG_PREFIX + "." + fieldName;
		Object config = request.getAttribute(nameToUse);
		if (config != null && config instanceof Stack) {
			dvalue = ((Stack) config).peek();
		} else {
			dvalue = request.getAttribute(fieldName);
		}
		return dvalue;
	}

}
