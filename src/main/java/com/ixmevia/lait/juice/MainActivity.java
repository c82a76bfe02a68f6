/*
 * Start screen that prepares an interstitial ad through Utils, loads a banner, sets the title font
 * from an asset, and opens MyBeer when the image button is tapped. On a tap it stores the root
 * layout's size in the static width and height, which MyBeer reads for its slide distances. Back
 * presses show the loaded interstitial, if there is one, and then a YES/NO exit dialog.
 */
package com.ixmevia.lait.juice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends Activity {
	/**
	 * These stay zero until the first tap. They are set from the measured root layout just before
	 * MyBeer starts, so MyBeer sees the size from the latest tap.
	 */
	static int width, height;
	ImageView button;
	TextView app_name;
	Typeface typeface;
	RelativeLayout layout;
	AlphaAnimation alphaAnimation;

	// Shows the exit confirmation dialog
	public void backButtonHandler() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.Exit_Prompt));
		builder.setPositiveButton("YES",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Ends the whole process rather than only this screen.
						System.exit(0);
					}
				});
		builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	/**
	 * Super is not called, so back never closes the screen directly; only YES in the dialog exits.
	 */
	@Override
	public void onBackPressed() {

		// Show Full Screen Ad.
		Utils.showFullScreenAd(this);

		// back button (Exit Dialog Box).
		backButtonHandler();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// load full screen ad.
		Utils.loadFullScreenAd(this);

		app_name = (TextView) findViewById(R.id.text1);
		button = (ImageView) findViewById(R.id.button1);
		alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(1000);
		AdView mAdView = (AdView) findViewById(R.id.startAppBanner2);

		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		layout = (RelativeLayout) findViewById(R.id.rout);

		// create typeface object to set new font to text
		typeface = Typeface.createFromAsset(getAssets(), "LOKICOLA.TTF");
		app_name.setTypeface(typeface);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Read at click time, when the layout has been measured; in onCreate these would
				// still be zero.
				width = layout.getWidth();
				height = layout.getHeight();

				Intent i = new Intent(MainActivity.this, MyBeer.class);
				startActivity(i);
			}

		});

	}

	@Override
	protected void onPause() {

		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
