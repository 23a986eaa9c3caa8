/*
 * Base for SAX handlers that turn XML into items: a subclass builds each item and passes it to
 * addToList, which appends it to the adapter and publishes it through the LoaderTask. LoaderTask
 * wires both in before parsing, and cancel lets another thread stop the parse at the next element
 * start.
 */
package com.syratec.android.common.xmlview;

import com.syratec.android.common.fastlistview.AbstractItem;
import com.syratec.android.common.fastlistview.ItemAdapter;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

// Sax handler : the generic LoaderTask uses the SaxHandler to build the
// ItemAdapter
public abstract class AbstractItemSaxHandler<T extends AbstractItem> extends HandlerBase {
	public static final String CANCEL = "Cancel";
	public static final String FORGOT = "You must call super() in startElement !";
	/**
	 * Volatile because LoaderTask.cancel sets it from another thread while the parse reads it on
	 * the task's background thread.
	 */
	private volatile boolean cancelled = false;
	private boolean startElementWasSupered = false;
	private ItemAdapter<T> itemList;
	private LoaderTask<T> abstractLoaderTask;

	public void cancel() {
		cancelled = true;
	}

	@Override
	public void startElement(String name, AttributeList attributes) throws SAXException {
		startElementWasSupered = true;
		if (cancelled) {
			throw new SAXException(CANCEL);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		// Raised if no subclass override ever called super.startElement, since the cancel check
		// would then never run.
		if (!startElementWasSupered) {
			throw new SAXException(FORGOT);
		}
	}

	protected final void setItemList(ItemAdapter<T> charList) {
		this.itemList = charList;
	}

	public final void addToList(T i) {
		itemList.addDataFromThread(i);
		abstractLoaderTask.notifyItemAdded(i);
	}

	public void setLoaderTask(LoaderTask<T> abstractLoaderTask) {
		this.abstractLoaderTask = abstractLoaderTask;
	}
}
