<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow"%>
<%-- A flow's editors and readers; ajaxSave sets them. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-modeling-auth");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	ModelingAppFlow appFlow = (ModelingAppFlow) request.getAttribute("appFlow");
	String action = request.getContextPath() + "/sys/modeling/auth/sysModelingFlowAuth.do?method=ajaxSave";
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=h(appFlow.getFdName())%></title></head>
<body>
	<h1 id="fdName"><%=h(appFlow.getFdName())%></h1>
	<p id="showAuthEditorValues" hidden><%=h(request.getAttribute("showAuthEditorValues"))%></p>
	<p id="showAuthReaderValues" hidden><%=h(request.getAttribute("showAuthReaderValues"))%></p>
	<form method="post" action="<%=action%>">
		<input type="hidden" name="fdAppFlowId" value="<%=h(appFlow.getFdId())%>">
		<input type="text" name="authEditorIds" value="<%=h(request.getAttribute("authEditorIds"))%>">
		<span id="authEditorNames"><%=h(request.getAttribute("authEditorNames"))%></span>
		<input type="text" name="authReaderIds" value="<%=h(request.getAttribute("authReaderIds"))%>">
		<span id="authReaderNames"><%=h(request.getAttribute("authReaderNames"))%></span>
		<input type="checkbox" name="authNotReaderFlag" value="true" <%=h(request.getAttribute("authNotReaderFlag"))%>>
		<input type="submit" value="<%=ResourceUtil.getString("button.save")%>">
	</form>
</body>
</html>
