<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%-- The relations of a form to other forms (request attribute relation: the JSON the relation map draws). --%>
<%
	Object relation = request.getAttribute("relation");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>relation</title></head>
<body>
	<pre id="relation"><%=relation == null ? "" : StringUtil.XMLEscape(relation.toString())%></pre>
</body>
</html>
