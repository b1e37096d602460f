<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.common.model.IBaseModel,com.sunbor.web.tag.Page"%>
<%-- The documents whose form data was kept with one edition of a form (queryPage), linked to their page (actionUrl). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
	String actionUrl = request.getContextPath() + request.getAttribute("actionUrl");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>historyRefMainList</title></head>
<body>
	<p id="updateWarning"><%=h(request.getAttribute("updateWarning"))%></p>
	<table id="list" border="1">
		<% for (Object o : queryPage.getList()) {
			IBaseModel m = (IBaseModel) o; %>
		<tr><td><a href="<%=actionUrl%>?method=view&fdId=<%=h(m.getFdId())%>"><%=h(m.getFdId())%></a></td></tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
</body>
</html>
