<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.sunbor.web.tag.Page"%>
<%@ page import="com.selnotix.kmss.sys.tag.forms.SysTagTemplateForm"%>
<%-- The default tags of a template. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-tag");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<% SysTagTemplateForm form = (SysTagTemplateForm) request.getAttribute("sysTagTemplateForm"); %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysTagTemplate")%></title>
</head>
<body>
	<table border="1">
		<tr><th><%=msg("sysTagMain.fdModelName")%></th><td id="fdModelName"><%=h(form.getFdModelName())%></td></tr>
		<tr><th><%=msg("sysTagMain.fdTagNames")%></th><td id="fdTagNames"><%=h(form.getFdTagNames())%></td></tr>
	</table>
	<p><a href="<%=request.getContextPath()%>/sys/tag/sys_tag_template/sysTagTemplate.do?method=edit&fdId=<%=h(form.getFdId())%>"><%=msg("button.edit")%></a></p>
</body>
</html>
