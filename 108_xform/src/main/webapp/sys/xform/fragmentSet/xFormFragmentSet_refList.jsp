<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil,java.util.Map"%>
<%@ page import="com.selnotix.kmss.sys.xform.base.model.SysFormTemplateHistory,com.sunbor.web.tag.Page"%>
<%-- The template editions that took a fragment set in: the document, edition, link and synchronising state of each. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
	Map<?, ?> subjects = (Map<?, ?>) request.getAttribute("subjectMap"), versions = (Map<?, ?>) request.getAttribute("versionMap"),
			urls = (Map<?, ?>) request.getAttribute("urlMap"), states = (Map<?, ?>) request.getAttribute("statusMap");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>refList</title></head>
<body>
	<table id="list" border="1">
		<% for (Object o : queryPage.getList()) {
			String id = ((SysFormTemplateHistory) o).getFdId(); %>
		<tr>
			<td><a href="<%=request.getContextPath()%><%=h(urls.get(id))%>"><%=subjects.get(id)%></a></td>
			<td><%=h(versions.get(id))%></td>
			<td class="status"><%=h(states.get(id))%></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
</body>
</html>
