<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil,com.selnotix.kmss.common.model.IBaseModel,com.sunbor.web.tag.Page"%>
<%-- The comments or reads of a shared document (queryPage). --%>
<% Page queryPage = (Page) request.getAttribute("queryPage"); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>YworkDocRead</title></head>
<body>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty">-</p>
	<% } else { %>
	<ul id="list">
		<% for (Object o : queryPage.getList()) { %>
		<li><%=StringUtil.XMLEscape(String.valueOf(((IBaseModel) o).getFdId()))%></li>
		<% } %>
	</ul>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
