<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.imissive.model.KmImissiveReturnOpinion,java.util.List"%>
<%-- The opinions given back on the exchange records of a document and deliver type (queryList of listOpinionByType). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "km-imissive");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	List queryList = (List) request.getAttribute("queryList");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmImissiveReturnOpinion")%></title>
</head>
<body>
	<h1><%=msg("table.kmImissiveReturnOpinion")%></h1>
	<% if (queryList == null || queryList.isEmpty()) { %>
	<p id="empty"><%=msg("kmImissive.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("kmImissiveReturnOpinion.docContent")%></th>
			<th><%=msg("kmImissiveReturnOpinion.fdUnitName")%></th>
			<th><%=msg("kmImissiveReturnOpinion.fdDeliverType")%></th>
		</tr>
		<% for (Object o : queryList) {
			KmImissiveReturnOpinion opinion = (KmImissiveReturnOpinion) o; %>
		<tr id="<%=h(opinion.getFdId())%>">
			<td><%=h(opinion.getDocContent())%></td>
			<td><%=opinion.getFdUnit() == null ? "" : h(opinion.getFdUnit().getFdName())%></td>
			<td><%=h(opinion.getFdDeliverType())%></td>
		</tr>
		<% } %>
	</table>
	<p id="total"><%=queryList.size()%></p>
	<% } %>
</body>
</html>
