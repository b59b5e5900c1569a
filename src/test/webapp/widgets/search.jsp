<%@ page contentType="text/html; charset=UTF-8" %><%--
  Stands in for the web search page that GoogleQuery reads (its setting bias.google.url): the
  markup it parses, with two hits for the words of q.
--%><html><body>Results <b>1</b> - <b>2</b> of about <b>2</b> for <b><%= request.getParameter("q") %></b>
<p class=g><a href=http://127.0.0.1/one>First <%= request.getParameter("q") %></a><br><font size=-1>The first page<br><font color=#008000>127.0.0.1/one - 1k - </font><nobr><a class=fl href=/cache1>Cached</a></nobr></font>
<p class=g><a href=http://127.0.0.1/two>Second <%= request.getParameter("q") %></a><br><font size=-1>The second page<br><font color=#008000>127.0.0.1/two - 2k - </font><nobr><a class=fl href=/cache2>Cached</a></nobr></font>
</body></html>
