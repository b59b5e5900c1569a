package bias.app.purchasing;

import bias.app.orderman.OrderInfo;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Bank code, transaction id and response are stored as parts of the key. The error text is stored
 * as the description.
 */
public class PurchaseResponse extends OrderInfo
{

	private static final String BANK_CODE = "bankcode";
	private static final String TRANS_ID = "transactionid";
	private static final String RESPONSE = "response";

	/**
	 * Constructor for PurchaseResponse.
	 */
	public PurchaseResponse()
	{
		super();
	}

	/**
		 * Returns the bankcode, or -1 if it is missing or not a number.
		 * @return int
		 */
	public int getBankcode()
	{
		int bankCode = -1;
		try
		{
			bankCode = Integer.parseInt(getKey().getPart(BANK_CODE));
		}
		catch (Exception e)
		{
		}
		return bankCode;
	}

	/**
		 * Sets the bankcode.
		 * @param newBankcode The bankcode to set
		 */
	public void setBankcode(int newBankcode)
	{
		getKey().addPart(BANK_CODE, newBankcode);
	}

	public boolean hasError()
	{
		// Counts as an error only when the description is neither null nor empty.
		if (this.getDescription() == null)
			return false;
		if (this.getDescription().equalsIgnoreCase(""))
			return false;
		return true;
	}

	/**
	 * The description becomes the message followed directly by the stack trace text. A null
	 * message is appended as "null".
	 */
	public void setException(Exception value)
	{
		StringWriter sw = null;
		try
		{
			sw = new StringWriter();
			sw.getBuffer().append(value.getMessage());
			value.printStackTrace(new PrintWriter(sw));
			this.setDescription(sw.toString());
		}
		finally
		{
			try
			{
				// Closing a StringWriter has no effect. The catch only satisfies the declared
				// IOException.
				sw.close();
			}
			catch (IOException e)
			{
			}
		}
	}
	
	public String getException()
	{
		// Returns whatever the description holds, including text set by other means than
		// setException.
		return this.getDescription();
	}

	/**
		 * Sets the transactionid.
		 * @param newTransactionid The transactionid to set
		 */
	public void setTransactionid(String newTransactionid)
	{
		getKey().addPart(TRANS_ID, newTransactionid);
	}

	/**
		 * Returns the transactionid.
		 * @return String
		 */
	public String getTransactionid()
	{
		return getKey().getPart(TRANS_ID);
	}

	/**
	  * Sets the response.
	  * @param newResponse The response to set
	  */
	public void setResponse(String newResponse)
	{
		getKey().addPart(RESPONSE, newResponse);
	}

	/**
	 * Returns the response.
	 * @return String
	 */
	public String getResponse()
	{
		return getKey().getPart(RESPONSE);
	}

}
