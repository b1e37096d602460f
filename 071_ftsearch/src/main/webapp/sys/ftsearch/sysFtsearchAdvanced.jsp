<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil,java.util.List,java.util.Map"%>
<%-- The advanced search's modules: those not chosen by the administrator (entriesConfig) and all of them (entriesDesign). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
	static String items(Object list) {
		StringBuilder sb = new StringBuilder();
		if (list != null) for (Object o : (List<?>) list) {
			Map<?, ?> m = (Map<?, ?>) o;
			sb.append("<li value=\"").append(h(m.get("modelName"))).append("\">").append(h(m.get("title"))).append("</li>");
		}
		return sb.toString();
	}
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>advanced search</title>
</head>
<body>
	<input type="text" name="queryString" value="<%=h(request.getAttribute("queryString"))%>">
	<p id="entriesConfigName"><%=h(request.getAttribute("entriesConfigName"))%></p>
	<ul id="entriesConfig" title="<%=h(request.getAttribute("entriesConfigCount"))%>"><%=items(request.getAttribute("entriesConfig"))%></ul>
	<ul id="entriesDesign" title="<%=h(request.getAttribute("entriesDesignCount"))%>"><%=items(request.getAttribute("entriesDesign"))%></ul>
</body>
</html>
