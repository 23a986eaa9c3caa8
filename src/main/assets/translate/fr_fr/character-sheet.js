baseStatsDisplay = "Caractéristiques";
meleeDisplay = "Mêlée";
rangedDisplay = "Distance";
spellDisplay = "Sorts";
defensesDisplay = "Défense";
textFindUpgrade = "Trouver mieux";
