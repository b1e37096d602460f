<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.cluster.forms.SysClusterGroupForm"%>
<%-- A new (add: save) or an existing (edit: update) group; fdLocal marks this system's own. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-cluster");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysClusterGroupForm form = (SysClusterGroupForm) request.getAttribute("sysClusterGroupForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysClusterGroup")%></title>
</head>
<body>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/cluster/sys_cluster_group/sysClusterGroup.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("sysClusterGroup.fdName")%> <input type="text" name="fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label><%=msg("sysClusterGroup.fdKey")%> <input type="text" name="fdKey" value="<%=h(form.getFdKey())%>"></label></p>
		<p><label><%=msg("sysClusterGroup.fdOrder")%> <input type="text" name="fdOrder" value="<%=h(form.getFdOrder())%>"></label></p>
		<p><label><%=msg("sysClusterGroup.fdUrl")%> <input type="text" name="fdUrl" size="80" value="<%=h(form.getFdUrl())%>"></label></p>
		<p><label><input type="checkbox" name="fdMaster" value="true"<%="true".equals(form.getFdMaster()) ? " checked" : ""%>><%=msg("sysClusterGroup.fdMaster")%></label>
			<label><input type="checkbox" name="fdLocal" value="true"<%="true".equals(form.getFdLocal()) ? " checked" : ""%>><%=msg("sysClusterGroup.fdLocal")%></label></p>
		<p><input type="submit" value="<%=msg("sysClusterGroup.button.save")%>"></p>
	</form>
</body>
</html>
