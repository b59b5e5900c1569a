<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="bias" uri="/WEB-INF/bias.tld" %><%--
  The logged-in user's file store: the directory named by the parameter dir (default the root).
--%><html>
<body>
<bias:contentquery datasource="userstore" name="files"><bias:tagparam name="_streamname" value="${param.dir}"/></bias:contentquery>
<ul>
<bias:contentlist query="files"><li><a href="<bias:contentitem property="_userref"/>"><bias:contentitem property="_heading"/></a></li>
</bias:contentlist></ul>
</body>
</html>
