<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="bias" uri="/WEB-INF/bias.tld" %><%--
  The logged-in user's buddies.
--%><html>
<body>
<bias:contentquery datasource="buddies" name="buddies"/>
<ul>
<bias:contentlist query="buddies"><li><bias:contentitem property="_heading"/></li>
</bias:contentlist></ul>
</body>
</html>
