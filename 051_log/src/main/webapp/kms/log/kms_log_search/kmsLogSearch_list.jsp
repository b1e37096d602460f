<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.selnotix.kmss.util.DateUtil"%>
<%@ page import="com.selnotix.kmss.kms.log.model.KmsLogSearchDoc,com.sunbor.web.tag.Page"%>
<%-- The searches of the log (queryPage rows: fdId, time, operator, search key, documents opened, IP), in the range of the form's start and end. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-log");
	}
	static String h(Object o) {
		if (o instanceof java.util.Date) {
			return DateUtil.convertDateToString((java.util.Date) o, "yyyy-MM-dd HH:mm:ss");
		}
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/kms/log/kms_log_search/kmsLogSearch.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmsLogSearch")%></title>
</head>
<body>
	<h1><%=msg("table.kmsLogSearch")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<p id="range"><%=h(((com.selnotix.kmss.kms.log.forms.KmsLogSearchForm) request.getAttribute("kmsLogSearchForm")).getStartTime())%> - <%=h(((com.selnotix.kmss.kms.log.forms.KmsLogSearchForm) request.getAttribute("kmsLogSearchForm")).getEndTime())%></p>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("kmsLog.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<% for (Object o : queryPage.getList()) { Object[] row = (Object[]) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(row[0])%>"><%=h(row[3])%></a></td>
			<td><%=h(row[1])%></td>
			<td><%=h(row[2])%></td>
			<td class="openDocSum"><%=h(row[4])%></td>
			<td><%=h(row[5])%></td>
		</tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
