/*
 * Fetches an item tooltip and returns the raw response body as a UTF-8 decoded string, without
 * parsing it.
 */
package com.syratec.wow.leech;

import com.syratec.common.HTMLEntities;
import com.syratec.common.leech.ICache;
import com.syratec.common.leech.LeechService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class ItemDescriptionDirect extends LeechService<String> {
	private String fullUrl;


	public ItemDescriptionDirect(ICache cache, String baseUrl, String itemUrl, String dataItem) {
		super(cache);
		// The URL is base URL, item URL, /tooltip? and the query from dataItem with HTML entities
		// decoded, so a=1&amp;b=2 becomes a=1&b=2.
		StringBuffer buf = new StringBuffer(baseUrl)
		.append(itemUrl)
		.append("/tooltip?").append(HTMLEntities.unhtmlentities(dataItem));
		fullUrl  = buf.toString();

	}

	@Override
	protected String getBaseUrl() {
		return fullUrl;
	}

	@Override
	protected String parse(InputStream is) throws ParseException, IOException,
			NetworkException {
		return getContent( is );
	}

	private String getContent(InputStream is) throws UnsupportedEncodingException,
	IOException {
		Writer writer = new StringWriter();
		char[] buffer = new char[4096];
		Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 4096);
		// Copies the whole stream in chunks of up to 4096 chars; read returns -1 only at end of
		// stream, which ends the loop.
		while (true) {
			int n = reader.read(buffer);
			if( n == -1 )
				break;
			writer.write(buffer, 0, n);
		} 
		String description = writer.toString();
		return description;
	}

}
