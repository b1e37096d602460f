<%@ include file="/sys/relation/resource/page.jspf"%>
<%-- A documents entry: the modules whose documents may be related (modules: title, modelName). --%>
<%
	List<?> modules = (List<?>) request.getAttribute("modules");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("sysRelationEntry.fdType.5")%></title></head>
<body>
	<h1><%=msg("sysRelationEntry.fdType.5")%> (<%=h(request.getAttribute("moduleSize"))%>)</h1>
	<ul id="list">
	<% for (Object o : modules) {
		Map<?, ?> m = (Map<?, ?>) o; %>
		<li><a href="<%=request.getContextPath()%>/sys/relation/relationDoc.do?method=updateList&fdKey=<%=h(m.get("modelName"))%>&modelRange=<%=h(m.get("modelName"))%>"><%=h(m.get("title"))%></a></li>
	<% } %>
	</ul>
</body>
</html>
