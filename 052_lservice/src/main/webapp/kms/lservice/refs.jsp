<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil,com.sunbor.web.tag.Page,com.selnotix.kmss.kms.lservice.model.IProducer,net.sf.json.JSONObject"%>
<%-- The references of a producer (queryPage), each with its customer's subject, link and module (refss). --%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
	JSONObject refss = (JSONObject) request.getAttribute("refss");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>refs</title></head>
<body>
	<table id="list" border="1">
		<% if (queryPage != null && queryPage.getList() != null) for (Object o : queryPage.getList()) {
			JSONObject ref = refss.getJSONObject(((IProducer) o).getFdId()); %>
		<tr>
			<td><a href="<%=StringUtil.XMLEscape(ref.optString("url"))%>"><%=StringUtil.XMLEscape(ref.optString("subject"))%></a></td>
			<td><%=StringUtil.XMLEscape(ref.optString("module"))%></td>
		</tr>
		<% } %>
	</table>
</body>
</html>
