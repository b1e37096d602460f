<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.integral.forms.KmsIntegralAlterForm"%>
<%-- A new (add: save) or an existing (edit: update) manual change of points. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-integral");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmsIntegralAlterForm form = (KmsIntegralAlterForm) request.getAttribute("kmsIntegralAlterForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmsIntegralAlter")%></title>
</head>
<body>
	<h1><%=msg("table.kmsIntegralAlter")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/kms/integral/kms_integral_alter/kmsIntegralAlter.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("kmsIntegralAlter.fdSubject")%> <input type="text" name="fdSubject" value="<%=h(form.getFdSubject())%>"></label></p>
		<p><label><%=msg("kmsIntegralAlter.fdValue")%> <input type="text" name="fdValue" value="<%=h(form.getFdValue())%>"></label></p>
		<p><label><%=msg("kmsIntegralAlter.fdType")%> <input type="text" name="fdType" value="<%=h(form.getFdType())%>"></label></p>
		<p><label><%=msg("kmsIntegralAlter.fdDescription")%> <textarea name="fdDescription"><%=h(form.getFdDescription())%></textarea></label></p>
		<p><label><%=msg("kmsIntegralAlter.fdDeptNames")%> <input type="text" name="fdDeptIds" value="<%=h(form.getFdDeptIds())%>"></label>
			<span id="fdDeptNames"><%=h(form.getFdDeptNames())%></span></p>
		<p><input type="submit" value="<%=msg("kmsIntegral.button.save")%>"></p>
	</form>
</body>
</html>
