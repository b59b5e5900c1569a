<%@ page import="bias.app.BIAS, bias.app.contman.ContentManagementService, bias.app.contman.WebContent" %><%--
  The content manager page that bias.contman.url names: sends the data of one content item, as the
  links of the contentitem property _contentref and of RSS enclosures ask for it
  (?_application=<application>&_streamid=<stream id>&_id=<item id>).
--%><%
	ContentManagementService cms = BIAS.getApplication(request.getParameter("_application"))
		.getServices().getContentManagementService();
	int streamid = Integer.parseInt(request.getParameter("_streamid"));
	int id = Integer.parseInt(request.getParameter("_id"));
	WebContent item = cms.getContentItem(streamid, id);
	response.setContentType(item.getType());
	cms.getData(streamid, id, response.getOutputStream());
%>