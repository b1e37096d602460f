<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.appconfig.forms.SysAppConfigForm"%>
<%-- Where the behaviour-analysis server is and its key (BehaviorSettingConfig). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-profile-behavior");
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
<title><%=msg("appConfig.BehaviorSettingConfig")%></title>
</head>
<body>
	<h1><%=msg("appConfig.BehaviorSettingConfig")%></h1>
	<form method="post" action="<%=h(action)%>">
		<input type="hidden" name="method" value="update">
		<input type="hidden" name="modelName" value="com.selnotix.kmss.sys.profile.behavior.model.BehaviorSettingConfig">
		<p><label><%=msg("sys.profile.behavior.behaviorDNS")%> <input type="text" name="value(behaviorDNS)" value="<%=h(settings.getValue("behaviorDNS"))%>"></label></p>
		<p><label><%=msg("sys.profile.behavior.behaviorPWD")%> <input type="password" name="value(behaviorPWD)" value=""></label></p>
		<p><input type="submit" value="OK"></p>
	</form>
</body>
</html>
