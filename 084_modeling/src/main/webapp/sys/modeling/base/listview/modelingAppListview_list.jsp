<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview,com.sunbor.web.tag.Page"%>
<%-- The list view of the forms (queryPage; fdModelId names one form). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-modeling-base");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/modeling/base/modelingAppListview.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.modelingAppListview")%></title></head>
<body>
	<h1><%=msg("table.modelingAppListview")%></h1>
	<table id="list" border="1">
		<tr><th><%=msg("modelingAppListview.fdName")%></th><th><%=msg("table.modelingAppModel")%></th></tr>
		<% if (queryPage != null && queryPage.getList() != null) for (Object o : queryPage.getList()) {
			ModelingAppListview m = (ModelingAppListview) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(m.getFdId())%>"><%=h(m.getFdName())%></a></td>
			<td><%=m.getFdModel() == null ? "" : h(m.getFdModel().getFdName())%></td>
		</tr>
		<% } %>
	</table>
	<% if (queryPage != null) { %><p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p><% } %>
</body>
</html>
