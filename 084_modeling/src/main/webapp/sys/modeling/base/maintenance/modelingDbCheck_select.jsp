<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil,java.util.List,java.util.Map"%>
<%-- The applications to check (moduleList: their names); posted to runDbCheckTask. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	List<?> moduleList = (List<?>) request.getAttribute("moduleList");
	String action = request.getContextPath() + "/sys/modeling/base/modelingDbCheck.do?method=runDbCheckTask";
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>db check</title></head>
<body>
	<form method="post" action="<%=action%>">
		<input type="hidden" name="fdCheckType" value="2">
		<% if (moduleList != null) for (Object o : moduleList) {
			String name = String.valueOf(((Map<?, ?>) o).get("name")); %>
		<label><input type="checkbox" name="fdCheckScope" value="<%=h(name)%>"><%=h(name)%></label>
		<% } %>
		<input type="submit">
	</form>
</body>
</html>
