baseStatsDisplay = "基础属性";
meleeDisplay = "近战";
rangedDisplay = "远程";
spellDisplay = "法术";
defensesDisplay = "防御";
textFindUpgrade = "寻找更好的装备";
