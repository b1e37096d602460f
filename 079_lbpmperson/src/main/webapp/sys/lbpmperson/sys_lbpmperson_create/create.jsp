<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil"%>
<%-- Creating a document: the templates used recently and most often (loaded from listUsual). --%>
<% String action = request.getContextPath() + "/sys/lbpmperson/sys_lbpmperson_create/sysLbpmPersonCreate.do"; %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=ResourceUtil.getString("lbpmperson.createDoc", "sys-lbpmperson")%></title>
</head>
<body>
	<h1><%=ResourceUtil.getString("lbpmperson.createDoc", "sys-lbpmperson")%></h1>
	<p><a id="recent" href="<%=action%>?method=listUsual"><%=ResourceUtil.getString("lbpmperson.createDoc.recent", "sys-lbpmperson")%></a>
		<a id="frequent" href="<%=action%>?method=listUsual&type=frequent"><%=ResourceUtil.getString("lbpmperson.createDoc.frequent", "sys-lbpmperson")%></a></p>
</body>
</html>
