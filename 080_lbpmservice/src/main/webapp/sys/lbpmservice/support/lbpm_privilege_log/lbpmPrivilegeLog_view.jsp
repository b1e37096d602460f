<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmPrivilegeLogForm"%>
<%-- One privileged operation on a process. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	LbpmPrivilegeLogForm form = (LbpmPrivilegeLogForm) request.getAttribute("lbpmPrivilegeLogForm");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>LbpmPrivilegeLogForm</title></head>
<body>
	<p>fdName: <span id="fdName"><%=h(form.getFdName())%></span></p>
	<p>fdSubject: <span id="fdSubject"><%=h(form.getFdSubject())%></span></p>
	<p>fdModuleName: <span id="fdModuleName"><%=h(form.getFdModuleName())%></span></p>
	<p>fdActionName: <span id="fdActionName"><%=h(form.getFdActionName())%></span></p>
	<p>fdActionInfo: <span id="fdActionInfo"><%=h(form.getFdActionInfo())%></span></p>
	<p>fdHandlerName: <span id="fdHandlerName"><%=h(form.getFdHandlerName())%></span></p>
	<p>fdCurrDept: <span id="fdCurrDept"><%=h(form.getFdCurrDept())%></span></p>
	<p>fdIpAddr: <span id="fdIpAddr"><%=h(form.getFdIpAddr())%></span></p>
	<p>fdCreateTime: <span id="fdCreateTime"><%=h(form.getFdCreateTime())%></span></p>
</body>
</html>
