package com.syratec.android.common.network;

import java.io.InputStream;

/**
 * Sonde des telechargements. Rien de construit ne lit de compte : la sonde rend le flux tel quel.
 */
public class DownloadCounter {

	public InputStream getSonde(InputStream in) {
		return in;
	}
}
