/*
 * Generates JSP text for a choice field: a div carrying the define id, then the choice tag wrapped
 * in a vertical xform:config with its options, and for a sub-property a script linking it to its
 * parent. Subclasses change only tagName and concentrate, so the check and select builders share
 * this layout and option handling.
 */
package com.selnotix.kmss.sys.property.mobile.builder.jsp;

import com.selnotix.kmss.sys.property.builder.jsp.ITagBuilder;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Iterator;
import java.util.Map;

public class MobileXformRadioTagBuilder implements ITagBuilder {

	@Override
	public StringBuilder build(SysPropertyReference sysPropertyReference) throws Exception {

		SysPropertyDefine sysPropertyDefine = sysPropertyReference.getFdDefine();
		// 构建标签
		StringBuilder jsp = new StringBuilder();
		jsp.append("\r\n").append(SysPropertyUtil.setTab(3)).append("<div");
		SysPropertyUtil.setAttribute(jsp, "defineId", sysPropertyDefine.getFdId());
		// Only whether a parent exists is read here; the parent itself is fetched later, when the
		// linkage script is written.
		Boolean isSubProperty = sysPropertyReference.getHbmParent() != null ? true : false;
		jsp.append("/>");
		jsp.append("\r\n").append(SysPropertyUtil.setTab(3)).append(this.verticalTag())
				.append("<" + this.tagName());
		// 名称
		SysPropertyUtil.setProperty(jsp, sysPropertyDefine.getFdStructureName());
		// 名称和关键字
		SysPropertyUtil.setTitleAndSubject(jsp, StringUtil.isNotNull(sysPropertyReference.getFdDisplayName()) ? sysPropertyReference.getFdDisplayName() : sysPropertyDefine.getFdName());
		// 必填
		if (sysPropertyReference.getFdIsNotNull()) {
			SysPropertyUtil.setRequired(jsp, true);
		}
		// 使用移动端
		SysPropertyUtil.setAttribute(jsp, "mobile", "true");
		// 集中
		concentrate(jsp);
		// 不加客户字段
		SysPropertyUtil.setLoadDataDict(jsp, false);
		// The opening tag is closed before the options so the data-source elements below become
		// its children.
		jsp.append(">");

		// 选项及取值
		String optionsSource = SysPropertyUtil.getParamString(sysPropertyDefine, "fd_options_source");
		// Options come either from a typed-in list or from a SQL query; any other source value
		// writes the tag with no data source inside.
		if ("input".equals(optionsSource)) {
			String options = SysPropertyUtil.getParamString(sysPropertyDefine, "fd_options");
			// Each map entry becomes one simpleDataSource, with the entry value as the stored
			// value and the XML-escaped key as the visible text.
			Map<String, String> optionMap = SysPropertyUtil.getOptionMap(options);
			Iterator<Map.Entry<String, String>> iters = optionMap.entrySet().iterator();
			while (iters.hasNext()) {
				Map.Entry<String, String> entry = iters.next();
				jsp.append("\r\n");
				jsp.append(SysPropertyUtil.setTab(4));
				jsp.append("<xform:simpleDataSource");
				SysPropertyUtil.setAttribute(jsp, "value", entry.getValue());
				jsp.append(">").append(StringUtil.XMLEscape(entry.getKey()));
				jsp.append("</xform:simpleDataSource>");
			}
		} else if ("sql".equals(optionsSource)) {
			String dataSource = SysPropertyUtil.getParamString(sysPropertyDefine, "fd_data_source");
			String sql = SysPropertyUtil.getParamString(sysPropertyDefine, "fd_sql");
			jsp.append("\r\n");
			jsp.append(SysPropertyUtil.setTab(4));
			jsp.append("<xform:SQLDataSource");
			// Only this exact query text is replaced by a JSP expression reading att_ plus the
			// define id, e.g. att_123 for id 123; any other text, even with different spacing, is
			// kept.
			if ("select fd_id , fd_property_value  from sys_property_val".equals(sql)) {
				sql = "<%=att_" + sysPropertyDefine.getFdId() + "%>";
			}
			SysPropertyUtil.setAttribute(jsp, "sql", sql);
			SysPropertyUtil.setAttribute(jsp, "dbConnect", dataSource);
			jsp.append(" />");
		}
		// 结束标签
		jsp.append("\r\n").append(SysPropertyUtil.setTab(3))
				.append("</" + this.tagName() + ">").append(this.verticalTagEnd());
		jsp.append("\r\n").append(SysPropertyUtil.setTab(3)).append("</div>");

		// 子属性绑定与父属性的联动
		if (isSubProperty) {
			SysPropertyReference parent = (SysPropertyReference) sysPropertyReference.getHbmParent();
			jsp.append("\r\n");
			jsp.append("<script>");
			jsp.append("\r\n");
			// Binds this define's id to the parent reference's define id through the mlinkage
			// module's bind call.
			jsp.append("require(['sys/property/define/mlinkage'],function(mlinkage){mlinkage.bind('"
					+ sysPropertyDefine.getFdId() + "','" + parent.getFdDefine().getFdId() + "')})");
			jsp.append("\r\n");
			jsp.append("</script>");
		}

		return jsp;
	}

	protected String tagName() {
		return "xform:radio";
	}

	protected void concentrate(StringBuilder jsp) {
		SysPropertyUtil.setAttribute(jsp, "concentrate", "true");
	}

	protected String verticalTag() {
		return "<xform:config orient=\"vertical\" > ";
	}

	protected String verticalTagEnd() {
		return "</xform:config> ";
	}
}
