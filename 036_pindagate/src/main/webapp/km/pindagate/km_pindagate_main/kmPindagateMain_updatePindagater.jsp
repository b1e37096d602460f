<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%-- The participants of a survey (updatePindagaterRes). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>updatePindagater</title></head>
<body>
	<form method="post" action="<%=request.getContextPath()%>/km/pindagate/km_pindagate_main/kmPindagateMain.do">
		<input type="hidden" name="method" value="updatePindagaterRes">
		<input type="hidden" name="fdId" value="<%=h(request.getParameter("fdId"))%>">
		<p><label>personIds <input type="text" name="personIds" value="<%=h(request.getAttribute("personIds"))%>"></label>
			<span id="personNames"><%=h(request.getAttribute("personNames"))%></span></p>
		<p><input type="submit" value="save"></p>
	</form>
</body>
</html>
