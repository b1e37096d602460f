<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmEmbeddedSubFlowCategoryForm"%>
<%-- A new (add, copy: save) or an existing (edit: update) category of embedded sub-flows. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	LbpmEmbeddedSubFlowCategoryForm form = (LbpmEmbeddedSubFlowCategoryForm) request.getAttribute("lbpmEmbeddedSubFlowCategoryForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
	String[][] fields = { { "fdName", form.getFdName() }, { "fdDesc", form.getFdDesc() }, { "fdOrder", form.getFdOrder() },
			{ "fdParentId", form.getFdParentId() } };
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>LbpmEmbeddedSubFlowCategoryForm</title></head>
<body>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/lbpmservice/support/lbpm_embedded_subflow_category/lbpmEmbeddedSubFlowCategory.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<% for (String[] f : fields) { %>
		<p><label><%=f[0]%> <input type="text" name="<%=f[0]%>" value="<%=h(f[1])%>"></label></p>
		<% } %>
		<p><input type="submit" value="OK"></p>
	</form>
</body>
</html>
