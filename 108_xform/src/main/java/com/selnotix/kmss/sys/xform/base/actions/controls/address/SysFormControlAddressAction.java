/*
 * Serves two JSON endpoints for an organization address form control. getOrgType maps an org-type
 * code to an organization model class, filters that model's data-dictionary properties through
 * isOptionProperty, and prints the selectable fields. getInfo maps five of the same codes to the
 * model's service bean and loads each requested id. For every loaded element, setInfo reads the
 * field named by the request parameter fd and appends an id/fd pair to a list shared across calls.
 * Both endpoints print a JSON array straight to the response and return null, so no forward
 * follows.
 */
package com.selnotix.kmss.sys.xform.base.actions.controls.address;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictComplexProperty;
import com.selnotix.kmss.sys.config.dict.SysDictIdProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendDynamicProperty;
import com.selnotix.kmss.sys.organization.model.SysOrgDept;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgGroup;
import com.selnotix.kmss.sys.organization.model.SysOrgOrg;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.model.SysOrgPost;
import com.selnotix.kmss.sys.property.custom.DynamicAttributeConfig;
import com.selnotix.kmss.sys.property.custom.DynamicAttributeField;
import com.selnotix.kmss.sys.property.custom.DynamicAttributeUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.commons.beanutils.PropertyUtils;

public class SysFormControlAddressAction extends BaseAction {

	/**
	 * Returns a JSON array of {name, label, type, optional enumType, optional isCustom} for the
	 * fields of the model chosen by orgType.
	 */
	public ActionForward getOrgType(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		response.setCharacterEncoding("UTF-8");
		request.setCharacterEncoding("UTF-8");
		String orgType = request.getParameter("orgType");
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// A missing or empty orgType skips all lookups and prints "[]".
		if (StringUtil.isNotNull(orgType)) {
			String className = "";
			if (orgType.equals("ORG_TYPE_PERSON")) {
				className = SysOrgPerson.class.getName();
			} else if (orgType.equals("ORG_TYPE_ORG")) {
				className = SysOrgOrg.class.getName();
			} else if (orgType.equals("ORG_TYPE_DEPT")) {
				className = SysOrgDept.class.getName();
			} else if (orgType.equals("ORG_TYPE_POST")) {
				className = SysOrgPost.class.getName();
			} else if (orgType.equals("ORG_TYPE_GROUP")) {
				className = SysOrgGroup.class.getName();
			} else if (orgType.equals("ORG_TYPE_ELEMENT")) {
				className = SysOrgElement.class.getName();
			}
			Map<String, SysDictCommonProperty> map = SysDataDict.getInstance().getModel(className).getPropertyMap();
			Iterator<String> it = map.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				SysDictCommonProperty property = map
						.get(key);
				if (isOptionProperty(property)) {
					// The match is case-sensitive, so only names containing "Password" exactly are
					// hidden from the choices.
					if (!property.getName().contains("Password")) {
						Map<String, String> mapElement = new HashMap<String, String>();
						mapElement.put("name", property.getName());
						// The label is the localized message with every "." removed.
						mapElement.put("label",
								ResourceUtil
										.getString(property.getMessageKey())
										.replace(".", ""));
						mapElement.put("type", property.getType());
						if (StringUtil.isNotNull(property.getEnumType())) {
							mapElement.put("enumType", property.getEnumType());
						}
						// Dynamic custom attributes are flagged so getInfo's caller can send
						// isCustom back. If the field has enum values, enumType becomes "true",
						// overwriting any dictionary enum type put above.
						if (property instanceof SysDictExtendDynamicProperty) {
							mapElement.put("isCustom", "true");
							SysDictExtendDynamicProperty extendProperty = (SysDictExtendDynamicProperty)property;
							DynamicAttributeField dynamicAttributeField = extendProperty.getDynamicAttributeField();
							if (!ArrayUtil.isEmpty(dynamicAttributeField.getFieldEnums())) {
								mapElement.put("enumType", "true");
							}
						}
						
						list.add(mapElement);
					}

				}
			}
		}
		response.getWriter().print(JSONArray.fromObject(list));
		return null;
	}
	
	/**
	 * Throws IllegalArgumentException when a displayable property has no messageKey, because its
	 * label could not be resolved. That check runs before the ID exemption, so it applies to ID
	 * properties too. Otherwise, ID properties always pass. Other properties must be writable,
	 * displayable and not complex.
	 */
	private boolean isOptionProperty(SysDictCommonProperty commonProperty) {
		// 如果在UI上有定义显示则需要定义messageKey，否则获取不到正确的名称
		if (commonProperty.isCanDisplay()
				&& StringUtil.isNull(commonProperty.getMessageKey())) {
			throw new IllegalArgumentException(commonProperty.getName()
					+ "的messageKey为空！");
		}
		// ID字段即使只读也保留
		if (!(commonProperty instanceof SysDictIdProperty)
				&& (commonProperty.isReadOnly()
						|| !commonProperty.isCanDisplay() || commonProperty instanceof SysDictComplexProperty)) {// 复杂类型暂不支持
			return false;
		}
		return true;
	}

	/**
	 * Expects orgType, a semicolon-separated id list, and the fd, enumType and isCustom parameters
	 * that setInfo reads. It prints one {id, fd} entry per id, in request order.
	 */
	public ActionForward getInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		response.setCharacterEncoding("UTF-8");
		request.setCharacterEncoding("UTF-8");
		String orgType = request.getParameter("orgType");
		String id = request.getParameter("id");
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		SysDataDict dict = SysDataDict.getInstance();
		if (StringUtil.isNotNull(orgType)) {
			String springid = "";
			if (orgType.equals("ORG_TYPE_PERSON")) {
				springid = dict.getModel(SysOrgPerson.class.getName())
						.getServiceBean();
				// If no bean with that name exists, nothing is loaded and "[]" is printed.
				if (SpringBeanUtil.getApplicationContext().containsBean(
						springid)) {
					IBaseService service = (IBaseService) SpringBeanUtil
							.getBean(springid);
					// A matching orgType requires id to be present. For example, "a1;b2" yields
					// two lookups and two entries, in that order.
					String[] sid = id.split(";");
					for (String uid : sid) {
						SysOrgPerson person = (SysOrgPerson) service
								.findByPrimaryKey(uid);
						setInfo(person, list, uid, request);
					}
				}
			} else if (orgType.equals("ORG_TYPE_ORG")) {
				springid = dict.getModel(SysOrgOrg.class.getName())
						.getServiceBean();
				if (SpringBeanUtil.getApplicationContext().containsBean(
						springid)) {
					IBaseService service = (IBaseService) SpringBeanUtil
							.getBean(springid);
					String[] sid = id.split(";");
					for (String uid : sid) {
						SysOrgOrg org = (SysOrgOrg) service
								.findByPrimaryKey(uid);
						setInfo(org, list, uid, request);
					}
				}
			} else if (orgType.equals("ORG_TYPE_DEPT")) {
				springid = dict.getModel(SysOrgDept.class.getName())
						.getServiceBean();
				if (SpringBeanUtil.getApplicationContext().containsBean(
						springid)) {
					IBaseService service = (IBaseService) SpringBeanUtil
							.getBean(springid);
					String[] sid = id.split(";");
					for (String uid : sid) {
						SysOrgDept dept = (SysOrgDept) service
								.findByPrimaryKey(uid);
						setInfo(dept, list, uid, request);
					}
				}
			} else if (orgType.equals("ORG_TYPE_POST")) {
				springid = dict.getModel(SysOrgPost.class.getName())
						.getServiceBean();
				if (SpringBeanUtil.getApplicationContext().containsBean(
						springid)) {
					IBaseService service = (IBaseService) SpringBeanUtil
							.getBean(springid);
					String[] sid = id.split(";");
					for (String uid : sid) {
						SysOrgPost post = (SysOrgPost) service
								.findByPrimaryKey(uid);
						setInfo(post, list, uid, request);
					}
				}
			} else if (orgType.equals("ORG_TYPE_GROUP")) {
				springid = dict.getModel(SysOrgGroup.class.getName())
						.getServiceBean();
				if (SpringBeanUtil.getApplicationContext().containsBean(
						springid)) {
					IBaseService service = (IBaseService) SpringBeanUtil
							.getBean(springid);
					String[] sid = id.split(";");
					for (String uid : sid) {
						SysOrgGroup group = (SysOrgGroup) service
								.findByPrimaryKey(uid);
						setInfo(group, list, uid, request);
					}
				}
			}
		}
		response.getWriter().print(JSONArray.fromObject(list));
		return null;
	}

	/**
	 * Resolves fd against one element and always appends exactly one entry. fd is either a plain
	 * property name, or "prop-sub", which reads sub on prop, or "prop-showText", which turns the
	 * value into an enum label.
	 */
	private void setInfo(SysOrgElement element,
			List<Map<String, String>> list, String uid,
			HttpServletRequest request) {
		// Starts as an empty string, so any branch that reads nothing still yields an empty fd
		// value.
		Object obj = "";
		String fd = request.getParameter("fd");
		String enumType = request.getParameter("enumType");
		String isCustom = request.getParameter("isCustom");
		// Any fd containing "password", in any letter case, gets an empty value without the
		// element being read.
		if (fd != null
				&& fd.toLowerCase(Locale.ENGLISH).contains("password")) {
			Map<String, String> mapElement = new HashMap<String, String>();
			mapElement.put("id", uid);
			mapElement.put("fd", "");
			list.add(mapElement);
			return;
		}
		// A missing fd throws inside this try, so the entry gets an empty value instead of failing
		// the request.
		try {
			if (StringUtil.isNotNull(isCustom) && isCustom.equals("true")) {
				// For custom fields with an enum type, the map key is the text before the first
				// dash. For example, "level-showText" looks up "level".
				if (StringUtil.isNotNull(enumType) && fd.indexOf("-") > -1) {
					obj = element.getCustomPropMap().get(fd.substring(0, fd.indexOf("-")));
				} else {
					obj = element.getCustomPropMap().get(fd);
				}
				if (StringUtil.isNotNull(enumType) && fd.indexOf("-") > -1) {
					// Replaces the stored enum key with its label, taken from the enabled dynamic
					// field whose name matches the key.
					if (fd.substring(fd.indexOf("-")+1).equals("showText")) {
						if (obj != null) {
							DynamicAttributeConfig dynamicConfig = DynamicAttributeUtil
									.getDynamicAttributeConfig(ModelUtil.getModelClassName(element));
							List<DynamicAttributeField> enabledFields = dynamicConfig
									.getEnabledFields();
							for (DynamicAttributeField filed : enabledFields) {
								if (fd.substring(0, fd.indexOf("-")).equals(filed.getFieldName())) {
									obj = filed.getFieldEnum(obj.toString());
									break;
								}
							}
						}
					}
				}
			} else {
				// A path such as "hbmParent-fdName" reads hbmParent on the element, then fdName on
				// that object.
				if (fd.indexOf("-") > -1) {
					if (PropertyUtils.isReadable(element, fd.substring(0, fd.indexOf("-")))) {
						obj = PropertyUtils.getSimpleProperty(element,
								fd.substring(0, fd.indexOf("-")));
						if (obj != null) {
							String fdd = fd.substring(fd.indexOf("-") + 1);
							// For a collection, the readable sub-values are joined with commas.
							// For example, two posts named A and B give "A,B". An empty list, or
							// one with no readable sub-property, gives a single space.
							if (obj instanceof List) {
								if (!ArrayUtil.isEmpty((List<?>) obj)) {
									String hbm = "";
									for (Object object : (List<?>) obj) {
										if (PropertyUtils.isReadable(object,
												fdd)) {
											obj = PropertyUtils
													.getSimpleProperty(object,
															fdd);
											hbm += obj.toString() + ",";
										}
									}
									obj = hbm.length() > 0 ? hbm.substring(0, hbm.length() - 1) : " ";
								} else {
									obj = " ";
								}
							} else {
								// If the sub-property is not readable, obj stays the whole related
								// object, and its toString() is returned.
								if (PropertyUtils.isReadable(obj, fdd)) {
									obj = PropertyUtils.getSimpleProperty(obj,
											fdd);
								}
							}
							
							// Booleans become "1"/"0" before the enum lookup. The label replaces
							// the value only when a non-empty label is found, so unknown keys pass
							// through unchanged.
							if (StringUtil.isNotNull(enumType)) {
								if (fdd.equals("showText")) {
									//将下拉框字段改为object，根据枚举名获取value值，在去获取对应中文
									if (obj instanceof Boolean) {
										if ((Boolean)obj) {
											obj = "1";
										} else {
											obj = "0";
										}
									}
									String value = EnumerationTypeUtil.getColumnEnumsLabel(enumType, obj.toString());
									if (StringUtil.isNotNull(value)) {
										obj = value;
									}
								}
							}
						}
					}
				} else {
					// An unreadable plain property leaves the empty string.
					if (PropertyUtils.isReadable(element, fd)) {
						obj = PropertyUtils.getSimpleProperty(element, fd);
					}
				}
			}
		} catch (Exception e) {
			// The exception is only printed. obj keeps whatever it held when the exception was
			// thrown, and an entry is still added.
			e.printStackTrace();
		}
		// Dates use the resource pattern "date.format.<type>", with "datetime" as the default. For
		// a custom field whose display type is "date", the pattern key is "date.format.date".
		if (obj instanceof Date) {
			String dataType = "datetime";
			if (StringUtil.isNotNull(isCustom) && isCustom.equals("true")) {
				DynamicAttributeConfig dynamicConfig = DynamicAttributeUtil
						.getDynamicAttributeConfig(ModelUtil
								.getModelClassName(element));
				List<DynamicAttributeField> enabledFields = dynamicConfig
						.getEnabledFields();
				// The dash suffix is dropped so the custom field name matches the config, even
				// when no enumType was sent.
				String fieldName = fd.contains("-") ? fd.substring(0, fd.indexOf("-")) : fd;
				for (DynamicAttributeField filed : enabledFields) {
					if (fieldName.equals(filed.getFieldName())) {
						dataType = filed.getDisplayType();
						break;
					}
				}
			}
			SimpleDateFormat formatter = new SimpleDateFormat(
					ResourceUtil.getString("date.format." + dataType));
			obj = formatter.format((Date) obj);
		} else if (obj instanceof Boolean) {
			if ((Boolean) obj) {
				obj = "1";
			} else {
				obj = "0";
			}
		}
		Map<String, String> mapElement = new HashMap<String, String>();
		mapElement.put("id", uid);
		// A null result is sent as an empty string, so every entry has a string fd.
		mapElement.put("fd", (obj == null) ? "" : obj.toString());
		list.add(mapElement);
	}
}
