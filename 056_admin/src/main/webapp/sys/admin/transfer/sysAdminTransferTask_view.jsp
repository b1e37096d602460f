<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.admin.transfer.forms.SysAdminTransferTaskForm"%>
<%-- One data transfer task and the details of its last run. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysAdminTransferTaskForm form = (SysAdminTransferTaskForm) request.getAttribute("sysAdminTransferTaskForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=h(form.getFdName())%></title>
</head>
<body>
	<table id="view" border="1">
		<tr><th>名称</th><td><%=h(form.getFdName())%></td></tr>
		<tr><th>扩展</th><td><%=h(form.getFdUuid())%></td></tr>
		<tr><th>说明</th><td><%=h(form.getFdDescription())%></td></tr>
		<tr><th>状态</th><td id="fdStatus"><%=h(form.getFdStatus())%></td></tr>
		<tr><th>结果</th><td><%=h(form.getFdResult())%></td></tr>
		<tr><th>详情</th><td><%=h(form.getFdDetails())%></td></tr>
		<tr><th>运行时间</th><td><%=h(form.getFdRunTime())%></td></tr>
	</table>
</body>
</html>
