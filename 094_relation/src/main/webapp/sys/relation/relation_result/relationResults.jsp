<%@ include file="/sys/relation/resource/page.jspf"%>
<%@ page import="com.selnotix.kmss.sys.relation.model.SysRelationDoc,com.selnotix.kmss.sys.relation.interfaces.SearchResultEntry,com.selnotix.kmss.util.ModelUtil"%>
<%-- The results of a relation entry (queryPage): links (name, url), related documents, or the
     documents a search found. --%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("sysRelation.results")%></title></head>
<body>
	<h1><%=msg("sysRelation.results")%></h1>
	<% if (empty(queryPage)) { %>
	<p id="empty"><%=msg("list.empty")%></p>
	<% } else { %>
	<ul id="list">
	<% for (Object o : queryPage.getList()) {
		String name, url;
		if (o instanceof String[]) {
			String[] link = (String[]) o;
			name = link[0];
			url = link.length > 1 && StringUtil.isNotNull(link[1]) ? link[1] : link[0];
		} else if (o instanceof SysRelationDoc) {
			name = ((SysRelationDoc) o).getDocSubject();
			url = request.getContextPath() + ((SysRelationDoc) o).getFdUrl();
		} else if (o instanceof SearchResultEntry) {
			name = ((SearchResultEntry) o).getDocSubject();
			url = ((SearchResultEntry) o).getLinkUrl();
		} else {
			name = String.valueOf(o);
			url = ModelUtil.getModelUrl(o);
		} %>
		<li><a href="<%=h(url)%>"><%=h(name)%></a></li>
	<% } %>
	</ul>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
