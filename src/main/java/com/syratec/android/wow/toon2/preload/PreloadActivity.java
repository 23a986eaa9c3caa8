/*
 * Shows preload progress and opens the 3D view when loading ends. Each onResume creates a new
 * Logic, which starts loading and subscribes this activity to PreloadingState, and CacheManager
 * also reports network activity here. updateGui refreshes the percent text through the handler.
 * The first time it sees loading finished, it posts Logic.doneLoading. Network reports step an
 * icon cut from a strip of square frames.
 */
package com.syratec.android.wow.toon2.preload;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.syratec.android.common.mvc.ViewActivity;
import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.CacheManager;
import com.syratec.android.wow.R;
import com.syratec.android.wow.WowPrefsActivity;

import java.util.Observable;

public class PreloadActivity extends ViewActivity {
	private boolean preloadStarted = false;
	private Handler handler;
	private Bitmap networkIcon, tinyIcon;
	private int networkIconSize, networkIconNumber, networkOffset;
	private boolean pendingIconChange;
	private long lastIconChange;
	private Logic logic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CLog.init(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (WowPrefsActivity.getHideNotificationBar(this)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.activity_preload);

		handler = new Handler();

		// Image from files
		networkIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.network)).getBitmap();
		// Frames are square and sized by the strip height, so a 96x24 strip gives 24-pixel frames
		// and a frame count of 4.
		networkIconSize = networkIcon.getHeight();
		// We assume that width is multiple of height
		networkIconNumber = networkIcon.getWidth() / networkIconSize;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reset so that the new Logic can trigger doneCheck once again.
		preloadStarted = false;
		CacheManager.setObserver(this);
		logic = new Logic(this);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		CacheManager.removeObserver();
		// A preload left before its end must not open the 3D view later.
		PreloadingState.getInstance().deleteObserver(this);
	}

	@Override
	protected void updateGui(Observable observable, Object data) {
		if (observable instanceof PreloadingState) {
			final PreloadingState state = (PreloadingState) observable;

			handler.post(new Runnable() {
				@Override
                public void run() {
					setTextView(R.id.preload_value, state.getRequestStates(), "-");

					// Loading becomes false when requestDone brings the pending count to zero, and
					// preloadStarted lets only the first such update go on.
					if (!state.isLoading() && !preloadStarted) {
						preloadStarted = true;
						doneCheck();
					}
				}
			});
		} else if (observable instanceof CacheManager.NetworkReporter) {
			changeIconInGui();
		}
	}

	private void changeIconInGui() {
		// A report is skipped while a rotation is still queued or when less than 200 ms have
		// passed since the last change. Reports at 0, 50 and 250 ms therefore step the icon only
		// at 0 and 250.
		if (!pendingIconChange) {
			long now = System.currentTimeMillis();
			if (now - lastIconChange >= 200) {
				pendingIconChange = true;
				lastIconChange = now;
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							rotateIcon();
						} finally {
							pendingIconChange = false;
						}
					}
				});
			}
		}
	}

	private void rotateIcon() {
		if (tinyIcon != null) {
			// The previous frame bitmap is recycled before a new one is cut.
			tinyIcon.recycle();
		}
		networkOffset++;
		// Cycles through the frames: with 4 frames, offset 3 wraps to 0, and the next cut starts
		// at x = 0.
		networkOffset %= networkIconNumber;
		tinyIcon = Bitmap.createBitmap(networkIcon, networkIconSize * networkOffset, 0, networkIconSize, networkIconSize);
		setImageView(R.id.preload_network, tinyIcon);
	}

	protected void doneCheck() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				logic.doneLoading();
			}
		});
	}
}
