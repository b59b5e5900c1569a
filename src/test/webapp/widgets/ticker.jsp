<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="bias" uri="/WEB-INF/bias.tld" %><%--
  J19: the items of a stream in the ticker view style given (viewstyle), showing the property given
  (none: the ticker's own default).
--%><html><body>
<bias:contentquery name="news" application="${param.app}">
<bias:tagparam name="_streamname" value="${param.stream}"/>
<bias:tagparam name="_orderby" value="_date"/>
</bias:contentquery>
<% if (request.getParameter("property") == null) { %><bias:ticker query="news" viewstyle="${param.viewstyle}"/><% } else { %><bias:ticker query="news" viewstyle="${param.viewstyle}" property="${param.property}"/><% } %>
</body></html>
