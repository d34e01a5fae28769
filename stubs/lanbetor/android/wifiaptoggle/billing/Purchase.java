/*
 * Stand-in for Google Play's in-app billing (see IabHelper): one purchase of a product.
 * Purchase states: 0 purchased, 1 cancelled, 2 refunded.
 */
package lanbetor.android.wifiaptoggle.billing;

public class Purchase
{
	private final String sku;
	private final int purchaseState;

	public Purchase(String sku, int purchaseState)
	{
		this.sku = sku;
		this.purchaseState = purchaseState;
	}

	public String getSku()
	{
		return sku;
	}

	public int getPurchaseState()
	{
		return purchaseState;
	}
}
