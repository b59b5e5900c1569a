<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="bias" uri="/WEB-INF/bias.tld" %><%--
  A text filter of each view style, applied to text through the textfilter attribute of the
  applicationinfo and strings tags (the default of an absent application setting carries the text).
--%><bias:textfilter name="emo" viewstyle="emoticon" instructions="/icons"/><bias:textfilter name="hi" viewstyle="highlight" match="bob" instructions="<b>|</b>"/><bias:textfilter name="day" viewstyle="date" instructions="yyyy-MM-dd"/><bias:textfilter name="cur" viewstyle="currency" match="$" instructions="#,##0.00"/><bias:textfilter name="up" viewstyle="case" instructions="upper"/><bias:textfilter name="cut" viewstyle="truncate" match="5" instructions="..."/><bias:textfilter name="plain" viewstyle="html"/><bias:textfilter name="both" viewstyle="pipe" match="plain|up" instructions="|"/><bias:textfilter name="pc" viewstyle="percent"/><bias:textfilter name="br" viewstyle="break" instructions="<br/>"/><bias:textfilter name="as" viewstyle="date"/><bias:textfilter name="none"/><html><body>
<p>emoticon=[<bias:applicationinfo application="${param.app}" property="nosuch" default="hi :) & bye ;)" textfilter="emo"/>]</p>
<p>highlight=[<bias:applicationinfo application="${param.app}" property="nosuch" default="Bob and bob" textfilter="hi"/>]</p>
<p>date=[<bias:applicationinfo application="${param.app}" property="nosuch" default="129600000" textfilter="day"/>]</p>
<p>datedefault=[<bias:applicationinfo application="${param.app}" property="nosuch" default="129600000" textfilter="as"/>]</p>
<p>currency=[<bias:applicationinfo application="${param.app}" property="nosuch" default="1234.5" textfilter="cur"/>]</p>
<p>case=[<bias:strings property="_version" textfilter="up"/>|<bias:applicationinfo application="${param.app}" property="nosuch" default="Quiet" textfilter="up"/>]</p>
<p>truncate=[<bias:applicationinfo application="${param.app}" property="nosuch" default="Hello world" textfilter="cut"/>]</p>
<p>html=[<bias:applicationinfo application="${param.app}" property="nosuch" default="" textfilter="plain"/>|<bias:applicationinfo application="${param.app}" property="nosuch" default="a <i>b</i> c" textfilter="plain"/>]</p>
<p>pipe=[<bias:applicationinfo application="${param.app}" property="nosuch" default="a <i>b</i> c" textfilter="both"/>]</p>
<p>percent=[<bias:applicationinfo application="${param.app}" property="nosuch" default="0.125" textfilter="pc"/>]</p>
<p>break=[<bias:applicationinfo application="${param.app}" property="nosuch" default="${param.lines}" textfilter="br"/>]</p>
<p>none=[<bias:applicationinfo application="${param.app}" property="nosuch" default="As <i>is</i>" textfilter="none"/>]</p>
<p>unknown=[<bias:applicationinfo application="${param.app}" property="nosuch" default="x" textfilter="nosuch"/>]</p>
</body></html>
