/*
 * Holds a card's type, number and expiry date, with the owner name set separately after
 * construction.
 */
package bias.app.purchasing;

import java.util.Date;

public class CreditCard
{
	private String cardnumber, ownername, cardtype;
	private Date expirydate;
	
	public CreditCard(String cardtype, String cardnumber, Date expirydate) throws Exception
	{
		// The number is stored trimmed; a null number throws NullPointerException here.
		this.cardnumber = cardnumber.trim();
		this.expirydate = expirydate;
		this.cardtype = cardtype;
	}
	
	public String getCardType()
	{
		return cardtype;
	}
	
	public String getNumber()
	{
		return cardnumber;
	}
	
	public Date getExpiryDate()
	{
		return expirydate;
	}
	
	public String getOwnerName()
	{
		return ownername;
	}
	
	public void setOwnerName(String name)
	{
		this.ownername = name;
	}
	
}
