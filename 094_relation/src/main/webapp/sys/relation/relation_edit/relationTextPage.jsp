<%@ include file="/sys/relation/resource/page.jspf"%>
<%-- The fields of a text entry (fdType 6), taken into the relation settings being edited. --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("sysRelationEntry.fdType.6")%></title></head>
<body>
	<h1><%=msg("sysRelationEntry.fdType.6")%></h1>
	<p><label><%=msg("sysRelationEntry.fdModuleName")%> <input type="text" name="fdModuleName"></label></p>
	<p><label><%=msg("sysRelationEntry.fdDescription")%> <input type="text" name="fdDescription"></label></p>
</body>
</html>
