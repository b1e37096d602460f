<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.appconfig.forms.SysAppConfigForm"%>
<%-- The sensitive words (their own record, fdSensitiveWord) and when forms check them (SysCommonSensitiveConfig). --%>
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
<title><%=msg("appConfig.SysCommonSensitiveConfig")%></title>
</head>
<body>
	<h1><%=msg("appConfig.SysCommonSensitiveConfig")%></h1>
	<form method="post" action="<%=h(action)%>">
		<input type="hidden" name="method" value="update">
		<input type="hidden" name="modelName" value="com.selnotix.kmss.sys.profile.model.SysCommonSensitiveConfig">
		<p><label><%=msg("sysProfile.sensitive.words")%> <textarea name="value(fdSensitiveWord)"><%=h(request.getAttribute("fdSensitiveWord"))%></textarea></label></p>
		<p><label><%=msg("sysProfile.sensitive.isSensitiveCheck")%> <input type="text" name="value(isSensitiveCheck)" value="<%=h(settings.getValue("isSensitiveCheck"))%>"></label></p>
		<p><label><%=msg("sysProfile.sensitive.moduleConfig")%> <input type="text" name="value(moduleConfig)" value="<%=h(settings.getValue("moduleConfig"))%>"></label></p>
		<p><input type="submit" value="<%=msg("sysProfile.button.save")%>"></p>
	</form>
</body>
</html>
