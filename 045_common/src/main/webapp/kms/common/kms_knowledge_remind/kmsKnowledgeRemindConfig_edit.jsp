<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.kms.common.forms.KmsKnowledgeRemindConfigForm,com.selnotix.kmss.kms.common.forms.KmsKnowledgeRemindConfigsForm"%>
<%@ page import="com.selnotix.kmss.util.StringUtil,java.util.List"%>
<%-- The reminder rules, one row a module and note category (fdRemindStatus0..2: the status of modules 10, 20, 30). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmsKnowledgeRemindConfigsForm forms = (KmsKnowledgeRemindConfigsForm) request.getAttribute("kmsKnowledgeRemindConfigsForm");
	List<KmsKnowledgeRemindConfigForm> rows = forms.getKnowledgeRemindConfigForms();
	String[] fields = { "fdModuleKey", "fdNoteCategory", "fdRemindType", "fdNoteStatus", "fdBeforeTime", "fdTimeUnit",
			"fdRemindObject", "fdNoteType", "fdTemplateIds" };
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>kmsKnowledgeRemindConfig</title></head>
<body>
	<form method="post" action="<%=request.getContextPath()%>/kms/common/kms_knowledge_remind/kmsKnowledgeRemindConfig.do">
		<input type="hidden" name="method" value="update">
		<table id="list" border="1">
			<% for (int k = 0; k < rows.size(); k++) {
				KmsKnowledgeRemindConfigForm row = rows.get(k); %>
			<tr>
				<td><input type="text" name="fdRemindStatus<%=k%>" value="<%=h(request.getAttribute("fdRemindStatus" + k))%>"></td>
				<% for (String f : fields) {
					Object v = org.apache.commons.beanutils.PropertyUtils.getProperty(row, f); %>
				<td><input type="text" name="knowledgeRemindConfigForms[<%=k%>].<%=f%>" value="<%=h(v)%>"></td>
				<% } %>
			</tr>
			<% } %>
		</table>
		<p><input type="submit"></p>
	</form>
</body>
</html>
