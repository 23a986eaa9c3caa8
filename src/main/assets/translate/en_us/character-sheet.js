baseStatsDisplay = "Base Stats";
meleeDisplay = "Melee";
rangedDisplay = "Ranged";
spellDisplay = "Spell";
defensesDisplay = "Defenses";
textFindUpgrade = "Find an upgrade";
