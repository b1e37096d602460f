<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,net.sf.json.JSONObject"%>
<%@ page import="com.selnotix.kmss.kms.integral.model.KmsIntegralPersonTotal,com.selnotix.kmss.kms.integral.model.KmsIntegralPersonRDetail,com.sunbor.web.tag.Page"%>
<%-- The persons' points ranking (queryPage, in the order asked for): points and riches of the week, month, year and in all; data adds each one's department and level. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-integral");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
	static String points(KmsIntegralPersonRDetail d) {
		return d == null ? "" : h(d.getFdTotalScore()) + "/" + h(d.getFdTotalRiches());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
	JSONObject deps = (JSONObject) request.getAttribute("deps");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmsIntegralPersonTotal")%></title>
</head>
<body>
	<h1><%=msg("table.kmsIntegralPersonTotal")%></h1>
	<p id="fdLastTime"><%=h(request.getAttribute("fdLastTime"))%></p>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("kmsIntegral.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<% for (Object o : queryPage.getList()) { KmsIntegralPersonTotal row = (KmsIntegralPersonTotal) o; %>
		<tr>
			<td class="person"><%=h(row.getFdPerson() == null ? null : row.getFdPerson().getFdName())%></td>
			<td class="dept"><%=h(deps == null ? null : deps.opt(row.getFdId()))%></td>
			<td class="week"><%=points(row.getFdWeek())%></td>
			<td class="month"><%=points(row.getFdMonth())%></td>
			<td class="year"><%=points(row.getFdYear())%></td>
			<td class="total"><%=points(row.getFdTotal())%></td>
		</tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
