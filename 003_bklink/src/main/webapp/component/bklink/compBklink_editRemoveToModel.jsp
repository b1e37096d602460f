<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%-- The record the back-links of modelName are moved to, picked by its id. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "component-bklink");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("compBklink.removeTo")%></title>
</head>
<body>
	<p><label><%=msg("compBklink.removeTo")%> <input type="text" id="removeTo" name="fdRemoveToModelId"></label>
		<span id="modelName"><%=h(request.getParameter("fdModelName"))%></span></p>
</body>
</html>
