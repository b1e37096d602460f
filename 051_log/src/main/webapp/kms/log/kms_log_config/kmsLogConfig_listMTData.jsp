<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%-- The months that have a log table (fdMonthInfoStr, ";"-joined), posted back changed to updateMTData2. --%>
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
<head><meta charset="UTF-8"><title>monthly tables</title></head>
<body>
	<form method="post" action="<%=request.getContextPath()%>/kms/log/kms_log_config/kmsLogConfig.do">
		<input type="hidden" name="method" value="updateMTData2">
		<p><textarea name="fdMonthInfoStr" id="fdMonthInfoStr"><%=h(request.getAttribute("fdMonthInfoStr"))%></textarea></p>
		<p><input type="submit"></p>
	</form>
</body>
</html>
