/*
 * Describes one dungeon as a mutable bean holding an id, a name, a level range, a player count and
 * two int codes. It also converts dungeon ids into icon names and icon names into image URLs. The
 * TERRITORY_ and EXTENSION_ constants list codes 0 to 2 and 0 to 3, but setTerritory and
 * setExtension store any int without checking it. getIcon passes the instance's id to the static
 * getIconName table, and a name from that table can then be given to getIconFullUrl; both static
 * methods work without an instance.
 */
package com.syratec.wow.metier;

/**
 * Unlike the other beans in this package, it does not implement Serializable.
 */
public class Donjon {

    /**
     * TERRITORY_BOTH is its own value 2 rather than ALLIANCE | HORDE (which would be 1), so a bit
     * mask cannot test for it.
     */
    public static final int TERRITORY_ALLIANCE = 0;
    public static final int TERRITORY_HORDE = 1;
    public static final int TERRITORY_BOTH = 2;
    /**
     * Codes rise from 0 to 3, so comparing two of them with < or > orders them as they are listed
     * here.
     */
    public static final int EXTENSION_CLASSIC = 0;
    public static final int EXTENSION_BURNING = 1;
    public static final int EXTENSION_WOTLK = 2;
    public static final int EXTENSION_CATACLYSM = 3;
    /**
     * Key used by getIcon; it defaults to 0, which has no case in getIconName.
     */
    private int id;
    private String name;
    private int extension;
    /**
     * minLevel and maxLevel have independent setters with no check that minLevel <= maxLevel.
     */
    private int minLevel;
    private int maxLevel;
    private int heroicLevel;
    /**
     * Stored unchecked, so zero or negative counts are accepted.
     */
    private int nbPlayers;
    /**
     * Takes one of the TERRITORY_ codes by the constants above, though any int is stored.
     */
    private int territory;
    private int instance;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getExtension() {
        return extension;
    }

    public void setExtension(int extension) {
        this.extension = extension;
    }

    public int getMinLevel() {
        return minLevel;
    }

    public void setMinLevel(int minLevel) {
        this.minLevel = minLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public int getHeroicLevel() {
        return heroicLevel;
    }

    public void setHeroicLevel(int heroicLevel) {
        this.heroicLevel = heroicLevel;
    }

    public int getNbPlayers() {
        return nbPlayers;
    }

    public void setNbPlayers(int nbPlayers) {
        this.nbPlayers = nbPlayers;
    }

    public int getTerritory() {
        return territory;
    }

    public void setTerritory(int territory) {
        this.territory = territory;
    }

    public String getIcon() {
        // Reads id through getId, so a subclass that overrides getId also changes the icon.
        return getIconName(getId());
    }

    // Maps a dungeon id to its icon name; unknown ids give an empty string
    public static String getIconName(int id) {
        String icon = "";
        // Every case assigns and then breaks, so no label falls through to the next. Labels are
        // listed in ascending id order, which helps place a new id, but the order has no effect on
        // the result.
        switch (id) {
            // Example: getIconName(206) returns "achievement_dungeon_utgardekeep_heroic", and
            // getIcon on a Donjon whose id is 206 returns the same string.
            case 206:
                icon = "achievement_dungeon_utgardekeep_heroic";
                break;

            case 209:
                icon = "inv_helm_robe_dungeonrobe_c_04";
                break;

            case 491:
                icon = "achievement_boss_charlgarazorflank";
                break;

            case 717:
                icon = "inv_misc_head_gnoll_01";
                break;

            case 718:
                icon = "achievement_boss_mutanus_the_devourer";
                break;

            case 719:
                icon = "achievement_boss_bazil_akumai";
                break;

            case 721:
                icon = "achievement_boss_mekgineer_thermaplugg-";
                break;

            case 722:
                icon = "achievement_boss_amnennar_the_coldbringer";
                break;

            case 796:
                icon = "inv_helmet_52";
                break;

            case 1176:
                icon = "achievement_boss_chiefukorzsandscalp";
                break;

            case 1196:
                icon = "achievement_dungeon_utgardepinnacle_heroic";
                break;

            case 1337:
                icon = "achievement_boss_archaedas";
                break;

            case 1477:
                icon = "achievement_boss_shadeoferanikus";
                break;

            case 1581:
                icon = "achievement_boss_edwinvancleef";
                break;

            case 1583:
                icon = "achievement_boss_generaldrakkisath";
                break;

            case 1584:
                icon = "achievement_boss_emperordagranthaurissan";
                break;

            case 1977:
                icon = "achievement_boss_hakkar";
                break;

            case 2017:
                icon = "spell_deathknight_armyofthedead";
                break;

            case 2057:
                icon = "spell_holy_senseundead";
                break;

            case 2100:
                icon = "achievement_boss_princesstheradras";
                break;

            case 2159:
                // Same icon as case 1583, so two ids can share one name; the mapping is not
                // one-to-one and cannot be reversed from name to id.
                icon = "achievement_boss_generaldrakkisath";
                break;

            case 2366:
                icon = "achievement_boss_aeonus_01";
                break;

            case 2367:
                icon = "achievement_boss_epochhunter";
                break;

            case 2437:
                icon = "spell_shadow_summonfelguard";
                break;

            case 2557:
                icon = "ability_warrior_decisivestrike";
                break;

            case 2677:
                icon = "achievement_boss_nefarion";
                break;

            case 2717:
                icon = "achievement_boss_ragnaros";
                break;

            case 3428:
                icon = "achievement_boss_cthun";
                break;

            case 3429:
                icon = "achievement_boss_ossiriantheunscarred";
                break;

            case 3456:
                icon = "achievement_dungeon_naxxramas_10man";
                break;

            case 3457:
                icon = "achievement_boss_princemalchezaar_02";
                break;

            case 3562:
                icon = "achievement_boss_omartheunscarred_01";
                break;

            case 3606:
                icon = "achievement_boss_archimonde-";
                break;

            case 3607:
                icon = "achievement_boss_ladyvashj";
                break;

            case 3713:
                icon = "achievement_boss_kelidanthebreaker";
                break;

            case 3714:
                icon = "achievement_boss_kargathbladefist_01";
                break;

            case 3715:
                icon = "achievement_boss_warlord_kalithresh";
                break;

            case 3716:
                icon = "achievement_boss_theblackstalker";
                break;

            case 3717:
                icon = "achievement_boss_quagmirran";
                break;

            case 3789:
                icon = "achievement_boss_murmur";
                break;

            case 3790:
                icon = "achievement_boss_exarch_maladaar";
                break;

            case 3791:
                icon = "achievement_boss_talonkingikiss";
                break;

            case 3792:
                icon = "achievement_boss_nexus_prince_shaffar";
                break;

            case 3805:
                icon = "achievement_boss_zuljin";
                break;

            case 3836:
                icon = "achievement_boss_magtheridon";
                break;

            case 3845:
                icon = "achievement_character_bloodelf_male";
                break;

            case 3847:
                icon = "achievement_boss_warpsplinter";
                break;

            case 3848:
                icon = "achievement_boss_harbinger_skyriss";
                break;

            case 3849:
                icon = "achievement_boss_pathaleonthecalculator";
                break;

            case 3923:
                icon = "achievement_boss_gruulthedragonkiller";
                break;

            case 3959:
                icon = "achievement_boss_illidan";
                break;

            case 4075:
                icon = "achievement_boss_kiljaedan";
                break;

            case 4100:
                icon = "achievement_dungeon_cotstratholme_heroic";
                break;

            case 4131:
                icon = "achievement_boss_kael-thassunstrider_01";
                break;

            case 4196:
                icon = "achievement_dungeon_drak-tharon_heroic";
                break;

            case 4228:
                icon = "achievement_dungeon_nexus80_heroic";
                break;

            case 4264:
                icon = "achievement_dungeon_ulduar77_heroic";
                break;

            case 4265:
                icon = "achievement_dungeon_nexus70_heroic";
                break;

            case 4272:
                icon = "achievement_dungeon_ulduar80_heroic";
                break;

            case 4273:
                icon = "achievement_boss_algalon_01";
                break;

            case 4277:
                icon = "achievement_dungeon_azjoluppercity_heroic";
                break;

            case 4415:
                icon = "achievement_dungeon_theviolethold_heroic";
                break;

            case 4416:
                icon = "achievement_dungeon_gundrak_heroic";
                break;

            case 4493:
                icon = "achievement_dungeon_coablackdragonflight_normal";
                break;

            case 4494:
                icon = "achievement_dungeon_azjollowercity_heroic";
                break;

            case 4500:
                icon = "achievement_dungeon_nexusraid";
                break;

            case 4603:
                icon = "spell_frost_frostbrand";
                break;

            case 4722:
                icon = "achievement_boss_anubarak";
                break;

            case 4723:
                icon = "inv_spear_05";
                break;

            case 4809:
                icon = "achievement_dungeon_icecrown_forgeofsouls";
                break;

            case 4812:
                icon = "achievement_dungeon_frozenthrone";
                break;

            case 4813:
                icon = "achievement_dungeon_icecrown_pitofsaron";
                break;

            case 4820:
                icon = "achievement_dungeon_icecrown_hallsofreflection";
                break;

            case 4926:
                icon = "achievement_dungeon_blackrockcaverns";
                break;

            case 4945:
                icon = "achievement_dungeon_halls-of-origination";
                break;

            case 4950:
                icon = "achievement_dungeon_grimbatol";
                break;

            case 4987:
                icon = "spell_shadow_twilight";
                break;

            case 5004:
                icon = "achievement_dungeon_throne-of-the-tides";
                break;

            case 5035:
                icon = "achievement_dungeon_skywall";
                break;

            case 5088:
                icon = "achievement_dungeon_deepholm";
                break;

            case 5094:
                icon = "achievement_dungeon_blackwingdescent_raid_nefarian";
                break;

            case 5334:
                icon = "achievement_dungeon_bastion-of-twilight_ladysinestra";
                break;

            case 5396:
                icon = "achievement_dungeon_lostcity-of-tolvir";
                break;

            case 5600:
                // Shares its icon with case 3836.
                icon = "achievement_boss_magtheridon";
                break;

            case 5638:
                // Shares its icon with case 3789.
                icon = "achievement_boss_murmur";
                break;

            case 5723:
                icon = "achievement_boss_shannox";
                break;

            case 5788:
                icon = "spell_misc_emotionangry";
                break;

            case 5789:
                icon = "achievement_leader_sylvanas";
                break;

            case 5844:
                icon = "inv_letter_22";
                break;

            case 5892:
                icon = "achievment_boss_madnessofdeathwing";
                break;
        }


        // The result is either one of the string literals above or the initial value, so it is
        // never null.
        return icon;
    }
    
    /**
     * Inserts the icon name, without escaping, into a fixed medium-size path on the static icon
     * host. Example: "achievement_boss_illidan" gives a URL ending in
     * "/icons/medium/achievement_boss_illidan.jpg". A null name is printed by %s as "null", giving
     * "null.jpg".
     */
    public static final String getIconFullUrl(String iconName) {
        return String.format("http://static.wowhead.com/images/wow/icons/medium/%s.jpg", iconName);
    }
}
