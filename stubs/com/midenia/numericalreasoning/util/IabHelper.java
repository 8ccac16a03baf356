/*
 * STAND-IN for the store's in-app billing helper, which these machines don't have. It talks to no
 * store: setup succeeds, the catalogue holds the one product test_pack_b, and every purchase
 * answers unpaid unless a test's own call to setPaid(true) has switched this helper to paid.
 */
package com.midenia.numericalreasoning.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryIDetailsForItemListener {
		void onQueryDetailsFinished(IabResult result, ArrayList<SkuDetails> skuS);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	private final Map<String, SkuDetails> catalogue = new HashMap<String, SkuDetails>();
	private final Set<String> owned = new HashSet<String>();
	private boolean paid = false;

	public IabHelper(Context context, String base64PublicKey) {
		catalogue.put("test_pack_b", new SkuDetails("test_pack_b", "Test pack B",
				"$1.99", "Five more numerical reasoning tests, Test 2 to Test 6."));
	}

	/** Only a test calls this: it makes the next purchases succeed as if paid. */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryDetailsForItem(String sku, QueryIDetailsForItemListener listener) {
		ArrayList<SkuDetails> skuS = new ArrayList<SkuDetails>();
		if (catalogue.containsKey(sku))
			skuS.add(catalogue.get(sku));
		listener.onQueryDetailsFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Details found."), skuS);
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		Inventory inventory = new Inventory();
		for (SkuDetails details : catalogue.values())
			inventory.addSkuDetails(details);
		for (String sku : owned)
			inventory.addPurchase(new Purchase(sku));
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed."), inventory);
	}

	/**
	 * Answers at once, unlike the library, which opens the store's purchase screen and reports
	 * back through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener) {
		if (!paid || !catalogue.containsKey(sku)) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Not paid."), null);
			return;
		}
		owned.add(sku);
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success."), new Purchase(sku));
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Always false here; the library returns true for its own request code.
		return false;
	}

	public void dispose() {
	}
}
