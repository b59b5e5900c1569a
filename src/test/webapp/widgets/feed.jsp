<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="bias" uri="/WEB-INF/bias.tld" %><%--
  The items of the RSS feed at the address given (datasource google, as the code registers
  it), and the same items again through the data source given (e.g. one a queries file names).
--%><html><body>
<bias:contentquery name="feed" datasource="${empty param.datasource ? 'google' : param.datasource}" application="${param.app}" onerror="e">
<bias:tagparam name="_query" value="${param.query}"/>
</bias:contentquery>
<h1><bias:contentqueryinfo query="feed" property="_streamname"/></h1>
<ul><bias:contentlist query="feed"><li><bias:contentitem property="_heading"/>|<bias:contentitem property="_description"/>|<bias:contentitem property="_owner"/>|<bias:contentitem property="_url"/></li>
</bias:contentlist></ul>
<bias:error name="e"><p class="error"><bias:errorinfo property="_heading"/>: <bias:errorinfo property="_description"/></p></bias:error>
</body></html>
