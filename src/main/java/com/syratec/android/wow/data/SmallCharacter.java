/*
 * Keeps a character's attributes as strings in one map under fixed keys, with a bitmap stored
 * outside the map. Each named getter and setter only picks a key. Subclasses can send a getter to
 * another key, and set and get reach any key directly, including keys without a named accessor.
 * Both conversion constructors fill only part of the map, so every other getter returns null.
 */
package com.syratec.android.wow.data;

import android.graphics.Bitmap;

import com.syratec.android.wow.favorites.Favorites;
import com.syratec.wow.metier.CharacterProfile;

import java.util.HashMap;

public class SmallCharacter {
	/**
	 * With load factor 1 the map grows only once it holds more entries than its capacity, so the
	 * eighteen named keys fit in the requested 20 without a resize.
	 */
	protected HashMap<String, String> data = new HashMap<String, String>(20, 1);
	private Bitmap                    image;

	public SmallCharacter() {
	}

	/**
	 * Copies name, realm, level, class and race, but no region; the level number becomes text,
	 * e.g. 85 becomes "85".
	 */
	public SmallCharacter(Favorites.Profile chr) {
		setName(chr.getName());
		setRealm(chr.getRealm());
		setLevel("" + chr.getLevel());
		setClasse(chr.getClassName());
		setRace(chr.getRaceName());
	}

	/**
	 * Copies only name, realm and region.
	 */
	public SmallCharacter(CharacterProfile chr) {
		setName(chr.getName());
		setRealm(chr.getRealm());
		setRegion(chr.getRegion());
	}

	/**
	 * True when the URL contains the literal &gn=, e.g. a URL ending in &gn=Name; because it goes
	 * through getUrl, a subclass that overrides getUrl changes which key is checked.
	 */
	public boolean isGuild() {
		return getUrl().contains("&gn=");
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	/**
	 * put replaces any earlier value under the same key.
	 */
	public void set(String key, String value) {
		data.put(key, value);
	}

	public String get(String key) {
		return data.get(key);
	}

	//@formatter:off
	public String getRegion() { return data.get("region"); }
	/**
	 * Each getter returns null for a key that was never set.
	 */
	public String getName() { return data.get("name"); }
	public String getLevel() { return data.get("level"); }
	public String getRace() { return data.get("race"); }
	public String getRaceId() { return data.get("raceId"); }
	public String getClasse() { return data.get("class"); }
	public String getClasseId() { return data.get("classId"); }
	public String getRealm() { return data.get("realm"); }
	public String getFaction() { return data.get("faction"); }
	public String getFactionId() { return data.get("factionId"); }
	public String getGender() { return data.get("gender"); }
	public String getGenderId() { return data.get("genderId"); }
	public String getBattleGroup() { return data.get("battleGroup"); }
	public String getBattleGroupId() { return data.get("battleGroupId"); }
	public String getGuild() { return data.get("guild"); }
	public String getGuildId() { return data.get("guildId"); }
	public String getUrl() { return data.get("url"); }
	public String getLastLoginDate() { return data.get("lastLoginDate"); }
	
	public void setRegion(String value) { data.put("region", value); }
	public void setName(String value) { data.put("name", value); }
	public void setLevel(String value) { data.put("level", value); }
	public void setRace(String value) { data.put("race", value); }
	public void setRaceId(String value) { data.put("raceId", value); }
	public void setClasse(String value) { data.put("class", value); }
	public void setClasseId(String value) { data.put("classId", value); }
	public void setRealm(String value) { data.put("realm", value); }
	public void setFaction(String value) { data.put("faction", value); }
	public void setFactionId(String value) { data.put("factionId", value); }
	public void setGender(String value) { data.put("gender", value); }
	public void setGenderId(String value) { data.put("genderId", value); }
	public void setBattleGroup(String value) { data.put("battleGroup", value); }
	public void setBattleGroupId(String value) { data.put("battleGroupId", value); }
	public void setGuild(String value) { data.put("guild", value); }
	public void setGuildId(String value) { data.put("guildId", value); }
	public void setUrl(String value) { data.put("url", value); }
	public void setLastLoginDate(String value) { data.put("lastLoginDate", value); }
	//@formatter:on

	@Override
	public String toString() {
		// Uses the runtime class name, so a FullCharacter prints as FullCharacter:, and unset
		// fields appear as the text null.
		return getClass().getSimpleName() + ":" + getName() + " realm=" + getRealm() + " (" + getRegion() + ") Lvl=" + getLevel();
	}

	/**
	 * Covers identity and appearance fields only; realm, region, guild, battle group and URL are
	 * left out.
	 */
	public String toDebugString() {
		//@formatter:off
		return String.format("Name=%s Level=%s Race=%s RaceID=%s Classe=%s ClasseId=%s Faction=%s FactionId=%s Gender=%s GenderId=%s",
				getName(), 
				getLevel(), 
				getRace(), 
				getRaceId(), 
				getClasse(), 
				getClasseId(), 
				getFaction(), 
				getFactionId(), 
				getGender(), 
				getGenderId());
		//@formatter:on
	}
}
