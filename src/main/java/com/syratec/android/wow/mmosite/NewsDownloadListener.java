/*
 * Receives the news feed download and deserializes it as a list of string-to-string maps. After
 * completion it turns each map into an MmoNewsItem in the adapter. readObject only resolves a
 * small set of JDK classes and refuses proxy classes. It reports every failure as a
 * RuntimeException.
 */
package com.syratec.android.wow.mmosite;

import com.syratec.android.common.download.DownloadStat;
import com.syratec.android.common.download.DownloadUIThreadListener;
import com.syratec.android.common.fastlistview.ItemAdapter;
import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.mmosite.gallery.MmoNewsItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.List;
import java.util.TreeMap;

public class NewsDownloadListener implements DownloadUIThreadListener.IUIThreadDownloadListener {

	private ItemAdapter<MmoNewsItem> adapter;
	private List<TreeMap<String, String>> result;

	public NewsDownloadListener(ItemAdapter<MmoNewsItem> adapter) {
		super();
		this.adapter = adapter;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void downloadComplete(InputStream is, DownloadStat infos) {
		result = (List<TreeMap<String, String>>) readObject(is);
		if (result == null) {
			throw new RuntimeException("MMO NEWS ## Erreur coté serveur !");
		}

	}

	@Override
	public void downloadFailed(Exception cause, DownloadStat infos) {
		CLog.e("MMO NEWS ## Erreur ",cause);
	}

	@Override
	public void postDownloadComplete(DownloadStat infos) {
		// Reads the list stored by downloadComplete, appends items in list order and refreshes the
		// adapter once at the end.
		for (int i = 0; i < result.size(); i++) {
			adapter.add(new MmoNewsItem(result.get(i)));
		}
		adapter.notifyDataSetChanged();
	}
	
	public static final Object readObject(InputStream is) {
        try {
            ObjectInputStream ois = new ObjectInputStream(is) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    // Every class descriptor in the stream, nested ones included, is checked by
                    // name before it is loaded.
                    if (!isAllowedClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(),
                                "Unexpected class in news feed");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces)
                        throws IOException, ClassNotFoundException {
                    throw new InvalidClassException("Unexpected proxy class in news feed");
                }
            };
            try {
                return ois.readObject();
            } finally {
                // Closing the ObjectInputStream also closes the InputStream that was passed in.
                ois.close();
            }
        } catch (RuntimeException e) {
            // Runtime exceptions pass through unchanged; checked ones such as IOException,
            // ClassNotFoundException or InvalidClassException are wrapped.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean isAllowedClass(String name) {
        String n = name;
        // Array names lose their brackets. "[[I" leaves "I", a one-letter primitive code, and is
        // allowed. "[Ljava.lang.Object;" becomes "java.lang.Object" and is allowed. Other element
        // types, such as "[Ljava.lang.String;", go on to the checks below.
        if (n.startsWith("[")) {
            while (n.startsWith("[")) {
                n = n.substring(1);
            }
            if (n.length() == 1) {
                return true;
            }
            if (n.startsWith("L") && n.endsWith(";")) {
                n = n.substring(1, n.length() - 1);
            }
            if (n.equals("java.lang.Object")) {
                return true;
            }
        }
        if (n.equals("java.lang.String") || n.startsWith("java.lang.String$")) {
            return true;
        }
        // Only classes directly in java.util pass. "java.util.TreeMap" and nested
        // "java.util.TreeMap$Entry" are allowed. "java.util.concurrent.ConcurrentHashMap" is
        // refused because another dot follows the prefix.
        return n.startsWith("java.util.") && n.indexOf('.', "java.util.".length()) < 0;
    }

}
