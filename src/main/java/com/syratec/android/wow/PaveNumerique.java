package com.syratec.android.wow;

import android.view.View;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

/**
 * Utilitaires pour le pave numerique.
 */
public class PaveNumerique implements View.OnClickListener {

	/**
	 * Characters for codes 128 and up, indexed by code minus 128. A dot entry is returned as a
	 * literal dot.
	 */
	private static final String CP850 = "\u00c7\u00fc\u00e9\u00e2\u00e4\u00e0\u00e5\u00e7\u00ea\u00eb\u00e8\u00ef\u00ee\u00ec\u00c4\u00c5"
	    + "\u00c9\u00e6\u00c6\u00f4\u00f6\u00f2\u00fb\u00f9\u00ff\u00d6\u00dc\u00f8\u00a3\u00d8\u00d7\u0192"
	    + "\u00e1\u00ed\u00f3\u00fa\u00f1\u00d1\u00aa\u00ba\u00bf\u00ae...........\u00c1\u00c2\u00c0\u00a9...."
	    + "\u00a2\u00a5.......\u00e3\u00c3.......\u00a4\u00f0\u00d0\u00ca\u00cb"
	    + "\u00c8.\u00cd\u00ce\u00cf.....\u00cc.\u00d3\u00df\u00d4\u00d2\u00f5\u00d5\u00b5\u00fe\u00de\u00da\u00db\u00d9"
	    + "\u00fd\u00dd.\u00b4\u00ad\u00b1.\u00be\u00b6\u00a7\u00f7.........";

	/** Chiffres recensés. */
	StringBuffer digits = new StringBuffer();
	/** Champ de l'alternative recommandée. */
	TextView altView;
	/** Champ du caractère à insérer. */
	TextView charView;
	/** Champ d'écriture. */
	TextView output;

	/**
	 * Constructeur.
	 * 
	 * @param dest
	 *          Champ d'écriture des touches.
	 */
	public PaveNumerique(TextView dest) {
		this.output = dest;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.car_clear) {
			clear();
		}
		if (v.getId() == R.id.car_enter) {
			valide();
		}
		// Any TextView whose label parses as an integer acts as a digit key. Other labels are
		// dropped by the caught exception.
		if (v instanceof TextView) {
			String t = (String) ((TextView) v).getText();
			try {
				Integer.parseInt(t);
				digits.append(t);
				preview();
			} catch (NumberFormatException e) {
			}
		}
	}

	private void clear() {
		digits = new StringBuffer();
		preview();
	}

	/**
	 * Affichage conditionnel du texte recommandé.
	 */
	private void preview() {
		// Only the last four digits are kept; typing 12345 leaves 2345.
		if (digits.length() > 4) {
			digits = digits.delete(0, digits.length() - 4);
		}
		if (altView != null) {
			altView.setText("Alt + " + digits);
		}
		if (charView != null) {
			charView.setText(getChar());
		}
	}

	/**
	 * Renvoie le texte proposé en fonction des touches pressées jusque là.
	 * 
	 * @return Le caractère recommandé, ou null.
	 */
	private String getChar() {
		try {
			String s = digits.toString();
			// With no digits there is no character, so the preview field is cleared.
			if (s.equals("")) {
				return null;
			}
			int latin = Integer.parseInt(s);

			// A leading zero selects ISO-8859-1 even above 127. For example, 0233 gives byte 233
			// in ISO-8859-1, while 233 gives table entry 105.
			boolean startWith0 = s.startsWith("0");

			// Codes wrap at 256, so 300 is treated as 44.
			latin = latin % 256;
			if (startWith0 || latin < 128) {
				byte[] data = { (byte) latin };
				try {
					return new String(data, "ISO-8859-1");
				} catch (UnsupportedEncodingException e) {
					// NOP.
				}
			} else {
				latin = latin - 128;
				return CP850.substring(latin, latin + 1);
			}
		} catch (Exception e) {
			// NOP.
		}
		return null;
	}

	/**
	 * Inscrit le caractère recommandé sur l'écran.
	 */
	private void valide() {
		String car = getChar();
		if (car != null) {
			output.append(car);
			// Digits are reset only when a character was actually written.
			digits.setLength(0);
			preview();
		}
	}

	/**
	 * @param view
	 *          Le champ de texte où seront notifiés les choix possibles de
	 *          caractères.
	 */
	public void setAltView(View view) {
		this.altView = (TextView) view;
	}

	/**
	 * @param view
	 *          Le champ de texte où sera notifié le caractère recommandé.
	 */
	public void setCharView(View view) {
		this.charView = (TextView) view;
	}
}
