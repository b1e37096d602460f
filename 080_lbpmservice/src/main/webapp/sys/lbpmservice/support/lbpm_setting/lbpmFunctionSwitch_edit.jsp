<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.appconfig.forms.SysAppConfigForm,java.beans.PropertyDescriptor,java.beans.Introspector"%>
<%-- The workflow switches (LbpmSetting, edited through the application config action that forwarded
     here): one field for each switch the settings class reads and writes, with its stored value. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysAppConfigForm settings = (SysAppConfigForm) request.getAttribute("sysAppConfigForm");
	String action = (String) request.getAttribute("javax.servlet.forward.request_uri");
	String modelName = request.getParameter("modelName");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=ResourceUtil.getString("lbpmSetting.title", "sys-lbpmservice")%></title>
</head>
<body>
	<h1><%=ResourceUtil.getString("lbpmSetting.title", "sys-lbpmservice")%></h1>
	<form method="post" action="<%=h(action)%>">
		<input type="hidden" name="method" value="update">
		<input type="hidden" name="modelName" value="<%=h(modelName)%>">
		<% for (PropertyDescriptor p : Introspector.getBeanInfo(Class.forName(modelName)).getPropertyDescriptors()) {
			if (p.getReadMethod() == null || p.getWriteMethod() == null || p.getPropertyType() != String.class) continue; %>
		<p><label><%=h(p.getName())%> <input type="text" name="value(<%=h(p.getName())%>)" value="<%=h(settings.getValue(p.getName()))%>"></label></p>
		<% } %>
		<p><input type="submit" value="<%=ResourceUtil.getString("button.save", "sys-lbpmservice")%>"></p>
	</form>
</body>
</html>
