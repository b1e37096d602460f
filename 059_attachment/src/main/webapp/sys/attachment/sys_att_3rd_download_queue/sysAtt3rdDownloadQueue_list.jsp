<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.attachment.model.SysAtt3rdDownloadQueue,com.sunbor.web.tag.Page"%>
<%-- The download tasks of third-party stores (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-attachment");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/attachment/sys_att_3rd_download_queue/sysAtt3rdDownloadQueue.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysAtt3rdDownloadQueue")%></title>
</head>
<body>
	<h1><%=msg("table.sysAtt3rdDownloadQueue")%></h1>
	<p><a href="<%=action%>?method=add"><%=msg("sysAtt.button.add")%></a></p>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("sysAtt.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("sysAtt3rdDownloadQueue.fdTaskId")%></th>
			<th><%=msg("sysAtt3rdDownloadQueue.fdStatus")%></th>
			<th><%=msg("sysAtt3rdDownloadQueue.fdModelName")%></th>
			<th><%=msg("sysAtt3rdDownloadQueue.fdAttMainId")%></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			SysAtt3rdDownloadQueue q = (SysAtt3rdDownloadQueue) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(q.getFdId())%>"><%=h(q.getFdTaskId())%></a></td>
			<td><%=h(q.getFdStatus())%></td>
			<td><%=h(q.getFdModelName())%></td>
			<td><%=h(q.getFdAttMainId())%></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
