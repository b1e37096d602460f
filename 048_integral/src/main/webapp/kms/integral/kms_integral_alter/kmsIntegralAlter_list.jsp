<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.integral.model.KmsIntegralAlter,com.sunbor.web.tag.Page"%>
<%-- The manual changes of points (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-integral");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/kms/integral/kms_integral_alter/kmsIntegralAlter.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmsIntegralAlter")%></title>
</head>
<body>
	<h1><%=msg("table.kmsIntegralAlter")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("kmsIntegral.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<% for (Object o : queryPage.getList()) {
			KmsIntegralAlter alter = (KmsIntegralAlter) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(alter.getFdId())%>"><%=h(alter.getFdSubject())%></a></td>
			<td><%=h(alter.getFdValue())%></td>
			<td><%=h(alter.getFdStatus())%></td>
		</tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
