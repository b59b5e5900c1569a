<%@ page contentType="application/rss+xml; charset=UTF-8" trimDirectiveWhitespaces="true" %><%@ taglib prefix="bias" uri="/WEB-INF/bias.tld" %><%--
  The items of a stream as an RSS 2.0 feed.
--%><bias:contentquery name="news" application="${param.app}">
<bias:tagparam name="_streamname" value="${param.stream}"/>
<bias:tagparam name="_orderby" value="_date"/>
</bias:contentquery><bias:ticker query="news" viewstyle="rss2"/>
