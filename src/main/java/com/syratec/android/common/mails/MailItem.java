/*
 * Holds one mailbox message as plain mutable fields. Each setter stores its value as given, with
 * no check or copy, and fields never set keep Java defaults (null, 0, false).
 */
package com.syratec.android.common.mails;

import com.syratec.android.common.fastlistview.AbstractItem;

import java.util.Calendar;

/**
 * Un message de la boite aux lettres, tel que lu par MailSaxHandler.
 */
public class MailItem extends AbstractItem {

	/**
	 * Stays 0 until setId is called; nothing here keeps it unique.
	 */
	private long id;
	private Calendar date;
	private String from;
	private String dest;
	private String object;
	private String type;
	private boolean read;
	private String action;
	/** Le contenu est une url a ouvrir. */
	private boolean url;
	private String content;
	/** Case cochee dans la liste. */
	private boolean checked;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Calendar getDate() {
		return date;
	}

	/**
	 * Keeps the caller's Calendar object itself, so later changes to that object show through
	 * getDate.
	 */
	public void setDate(Calendar date) {
		this.date = date;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setDest(String dest) {
		this.dest = dest;
	}

	public String getObject() {
		return object;
	}

	public void setObject(String object) {
		this.object = object;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isRead() {
		return read;
	}

	/**
	 * Starts false, so a message counts as unread until setRead(true) is called.
	 */
	public void setRead(boolean read) {
		this.read = read;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public boolean isUrl() {
		return url;
	}

	public void setUrl(boolean url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
