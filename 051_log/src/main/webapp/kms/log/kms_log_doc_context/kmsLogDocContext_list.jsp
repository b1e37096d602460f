<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.log.model.KmsLogDocContext,com.sunbor.web.tag.Page"%>
<%-- The records of KmsLogDocContext (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-log");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/kms/log/kms_log_doc_context/kmsLogDocContext.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmsLogDocContext")%></title>
</head>
<body>
	<h1><%=msg("table.kmsLogDocContext")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("kmsLog.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<% for (Object o : queryPage.getList()) {
			KmsLogDocContext row = (KmsLogDocContext) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(row.getFdId())%>"><%=h(row.getDocSubject())%></a></td>
			<td><%=h(row.getDocMainId())%></td>
		</tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
