<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.imissive.model.KmImissiveSignature,com.sunbor.web.tag.Page"%>
<%-- The KmImissiveSignature records (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "km-imissive");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/km/imissive/km_imissive_signature/kmImissiveSignature.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmImissiveSignature")%></title>
</head>
<body>
	<h1><%=msg("table.kmImissiveSignature")%></h1>
	<p><a id="add" href="<%=action%>?method=add"><%=msg("kmImissive.button.add")%></a></p>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("kmImissive.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("kmImissiveSignature.fdDocumentId")%></th>
			<th><%=msg("kmImissiveSignature.fdSignature")%></th>
			<th></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			KmImissiveSignature m = (KmImissiveSignature) o; %>
		<tr>
			<td><%=h(m.getDocumentID())%></td>
			<td><%=h(m.getSignature())%></td>
			<td><a href="<%=action%>?method=view&fdId=<%=h(m.getFdId())%>"><%=h(m.getFdId())%></a></td>
		</tr>
		<% } %>
	</table>
	<p id="total"><%=queryPage.getTotalrows()%></p>
	<% } %>
</body>
</html>
