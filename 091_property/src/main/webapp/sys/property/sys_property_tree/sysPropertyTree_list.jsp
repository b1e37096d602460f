<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.property.model.SysPropertyTree,com.sunbor.web.tag.Page"%>
<%-- The nodes of the property trees (queryPage); isRoot=true lists the roots only. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
	String action = request.getContextPath() + "/sys/property/sys_property_tree/sysPropertyTree.do";
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>sysPropertyTree</title></head>
<body>
	<table id="list" border="1">
		<% for (Object o : queryPage.getList()) {
			SysPropertyTree t = (SysPropertyTree) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(t.getFdId())%>"><%=h(t.getFdName())%></a></td>
			<td><%=t.getFdParent() == null ? "" : h(((SysPropertyTree) t.getFdParent()).getFdName())%></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
</body>
</html>
