<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmmonitor.forms.InterfacelogForm"%>
<%-- One call of a process to another system: what went out, what came back. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-lbpmmonitor");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	InterfacelogForm form = (InterfacelogForm) request.getAttribute("interfacelogForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.interfacelog")%></title>
</head>
<body>
	<h1 id="transferSystem"><%=h(form.getTransferSystem())%></h1>
	<p><%=msg("interfacelog.interfaceAddress")%>: <span id="interfaceAddress"><%=h(form.getInterfaceAddress())%></span></p>
	<p><%=msg("interfacelog.transferDesc")%>: <span id="transferDesc"><%=h(form.getTransferDesc())%></span></p>
	<p><%=msg("interfacelog.formOutGoingparam")%>: <span id="formOutGoingparam"><%=h(form.getFormOutGoingparam())%></span></p>
	<p><%=msg("interfacelog.formReturnParam")%>: <span id="formReturnParam"><%=h(form.getFormReturnParam())%></span></p>
	<p><%=msg("interfacelog.transferResult")%>: <span id="transferResult"><%=h(form.getTransferResult())%></span></p>
	<p><%=msg("interfacelog.excutTime")%>: <%=h(form.getExcutBeginTime())%> - <%=h(form.getExcutEntTime())%> (<%=h(form.getTimeConsuming())%>)</p>
</body>
</html>
