<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%-- Who has read a document: their names (fdReaderNameList) and how many (fdReadNameCount). --%>
<%
	Object names = request.getAttribute("fdReaderNameList"), count = request.getAttribute("fdReadNameCount");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>readers</title>
</head>
<body>
	<p><span id="fdReadNameCount"><%=count == null ? "0" : count%></span>: <span id="fdReaderNameList"><%=names == null ? "" : StringUtil.XMLEscape(names.toString())%></span></p>
</body>
</html>
