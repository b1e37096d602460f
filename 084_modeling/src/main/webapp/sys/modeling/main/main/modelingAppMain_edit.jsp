<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil,java.util.Map,com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessForm"%>
<%@ page import="com.selnotix.kmss.sys.modeling.main.forms.ModelingAppModelMainBaseForm,com.selnotix.kmss.sys.modeling.main.forms.ModelingAppModelMainForm"%>
<%-- A new (add: save) or an existing (edit: update) record of a form, with or without a flow (then with its process). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	ModelingAppModelMainBaseForm form = (ModelingAppModelMainBaseForm) request.getAttribute("modelingAppSimpleMainForm");
	if (form == null) {
		form = (ModelingAppModelMainBaseForm) request.getAttribute("modelingAppModelMainForm");
	}
	// the record's own path, or the one that opened it (the external share)
	String action = String.valueOf(request.getAttribute("javax.servlet.forward.servlet_path"));
	boolean isAdd = "add".equals(form.getMethod_GET());
	Map<String, Object> data = form.getExtendDataFormInfo().getFormData();
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=h(form.getDocSubject())%></title></head>
<body>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%><%=action%>">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<input type="hidden" name="fdModelId" value="<%=h(form.getFdModelId())%>">
		<input type="hidden" name="fdAppModelId" value="<%=h(request.getParameter("fdAppModelId"))%>">
		<% if (form instanceof ModelingAppModelMainForm) { SysWfBusinessForm wf = ((ModelingAppModelMainForm) form).getSysWfBusinessForm(); %>
		<input type="hidden" name="fdAppFlowId" value="<%=h(request.getParameter("fdAppFlowId"))%>">
		<input type="hidden" name="sysWfBusinessForm.fdProcessId" value="<%=h(wf.getFdProcessId())%>">
		<input type="hidden" name="sysWfBusinessForm.fdParameterJson" value="<%=h(wf.getFdParameterJson())%>">
		<% } %>
		<p><label>docSubject <input type="text" name="docSubject" value="<%=h(form.getDocSubject())%>"></label></p>
		<% for (Map.Entry<String, Object> e : data.entrySet()) { %>
		<p><label><%=h(e.getKey())%> <input type="text" name="extendDataFormInfo.value(<%=h(e.getKey())%>)" value="<%=h(e.getValue())%>"></label></p>
		<% } %>
		<p><input type="submit"></p>
	</form>
</body>
</html>
