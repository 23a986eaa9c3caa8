/*
 * Empty SAX handler that keeps every HandlerBase default callback unchanged.
 */
package com.syratec.android.wow.data;

import org.xml.sax.HandlerBase;

public class CharacterListSaxHandler extends HandlerBase {
}
