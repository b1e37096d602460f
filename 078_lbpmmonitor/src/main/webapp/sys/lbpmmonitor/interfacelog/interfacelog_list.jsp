<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,java.util.Map"%>
<%@ page import="com.selnotix.kmss.sys.lbpmmonitor.model.Interfacelog,com.sunbor.web.tag.Page"%>
<%-- The calls of processes to other systems (queryPage), with the document and node of each where known. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-lbpmmonitor");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/lbpmmonitor/interfacelog/interfacelog.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
	Map subjects = (Map) request.getAttribute("subjectMap"), nodes = (Map) request.getAttribute("nodeNameMap");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.interfacelog")%></title>
</head>
<body>
	<h1><%=msg("table.interfacelog")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("interfacelog.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("interfacelog.transferSystem")%></th>
			<th><%=msg("interfacelog.interfaceAddress")%></th>
			<th><%=msg("interfacelog.transferResult")%></th>
			<th><%=msg("interfacelog.docSubject")%></th>
			<th><%=msg("interfacelog.node")%></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			Interfacelog log = (Interfacelog) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(log.getFdId())%>"><%=h(log.getTransferSystem())%></a></td>
			<td><%=h(log.getInterfaceAddress())%></td>
			<td><%=h(log.getTransferResult())%></td>
			<td><%=subjects == null || subjects.get(log.getFdId()) == null ? "" : subjects.get(log.getFdId())%></td>
			<td><%=nodes == null ? "" : h(nodes.get(log.getFdId()))%></td>
		</tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
