<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.appconfig.forms.SysAppConfigForm"%>
<%-- The login settings (LoginConfig): every stored value as a field of the form. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-profile");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysAppConfigForm settings = (SysAppConfigForm) request.getAttribute("sysAppConfigForm");
	String action = (String) request.getAttribute("javax.servlet.forward.request_uri");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("sysProfile.loginConfig")%></title>
</head>
<body>
	<h1><%=msg("sysProfile.loginConfig")%></h1>
	<form method="post" action="<%=h(action)%>">
		<input type="hidden" name="method" value="update">
		<input type="hidden" name="modelName" value="com.selnotix.kmss.sys.profile.model.LoginConfig">
		<% for (Object key : settings.getMap().keySet()) { %>
		<p><label><%=h(key)%> <input type="text" name="value(<%=h(key)%>)" value="<%=h(settings.getValue(key.toString()))%>"></label></p>
		<% } %>
		<p><input type="submit" value="<%=msg("sysProfile.button.save")%>"></p>
	</form>
</body>
</html>
