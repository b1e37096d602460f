<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.modeling.base.result.model.ListviewCondition"%>
<%-- A list view's page (viewConditionInfo): its title, where its data comes from, and the columns it shows. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	ListviewCondition info = (ListviewCondition) request.getAttribute("viewConditionInfo");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=h(info.getTitle())%></title></head>
<body>
	<h1 id="title"><%=h(info.getTitle())%></h1>
	<p id="resultUrl"><%=h(info.getResultUrl())%></p>
	<p id="fdDisplay"><%=h(request.getAttribute("fdDisplay"))%></p>
</body>
</html>
