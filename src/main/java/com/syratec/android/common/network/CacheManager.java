package com.syratec.android.common.network;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Observable;
import java.util.Observer;

/**
 * Cache disque transactionnel, un fichier par url (+ parametres) dans le cache de l'application.
 * isAvailable choisit l'entree sur laquelle agissent les autres methodes. La copie telechargee au
 * travers de getCacheFilter n'est publiee que par commit ; rollback l'abandonne.
 */
public class CacheManager {

	private static final String DIR_NAME = "net";

	private static final NetworkReporter reporter = new NetworkReporter();

	private File dir;
	/** duree de vie en secondes */
	private long expiration;
	/** entree choisie par isAvailable */
	private File file;
	private boolean used;
	private boolean cleared;
	/** copie en cours de telechargement */
	private File pending;
	private CacheFilter filter;

	/**
	 * @param expirationInSecond Long.MAX_VALUE : jamais perime, 0 : toujours perime
	 */
	public CacheManager(Context context, long expirationInSecond) {
		dir = getDir(context);
		expiration = expirationInSecond;
	}

	private static File getDir(Context context) {
		return new File(context.getCacheDir(), DIR_NAME);
	}

	/**
	 * Y a-t-il une copie de l'image (ou de la page) ? Une marque de 404 n'en est pas une.
	 */
	public static boolean isAvailable(Context context, String url) {
		CacheManager cache = new CacheManager(context, Long.MAX_VALUE);
		return cache.isAvailable(url, null) && !cache.mark().exists();
	}

	/**
	 * Choisit l'entree de l'url et dit si elle a une copie non perimee, ou une marque de 404.
	 */
	public boolean isAvailable(String url, RequestParameter p) {
		if (p == null) {
			p = new RequestParameter();
		}
		file = new File(dir, hash(url + "|" + p));
		if (cleared) {
			// clear() demande d'oublier la copie de cette url
			cleared = false;
			file.delete();
			mark().delete();
			return false;
		}
		return file.exists() && !isExpired() || mark().exists();
	}

	/**
	 * Marque de 404 de l'entree choisie.
	 */
	private File mark() {
		return new File(dir, file.getName() + ".404");
	}

	/**
	 * La prochaine url choisie perd sa copie.
	 */
	public void clear() {
		cleared = true;
	}

	private boolean isExpired() {
		return (System.currentTimeMillis() - file.lastModified()) / 1000 >= expiration;
	}

	/**
	 * Une copie existe mais elle est perimee.
	 */
	public boolean isOutdated() {
		return file != null && file.exists() && isExpired();
	}

	/**
	 * Le cache peut-il stocker ?
	 */
	public boolean isValid() {
		return dir.isDirectory() || dir.mkdirs();
	}

	public void setUsed(boolean used) {
		this.used = used;
	}

	public boolean isUsed() {
		return used;
	}

	/**
	 * Ouvre la copie, meme perimee. Une url marquee par mark404 echoue avec le texte "status 404"
	 * d'une reponse 404.
	 */
	public InputStream getCached() throws FileNotFoundException {
		if (file == null) {
			throw new FileNotFoundException("no url selected");
		}
		if (mark().exists()) {
			throw new FileNotFoundException("status 404 (mark404)");
		}
		return new FileInputStream(file);
	}

	public long getCacheDate() {
		return file.lastModified();
	}

	/**
	 * Recopie le flux reseau dans une copie en attente au fil de la lecture.
	 */
	public InputStream getCacheFilter(InputStream in) {
		rollback();
		if (file == null) {
			return in;
		}
		try {
			dir.mkdirs();
			pending = File.createTempFile(file.getName(), ".tmp", dir);
			filter = new CacheFilter(in, new FileOutputStream(pending));
			return filter;
		} catch (IOException e) {
			CLog.e("CacheManager : pas de copie pour", file.getName(), e);
			rollback();
			return in;
		}
	}

	/**
	 * Publie la copie telechargee (le reste du flux est lu d'abord). Sans copie en attente, ne fait
	 * rien.
	 */
	public void commit() {
		if (filter != null) {
			filter.drain();
			if (filter.complete && (pending.renameTo(file) || (file.delete() && pending.renameTo(file)))) {
				file.setLastModified(System.currentTimeMillis());
				pending = null;
				filter = null;
			}
		}
		rollback();
	}

	/**
	 * Abandonne la copie en attente.
	 */
	public void rollback() {
		if (filter != null) {
			filter.closeCopy();
			filter = null;
		}
		if (pending != null) {
			pending.delete();
			pending = null;
		}
	}

	/**
	 * Supprime la copie de l'entree choisie.
	 */
	public void delete() {
		if (file != null) {
			file.delete();
		}
	}

	/**
	 * L'url repond 404 : elle n'existe plus, aucune copie n'est gardee et une marque la remplace,
	 * pour qu'elle ne soit plus demandee.
	 */
	public void mark404() {
		rollback();
		delete();
		try {
			mark().createNewFile();
		} catch (IOException e) {
			CLog.e("CacheManager : 404 non marque", file.getName(), e);
		}
	}

	public static void setObserver(Observer observer) {
		reporter.deleteObservers();
		reporter.addObserver(observer);
	}

	public static void removeObserver() {
		reporter.deleteObservers();
	}

	/**
	 * Vide tout le cache et le signale par un Toast portant l'icone donnee.
	 */
	public static void purgeCache(Context context, int iconRes) {
		int count = 0;
		File[] files = getDir(context).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.delete()) {
					count++;
				}
			}
		}
		TextView text = new TextView(context);
		text.setText("Cache purged: " + count + " files deleted");
		text.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
		Toast toast = new Toast(context);
		toast.setView(text);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	private static String hash(String key) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"))) {
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			return Integer.toHexString(key.hashCode());
		}
	}

	/**
	 * Previent l'observateur quand des octets arrivent du reseau.
	 */
	public static class NetworkReporter extends Observable {
		void report() {
			setChanged();
			notifyObservers();
		}
	}

	/**
	 * Flux reseau dont chaque octet lu est aussi ecrit dans la copie en attente.
	 */
	private static class CacheFilter extends FilterInputStream {
		private OutputStream copy;
		/** tout le flux est dans la copie */
		boolean complete;

		CacheFilter(InputStream in, OutputStream copy) {
			super(in);
			this.copy = copy;
		}

		@Override
		public int read() throws IOException {
			int b = super.read();
			if (b >= 0) {
				write(new byte[] { (byte) b }, 0, 1);
			} else {
				end();
			}
			return b;
		}

		@Override
		public int read(byte[] buffer, int offset, int length) throws IOException {
			int n = super.read(buffer, offset, length);
			if (n > 0) {
				write(buffer, offset, n);
			} else if (n < 0) {
				end();
			}
			return n;
		}

		@Override
		public long skip(long n) throws IOException {
			// lu pour etre copie
			int r = read(new byte[(int) Math.max(0, Math.min(n, 8192))]);
			return r < 0 ? 0 : r;
		}

		@Override
		public boolean markSupported() {
			return false;
		}

		private void write(byte[] buffer, int offset, int n) {
			reporter.report();
			if (copy != null) {
				try {
					copy.write(buffer, offset, n);
				} catch (IOException e) {
					CLog.e("CacheManager : erreur d'ecriture", e);
					closeCopy();
				}
			}
		}

		private void end() {
			if (copy != null) {
				closeCopy();
				complete = true;
			}
		}

		/**
		 * Lit le reste du flux pour completer la copie.
		 */
		void drain() {
			try {
				byte[] buffer = new byte[8192];
				while (copy != null && read(buffer) >= 0) {
				}
			} catch (IOException e) {
				CLog.e("CacheManager : flux incomplet", e);
				closeCopy();
			}
		}

		void closeCopy() {
			if (copy != null) {
				try {
					copy.close();
				} catch (IOException e) {
					CLog.e("CacheManager", e);
				}
				copy = null;
			}
		}

		@Override
		public void close() throws IOException {
			drain();
			super.close();
		}
	}
}
