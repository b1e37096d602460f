<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.common.forms.IExtendForm"%>
<%-- The document of a process (viewProcess, editProcess): its form, left under the name formName. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String formName = (String) request.getAttribute("formName");
	IExtendForm f = formName == null ? null : (IExtendForm) request.getAttribute(formName);
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=h(formName)%></title>
</head>
<body>
	<h1 id="formName"><%=h(formName)%></h1>
	<p id="fdId"><%=f == null ? "" : h(f.getFdId())%></p>
</body>
</html>
