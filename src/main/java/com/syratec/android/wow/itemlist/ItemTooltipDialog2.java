/*
 * Shows an item's HTML tooltip in a WebView with two buttons: one opens the item's own page, the
 * other starts an upgrade search. The constructor stores the item, base URL and profile. onCreate
 * builds the layout, wraps the item's HTML in a small page that links a local stylesheet, and
 * hands it to print, which loads it and reveals the content. Picking the upgrade button opens a
 * speciality chooser whose callback launches UpdateItemActivity for this item.
 */
package com.syratec.android.wow.itemlist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.Controller;
import com.syratec.android.wow.R;
import com.syratec.android.wow.WTr;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.actupgrade.UpdateItemActivity;
import com.syratec.android.wow.actupgrade.specdialog.SpecialityDialogBuilder;
import com.syratec.wow.metier.CharacterProfile;

public class ItemTooltipDialog2 extends Dialog implements View.OnClickListener, SpecialityDialogBuilder.OnSpecialityClickListener {

    private com.syratec.wow.metier.Item item;
    private String baseUrl;
    private Button findBetterBtn;
    private Button viewItemBtn;
    private boolean showFindUpgrade = false;
    private CharacterProfile profile;

    public ItemTooltipDialog2(Context context, String baseUrl, com.syratec.wow.metier.Item item, CharacterProfile profile) {
        super(context);
        Wow.setContext(context);
        this.item = item;
        this.baseUrl = baseUrl;
        // This constructor always sets the flag to true, so print always reveals the upgrade
        // button.
        this.showFindUpgrade = true;
        this.profile = profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is only logged, so a failure leaves the dialog open with
        // whatever part of the layout was built.
        try {
            CLog.init(this.getContext());

            super.onCreate(savedInstanceState);

            // requestWindowFeature must come before setContentView, because Android rejects window
            // features once content has been set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.item_tooltip_dialog);

            // Initialisation des boutons
            findBetterBtn = (Button) this.findViewById(R.id.item_upgrade);
            viewItemBtn = (Button) this.findViewById(R.id.item_view);
            findBetterBtn.setOnClickListener(this);
            // Kept hidden until print has handed the page to the WebView.
            findBetterBtn.setVisibility(View.GONE);
            findBetterBtn.setText(WTr.getTranslationOf(this.getContext(), "textFindUpgrade"));
            viewItemBtn.setOnClickListener(this);

            String content = item.getHtmlDescription();
            if (content == null) {
                content = "Loading... Please, try again.";
            }

            // Because '.' does not match line breaks, this removes the icon-frame span and
            // everything after it up to the end of that line.
            content = content.replaceAll("<span +class=\"icon-frame.+", "");
            StringBuffer buffer = new StringBuffer();
            // The stylesheet link points at item.css in the app's assets, so the tooltip is styled
            // without a network request.
            buffer.append("<html><header>").append("<link href=\"file:///android_asset/item.css\" rel=\"stylesheet\" type=\"text/css\">").append("</header><body>").append(content).append("</body></html>");
            content = buffer.toString();
            print(content);
        } catch (Exception e) {
            CLog.e(e);
        }
    }

    private void print(final String mapage) {
        try {

            View infosLayout = this.findViewById(R.id.item_content_layout);
            WebView actContent = (WebView) findViewById(R.id.eltWebView);

            // baseUrl serves both as the base for relative links in the fragment and as the
            // history URL.
            actContent.loadDataWithBaseURL(baseUrl, mapage, "text/html", "UTF-8", baseUrl);
            TextView loading = (TextView) this.findViewById(R.id.eltWebViewLoading);


            if (showFindUpgrade) {
                findBetterBtn.setVisibility(View.VISIBLE);
            }

            // The loading label and the content layout are swapped only after loadDataWithBaseURL
            // has been called.
            loading.setVisibility(View.GONE);
            infosLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            CLog.e(e);
        }
    }

    public void findBetter() {
        SpecialityDialogBuilder.make(this.getContext(), profile, this);
    }

    /* @see android.view.View.OnClickListener#onClick(android.view.View) */
    @Override
    public void onClick(View v) {

        // Each button id is tested separately, and each button matches only one of the two ids.
        if (v.getId() == R.id.item_upgrade) {
            findBetter();
        }

        if (v.getId() == R.id.item_view) {
            // The item page address is baseUrl with the item's relative URL appended.
            Controller.startItemActivity(this.getContext(), baseUrl + this.item.getUrl());
        }

    }

    @Override
    public void onSpecialityClick(String speciality) {
        // Called back with the chosen speciality; the profile, that speciality and the item id
        // travel as extras, together with a fixed type value of 4.
        Intent i = new Intent(this.getContext(), UpdateItemActivity.class);
        i.putExtra("iepu", profile);
        i.putExtra("ies", speciality);
        i.putExtra("iid", item.getId());
        i.putExtra("type", 4);
        this.getContext().startActivity(i);
    }
}
