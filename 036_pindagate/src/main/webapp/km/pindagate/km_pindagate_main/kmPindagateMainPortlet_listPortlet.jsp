<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.pindagate.model.KmPindagateMain,com.sunbor.web.tag.Page"%>
<%-- The surveys of the portlet (queryPage). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<% Page queryPage = (Page) request.getAttribute("queryPage"); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>listPortlet</title></head>
<body>
	<ul id="list">
		<% for (Object o : queryPage.getList()) { %>
		<li><%=h(o instanceof KmPindagateMain ? ((KmPindagateMain) o).getDocSubject() : o)%></li>
		<% } %>
	</ul>
</body>
</html>
