<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.tic.core.cacheindb.config.forms.TicCacheDbTableForm"%>
<%-- A new (add: save) or an existing (edit: update) TicCacheDbTable. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	TicCacheDbTableForm form = (TicCacheDbTableForm) request.getAttribute("ticCacheDbTableForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>TicCacheDbTable</title></head>
<body>
	<h1>TicCacheDbTable</h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/tic/core/cacheindb/tic_cache_db_table/ticCacheDbTable.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label>fdName <input type="text" name="fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label>fdKey <input type="text" name="fdKey" value="<%=h(form.getFdKey())%>"></label></p>
		<p><label>fdRelationId <input type="text" name="fdRelationId" value="<%=h(form.getFdRelationId())%>"></label></p>
		<p><label>fdTable <input type="text" name="fdTable" value="<%=h(form.getFdTable())%>"></label></p>
		<p><label>fdTableType <input type="text" name="fdTableType" value="<%=h(form.getFdTableType())%>"></label></p>
		<p><label>fdIsPublish <input type="text" name="fdIsPublish" value="<%=h(form.getFdIsPublish())%>"></label></p>
		<p><label>fdAllowEdit <input type="text" name="fdAllowEdit" value="<%=h(form.getFdAllowEdit())%>"></label></p>
		<p><label>fdIsOneKey <input type="text" name="fdIsOneKey" value="<%=h(form.getFdIsOneKey())%>"></label></p>
		<p><input type="submit" value="save"></p>
	</form>
</body>
</html>
