package com.syratec.android.common.network;

import java.io.InputStream;

/**
 * Compteur des octets telecharges. Rien de construit ne lit le compte : la sonde rend le flux tel
 * quel.
 */
public class DownloadCounter {

	public InputStream getSonde(InputStream in) {
		return in;
	}
}
