<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- What the user follows: categories of the knowledge models (followCategoryConifg) and tags (followTagConifg), as JSON with single quotes. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : com.selnotix.kmss.util.StringUtil.XMLEscape(o.toString());
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>kmsPersonFollow</title></head>
<body>
	<p id="followCategoryConifg"><%=h(request.getAttribute("followCategoryConifg"))%></p>
	<p id="followTagConifg"><%=h(request.getAttribute("followTagConifg"))%></p>
</body>
</html>
