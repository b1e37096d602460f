<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="java.util.Map,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.xform.base.model.SysFormMainDataCited,com.sunbor.web.tag.Page"%>
<%-- The form templates that use a main data record (queryPage), with their module, subject, creator, time and edition link. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
	Map subjectMap = (Map) request.getAttribute("subjectMap"), docCreatorMap = (Map) request.getAttribute("docCreatorMap"),
			docCreateTimeMap = (Map) request.getAttribute("docCreateTimeMap"), urlMap = (Map) request.getAttribute("urlMap"),
			moduleNameMap = (Map) request.getAttribute("moduleNameMap");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>refList</title></head>
<body>
	<table id="list" border="1">
		<% for (Object o : queryPage.getList()) {
			String id = ((SysFormMainDataCited) o).getFdId(); %>
		<tr>
			<td><%=h(moduleNameMap.get(id))%></td>
			<td><a href="<%=h(urlMap.get(id))%>"><%=subjectMap.get(id)%></a></td>
			<td><%=h(docCreatorMap.get(id))%></td>
			<td><%=h(docCreateTimeMap.get(id))%></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
</body>
</html>
