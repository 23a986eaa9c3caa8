baseStatsDisplay = "Estadísticas básicas";
meleeDisplay = "Cuerpo a cuerpo";
rangedDisplay = "A distancia";
spellDisplay = "Hechizos";
defensesDisplay = "Defensas";
textFindUpgrade = "Buscar una mejora";
