<%@ include file="/sys/relation/resource/page.jspf"%>
<%@ page import="com.selnotix.kmss.sys.relation.forms.SysRelationForeignParamForm"%>
<%-- One search parameter of a module of another system. --%>
<%
	SysRelationForeignParamForm form = (SysRelationForeignParamForm) request.getAttribute("sysRelationForeignParamForm");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=h(form.getFdParamName())%></title></head>
<body>
	<h1 id="fdParamName"><%=h(form.getFdParamName())%></h1>
	<p><%=msg("sysRelationForeignParam.fdParam")%>: <span id="fdParam"><%=h(form.getFdParam())%></span></p>
	<p><%=msg("sysRelationForeignParam.fdParamType")%>: <%=h(form.getFdParamType())%></p>
	<p><%=msg("sysRelationForeignParam.fdModule")%>: <span id="fdModuleId"><%=h(form.getFdModuleId())%></span></p>
</body>
</html>
