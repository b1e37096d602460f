<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.modeling.base.space.model.ModelingAppSpace,com.sunbor.web.tag.Page"%>
<%-- The spaces (queryPage; fdAppId names one application). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-modeling-base");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/modeling/base/modelingAppSpace.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.modelingAppSpace")%></title></head>
<body>
	<h1><%=msg("table.modelingAppSpace")%></h1>
	<table id="list" border="1">
		<tr><th><%=msg("modelingAppSpace.fdName")%></th><th><%=msg("table.modelingApplication")%></th></tr>
		<% if (queryPage != null && queryPage.getList() != null) for (Object o : queryPage.getList()) {
			ModelingAppSpace m = (ModelingAppSpace) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(m.getFdId())%>"><%=h(m.getFdName())%></a></td>
			<td><%=m.getFdApplication() == null ? "" : h(m.getFdApplication().getFdAppName())%></td>
		</tr>
		<% } %>
	</table>
	<% if (queryPage != null) { %><p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p><% } %>
</body>
</html>
