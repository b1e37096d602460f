<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%-- How long a hit's snapshot may be (SnapshotMaxLength); posts to method=save. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-ftsearch-expand");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("sysFtsearch.snapshotConfig")%></title>
</head>
<body>
	<h1><%=msg("sysFtsearch.snapshotConfig")%></h1>
	<form method="post" action="<%=request.getContextPath()%>/sys/ftsearch/expand/sys_ftsearch_snapshot_config/sysFtsearchSnapshotConfig.do">
		<input type="hidden" name="method" value="save">
		<p><label><%=msg("sysFtsearch.snapshotMaxLength")%> <input type="text" name="SnapshotMaxLength" value="<%=h(request.getAttribute("SnapshotMaxLength"))%>"></label></p>
		<p><input type="submit" value="<%=msg("sysFtsearch.button.save")%>"></p>
	</form>
</body>
</html>
