<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.imissive.forms.KmImissiveSignMainForm"%>
<%-- A signed document printed for its file, with its approval notes or without (saveApproval). --%>
<%
	KmImissiveSignMainForm form = (KmImissiveSignMainForm) request.getAttribute("kmImissiveSignMainForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>print</title>
</head>
<body>
	<h1 id="docSubject"><%=StringUtil.XMLEscape(String.valueOf(form.getDocSubject()))%></h1>
	<p id="saveApproval"><%=request.getAttribute("saveApproval")%></p>
</body>
</html>
