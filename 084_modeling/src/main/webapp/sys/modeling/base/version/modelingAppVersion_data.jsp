<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.modeling.base.model.ModelingAppVersion,com.sunbor.web.tag.Page"%>
<%-- The versions of an application (queryPage of data; isDialog=true gives the same rows). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-modeling-base");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("modelingApplication.fdVersion")%></title></head>
<body>
	<table id="list" border="1">
		<tr><th><%=msg("modelingApplication.fdVersion")%></th><th><%=msg("table.modelingApplication")%></th><th><%=msg("modelingAppVersion.fdStatus")%></th></tr>
		<% if (queryPage != null && queryPage.getList() != null) for (Object o : queryPage.getList()) {
			ModelingAppVersion v = (ModelingAppVersion) o; %>
		<tr id="<%=h(v.getFdId())%>">
			<td><%=h(v.getFdVersion())%></td>
			<td><%=v.getFdApplication() == null ? "" : h(v.getFdApplication().getFdAppName())%></td>
			<td><%=h(v.getFdStatus())%></td>
		</tr>
		<% } %>
	</table>
</body>
</html>
