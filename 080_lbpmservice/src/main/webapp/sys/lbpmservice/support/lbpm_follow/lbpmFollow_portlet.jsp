<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="java.util.Map,com.sunbor.web.tag.Page"%>
<%@ page import="com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess"%>
<%-- The processes the user follows (queryPage), with each document's subject (already escaped) and link. --%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
	Map<String, String> subjects = (Map<String, String>) request.getAttribute("subjectMap");
	Map<String, String> urls = (Map<String, String>) request.getAttribute("urltMap");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>LbpmFollow</title></head>
<body>
	<ul id="list">
	<% for (Object o : queryPage.getList()) {
		LbpmProcess p = (LbpmProcess) o; %>
		<li id="<%=p.getFdId()%>"><a href="<%=request.getContextPath()%><%=urls.get(p.getFdId()) == null ? "" : urls.get(p.getFdId())%>"><%=subjects.get(p.getFdId())%></a></li>
	<% } %>
	</ul>
</body>
</html>
