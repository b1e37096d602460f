<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.imissive.model.KmImissiveAttTrack,com.sunbor.web.tag.Page"%>
<%-- The tracked versions of a document's files (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "km-imissive");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmImissiveAttTrack")%></title>
</head>
<body>
	<h1><%=msg("table.kmImissiveAttTrack")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("kmImissive.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("kmImissiveAttTrack.fileName")%></th>
			<th><%=msg("kmImissiveAttTrack.fileType")%></th>
			<th><%=msg("kmImissiveAttTrack.fdNodeName")%></th>
			<th><%=msg("kmImissiveAttTrack.docCreator")%></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			KmImissiveAttTrack track = (KmImissiveAttTrack) o; %>
		<tr id="<%=h(track.getFdId())%>">
			<td><%=h(track.getFileName())%></td>
			<td><%=h(track.getFileType())%></td>
			<td><%=h(track.getFdNodeName())%></td>
			<td><%=track.getDocCreator() == null ? "" : h(track.getDocCreator().getFdName())%></td>
		</tr>
		<% } %>
	</table>
	<p id="total"><%=queryPage.getTotalrows()%></p>
	<% } %>
</body>
</html>
