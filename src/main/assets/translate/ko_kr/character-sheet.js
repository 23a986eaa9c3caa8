baseStatsDisplay = "기본 능력치";
meleeDisplay = "근접";
rangedDisplay = "원거리";
spellDisplay = "주문";
defensesDisplay = "방어";
textFindUpgrade = "더 좋은 아이템 찾기";
