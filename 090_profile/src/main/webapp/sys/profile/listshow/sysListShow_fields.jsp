<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.profile.model.SysListShow"%>
<%-- The columns of a list page (attribute list, or the shown and offered ones): field, its text key, whether it is shown, width, id. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-profile");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("sysProfile.listShow.fields")%></title>
</head>
<body>
	<h1><%=msg("sysProfile.listShow.fields")%></h1>
	<% for (String name : new String[] { "list", "selectedlist", "unselectedlist", "canSortFields" }) {
		java.util.List list = (java.util.List) request.getAttribute(name);
		if (list == null) continue; %>
	<table id="<%=name%>" border="1">
		<% for (Object o : list) { SysListShow f = (SysListShow) o; %>
		<tr><td><%=h(f.getFdField())%></td><td><%=h(f.getFdMessagekey())%></td><td><%=h(f.getFdStatus())%></td><td><%=h(f.getFdWidth())%></td><td><%=h(f.getFdId())%></td></tr>
		<% } %>
	</table>
	<% } %>
	<p id="selectIdsLast"><%=h(request.getAttribute("selectIdsLast"))%></p>
</body>
</html>
