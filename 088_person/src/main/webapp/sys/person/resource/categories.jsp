<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="java.util.List,java.util.Map,com.selnotix.kmss.common.model.IBaseModel,org.apache.commons.beanutils.PropertyUtils"%>
<%-- The categories a dialog offers (categories), or its options (data), with the page that lists their links (selectUrl). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-person");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Object data = request.getAttribute("categories") != null ? request.getAttribute("categories") : request.getAttribute("data");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("module.sys.person")%></title>
</head>
<body>
	<h1><%=msg("module.sys.person")%></h1>
	<p id="selectUrl"><%=h(request.getAttribute("selectUrl"))%></p>
	<ul id="categories">
	<% if (data instanceof List) { for (Object o : (List<?>) data) { %>
		<li><%=o instanceof IBaseModel ? h(((IBaseModel) o).getFdId()) + " " + h(PropertyUtils.getProperty(o, "fdName")) : h(o)%></li>
	<% } } else { %>
		<li><%=h(data)%></li>
	<% } %>
	</ul>
</body>
</html>
