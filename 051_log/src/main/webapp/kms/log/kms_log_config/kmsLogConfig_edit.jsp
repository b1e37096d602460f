<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,java.util.List"%>
<%@ page import="com.selnotix.kmss.kms.log.model.KmsLogGenerateRule"%>
<%-- The log types grouped by module (kmsLogTypes) and whether the log is initialised (isInit); posts the chosen types' ids (fdKmsLogTypes, ";"-joined) to update. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-log");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	List<?> groups = (List<?>) request.getAttribute("kmsLogTypes");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.kmsLogGenerateRule")%></title></head>
<body>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<p>isInit <span id="isInit"><%=h(request.getAttribute("isInit"))%></span></p>
	<form method="post" action="<%=request.getContextPath()%>/kms/log/kms_log_config/kmsLogConfig.do">
		<input type="hidden" name="method" value="update">
		<% if (groups != null) for (Object g : groups) { List<?> rules = (List<?>) g; %>
		<ul>
			<% for (Object r : rules) { KmsLogGenerateRule rule = (KmsLogGenerateRule) r; %>
			<li id="<%=h(rule.getFdId())%>"><%=h(rule.getFdModuleName())%>: <%=h(rule.getText())%></li>
			<% } %>
		</ul>
		<% } %>
		<p><label>fdKmsLogTypes <input type="text" name="fdKmsLogTypes"></label></p>
		<p><input type="submit"></p>
	</form>
</body>
</html>
