/*
 * List screen for mails fetched from a web service. configure builds an XML loader that fetches
 * the mail list URL and parses it with MailSaxHandler; subclasses supply layouts, view ids and the
 * row holder class. Tapping a row whose subject cell carries a URL marks an unread mail as read
 * and opens the link. The delete and mark buttons collect the checked rows, update them locally
 * and send their ids in one request to the mark endpoint. The reply to that request refreshes the
 * list and hides the progress indicator.
 */
package com.syratec.android.common.mails;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.syratec.android.common.dash.EventTracker;
import com.syratec.android.common.download.DownloadStat;
import com.syratec.android.common.download.DownloadUIThreadListener;
import com.syratec.android.common.download.Downloader;
import com.syratec.android.common.fastlistview.AbstractListActivity;
import com.syratec.android.common.fastlistview.ItemAdapter;
import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.Network;
import com.syratec.android.common.xmlview.XmlDataLoader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractMailActivity extends AbstractListActivity<MailItem> implements AdapterView.OnItemClickListener, View.OnClickListener
{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		{

			// Both button ids come from the subclass and must exist in the content view by this
			// point, or findViewById returns null and setOnClickListener throws.
			Button button = (Button) this.findViewById(this.getDeleteButtonId());
			button.setOnClickListener(this);
		}
		{
			Button button = (Button) this.findViewById(this.getMarkButtonId());
			button.setOnClickListener(this);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		CLog.log("NAV", "Mail activity");
		EventTracker.sendAsync(EventTracker.Categories.NAVIGATION, EventTracker.Sources.COMMON_LIBRARY, EventTracker.Targets.OPEN_ACTIVITY, EventTracker.getActivityId(this));

	}

    @Override
    protected String getErrorMessage()
    {
        return "Unavailable mail server. Please try again later.";
    }

	protected abstract int getMessageListItemLayout();

	protected abstract int getMessageActivityLayout();

	protected abstract int getMessageObjectCellId();
	protected abstract int getDeleteButtonId();

	protected abstract int getMarkButtonId();

	protected abstract Class< ? extends AbstractMailViewHolder> getHolderClass();

	@Override
    protected void configure()
    {
		// defineXmlInputStream returns null when building the URL or fetching it throws; the
		// exception is only logged.
		XmlDataLoader<MailItem> xmlDataLoader = new XmlDataLoader<MailItem>(MailSaxHandler.class)
		{
            @Override
            protected InputStream defineXmlInputStream()
            {
                InputStream is = null;
                try
                {
                	String url = MessageWebService.computeMailGetUrl();
                	is = Network.getUrlContent(url);

                } catch (Exception ex)
                {
                    CLog.e(ex);
                }

                return is;
            }
        };

		configureCallback(getHolderClass(), xmlDataLoader, this.getMessageListItemLayout(), this.getMessageActivityLayout());
    }

	@Override
	public void onItemClick(AdapterView< ? > arg0, View arg1, int arg2, long arg3)
	{
		try
		{
			// The superclass handler runs first. The URL comes from the tag the row holder set on
			// the subject cell, which is null for mails that are not links, so those rows get only
			// the superclass behaviour.
			super.onItemClick(arg0, arg1, arg2, arg3);

			View objectCell = arg1.findViewById(this.getMessageObjectCellId());
			String url = (String) objectCell.getTag();
			if (url != null)
			{
				MailItem item = this.getAdapter().getItem(arg2);

				if ( ! item.isRead()) {
					// The mark request goes out asynchronously; the link opens without waiting for
					// it.
					markMail(item);
				}

				CLog.log("READ Mail", "" + item.getId());
				EventTracker.sendAsync(EventTracker.Categories.ACTION, EventTracker.Sources.WOW_DROID_ARMORY, EventTracker.Targets.READ_MAIL, item.getId());

				// The URL of the link
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

				this.startActivity(myIntent);
			}
		} catch (Exception ex)
		{
			// A missing cell, a bad URL or no activity to handle the intent is logged, and the tap
			// then does nothing further.
			CLog.e(ex);
		}
	}

	private void deleteCheckedMails() {
		ItemAdapter<MailItem> adapter = this.getAdapter();
		int nbItems = adapter.getCount();
		List<Long> messageIds = new ArrayList<Long>(nbItems);
		// Walk backwards so that removing an item does not shift the ones still to visit
		for (int i = 0; i < nbItems; i++)
		{
			// With 3 items, j takes the values 2, 1, 0.
			int j = nbItems - i - 1;
			MailItem item = adapter.getItem(j);
    		if (item.isChecked()) {
    			messageIds.add(item.getId());
    			item.setChecked(false);
    			// The row leaves the adapter at once, before the server answers; the list is
    			// redrawn when the request completes.
    			adapter.remove(j);
    		}
		}

		// Called even when nothing is checked; markMails then sends no request.
		markMails("D", messageIds);
	}

	private void markCheckedMails() {
		ItemAdapter<MailItem> adapter = this.getAdapter();
		int nbItems = adapter.getCount();
		List<Long> messageIds = new ArrayList<Long>(nbItems);
		for (int i = 0; i < nbItems; i++)
		{
			MailItem item = adapter.getItem(i);
    		if (item.isChecked()) {
    			messageIds.add(item.getId());
    			// Only the model changes here; the read colour appears once MailLoader calls
    			// notifyDataSetChanged.
    			item.setRead(true);
    			item.setChecked(false);
    		}
		}

		markMails("R", messageIds);
	}

	private void markMail(MailItem item) {
		List<Long> messageIds = new ArrayList<Long>(1);
		messageIds.add(item.getId());
		item.setRead(true);

		markMails("R", messageIds);
	}

	/**
	 * Joins the ids with commas, so ids 4, 7 and 9 give "4,7,9", and sends them with the device id
	 * and the action letter to the mark endpoint. Callers pass "D" from delete and "R" from the
	 * mark paths. An empty list leaves list null, and no request is made.
	 */
	private void markMails(String action, List<Long> messageIds) {
		StringBuffer list = null;
		for (Long messageId : messageIds)
		{
			if (list == null) {
				list = new StringBuffer();
			} else {
				list.append(",");
			}
			list.append(messageId);
		}
		if (list != null) {
			String messages = list.toString();
			// MailLoader turns the indicator off on both success and failure.
			setProgressBarIndeterminateVisibility(true);
			Downloader.get(String.format("%s?ai=%s&as=%s&mi=%s", MessageWebService.computeMailMarkUrl(), CLog.Android_ID, action, messages),
					new DownloadUIThreadListener(this.new MailLoader()));
		}
	}

	/**
	 * Ignores the response body; only completion or failure matters.
	 */
	class MailLoader implements DownloadUIThreadListener.IUIThreadDownloadListener
	{
		@Override
		public void downloadComplete(InputStream content, DownloadStat infos)
		{
		}

		@Override
		public void postDownloadComplete(DownloadStat infos)
		{
			AbstractMailActivity.this.getAdapter().notifyDataSetChanged();
			setProgressBarIndeterminateVisibility(false);
		}

		@Override
		public void downloadFailed(Exception cause, DownloadStat infos)
		{
			// Rows already removed and read flags already set stay changed locally after a
			// failure.
			Toast.makeText(AbstractMailActivity.this, "NETWORK ERROR", Toast.LENGTH_LONG).show();
			setProgressBarIndeterminateVisibility(false);
		}
	}

	@Override
	public void onClick(View arg0) {
		try
		{
			if (arg0.getId() == getDeleteButtonId()) {
				deleteCheckedMails();
			}
			if (arg0.getId() == getMarkButtonId()) {
				markCheckedMails();
			}
		} catch (Exception ex)
		{
			// Exceptions from either action are logged instead of propagating out of the click
			// handler.
			CLog.e(ex);
		}
	}
}
