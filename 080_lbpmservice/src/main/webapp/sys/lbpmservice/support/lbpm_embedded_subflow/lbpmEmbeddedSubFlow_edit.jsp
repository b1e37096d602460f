<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmEmbeddedSubFlowForm"%>
<%-- A new (add, clone: save) or an existing (edit: update) embedded sub-flow. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	LbpmEmbeddedSubFlowForm form = (LbpmEmbeddedSubFlowForm) request.getAttribute("lbpmEmbeddedSubFlowForm");
	boolean isAdd = "add".equals(form.getMethod_GET()) || request.getAttribute("isCloneAction") != null;
	String[][] fields = { { "fdName", form.getFdName() }, { "fdDesc", form.getFdDesc() }, { "fdContent", form.getFdContent() },
			{ "fdCategoryId", form.getFdCategoryId() }, { "fdOrder", form.getFdOrder() }, { "fdIsAvailable", form.getFdIsAvailable() },
			{ "fdIsModified", form.getFdIsModified() }, { "authEditorIds", form.getAuthEditorIds() } };
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>LbpmEmbeddedSubFlowForm</title></head>
<body>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/lbpmservice/support/lbpm_embedded_subflow/lbpmEmbeddedSubFlow.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<input type="hidden" name="fdRefId" value="<%=h(form.getFdRefId())%>">
		<p>fdCategoryName: <span id="fdCategoryName"><%=h(form.getFdCategoryName())%></span></p>
		<% for (String[] f : fields) { %>
		<p><label><%=f[0]%> <input type="text" name="<%=f[0]%>" value="<%=h(f[1])%>"></label></p>
		<% } %>
		<p><input type="submit" value="OK"></p>
	</form>
</body>
</html>
