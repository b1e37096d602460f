<%@ include file="/sys/relation/resource/page.jspf"%>
<%-- The fields of a chart entry (fdType 9), taken into the relation settings being edited. --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("sysRelationEntry.fdType.9")%></title></head>
<body>
	<h1><%=msg("sysRelationEntry.fdType.9")%></h1>
	<p><label><%=msg("sysRelationEntry.fdModuleName")%> <input type="text" name="fdModuleName"></label></p>
	<p><label><%=msg("sysRelationEntry.fdChartId")%> <input type="text" name="fdChartId"></label></p>
	<p><label><%=msg("sysRelationEntry.fdChartName")%> <input type="text" name="fdChartName"></label></p>
	<p><label><%=msg("sysRelationEntry.fdChartType")%> <input type="text" name="fdChartType"></label></p>
	<p><label><%=msg("sysRelationEntry.fdCCType")%> <input type="text" name="fdCCType"></label></p>
	<p><label><%=msg("sysRelationEntry.fdDynamicData")%> <input type="text" name="fdDynamicData"></label></p>
</body>
</html>
