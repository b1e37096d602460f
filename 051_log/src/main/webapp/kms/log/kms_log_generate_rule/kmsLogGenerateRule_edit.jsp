<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.log.forms.KmsLogGenerateRuleForm"%>
<%-- A new (add: save) or an existing (edit: update) row of KmsLogGenerateRule. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-log");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmsLogGenerateRuleForm form = (KmsLogGenerateRuleForm) request.getAttribute("kmsLogGenerateRuleForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmsLogGenerateRule")%></title>
</head>
<body>
	<h1><%=msg("table.kmsLogGenerateRule")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath() + "/kms/log/kms_log_generate_rule/kmsLogGenerateRule.do"%>">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("kmsLogGenerateRule.fdName")%> <input type="text" name="fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label><%=msg("kmsLogGenerateRule.fdClassName")%> <input type="text" name="fdClassName" value="<%=h(form.getFdClassName())%>"></label></p>
		<p><label><%=msg("kmsLogGenerateRule.fdOperateMethod")%> <input type="text" name="fdOperateMethod" value="<%=h(form.getFdOperateMethod())%>"></label></p>
		<p><label><%=msg("kmsLogGenerateRule.fdModuleKey")%> <input type="text" name="fdModuleKey" value="<%=h(form.getFdModuleKey())%>"></label></p>
		<p><label><%=msg("kmsLogGenerateRule.fdStatus")%> <input type="text" name="fdStatus" value="<%=h(form.getFdStatus())%>"></label></p>
		<p><label><%=msg("kmsLogGenerateRule.fdType")%> <input type="text" name="fdType" value="<%=h(form.getFdType())%>"></label></p>
		<p><input type="submit" value="<%=msg("kmsLog.button.save")%>"></p>
	</form>
</body>
</html>
