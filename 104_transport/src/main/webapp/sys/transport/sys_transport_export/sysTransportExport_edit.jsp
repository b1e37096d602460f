<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.transport.form.SysTransportExportForm"%>
<%-- An export setting: view, or a form (add: save; edit: update). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-transport");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysTransportExportForm form = (SysTransportExportForm) request.getAttribute("sysTransportExportForm");
	String method = form.getMethod_GET();
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysTransportExportConfig")%></title>
</head>
<body>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/transport/sys_transport_export/sysTransportExport.do">
		<input type="hidden" name="method" value="<%="add".equals(method) ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(method)%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("sysTransport.fdName")%> <input type="text" name="fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label><%=msg("sysTransport.fdModelName")%> <input type="text" name="fdModelName" value="<%=h(form.getFdModelName())%>"></label></p>
		<% if (!"view".equals(method)) { %><p><input type="submit" value="<%=msg("sysTransport.button.save")%>"></p><% } %>
	</form>
</body>
</html>
