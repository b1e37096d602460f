<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.modeling.base.model.ModelingApplication,com.sunbor.web.tag.Page"%>
<%-- The modeling applications (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-modeling-base");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/modeling/base/modelingApplication.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.modelingApplication")%></title></head>
<body>
	<h1><%=msg("table.modelingApplication")%></h1>
	<p><a id="add" href="<%=action%>?method=add"><%=msg("button.add")%></a></p>
	<table id="list" border="1">
		<tr><th><%=msg("modelingApplication.fdAppName")%></th><th><%=msg("modelingApplication.fdValid")%></th>
			<th><%=msg("modelingApplication.fdPublish")%></th><th><%=msg("modelingApplication.docCreateTime")%></th></tr>
		<% if (queryPage != null && queryPage.getList() != null) for (Object o : queryPage.getList()) {
			ModelingApplication app = (ModelingApplication) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(app.getFdId())%>"><%=h(app.getFdAppName())%></a></td>
			<td><%=h(app.getFdValid())%></td>
			<td><%=h(app.getFdPublish())%></td>
			<td><%=h(app.getDocCreateTime())%></td>
		</tr>
		<% } %>
	</table>
	<% if (queryPage != null) { %><p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p><% } %>
</body>
</html>
