<%@ include file="/sys/relation/resource/page.jspf"%>
<%@ page import="com.selnotix.kmss.sys.relation.forms.SysRelationForeignParamForm"%>
<%-- A new (add: save) or an existing (edit: update) search parameter of a module of another system. --%>
<%
	SysRelationForeignParamForm form = (SysRelationForeignParamForm) request.getAttribute("sysRelationForeignParamForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.sysRelationForeignParam")%></title></head>
<body>
	<h1><%=msg("table.sysRelationForeignParam")%></h1>
	<form method="post" action="<%=request.getContextPath()%>/sys/relation/sys_relation_foreign_param/sysRelationForeignParam.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("sysRelationForeignParam.fdModule")%> <input type="text" name="fdModuleId" value="<%=h(form.getFdModuleId())%>"></label></p>
		<p><label><%=msg("sysRelationForeignParam.fdParamName")%> <input type="text" name="fdParamName" value="<%=h(form.getFdParamName())%>"></label></p>
		<p><label><%=msg("sysRelationForeignParam.fdParam")%> <input type="text" name="fdParam" value="<%=h(form.getFdParam())%>"></label></p>
		<p><label><%=msg("sysRelationForeignParam.fdParamType")%> <input type="text" name="fdParamType" value="<%=h(form.getFdParamType())%>"></label></p>
		<p><input type="submit" value="<%=msg("button.save")%>"></p>
	</form>
</body>
</html>
