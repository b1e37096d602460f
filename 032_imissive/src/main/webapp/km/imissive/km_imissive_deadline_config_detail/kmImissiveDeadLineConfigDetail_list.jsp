<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.imissive.model.KmImissiveDeadLineConfigDetail,com.sunbor.web.tag.Page"%>
<%-- The KmImissiveDeadLineConfigDetail records (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "km-imissive");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/km/imissive/km_imissive_deadline_config_detail/kmImissiveDeadLineConfigDetail.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmImissiveDeadLineConfigDetail")%></title>
</head>
<body>
	<h1><%=msg("table.kmImissiveDeadLineConfigDetail")%></h1>
	<p><a id="add" href="<%=action%>?method=add"><%=msg("kmImissive.button.add")%></a></p>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("kmImissive.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("kmImissiveDeadLineConfigDetail.fdExpression")%></th>
			<th><%=msg("kmImissiveDeadLineConfigDetail.fdDay")%></th>
			<th><%=msg("kmImissiveDeadLineConfigDetail.fdDay2")%></th>
			<th><%=msg("kmImissiveDeadLineConfigDetail.fdColor")%></th>
			<th><%=msg("kmImissiveDeadLineConfigDetail.fdConfigId")%></th>
			<th></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			KmImissiveDeadLineConfigDetail m = (KmImissiveDeadLineConfigDetail) o; %>
		<tr>
			<td><%=h(m.getFdExpression())%></td>
			<td><%=h(m.getFdDay())%></td>
			<td><%=h(m.getFdDay2())%></td>
			<td><%=h(m.getFdColor())%></td>
			<td><%=h(m.getFdConfig() == null ? null : m.getFdConfig().getFdId())%></td>
			<td><a href="<%=action%>?method=view&fdId=<%=h(m.getFdId())%>"><%=h(m.getFdId())%></a></td>
		</tr>
		<% } %>
	</table>
	<p id="total"><%=queryPage.getTotalrows()%></p>
	<% } %>
</body>
</html>
