<%@ page contentType="text/html; charset=UTF-8" %><%--
  Logs on through WebHelper.logon, from the parameters application, username and password.
--%><%= bias.jsp.WebHelper.logon(request, response).getUser().getName() %>
