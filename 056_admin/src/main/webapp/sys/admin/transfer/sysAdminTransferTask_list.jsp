<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil,com.sunbor.web.tag.Page"%>
<%@ page import="com.selnotix.kmss.sys.admin.transfer.model.SysAdminTransferTask"%>
<%-- The data transfer tasks (queryPage), not yet run first; after a check, the tasks it scheduled. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/admin/transfer/sys_admin_transfer_task/sysAdminTransferTask.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>数据迁移</title>
</head>
<body>
	<h1>数据迁移</h1>
	<p><a id="check" href="<%=action%>?method=check">检查</a> <a href="<%=action%>?method=list">列表</a></p>
	<% if (queryPage != null && queryPage.getList() != null) { %>
	<table id="list" border="1">
		<tr><th>名称</th><th>扩展</th><th>状态</th><th>结果</th><th>运行时间</th><th></th></tr>
		<% for (Object o : queryPage.getList()) {
			SysAdminTransferTask task = (SysAdminTransferTask) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(task.getFdId())%>"><%=h(task.getFdName())%></a></td>
			<td><%=h(task.getFdUuid())%></td>
			<td class="status"><%=h(task.getFdStatus())%></td>
			<td><%=h(task.getFdResult())%></td>
			<td><%=h(task.getFdRunTime())%></td>
			<td><a href="<%=action%>?method=transfer&fdId=<%=h(task.getFdId())%>">执行</a></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
