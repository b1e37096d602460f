<%@ include file="/sys/relation/resource/page.jspf"%>
<%-- The fields of a links entry (fdType 4), taken into the relation settings being edited. --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("sysRelationEntry.fdType.4")%></title></head>
<body>
	<h1><%=msg("sysRelationEntry.fdType.4")%></h1>
	<p><label><%=msg("sysRelationEntry.fdModuleName")%> <input type="text" name="fdModuleName"></label></p>
	<p><label><%=msg("sysRelationEntry.fdRelatedName")%> <input type="text" name="fdRelatedName"></label></p>
	<p><label><%=msg("sysRelationEntry.fdRelatedUrl")%> <input type="text" name="fdRelatedUrl"></label></p>
</body>
</html>
