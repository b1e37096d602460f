<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmext.voteweight.model.LbpmVoteWeight,com.sunbor.web.tag.Page"%>
<%-- The vote weights (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-lbpmext-voteweight");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/lbpmext/voteweight/lbpmVoteWeight.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.lbpmVoteWeight")%></title>
</head>
<body>
	<h1><%=msg("table.lbpmVoteWeight")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("lbpmVoteWeight.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("lbpmVoteWeight.fdVoterId")%></th>
			<th><%=msg("lbpmVoteWeight.fdVoteWeight")%></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			LbpmVoteWeight w = (LbpmVoteWeight) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(w.getFdId())%>"><%=w.getFdVoter() == null ? "" : h(w.getFdVoter().getFdName())%></a></td>
			<td><%=h(w.getFdVoteWeight())%></td>
		</tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
