<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="bias" uri="/WEB-INF/bias.tld" %><%--
  The items of a stream in the ticker view style given (viewstyle), showing the property given
  (none: the ticker's own default), in the width and height given (default 200).
--%><html><body>
<bias:contentquery name="news" application="${param.app}">
<bias:tagparam name="_streamname" value="${param.stream}"/>
<bias:tagparam name="_orderby" value="_date"/>
</bias:contentquery>
<% if (request.getParameter("property") == null) { %><bias:ticker query="news" viewstyle="${param.viewstyle}" width="${empty param.width ? 200 : param.width}" height="${empty param.height ? 200 : param.height}"/><% } else { %><bias:ticker query="news" viewstyle="${param.viewstyle}" property="${param.property}"/><% } %>
</body></html>
