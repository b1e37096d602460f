<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmOperationsForm"%>
<%-- A new (add: save) or an existing (edit: update) operation of a node type. --%>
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
	boolean add = "add".equals(f.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.lbpmOperations")%></title>
</head>
<body>
	<h1><%=msg("table.lbpmOperations")%></h1>
	<form method="post" action="<%=action%>">
		<input type="hidden" name="method" value="<%=add ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(f.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(f.getFdId())%>">
		<p><label><%=msg("lbpmOperations.fdOperName")%> <input type="text" name="fdOperName" value="<%=h(f.getFdOperName())%>"></label></p>
		<p><label><%=msg("lbpmOperations.fdOperType")%> <input type="text" name="fdOperType" value="<%=h(f.getFdOperType())%>"></label></p>
		<p><label><%=msg("lbpmOperations.fdHandlerType")%> <input type="text" name="fdHandlerType" value="<%=h(f.getFdHandlerType())%>"></label></p>
		<p><label><%=msg("lbpmOperations.fdOrder")%> <input type="text" name="fdOrder" value="<%=h(f.getFdOrder())%>"></label></p>
		<p><label><%=msg("lbpmOperations.fdOperator")%> <input type="text" name="fdOperatorId" value="<%=h(f.getFdOperatorId())%>"></label></p>
		<p><input type="submit" value="<%=msg("button.save")%>"></p>
	</form>
</body>
</html>
