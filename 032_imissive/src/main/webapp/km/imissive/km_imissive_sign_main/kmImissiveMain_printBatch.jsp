<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil,java.util.List,org.apache.commons.beanutils.PropertyUtils"%>
<%-- Documents printed together: the sent, received and signed ones chosen, each by its subject. --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>print</title>
</head>
<body>
	<% for (String kind : new String[] { "kmSendFormList", "kmReceiveFormList", "kmSignFormList" }) {
		List<?> forms = (List<?>) request.getAttribute(kind); %>
	<ul id="<%=kind%>">
		<% if (forms != null) for (Object form : forms) { %>
		<li><%=StringUtil.XMLEscape(String.valueOf(PropertyUtils.getProperty(form, "docSubject")))%></li>
		<% } %>
	</ul>
	<% } %>
</body>
</html>
