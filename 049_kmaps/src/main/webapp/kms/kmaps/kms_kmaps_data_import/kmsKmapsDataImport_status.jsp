<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The import of a map pack has started (type 0: templates, 1: maps); the export answers its zip before this. --%>
<p id="status"><%=request.getAttribute("type") == null ? "" : com.selnotix.kmss.util.StringUtil.XMLEscape(request.getAttribute("type").toString())%></p>
