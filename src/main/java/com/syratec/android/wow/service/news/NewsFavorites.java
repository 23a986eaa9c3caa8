/*
 * Holds, in serializable form, the character profiles followed for news, keyed by a long built
 * from the region and the profile URL. The nested Profile copies a CharacterProfile's basic fields
 * and adds news-tracking state: the last news unique id seen and a list of news ids. Guild is a
 * plain serializable record.
 */
package com.syratec.android.wow.service.news;

import com.syratec.wow.metier.CharacterProfile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Store information about the profiles followed for news
 */
public class NewsFavorites implements Serializable 
{	
	/**
	 * Changing this value makes files saved with the old one fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID=-852128L;
	
    private Map<Long, Profile> profiles;
    
    private Map<Long,Guild> guild;

    public NewsFavorites() 
    {
        profiles = new HashMap<Long, Profile>();
        guild=new HashMap<Long, NewsFavorites.Guild>();
    }


    
	/**
	 * Returns the map's live values view, so removals through it change the map and later puts
	 * show up in it.
	 */
	public Collection<Profile> getProfiles() 
    {
        return profiles.values();
    }
    
    public Profile getProfile(long profileId)
    {
    	return profiles.get(profileId);
    }

    /**
     * Compute a key using the profile url and the region (region in the high 32 bits). The
     * language part "/wow/xx/" of the url is left out, so a change of language keeps the key.
     */
    public static final long getKey(String name,int region)
    { 	
    	long regionL=region;
    	long keyL=regionL<<32;
    	// The "." in the pattern matches any character, so /wow/en/... and /wow/fr/... both reduce
    	// to /wow/.... The mask keeps the low 27 bits of the hash. Region 2 gives 2<<32 =
    	// 8589934592, which is then ORed with those bits.
    	long nameH=name.replaceFirst("/wow/../", "/wow/").hashCode() & 0x7FFFFFFL;
    	// Two URLs whose masked hashes match in one region share a key, and the later put replaces
    	// the earlier profile.
    	keyL=keyL | nameH;
    	return keyL;
    }

    public static final int getRegion(long key)
    {
    	// The arithmetic shift returns the region intact, negative ones included, because the
    	// masked hash never reaches bit 32.
    	int region=(int)(key>>32);
    	return region;
    }
    
    /**
     * Goes through getKey, so the language segment of the URL is ignored in the lookup.
     */
    private Profile getProfile(String url, int region) {
        long key = getKey(url, region);
        return profiles.get(key);
    }

    public boolean isFavorite(CharacterProfile profile,int region) 
    {
        Profile profile2 = getProfile(profile.getUrl(), region);
        return profile2 != null;
    }
 

    /**
     * Put replaces any profile already stored under the same key.
     */
    public void addProfile(CharacterProfile profile,int region, int lastUniqueId, List<Integer> newsUniqueIds) 
    {
        long key = getKey(profile.getUrl(), region);
        profiles.put(key, new Profile(profile, lastUniqueId, newsUniqueIds));
    }
    
    /**
     * Keys on profile.getUrl(); a null URL makes getKey throw NullPointerException.
     */
    public void addProfile(Profile profile,int region) 
    {
        long key = getKey(profile.getUrl(), region);
        profiles.put(key, profile);
    }
        
    /**
     * Removing an absent key leaves the map unchanged.
     */
    public void removeProfile(String profileUrl,int region) {
        profiles.remove(getKey(profileUrl, region));
    }
    
    

    public static class Profile implements Serializable 
    {
		private static final long serialVersionUID = 126489l;
		private String baseUrl;
        private String realm;
        private String name;
        private String faction;
        private int level;
        private String url;
        private int lastNewsUniqueId;
        private List<Integer> newsUniqueIds;
        
        public Profile(CharacterProfile profile, int lastUniqueId,List<Integer> newsUniqueIds) 
        {
            updateFrom(profile, lastUniqueId, newsUniqueIds);
        }
        
        /**
         * Overwrites every field; the news id list is stored by reference, so later changes by the
         * caller show in this profile.
         */
        public void updateFrom(CharacterProfile profile, int lastUniqueId,List<Integer> newsUniqueIds) {
        	baseUrl = profile.getBaseUrl();
            realm = profile.getRealm();
            name = profile.getName();
            level = profile.getLevel();
            url = profile.getUrl();
            faction = profile.getFaction();
            this.lastNewsUniqueId = lastUniqueId;
            this.newsUniqueIds=newsUniqueIds;
		}

        /**
         * Leaves every field null or zero; getNewsUniqueIds still returns a list.
         */
        public Profile() 
        {
		}

        
		/**
		 * 
		 * @return the news unique ids, never null
		 */
		public List<Integer> getNewsUniqueIds() 
		{
        	// Creates and keeps an empty list when none is stored, so a profile deserialized
        	// without one returns a list whose changes persist.
        	if (newsUniqueIds==null)
        		newsUniqueIds=new ArrayList<Integer>();
			return newsUniqueIds;
		}
        
        /**
         * 
         * @return The last news unique id
         */
		public int getLastNewsUniqueId() 
		{
			return lastNewsUniqueId;
		}
		public void setLastNewsUniqueId(int lastNewsUniqueId) 
		{
			this.lastNewsUniqueId = lastNewsUniqueId;
		}
		
        public String getBaseUrl() {
            return baseUrl;
        }

        public void setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        public String getRealm() {
            return realm;
        }

        public void setRealm(String realm) {
            this.realm = realm;
        }

        public String getName() {
            return name;
        }

        public String getFaction() 
        {
			return faction;
		}

        public void setFaction(String faction) 
        {
			this.faction = faction;
		}

		public void setName(String name) {
            this.name = name;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
        
        
        @Override
		public String toString() {
			// Shows only the name and the last news id.
			return String.format("Profile{name=%s lastId=%s}",name,getLastNewsUniqueId()); //$NON-NLS-1$
		}


    }





    public static class Guild implements Serializable  {

		private static final long serialVersionUID = 246859l;

		private String realm;
        private String name;
        private int level;
        private String url;
        
        private String faction;
        
		public String getRealm() {
			return realm;
		}

		public void setRealm(String realm) {
			this.realm = realm;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getLevel() {
			return level;
		}

		public void setLevel(int level) {
			this.level = level;
		}

		public String getFaction() {
			return faction;
		}

		public void setFaction(String faction) {
			this.faction = faction;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
        

    }

}
