<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.elec.core.certification.forms.ElecCoreCertBindForm"%>
<%-- One certificate binding. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<% ElecCoreCertBindForm form = (ElecCoreCertBindForm) request.getAttribute("elecCoreCertBindForm"); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>elecCoreCertBind</title></head>
<body>
	<h1 id="fdCertName"><%=h(form.getFdCertName())%></h1>
	<p>fdCertId: <span id="fdCertId"><%=h(form.getFdCertId())%></span></p>
	<p>fdDn: <span id="fdDn"><%=h(form.getFdDn())%></span></p>
	<p>fdModelName: <span id="fdModelName"><%=h(form.getFdModelName())%></span>, fdModelId: <span id="fdModelId"><%=h(form.getFdModelId())%></span></p>
	<p><a href="<%=request.getContextPath()%>/elec/core/elec_core_cert_bind/elecCoreCertBind.do?method=edit&fdId=<%=h(form.getFdId())%>">edit</a></p>
</body>
</html>
