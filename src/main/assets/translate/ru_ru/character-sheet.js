baseStatsDisplay = "Характеристики";
meleeDisplay = "Ближний бой";
rangedDisplay = "Дальний бой";
spellDisplay = "Заклинания";
defensesDisplay = "Защита";
textFindUpgrade = "Найти улучшение";
