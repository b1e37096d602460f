<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.appconfig.forms.SysAppConfigForm"%>
<%-- The settings of the audit logs (SysAuditlogConfig, edited through the application config action
     that forwarded here): whether they are written, and after how long they go to a backup table. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-auditlog");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysAppConfigForm settings = (SysAppConfigForm) request.getAttribute("sysAppConfigForm");
	// the action that forwarded here saves the settings too
	String action = (String) request.getAttribute("javax.servlet.forward.request_uri");
	boolean on = !"false".equals(settings.getValue("auditLogSwitch"));
	Object interval = settings.getValue("backupInterval") == null ? "1" : settings.getValue("backupInterval");
	boolean month = "2".equals(settings.getValue("backupUnit"));
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("sysAuditlog.setting")%></title>
</head>
<body>
	<h1><%=msg("sysAuditlog.setting")%></h1>
	<form method="post" action="<%=h(action)%>">
		<input type="hidden" name="method" value="update">
		<input type="hidden" name="modelName" value="com.selnotix.kmss.sys.auditlog.model.SysAuditlogConfig">
		<p><label><%=msg("sysAuditlog.auditLogSwitch")%> <select name="value(auditLogSwitch)">
			<option value="true"<%=on ? " selected" : ""%>>✓</option>
			<option value="false"<%=on ? "" : " selected"%>>✗</option>
		</select></label></p>
		<p><label><%=msg("sysAuditlog.backupInterval")%> <input type="text" name="value(backupInterval)" value="<%=h(interval)%>"></label>
			<select name="value(backupUnit)">
				<option value="1"<%=month ? "" : " selected"%>><%=msg("sysAuditlog.backupUnit.1")%></option>
				<option value="2"<%=month ? " selected" : ""%>><%=msg("sysAuditlog.backupUnit.2")%></option>
			</select></p>
		<p><input type="submit" value="<%=msg("sysAuditlog.button.save")%>"></p>
	</form>
</body>
</html>
