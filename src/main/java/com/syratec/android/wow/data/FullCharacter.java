/*
 * Variant of SmallCharacter that keeps guild and URL under the keys guildName and charUrl; the
 * inherited isGuild therefore reads charUrl.
 */
package com.syratec.android.wow.data;

public class FullCharacter extends SmallCharacter {

	@Override
	public String getGuild() {
		return data.get("guildName");
	}

	@Override
	public void setGuild(final String value) {
		data.put("guildName", value);
	}

	@Override
	public String getUrl() {
		return data.get("charUrl");
	}

	@Override
	public void setUrl(final String value) {
		data.put("charUrl", value);
	}
}
