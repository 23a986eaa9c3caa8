/*
 * Serializable set of saved character snapshots for one region, stored in a map keyed by
 * getKey(url, region). isFavorite, addProfile and removeProfile all rebuild the same key from a
 * url and a region, so any key change must stay consistent across them. Each Profile copies the
 * fields of a CharacterProfile. Its Bitmap is transient, so it is null after deserialization.
 */
package com.syratec.android.wow.favorites;

import android.graphics.Bitmap;

import com.syratec.wow.metier.CharacterProfile;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Les personnages favoris d'une région (un fichier par région, voir FavoritesManager)
 */
public class Favorites implements Serializable
{
	/**
	 * Java serialization refuses saved files written with a different value.
	 */
	private static final long serialVersionUID = -852127L;

	/**
	 * Keyed by getKey(url, region)
	 */
	private Map<Long, Profile> profiles;

	public Favorites()
	{
		profiles = new HashMap<Long, Profile>();
	}

	public Collection<Profile> getProfiles()
	{
		// Returns the map's live values view, not a copy.
		return profiles.values();
	}

	public Profile getProfile(long key)
	{
		return profiles.get(key);
	}

	/**
	 * Compute a key using the profile url and the region (region in the high 32 bits). The
	 * language part "/wow/xx/" of the url is left out, so a change of language keeps the key.
	 */
	public static final long getKey(String url, int region)
	{
		// Widened first: shifting an int by 32 would leave it unchanged, because int shift counts
		// are taken modulo 32.
		long regionL = region;
		// In the regex each dot matches any character, so "/wow/en/x" becomes "/wow/x". The mask
		// keeps the 27 low bits of the hash, so the name part is never negative and never reaches
		// bit 32. For region 2, the key is 8589934592 plus that value.
		long nameH = url.replaceFirst("/wow/../", "/wow/").hashCode() & 0x7FFFFFFL;
		return (regionL << 32) | nameH;
	}

	public static final int getRegion(long key)
	{
		// Inverse of getKey: the name part sits below bit 32, and the arithmetic shift also brings
		// back a negative region.
		return (int) (key >> 32);
	}

	public boolean isFavorite(CharacterProfile profile, int region)
	{
		return profiles.containsKey(getKey(profile.getUrl(), region));
	}

	public void addProfile(CharacterProfile profile, int region)
	{
		// An existing entry with the same key is replaced, which refreshes the snapshot.
		profiles.put(getKey(profile.getUrl(), region), new Profile(profile));
	}

	public void removeProfile(String url, int region)
	{
		// Needs only the url, so a favorite can be removed without loading its CharacterProfile.
		profiles.remove(getKey(url, region));
	}

	/**
	 * Ce qui est gardé d'un personnage favori pour la liste et le widget
	 */
	public static class Profile implements Serializable
	{
		private static final long serialVersionUID = 126488L;

		private String baseUrl;
		private String url;
		private String name;
		private String realm;
		private String className;
		private String raceName;
		private int classNumber;
		private int level;
		private String iconFullUrl;
		private String altIconFullUrl;
		/** Image du widget, non sauvée */
		private transient Bitmap image;

		/**
		 * Leaves every field null or 0.
		 */
		public Profile()
		{
		}

		public Profile(CharacterProfile profile)
		{
			updateFrom(profile);
		}

		public void updateFrom(CharacterProfile profile)
		{
			baseUrl = profile.getBaseUrl();
			url = profile.getUrl();
			name = profile.getName();
			realm = profile.getRealm();
			className = profile.getClassName();
			raceName = profile.getRaceName();
			classNumber = profile.getClassNumber();
			level = profile.getLevel();
			// makeUrl turns the portrait paths into full urls, so the list and the widget do not
			// need the CharacterProfile.
			iconFullUrl = profile.makeUrl(profile.getPortraitUrl());
			altIconFullUrl = profile.makeUrl(profile.getAltPortraitUrl());
		}

		public String getBaseUrl()
		{
			return baseUrl;
		}

		public String getUrl()
		{
			return url;
		}

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public String getRealm()
		{
			return realm;
		}

		public void setRealm(String realm)
		{
			this.realm = realm;
		}

		public String getClassName()
		{
			return className;
		}

		public void setClassName(String className)
		{
			this.className = className;
		}

		public String getRaceName()
		{
			return raceName;
		}

		public void setRaceName(String raceName)
		{
			this.raceName = raceName;
		}

		public int getClassNumber()
		{
			return classNumber;
		}

		public int getLevel()
		{
			return level;
		}

		public void setLevel(int level)
		{
			this.level = level;
		}

		public String getIconFullUrl()
		{
			return iconFullUrl;
		}

		public String getAltIconFullUrl()
		{
			return altIconFullUrl;
		}

		public Bitmap getImage()
		{
			return image;
		}

		public void setImage(Bitmap image)
		{
			this.image = image;
		}

		@Override
		public String toString()
		{
			return String.format("Profile{name=%s realm=%s url=%s}", name, realm, url);
		}
	}
}
