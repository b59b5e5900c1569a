<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="bias" uri="/WEB-INF/bias.tld" %><%--
  The page that runs the chat client for the logged-in user, in the room given as ?room=.
--%><html><body>
<bias:tagparams name="chat"><bias:tagparam name="width" value="640"/><bias:tagparam name="room" value="${param.room}"/></bias:tagparams>
<bias:chatclient params="chat"><p>chat client</p></bias:chatclient>
</body></html>
