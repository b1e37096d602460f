<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.property.model.SysPropertyCategory,com.sunbor.web.tag.Page"%>
<%-- The categories of property definitions (queryPage). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
	String action = request.getContextPath() + "/sys/property/sys_property_category/sysPropertyCategory.do";
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>sysPropertyCategory</title></head>
<body>
	<table id="list" border="1">
		<% for (Object o : queryPage.getList()) {
			SysPropertyCategory c = (SysPropertyCategory) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(c.getFdId())%>"><%=h(c.getFdName())%></a></td>
			<td><%=c.getFdParent() == null ? "" : h(((SysPropertyCategory) c.getFdParent()).getFdName())%></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
</body>
</html>
