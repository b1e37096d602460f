<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.integral.model.KmsIntegralRuleTotal,com.sunbor.web.tag.Page"%>
<%-- The rows of KmsIntegralRuleTotal (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-integral");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/kms/integral/kms_integral_rule_total/kmsIntegralRuleTotal.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmsIntegralRuleTotal")%></title>
</head>
<body>
	<h1><%=msg("table.kmsIntegralRuleTotal")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("kmsIntegral.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<% for (Object o : queryPage.getList()) {
			KmsIntegralRuleTotal row = (KmsIntegralRuleTotal) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(row.getFdId())%>"><%=h(row.getRuleId())%></a></td>
			<td><%=h(row.getTotalScore())%></td>
			<td><%=row.getUser() == null ? "" : h(row.getUser().getFdName())%></td>
		</tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
