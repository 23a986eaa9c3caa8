/*
 * Stand-in for the TordeTec ad SDK class com.tordetec.appsponsorsdk.PopupAd (not available):
 * only the members that com.syratec.android.wow.ad.TordeTecLoader calls. It never has an ad:
 * load() reports a failure to the listener, isReady() is false and presentAd() shows nothing.
 */
package com.tordetec.appsponsorsdk;

import android.content.Context;

public class PopupAd {

	public interface PopupAdListener {

		/** Why a shown ad went away (no ad is ever shown here) */
		enum DisappearReason {
		}

		void didCacheInterstitial();

		void willAppear();

		void willDisappear(DisappearReason reason);

		void onRewardedAdFinished();

		void popoverDidFailToLoadWithError(Exception error);
	}

	private PopupAdListener listener;

	public PopupAd(Context context, String apiKey) {
	}

	public void setPopupAdListener(PopupAdListener listener) {
		this.listener = listener;
	}

	public void load() {
		listener.popoverDidFailToLoadWithError(new Exception("No ad available"));
	}

	public boolean isReady() {
		return false;
	}

	public void presentAd() {
	}
}
