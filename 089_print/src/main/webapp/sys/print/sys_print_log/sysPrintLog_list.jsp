<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.print.model.SysPrintLog,com.sunbor.web.tag.Page"%>
<%-- The print log of one document (modelName, modelId): its prints and those of its attachments. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-print");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysPrintLog")%></title>
</head>
<body>
	<h1><%=msg("table.sysPrintLog")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("sysPrintLog.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("sysPrintLog.fdFileTitle")%></th>
			<th><%=msg("sysPrintLog.docCreator")%></th>
			<th><%=msg("sysPrintLog.docCreateTime")%></th>
			<th><%=msg("sysPrintLog.fdIp")%></th>
			<th><%=msg("sysPrintLog.fdPrintType")%></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			SysPrintLog log = (SysPrintLog) o; %>
		<tr>
			<td><%=h(log.getFdFileTitle())%></td>
			<td><%=log.getDocCreator() == null ? "" : h(log.getDocCreator().getFdName())%></td>
			<td><%=h(log.getDocCreateTime())%></td>
			<td><%=h(log.getFdIp())%></td>
			<td><%=h(log.getFdPrintType())%></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
