<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="bias" uri="/WEB-INF/bias.tld" %><%--
  The personal messages of the session's user (the messages query): id, heading, sender and body of each.
--%><html><body>
<bias:contentquery datasource="messages" name="m" onerror="m"/>
<p>messages=[<bias:contentlist query="m"><bias:contentitem property="_id"/>|<bias:contentitem property="_heading"/>|<bias:contentitem property="_owner"/>|<bias:contentitem property="_description"/>;</bias:contentlist>]</p>
<bias:error name="m"><p>error=[<bias:errorinfo property="_heading"/>|<bias:errorinfo property="_description"/>]</p></bias:error>
</body></html>
