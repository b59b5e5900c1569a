<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="bias" uri="/WEB-INF/bias.tld" %><%--
  A month of a stream (tag parameters _year and _month) with each day's items, and a daily
  planner (query "week", or the one named by planner) over the items of the stream between two
  dates (_format, _fromdate, _todate), its days shown through the text filter "day" (or the one
  named by datefilter).
--%><html><body>
<bias:contentquery name="month" application="${param.app}" onerror="e">
<bias:tagparam name="_streamname" value="${param.stream}"/>
<bias:tagparam name="_year" value="${param.year}"/>
<bias:tagparam name="_month" value="${param.month}"/>
</bias:contentquery>
<bias:calendar query="month" name="day" datelink="day.jsp"><bias:contentlist query="day">[<bias:contentitem property="_heading"/>]</bias:contentlist></bias:calendar>
<bias:contentquery name="week" application="${param.app}" onerror="e">
<bias:tagparam name="_streamname" value="${param.stream}"/>
<bias:tagparam name="_querytype" value="bydate"/>
<bias:tagparam name="_format" value="yyyy-MM-dd HH:mm"/>
<bias:tagparam name="_fromdate" value="${param.from}"/>
<bias:tagparam name="_todate" value="${param.to}"/>
</bias:contentquery>
<bias:textfilter name="day" viewstyle="date" instructions="dd.MM."/>
<bias:dailyplanner query="${empty param.planner ? 'week' : param.planner}" datefilter="${empty param.datefilter ? 'day' : param.datefilter}" starthour="9" periods="6" periodtime="30" styleclassprefix="p">[<bias:contentitem property="_heading"/>]</bias:dailyplanner>
<bias:error name="e"><p class="error"><bias:errorinfo property="_heading"/>: <bias:errorinfo property="_description"/></p></bias:error>
</body></html>
