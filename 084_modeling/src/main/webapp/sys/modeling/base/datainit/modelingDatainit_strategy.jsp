<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%-- The applications already here (same or other version): each is given a strategy, posted to startImportWithStrategy. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/modeling/base/modelingDatainitMain.do?method=startImportWithStrategy";
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>import</title></head>
<body>
	<pre id="checkSrategy"><%=h(request.getAttribute("checkSrategy"))%></pre>
	<pre id="appAuthMap"><%=h(request.getAttribute("appAuthMap"))%></pre>
	<form method="post" action="<%=action%>">
		<input type="text" name="strategys">
		<input type="submit">
	</form>
</body>
</html>
