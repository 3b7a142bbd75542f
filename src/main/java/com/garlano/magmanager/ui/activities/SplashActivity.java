package com.garlano.magmanager.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.multitema.google.openline.R;

public class SplashActivity extends Activity {

    private Intent storeIntent;
    private Runnable startStoreRunnable;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
        ImageView splashIcon = (ImageView)findViewById(R.id.splash_icon);
        Bitmap bi;
        
		// Use a pixel near the icon's corner as the splash background color
		BitmapDrawable bd = (BitmapDrawable) splashIcon.getDrawable();
		// The splash_icon drawable must be a BitmapDrawable, or this cast throws
		// ClassCastException.
		bi = bd.getBitmap();
		// getPixel(2, 2) needs a bitmap at least 3 by 3 pixels, else it throws
		// IllegalArgumentException.
		int backgroundColor = bi.getPixel(2, 2);
		
		ViewGroup splashViewGroup = (ViewGroup)findViewById(R.id.splash);
		splashViewGroup.setBackgroundColor(backgroundColor);
		
		storeIntent = new Intent (this, StoreActivity.class);

		handler = new Handler();

		// Open the store and close the splash screen after one second
		startStoreRunnable = new Runnable() {
			@Override
			public void run() {
				startActivity(storeIntent);
				// Finishing drops the splash from the back stack, so back from the store does not
				// return here.
				finish();

			}
		};
    	
        handler.postDelayed(startStoreRunnable,1000);
	}

    @Override
    protected void onDestroy() {
        // A splash left within the second opens no store.
        handler.removeCallbacks(startStoreRunnable);
        super.onDestroy();
    }
}
