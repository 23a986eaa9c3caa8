/*
 * Runs one XML parse on an AsyncTask background thread. doInBackground gets the stream from the
 * XmlDataLoader, creates a fresh handler from readerClass, wires it to this task and the adapter,
 * and parses. The result is either the adapter's item count or one of the two sentinel codes, and
 * onPostExecute maps it to the listener's onDataLoaded or onDataError. The three setters must be
 * called before execute.
 */
package com.syratec.android.common.xmlview;

import android.os.AsyncTask;

import com.syratec.android.common.fastlistview.AbstractItem;
import com.syratec.android.common.fastlistview.DataLoader;
import com.syratec.android.common.fastlistview.ItemAdapter;
import com.syratec.android.common.network.CLog;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class LoaderTask<T extends AbstractItem> extends AsyncTask<XmlDataLoader<T>, AbstractItem, Integer> {
	public static final Integer CANCELLED = 9999988;
	public static final Integer PARSE_ERROR = 9999989;
	private Class<? extends AbstractItemSaxHandler<T>> readerClass;
	private AbstractItemSaxHandler<T> reader = null;
	private ItemAdapter<T> adapter;
	private DataLoader.DataListener listener;

	public void setAdapter(ItemAdapter<T> adapter) {
		this.adapter = adapter;
	}

	protected void setListener(DataLoader.DataListener listener) {
		this.listener = listener;
	}

	public void setReaderClass(Class<? extends AbstractItemSaxHandler<T>> readerClass) {
		this.readerClass = readerClass;
	}

	@Override
	protected Integer doInBackground(XmlDataLoader<T>... params) {
		InputStream is = null;
		try {
			// on lance le parsing.
			is = params[0].defineXmlInputStream();

			// newInstance needs a public no-argument constructor on the handler class; if it
			// fails, the catch below reports PARSE_ERROR.
			reader = readerClass.newInstance();
			reader.setLoaderTask(this);
			reader.setItemList(adapter);

			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setValidating(false);
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
				// the parser does not support these features
			}
			SAXParser parser = factory.newSAXParser();

			parser.parse(is, reader);

			return new Integer(adapter.getCount());
		} catch (Exception e) {
			String message = e.getMessage() == null ? "" : e.getMessage();
			// The handler signals cancellation by throwing SAXException with the CANCEL message,
			// so the message text alone separates a cancel from a real error.
			if (message.equals(AbstractItemSaxHandler.CANCEL)) {
				return CANCELLED;
			} else {
				Class<?> c;
				// Picks a class to name in the log line: the first item's class when the loader's
				// adapter has items, otherwise the adapter's class, otherwise readerClass.
				if (params[0] == null || params[0].getAdapter() == null || params[0].getAdapter().getCount() <= 0) {
					c = (params[0] == null || params[0].getAdapter() == null) ? readerClass : params[0].getAdapter().getClass();
				} else {
					c = params[0].getAdapter().getItem(0).getClass();
				}
				CLog.e("Erreur dans LoaderTask(%s) : (%s)", c + "|" + message, e);
				return PARSE_ERROR;
			}
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ignored) {
					// nothing more to do
				}
			}
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (result.equals(CANCELLED) || result.equals(PARSE_ERROR)) {
			listener.onDataError();
		} else {
			listener.onDataLoaded();
		}
	}

	/**
	 * Sets the handler's flag so the parse stops at the next element, then cancels the AsyncTask;
	 * a cancelled AsyncTask gets onCancelled instead of onPostExecute.
	 */
	public void cancel() {
		if (reader != null) {
			reader.cancel();
		}
		cancel(true);
	}

	public void notifyItemAdded(AbstractItem item) {
		publishProgress(item);
	}

}
