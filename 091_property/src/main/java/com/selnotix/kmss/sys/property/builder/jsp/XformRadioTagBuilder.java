/*
 * Builds the JSP markup for an option-based property control, an xform:radio tag by default.
 * Subclasses change the tag name, the clear-selection link and the concentrate layout through the
 * protected hooks. build writes the opening tag with its attributes, the option sources, the
 * closing tag, the unit and the description. Option sources are written only for top-level
 * references, taken from an inline list or a SQL data source. build then calls wirtesScript for a
 * clear-selection link and wirteLinkageScript. For a reference that has a parent,
 * wirteLinkageScript binds the parent control's events and registers the child in page-level
 * _expandMap and _values arrays.
 */
package com.selnotix.kmss.sys.property.builder.jsp;

import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Iterator;
import java.util.Map;

public class XformRadioTagBuilder implements ITagBuilder {

	/**
	 * Returns true here, which lets build add concentrate="true" unless the reference asks to show
	 * all options.
	 */
	protected  Boolean concentrate() {
		return true;
	}
	
	@Override
	public StringBuilder build(SysPropertyReference sysPropertyReference)
			throws Exception {
		SysPropertyDefine sysPropertyDefine = sysPropertyReference
				.getFdDefine();
		StringBuilder jsp = new StringBuilder();
		if (StringUtil.isNotNull(sysPropertyDefine.getFdJspPrev())) {
			jsp.append("\r\n").append(sysPropertyDefine.getFdJspPrev());
		}
		jsp.append("\r\n").append(SysPropertyUtil.setTab(3))
				.append("<" + tagName());
		SysPropertyUtil.setProperty(jsp, sysPropertyDefine.getFdStructureName());
		SysPropertyUtil.setTitleAndSubject(jsp, StringUtil
				.isNotNull(sysPropertyReference.getFdDisplayName()) ? sysPropertyReference
				.getFdDisplayName() : sysPropertyDefine.getFdName());
		if (sysPropertyReference.getFdIsNotNull()) {
			SysPropertyUtil.setRequired(jsp, true);
		}
		// The mock attribute is written only when the display type is exactly "radio", so
		// subclasses with other display types do not get it.
		if("radio".equals(sysPropertyDefine.getFdDisplayType())) {
			SysPropertyUtil.setAttribute(jsp, "mock", "true");
		}
		// The attribute is written only when the hook allows it and the show-all flag is null or
		// false; a true flag suppresses it.
		if(concentrate() && (sysPropertyReference.getFdIsShowAll()==null ||!sysPropertyReference.getFdIsShowAll())) {
			// 横向一行显示单选按钮类型
			SysPropertyUtil.setAttribute(jsp, "concentrate", "true");
		}
		SysPropertyUtil.setLoadDataDict(jsp, false);
		jsp.append(">");
		// A child reference gets an empty tag here, and its parent binding comes from
		// wirteLinkageScript instead.
		if(sysPropertyReference.getHbmParent() ==null) { //顶级控件才有选项
			String optionsSource = SysPropertyUtil.getParamString(sysPropertyDefine, "fd_options_source");
			// With "input", fd_options is parsed into a map, and each entry becomes one
			// simpleDataSource whose value attribute is the map value and whose escaped body is
			// the key. Their order follows the map's iteration order.
			if ("input".equals(optionsSource)) {
				String options = SysPropertyUtil.getParamString(sysPropertyDefine, "fd_options");
				Map<String, String> optionMap = SysPropertyUtil.getOptionMap(options);
				Iterator<Map.Entry<String, String>> iters = optionMap.entrySet().iterator();
				while(iters.hasNext()){
					Map.Entry<String, String> entry = iters.next();
					jsp.append("\r\n").append(SysPropertyUtil.setTab(4)).append("<xform:simpleDataSource");
					SysPropertyUtil.setAttribute(jsp, "value", entry.getValue());
					jsp.append(">").append(StringUtil.XMLEscape(entry.getKey())).append("</xform:simpleDataSource>");
				}
			} else if ("sql".equals(optionsSource)) {
				String dataSource = SysPropertyUtil.getParamString(sysPropertyDefine, "fd_data_source");
				String sql = SysPropertyUtil.getParamString(sysPropertyDefine, "fd_sql");
				jsp.append("\r\n").append(SysPropertyUtil.setTab(4)).append("<xform:SQLDataSource");
				// When the SQL is exactly this default query, it is replaced by a scriptlet
				// printing the Java variable att_<defineId>, which must exist in the generated
				// page.
				if ("select fd_id , fd_property_value  from sys_property_val".equals(sql)) {
					sql = "<%=att_" + sysPropertyDefine.getFdId() + "%>";
				}
				SysPropertyUtil.setAttribute(jsp, "sql", sql);
				// The database connection name comes from fd_data_source.
				SysPropertyUtil.setAttribute(jsp, "dbConnect", dataSource);
				jsp.append(" />");
			}
		}
		// The closing tag uses the same tagName hook as the opening tag, so an override keeps the
		// pair matched.
		jsp.append("\r\n").append(SysPropertyUtil.setTab(3))
				.append("</" + tagName() + ">");
		if (StringUtil.isNotNull(sysPropertyDefine.getFdUnit())) {
			jsp.append("\r\n").append(SysPropertyUtil.setTab(3));
			jsp.append("<c:out value=\"" + sysPropertyDefine.getFdUnit()
					+ "\" />");
		}
		if (StringUtil.isNotNull(sysPropertyDefine.getFdDescription())) {
			jsp.append("\r\n").append(SysPropertyUtil.setTab(3));
			jsp.append("<br />");
			jsp.append("\r\n").append(SysPropertyUtil.setTab(3));
			jsp.append("<pre>").append(sysPropertyDefine.getFdDescription())
					.append("</pre>");
		}
		// Both script hooks run after the unit and description, so their output comes last in the
		// fragment.
		wirtesScript(sysPropertyDefine, jsp);
		wirteLinkageScript(sysPropertyReference, jsp);
		return jsp;
	}

	/**
	 * For the "radio" display type, appends a link that calls cancelSelect with the define id. A
	 * scriptlet keeps the link out of the page when the JSP variable method is "view" or
	 * "view4adm".
	 */
	protected void wirtesScript(SysPropertyDefine sysPropertyDefine,
			StringBuilder jsp) {
		if ("radio".equals(sysPropertyDefine.getFdDisplayType())) {
			jsp.append("\r\n").append(SysPropertyUtil.setTab(3));
			jsp.append("<% if(!method.equals(\"view\")&&!method.equals(\"view4adm\")){%><a style=\"color:#1b84d5;\" href=\"javascript:cancelSelect('")
					.append(sysPropertyDefine.getFdId())
					.append("')\">不选</a>");
			jsp.append("<%}%>");
		}
	}


	/**
	 * 使用文件形式加载js函数
	 * 
	 * @param sysPropertyReference
	 * @param jsp
	 */
	protected void wirteLinkageScript(SysPropertyReference sysPropertyReference,
			StringBuilder jsp) {
		// Only a reference with a parent gets linkage script, and the parent is cast to
		// SysPropertyReference.
		if (sysPropertyReference.getHbmParent() != null) {
			SysPropertyReference parent = (SysPropertyReference) sysPropertyReference.getHbmParent();
			SysPropertyDefine parentDefine = parent.getFdDefine();
			String fieldName = SysPropertyUtil.getFieldName(parentDefine
					.getFdStructureName());
			String fdDefineId = sysPropertyReference.getFdDefine().getFdId();
			jsp.append("\r\n");
			jsp.append("<script>");
			jsp.append("\r\n");
			jsp.append("Com_IncludeFile(\"linkage.js\",\"../sys/property/define/\");");
			jsp.append("\r\n");
			// This function expression runs immediately and binds the parent's elements as soon as
			// the script is parsed.
			jsp.append("(function fun_");
			jsp.append(parent.getFdDefine().getFdId());
			jsp.append(
					"(){ $(document.getElementsByName('");
			// A radio parent's elements are looked up by "_" plus its field name, and any other
			// parent's elements by the field name itself.
			if ("radio".equals(parentDefine.getFdDisplayType())) {
				jsp.append("_" + fieldName);
			} else {
				jsp.append(fieldName);
			}
			// eventType maps a "select" parent to change and any other parent to click, so a
			// checkbox parent listens for click.
			jsp.append("')).bind('").append(eventType(parent.getFdDefine()
					.getFdDisplayType())).append("',function(e){eventListen('");
			jsp.append(fdDefineId);
			jsp.append("',e,");
			jsp.append(sysPropertyReference.getFdIsNotNull());
			jsp.append(");});})()");
			jsp.append("\r\n");
			String fieldNameStr = "";
			if ("radio".equals(parentDefine.getFdDisplayType())) {
				fieldNameStr = "_" + fieldName;
			} else {
				fieldNameStr = fieldName;
			}
			String fieldNameChild = SysPropertyUtil.getFieldName(sysPropertyReference.getFdDefine().getFdStructureName());
			// A named function with the same body is also declared, so the same binding can be
			// done again by name.
			jsp.append("function fun_");
			jsp.append(parent.getFdDefine().getFdId());
			jsp.append(
					"(){ $(document.getElementsByName('");
			jsp.append(fieldNameStr);
			jsp.append("')).bind('").append(eventType(parent.getFdDefine()
					.getFdDisplayType())).append("',function(e){eventListen('");
			jsp.append(fdDefineId);
			jsp.append("',e,");
			jsp.append(sysPropertyReference.getFdIsNotNull());
			jsp.append(");});}");
			jsp.append("\r\n");
			// The map records the child id, the parent id and both field names, and its type is
			// the fixed string 'radio'.
			jsp.append("var map = {fdId:'");
			jsp.append(fdDefineId);
			jsp.append("', parentId:'");
			jsp.append(parentDefine.getFdId());
			jsp.append("', parentFieldName:'");
			jsp.append(fieldName);
			jsp.append("', fieldName:'");
			jsp.append(fieldNameChild);
			jsp.append("', type:'radio'};");
			jsp.append("\r\n");
			jsp.append("_expandMap.push(map);");
			jsp.append("\r\n");
			// Each entry of _values holds the parent's current value, the child's current value
			// (both read on the server) and the child define id.
			jsp.append("str = [];");
			jsp.append("\r\n");
			jsp.append("str.push(\"<%=TagUtils.getFieldValue(request,\"");
			jsp.append(fieldName).append("\")%>\");");
			jsp.append("\r\n");
			jsp.append("str.push(\"<%=TagUtils.getFieldValue(request,\"");
			jsp.append(SysPropertyUtil.getFieldName(sysPropertyReference
					.getFdDefine().getFdStructureName())).append("\")%>\");");
			jsp.append("\r\n");
			jsp.append("str.push('").append(fdDefineId).append("');");
			jsp.append("\r\n");
			jsp.append("_values.push(str);");
			jsp.append("\r\n");
			jsp.append("</script>");
		}
	}

	/**
	 * 控件类型转换
	 * 
	 * @param displayType
	 * @return
	 */
	protected String tagType(String displayType) {

		// Display type "select" maps to "select", and every other value maps to "input".
		return "select".equals(displayType) ? "select" : "input";
	}

	/**
	 * 事件类型转换
	 *
	 * @param displayType
	 * @return
	 */
	protected String eventType(String displayType) {

		// A select control fires change, while other controls are bound to click.
		return "select".equals(displayType) ? "change" : "click";
	}

	/**
	 * 控件名称
	 * 
	 * @return
	 */
	protected String tagName() {
		// Subclasses override this to emit a different xform tag, and the opening and closing tags
		// both use it.
		return "xform:radio";
	}
}
