<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.xform.base.forms.SysFormDbTableForm,com.selnotix.kmss.sys.xform.base.forms.SysFormDbColumnForm"%>
<%-- A form's database table with its columns: new (save) or existing (update). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysFormDbTableForm form = (SysFormDbTableForm) request.getAttribute("sysFormDbTableForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>sysFormDbTable</title></head>
<body>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/xform/sys_form_db_table/sysFormDbTable.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<input type="hidden" name="fdFormId" value="<%=h(form.getFdFormId())%>">
		<input type="hidden" name="fdFormType" value="<%=h(form.getFdFormType())%>">
		<input type="hidden" name="fdModelName" value="<%=h(form.getFdModelName())%>">
		<input type="hidden" name="fdKey" value="<%=h(form.getFdKey())%>">
		<p><input type="text" name="fdName" value="<%=h(form.getFdName())%>"> <input type="text" name="fdTable" value="<%=h(form.getFdTable())%>"></p>
		<table id="columns" border="1">
		<% for (int i = 0; i < form.getFdColumns().size(); i++) {
			SysFormDbColumnForm c = (SysFormDbColumnForm) form.getFdColumns().get(i); %>
			<tr>
				<td><input type="text" name="fdColumns[<%=i%>].fdName" value="<%=h(c.getFdName())%>"></td>
				<td><input type="text" name="fdColumns[<%=i%>].fdColumn" value="<%=h(c.getFdColumn())%>"></td>
				<td><input type="text" name="fdColumns[<%=i%>].fdType" value="<%=h(c.getFdType())%>"></td>
				<td><input type="text" name="fdColumns[<%=i%>].fdLength" value="<%=h(c.getFdLength())%>"></td>
			</tr>
		<% } %>
		</table>
		<p><input type="submit" value="save"></p>
	</form>
</body>
</html>
