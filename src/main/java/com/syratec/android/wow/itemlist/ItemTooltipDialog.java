/*
 * Downloads an item's tooltip HTML and shows it in a WebView. onCreate builds the URL from the
 * item id, plus the character URL and slot when the four-argument constructor was used. It then
 * starts a cached download whose listener wraps the fragment in a page linked to a local
 * stylesheet. print shows the page and hides the loading text. Only the four-argument form reveals
 * the find-upgrade button, which reopens ItemListActivity with the character URL and item id as
 * search extras.
 */
package com.syratec.android.wow.itemlist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.syratec.android.common.download.AbstractDownloadStringListener;
import com.syratec.android.common.download.DownloadStat;
import com.syratec.android.common.download.DownloadUIThreadListener;
import com.syratec.android.common.download.Downloader;
import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.R;
import com.syratec.android.wow.WTr;
import com.syratec.android.wow.Wow;

/**
 * The dialog for Item tooltip.
 * 
 */
public class ItemTooltipDialog extends Dialog implements OnClickListener {
	private String itemId;
	private String url;
	private Button findBetterBtn;
	private String charUrl;
	private String slot;
	private boolean showFindUpgrade=false;

	public ItemTooltipDialog(Context context, String id) {
		super(context);
		Wow.setContext(context);
		itemId = id;
		charUrl = null;
		slot = null;
	}

	public ItemTooltipDialog(Context context, String itemId2, String slot2,
			String urlCharactersheet) {
		super(context);
		Wow.setContext(context);
		this.itemId = itemId2;
		this.charUrl = urlCharactersheet;
		this.slot = slot2;
		this.showFindUpgrade=true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			CLog.init(this.getContext());
			super.onCreate(savedInstanceState);
			// Requested before setContentView, as the window requires.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.item_tooltip_dialog);
			
			findBetterBtn = (Button) findViewById(R.id.item_upgrade);
			findBetterBtn.setOnClickListener(this);
			// The button stays hidden until print runs, and stays hidden for good unless
			// showFindUpgrade is set.
			findBetterBtn.setVisibility(View.GONE);
			findBetterBtn.setText(WTr.getTranslationOf(this.getContext(),"textFindUpgrade"));
			
			TextView loading =  (TextView) findViewById(R.id.eltWebViewLoading);
			loading.setText(WTr.getTranslationOf(Wow.getContext(), "loading"));

			url = Wow.computeItemToolTipUrl(itemId,charUrl,slot);
			Downloader.getCachedNoFakeAgent(Wow.getContext(), url, 86400L,
					new DownloadUIThreadListener(new Listener()));
		} catch (Exception e) {
			CLog.e(e);
		}
	}

	class Listener extends AbstractDownloadStringListener implements DownloadUIThreadListener.IUIThreadDownloadListener {
		private String mapage;
		public void downloadComplete(String content, DownloadStat infos) {
			this.mapage = content;
					if (!this.mapage.contains("</tbody>")) {
						this.mapage = null;
					}
					// Strips the DOCTYPE declaration so the fragment can sit inside the generated
					// body. Relative 21x21 icon paths are then rewritten as absolute URLs on the
					// armory host.
					this.mapage = this.mapage.replaceAll("<!DOCTYPE.*dtd\">", "");
					this.mapage = this.mapage.replaceAll("/wow-icons/_images/21x21/",
							"http://www.wowarmory.com/wow-icons/_images/21x21/");
					// Wraps the fragment in an html page whose header links item.css from the
					// app's assets.
					final String header = new StringBuffer("<html><header>")
							.append(
									"<link href=\"file:///android_asset/item.css\" rel=\"stylesheet\" type=\"text/css\">")
							.append("</header><body>")
							.append(this.mapage)
							.append("</body></html>").toString();
					this.mapage = header;
		}
		/**
		 * On failure, the no-network message is shown directly in red instead of a tooltip.
		 */
		public void downloadFailed(Exception cause, DownloadStat infos) {
			CLog.d("ItemTooltipDialog::doInBackground exception "+cause);
			final String msg = 
					ItemTooltipDialog.this.getContext().getResources().getString(R.string.message_no_network);
			mapage = "<html><font color='#AA0000'>"+msg;
			ItemTooltipDialog.this.print(mapage);
		}
		public void postDownloadComplete(DownloadStat infos) {
			// Shows the page that downloadComplete built.
			ItemTooltipDialog.this.print (mapage);
		}
	}

	private void print(String mapage) {
		try {
			View layout=findViewById(R.id.item_content_layout);
			WebView webView = (WebView) findViewById(R.id.eltWebView);
			// The tooltip URL serves as both base and history URL, so relative links resolve
			// against it.
			webView.loadDataWithBaseURL(ItemTooltipDialog.this.url, mapage,
					null, "UTF-8", ItemTooltipDialog.this.url);
			TextView loading =  (TextView) findViewById(R.id.eltWebViewLoading);
			if(showFindUpgrade){
				findBetterBtn.setVisibility(View.VISIBLE);	
			}
			loading.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			CLog.e(e);
		}
	}

	/**
	 * Starts a new item search for the same item and character, using the extras that
	 * ItemListActivity reads in onCreate.
	 */
	public void findBetter() {
		Intent i = new Intent(this.getContext(),ItemListActivity.class);
		i.putExtra(ItemListActivity.EXTRA_SEARCH_CHAR, charUrl);
		i.putExtra(ItemListActivity.EXTRA_SEARCH_ITEM, itemId);
		this.getContext().startActivity(i);
	}

	public void onClick(View v) {
		this.findBetter();
	}
}
