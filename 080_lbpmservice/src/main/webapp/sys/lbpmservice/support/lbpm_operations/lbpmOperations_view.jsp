<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmOperationsForm"%>
<%-- One operation of a node type. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-lbpmservice");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/lbpmservice/support/lbpm_operations/lbpmOperations.do";
	LbpmOperationsForm f = (LbpmOperationsForm) request.getAttribute("lbpmOperationsForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.lbpmOperations")%></title>
</head>
<body>
	<h1><%=msg("table.lbpmOperations")%></h1>
	<table border="1">
		<tr><th><%=msg("lbpmOperations.fdOperName")%></th><td id="fdOperName"><%=h(f.getFdOperName())%></td></tr>
		<tr><th><%=msg("lbpmOperations.fdOperType")%></th><td id="fdOperType"><%=h(f.getFdOperType())%></td></tr>
		<tr><th><%=msg("lbpmOperations.fdHandlerType")%></th><td id="fdHandlerType"><%=h(f.getFdHandlerType())%></td></tr>
		<tr><th><%=msg("lbpmOperations.fdOrder")%></th><td id="fdOrder"><%=h(f.getFdOrder())%></td></tr>
		<tr><th><%=msg("lbpmOperations.fdOperator")%></th><td id="fdOperator"><%=h(f.getFdOperatorName())%></td></tr>
	</table>
	<p><a href="<%=action%>?method=edit&fdId=<%=h(f.getFdId())%>"><%=msg("button.edit")%></a>
		<a href="<%=action%>?method=delete&fdId=<%=h(f.getFdId())%>"><%=msg("button.delete")%></a></p>
</body>
</html>
