<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel,com.sunbor.web.tag.Page"%>
<%-- The forms (models) of the applications (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-modeling-base");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/modeling/base/modelingAppModel.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.modelingAppModel")%></title></head>
<body>
	<h1><%=msg("table.modelingAppModel")%></h1>
	<table id="list" border="1">
		<tr><th><%=msg("modelingAppModel.fdName")%></th><th><%=msg("table.modelingApplication")%></th>
			<th><%=msg("modelingAppModel.fdTableName")%></th></tr>
		<% if (queryPage != null && queryPage.getList() != null) for (Object o : queryPage.getList()) {
			ModelingAppModel m = (ModelingAppModel) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(m.getFdId())%>"><%=h(m.getFdName())%></a></td>
			<td><%=m.getFdApplication() == null ? "" : h(m.getFdApplication().getFdAppName())%></td>
			<td><%=h(m.getFdTableName())%></td>
		</tr>
		<% } %>
	</table>
	<% if (queryPage != null) { %><p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p><% } %>
</body>
</html>
