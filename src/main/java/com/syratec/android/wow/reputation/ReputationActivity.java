/*
 * Shows a character's reputations as a list. The XML named by the launching intent's url extra is
 * loaded through the cache, and the parsed items, the view holder class and both layouts go to the
 * list base class.
 */
package com.syratec.android.wow.reputation;

import android.view.WindowManager;

import com.syratec.android.common.fastlistview.AbstractListActivity;
import com.syratec.android.common.xmlview.XmlDataLoader;
import com.syratec.android.wow.R;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.WowPrefsActivity;
import com.syratec.android.wow.net.CacheHelper;

import java.io.InputStream;

public class ReputationActivity extends AbstractListActivity<Reputation>
{	
	public static final String EXTRA_URL="url";
	
	@Override
	protected void configure()
	{
		// The window goes full screen only when the user's preference hides the notification bar.
		if (WowPrefsActivity.getHideNotificationBar(this)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		Class<ReputationViewHolder> holderClass=ReputationViewHolder.class;
		
		XmlDataLoader<Reputation> loader=new XmlDataLoader<Reputation>(ReputationSaxHandler.class){
			protected InputStream defineXmlInputStream()
			{
				InputStream xmlFile=null;
				try
				{
					String url=ReputationActivity.this.getIntent().getStringExtra(EXTRA_URL);
					// Both the primary and the alternate reputation URL are derived from the same
					// extra; a NetworkUnavailableException leaves the stream null.
					xmlFile=CacheHelper.getStream(ReputationActivity.this, Wow.computeReputationUrl(url), Wow.computeAltReputationUrl(url),true,0L);
				} catch (CacheHelper.NetworkUnavailableException ex) {}
				return xmlFile;
			}
		};		
		
		int cell=R.layout.cell_reputation_list;
		int layout=R.layout.activity_rep_list;
		
		super.configureCallback(holderClass,loader,cell,layout);
	}
	
}
