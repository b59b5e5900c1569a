package bias.app.orderman;

import bias.app.contman.WebContentList;

import java.io.Serializable;

/**
 * List for Orders. This class is used as the return collection type for the
 * order management order retrieval methods.
 *
 */
public class OrderList extends WebContentList implements Serializable
{}
