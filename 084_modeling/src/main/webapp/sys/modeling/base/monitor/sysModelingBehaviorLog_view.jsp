<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.modeling.base.monitor.form.SysModelingBehaviorLogForm"%>
<%-- One behaviour log. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-modeling-base");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysModelingBehaviorLogForm form = (SysModelingBehaviorLogForm) request.getAttribute("sysModelingBehaviorLogForm");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=h(form.getFdName())%></title></head>
<body>
	<h1 id="fdName"><%=h(form.getFdName())%></h1>
	<p><%=msg("table.modelingAppModel")%>: <span id="fdModelName"><%=h(form.getFdModelName())%></span></p>
	<p><%=msg("sysModelingBehaviorLog.fdStatus")%>: <span id="fdStatus"><%=h(form.getFdStatus())%></span></p>
	<p><%=msg("sysModelingBehaviorLog.fdMessage")%>: <span id="fdMessage"><%=h(form.getFdMessage())%></span></p>
</body>
</html>
