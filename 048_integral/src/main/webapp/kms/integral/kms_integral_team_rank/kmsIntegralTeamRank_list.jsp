<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.integral.model.KmsIntegralTeamRank,com.selnotix.kmss.kms.integral.model.KmsIntegralTeamRankDetail,com.sunbor.web.tag.Page"%>
<%-- The ranking of the teams (queryPage, in the order asked for), with the points of the total, year, month and week. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-integral");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
	static String points(KmsIntegralTeamRankDetail d) {
		return d == null ? "" : h(d.getFdTotalScore()) + "/" + h(d.getFdTotalRiches());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmsIntegralTeamRank")%></title>
</head>
<body>
	<h1><%=msg("table.kmsIntegralTeamRank")%></h1>
	<p id="fdLastTime"><%=h(request.getAttribute("fdLastTime"))%></p>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("kmsIntegral.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("kmsIntegralTeam.fdName")%></th>
			<th>total</th>
			<th>year</th>
			<th>month</th>
			<th>week</th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			KmsIntegralTeamRank row = (KmsIntegralTeamRank) o; %>
		<tr>
			<td><%=row.getFdTeam() == null ? "" : h(row.getFdTeam().getFdName())%></td>
			<td><%=points(row.getFdTotal())%></td>
			<td><%=points(row.getFdYear())%></td>
			<td><%=points(row.getFdMonth())%></td>
			<td><%=points(row.getFdWeek())%></td>
		</tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
