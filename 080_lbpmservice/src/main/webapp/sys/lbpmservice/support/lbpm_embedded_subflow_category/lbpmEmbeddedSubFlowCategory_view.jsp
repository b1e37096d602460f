<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmEmbeddedSubFlowCategoryForm"%>
<%-- One category of embedded sub-flows. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	LbpmEmbeddedSubFlowCategoryForm form = (LbpmEmbeddedSubFlowCategoryForm) request.getAttribute("lbpmEmbeddedSubFlowCategoryForm");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>LbpmEmbeddedSubFlowCategoryForm</title></head>
<body>
	<p>fdName: <span id="fdName"><%=h(form.getFdName())%></span></p>
	<p>fdDesc: <span id="fdDesc"><%=h(form.getFdDesc())%></span></p>
	<p>fdParentName: <span id="fdParentName"><%=h(form.getFdParentName())%></span></p>
	<p>docCreatorName: <span id="docCreatorName"><%=h(form.getDocCreatorName())%></span></p>
</body>
</html>
