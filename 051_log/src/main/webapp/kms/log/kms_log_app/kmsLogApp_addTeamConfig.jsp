<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%-- The times of the log's synchronising: the log's last update, the organisation's (posted to addTeamInfo) and the evaluation's. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-log");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.kmsLogApp")%></title></head>
<body>
	<p>oldDateStr <span id="oldDateStr"><%=h(request.getAttribute("oldDateStr"))%></span></p>
	<p>fdCalcCfgTime <span id="fdCalcCfgTime"><%=h(request.getAttribute("fdCalcCfgTime"))%></span></p>
	<form method="post" action="<%=request.getContextPath()%>/kms/log/kms_log_app/kmsLogApp.do">
		<input type="hidden" name="method" value="addTeamInfo">
		<p><label>fdAddTeamTime <input type="text" name="fdAddTeamTime" value="<%=h(request.getAttribute("fdAddTeamTime"))%>"></label></p>
		<p><input type="submit"></p>
	</form>
</body>
</html>
