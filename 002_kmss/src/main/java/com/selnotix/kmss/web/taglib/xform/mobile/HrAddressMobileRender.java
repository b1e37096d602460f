/*
 * Renders an organization address field as a Dojo-typed div for mobile pages. The widget module
 * depends on whether the tag carries extra properties and on the display mode. View, edit and
 * read-only modes each build a JSON property object, and prepareDojoProperties flattens it into a
 * data-dojo-props attribute, adding the tag's other properties when they are present. Current ids
 * and names come from the values of the id and name properties. When the name property belongs to
 * the extended form data, names are reloaded from organization records by id. Hidden mode writes
 * only the name and id as hidden fields.
 */
package com.selnotix.kmss.web.taglib.xform.mobile;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.AbstractFieldElementTag;
import com.selnotix.kmss.web.taglib.xform.AddressTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;

public class HrAddressMobileRender extends AbstractFieldElementMobileRender {

	/**
	 * This is the same object as fieldTag, cast once in the constructor so the address-specific
	 * getters can be called. The cast throws ClassCastException if the tag is not an AddressTag.
	 */
	private AddressTag address = null;

	public HrAddressMobileRender(PageContext pageContext, AbstractFieldElementTag fieldTag) {
		super(pageContext, fieldTag);
		this.address = (AddressTag) fieldTag;
	}

	@Override
	protected void renderElementInViewMode(StringBuffer results)
			throws JspException {
		results.append("<div");
		// A non-empty other-properties string selects the NewAddress module. Every mode repeats
		// this check, so the widget type matches the extra props that prepareDojoProperties
		// appends.
		if (StringUtil.isNotNull(address.getOtherProperties())) {
			prepareDojoType(results, "sys/xform/mobile/controls/NewAddress");
		} else {
			prepareDojoType(results,
					"hr/organization/mobile/resource/js/form/Address");
		}
		prepareDojoProperties(results, acquireViewMappingDojoProps());
		prepareStyle(results);
		prepareOtherAttributes(results);
		results.append("></div>");
	}

	@Override
	protected void renderElementInEditingMode(StringBuffer results)
			throws JspException {
		results.append("<div");
		if (StringUtil.isNotNull(address.getOtherProperties())) {
			prepareDojoType(results, "sys/xform/mobile/controls/NewAddress");
		} else {
			prepareDojoType(results,
					"hr/organization/mobile/resource/js/form/Address");
		}
		JSONObject props = acquireEditMappingDojoProps();
		// Only editing mode adds validation props, and it adds them before flattening so they land
		// in the same data-dojo-props attribute.
		prepareValidateProps(props);
		prepareDojoProperties(results, props);
		prepareStyle(results);
		prepareOtherAttributes(results);
		results.append("></div>");
	}

	@Override
	protected void prepareDojoProperties(StringBuffer results, JSONObject props)
											throws JspException {
        // Orient and align are added here rather than in the acquire methods, so every mode that
        // flattens its props through this override gets them.
        if (StringUtil.isNotNull(fieldTag.getOrient())) {
            props.accumulate("orient", fieldTag.getOrient().trim());
        }
        // 水平浮动
        if (StringUtil.isNotNull(fieldTag.getAlign())) {
            props.accumulate("align", fieldTag.getAlign().trim());
        }
		String jsonStr = props.toString();
		if (StringUtil.isNotNull(jsonStr)) {// 截取最外层大括号
			// Removing the outer braces leaves bare key/value pairs, e.g. {"a":1} becomes "a":1,
			// so the other-properties text can be joined after a comma as more pairs. An empty
			// object {} leaves an empty string, and the next check then writes no attribute.
			jsonStr = jsonStr.substring(1, jsonStr.length() - 1);
		}
		if (StringUtil.isNotNull(jsonStr)) {
			if (StringUtil.isNotNull(address.getOtherProperties())) {// 追加其他属性
				// The other properties are HTML-unescaped before the join, and the joined string
				// is XML-escaped once, so entities written in the tag attribute are not encoded
				// twice.
				results.append(" ").append("data-dojo-props=\"").append(StringUtil.XMLEscape(jsonStr + "," + StringEscapeUtils.unescapeHtml(address.getOtherProperties()))).append("\"");
			} else {
				results.append(" ").append("data-dojo-props=\"").append(StringUtil.XMLEscape(jsonStr)).append("\"");
			}

		}
		props = null;
	}

	@Override
	protected void renderElementInHiddenMode(StringBuffer results)
			throws JspException {
		// Hidden mode writes plain hidden fields for the name and the id, with no Dojo widget and
		// no name lookup from organization records.
		preparePropertyHiddenHtml(results, address.getPropertyName(), acquireValue(address.getPropertyName(), address.getNameValue()));
		preparePropertyHiddenHtml(results, address.getPropertyId(), acquireValue(address.getPropertyId(), address.getIdValue()));
	}

	@Override
	protected void renderElementInReadOnlyMode(StringBuffer results)
			throws JspException {
		results.append("<div");
		if (StringUtil.isNotNull(address.getOtherProperties())) {
			prepareDojoType(results, "sys/xform/mobile/controls/NewAddress");
		} else {
			// Without other properties, read-only mode uses the generic mui/form/Address module,
			// unlike view and edit. It still takes the edit props, so multi-select, type and split
			// character reach it too.
			prepareDojoType(results, "mui/form/Address");
		}
		prepareDojoProperties(results, acquireEditMappingDojoProps());
		prepareStyle(results);
		prepareOtherAttributes(results);
		results.append("></div>");
	}

	/**
	 * View props carry the current ids and names, the field names, the department limit and the
	 * link flag. Unlike edit props, they never set isMul, type or splitStr.
	 */
	private JSONObject acquireViewMappingDojoProps() throws JspException {
		JSONObject props = new JSONObject();
		List<String> idList = acquireValueList(address.getPropertyId());
		String idStr = listToString(idList);
		List<String> nameList = acquireValueList(address.getPropertyName());
		String nameStr = getNamesByIds(idList, nameList);
		props.accumulate("curNames", nameStr);
		props.accumulate("curIds", idStr);
		if (StringUtil.isNotNull(address.getPropertyId())) {
			props.accumulate("idField", address.getPropertyId());
		}
		if (StringUtil.isNotNull(address.getPropertyName())) {
			props.accumulate("nameField", address.getPropertyName());
		}
		if (StringUtil.isNotNull(address.getDeptLimit())) {
			props.accumulate("deptLimit", address.getDeptLimit());
		}
		props.accumulate("showLink", address.isShowLink());
		prepareAdditionDojoProps(props);
		return props;
	}

	/**
	 * 编辑模式
	 * 
	 * @throws JspException
	 */
	private JSONObject acquireEditMappingDojoProps() throws JspException {
		// A fresh object is built on each call. isMul is added only when multi-select is on, so
		// single-select leaves the key out instead of sending false.
		JSONObject props = new JSONObject();
		if (address.isMulSelect() == true) {
			props.accumulate("isMul", true);
		}
		if (StringUtil.isNotNull(address.getOrgType())) {
			props.accumulate("type", address.getOrgType());
		}
		if (StringUtil.isNotNull(address.getPropertyId())) {
			props.accumulate("idField", address.getPropertyId());
		}
		if (StringUtil.isNotNull(address.getPropertyName())) {
			props.accumulate("nameField", address.getPropertyName());
		}
		List<String> idList = acquireValueList(address.getPropertyId());
		String idStr = listToString(idList);
		List<String> nameList = acquireValueList(address.getPropertyName());
		String nameStr = getNamesByIds(idList, nameList);
		props.accumulate("curNames", nameStr);// 表单中使用时根据组织id重新获取最新的名称
		props.accumulate("curIds", idStr);
		if (StringUtil.isNotNull(address.getDeptLimit())) {
			props.accumulate("deptLimit", address.getDeptLimit());
		}
		if (StringUtil.isNotNull(address.getSplitChar())) {
			props.accumulate("splitStr", address.getSplitChar());
		}
		prepareAdditionDojoProps(props);
		return props;
	}

	@Override
	protected List<String> doValueOnSeparator(String valueStr) {
		// Splits on any one character from the split-char set and trims whitespace around it. For
		// example, with splitChar ";" the value "a ; b;c" gives [a, b, c]. The result is a
		// fixed-size list.
		String[] values = valueStr.split("\\s*[" + address.getSplitChar() + "]\\s*");
		return Arrays.asList(values);
	}

	/**
	 * Only property names starting with extendDataFormInfo.value( count as extended form fields,
	 * and only those fields get their names refreshed from organization records.
	 */
	private boolean isUseByXForm() {
		String propertyName = address.getPropertyName();
		String xformPrefix = "extendDataFormInfo.value(";
		if (StringUtil.isNotNull(propertyName) && propertyName.startsWith(xformPrefix)) {
			return true;
		}
		return false;
	}

	/**
	 * Outside the extended form, the request names are returned unchanged. Otherwise the method
	 * loads organization elements whose id is in ids and maps each id to its department-level
	 * names. The result keeps the order and length of ids. An id with no record, or with a blank
	 * name, takes the name at the same index. Any exception, including a names list shorter than
	 * ids, returns the original names.
	 */
	private List<String> getNameList(List<String> ids, List<String> names) {
		if (!isUseByXForm()) {
			return names;
		}
		List<String> nameList = new ArrayList<String>();
		// With no ids there is no query, and an empty list is returned rather than names.
		if (ArrayUtil.isEmpty(ids)) {
			return nameList;
		}
		try {
			// The service is looked up by bean name on each call.
			IBaseService baseService = (IBaseService) SpringBeanUtil.getBean("KmssBaseService");
			// 按id查询组织的最新名称
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setModelName(SysOrgElement.class.getName());
			hqlInfo.setWhereBlock(hqlInfo.getModelTable() + ".fdId in (:ids)");
			hqlInfo.setParameter("ids", ids);
			List list = baseService.findList(hqlInfo);
			Map<String, String> id2NameMap = new HashMap<String, String>();
			if (!ArrayUtil.isEmpty(list)) {
				for (Object obj : list) {
					SysOrgElement org = (SysOrgElement) obj;
					id2NameMap.put(org.getFdId(), org.getDeptLevelNames());
				}
			}
			for (int i = 0; i < ids.size(); i++) {
				String id = ids.get(i);
				String name = id2NameMap.get(id);
				if (name != null) {
					// A name made only of whitespace is trimmed to empty, so the next check falls
					// back to the request name. For example, "  " becomes "" and the name at index
					// i is used. Other names are XML-escaped as found, including any surrounding
					// spaces.
					name = StringUtil.XMLEscape(name.trim().length() == 0 ? name.trim() : name);
				}
				if (StringUtil.isNull(name)) {
					name = names.get(i);
				}
				nameList.add(name);
			}
			return nameList;
		} catch (Exception e) {
			nameList = names;
		}
		return nameList;
	}

	/**
	 * In the extended form, names are refreshed by id through getNameList before they are joined.
	 * Otherwise the request names are joined as they are.
	 */
	private String getNamesByIds(List<String> ids, List<String> names) {
		if (isUseByXForm()) {
			String rtnNames = "";
			List<String> nameList = getNameList(ids, names);
			rtnNames = listToString(nameList);
			return rtnNames;
		}
		return listToString(names);
	}

}
