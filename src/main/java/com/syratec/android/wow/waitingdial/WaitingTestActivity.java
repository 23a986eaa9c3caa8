/*
 * Test screen that opens a WaitingDialog on resume and animates it from a background thread. The
 * thread hands each value to the main thread through a Handler created in onResume, and onPause
 * raises the stop flag and dismisses the dialog.
 */
package com.syratec.android.wow.waitingdial;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.syratec.android.common.CUtil;
import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.R;

/**
 * <em>This is a test class</em>
 */
public class WaitingTestActivity extends Activity {

	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CLog.init(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_waiting_act);
	}

	/** {@inheritDoc} */
	@Override
	protected void onResume() {
		super.onResume();
		handler = new Handler();
		stop = false;
		dialog = new WaitingDialog(this);
		new Thread(new Background()).start();
		dialog.show();
	}

	/** {@inheritDoc} */
	@Override
	protected void onPause() {
		super.onPause();
		stop = true;
		if (dialog != null)
			dialog.dismiss();
	}

	private boolean stop;
	private Handler handler;
	private WaitingDialog dialog;

	/**
	 * Posts 0, 10, ... 70 through one shared Show runnable. When timer reaches 80 the first check
	 * returns, so the loop ends there, or earlier once stop is set.
	 */
	class Background implements Runnable {

		@Override
		public void run() {
			try {
				int timer = 0;
				Show shower = new Show();
				while (!stop) {
					shower.timer = timer;
					handler.post(shower);
					CUtil.delay(1);
					Thread.yield();
					timer = timer + 10;
					if (timer > 70)
						return;
					if (timer > 100)
						timer = 0;
				}
			} catch (Exception e) {
				CLog.e(e);
			}
		}
	}

	class Show implements Runnable {
		int timer;

		@Override
		public void run() {
			// Runs on the main thread through the handler, so it may touch the text view and the
			// dialog.
			TextView t = (TextView) findViewById(R.id.test_wait_text);
			t.setText("Timer=" + timer);
			dialog.setPercent(timer);
		}
	}

}
