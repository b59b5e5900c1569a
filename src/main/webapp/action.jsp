<%@ page contentType="text/html; charset=UTF-8" import="bias.app.Application,bias.jsp.WebHelper,com.vaultagemedia.io.StringTool" %><%--
  The page the election tag posts to by default. With link=vote it counts the vote of the logged-in
  user through the voting service: the posted election id and the candidate chosen in the radio group
  "election<id>". A vote that is refused shows why.
--%><html>
<body>
<%
	if ("vote".equals(request.getParameter("link")))
	{
		try
		{
			Application app = (Application) WebHelper.getSession(request).getApplication();
			String election = request.getParameter("election");
			app.getServices().getVotingService().castVote(Integer.parseInt(election),
				request.getParameter("election" + election), WebHelper.getUser(request).getName());
			out.println("<p>Your vote has been counted.</p>");
		}
		catch (Exception ex)
		{
			out.println("<p>Your vote was not counted: " + StringTool.sanitize(ex.getMessage()) + "</p>");
		}
	}
%>
</body>
</html>
