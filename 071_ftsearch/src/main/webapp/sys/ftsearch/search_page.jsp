<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil,java.util.List,java.util.Map"%>
<%-- The search page: the modules to search (entriesDesign, checked by flag), the business groups and the fields. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>search</title>
</head>
<body>
	<form action="<%=request.getContextPath()%>/sys/ftsearch/searchBuilder.do?method=search" method="post">
		<input type="text" name="queryString" value="<%=h(request.getParameter("queryString"))%>">
		<ul id="models">
			<% List<?> models = (List<?>) request.getAttribute("entriesDesign");
			if (models != null) for (Object o : models) { Map<?, ?> m = (Map<?, ?>) o; %><li><label><input type="checkbox" name="modelName" value="<%=h(m.get("modelName"))%>"<%=Boolean.TRUE.equals(m.get("flag")) ? " checked" : ""%>><%=h(m.get("title"))%></label></li><% } %>
		</ul>
		<ul id="groups">
			<% List<?> groups = (List<?>) request.getAttribute("modelGroupList");
			if (groups != null) for (Object g : groups) { %><li><%=h(((com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchModelgroup) g).getFdCategoryName())%></li><% } %>
		</ul>
		<ul id="fields">
			<% List<?> fields = (List<?>) request.getAttribute("fieldList");
			if (fields != null) for (Object f : fields) { %><li><%=h(f)%></li><% } %>
		</ul>
	</form>
</body>
</html>
