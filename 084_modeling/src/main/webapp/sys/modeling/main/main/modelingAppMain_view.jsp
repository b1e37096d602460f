<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil,java.util.Map"%>
<%@ page import="com.selnotix.kmss.sys.modeling.main.forms.ModelingAppModelMainBaseForm,com.selnotix.kmss.sys.modeling.main.forms.ModelingAppModelMainForm"%>
<%-- One record of a form, with or without a flow, and its form data. --%>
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
	String action = request.getContextPath() + "/sys/modeling/main/"
			+ (form instanceof ModelingAppModelMainForm ? "modelingAppModelMain.do" : "modelingAppSimpleMain.do");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=h(form.getDocSubject())%></title></head>
<body>
	<h1 id="docSubject"><%=h(form.getDocSubject())%></h1>
	<p>fdModelId: <span id="fdModelId"><%=h(form.getFdModelId())%></span>,
		docCreator: <span id="docCreatorName"><%=h(form.getDocCreatorName())%></span>, <%=h(form.getDocCreateTime())%></p>
	<dl>
	<% for (Map.Entry<String, Object> e : form.getExtendDataFormInfo().getFormData().entrySet()) { %>
		<dt><%=h(e.getKey())%></dt><dd id="<%=h(e.getKey())%>"><%=h(e.getValue())%></dd>
	<% } %>
	</dl>
	<p><a href="<%=action%>?method=edit&fdId=<%=h(form.getFdId())%>">edit</a></p>
</body>
</html>
