baseStatsDisplay = "Grundwerte";
meleeDisplay = "Nahkampf";
rangedDisplay = "Distanzkampf";
spellDisplay = "Zauber";
defensesDisplay = "Verteidigung";
textFindUpgrade = "Bessere Gegenstände suchen";
