<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.right.interfaces.ExtendAuthTmpForm"%>
<%-- The default rights of a form (load) or of its flow (load4Flow); posted to updateDefaultAuth. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-modeling-auth");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	boolean flow = request.getAttribute("modelingAppFlowForm") != null;
	ExtendAuthTmpForm form = (ExtendAuthTmpForm) request.getAttribute(flow ? "modelingAppFlowForm" : "modelingAppModelForm");
	String action = request.getContextPath() + "/sys/modeling/base/modelingAppModel.do?method=updateDefaultAuth";
	String modelName = flow ? "com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow" : "com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel";
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("sysModelingAuth.defaultAuth")%></title></head>
<body>
	<h1 id="fdId"><%=h(form.getFdId())%></h1>
	<form method="post" action="<%=action%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<input type="hidden" name="moduleModelName" value="<%=modelName%>">
		<input type="text" name="authReaderIds" value="<%=h(form.getAuthReaderIds())%>">
		<span id="authReaderNames"><%=h(form.getAuthReaderNames())%></span>
		<input type="text" name="authEditorIds" value="<%=h(form.getAuthEditorIds())%>">
		<span id="authEditorNames"><%=h(form.getAuthEditorNames())%></span>
		<input type="submit" value="<%=ResourceUtil.getString("button.save")%>">
	</form>
</body>
</html>
