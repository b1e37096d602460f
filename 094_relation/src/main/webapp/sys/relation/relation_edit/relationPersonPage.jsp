<%@ include file="/sys/relation/resource/page.jspf"%>
<%-- The fields of a people entry (fdType 8), taken into the relation settings being edited. --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("sysRelationEntry.fdType.8")%></title></head>
<body>
	<h1><%=msg("sysRelationEntry.fdType.8")%></h1>
	<p><label><%=msg("sysRelationEntry.fdModuleName")%> <input type="text" name="fdModuleName"></label></p>
	<p><label><%=msg("sysRelationEntry.fdPersonIds")%> <input type="text" name="fdPersonIds"></label></p>
	<p><label><%=msg("sysRelationEntry.fdPersonNames")%> <input type="text" name="fdPersonNames"></label></p>
</body>
</html>
