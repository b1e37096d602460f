<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.sunbor.web.tag.Page"%>
<%@ page import="com.selnotix.kmss.sys.tag.model.SysTagTemplate"%>
<%-- The default tags of templates (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-tag");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<% Page queryPage = (Page) request.getAttribute("queryPage"); %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysTagTemplate")%></title>
</head>
<body>
	<h1><%=msg("table.sysTagTemplate")%></h1>
	<table id="list" border="1">
		<tr><th><%=msg("sysTagMain.fdModelName")%></th><th><%=msg("sysTagMain.fdTagNames")%></th></tr>
		<% if (queryPage != null) for (Object o : queryPage.getList()) {
			SysTagTemplate t = (SysTagTemplate) o; %>
		<tr><td><a href="<%=request.getContextPath()%>/sys/tag/sys_tag_template/sysTagTemplate.do?method=view&fdId=<%=h(t.getFdId())%>"><%=h(t.getFdModelName())%></a></td>
			<td><%=h(t.getFdTagNames())%></td></tr>
		<% } %>
	</table>
</body>
</html>
