<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="bias" uri="/WEB-INF/bias.tld" %><%--
  The streams query of the session's application: all streams, one stream, or the key names of one.
--%><html><body>
<bias:contentquery datasource="streams" name="s"><bias:tagparam name="_querytype" type="request" value="qt"/><bias:tagparam name="_streamname" type="request" value="stream"/></bias:contentquery>
<p>streams=[<bias:contentlist query="s"><bias:contentitem property="_heading"/>:<bias:contentitem property="_type"/>:<bias:contentitem property="_description"/>;</bias:contentlist>]</p>
</body></html>
