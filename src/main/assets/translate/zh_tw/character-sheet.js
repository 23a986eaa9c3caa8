baseStatsDisplay = "基本屬性";
meleeDisplay = "近戰";
rangedDisplay = "遠程";
spellDisplay = "法術";
defensesDisplay = "防禦";
textFindUpgrade = "尋找更好的裝備";
