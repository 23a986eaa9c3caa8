/*
 * Configures the shared mail screen from AbstractMailActivity for this app by supplying its
 * layouts, the mark and delete button ids, the subject cell id and MailViewHolder as the row
 * holder class.
 */
package com.syratec.android.wow.mails;

import com.syratec.android.common.mails.AbstractMailActivity;
import com.syratec.android.common.mails.AbstractMailViewHolder;
import com.syratec.android.wow.R;

public class MailActivity extends AbstractMailActivity {

	@Override
	protected int getMarkButtonId() {
		return R.id.mail_menu_mark;
	}

	@Override
	protected int getDeleteButtonId() {
		return R.id.mail_menu_delete;
	}

	@Override
	protected int getMessageActivityLayout() {
		return R.layout.mail_activity;
	}

	@Override
	protected int getMessageListItemLayout() {
		return R.layout.mail_item;
	}

	@Override
	protected int getMessageObjectCellId() {
		return R.id.cell_mail_object;
	}

	@Override
	protected Class<? extends AbstractMailViewHolder> getHolderClass() {
		return MailViewHolder.class;
	}

}
