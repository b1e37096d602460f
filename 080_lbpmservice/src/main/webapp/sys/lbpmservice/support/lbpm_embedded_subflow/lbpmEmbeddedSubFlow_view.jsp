<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmEmbeddedSubFlowForm"%>
<%-- One embedded sub-flow. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	LbpmEmbeddedSubFlowForm form = (LbpmEmbeddedSubFlowForm) request.getAttribute("lbpmEmbeddedSubFlowForm");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>LbpmEmbeddedSubFlowForm</title></head>
<body>
	<p>fdName: <span id="fdName"><%=h(form.getFdName())%></span></p>
	<p>fdDesc: <span id="fdDesc"><%=h(form.getFdDesc())%></span></p>
	<p>fdRefId: <span id="fdRefId"><%=h(form.getFdRefId())%></span></p>
	<p>fdVersion: <span id="fdVersion"><%=h(form.getFdVersion())%></span></p>
	<p>fdIsCurrentVersion: <span id="fdIsCurrentVersion"><%=h(form.getFdIsCurrentVersion())%></span></p>
	<p>fdCategoryName: <span id="fdCategoryName"><%=h(form.getFdCategoryName())%></span></p>
	<p>fdContent: <span id="fdContent"><%=h(form.getFdContent())%></span></p>
</body>
</html>
