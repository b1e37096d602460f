<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil,com.selnotix.kmss.sys.appconfig.forms.SysAppConfigForm"%>
<%-- The settings of the collaboration threads (KmCollaborateConfig, edited through the application
     config action that forwarded here, which saves them too). --%>
<%!
	static final String[] KEYS = { "defaultNotifyType", "defaultReply", "fdIsEdit", "defaultComNums", "defaultDays" };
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
<head><meta charset="UTF-8"><title>KmCollaborateConfig</title></head>
<body>
	<form method="post" action="<%=h(action)%>">
		<input type="hidden" name="method" value="update">
		<input type="hidden" name="modelName" value="com.selnotix.kmss.km.collaborate.model.KmCollaborateConfig">
		<% for (String key : KEYS) { %>
		<p><label><%=key%> <input type="text" name="value(<%=key%>)" value="<%=h(settings.getValue(key))%>"></label></p>
		<% } %>
		<p><input type="submit" value="save"></p>
	</form>
</body>
</html>
