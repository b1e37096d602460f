<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.xform.base.forms.SysFormDbTableForm,com.selnotix.kmss.sys.xform.base.forms.SysFormDbColumnForm"%>
<%-- A form's database table with its columns: new (save) or existing (update). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}

	static String field(String name, Object value) {
		return "<input type=\"text\" name=\"" + name + "\" value=\"" + h(value) + "\">";
	}

	static String columns(String prefix, java.util.List<?> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			SysFormDbColumnForm c = (SysFormDbColumnForm) list.get(i);
			String p = prefix + "fdColumns[" + i + "].";
			sb.append("<tr><td>").append(field(p + "fdName", c.getFdName())).append(field(p + "fdColumn", c.getFdColumn()))
					.append(field(p + "fdType", c.getFdType())).append(field(p + "fdLength", c.getFdLength()))
					.append(field(p + "fdIsPk", c.getFdIsPk())).append(field(p + "fdIsEnable", c.getFdIsEnable()))
					.append(field(p + "fdRelation", c.getFdRelation())).append(field(p + "fdModelName", c.getFdModelName()))
					.append(field(p + "fdTableName", c.getFdTableName())).append(field(p + "fdMainColumn", c.getFdMainColumn()))
					.append(field(p + "fdElementColumn", c.getFdElementColumn())).append(field(p + "fdOrder", c.getFdOrder()))
					.append("<input type=\"hidden\" name=\"").append(p).append("fdId\" value=\"").append(h(c.getFdId()))
					.append("\"></td></tr>\n");
		}
		return sb.toString();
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
		<input type="hidden" name="fdTableType" value="<%=h(form.getFdTableType())%>">
		<p><input type="text" name="fdName" value="<%=h(form.getFdName())%>"> <input type="text" name="fdTable" value="<%=h(form.getFdTable())%>">
			<input type="text" name="fdIsPublish" value="<%=h(form.getFdIsPublish())%>"></p>
		<table id="columns" border="1">
		<%=columns("", form.getFdColumns())%>
		</table>
		<% for (int t = 0; t < form.getFdTables().size(); t++) {
			SysFormDbTableForm sub = (SysFormDbTableForm) form.getFdTables().get(t);
			String p = "fdTables[" + t + "]."; %>
		<p><input type="hidden" name="<%=p%>fdId" value="<%=h(sub.getFdId())%>"><%=field(p + "fdName", sub.getFdName())%>
			<%=field(p + "fdTable", sub.getFdTable())%><%=field(p + "fdIsPublish", sub.getFdIsPublish())%></p>
		<table border="1">
		<%=columns(p, sub.getFdColumns())%>
		</table>
		<% } %>
		<p><input type="submit" value="save"></p>
	</form>
</body>
</html>
