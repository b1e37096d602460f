<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.integral.model.KmsIntegralCategory,com.sunbor.web.tag.Page"%>
<%-- The rows of KmsIntegralCategory (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-integral");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/kms/integral/kms_integral_category/kmsIntegralCategory.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmsIntegralCategory")%></title>
</head>
<body>
	<h1><%=msg("table.kmsIntegralCategory")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("kmsIntegral.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<% for (Object o : queryPage.getList()) {
			KmsIntegralCategory row = (KmsIntegralCategory) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(row.getFdId())%>"><%=h(row.getFdName())%></a></td>
			<td><%=h(row.getFdCateModulus())%></td>
			<td><%=row.getFdIntegralModule() == null ? "" : h(row.getFdIntegralModule().getFdName())%></td>
		</tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
