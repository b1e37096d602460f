<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%-- An application's mobile home page: its application's name and its design (designCfg). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=h(request.getAttribute("appName"))%></title></head>
<body>
	<h1 id="appName"><%=h(request.getAttribute("appName"))%></h1>
	<p id="fdMobileId"><%=h(request.getAttribute("fdMobileId"))%></p>
	<pre id="designCfg"><%=h(request.getAttribute("designCfg"))%></pre>
</body>
</html>
