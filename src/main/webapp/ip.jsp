<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="bias" uri="/WEB-INF/bias.tld" %><%--
  The InputProcessor page: the form tag posts here by default. It runs the action named by the posted
  actionid ("null", the action that does nothing, when none is posted), then goes on to the page named
  by the posted nexturl, or else back to the page the form came from. When there is neither, the
  result is shown. A failed action shows its error instead.
--%><bias:action actionid="${empty param.actionid ? 'null' : param.actionid}" id="result" onerror="ip"><%
	String next = request.getParameter("nexturl");
	if (next == null) next = request.getHeader("Referer");
	if (next != null) response.sendRedirect(next);
	else out.print(result);
%></bias:action><bias:error name="ip"><html>
<body>
<h1><bias:errorinfo property="_heading"/></h1>
<p><bias:errorinfo property="_description"/></p>
<p><bias:errorinfo property="_advice"/></p>
</body>
</html>
</bias:error>
