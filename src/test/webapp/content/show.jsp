<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="bias" uri="/WEB-INF/bias.tld" %><%--
  The display tags over one stream of the session's application, sorted by heading: table, tree,
  variable, math, the query filter tag, the filter and null data sources and the image map.
--%><html><body>
<bias:contentquery name="all"><bias:tagparam name="_streamname" type="request" value="stream"/><bias:tagparam name="_orderby" value="_heading"/></bias:contentquery>
<table><bias:contenttable query="all" cols="2"><bias:contentitem/></bias:contenttable></table>
<bias:treeview query="all" filler="-"><bias:contentitem/></bias:treeview>
<p>variable=[<bias:variable streamname="${param.stream}" name="${param.heading}" default="none"/>]</p>
<p>sum=[<bias:math query="all" function="SUM" arguments="price"/>] multiplysum=[<bias:math query="all" function="MULTIPLYSUM" arguments="price,qty"/>]</p>
<p>rows=[<bias:contentlist query="all"><bias:math function="MULTIPLY" arguments="price,qty"/>;</bias:contentlist>]</p>
<bias:contentqueryfilter input="all" name="red" type="${param.ftype}" query="${param.fquery}"/>
<p>filtered=[<bias:contentlist query="red"><bias:contentitem/>;</bias:contentlist>]</p>
<bias:contentquery name="f" datasource="filter"><bias:tagparam name="_streamname" value="all"/><bias:tagparam name="_querytype" type="request" value="qt"/><bias:tagparam name="key_colour" value="${param.colour}"/><bias:tagparam name="key_shape" value="${param.shape}"/><bias:tagparam name="_heading" value="${param.heading}"/></bias:contentquery>
<p>filter=[<bias:contentlist query="f"><bias:contentitem/>;</bias:contentlist>]</p>
<bias:contentquery name="n" datasource="null"><bias:tagparam name="_size" value="3"/></bias:contentquery>
<p>null=[<bias:contentlist query="n"><bias:contentitem property="_index"/>;</bias:contentlist>]</p>
<p>all=[<bias:contentlist query="all"><bias:contentitem/>;</bias:contentlist>]</p>
<bias:map query="all" name="m" bgimage="map.png"><bias:contentitem/></bias:map>
<p>end</p>
</body></html>
