package com.midenia.numericalreasoning;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midenia.numericalreasoning.util.IabHelper;
import com.midenia.numericalreasoning.util.IabResult;
import com.midenia.numericalreasoning.util.Inventory;
import com.midenia.numericalreasoning.util.Purchase;
import com.midenia.numericalreasoning.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class MoreTests extends Activity {
	private boolean skuTestPackBIsBuy;
	public static final String skuTestPackB = "test_pack_b";
	private List<String> mOwnedItems = new ArrayList<String>();

	// Store details of the test pack B product
	private SkuDetails skuTestPackBDetails;

	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;

	// The helper object
	IabHelper mHelper;

	private LinearLayout testPackB;

	private String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	private Handler mHandler;

	private PurchaseDatabase mPurchaseDatabase;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_tests);
		testPackB = (LinearLayout) findViewById(R.id.test_pack_b);

		mHandler = new Handler();
		mPurchaseDatabase = new PurchaseDatabase(this);

		// Create the helper, passing it our context and the public key to
		// verify signatures with
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					complain(getString(R.string.billing_not_supported_message));
					setWaitScreen(false);
					updateUi(false);
					return;
				}

				mHelper.queryDetailsForItem(skuTestPackB, mGotDetailsForItem);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPurchaseDatabase.close();
		// very important:
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}

	public void BackBtnClick(View v) {
		finish();
	}

	public void RestoreBtnClick(View v) {
		Toast toastRestoring = Toast.makeText(this,
				R.string.restoring_transactions, Toast.LENGTH_LONG);
		toastRestoring.show();

		// Query owned items.
		// We will be notified of completion via mGotInventoryListener
		setWaitScreen(true);
		mHelper.queryInventoryAsync(mGotInventoryListener);

	}

	/*-------------------------------------------------------------------*/
	public void buyTestPackB(View v) {
		setWaitScreen(true);
		mHelper.launchPurchaseFlow(this, skuTestPackB, RC_REQUEST,
				mPurchaseFinishedListener);
	}

	/*-------------------------------------------------------------------*/

	// Listener that's called when we finish querying the test pack details
	IabHelper.QueryIDetailsForItemListener mGotDetailsForItem = new IabHelper.QueryIDetailsForItemListener() {
		public void onQueryDetailsFinished(IabResult result,
				ArrayList<SkuDetails> skuS) {
			// Callbacks can arrive after the activity has begun finishing; returning here keeps it
			// from touching views or opening dialogs on a closing window.
			if (isFinishing())
				return;

			setWaitScreen(false);

			// Is it a failure?
			if (result.isFailure()) {
				complain(getString(R.string.billing_not_supported_message));
				updateUi(false);
				return;
			}

			if (skuS.size() != 0) {
				skuTestPackBDetails = skuS.get(0);

				// update the UI
				updateUi(true);
			} else {
				updateUi(false);
			}

			// loadData must run before initializeOwnedItems: it sets skuTestPackBIsBuy from
			// preferences, and the background thread reads that flag to decide whether the pack
			// counts as owned.
			loadData();
			initializeOwnedItems();
		}
	};

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			setWaitScreen(false);

			// Is it a failure?
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				updateUi(false);
				return;
			}

			// The store's answer overwrites the stored flag. saveData then persists it so later
			// calls to loadData agree with the inventory.
			skuTestPackBIsBuy = inventory.hasPurchase(skuTestPackB);
			if (inventory.hasDetails(skuTestPackB)) {
				skuTestPackBDetails = inventory.getSkuDetails(skuTestPackB);
			}

			saveData();
			updateUi(true);
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.v("numerical", "OnIabPurchaseFinishedListener: finished");

			if (result.isFailure()) {
				complain("Purchase is canceled");
				setWaitScreen(false);
				return;
			} else {
				Log.v("numerical", "buyed sky: " + purchase.getSku());
				// Only this SKU changes state here; a purchase of any other SKU is logged and
				// nothing else.
				if (purchase.getSku().equals(skuTestPackB)) {
					skuTestPackBIsBuy = true;
					saveData();
					alert("Thank you for buying "
							+ skuTestPackBDetails.getTitle());
					updateUi(true);
					setWaitScreen(false);
				}
				
				Log.v("numerical", "skuTestPackBIsBuy: " + skuTestPackBIsBuy);
			}
		}
	};

	// Enables or disables the "please wait" screen.
	void setWaitScreen(boolean set) {
		// The main and wait screens are kept mutually exclusive.
		findViewById(R.id.screen_main).setVisibility(set ? View.GONE : View.VISIBLE);
		findViewById(R.id.screen_wait).setVisibility(set ? View.VISIBLE : View.GONE);
	}

	void complain(String message) {
		alert("Error: " + message);
	}

	void alert(String message) {
		android.app.AlertDialog.Builder bld = new android.app.AlertDialog.Builder(
				this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}

	// Updates the UI to reflect test pack purchases
	void updateUi(boolean isItems) {
		// With false, only the "no items" view is shown and the pack details are left untouched.
		findViewById(R.id.no_items).setVisibility(isItems ? View.GONE : View.VISIBLE);
		findViewById(R.id.settings_layout).setVisibility(isItems ? View.VISIBLE : View.GONE);

		if (isItems) {
			if (skuTestPackBIsBuy) {
				// Nothing in this activity sets the pack back to VISIBLE, so once hidden it stays
				// hidden until the activity is recreated.
				testPackB.setVisibility(View.GONE);
			}
			if (skuTestPackBDetails != null) {
				((TextView) (findViewById(R.id.pack_b_name))).setText(skuTestPackBDetails
						.getTitle());
				((TextView) (findViewById(R.id.pack_b_price))).setText(skuTestPackBDetails
						.getPrice());
				((TextView) (findViewById(R.id.pack_b_description))).setText(skuTestPackBDetails
						.getDescription());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper consumes results for its own purchase request and reports them through
		// mPurchaseFinishedListener; anything else goes to the default handling.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void initializeOwnedItems() {
		new Thread(new Runnable() {
			public void run() {
				doInitializeOwnedItems();
			}
		}).start();
	}

	/**
	 * Runs off the main thread, so it only gathers IDs here and leaves view changes to mHandler. A
	 * null cursor ends the work without touching the UI.
	 */
	private void doInitializeOwnedItems() {
		Cursor cursor = mPurchaseDatabase.queryAllPurchasedItems();
		if (cursor == null) {
			return;
		}

		final List<String> ownedItems = new ArrayList<String>();
		try {
			// If the column is missing this throws, and the finally block still closes the cursor.
			int productIdCol = cursor
					.getColumnIndexOrThrow("_id");
			while (cursor.moveToNext()) {
				String productId = cursor.getString(productIdCol);
				ownedItems.add(productId);
			}
		} finally {
			cursor.close();
		}

		// We will add the test packs that are from Android Market
		// to the same set.
		if (skuTestPackBIsBuy) {
			ownedItems.add(skuTestPackB);
		}

		// Update the UI elements on the main thread.
		mHandler.post(new Runnable() {
			public void run() {
				// mOwnedItems is only modified on the main thread. Repeated IDs are harmless
				// because only contains is checked.
				mOwnedItems.addAll(ownedItems);
				if (mOwnedItems.contains(skuTestPackB)) {
					testPackB.setVisibility(View.GONE);
				}
			}
		});
	}

	void loadData() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to false when nothing has been saved yet.
		skuTestPackBIsBuy = sp.getBoolean(skuTestPackB, false);
	}

	void saveData() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor spe = sp.edit();
		spe.putBoolean(skuTestPackB, skuTestPackBIsBuy);
		// commit writes synchronously, so the flag is on disk before the UI update that follows.
		spe.commit();
	}
}
