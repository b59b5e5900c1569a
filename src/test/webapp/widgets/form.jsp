<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="bias" uri="/WEB-INF/bias.tld" %><%--
  A form (posting to ip.jsp) for a stream's items, in a web transaction, with an input, an
  input filled from the first item of a query, a list box of the items and a rich-text editor with
  its toolbar (its text from parameter body, if given).
--%><html><body>
<bias:contentquery name="items" application="${param.app}">
<bias:tagparam name="_streamname" value="${param.stream}"/>
<bias:tagparam name="_orderby" value="_date"/>
<bias:tagparam name="_selectedvalue" value="${param.selected}"/>
</bias:contentquery>
<bias:textfilter name="up" viewstyle="case" instructions="upper"/>
<bias:form action="/ip.jsp" name="additem" actionid="add_content" transaction="additem">
<input type="hidden" name="_streamname" value="${param.stream}"/>
<input type="hidden" name="nexturl" value="/widgets/form.jsp?app=${param.app}&amp;stream=${param.stream}"/>
<bias:input name="_heading"/>
<bias:input name="_description" query="items" property="_heading" textfilter="up"/>
<bias:listbox name="_id" query="items" property="_heading" valueproperty="_id" noselection="(none)"/>
<bias:toolbar editor="body" imageurl="/images"/>
<bias:input name="body" type="editor" value="${empty param.body ? 'Dear <all>' : param.body}"/>
</bias:form>
</body></html>
