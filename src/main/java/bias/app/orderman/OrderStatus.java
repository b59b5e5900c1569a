/*
 * Order status codes: entered is positive, completed and cancelled negative.
 */
package bias.app.orderman;

/**
 * Order status list.
 *
 */
public class OrderStatus
{
	public static final int entered = 1;

	public static final int completed = -1;

	public static final int cancelled = -2;
}
