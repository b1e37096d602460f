<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.appconfig.forms.SysAppConfigForm"%>
<%-- The notify settings (SysNotifyConfig, edited through the notify config action that forwarded here). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-notify");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
	static final String[] KEYS = { "fdDisplayAppName", "fdDisplayAppNameHome", "fdClDayToView", "fdClDayTodo",
			"fdClDayViewed", "fdClDayDone", "notifyQueueThreadPoolSize", "notifyExtendQueueThreadPoolSize",
			"notifyAutoRefreshTime", "notifyCrashTargetIds", "generalDefaultNotifyType" };
%>
<%
	SysAppConfigForm settings = (SysAppConfigForm) request.getAttribute("sysAppConfigForm");
	String action = (String) request.getAttribute("javax.servlet.forward.request_uri");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("sysNotifyTodo.param.config")%></title>
</head>
<body>
	<h1><%=msg("sysNotifyTodo.param.config")%></h1>
	<form method="post" action="<%=h(action)%>">
		<input type="hidden" name="method" value="update">
		<input type="hidden" name="modelName" value="com.selnotix.kmss.sys.notify.model.SysNotifyConfig">
		<% for (String key : KEYS) { %>
		<p><label><%=msg("sysNotifyConfig." + key)%> <input type="text" name="value(<%=key%>)" value="<%=h(settings.getValue(key))%>"></label></p>
		<% } %>
		<p><input type="submit" value="<%=msg("sysNotify.button.save")%>"></p>
	</form>
</body>
</html>
