<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="java.util.List,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmservice.support.model.LbpmUsage"%>
<%-- The user's own usual opinions (list). --%>
<%
	List<LbpmUsage> list = (List<LbpmUsage>) request.getAttribute("list");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>LbpmUsage</title></head>
<body>
	<ul id="list">
	<% for (LbpmUsage u : list) { %>
		<li id="<%=u.getFdId()%>"><%=StringUtil.XMLEscape(u.getFdUsageContent())%></li>
	<% } %>
	</ul>
</body>
</html>
