<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="bias" uri="/WEB-INF/bias.tld" %><%--
  What a user sees of the security jobs, in the application of the session: who is logged on, the
  users, groups and resources queries (the users of group "ingroup", the groups of user "member"),
  access to resource "res", and personalization rule "rule".
--%><html><body>
<p>user=[<bias:userinfo default="nobody"/>] email=[<bias:userinfo property="email"/>] firstname=[<bias:userinfo property="firstname"/>] online=[<%= bias.jsp.WebHelper.isLoggedOn(request, request.getParameter("who")) %>]</p>
<bias:contentquery datasource="users" name="users"><bias:tagparam name="_groupname" type="request" value="ingroup"/></bias:contentquery><p>users=[<bias:contentlist query="users"><bias:contentitem property="_heading"/>;</bias:contentlist>]</p>
<bias:contentquery datasource="users" name="loggedin"><bias:tagparam name="_querytype" value="byloggedin_users"/></bias:contentquery><p>loggedin=[<bias:contentlist query="loggedin"><bias:contentitem property="_heading"/>;</bias:contentlist>]</p>
<bias:contentquery datasource="groups" name="groups"><bias:tagparam name="_username" type="request" value="member"/></bias:contentquery><p>groups=[<bias:contentlist query="groups"><bias:contentitem property="_heading"/>;</bias:contentlist>]</p>
<bias:contentquery datasource="resources" name="resources"/><p>resources=[<bias:contentlist query="resources"><bias:contentitem property="_heading"/>;</bias:contentlist>]</p>
<p>read=[<bias:assertresource name="${param.res}" rule="read">yes</bias:assertresource>] write=[<bias:assertresource name="${param.res}" rule="write">yes</bias:assertresource>] protected=[<bias:assertresource name="${param.res}" rule="protected">yes</bias:assertresource>]</p>
<p>rule=[<bias:personalization rule="${param.rule}">yes</bias:personalization>] notrule=[<bias:personalization rule="${param.rule}" reverse="true">yes</bias:personalization>]</p>
</body></html>
