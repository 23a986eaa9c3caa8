package com.syratec.android.common.network;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Compte les octets lus au travers des sondes qu'il fournit.
 */
public class DownloadCounter {

	private long count = 0;

	/**
	 * Enveloppe le flux : chaque octet lu est compte.
	 */
	public InputStream getSonde(InputStream in) {
		return new FilterInputStream(in) {
			@Override
			public int read() throws IOException {
				int b = super.read();
				if (b >= 0) {
					add(1);
				}
				return b;
			}

			@Override
			public int read(byte[] buffer, int offset, int length) throws IOException {
				int n = super.read(buffer, offset, length);
				if (n > 0) {
					add(n);
				}
				return n;
			}
		};
	}

	private synchronized void add(long n) {
		count += n;
	}
}
