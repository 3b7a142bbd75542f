package com.garlano.magmanager.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.net.http.HttpResponseCache;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlano.magmanager.otto.events.UserWansToOpenUrlEvent;
import com.garlano.magmanager.otto.util.BusProvider;
import com.garlano.magmanager.util.PicassoWrapper;
import com.multitema.google.openline.R;
import com.squareup.picasso.Callback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows one list of banners in the left, right or bottom root, chosen by orientation, and cycles
 * through it with timed Handler posts. Only one position is active at a time.
 */
@SuppressLint("NewApi") 
public class BannerDisplayManager {
	
	public interface BannerDisplayManagerListener {
		
		public void openLogin();
		
	}
	
	/**
	 * Held weakly so the manager does not keep the listener alive; clickedOnBanner checks get()
	 * before calling it.
	 */
	private WeakReference<BannerDisplayManagerListener> listener;
	
	/**
	 * Bound to the looper of the thread that builds this manager. The posted runnable touches
	 * views, so build it on the UI thread.
	 */
	private Handler currentHandler = new Handler();
	/**
	 * Stays -1 until start() resets it to 0, so every start shows the first banner again.
	 */
	private int bannerIndex = -1;
	
	private BannersConfig bannersConfig;
	private List<Banner> currentBannersList = new ArrayList<Banner>();
	private BannerPosition currentBannersPosition;

	/**
	 * Width-to-height ratio of one half cell in divided sizing. For a vertical root 400 px high,
	 * the cell is 200 px high and 200 * 0.5524862 = 110.5, so the width becomes 110.
	 */
	private final float BANNERS_ASPECT_RATIO = 0.5524862F;
	/**
	 * Ratio applied to the whole side in full sizing. For a vertical root 400 px high, the width
	 * is 400 * 0.26041666 = 104.2, truncated to 104.
	 */
	private final float BANNERS_FULL_ASPECT_RATIO = 0.26041666F;

	private final String TAG = "BannerDisplayManager";
	
	private LinearLayout leftBannerRoot = null;
	private LinearLayout rightBannerRoot = null;
	private LinearLayout bottomBannerRoot = null;
	
	/**
	 * Strings of the banner shown last. fixBannerLayoutRootIfNeeded reads them to choose a sizing,
	 * so it must run after a banner has been shown.
	 */
	private String leftBannerString = null;
	private String rightBannerString = null;
	private String bottomBannerString = null;
	


	/**
	 * Weak so a finished Activity can be collected. The image loaders and the rotation tick call
	 * get() on it.
	 */
	private WeakReference<Context> weakContext;
	
	
	
	
	public BannerDisplayManager(LinearLayout leftBannerRoot, LinearLayout rightBannerRoot, LinearLayout bottomBannerRoot) {
		this.leftBannerRoot = leftBannerRoot;
		this.rightBannerRoot = rightBannerRoot;
		this.bottomBannerRoot = bottomBannerRoot;		
	}
	
	
	public void setListener(BannerDisplayManagerListener listener) {
		this.listener = new WeakReference<BannerDisplayManagerListener>(listener);
	}
	
	/**
	 * Updates the current configuration of banners.
	 * Stops the current banner rotation first.
	 * @param bannersConfig	The new banner configuration.
	 */
	public void updateWithConfig(BannersConfig bannersConfig)
	{
		// Stopping first keeps a queued tick from running against the new config.
		stop();
		this.bannersConfig = bannersConfig;
	}
	
	/**
	 * Stops the current banner rotation
	 */
	public void stop() {
		// A null list makes a tick that was already dequeued do nothing, so the rotation chain
		// ends.
		currentBannersList = null;
		currentHandler.removeCallbacks(updateRunnable);
	}
	/**
	 * Starts updating the banners with the set banner configuration
	 * Stops (first) if it was already started
	 */
	public void start(Context context) {
		
		stop();

		weakContext = new WeakReference<Context>(context);
		
		if ( bannersConfig != null ) {
			
			bannerIndex = 0;
			
			setBannersAndPositionForOrientation(weakContext);
			
			if( currentBannersList != null ) {
				// Full configs and unparsed times leave this at -1, and a missing time gives 0.
				// Either way one banner stays with no rotation.
				if( bannersConfig.getTimeBetweenChanges() > 0 ) {
					currentHandler.postDelayed(updateRunnable, bannersConfig.getTimeBetweenChanges());
				}
			}
		}
	}


	/**
	 * Landscape prefers left over right; any other orientation uses bottom only. If no position
	 * has banners, the list stays null (stop() cleared it), and nothing is shown or scheduled.
	 */
	private void setBannersAndPositionForOrientation(WeakReference<Context> contextReference) {
		int orientation = contextReference.get().getResources().getConfiguration().orientation;
		if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if( bannersConfig.leftBannersExist() ) {
				currentBannersList = bannersConfig.getLeftBanners();
				currentBannersPosition = BannerPosition.Left;
				Log.d("tag:", "left");
			}
			else if(bannersConfig.rightBannersExist() ) {
				currentBannersList = bannersConfig.getRightBanners();
				currentBannersPosition = BannerPosition.Right;
				Log.d("tag:", "right");
			}
		} else {
			if ( bannersConfig.bottomBannersExist() ) {
				currentBannersList = bannersConfig.getBottomBanners();
				currentBannersPosition = BannerPosition.Bottom;
			}
		}
		
		if(currentBannersList != null )
		{
			// Index 0 is valid here because the chosen list passed its size > 0 check.
			targetBannerChangedTo(currentBannersList.get(bannerIndex), currentBannersPosition);
		}
	}
	
	
	/**
	 * Restarts the banner rotation with the given context
	 */
	public void restart(Context context) {
		// Set before stop(); start() wraps the same context again.
		this.weakContext = new WeakReference<Context>(context);
		stop();
		start(weakContext.get());
	}
	
	/**
	 * Resets the current state by losing it completely (bannersConfig attached to the view)
	 * To use again start(context) needs to be called.
	 */
	public void reset() {
		stop();
		bannersConfig = null;
	}
	
	private Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			targetBannerWillChange();
		}
	};
	
	private void targetBannerWillChange()
	{	
		Log.d(TAG, "Banner will change");
		
		if ( currentBannersList != null ) {
		// Wraps around the list: with 3 banners the index runs 0, 1, 2, 0.
		bannerIndex++;
	
		bannerIndex %= currentBannersList.size();
		
			int orientation = weakContext.get().getResources().getConfiguration().orientation;
			if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if(bannersConfig.leftBannersExist() ) {
					currentBannersPosition = BannerPosition.Left;
					Log.d("tag:", "left");
				}
				else if(bannersConfig.rightBannersExist() ) {
					currentBannersPosition = BannerPosition.Right;
				}
			} else {
				if ( bannersConfig.bottomBannersExist() ) {
					currentBannersPosition = BannerPosition.Bottom;
				}
			}
	
		targetBannerChangedTo(currentBannersList.get(bannerIndex), currentBannersPosition);
		// Each tick schedules the next one. Only stop() removing the callback ends the chain.
		currentHandler.postDelayed(updateRunnable, bannersConfig.getTimeBetweenChanges());
		}
	}
	
	/**
	 * Set the current banner to the specified banner view group
	 * @param bannerLayoutRoot Viewgroup containing the specified views
	 * @param banner Given Banner
	 */
	private void updatedBannerLayoutWithBanner(ViewGroup bannerLayoutRoot, Banner banner)
	{
		// Handle full/divider state
		// Check if we have a full mode (if present: fill the vertical and horizontal anyway
		// Otherwise have the divided system
		
		leftBannerString = banner.getLeftBannerString();
		rightBannerString = banner.getRightBannerString();
		bottomBannerString = banner.getBottomBannerString();
		
		// A root hidden by hideBannersAndStopDisplayManager becomes visible again on the next
		// banner.
		bannerLayoutRoot.setVisibility(View.VISIBLE);

		// Full mode is on when any string is set. The literal text "null" counts as absent, which
		// is what optString gives for a JSON null. Full mode hides the divided containers and
		// shows the full views instead.
		if(	((leftBannerString != null && !leftBannerString.equals("null"))) ||
				(( rightBannerString != null && !rightBannerString.equals("null") )) ||
				((  bottomBannerString != null && !bottomBannerString.equals("null")))
			) {
		
				setDividedBannersVisibility(bannerLayoutRoot, View.GONE);
				
				// Left and right share the same vertical view, and left wins when both are set.
				if (leftBannerString != null && !leftBannerString.equals("null")) {
					ImageView leftBannerStringImageView = (ImageView) bannerLayoutRoot.findViewById(R.id.fullVerticalBanner);
					if(leftBannerStringImageView != null) {
						leftBannerStringImageView.setVisibility(View.VISIBLE);
						loadStringBanners(banner, leftBannerStringImageView , leftBannerString);
					}

				} else if( (rightBannerString != null) && !rightBannerString.equals("null") ) {
					ImageView rightBannerStringImageView = (ImageView) bannerLayoutRoot.findViewById(R.id.fullVerticalBanner);
					if(rightBannerStringImageView != null) {
						rightBannerStringImageView.setVisibility(View.VISIBLE);
						loadStringBanners(banner, rightBannerStringImageView , rightBannerString);
					}	
				}
				
				if ( (bottomBannerString != null) && !bottomBannerString.equals("null")) {
					ImageView bottomBannerStringImageView = (ImageView) bannerLayoutRoot.findViewById(R.id.fullHorizontalBanner);
					if(bottomBannerStringImageView != null) {
						bottomBannerStringImageView.setVisibility(View.VISIBLE);
						loadStringBanners(banner, bottomBannerStringImageView , bottomBannerString);
					}
				}	
						
		} else {
			
			// Divided mode: the root must contain leftTopImageView and rightBottomImageView, since
			// they are used without a null check. A full banner shown before in this root hid the
			// divided containers, so they are shown again.
			setDividedBannersVisibility(bannerLayoutRoot, View.VISIBLE);

			ImageView leftOrRightFullImageView = (ImageView) bannerLayoutRoot.findViewById(R.id.fullVerticalBanner);
			if(leftOrRightFullImageView != null) {
				leftOrRightFullImageView.setVisibility(View.GONE);
			}
			
			ImageView bottomFullImageView =  (ImageView) bannerLayoutRoot.findViewById(R.id.fullHorizontalBanner);
			if(bottomFullImageView != null) {
				bottomFullImageView.setVisibility(View.GONE);
			}
			
			ImageView leftTopImageView = (ImageView) bannerLayoutRoot.findViewById(R.id.leftTopImageView);
			ImageView rightBottomImageView = (ImageView) bannerLayoutRoot.findViewById(R.id.rightBottomImageView);
			
			leftTopImageView.setVisibility(View.VISIBLE);
			rightBottomImageView.setVisibility(View.VISIBLE);
			
			loadBannerPartAndSetupInteraction(banner.getLeftTopPart(),leftTopImageView);
			loadBannerPartAndSetupInteraction(banner.getRightBottomPart(), rightBottomImageView);
			
		}
		
	}
	
	/**
	 * Shows or hides the root's divided containers, where it has them.
	 */
	private void setDividedBannersVisibility(ViewGroup bannerLayoutRoot, int visibility)
	{
		LinearLayout dividedHorizontalBannerLinearLayout = (LinearLayout) bannerLayoutRoot.findViewById(R.id.dividedHorizontalBanner);
		if(dividedHorizontalBannerLinearLayout != null) {
			dividedHorizontalBannerLinearLayout.setVisibility(visibility);
		}
		LinearLayout dividedVerticalBannerLinearLayout = (LinearLayout) bannerLayoutRoot.findViewById(R.id.dividedVerticalBanner);
		if(dividedVerticalBannerLinearLayout != null) {
			dividedVerticalBannerLinearLayout.setVisibility(visibility);
		}
	}
	
	/**
	 * Fixes the viewgroup to the aspect ratio of the image
	 * @param bannerLayoutRoot ViewGroup to be fixed.
	 */
	public void fixBannerLayoutRootIfNeeded(ViewGroup bannerLayoutRoot)
	{	
		// Fix banner size if necessary
		// Test if we have the tag
		if (!isBannerLayoutAlreadyFixed(bannerLayoutRoot)) {
			// Any set banner string (full mode) sizes the whole side with the full ratio.
			// Otherwise the divided banner gets half-cell sizing. A square root counts as vertical.
			if(	((leftBannerString != null && !leftBannerString.equals("null"))) ||
					(( rightBannerString != null && !rightBannerString.equals("null") )) ||
					((  bottomBannerString != null && !bottomBannerString.equals("null")))
				) {
				if (isViewHorizontal(bannerLayoutRoot)) {
					fixHorizontalBannerFullLayoutRoot(bannerLayoutRoot);
				} else {
					fixVerticalBannerFullLayoutRoot(bannerLayoutRoot);
				}
			} else {
				if (isViewHorizontal(bannerLayoutRoot)) {
					fixHorizontalBannerLayoutRoot(bannerLayoutRoot); // Reduce height
				} else {
					fixVerticalBannerLayoutRoot(bannerLayoutRoot); // Reduce width
				}
			}
			
			// Done once per root. Call it after layout: before layout, width and height are 0, so
			// the size would become 0 and stay marked.
			markBannerRootLayoutAsFixed(bannerLayoutRoot);	
		}
	}
	
	private void markBannerRootLayoutAsFixed(ViewGroup bannerLayoutRoot)
	{
		bannerLayoutRoot.setTag(Boolean.valueOf(true));
	}
	
	private boolean isViewHorizontal(ViewGroup bannerLayoutRoot) {
		return (bannerLayoutRoot.getWidth() > bannerLayoutRoot.getHeight());
	}
	
	/**
	 * Returns a flag indicating if the given layout was already fixed
	 * @param bannerLayoutRoot ViewGroup to test.
	 * @return Boolean indicating if the banner was already fixed to the app format.
	 */
	private boolean isBannerLayoutAlreadyFixed(ViewGroup bannerLayoutRoot)
	{
		boolean isBannerLayoutAlreadyFixed = false;
		Object rootTagValue = bannerLayoutRoot.getTag();
		// Any tag that is not a Boolean counts as not yet sized.
		if ( rootTagValue != null  &&  rootTagValue instanceof Boolean ) {
			isBannerLayoutAlreadyFixed = ((Boolean)rootTagValue).booleanValue();
		}
		return isBannerLayoutAlreadyFixed;
	}
	
	private void fixVerticalBannerLayoutRoot(ViewGroup bannerLayoutRoot)
	{
		int height = bannerLayoutRoot.getHeight();
		LayoutParams layoutParams = bannerLayoutRoot.getLayoutParams();
		
		double cellHeight = height / 2.0;
		double cellWidth = cellHeight * BANNERS_ASPECT_RATIO;
		layoutParams.width = (int) cellWidth;
		Log.i(TAG, "Fixing with layout params " + layoutParams.width + " , " + layoutParams.height);
		bannerLayoutRoot.setLayoutParams(layoutParams);
	}
	
	private void fixHorizontalBannerLayoutRoot(ViewGroup bannerLayoutRoot)
	{
		int width = bannerLayoutRoot.getWidth();
		LayoutParams layoutParams = bannerLayoutRoot.getLayoutParams();
		
		double cellWidth = width / 2.0;
		double cellHeight = cellWidth * BANNERS_ASPECT_RATIO;
		layoutParams.height = (int) cellHeight;
		
		Log.i(TAG, "Fixing with layout params " + layoutParams.width + " , " + layoutParams.height);
		bannerLayoutRoot.setLayoutParams(layoutParams);
	}
	
	private void fixVerticalBannerFullLayoutRoot(ViewGroup bannerLayoutRoot)
	{
		int height = bannerLayoutRoot.getHeight();
		LayoutParams layoutParams = bannerLayoutRoot.getLayoutParams();
		
		float cellHeight =  height ;
		float cellWidth = cellHeight * BANNERS_FULL_ASPECT_RATIO; 
		layoutParams.width = (int) cellWidth;
		
		Log.i(TAG, "Fixing with layout params " + layoutParams.width + " , " + layoutParams.height);
		bannerLayoutRoot.setLayoutParams(layoutParams);
	}
	
	private void fixHorizontalBannerFullLayoutRoot(ViewGroup bannerLayoutRoot)
	{
		int width = bannerLayoutRoot.getWidth();
		LayoutParams layoutParams = bannerLayoutRoot.getLayoutParams();
		
		float cellWidth = width ;
		float cellHeight = cellWidth * BANNERS_FULL_ASPECT_RATIO;
		layoutParams.height = (int) cellHeight;
		
		Log.i(TAG, "Fixing with layout params " + layoutParams.width + " , " + layoutParams.height);
		bannerLayoutRoot.setLayoutParams(layoutParams);
	}
	

	
	private void loadStringBanners(final Banner banner, ImageView imageView,
			String imageUrl) {
		
		if(imageView != null) {
			
			// The cache is only read for logging; loading does not depend on it.
			final HttpResponseCache cache = HttpResponseCache.getInstalled();
			 if (cache != null) {
				 long maxSize = cache.maxSize();
				 Log.d("tag", "cache.maxSize:" + maxSize);
			 }
			
			Log.d("tag", "loadStringBanners - imageUrl:" + imageUrl);
			// Loads asynchronously. The click listener below is set whether or not the load
			// succeeds.
			PicassoWrapper.with(weakContext.get()).load(imageUrl).into(imageView, new Callback() {

				@Override
				public void onSuccess() {
					
					Log.d("tag", "onSuccess - loadStringBanners");
				}

				@Override
				public void onError() {
					HttpResponseCache cache = HttpResponseCache.getInstalled();
					 if (cache != null) {
						 long size = cache.size();
						 Log.d("tag", "cache.msize:" + size);
						 }
					Log.d("tag", "onError - loadStringBanners");
					
				}
				
			});
			
			imageView.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickedOnBanner(banner);
				}
			});		
			
		}
		
		
		
	}
	
	private void clickedOnBanner(Banner banner) {
		String bannerAction = banner.getActionURL();
		if (bannerAction != null) {
			// This exact action opens login through the listener. Every other non-null action goes
			// to the bus as a URL event.
			if( bannerAction.equals("login://")) {
				if( listener.get() != null ) {
					listener.get().openLogin();
				}
			} else {
				BusProvider.getInstance().post(new UserWansToOpenUrlEvent(
						banner.getActionURL() ));
			}
		}
	}
	
	/**
	 * Loads the banner part into the specified image view and setups the interaction that the banner part needs
	 * @param bannerPart BannerPart to work with
	 * @param imageView The image view to host and interact with.
	 */
	private void loadBannerPartAndSetupInteraction(final BannerPart bannerPart, ImageView imageView)
	{
		
		String imgUrl = bannerPart.getImageURL();
		
		if(imageView != null)
		{
			// A null or empty image URL skips loading, but the part stays clickable.
			if( imgUrl != null && !imgUrl.equals("") ){
			PicassoWrapper.with(weakContext.get())
	            .load(imgUrl)
	            .into(imageView, new Callback() {
	                @Override
	                public void onSuccess() {

	                }

	                @Override
	                public void onError() {
	                	Log.d(TAG, "error");
	                }
	            });
			}
			
			imageView.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickedOnBannerPart(bannerPart);
				}
			});		
			
		}
	}
	
	private void clickedOnBannerPart(BannerPart bannerPart)
	{
		BusProvider.getInstance().post(new UserWansToOpenUrlEvent(bannerPart.getActionURL()));
	}

	/**
	 * Hides the banners and stops the banner display manager.
	 */
	public void hideBannersAndStopDisplayManager() {
		// All three roots must be non-null.
		leftBannerRoot.setVisibility( View.GONE );
		rightBannerRoot.setVisibility( View.GONE );
		bottomBannerRoot.setVisibility( View.GONE );
		
		stop();
	}


	/**
	 * Sets the target banner to a certain position
	 * @param banner Banner to show
	 * @param bannerPosition Position whose layout root shows the banner
	 */
	public void targetBannerChangedTo(Banner banner,
			BannerPosition bannerPosition) {
		
		// bannerPosition must be non-null, since switching on a null enum throws.
		switch ( bannerPosition ) {
			case Left:
				updatedBannerLayoutWithBanner(leftBannerRoot, banner);
				break;
			case Right:
				updatedBannerLayoutWithBanner(rightBannerRoot, banner);
				break;
			case Bottom:
				updatedBannerLayoutWithBanner(bottomBannerRoot, banner);
				break;
			default: break;
		}
	}

}
