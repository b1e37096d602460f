<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.log.forms.KmsLogAskContextForm"%>
<%-- A new (add: save) or an existing (edit: update) record of KmsLogAskContext. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-log");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmsLogAskContextForm form = (KmsLogAskContextForm) request.getAttribute("kmsLogAskContextForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmsLogAskContext")%></title>
</head>
<body>
	<h1><%=msg("table.kmsLogAskContext")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath() + "/kms/log/kms_log_ask_context/kmsLogAskContext.do"%>">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("kmsLogAskContext.docSubject")%> <input type="text" name="docSubject" value="<%=h(form.getDocSubject())%>"></label></p>
		<p><label><%=msg("kmsLogAskContext.docMainId")%> <input type="text" name="docMainId" value="<%=h(form.getDocMainId())%>"></label></p>
		<p><label><%=msg("kmsLogAskContext.docModelName")%> <input type="text" name="docModelName" value="<%=h(form.getDocModelName())%>"></label></p>
		<p><label><%=msg("kmsLogAskContext.fdCategoryId")%> <input type="text" name="fdCategoryId" value="<%=h(form.getFdCategoryId())%>"></label></p>
		<p><label><%=msg("kmsLogAskContext.fdAskId")%> <input type="text" name="fdAskId" value="<%=h(form.getFdAskId())%>"></label></p>
		<p><label><%=msg("kmsLogAskContext.docStatus")%> <input type="text" name="docStatus" value="<%=h(form.getDocStatus())%>"></label></p>
		<p><input type="submit" value="<%=msg("kmsLog.button.save")%>"></p>
	</form>
</body>
</html>
