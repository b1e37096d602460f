<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%-- The documents most like a document (simDoc: a list of maps). --%>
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
<title><%=msg("sysFtsearch.simDoc")%></title>
</head>
<body>
	<h1><%=msg("sysFtsearch.simDoc")%></h1>
	<ul id="simDoc">
		<% java.util.List<?> docs = (java.util.List<?>) request.getAttribute("simDoc");
		if (docs != null) for (Object d : docs) { %><li><%=h(d)%></li><% } %>
	</ul>
</body>
</html>
