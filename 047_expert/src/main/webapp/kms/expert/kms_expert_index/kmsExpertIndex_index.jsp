<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.kms.expert.model.KmsExpertInfo,com.selnotix.kmss.util.StringUtil,com.sunbor.web.tag.Page"%>
<%-- The experts (queryPage) with their pictures (urlJson), whether one may ask them (askToJson) and, with getCount, their counts (countsObject). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
	net.sf.json.JSONObject urls = (net.sf.json.JSONObject) request.getAttribute("urlJson");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>kmsExpertInfo</title></head>
<body>
	<table id="list" border="1">
		<% for (Object o : queryPage.getList()) {
			KmsExpertInfo expert = (KmsExpertInfo) o; %>
		<tr>
			<td><img src="<%=h(urls.opt(expert.getFdId()))%>"></td>
			<td class="fdName"><%=h(expert.getFdName())%></td>
			<td class="type"><%=expert.getKmsExpertType() == null ? "" : h(expert.getKmsExpertType().getFdName())%></td>
		</tr>
		<% } %>
	</table>
	<p id="askTo"><%=h(request.getAttribute("askToJson"))%></p>
	<p id="counts"><%=h(request.getAttribute("countsObject"))%></p>
</body>
</html>
