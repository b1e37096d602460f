<%@ page contentType="application/json; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true"%>
<%@ page import="java.util.List,net.sf.json.JSONArray,com.selnotix.kmss.fssc.base.imp.context.FsscBaseImportMessage"%>
<%-- The rows a detail import read (data), their columns (cols) and what was wrong (messages), as JSON. --%>
<%
	JSONArray messages = new JSONArray();
	List<?> list = (List<?>) request.getAttribute("messages");
	if (list != null) {
		for (Object o : list) {
			messages.add(((FsscBaseImportMessage) o).getMessage());
		}
	}
	out.print("{\"data\":" + request.getAttribute("data") + ",\"cols\":" + request.getAttribute("cols") + ",\"messages\":" + messages + "}");
%>
