<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.elec.core.certification.forms.ElecCoreCertBindForm"%>
<%-- A new (add: save) or an existing (edit: update) certificate binding. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	ElecCoreCertBindForm form = (ElecCoreCertBindForm) request.getAttribute("elecCoreCertBindForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>elecCoreCertBind</title></head>
<body>
	<form method="post" action="<%=request.getContextPath()%>/elec/core/elec_core_cert_bind/elecCoreCertBind.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label>fdCertId <input type="text" name="fdCertId" value="<%=h(form.getFdCertId())%>"></label></p>
		<p><label>fdCertName <input type="text" name="fdCertName" value="<%=h(form.getFdCertName())%>"></label></p>
		<p><label>fdDn <input type="text" name="fdDn" value="<%=h(form.getFdDn())%>"></label></p>
		<p><label>fdModelName <input type="text" name="fdModelName" value="<%=h(form.getFdModelName())%>"></label></p>
		<p><label>fdModelId <input type="text" name="fdModelId" value="<%=h(form.getFdModelId())%>"></label></p>
		<p><input type="submit" value="save"></p>
	</form>
</body>
</html>
