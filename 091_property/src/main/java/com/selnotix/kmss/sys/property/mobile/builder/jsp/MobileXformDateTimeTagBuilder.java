/*
 * Generates the JSP text of a self-closing mobile xform:datetime tag bound to the define's
 * structure name, titled by the reference's display name or else the define's name, and marked
 * required when the reference demands a value.
 */
package com.selnotix.kmss.sys.property.mobile.builder.jsp;

import com.selnotix.kmss.sys.property.builder.jsp.ITagBuilder;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;
import com.selnotix.kmss.util.StringUtil;

public class MobileXformDateTimeTagBuilder implements ITagBuilder {

	@Override
	public StringBuilder build(SysPropertyReference sysPropertyReference)throws Exception {
		SysPropertyDefine sysPropertyDefine = sysPropertyReference.getFdDefine();
		// 构建标签
		StringBuilder jsp = new StringBuilder();
		jsp.append("\r\n").append(SysPropertyUtil.setTab(3)).append("<xform:datetime");
		// 名称
		SysPropertyUtil.setProperty(jsp, sysPropertyDefine.getFdStructureName());
		// 名称和关键字
		SysPropertyUtil.setTitleAndSubject(jsp, StringUtil
				.isNotNull(sysPropertyReference.getFdDisplayName()) ? sysPropertyReference
				.getFdDisplayName() : sysPropertyDefine.getFdName());
		// 必填
		if (sysPropertyReference.getFdIsNotNull()) {
			SysPropertyUtil.setRequired(jsp, true);
		}
		// 使用移动端
		SysPropertyUtil.setAttribute(jsp, "mobile", "true");
		// 类型
		String dateType = SysPropertyUtil.getParamString(sysPropertyDefine, "fd_date_type");
		// The fd_date_type parameter is passed on as read, with no fallback value like the one the
		// address builder uses for org type.
		SysPropertyUtil.setAttribute(jsp, "dateTimeType", dateType);
		// 不加客户字段
		SysPropertyUtil.setLoadDataDict(jsp, false);
		// 结束
		jsp.append(" />");
		return jsp;
	}

}
