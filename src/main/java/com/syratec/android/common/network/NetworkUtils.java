/*
 * Turns response streams into a UTF-8 String or a decoded Bitmap, closing the stream either way,
 * and offers a wrapper that logs what a stream delivers. Network's image methods decode through
 * readBitmapStream.
 */
package com.syratec.android.common.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

/**
 * Classe utilitaire pour traiter les connexions.
 */
public class NetworkUtils {

	private final static int TEXT_BUFFER_SIZE = 2000;

	/**
	 * Converti un InputStream en String. Utilise un buffer de 2000 octets.
	 * 
	 * <pre>
	 * <code>
	 * final HttpEntity responseEntity = response.getEntity();
	 * final InputStream contentStream = responseEntity.getContent();
	 * final String response = NetworkUtils.readInputStream(contentStream);
	 * </code>
	 * </pre>
	 * 
	 * @param inputStream
	 *            l'inputStream à lire. Il sera fermé à la sortie de la méthode.
	 * @return la correspondance en String ou null si le InputStream est
	 *         inexploitable (IOException)
	 */
	public static String readInputStream(final InputStream inputStream) {
		// Bytes are collected whole and decoded once at the end, so a multi-byte UTF-8 character
		// split across two 2000-byte chunks still decodes correctly.
		final byte[] sBuffer = new byte[TEXT_BUFFER_SIZE];
		String result = null;
		try {
			final ByteArrayOutputStream content = new ByteArrayOutputStream(
					sBuffer.length);
			while (true) {
				final int readBytes = inputStream.read(sBuffer);
				if (readBytes == -1) {
					break;
				} else {
					content.write(sBuffer, 0, readBytes);
				}
			}
			result = content.toString("UTF-8");
		} catch (final IOException e) {
			// On IOException the result stays null; the finally block closes the stream in every
			// case.
			CLog.e(e);
		} finally {
			try {
				inputStream.close();
			} catch (final IOException e) {
			}
		}
		return result;
	}

	public static Bitmap readBitmapStream(final InputStream inputStream,
			BitmapFactory.Options opts) {
		Bitmap bmp;
		try {
			// Decode exceptions are wrapped in RuntimeException, and a null bitmap also becomes
			// one below, so callers get a bitmap or an exception, never null.
			if (opts == null)
				bmp = BitmapFactory.decodeStream(inputStream);
			else
				bmp = BitmapFactory.decodeStream(inputStream, null, opts);

		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				inputStream.close();
			} catch (final IOException e) {
			}
		}
		if (bmp == null) {
			throw new RuntimeException(
					"NetworkUtils :: BitmapFactory.decodeStream returned NULL");
		}
		return bmp;

	}

	public static InputStream debugFilter(String tag, InputStream is) {

		CacheDebugFilter s = new CacheDebugFilter(tag, is);

		return s;
	}

	private static class CacheDebugFilter extends FilterInputStream {

		/**
		 * Pending bytes, each cast to char, not yet logged; sLen counts them.
		 */
		StringWriter s = new StringWriter();
		int sLen = 0;
		private String tag;

		public CacheDebugFilter(String tag, InputStream in) {
			super(in);
			this.tag = tag;

		}

		/**
		 * Pending data is logged before each control call so the log keeps the order of reads and
		 * calls.
		 */
		@Override
		public synchronized void mark(int readlimit) {
			forceFlush();
			Log.i(tag, "mark(" + readlimit + ")");
			super.mark(readlimit);
		}

		@Override
		public boolean markSupported() {
			forceFlush();
			Log.i(tag, "markSupported()");
			return super.markSupported();
		}

		@Override
		public int read() throws IOException {
			int r = super.read();
			if (r != -1) {
				s.append((char) r);
				sLen++;
			}
			flush();
			return r;
		}

		@Override
		public int read(byte[] buffer, int offset, int count) throws IOException {
			int read = super.read(buffer, offset, count);
			for (int i = 0; i < read; i++) {
				s.append((char) buffer[offset + i]);
				sLen++;
			}
			flush();
			return read;
		}

		@Override
		public int read(byte[] buffer) throws IOException {
			int read = super.read(buffer);
			for (int i = 0; i < read; i++) {
				s.append((char) buffer[i]);
				sLen++;
			}
			flush();
			return read;
		}

		/**
		 * Logs once 80 or more characters are pending, so a single 200-byte read is logged as one
		 * 200-character line.
		 */
		private void flush() {
			if (sLen >= 80) {
				forceFlush();
			}
		}

		private void forceFlush() {
			s.flush();
			Log.i(tag, s.toString());
			s = new StringWriter();
			sLen = 0;

		}

		@Override
		public synchronized void reset() throws IOException {
			forceFlush();
			Log.i(tag, "reset()");
			super.reset();
		}

		@Override
		public long skip(long count) throws IOException {
			forceFlush();
			Log.i(tag, "skip(" + count + ")");
			return super.skip(count);
		}

		@Override
		public void close() throws IOException {
			forceFlush();
			Log.i(tag, "close()");
			super.close();
		}

	}
}
