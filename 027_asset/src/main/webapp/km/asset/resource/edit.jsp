<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="page.jspf"%>
<%-- A new (add, copy, a failed save: save) or an existing (edit: update) record: a field for each text property of the form;
     a workflow document's form (an application) also posts its process and the operation its flow prepared (the draft's submit),
     and an application the model of its kind (fdSubclassModelname, by which it is deleted). --%>
<%
	ActionForm form = form(request);
	String get = p(form, "method_GET"), m = request.getParameter("method");
	boolean isAdd = m == null || m.startsWith("add") || m.startsWith("save") || "copy".equals(m);
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=form.getClass().getSimpleName()%></title></head>
<body>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=action(request)%>">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(get)%>">
		<input type="hidden" name="fdId" value="<%=p(form, "fdId")%>">
		<% for (String f : fields(form)) { String v = p(form, f); if ("fdSubclassModelname".equals(f) && v.isEmpty()) v = p(form, "modelClass.name"); %>
		<p><label><%=f%> <input type="text" name="<%=f%>" value="<%=v%>"></label></p>
		<% } %>
		<% if (PropertyUtils.isReadable(form, "sysWfBusinessForm")) { for (String f : new String[] { "fdProcessId", "fdParameterJson" }) { %>
		<input type="hidden" name="sysWfBusinessForm.<%=f%>" value="<%=p(form, "sysWfBusinessForm." + f)%>">
		<% } } %>
		<p><input type="submit" value="save"></p>
	</form>
</body>
</html>
