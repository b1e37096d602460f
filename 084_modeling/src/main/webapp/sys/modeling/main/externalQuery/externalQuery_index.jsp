<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%-- A form's external query (index): its title and displayed columns (its data: listview/listview_data.jsp). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=h(request.getAttribute("indexTitle"))%></title></head>
<body>
	<h1 id="indexTitle"><%=h(request.getAttribute("indexTitle"))%></h1>
	<p id="fdDisplay"><%=h(request.getAttribute("fdDisplay"))%></p>
	<p id="fdAppModelId"><%=h(request.getAttribute("fdAppModelId"))%></p>
</body>
</html>
