<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%-- The field rights of a form (load) or of its flow's nodes (load4Flow: nodes, menus); ajaxSave keeps cfgJson. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-modeling-auth");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/modeling/auth/sysModelingXformRightConfig.do?method=ajaxSave";
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("sysModelingAuth.xformRight")%></title></head>
<body>
	<pre id="xform"><%=h(request.getAttribute("xform"))%></pre>
	<pre id="nodes"><%=h(request.getAttribute("nodes"))%></pre>
	<form method="post" action="<%=action%>">
		<input type="hidden" name="fdAppModelId" value="<%=h(request.getParameter("fdAppModelId"))%>">
		<input type="hidden" name="fdAppFlowId" value="<%=h(request.getParameter("fdAppFlowId"))%>">
		<textarea name="cfgJson" id="cfgJson"><%=h(request.getAttribute("cfgJson"))%></textarea>
		<input type="submit" value="<%=ResourceUtil.getString("button.save")%>">
	</form>
</body>
</html>
