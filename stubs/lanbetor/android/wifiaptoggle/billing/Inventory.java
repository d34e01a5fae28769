/*
 * Stand-in for Google Play's in-app billing (see IabHelper): the purchases the user owns.
 */
package lanbetor.android.wifiaptoggle.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory
{
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public Inventory(Purchase... owned)
	{
		for (Purchase purchase : owned)
		{
			purchases.put(purchase.getSku(), purchase);
		}
	}

	public boolean hasPurchase(String sku)
	{
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku)
	{
		return purchases.get(sku);
	}
}
