<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%-- Stand-in (stubs/) for the signing page of the signature provider CFCATS, which is not here: it shows the
     signing request a document hands the provider (signData) as the form a signing server would take. --%>
<%
	Object data = request.getAttribute("signData");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>CFCA</title>
</head>
<body>
	<form id="signForm" method="post">
		<textarea name="signData" id="signData"><%=data == null ? "" : StringUtil.XMLEscape(data.toString())%></textarea>
	</form>
</body>
</html>
