<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="java.util.Map,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.xform.base.model.SysFormTemplate,com.sunbor.web.tag.Page"%>
<%-- The templates whose form takes a common template (queryPage), with their document's subject (subjectMap). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
	Map subjectMap = (Map) request.getAttribute("subjectMap");
	String actionUrl = request.getContextPath() + request.getAttribute("actionUrl");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>refList</title></head>
<body>
	<table id="list" border="1">
		<% for (Object o : queryPage.getList()) {
			SysFormTemplate t = (SysFormTemplate) o; %>
		<tr>
			<td><a href="<%=actionUrl%>?method=view&fdId=<%=h(t.getFdModelId())%>"><%=subjectMap.get(t.getFdId())%></a></td>
			<td><%=h(t.getFdName())%></td>
			<td><%=h(t.getFdTemplateEdition())%></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
</body>
</html>
