<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.recycle.forms.SoftDeleteConfigForm"%>
<%-- The recycle bin settings (edit); posts them to save. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-recycle");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SoftDeleteConfigForm form = (SoftDeleteConfigForm) request.getAttribute("softDeleteConfigForm");
	String modules = (String) form.getValue("softDeleteConfigEnableModules");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("config.setting")%></title>
</head>
<body>
	<h1><%=msg("config.setting")%></h1>
	<form method="post" action="<%=request.getContextPath()%>/sys/recycle/soft_delete_config/softDeleteConfig.do">
		<input type="hidden" name="method" value="save">
		<p><label><input type="checkbox" name="value(softDeleteConfigEnable)" value="true"
			<%="true".equals(form.getValue("softDeleteConfigEnable")) ? "checked" : ""%>> <%=msg("softDeleteConfig.enable")%></label></p>
		<p><label><%=msg("softDeleteConfig.enableModules")%> <input type="text" name="value(softDeleteConfigEnableModules)" value="<%=h(modules)%>"></label>
			<input type="hidden" name="addModules"> <input type="hidden" name="delModules"></p>
		<ul id="enableModules">
		<% for (String m : form.getEnableModules()) { %>
			<li><%=h(m)%></li>
		<% } %>
		</ul>
		<p><label><%=msg("softDeleteConfig.clearRecycleByDay")%> <input type="text" name="value(clearRecycleByDay)" value="<%=h(form.getValue("clearRecycleByDay"))%>"></label></p>
		<p><label><%=msg("softDeleteConfig.allOpertType")%> <input type="text" name="allOpertType"></label></p>
		<p><input type="submit" value="<%=msg("button.save")%>"></p>
	</form>
</body>
</html>
