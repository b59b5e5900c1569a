<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="bias" uri="/WEB-INF/bias.tld" %><%--
  The election named by the parameter name, with its vote form posting to the application's action.jsp.
--%><html>
<body>
<bias:election name="${param.name}" action="../action.jsp"/>
</body>
</html>
