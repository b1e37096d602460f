<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.unit.forms.KmImissiveUnitForm"%>
<%-- A new (add, copy: save) or an existing (edit: update) unit. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-unit");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmImissiveUnitForm form = (KmImissiveUnitForm) request.getAttribute("kmImissiveUnitForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmImissiveUnit")%></title>
</head>
<body>
	<h1><%=msg("table.kmImissiveUnit")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/unit/km_imissive_unit/kmImissiveUnit.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("kmImissiveUnit.fdName")%> <input type="text" name="fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label><%=msg("kmImissiveUnit.fdShortName")%> <input type="text" name="fdShortName" value="<%=h(form.getFdShortName())%>"></label></p>
		<p><label><%=msg("kmImissiveUnit.fdCode")%> <input type="text" name="fdCode" value="<%=h(form.getFdCode())%>"></label></p>
		<p><label><%=msg("kmImissiveUnit.fdNature")%> <input type="text" name="fdNature" value="<%=h(form.getFdNature())%>"></label></p>
		<p><label><%=msg("kmImissiveUnit.fdCategory")%> <input type="text" name="fdCategoryId" value="<%=h(form.getFdCategoryId())%>"></label></p>
		<p><label><%=msg("kmImissiveUnit.fdParent")%> <input type="text" name="fdParentId" value="<%=h(form.getFdParentId())%>"></label></p>
		<p><label><%=msg("kmImissiveUnit.fdSocialCreditCode")%> <input type="text" name="fdSocialCreditCode" value="<%=h(form.getFdSocialCreditCode())%>"></label></p>
		<p><label><%=msg("kmImissiveUnit.fdPronounsCode")%> <input type="text" name="fdPronounsCode" value="<%=h(form.getFdPronounsCode())%>"></label></p>
		<p><label><%=msg("kmImissiveUnit.fdAddress")%> <input type="text" name="fdAddress" value="<%=h(form.getFdAddress())%>"></label></p>
		<p><label><%=msg("kmImissiveUnit.fdEmail")%> <input type="text" name="fdEmail" value="<%=h(form.getFdEmail())%>"></label></p>
		<p><label><%=msg("kmImissiveUnit.fdOrder")%> <input type="text" name="fdOrder" value="<%=h(form.getFdOrder())%>"></label></p>
		<p><label><%=msg("kmImissiveUnit.fdIsAvailable")%> <input type="text" name="fdIsAvailable" value="<%=h(form.getFdIsAvailable())%>"></label></p>
		<p><label><%=msg("kmImissiveUnit.fdContent")%> <input type="text" name="fdContent" value="<%=h(form.getFdContent())%>"></label></p>
		<p><label><%=msg("kmImissiveUnit.fdUnitLeader")%> <input type="text" name="fdUnitLeaderId" value="<%=h(form.getFdUnitLeaderId())%>"></label></p>
		<p><label><%=msg("kmImissiveUnit.fdSecretary")%> <input type="text" name="fdSecretaryIds" value="<%=h(form.getFdSecretaryIds())%>"></label></p>
		<p><span id="fdCategoryName"><%=h(form.getFdCategoryName())%></span> <span id="fdSecretaryNames"><%=h(form.getFdSecretaryNames())%></span></p>
		<p><input type="submit" value="<%=msg("button.save")%>"></p>
	</form>
</body>
</html>
