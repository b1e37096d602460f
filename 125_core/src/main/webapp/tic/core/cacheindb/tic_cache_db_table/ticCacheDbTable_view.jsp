<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.tic.core.cacheindb.config.forms.TicCacheDbTableForm"%>
<%-- One TicCacheDbTable. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	TicCacheDbTableForm form = (TicCacheDbTableForm) request.getAttribute("ticCacheDbTableForm");
	String action = request.getContextPath() + "/tic/core/cacheindb/tic_cache_db_table/ticCacheDbTable.do";
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>TicCacheDbTable</title></head>
<body>
	<h1>TicCacheDbTable</h1>
	<p>fdName: <span id="fdName"><%=h(form.getFdName())%></span></p>
	<p>fdKey: <span id="fdKey"><%=h(form.getFdKey())%></span></p>
	<p>fdRelationId: <span id="fdRelationId"><%=h(form.getFdRelationId())%></span></p>
	<p>fdTable: <span id="fdTable"><%=h(form.getFdTable())%></span></p>
	<p>fdTableType: <span id="fdTableType"><%=h(form.getFdTableType())%></span></p>
	<p>fdIsPublish: <span id="fdIsPublish"><%=h(form.getFdIsPublish())%></span></p>
	<p>fdAllowEdit: <span id="fdAllowEdit"><%=h(form.getFdAllowEdit())%></span></p>
	<p>fdIsOneKey: <span id="fdIsOneKey"><%=h(form.getFdIsOneKey())%></span></p>
	<p><a href="<%=action%>?method=edit&fdId=<%=h(form.getFdId())%>">edit</a>
		<a href="<%=action%>?method=delete&fdId=<%=h(form.getFdId())%>">delete</a></p>
</body>
</html>
