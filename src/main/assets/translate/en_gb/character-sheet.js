baseStatsDisplay = "Base Stats";
meleeDisplay = "Melee";
rangedDisplay = "Ranged";
spellDisplay = "Spell";
defensesDisplay = "Defences";
textFindUpgrade = "Find an upgrade";
