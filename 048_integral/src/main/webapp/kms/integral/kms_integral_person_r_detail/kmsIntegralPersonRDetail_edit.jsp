<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.integral.forms.KmsIntegralPersonRDetailForm"%>
<%-- A new (add: save) or an existing (edit: update) row of KmsIntegralPersonRDetail. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-integral");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmsIntegralPersonRDetailForm form = (KmsIntegralPersonRDetailForm) request.getAttribute("kmsIntegralPersonRDetailForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmsIntegralPersonRDetail")%></title>
</head>
<body>
	<h1><%=msg("table.kmsIntegralPersonRDetail")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath() + "/kms/integral/kms_integral_person_r_detail/kmsIntegralPersonRDetail.do"%>">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("kmsIntegralPersonRDetail.fdTotalScore")%> <input type="text" name="fdTotalScore" value="<%=h(form.getFdTotalScore())%>"></label></p>
		<p><label><%=msg("kmsIntegralPersonRDetail.fdTotalRiches")%> <input type="text" name="fdTotalRiches" value="<%=h(form.getFdTotalRiches())%>"></label></p>
		<p><label><%=msg("kmsIntegralPersonRDetail.fdDocScore")%> <input type="text" name="fdDocScore" value="<%=h(form.getFdDocScore())%>"></label></p>
		<p><label><%=msg("kmsIntegralPersonRDetail.fdExpScore")%> <input type="text" name="fdExpScore" value="<%=h(form.getFdExpScore())%>"></label></p>
		<p><label><%=msg("kmsIntegralPersonRDetail.fdUsedRiches")%> <input type="text" name="fdUsedRiches" value="<%=h(form.getFdUsedRiches())%>"></label></p>
		<p><label><%=msg("kmsIntegralPersonRDetail.fdOtherScore")%> <input type="text" name="fdOtherScore" value="<%=h(form.getFdOtherScore())%>"></label></p>
		<p><input type="submit" value="<%=msg("kmsIntegral.button.save")%>"></p>
	</form>
</body>
</html>
