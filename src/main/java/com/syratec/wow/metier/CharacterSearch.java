/*
 * Holds the results of a character search in a list that is itself an ArrayList of Character
 * entries, each a serializable bean for one found character. Most accessors just read or write a
 * field. The exceptions are setBaseUrl, which also fills region, getUrl, which joins baseUrl and
 * url, and setImageUrl, which may also fill altUrl. Because of this, getRegion stays null until
 * setBaseUrl has run, and altUrl keeps its previous value when a new image URL lacks the alt
 * marker.
 */
package com.syratec.wow.metier;

import com.syratec.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Subclasses ArrayList so callers add, iterate and serialize results with the ordinary list API;
 * it adds no members apart from the nested Character type.
 */
public class CharacterSearch extends ArrayList<CharacterSearch.Character> {

    private static final long serialVersionUID = -2500679588552632385L;
    
    /**
     * Static nested, so a Character can exist without an enclosing list and serializes on its own.
     */
    public static class Character implements Serializable {
        
        private static final long serialVersionUID = -2417765183832243570L;

        private String baseUrl;
        
        private String region;
        
        /**
         * Path part that getUrl appends to baseUrl; no getter returns this raw value on its own.
         */
        private String url;
        
        private String name;
        
        private String race;
        
        private String faction;
        
        private String classe;
        
        private String battleground;
        
        private int sexe;
        
        private int level;
        
        private String imageUrl;
        
        private int raceId;
        
        private int classeId;
        
        private int factionId;
        
        private String guild;
        
        private String guildUrl;
        
        private String realm;
        
        private String altUrl;

        /**
         * Transient, so serialization skips it and it comes back null after a round trip.
         */
        private transient Object image;
        
        /**
         * Constant false for every Character; no field or setter in this class changes it.
         */
        public boolean isGuild() {
            return false;
        }

        public String getUrl() {
            // String concatenation turns a null part into the text "null", so with baseUrl unset
            // this returns "null" followed by url instead of failing.
            return baseUrl + url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getBaseUrl() {
            return baseUrl;
        }

        public void setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            this.region = StringUtils.between(baseUrl, "http://", ".");
        }

        public int getSexe() {
            return sexe;
        }

        public void setSexe(int sexe) {
            this.sexe = sexe;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getRace() {
            return race;
        }

        public void setRace(String race) {
            this.race = race;
        }

        public String getClasse() {
            return classe;
        }

        public String getRealm() {
            return realm;
        }

        public void setRealm(String realm) {
            this.realm = realm;
        }

        public void setClasse(String classe) {
            this.classe = classe;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            // Example: "a.jpg?alt=/b.jpg" has the marker at index 5, so altUrl becomes the text
            // after the five-character "?alt=", here "/b.jpg". A null imageUrl throws
            // NullPointerException on this line, after the field has already been assigned.
            final int alt = imageUrl.indexOf("?alt=");
            // The test is > 0, not >= 0, so a string that lacks the marker (-1) or starts with it
            // leaves altUrl as it was.
            if( alt > 0) {
                setAltUrl(imageUrl.substring(alt + 5));
            }
        }

        public String getAltUrl() {
            return altUrl;
        }

        public void setAltUrl(String altUrl) {
            this.altUrl = altUrl;
        }

        public String getFaction() {
            return faction;
        }

        public void setFaction(String faction) {
            this.faction = faction;
        }

        public int getRaceId() {
            return raceId;
        }

        public void setRaceId(int raceId) {
            this.raceId = raceId;
        }

        public int getClasseId() {
            return classeId;
        }

        public void setClasseId(int classeId) {
            this.classeId = classeId;
        }

        public String getBattleground() {
            return battleground;
        }

        public void setBattleground(String battleground) {
            this.battleground = battleground;
        }

        public String getGuild() {
            return guild;
        }

        public void setGuild(String guild) {
            this.guild = guild;
        }

        public String getGuildUrl() {
            return guildUrl;
        }

        public void setGuildUrl(String guildUrl) {
            this.guildUrl = guildUrl;
        }

        public int getFactionId() {
            return factionId;
        }

        public void setFactionId(int factionId) {
            this.factionId = factionId;
        }

        public void setImage(Object image) {
            this.image = image;
        }

        public Object getImage() {
            return image;
        }

        public String getRegion() {
            return region;
        }
        
    }
}
