/*
 * Builds item-search URLs for the wowhead.com site and lists the PvE specializations of a class.
 * Both use one embedded JSON table of per-class, per-spec entries. getSpecialites and getUrl each
 * parse that table into the presets field on first use, so whichever runs first on an instance
 * fills it and the other reuses it. getInstance returns a fresh instance on every call, so each
 * new instance parses the table again. getUrl turns a spec's stat names into numeric ids through a
 * second embedded filter table, joins ids and values with join, and formats them into the query
 * string. The host and language come from LOCALE, which maps a locale string to one of five
 * languages.
 */
package com.syratec.wow.wowhead;

import com.syratec.common.HTMLEntities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builder pour générer les URLs de recherche d'items sur WOWHead.
 */
public class WHSearchUrlBuilder {

    /**
     * Parsed preset table, nested as "C_<class>" then "pve" then spec key. Each spec holds an
     * "__icon" string plus integer entries keyed by stat name. It stays null until getSpecialites
     * or getUrl first runs on this instance.
     */
    private JSONObject presets;

    /**
     * Private, so instances come only from getInstance.
     */
    private WHSearchUrlBuilder() {
    }

    /**
     * Not a singleton: every call returns a new object whose presets is still null. A caller that
     * keeps one instance avoids parsing the preset table more than once.
     */
    public static WHSearchUrlBuilder getInstance() {
        return new WHSearchUrlBuilder();
    }

    /**
     * Returns one row per spec of the class. An unknown class, for example 10 or 0 (the table only
     * has C_1 to C_9 and C_11), makes getJSONObject throw JSONException, which surfaces as
     * RuntimeException. A null locale makes the switch below throw NullPointerException, which is
     * not caught.
     */
    public List<String[]> getSpecialites(int classe, LOCALE locale) {
        /*
         * Une ligne par spécialisation PvE de la classe : [clé, nom traduit, icône].
         * Exemple pour C_1 en français :
         * 	["arms", "Armes (DPS)", "Ability_Warrior_SavageBlow"],
         * 	["fury", "Fureur (DPS)", "Ability_Warrior_InnerRage"],
         * 	["prot", "Protection (Tank)", "Ability_Warrior_DefensiveStance"]
         */
        try {
            List<String[]> result = new ArrayList<String[]>();
            // Lazy parse shared with getUrl: whichever method runs first on this instance fills
            // presets, and later calls skip the parse.
            if (presets == null) {
                presets = new JSONObject("{C_1: {pve: {arms: {__icon:'Ability_Warrior_SavageBlow',str:100,hitrtng:90,exprtng:85,critstrkrtng:80,mastrtng:70,hastertng:50},fury: {__icon:'Ability_Warrior_InnerRage',str:100,exprtng:90,hitrtng:90,critstrkrtng:80,mastrtng:70,hastertng:50},prot: {__icon:'Ability_Warrior_DefensiveStance',sta:100,mastrtng:90,parryrtng:85,dodgertng:80,exprtng:70,hitrtng:65,str:60,critstrkrtng:50}}},C_2: {pve: {holy: {__icon:'Spell_Holy_HolyBolt',int:100,hastertng:80,spi:50,mastrtng:50,splpwr:50,critstrkrtng:25},prot: {__icon:'Ability_Paladin_ShieldoftheTemplar',sta:100,mastrtng:90,dodgertng:80,parryrtng:80,hitrtng:70,exprtng:60,str:50},retrib: {__icon:'Spell_Holy_AuraOfLight',str:100,mledps:100,atkpwr:45,hitrtng:35,exprtng:22,hastertng:18,critstrkrtng:16,mastrtng:9}}},C_3: {pve: {beast: {__icon:'ability_hunter_bestialdiscipline',agi:100,rgddps:100,hitrtng:80,critstrkrtng:60,mastrtng:40,hastertng:20},marks: {__icon:'Ability_Hunter_FocusedAim',agi:100,rgddps:100,hitrtng:80,critstrkrtng:60,hastertng:60,mastrtng:40},surv: {__icon:'ability_hunter_camouflage',agi:100,rgddps:100,hitrtng:80,critstrkrtng:60,hastertng:40,mastrtng:20}}},C_4: {pve: {assas: {__icon:'Ability_Rogue_Eviscerate',mledps:100,agi:100,hitrtng:67,mastrtng:50,hastertng:46,exprtng:42,critstrkrtng:35},combat: {__icon:'Ability_BackStab',mledps:100,agi:100,hitrtng:70,exprtng:59,hastertng:56,critstrkrtng:35,mastrtng:33},subtle: {__icon:'Ability_Stealth',mledps:100,agi:100,hitrtng:40,hastertng:37,exprtng:33,critstrkrtng:31,mastrtng:20}}},C_5: {pve: {disc: {__icon:'Spell_Holy_PowerWordShield',int:100,spi:80,splpwr:19,critstrkrtng:11,hastertng:10,mastrtng:6},holy: {__icon:'Spell_Holy_GuardianSpirit',int:100,spi:95,hastertng:85,mastrtng:80,critstrkrtng:30},shadow: {__icon:'Spell_Shadow_ShadowWordPain',int:100,splpwr:79,hastertng:50,critstrkrtng:40,mastrtng:38,spi:37,hitrtng:37}}},C_6: {pve: {blood: {__icon:'Spell_Deathknight_BloodPresence',mledps:500,mastrtng:100,sta:100,agi:69,dodgertng:50,parryrtng:43,exprtng:38,str:31,critstrkrtng:22,armor:18,hastertng:16,hitrtng:16,armorbonus:11},frostdps: {__icon:'Spell_Deathknight_FrostPresence',str:100,mledps:100,hitrtng:43,exprtng:41,hastertng:37,mastrtng:35,atkpwr:32,critstrkrtng:26},unholy: {__icon:'Spell_Deathknight_UnholyPresence',str:100,mledps:100,hitrtng:25,hastertng:25,atkpwr:23,exprtng:21,critstrkrtng:20,mastrtng:8}}},C_7: {pve: {elem: {__icon:'Spell_Nature_Lightning',hitrtng:100,splpwr:80,int:80,mastrtng:75,hastertng:75,critstrkrtng:40},enhance: {__icon:'Spell_Nature_LightningShield',mledps:124,agi:100,hitrtng:60,exprtng:48,mastrtng:44,str:42,atkpwr:40,int:36,splpwr:36,critstrkrtng:28,hastertng:16},resto: {__icon:'Spell_Nature_MagicImmunity',int:100,splpwr:83,spi:75,hastertng:67,critstrkrtng:58,mastrtng:42,sta:8}}},C_8: {pve: {arcane: {__icon:'Spell_Holy_MagicalSentry',splpwr:100,int:100,hitrtng:80,hastertng:50,critstrkrtng:45,mastrtng:40},fire: {__icon:'Spell_Fire_FireBolt02',int:100,hitrtng:82,splpwr:68,critstrkrtng:52,mastrtng:37,hastertng:35},frost: {__icon:'Spell_Frost_FrostBolt02',int:100,splpwr:100,hitrtng:80,mastrtng:70,hastertng:50,critstrkrtng:45}}},C_9: {pve: {afflic: {__icon:'Spell_Shadow_DeathCoil',int:100,splpwr:81,hitrtng:52,hastertng:43,critstrkrtng:32,mastrtng:30,sta:1},demo: {__icon:'Spell_Shadow_Metamorphosis',int:100,splpwr:79,hitrtng:63,hastertng:40,critstrkrtng:35,mastrtng:31,sta:1},destro: {__icon:'Spell_Shadow_RainOfFire',int:100,splpwr:77,hitrtng:64,hastertng:36,critstrkrtng:34,mastrtng:29,sta:1}}},C_11: {pve: {balance: {__icon:'Spell_Nature_StarFall',int:100,splpwr:100,spi:90,hastertng:90,hitrtng:90,mastrtng:80,critstrkrtng:70},feraldps: {__icon:'Ability_Racial_BearForm',dps:151,agi:100,str:78,atkpwr:37,mastrtng:35,hastertng:32,exprtng:29,hitrtng:28,critstrkrtng:28},feraltank: {__icon:'Ability_Racial_BearForm',sta:100,armor:75,agi:48,dodgertng:41,armorbonus:21,mastrtng:16,critstrkrtng:13,str:10,exprtng:10,health:7,feratkpwr:5,atkpwr:5,hitrtng:5,hastertng:1},resto: {__icon:'Spell_Nature_HealingTouch',int:100,splpwr:95,spi:90,mastrtng:80,hastertng:70,critstrkrtng:60}}}}");
            }

            // The lookup key is built by concatenation, so classe 5 reads "C_5". A missing class
            // or a missing "pve" level throws here, before any row is built.
            JSONObject specList = presets.getJSONObject("C_" + classe).getJSONObject("pve");
            // Rows come out in whatever order keys() yields, not necessarily the order written in
            // the literal.
            Iterator specIt = specList.keys();

            while (specIt.hasNext()) {
                String key = (String) specIt.next();
                // Row layout is [0] spec key, [1] translated name, [2] icon name. Slot 1 stays
                // null until the loop after the locale table is parsed, because the table is
                // chosen only after all rows exist.
                String[] elem = new String[3];
                elem[0] = key;
                JSONObject speSpec = specList.getJSONObject(key);
                // getString throws if a spec lacks "__icon". Every spec in the table has one.
                elem[2] = speSpec.getString("__icon");
                result.add(elem);
            }

            String translations;
            // Picks the translation table by locale. The RU table holds the same English names as
            // EN, and any other value falls to the EN default.
            switch (locale) {
                case FR:
                    translations =
                            "{pve:\"JcE\",pvp:\"JcJ\",afflic:\"Affliction\",arcane:\"Arcanes\",arms:\"Armes (DPS)\",assas:\"Assassinat\",balance:\"Equilibre (DPS)\",beast:\"Ma\u00c3\u00aetrise des b\u00c3\u00aates\",blood:\"Sang (Tank)\",combat:\"Combat\",demo:\"D\u00c3\u00a9monologie\",destro:\"Destruction\",disc:\"Discipline (Soins)\",elem:\"Combat \u00c3\u00a9l\u00c3\u00a9mentaire (DPS)\",enhance:\"Am\u00c3\u00a9lioration (DPS)\",feraldps:\"Farouche (DPS)\",feraltank:\"Farouche (Tank)\",fire:\"Feu\",frost:\"Givre\",frostdps:\"Givre (DPS)\",fury:\"Fureur (DPS)\",generic:\"G\u00c3\u00a9n\u00c3\u00a9rique\",holy:\"Sacr\u00c3\u00a9 (Soins)\",marks:\"Pr\u00c3\u00a9cision\",prot:\"Protection (Tank)\",resto:\"Restauration (Soins)\",retrib:\"Vindicte (DPS)\",shadow:\"Magie de l'ombre (DPS)\",subtle:\"Finesse\",surv:\"Survie\",unholy:\"Impie (DPS)\"}";
                    break;
                case DE:
                    translations =
                            "{pve:\"PvE\",pvp:\"PvP\",afflic:\"Gebrechen\",arcane:\"Arkan\",arms:\"Waffen (DPS)\",assas:\"Meucheln\",balance:\"Gleichgewicht (DPS)\",beast:\"Tierherrschaft\",blood:\"Blut (Tank)\",combat:\"Kampf\",demo:\"D\u00c3\u00a4monologie\",destro:\"Zerst\u00c3\u00b6rung\",disc:\"Disziplin (Heilung)\",elem:\"Elementarkampf (DPS)\",enhance:\"Verst\u00c3\u00a4rkung (DPS)\",feraldps:\"Wilder Kampf (DPS)\",feraltank:\"Wilder Kampf (Tank)\",fire:\"Feuer\",frost:\"Frost\",frostdps:\"Frost (DPS)\",fury:\"Furor (DPS)\",generic:\"Allgemein\",holy:\"Heilig (Heilung)\",marks:\"Treffsicherheit\",prot:\"Schutz (Tank)\",resto:\"Wiederherstellung (Heilung)\",retrib:\"Vergeltung (DPS)\",shadow:\"Schattenmagie (DPS)\",subtle:\"T\u00c3\u00a4uschung\",surv:\"\u00c3\u0153berleben\",unholy:\"Unheilig (DPS)\"}";
                    break;
                case RU:
                    translations =
                            "{pve:\"PvE\",pvp:\"PvP\",afflic:\"Affliction\",arcane:\"Arcane\",arms:\"Arms (DPS)\",assas:\"Assassination\",balance:\"Balance (DPS)\",beast:\"Beast Mastery\",blood:\"Blood (Tank)\",combat:\"Combat\",demo:\"Demonology\",destro:\"Destruction\",disc:\"Discipline (Healing)\",elem:\"Elemental Combat (DPS)\",enhance:\"Enhancement (DPS)\",feraldps:\"Feral (DPS)\",feraltank:\"Feral (Tank)\",fire:\"Fire\",frost:\"Frost\",frostdps:\"Frost (DPS)\",fury:\"Fury (DPS)\",generic:\"Generic\",holy:\"Holy (Healing)\",marks:\"Marksmanship\",prot:\"Protection (Tank)\",resto:\"Restoration (Healing)\",retrib:\"Retribution (DPS)\",shadow:\"Shadow Magic (DPS)\",subtle:\"Subtlety\",surv:\"Survival\",unholy:\"Unholy (DPS)\"}";
                    break;
                case ES:
                    translations =
                            "{pve:\"JcE\",pvp:\"JcJ\",afflic:\"Aflicci\u00c3\u00b3n\",arcane:\"Arcano\",arms:\"Armas (DPS)\",assas:\"Asesinato\",balance:\"Equilibrio (DPS)\",beast:\"Dominio de bestias\",blood:\"Sangre (Tanque)\",combat:\"Combate\",demo:\"Demonolog\u00c3\u00ada\",destro:\"Destrucci\u00c3\u00b3n\",disc:\"Disciplina (Sanaci\u00c3\u00b3n)\",elem:\"Combate elemental (DPS)\",enhance:\"Mejora (DPS)\",feraldps:\"Feral (DPS)\",feraltank:\"Feral (Tanque)\",fire:\"Fuego\",frost:\"Escarcha\",frostdps:\"Escarcha (DPS)\",fury:\"Furia (DPS)\",generic:\"Gen\u00c3\u00a9rico\",holy:\"Sagrado (Sanaci\u00c3\u00b3n)\",marks:\"Punter\u00c3\u00ada\",prot:\"Protecci\u00c3\u00b3n (Tanque)\",resto:\"Restauraci\u00c3\u00b3n (Sanaci\u00c3\u00b3n)\",retrib:\"Reprensi\u00c3\u00b3n (DPS)\",shadow:\"Magia sombr\u00c3\u00ada (DPS)\",subtle:\"Sutileza\",surv:\"Supervivencia\",unholy:\"Profano (DPS)\"}";
                    break;
                case EN:
                default:
                    translations =
                            "{pve:\"PvE\",pvp:\"PvP\",afflic:\"Affliction\",arcane:\"Arcane\",arms:\"Arms (DPS)\",assas:\"Assassination\",balance:\"Balance (DPS)\",beast:\"Beast Mastery\",blood:\"Blood (Tank)\",combat:\"Combat\",demo:\"Demonology\",destro:\"Destruction\",disc:\"Discipline (Healing)\",elem:\"Elemental Combat (DPS)\",enhance:\"Enhancement (DPS)\",feraldps:\"Feral (DPS)\",feraltank:\"Feral (Tank)\",fire:\"Fire\",frost:\"Frost\",frostdps:\"Frost (DPS)\",fury:\"Fury (DPS)\",generic:\"Generic\",holy:\"Holy (Healing)\",marks:\"Marksmanship\",prot:\"Protection (Tank)\",resto:\"Restoration (Healing)\",retrib:\"Retribution (DPS)\",shadow:\"Shadow Magic (DPS)\",subtle:\"Subtlety\",surv:\"Survival\",unholy:\"Unholy (DPS)\"}";
            }

            // Every spec key in the presets table has an entry in each of the five tables. A new
            // spec key added without a matching translation would make getString throw
            // JSONException.
            JSONObject trad = new JSONObject(translations);
            for (String[] row: result) {
                // Fills slot 1 from the spec key in slot 0, passing the text through
                // HTMLEntities.unhtmlentities first. Example with FR: ["fury", null,
                // "Ability_Warrior_InnerRage"] becomes ["fury", "Fureur (DPS)",
                // "Ability_Warrior_InnerRage"].
                row[1] = HTMLEntities.unhtmlentities(trad.getString(row[0]));
            }
            return result;
        } catch (JSONException e) {
            // Wraps every JSON failure (unknown class, missing key, parse error) as an unchecked
            // exception, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /**
     * special must be a spec key of the given class, as found in slot 0 of a getSpecialites row.
     * An unknown classe or special throws JSONException, rethrown as RuntimeException. itemType
     * becomes the path segment after "items=", while itemId and level go into the filter string.
     */
    public String getUrl(int itemId, int itemType, int classe, int level, String special, LOCALE locale) {
        try {
            if (presets == null) {
                presets = new JSONObject("{C_1: {pve: {arms: {__icon:'Ability_Warrior_SavageBlow',str:100,hitrtng:90,exprtng:85,critstrkrtng:80,mastrtng:70,hastertng:50},fury: {__icon:'Ability_Warrior_InnerRage',str:100,exprtng:90,hitrtng:90,critstrkrtng:80,mastrtng:70,hastertng:50},prot: {__icon:'Ability_Warrior_DefensiveStance',sta:100,mastrtng:90,parryrtng:85,dodgertng:80,exprtng:70,hitrtng:65,str:60,critstrkrtng:50}}},C_2: {pve: {holy: {__icon:'Spell_Holy_HolyBolt',int:100,hastertng:80,spi:50,mastrtng:50,splpwr:50,critstrkrtng:25},prot: {__icon:'Ability_Paladin_ShieldoftheTemplar',sta:100,mastrtng:90,dodgertng:80,parryrtng:80,hitrtng:70,exprtng:60,str:50},retrib: {__icon:'Spell_Holy_AuraOfLight',str:100,mledps:100,atkpwr:45,hitrtng:35,exprtng:22,hastertng:18,critstrkrtng:16,mastrtng:9}}},C_3: {pve: {beast: {__icon:'ability_hunter_bestialdiscipline',agi:100,rgddps:100,hitrtng:80,critstrkrtng:60,mastrtng:40,hastertng:20},marks: {__icon:'Ability_Hunter_FocusedAim',agi:100,rgddps:100,hitrtng:80,critstrkrtng:60,hastertng:60,mastrtng:40},surv: {__icon:'ability_hunter_camouflage',agi:100,rgddps:100,hitrtng:80,critstrkrtng:60,hastertng:40,mastrtng:20}}},C_4: {pve: {assas: {__icon:'Ability_Rogue_Eviscerate',mledps:100,agi:100,hitrtng:67,mastrtng:50,hastertng:46,exprtng:42,critstrkrtng:35},combat: {__icon:'Ability_BackStab',mledps:100,agi:100,hitrtng:70,exprtng:59,hastertng:56,critstrkrtng:35,mastrtng:33},subtle: {__icon:'Ability_Stealth',mledps:100,agi:100,hitrtng:40,hastertng:37,exprtng:33,critstrkrtng:31,mastrtng:20}}},C_5: {pve: {disc: {__icon:'Spell_Holy_PowerWordShield',int:100,spi:80,splpwr:19,critstrkrtng:11,hastertng:10,mastrtng:6},holy: {__icon:'Spell_Holy_GuardianSpirit',int:100,spi:95,hastertng:85,mastrtng:80,critstrkrtng:30},shadow: {__icon:'Spell_Shadow_ShadowWordPain',int:100,splpwr:79,hastertng:50,critstrkrtng:40,mastrtng:38,spi:37,hitrtng:37}}},C_6: {pve: {blood: {__icon:'Spell_Deathknight_BloodPresence',mledps:500,mastrtng:100,sta:100,agi:69,dodgertng:50,parryrtng:43,exprtng:38,str:31,critstrkrtng:22,armor:18,hastertng:16,hitrtng:16,armorbonus:11},frostdps: {__icon:'Spell_Deathknight_FrostPresence',str:100,mledps:100,hitrtng:43,exprtng:41,hastertng:37,mastrtng:35,atkpwr:32,critstrkrtng:26},unholy: {__icon:'Spell_Deathknight_UnholyPresence',str:100,mledps:100,hitrtng:25,hastertng:25,atkpwr:23,exprtng:21,critstrkrtng:20,mastrtng:8}}},C_7: {pve: {elem: {__icon:'Spell_Nature_Lightning',hitrtng:100,splpwr:80,int:80,mastrtng:75,hastertng:75,critstrkrtng:40},enhance: {__icon:'Spell_Nature_LightningShield',mledps:124,agi:100,hitrtng:60,exprtng:48,mastrtng:44,str:42,atkpwr:40,int:36,splpwr:36,critstrkrtng:28,hastertng:16},resto: {__icon:'Spell_Nature_MagicImmunity',int:100,splpwr:83,spi:75,hastertng:67,critstrkrtng:58,mastrtng:42,sta:8}}},C_8: {pve: {arcane: {__icon:'Spell_Holy_MagicalSentry',splpwr:100,int:100,hitrtng:80,hastertng:50,critstrkrtng:45,mastrtng:40},fire: {__icon:'Spell_Fire_FireBolt02',int:100,hitrtng:82,splpwr:68,critstrkrtng:52,mastrtng:37,hastertng:35},frost: {__icon:'Spell_Frost_FrostBolt02',int:100,splpwr:100,hitrtng:80,mastrtng:70,hastertng:50,critstrkrtng:45}}},C_9: {pve: {afflic: {__icon:'Spell_Shadow_DeathCoil',int:100,splpwr:81,hitrtng:52,hastertng:43,critstrkrtng:32,mastrtng:30,sta:1},demo: {__icon:'Spell_Shadow_Metamorphosis',int:100,splpwr:79,hitrtng:63,hastertng:40,critstrkrtng:35,mastrtng:31,sta:1},destro: {__icon:'Spell_Shadow_RainOfFire',int:100,splpwr:77,hitrtng:64,hastertng:36,critstrkrtng:34,mastrtng:29,sta:1}}},C_11: {pve: {balance: {__icon:'Spell_Nature_StarFall',int:100,splpwr:100,spi:90,hastertng:90,hitrtng:90,mastrtng:80,critstrkrtng:70},feraldps: {__icon:'Ability_Racial_BearForm',dps:151,agi:100,str:78,atkpwr:37,mastrtng:35,hastertng:32,exprtng:29,hitrtng:28,critstrkrtng:28},feraltank: {__icon:'Ability_Racial_BearForm',sta:100,armor:75,agi:48,dodgertng:41,armorbonus:21,mastrtng:16,critstrkrtng:13,str:10,exprtng:10,health:7,feratkpwr:5,atkpwr:5,hitrtng:5,hastertng:1},resto: {__icon:'Spell_Nature_HealingTouch',int:100,splpwr:95,spi:90,mastrtng:80,hastertng:70,critstrkrtng:60}}}}");
            }

            // Filter table of name/id pairs. Only the name and id fields are read below. Entries
            // whose names start with "sep" share id 9999.
            JSONArray filter = new JSONArray("[{id:9999,name:\"sepgeneral\"},{id:166,name:\"addedinexpansion\",type:\"expansion\"},{id:82,name:\"addedinpatch\",type:\"patch\"},{id:2,name:\"bindonpickup\",type:\"yn\"},{id:3,name:\"bindonequip\",type:\"yn\"},{id:4,name:\"bindonuse\",type:\"yn\"},{id:133,name:\"bindtoaccount\",type:\"yn\"},{id:152,name:\"classspecific\",type:\"classs\"},{id:107,name:\"effecttext\",type:\"str\"},{id:81,name:\"fitsgemslot\",type:\"gem\"},{id:132,name:\"glyphtype\",type:\"glyphtype\"},{id:80,name:\"hassockets\",type:\"gem\"},{id:146,name:\"heroicitem\",type:\"yn\"},{id:142,name:\"icon\",type:\"str\"},{id:151,name:\"id\",type:\"num\",before:\"name\",noweights:1},{id:100,name:\"nsockets\",type:\"num\",noweights:1},{id:153,name:\"racespecific\",type:\"race\"},{id:124,name:\"randomenchants\",type:\"str\"},{id:125,name:\"reqarenartng\",type:\"num\",noweights:1},{id:111,name:\"reqskillrank\",type:\"num\",noweights:1},{id:99,name:\"requiresprof\",type:\"profession\"},{id:66,name:\"requiresprofspec\",type:\"profession\"},{id:17,name:\"requiresrepwith\",type:\"faction-any+none\"},{id:169,name:\"requiresevent\",type:\"event-any+none\"},{id:160,name:\"relatedevent\",type:\"event-any+none\"},{id:168,name:\"teachesspell\",type:\"yn\"},{id:15,name:\"unique\",type:\"yn\"},{id:83,name:\"uniqueequipped\",type:\"yn\"},{id:9999,name:\"sepbasestats\"},{id:21,name:\"agi\",type:\"num\"},{id:23,name:\"int\",type:\"num\"},{id:22,name:\"sta\",type:\"num\"},{id:24,name:\"spi\",type:\"num\"},{id:20,name:\"str\",type:\"num\"},{id:115,name:\"health\",type:\"num\"},{id:60,name:\"healthrgn\",type:\"num\"},{id:116,name:\"mana\",type:\"num\"},{id:170,name:\"mastrtng\",type:\"num\"},{id:9999,name:\"sepdefensivestats\"},{id:41,name:\"armor\",type:\"num\"},{id:45,name:\"dodgertng\",type:\"num\"},{id:46,name:\"parryrtng\",type:\"num\"},{id:79,name:\"resirtng\",type:\"num\"},{id:9999,name:\"sepoffensivestats\"},{id:77,name:\"atkpwr\",type:\"num\"},{id:97,name:\"feratkpwr\",type:\"num\",indent:1},{id:96,name:\"critstrkrtng\",type:\"num\"},{id:117,name:\"exprtng\",type:\"num\"},{id:103,name:\"hastertng\",type:\"num\"},{id:119,name:\"hitrtng\",type:\"num\"},{id:94,name:\"splpen\",type:\"num\"},{id:123,name:\"splpwr\",type:\"num\"},{id:9999,name:\"sepweaponstats\"},{id:32,name:\"dps\",type:\"num\"},{id:35,name:\"damagetype\",type:\"resistance\"},{id:33,name:\"dmgmin1\",type:\"num\"},{id:34,name:\"dmgmax1\",type:\"num\"},{id:36,name:\"speed\",type:\"num\"},{id:134,name:\"mledps\",type:\"num\"},{id:135,name:\"mledmgmin\",type:\"num\"},{id:136,name:\"mledmgmax\",type:\"num\"},{id:137,name:\"mlespeed\",type:\"num\"},{id:138,name:\"rgddps\",type:\"num\"},{id:139,name:\"rgddmgmin\",type:\"num\"},{id:140,name:\"rgddmgmax\",type:\"num\"},{id:141,name:\"rgdspeed\",type:\"num\"},{id:9999,name:\"sepresistances\"},{id:25,name:\"arcres\",type:\"num\"},{id:26,name:\"firres\",type:\"num\"},{id:28,name:\"frores\",type:\"num\"},{id:30,name:\"holres\",type:\"num\"},{id:27,name:\"natres\",type:\"num\"},{id:29,name:\"shares\",type:\"num\"},{id:9999,name:\"sepsource\"},{id:86,name:\"craftedprof\",type:\"profession\"},{id:16,name:\"dropsin\",type:\"zone\"},{id:105,name:\"dropsinnormal\",type:\"heroicdungeon-any\"},{id:106,name:\"dropsinheroic\",type:\"heroicdungeon-any\"},{id:147,name:\"dropsinnormal10\",type:\"multimoderaid-any\"},{id:148,name:\"dropsinnormal25\",type:\"multimoderaid-any\"},{id:149,name:\"dropsinheroic10\",type:\"heroicraid-any\"},{id:150,name:\"dropsinheroic25\",type:\"heroicraid-any\"},{id:68,name:\"otdisenchanting\",type:\"yn\"},{id:69,name:\"otfishing\",type:\"yn\"},{id:70,name:\"otherbgathering\",type:\"yn\"},{id:71,name:\"otitemopening\",type:\"yn\"},{id:72,name:\"otlooting\",type:\"yn\"},{id:143,name:\"otmilling\",type:\"yn\"},{id:73,name:\"otmining\",type:\"yn\"},{id:74,name:\"otobjectopening\",type:\"yn\"},{id:75,name:\"otpickpocketing\",type:\"yn\"},{id:88,name:\"otprospecting\",type:\"yn\"},{id:93,name:\"otpvp\",type:\"pvp\"},{id:171,name:\"otredemption\",type:\"yn\"},{id:76,name:\"otskinning\",type:\"yn\"},{id:158,name:\"purchasablewithcurrency\",type:\"currency-any\"},{id:118,name:\"purchasablewithitem\",type:\"itemcurrency-any\"},{id:18,name:\"rewardedbyfactionquest\",type:\"side\"},{id:126,name:\"rewardedbyquestin\",type:\"zone-any\"},{id:172,name:\"rewardedbyachievement\",type:\"achievementtype\"},{id:92,name:\"soldbyvendor\",type:\"yn\"},{id:129,name:\"soldbynpc\",type:\"str-small\"},{id:128,name:\"sepsource\",type:\"itemsource\"},{id:9999,name:\"sepmisc\"},{id:109,name:\"armorbonus\",type:\"num\"},{id:161,name:\"availabletoplayers\",type:\"yn\"},{id:90,name:\"avgbuyout\",type:\"num\",noweights:1},{id:65,name:\"avgmoney\",type:\"num\",noweights:1},{id:63,name:\"buyprice\",type:\"num\",noweights:1},{id:9,name:\"conjureditem\",type:\"yn\"},{id:62,name:\"cooldown\",type:\"num\",noweights:1},{id:162,name:\"deprecated\",type:\"yn\"},{id:8,name:\"disenchantable\",type:\"yn\"},{id:163,name:\"disenchantsinto\",type:\"disenchanting\"},{id:59,name:\"dura\",type:\"num\",noweights:1},{id:104,name:\"flavortext\",type:\"str\"},{id:7,name:\"hasflavortext\",type:\"yn\"},{id:10,name:\"locked\",type:\"yn\"},{id:159,name:\"millable\",type:\"yn\"},{id:85,name:\"objectivequest\",type:\"side\"},{id:11,name:\"openable\",type:\"yn\"},{id:12,name:\"partofset\",type:\"yn\"},{id:98,name:\"partyloot\",type:\"yn\"},{id:89,name:\"prospectable\",type:\"yn\"},{id:5,name:\"questitem\",type:\"yn\"},{id:13,name:\"randomlyenchanted\",type:\"yn\"},{id:14,name:\"readable\",type:\"yn\"},{id:87,name:\"reagentforability\",type:\"profession\"},{id:154,name:\"refundable\",type:\"yn\"},{id:64,name:\"sellprice\",type:\"num\",noweights:1},{id:157,name:\"smartloot\",type:\"yn\"},{id:6,name:\"startsquest\",type:\"side\"},{id:91,name:\"tool\",type:\"totemcategory\"},{id:155,name:\"usableinarenas\",type:\"yn\"},{id:156,name:\"usablewhenshapeshifted\",type:\"yn\"},{id:9999,name:\"sepcommunity\"},{id:130,name:\"hascomments\",type:\"yn\"},{id:113,name:\"hasscreenshots\",type:\"yn\"},{id:167,name:\"hasvideos\",type:\"yn\"}]");
            // Name-to-id lookup built from the filter table. When a name repeats, put keeps the
            // later id, so "sepsource" maps to 128, not 9999.
            Map<String, Integer> ids = new HashMap<String, Integer>();
            for (int p = 0; p < filter.length(); p++) {
                JSONObject obj = filter.getJSONObject(p);
                ids.put(obj.getString("name"), obj.getInt("id"));
            }

            // Two parallel lists: position i in each holds the id and value of the same stat. They
            // stay aligned because both are appended in the same loop pass.
            List<Integer> wKeysList = new ArrayList<Integer>();
            List<Integer> wValuesList = new ArrayList<Integer>();

            // Walks to the chosen spec, e.g. C_1 → pve → arms. Each step throws if its key is
            // absent.
            JSONObject spe = presets.getJSONObject("C_" + classe).getJSONObject("pve").getJSONObject(special);
            Iterator<String> it2 = spe.keys();
            while (it2.hasNext()) {
                String key = it2.next();
                // Skips "__icon" and any other key starting with "__", since those hold text
                // rather than integer stat values.
                if (key.startsWith("__")) continue;
                int iValue = spe.getInt(key);
                // Every stat name in the presets table has an entry in the filter table. A new
                // name without one would make get return null, and unboxing it into int would
                // throw NullPointerException, which the JSONException handler does not catch.
                // Example: "str" gives 20 and "hitrtng" gives 119.
                int iKey = ids.get(key);
                wKeysList.add(iKey);
                wValuesList.add(iValue);
            }

            // Both lists are joined with ":" in the same order. For arms the pairs are str 20/100,
            // hitrtng 119/90, exprtng 117/85, critstrkrtng 96/80, mastrtng 170/70 and hastertng
            // 103/50. If keys() yielded them in that order, this gives "20:119:117:96:170:103" and
            // "100:90:85:80:70:50".
            String wKeys = join(wKeysList, ":");
            String wValues = join(wValuesList, ":");
            // The subdomain and the lang parameter differ only for EN: the host is "www" while
            // lang becomes "en".
            String langDomain = locale.getDomain();
            // ub takes classe, upg takes itemId and maxrl takes level, each inserted verbatim
            // through %s. The semicolons and colons are not URL-encoded.
            String filterPart = String.format(
                    "ub=%s;cr=161;crs=1;crv=0;wt=%s;wtv=%s;upg=%s;lang=%s;maxrl=%s;",
                    classe,
                    wKeys,
                    wValues,
                    itemId,
                    locale.getLang(),
                    level
            );
            return String.format(
                    "http://%s.wowhead.com/items=%s?filter=%s",
                    langDomain,
                    itemType,
                    filterPart
            );

        } catch (JSONException e) {
            // Same wrapping as in getSpecialites, so a bad class or spec reaches the caller
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Joins the string forms of the elements with separator between them, e.g. [20, 119] with ":"
     * gives "20:119". A single element gives its text with no separator.
     */
    public static String join(Iterable<? extends Object> pColl, String separator) {
        Iterator<? extends Object> oIter;
        // A null or empty collection gives "". Short-circuit evaluation means iterator() is only
        // called when pColl is not null.
        if (pColl == null || (!(oIter = pColl.iterator()).hasNext()))
            return "";
        // The first element seeds the builder, so the separator only appears between elements and
        // never leads or trails. String.valueOf and append both turn a null element into "null".
        StringBuilder oBuilder = new StringBuilder(String.valueOf(oIter.next()));
        while (oIter.hasNext())
            oBuilder.append(separator)
                    .append(oIter.next());
        return oBuilder.toString();
    }

    /**
     * The five languages supported, each giving a wowhead.com subdomain and a lang value.
     */
    public enum LOCALE {
        EN, FR, DE, RU, ES;

        /**
         * Reuses getDomain and replaces only "www" with "en". The other four already equal their
         * language code, so FR gives "fr" for both.
         */
        public final String getLang() {
            String domain = getDomain();
            if (domain.equals("www")) {
                domain = "en";
            }
            return domain;
        }

        /**
         * EN shares its branch with default, so any constant not listed also gets "www". Each
         * listed branch breaks, so exactly one value is set.
         */
        public final String getDomain() {
            String domain;
            switch (this) {
                case EN:
                default:
                    domain = "www";
                    break;
                case FR:
                    domain = "fr";
                    break;
                case DE:
                    domain = "de";
                    break;
                case RU:
                    domain = "ru";
                    break;
                case ES:
                    domain = "es";
                    break;

            }
            return domain;
        }

        /**
         * Matches by case-sensitive prefix, checked in the order es, fr, de, ru. For example
         * "fr_FR" gives FR, while "FR", "en_US" or "it" all give EN. A null argument throws
         * NullPointerException.
         */
        public final static LOCALE buildFrom(String locale) {
            return locale.startsWith("es") ? ES :
                    locale.startsWith("fr") ? FR :
                            locale.startsWith("de") ? DE :
                                    locale.startsWith("ru") ? RU : EN;
        }
    }
}
