<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="bias" uri="/WEB-INF/bias.tld" %><%--
  The application's and the system's information, an event written to the user activity log
  (when an event is given), an error handed to WebHelper.handleError (when one is given) and the
  system, application, applog, userlog and files queries.
--%><html><body>
<p>app=[<bias:applicationinfo property="_name"/>] desc=[<bias:applicationinfo property="_description"/>] setting=[<bias:applicationinfo property="${param.setting}" default="none"/>]</p>
<p>version=[<bias:strings property="_version"/>] copyright=[<bias:strings property="_copyright"/>] userstore=[<bias:strings property="_userservlet"/>] ini=[<bias:strings property="_inifile"/>]</p>
<% if (request.getParameter("event") != null) { %><bias:userlog event="${param.event}" message="${param.message}"/><% } %>
<% if (request.getParameter("error") != null) { %><p>error=[<%= bias.jsp.WebHelper.handleError(new java.io.FileNotFoundException(request.getParameter("error")), request).getSeverity() %>]</p><% } %>
<bias:contentquery name="system" datasource="system"/>
<p>system=[<bias:contentlist query="system"><bias:contentitem property="_heading"/>=<bias:contentitem property="_description"/>;</bias:contentlist>]</p>
<bias:contentquery name="application" datasource="application"/>
<p>application=[<bias:contentlist query="application"><bias:contentitem property="_heading"/>=<bias:contentitem property="_description"/>;</bias:contentlist>]</p>
<bias:contentquery name="applog" datasource="applog"><bias:tagparam name="_category" value="${param.category}"/></bias:contentquery>
<p>applog=[<bias:contentlist query="applog"><bias:contentitem property="_type"/>:<bias:contentitem property="_heading"/>:<bias:contentitem property="_level"/>;</bias:contentlist>]</p>
<bias:contentquery name="userlog" datasource="userlog"><bias:tagparam name="_username" value="${param.user}"/><bias:tagparam name="_category" value="${param.category}"/></bias:contentquery>
<p>userlog=[<bias:contentlist query="userlog"><bias:contentitem property="_owner"/>:<bias:contentitem property="_type"/>:<bias:contentitem property="_heading"/>;</bias:contentlist>]</p>
<bias:contentquery name="count" datasource="userlog"><bias:tagparam name="_querytype" value="bycount_user"/><bias:tagparam name="_username" value="${param.user}"/></bias:contentquery>
<p>count=[<bias:contentlist query="count"><bias:contentitem property="_size"/></bias:contentlist>]</p>
<bias:contentquery name="files" datasource="files"><bias:tagparam name="_streamname" value="${param.dir}"/></bias:contentquery>
<p>files=[<bias:contentlist query="files"><bias:contentitem property="_description"/>:<bias:contentitem property="_extension"/>;</bias:contentlist>]</p>
</body></html>
