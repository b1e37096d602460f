<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.auditlog.forms.SysAuditlogForm"%>
<%-- One audit log (sysAuditlogForm); _fdModuleName and _fdModelUrl come from the data dictionary. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-auditlog");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysAuditlogForm log = (SysAuditlogForm) request.getAttribute("sysAuditlogForm");
	Object moduleName = request.getAttribute("_fdModuleName");
	Object modelUrl = request.getAttribute("_fdModelUrl");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysAuditlog")%></title>
</head>
<body>
	<h1><%=msg("table.sysAuditlog")%></h1>
	<table border="1">
		<tr><th><%=msg("sysAuditlog.fdSubject")%></th><td id="fdSubject"><%=h(log.getFdSubject())%></td></tr>
		<tr><th><%=msg("sysAuditlog.fdOptType")%></th><td id="fdOptType"><%=StringUtil.isNull(log.getFdOptType()) ? "" : msg("sysAuditlog.fdOptType." + log.getFdOptType())%></td></tr>
		<tr><th><%=msg("sysAuditlog.fdOperator")%></th><td id="fdOperator"><%=h(log.getFdOperator())%></td></tr>
		<tr><th><%=msg("sysAuditlog.fdIp")%></th><td id="fdIp"><%=h(log.getFdIp())%></td></tr>
		<tr><th><%=msg("sysAuditlog.fdCreateTime")%></th><td id="fdCreateTime"><%=h(log.getFdCreateTime())%></td></tr>
		<tr><th><%=msg("sysAuditlog.fdModelName")%></th><td id="fdModelName"><%=h(moduleName == null ? log.getFdModelName() : moduleName)%></td></tr>
		<% if (modelUrl != null) { %>
		<tr><th><%=msg("sysAuditlog.fdModelUrl")%></th><td><a id="fdModelUrl" href="<%=request.getContextPath()%><%=h(modelUrl)%>"><%=h(log.getFdModelId())%></a></td></tr>
		<% } %>
	</table>
	<p><a href="<%=request.getContextPath()%>/sys/auditlog/sys_auditlog/sysAuditlog.do?method=list&amp;q.fdbuckupTime=<%=h(StringUtil.isNull(log.getFdBackUpKey()) ? "0" : log.getFdBackUpKey())%>"><%=msg("table.sysAuditlog")%></a></p>
</body>
</html>
