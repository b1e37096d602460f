<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%-- The current handler's signing link on the e-signature channel (eqbSignUrl; empty for anyone else). --%>
<%
	Object url = request.getAttribute("eqbSignUrl");
	String link = url == null ? "" : StringUtil.XMLEscape(url.toString());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=ResourceUtil.getString("kmImissiveOutSign.eqbSign", "km-imissive")%></title>
</head>
<body>
	<h1><%=ResourceUtil.getString("kmImissiveOutSign.eqbSign", "km-imissive")%></h1>
	<a id="eqbSignUrl" href="<%=link%>"><%=link%></a>
</body>
</html>
