/*
 * Renders a date or time input for one property: optional prefix JSP, the calendar script include,
 * an xform:datetime tag bound to the define's structure name, then an optional unit and
 * description. The reference's not-null flag decides whether the tag is marked required.
 */
package com.selnotix.kmss.sys.property.builder.jsp;

import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;
import com.selnotix.kmss.util.StringUtil;

/**
 * 日期与时间的JSP生成器
 */
public class XformDateTimeTagBuilder implements ITagBuilder {

	@Override
    public StringBuilder build(SysPropertyReference sysPropertyReference) throws Exception {
		
		SysPropertyDefine sysPropertyDefine = sysPropertyReference.getFdDefine();
		StringBuilder jsp = new StringBuilder();
		
		if (StringUtil.isNotNull(sysPropertyDefine.getFdJspPrev())) {
			jsp.append("\r\n");
			jsp.append(sysPropertyDefine.getFdJspPrev());
		}
		
		//<script>Com_IncludeFile("calendar.js");</script>
		jsp.append("\r\n").append(SysPropertyUtil.setTab(3)).append("<script>Com_IncludeFile(\"calendar.js\");</script>");
		
		//<xform:datetime
		jsp.append("\r\n").append(SysPropertyUtil.setTab(3)).append("<xform:datetime");
		//属性值
		SysPropertyUtil.setProperty(jsp, sysPropertyDefine.getFdStructureName());
		//标题和主题名称
		SysPropertyUtil.setTitleAndSubject(jsp, StringUtil.isNotNull(sysPropertyReference.getFdDisplayName()) 
				? sysPropertyReference.getFdDisplayName() : sysPropertyDefine.getFdName());
		//是否必填
		boolean isRequired = sysPropertyReference.getFdIsNotNull();
		// Only a true flag adds the required attribute; false adds nothing rather than
		// required=false.
		if (isRequired) {
			SysPropertyUtil.setRequired(jsp, true);
		}
		//日期格式
		String dateType = SysPropertyUtil.getParamString(sysPropertyDefine, "fd_date_type");
		
		// The 35% width is fixed here whatever the row's column layout.
		SysPropertyUtil.setStyle(jsp, "width: 35%");
		// The fd_date_type parameter is passed through unchanged as the dateTimeType attribute,
		// with no default applied here.
		SysPropertyUtil.setAttribute(jsp, "dateTimeType", dateType);
		//是否加载数据字典
		SysPropertyUtil.setLoadDataDict(jsp, false);
		
		//结束标签
		jsp.append(" />");
		
		//单位
		if (StringUtil.isNotNull(sysPropertyDefine.getFdUnit())) {
			// The unit is written after the tag is closed, as a c:out value, so it prints next to
			// the input rather than becoming an attribute.
			jsp.append("\r\n").append(SysPropertyUtil.setTab(3));
			jsp.append("<c:out value=\"" + sysPropertyDefine.getFdUnit() + "\" />");
		}
		
		//描述，换行
		if (StringUtil.isNotNull(sysPropertyDefine.getFdDescription())) {
			jsp.append("\r\n").append(SysPropertyUtil.setTab(3)).append("<br />");
			jsp.append("\r\n").append(SysPropertyUtil.setTab(3))
				.append("<pre>").append(sysPropertyDefine.getFdDescription()).append("</pre>");
		}
		
		return jsp;
	}
}
