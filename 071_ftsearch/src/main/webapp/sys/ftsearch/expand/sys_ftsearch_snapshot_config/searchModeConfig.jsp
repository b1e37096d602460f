<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%-- How the words of a search are joined by default (or / and); posts to method=saveSearchModeconfig. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-ftsearch-expand");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<% String mode = (String) request.getAttribute("defaultFtsearchModeConfig"); %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("sysFtsearch.defaultModeConfigInfo")%></title>
</head>
<body>
	<h1><%=msg("sysFtsearch.defaultModeConfigInfo")%></h1>
	<form method="post" action="<%=request.getContextPath()%>/sys/ftsearch/expand/sys_ftsearch_snapshot_config/sysFtsearchSnapshotConfig.do">
		<input type="hidden" name="method" value="saveSearchModeconfig">
		<select name="defaultFtSearchModeConfigVal">
			<option value="or"<%="or".equals(mode) ? " selected" : ""%>>or</option>
			<option value="and"<%="and".equals(mode) ? " selected" : ""%>>and</option>
		</select>
		<p><input type="submit" value="<%=msg("sysFtsearch.button.save")%>"></p>
	</form>
</body>
</html>
