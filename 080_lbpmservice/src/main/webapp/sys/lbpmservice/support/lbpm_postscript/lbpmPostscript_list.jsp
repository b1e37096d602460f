<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="java.util.List,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmservice.support.model.LbpmPostscript"%>
<%-- The postscripts of one audit note (list4mobile puts them under the note's id). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	List<LbpmPostscript> list = (List<LbpmPostscript>) request.getAttribute(request.getParameter("fdAuditNoteId"));
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>LbpmPostscript</title></head>
<body>
	<ul id="list">
	<% for (LbpmPostscript p : list) { %>
		<li id="<%=h(p.getFdId())%>"><%=h(p.getFdPostscript())%> (<%=p.getFdCreator() == null ? "" : h(p.getFdCreator().getFdName())%>, <%=h(p.getFdIsHide())%>)</li>
	<% } %>
	</ul>
</body>
</html>
