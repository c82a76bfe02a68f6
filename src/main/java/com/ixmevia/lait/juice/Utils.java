/*
 * Keeps one static interstitial shared by both screens. Loading builds a new ad with the unit id
 * from resources and requests it; showing displays it only once loaded, then loads a replacement
 * for the next call. Errors, including a show before any load, are printed and ignored.
 */
package com.ixmevia.lait.juice;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Utils {

	private static InterstitialAd interstitial;

	public static void loadFullScreenAd(final Activity context) {
		try {

			AdRequest adRequest = new AdRequest.Builder().build();

			interstitial = new InterstitialAd(context);

			interstitial.setAdUnitId(context.getResources().getString(
					R.string.Interstitial_ad_unit_id));

			// Load ads into Interstitial Ads

			interstitial.loadAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showFullScreenAd(final Activity context) {
		try {
			if (interstitial.isLoaded()) {
				interstitial.show();

				Utils.loadFullScreenAd(context);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
