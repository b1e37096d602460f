<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.elec.core.certification.ICertificationModel,com.sunbor.web.tag.Page"%>
<%-- The certificates of the certification provider (queryPage), by keyword, range, type, status and organisation code. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<% Page queryPage = (Page) request.getAttribute("queryPage"); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>fdCaInfo</title></head>
<body>
	<table id="list" border="1">
		<% for (Object o : queryPage.getList()) {
			ICertificationModel cert = (ICertificationModel) o; %>
		<tr><td><%=h(cert.getFdId())%></td><td><%=h(cert.getFdName())%></td></tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
</body>
</html>
