<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.selnotix.kmss.util.DateUtil"%>
<%@ page import="com.selnotix.kmss.sys.appconfig.forms.SysAppConfigForm"%>
<%-- The short message settings (SysSmsConfig, edited through the application config action that
     forwarded here): default text, monthly upper limit, gateway address, clean-up periods. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-sms");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysAppConfigForm settings = (SysAppConfigForm) request.getAttribute("sysAppConfigForm");
	String action = (String) request.getAttribute("javax.servlet.forward.request_uri");
	String[] keys = { "fdContent", "fdUpperLimit", "fdDns", "fdCorpID", "fdTimeOut", "fdDeleteTime", "fdDeleteFailureTime" };
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("sysSmsConfig.setting")%></title>
</head>
<body>
	<h1><%=msg("sysSmsConfig.setting")%></h1>
	<form method="post" action="<%=h(action)%>">
		<input type="hidden" name="method" value="update">
		<input type="hidden" name="modelName" value="com.selnotix.kmss.sys.sms.model.SysSmsConfig">
		<% for (String key : keys) { %>
		<p><label><%=msg("sysSmsConfig." + key)%> <input type="text" name="value(<%=key%>)" value="<%=h(settings.getValue(key))%>"></label></p>
		<% } %>
		<p><input type="submit" value="<%=msg("button.save")%>"></p>
	</form>
</body>
</html>
