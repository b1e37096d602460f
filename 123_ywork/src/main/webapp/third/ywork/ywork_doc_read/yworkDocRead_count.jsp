<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The comment (type 1) or read (type 2) count of a shared document. --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>YworkDocRead</title></head>
<body><span id="count"><%=request.getAttribute("count")%></span></body>
</html>
