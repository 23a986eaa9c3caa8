package com.syratec.android.wow.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.Wow;

/**
 * Base activity that forwards the widget configuration to other activities
 */
public abstract class AbstractWidgetConfiguratorActivity extends Activity {
	/**
	 * Holds only a reference to this activity; the launch extras are read later in onCreate.
	 */
	private WidgetConfigInfo confInfo = new WidgetConfigInfo(this);

	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			CLog.init(this);
			super.onCreate(savedInstanceState);
			Wow.setContext(this);
			// Reads the widget id and configuring flag from the launch intent and presets
			// RESULT_CANCELED.
			confInfo.configure();
		} catch (Exception e) {
			CLog.e(e);
		}
	}

	/**
	 * finish the configuration, to save it, and will result the user that he has selected this favorite 
	 * @param charId the favorite character id
	 */
	public void finishConfiguration(long charId) {
		confInfo.finishConfiguration(charId);
	}

	/** {@inheritDoc} */
	@Override
	public void startActivity(Intent intent) {
		// While configuring, every startActivity becomes a startActivityForResult carrying the
		// widget id, style and flag.
		if (isConfiguringWidget())
			forwardConfiguration(intent);
		else
			super.startActivity(intent);
	}

	/** {@inheritDoc} */
	@Override
	final protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		try {
			if (requestCode == WidgetConfigInfo.REQUEST_CODE) {
				// A cancelled child also ends this activity without saving the choice.
				if (resultCode == RESULT_CANCELED) {
					finish();
				} else {
					// Saves the chosen character and finishes, then starts the update service so
					// the new widget is drawn right away.
					confInfo.finishConfiguration(data);
					Intent intent = new Intent(this,
							WowWidget.UpdateService.class);
					intent.putExtra(WowWidget.EXTRA_WIDGET_ID,
							getConfiguredWidgetId());
					intent.putExtra(WowWidget.EXTRA_WIDGET_STYLE,
							getConfiguredStyle());
					startService(intent);
				}
			}
		} catch (Exception e) {
			CLog.e(e);
		}
	}

	/**
	 * Set the widget style
	 * @param s the style
	 */
	public void setWidgetStyle(int s) {
		confInfo.setWidgetStyle(s);
	}
	
	/**
	 * It forwards the user configuration to the manager activity
	 * @param intent the configuration information
	 */
	public void forwardConfiguration(Intent intent) {
		confInfo.continueConfiguration(intent);
	}

	/**
	 * 
	 * @return true if the user is configuring the widget, false otherwize
	 */
	public boolean isConfiguringWidget() {
		return confInfo.isConfiguringWidget();
	}
	
	/**
	 * Set the configuring state
	 * @param conf true if you are configuring the widget
	 */
	public void setConfiguring(boolean conf) {
		confInfo.setConfiguring(conf);
	}
	
	/**
	 * The configured widget id
	 * @return return the configured widget id
	 */
	public int getConfiguredWidgetId() {
		return confInfo.getWidgetId();
	}

	/**
	 * The configured widget style
	 * @return return the configured widget style, 0 if none
	 */
	public int getConfiguredStyle() {
		return confInfo.getWidgetStyle();
	}
}
