/*
 * Implements the in-app layer on top of IabHelper. initInAppPurchasing builds the helper once and
 * starts its asynchronous setup, and onIabSetupFinished reports success or failure to the
 * listener. A failed setup nulls the helper, after which purchase and activity-result calls return
 * false. Purchases launch from the weakly held activity, which must forward its results to
 * handleActivityResult. loadPricesForItemsWithSKUs runs a background inventory query that rebuilds
 * the inherited item and subscription lists, marks items as loaded and notifies the listener.
 */
package com.garlano.magmanager.purchases;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.garlano.magmanager.model.ItemStatus;
import com.garlano.magmanager.util.TargetSettingsUtils;
import com.google.iab.util.IabException;
import com.google.iab.util.IabHelper;
import com.google.iab.util.IabResult;
import com.google.iab.util.Inventory;
import com.google.iab.util.Purchase;
import com.google.iab.util.SkuDetails;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class InAppLayerGoogleImpl extends InAppLayer implements IabHelper.OnIabSetupFinishedListener, IabHelper.OnIabPurchaseFinishedListener {
	
	private final static String TAG = "InAppLayerGoogleImpl";
	/**
	 * Null before init and again after a failed setup; every billing call checks for null first.
	 */
	private IabHelper iabHelper = null;
	
	/**
	 * Non-null while an inventory query is running. onPostExecute or onCancelled clears it, which
	 * lets the next load start.
	 */
	private AsyncItemStatusChecker currentItemStatusChecker = null;
	/**
	 * Held weakly so the billing layer does not keep the activity alive; get() can return null
	 * once the activity has been collected.
	 */
	private WeakReference<Activity> mSourceActivity = null;
		
	public InAppLayerGoogleImpl() {
		super();
	}
	
	@Override
	public boolean initInAppPurchasing(Activity sourceActivity) throws InAppLayerException {
				
		// Later calls keep the existing helper and only replace the activity reference. After a
		// failed setup the helper is null, so the next call builds a new helper and tries setup
		// again.
		if (iabHelper == null) {				
			iabHelper = new IabHelper(sourceActivity, TargetSettingsUtils.GOOGLE_MARKET_PUBLIC_KEY);
			iabHelper.startSetup(this); // Setup completes asynchronously
		} 
				
		mSourceActivity = new WeakReference<Activity>(sourceActivity);
		return true;
	}

	@Override
	public boolean startPurchaseProcessForItem(String sku) throws InAppLayerException {
		
		if (iabHelper == null) {
			return false;
		} else {
			// When the inherited debugFakePurchases flag is set, the SKU is replaced with Google
			// Play's static test SKU, which always reports a successful purchase.
			if (debugFakePurchases) {
                Log.i(TAG,"debugFakePurchases");
				sku = "android.test.purchased";
			}else {
                Log.i(TAG,"not debugFakePurchases");
            }
			// 1001 is the request code carried back in the activity result, and the outcome
			// arrives at onIabPurchaseFinished.
			iabHelper.launchPurchaseFlow((Activity) mSourceActivity.get(), sku, 1001, this);					
			return true;
		}		
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(iabHelper == null) {
			return false;
		} else {
			return iabHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		if (!result.isSuccess()) {
			onIabHelperFailedToSetup(result);
		} else {
			onIabHelperSucessfullySetup();
		}
	}

	private void onIabHelperSucessfullySetup() {
		if(getmInAppLayerListener() != null) {
			getmInAppLayerListener().onInAppLayerSucessfullyStarted();
		}
	}
	
	private void onIabHelperFailedToSetup(IabResult result) {
		iabHelper = null; // Disables further billing calls
		if(getmInAppLayerListener() != null) {
			getmInAppLayerListener().onInAppLayerFailedToStart();
		}
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase info) {
		Log.i(TAG, "onIabPurchaseFinished");
		// Google Play billing response codes: 1 means the user cancelled, 6 a general error, 7 the
		// item is already owned. Code 7 and success both notify the listener, because in both
		// cases the item is owned. Other failures are only logged.
		if (result.isFailure()) {
			if(result.getResponse() == 1) {
				Log.e(TAG, "BILLING_RESPONSE_RESULT_USER_CANCELED");
			}else if (result.getResponse() == 6) {
				Log.e(TAG, "Failure ononIabPurchaseFinished");
			}else if (result.getResponse() == 7) {
				Log.e(TAG, "BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED");
				warnListenerThatItemStatusChanged();
			}
		} else {
			// Records the SKU through the inherited layer before listeners are told to refresh
			// statuses.
			itemWasSucessfullyPurchased(info.getSku());
			warnListenerThatItemStatusChanged();
		}
	}

	@Override
	public void loadPricesForItemsWithSKUs(List<String> itemsSKUs) {		
		if(getmInAppLayerListener() != null) {
			// A request made while a query is running is dropped, not queued. If no listener is
			// set, nothing is loaded at all.
			if(currentItemStatusChecker == null) { // Only one inventory query at a time
				// The helper may be null here if setup failed. In that case doInBackground returns
				// false, yet onPostExecute still marks items loaded and notifies the listener.
				currentItemStatusChecker = new AsyncItemStatusChecker(itemsSKUs, iabHelper);
				currentItemStatusChecker.execute();
			}
		}else {
            Log.i(TAG,"getmInAppLayerListener is null");
        }
	}

	
	/** Asynchronous task that queries the inventory and updates the status of every item. */
	private class AsyncItemStatusChecker extends AsyncTask<Void, Integer, Boolean> {

		private static final String TAG = "AsyncIssueItemStatusChecker";
		/**
		 * If the helper is collected or was null, the query is skipped and the task reports
		 * failure.
		 */
		private WeakReference<IabHelper> iabHelper = null;
		private List<String> itemsSKUsToBeChecked = new ArrayList<String>();
		
		
		public AsyncItemStatusChecker(List<String> completeSetOfSKUs, IabHelper iabHelper) {
			this.iabHelper = new WeakReference<IabHelper>(iabHelper);
			itemsSKUsToBeChecked = completeSetOfSKUs;
		}
		
		@Override
		protected Boolean doInBackground(Void... nothing) {
			Boolean success = false;
			Log.e(TAG, "Check inventory");
			if (iabHelper.get() != null) {
				IabHelper iabHelperTmpHelper = iabHelper.get();
				try {		
		      			Inventory itemsInventory = null;
		      			try {
		      				// Passing true asks for SKU details as well as purchases. Either
		      				// caught runtime exception returns false and leaves the previous lists
		      				// untouched.
		      				itemsInventory = iabHelperTmpHelper.queryInventory(true, itemsSKUsToBeChecked);
		      			} catch (IllegalStateException e) {
		      				Log.e(TAG, "IAB wasn't properly setup");
		      				return success;		      				
		      			} catch (NullPointerException e) {
		      				Log.e(TAG, "Internal IAB error");
		      				return success;		      				
		      			}
		      			
						if (itemsInventory != null) {
							success = true;								
							if (mItemList == null) {
								mItemList = new ArrayList<InAppLayerItem>();
							}
							
							// Both inherited lists are emptied on every successful query, so they
							// hold only the SKUs from this call.
							mItemList.clear();
							
							if (mSubscriptionsList == null) {
								mSubscriptionsList = new ArrayList<InAppLayerSubscription>();
							}
							
							mSubscriptionsList.clear();
							
							for (Iterator<String> iterator = 
									itemsSKUsToBeChecked.iterator(); iterator.hasNext();) {				
								InAppLayerItem currSKUTargetItem = null;
								
								String currIssueItemIdentifier = (String) iterator.next();
								SkuDetails currProduct = itemsInventory.getSkuDetails(currIssueItemIdentifier);	
								
								// A SKU that Play returns no details for still gets an entry, with
								// null fields and status UNAVAILABE.
								if (currProduct == null) {
									// Item is unavailable
									currSKUTargetItem = new InAppLayerItem(currIssueItemIdentifier, null, null, null, null);
									currSKUTargetItem.setItemStatus(ItemStatus.UNAVAILABE);
								} else {
									if (currProduct.getType().equals("inapp")) {
										currSKUTargetItem = new InAppLayerItem(
												currProduct.getSku(), 
												currProduct.getPrice(), 
												currProduct.getDescription(), 
												currProduct.getTitle());				
									} else if (currProduct.getType().equals("subs")) { // Subscription
										// A subscription is also added to mSubscriptionsList
										// below, so it appears in both lists. Its purchase time in
										// milliseconds becomes the purchase date.
										currSKUTargetItem = new InAppLayerSubscription(
												currProduct.getSku(),
												currProduct.getPrice(),
												currProduct.getDescription(),
												currProduct.getTitle());	
										Purchase purchase = itemsInventory.getPurchase(currIssueItemIdentifier);	
										if (purchase != null) {
											long timeInMilliseconds = purchase.getPurchaseTime();
											Date date = new Date(timeInMilliseconds);
											currSKUTargetItem.setPurchaseDate(date);
											currSKUTargetItem.setItemStatus(ItemStatus.BOUGHT);
										}

										mSubscriptionsList.add((InAppLayerSubscription)currSKUTargetItem);
									}


									// hasPurchase sets the final status for both product types, so
									// a subscription's status always matches its purchase lookup
									// above.
									if (itemsInventory.hasPurchase(currIssueItemIdentifier)) {
										// Product is in the inventory
										currSKUTargetItem.setItemStatus(ItemStatus.BOUGHT);	
									} else {	
										// Product is available to buy
										currSKUTargetItem.setItemStatus(ItemStatus.AVAILABLE_TO_BUY);	
									}
								
								}
								// Each checked SKU yields exactly one entry, in input order,
								// including unavailable ones.
								mItemList.add(currSKUTargetItem);
							}
												
						} else { // ERROR
							success = false;
							Log.e(TAG, "Inventory is null even though no exception was thrown");
						}
					} catch (IabException e) {
						success = false;
						Log.e(TAG, "Problem quering inventory");
						e.printStackTrace();
					}	
			}
		
			return success;
		}
		
		@Override
		protected void onCancelled(Boolean result) {
			Log.i("", "onCancelled");
			currentItemStatusChecker = null;
			super.onCancelled(result);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			Log.i("", "onPostExecute");
			currentItemStatusChecker = null;
			// Set even when the query failed, so listeners can tell the load attempt has finished.
			mWereItemsLoaded = true;
			if (result==true) {
				Log.i(TAG, "Sucess getting items billing status");
			} else {
				Log.e(TAG, "Error getting items billing status");
			}
			warnListenerThatItemStatusChanged();
		}
	}
}
