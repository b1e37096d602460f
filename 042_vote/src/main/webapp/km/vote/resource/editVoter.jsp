<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%-- A vote's voters (fdVoterIds, fdVoterNames); posts the changed voters to editVoterRes. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>editVoter</title></head>
<body>
	<form method="post" action="<%=request.getContextPath()%>/km/vote/km_vote_main/kmVoteMain.do">
		<input type="hidden" name="method" value="editVoterRes">
		<input type="hidden" name="fdId" value="<%=h(request.getParameter("fdId"))%>">
		<input type="hidden" name="voters" value="<%=h(request.getAttribute("fdVoterIds"))%>">
		<p id="fdVoterNames"><%=h(request.getAttribute("fdVoterNames"))%></p>
		<input type="text" name="addedIds"> <input type="text" name="deletedIds"> <input type="submit">
	</form>
</body>
</html>
