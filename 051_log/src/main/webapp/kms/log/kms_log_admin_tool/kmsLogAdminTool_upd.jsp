<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%-- The admin tool (toQueryLogUpd): the marks of earlier runs (fdUsedMark, ";"-separated) and the run that updates the documents from the log of a time range. --%>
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
<head>
<meta charset="UTF-8">
<title><%=msg("kmsLogAdminTool.updateDocByLog")%></title>
</head>
<body>
	<h1><%=msg("kmsLogAdminTool.updateDocByLog")%></h1>
	<p><%=msg("kmsLogAdminTool.fdUsedMark")%> <span id="fdUsedMark"><%=h(request.getAttribute("fdUsedMark"))%></span></p>
	<form method="post" action="<%=request.getContextPath() + "/kms/log/kms_log_admin_tool/kmsLogAdminTool.do"%>">
		<input type="hidden" name="method" value="updateDocByLog">
		<p><label><%=msg("kmsLogAdminTool.fdMark")%> <input type="text" name="fdMark"></label></p>
		<p><label><%=msg("kmsLogAdminTool.fdStartTime")%> <input type="text" name="fdStartTime"></label></p>
		<p><label><%=msg("kmsLogAdminTool.fdEndTime")%> <input type="text" name="fdEndTime"></label></p>
		<p><input type="submit" value="<%=msg("kmsLog.button.save")%>"></p>
	</form>
</body>
</html>
