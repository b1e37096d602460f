<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.appconfig.forms.SysAppConfigForm"%>
<%-- The switches of the learning services (LserviceConfig, edited through the application config action that
     forwarded here). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-lservice");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysAppConfigForm settings = (SysAppConfigForm) request.getAttribute("sysAppConfigForm");
	String action = (String) request.getAttribute("javax.servlet.forward.request_uri");
	String[] keys = { "kmss.lservice.auth.enabled", "kmss.lservice.readers.enabled", "kmss.lservice.refs.enabled",
			"kmss.lservice.refs.agenda" };
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("lserviceConfig.setting")%></title>
</head>
<body>
	<h1><%=msg("lserviceConfig.setting")%></h1>
	<form method="post" action="<%=h(action)%>">
		<input type="hidden" name="method" value="update">
		<input type="hidden" name="modelName" value="com.selnotix.kmss.kms.lservice.config.LserviceConfig">
		<% for (String key : keys) { %>
		<p><label><%=msg(key)%> <input type="text" name="value(<%=key%>)" value="<%=h(settings.getValue(key))%>"></label></p>
		<% } %>
		<p><input type="submit" value="<%=msg("lserviceConfig.save")%>"></p>
	</form>
</body>
</html>
