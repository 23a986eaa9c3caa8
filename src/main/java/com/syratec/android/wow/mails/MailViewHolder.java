/*
 * Binds a mail row's date, subject, sender and checkbox views, and shows read mails in gray and
 * unread ones in black.
 */
package com.syratec.android.wow.mails;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syratec.android.common.mails.AbstractMailViewHolder;
import com.syratec.android.wow.R;

public class MailViewHolder extends AbstractMailViewHolder {

	@Override
	public void buildFrom(View v) {
		dateView = (TextView) v.findViewById(R.id.cell_mail_date);
		objectView = (TextView) v.findViewById(R.id.cell_mail_object);
		fromView = (TextView) v.findViewById(R.id.cell_mail_from);
		check = (CheckBox) v.findViewById(R.id.check_mail);
	}

	@Override
	public int getReadMailTextColor() {
		return Color.GRAY;
	}

	@Override
	public int getUnReadMailTextColor() {
		return Color.BLACK;
	}

}
