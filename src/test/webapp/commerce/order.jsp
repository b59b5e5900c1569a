<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="bias" uri="/WEB-INF/bias.tld" %><%--
  One order found again in its order process (param process, param id): the stream query by id,
  with the order's status and completion time ("open" until it has one).
--%><html>
<body>
<bias:contentquery name="order" onerror="q"><bias:tagparam name="_streamname" value="${param.process}"/><bias:tagparam name="_querytype" value="byid"/><bias:tagparam name="_query" value="${param.id}"/></bias:contentquery>
<bias:contentlist query="order"><p>Order <bias:contentitem property="_id"/>: <bias:contentitem property="_heading"/>, status <bias:contentitem property="_status"/>, completed <bias:contentitem property="_complete" default="open"/></p></bias:contentlist>
<bias:error name="q"><p>Error: <bias:errorinfo property="_heading"/></p></bias:error>
</body>
</html>
