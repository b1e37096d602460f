<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="java.util.List,java.util.Map,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.third.ywork.model.YworkModuleConfig"%>
<%-- The modules that may go to ywork (modules), each with its categories (moduleMapContent);
	a module is switched on or off, and its categories chosen, through updateModule. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/third/ywork/ywork_module_config/yworkModuleConfig.do";
	List modules = (List) request.getAttribute("modules");
	Map contents = (Map) request.getAttribute("moduleMapContent");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>YworkModuleConfig</title></head>
<body>
	<table id="modules" border="1">
		<tr><th>fdName</th><th>fdModelName</th><th>fdIsAvai</th><th>categories</th></tr>
		<% if (modules != null) for (Object o : modules) {
			YworkModuleConfig m = (YworkModuleConfig) o; %>
		<tr id="<%=h(m.getFdId())%>">
			<td><%=h(m.getFdName())%></td>
			<td><%=h(m.getFdModelName())%></td>
			<td><%=h(m.getFdIsAvai())%></td>
			<td><% for (String n : (String[]) contents.get(m.getFdId())) { %><span class="cate"><%=h(n)%></span> <% } %></td>
		</tr>
		<% } %>
	</table>
	<form method="post" action="<%=action%>?method=updateModule">
		moduleId <input name="moduleId"> moduleFlag <input name="moduleFlag">
		ids <input name="ids"> names <input name="names"> <input type="submit">
	</form>
</body>
</html>
