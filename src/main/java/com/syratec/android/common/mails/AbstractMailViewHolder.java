/*
 * Fills one mail row from a MailItem. Subclasses locate the views in buildFrom and pick the
 * colours. fill writes date, sender, subject and checkbox state, and colours the text by read
 * status. An item without a date shows as a bare subject line with no checkbox. Each bind attaches
 * a new checkbox listener tied to that item, so toggles write straight into the model that the
 * activity's delete and mark actions scan.
 */
package com.syratec.android.common.mails;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syratec.android.common.fastlistview.AbstractViewHolder;

public abstract class AbstractMailViewHolder extends AbstractViewHolder<MailItem>
{
    protected TextView dateView;
    protected TextView fromView;
    protected TextView objectView;
    protected CheckBox check;

    @Override
    public abstract void buildFrom( View layout );

    @Override
	public void fill(MailItem item)
    {
        // Dateless items hide the checkbox, so they cannot be selected for delete or mark; their
        // text colour stays whatever the reused row had.
        if (item.getDate() == null)
        {
            this.dateView.setText("");
            this.fromView.setText("");
            this.objectView.setText(item.getObject());
            this.check.setVisibility(View.GONE);
        } else
        {
        	// Day-month-year with a four-digit year.
        	this.dateView.setText(DateFormat.format("dd-MM-yyyy", item.getDate()));
        	this.objectView.setText(item.getObject());
        	this.fromView.setText("From: " + item.getFrom());
        	this.check.setVisibility(View.VISIBLE);
        	this.check.setChecked(item.isChecked());
        	// Replaced on every bind because rows are recycled; a listener kept from an earlier
        	// bind would update the wrong mail.
        	this.check.setOnClickListener(new CheckBoxListener(item));
        	if (item.isRead()) {
                this.dateView.setTextColor(this.getReadMailTextColor());
                this.objectView.setTextColor(this.getReadMailTextColor());
                this.fromView.setTextColor(this.getReadMailTextColor());
        	} else {
                this.dateView.setTextColor(this.getUnReadMailTextColor());
                this.objectView.setTextColor(this.getUnReadMailTextColor());
                this.fromView.setTextColor(this.getUnReadMailTextColor());
        	}
        }
        // The activity reads this tag on click to open the content as a link; a reused row
        // loses the link of the mail it showed before.
        this.objectView.setTag(item.isUrl() ? item.getContent() : null);
    }

    public abstract int getReadMailTextColor();
    public abstract int getUnReadMailTextColor();

    class CheckBoxListener implements View.OnClickListener
    {
    	private MailItem item;

        public CheckBoxListener(MailItem item)
        {
        	this.item = item;
        }

		@Override
		public void onClick(View arg0) {
			// Reads the state after the click has already toggled the box.
			boolean isChecked = ((CheckBox) arg0).isChecked();
			item.setChecked(isChecked);
		}

    }
}
