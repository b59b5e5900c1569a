<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="bias" uri="/WEB-INF/bias.tld" %><%--
  The logged-in user's shopping cart: the shoppingcart tag around the shoppingcart query, one line per
  product and the total through math.
--%><html>
<body>
<bias:shoppingcart name="mycart" onerror="cart">
<bias:contentquery name="cart" datasource="shoppingcart" onerror="cart"/>
<ul>
<bias:contentlist query="cart"><li><bias:contentitem property="_id"/>: <bias:contentitem property="_heading"/> x <bias:contentitem property="_quantity"/> at <bias:contentitem property="_retailprice"/></li>
</bias:contentlist></ul>
<p>Lines: <bias:contentqueryinfo query="cart" property="_size" default="0"/></p>
<p>Total: <bias:math query="cart" function="MULTIPLYSUM" arguments="_quantity,_retailprice" default="0"/></p>
</bias:shoppingcart>
<bias:error name="cart"><p>Error: <bias:errorinfo property="_heading"/></p></bias:error>
</body>
</html>
