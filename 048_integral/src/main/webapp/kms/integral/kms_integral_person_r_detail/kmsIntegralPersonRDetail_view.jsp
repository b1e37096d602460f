<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.integral.forms.KmsIntegralPersonRDetailForm"%>
<%-- One row of KmsIntegralPersonRDetail. --%>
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
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=h(form.getFdId())%></title>
</head>
<body>
	<h1 id="fdId"><%=h(form.getFdId())%></h1>
	<p><%=msg("kmsIntegralPersonRDetail.fdTotalScore")%>: <span id="fdTotalScore"><%=h(form.getFdTotalScore())%></span></p>
	<p><%=msg("kmsIntegralPersonRDetail.fdTotalRiches")%>: <span id="fdTotalRiches"><%=h(form.getFdTotalRiches())%></span></p>
	<p><%=msg("kmsIntegralPersonRDetail.fdDocScore")%>: <span id="fdDocScore"><%=h(form.getFdDocScore())%></span></p>
	<p><%=msg("kmsIntegralPersonRDetail.fdExpScore")%>: <span id="fdExpScore"><%=h(form.getFdExpScore())%></span></p>
	<p><%=msg("kmsIntegralPersonRDetail.fdUsedRiches")%>: <span id="fdUsedRiches"><%=h(form.getFdUsedRiches())%></span></p>
	<p><%=msg("kmsIntegralPersonRDetail.fdOtherScore")%>: <span id="fdOtherScore"><%=h(form.getFdOtherScore())%></span></p>
</body>
</html>
