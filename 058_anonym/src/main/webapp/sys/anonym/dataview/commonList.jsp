<%@ page pageEncoding="UTF-8" trimDirectiveWhitespaces="true"%>
<%@ include file="/sys/anonym/resource/page.jspf"%>
<%@ page import="com.selnotix.kmss.sys.anonym.model.SysAnonymCommon,com.sunbor.web.tag.Page"%>
<%-- The published documents of dataList: the JSON (result) of a portlet format, or for the table
     format (listTable) the page of copies (queryPage). --%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
	if (queryPage == null) {
		response.setContentType("application/json; charset=UTF-8");
		Object result = request.getAttribute("result");
		out.print(result == null ? "[]" : result.toString());
		return;
	}
	response.setContentType("text/html; charset=UTF-8");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.sysAnonymCommon")%></title></head>
<body>
	<table id="list" border="1">
		<% for (Object o : queryPage.getList()) {
			SysAnonymCommon common = (SysAnonymCommon) o; %>
		<tr><td><a href="<%=request.getContextPath()%>/sys/anonym/sysAnonymData.do?method=dataView&fdId=<%=h(common.getFdAnonymId())%>"><%=h(common.getFdName())%></a></td>
			<td><%=h(common.getDocAuthorName())%></td></tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
</body>
</html>
