/*
 * Builds the vertical detail page for one stat category of a character. makePage must be called
 * after construction, since the constructor adds no views. Each panel is a run of title blocks (a
 * heading plus a label/value row) and info lines. An info line's translated template mixes quoted
 * text with character data keys, which formatValue and getKeyValue join into plain text. A key
 * whose value is "-1" aborts that line by throwing a RuntimeException carrying CANCEL, which
 * addInfo catches without logging.
 */
package com.syratec.android.wow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.data.FullCharacter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StatTooltipDialog extends LinearLayout  {
	private FullCharacter perso;
	private int index; 
	/**
	 * Exception message used only as a marker between getKeyValue and addInfo.
	 */
	private static final String CANCEL = "cancel_Line_-1";

	public StatTooltipDialog(Context context, FullCharacter character, int pos) {
		super(context);
		perso = character;
		index = pos;
		setOrientation(VERTICAL);
	}

	public void makePage() {
		if (index == 0)
			fillBasePanel();
		if (index == 1)
			fillMeleePanel();
		if (index == 2)
			fillRangePanel();
		if (index == 3)
			fillSpellPanel();
		if (index == 4)
			fillDefensePanel();
	}

	private void fillBasePanel() {
		addTitle("baseStatsStrengthTitle", "baseStats.strength");
		addInfo("baseStatsStrengthAttack");
		addInfo("baseStatsStrengthBlock");
		addTitle("baseStatsAgilityTitle", "baseStats.agility");
		addInfo("baseStatsAgilityAttack");
		addInfo("baseStatsAgilityCritHitPercent");
		addInfo("baseStatsAgilityArmor");
		addTitle("baseStatsStaminaTitle", "baseStats.stamina");
		addInfo("baseStatsStaminaHealth");
		addInfo("baseStatsStaminaPetBonus");
		addTitle("baseStatsIntellectTitle", "baseStats.intellect");
		addInfo("baseStatsIntellectMana");
		addInfo("baseStatsIntellectCritHitPercent");
		addInfo("baseStatsIntellectPetBonus");
		addTitle("baseStatsSpiritTitle", "baseStats.spirit");
		addInfo("baseStatsSpiritHealthRegen");
		addInfo("baseStatsSpiritManaRegen");
		// The armor title here and in the defense panel reads effective armor, not the baseStats
		// key.
		addTitle("baseStatsArmorTitle", "defenses.armor.effective");
		addInfo("baseStatsArmorReductionPercent");
		addInfo("baseStatsArmorPetBonus");
	}

	private void fillMeleePanel() {
		addTitle("meleeSpeedTitle", "melee.mainHandSpeed.value");
		addInfo("meleeSpeedHaste");
		addTitle("meleePowerTitle", "melee.power.effective");
		addInfo("meleePowerIncreasedDps");
		addTitle("meleeHitRatingTitle", "melee.hitRating.value");
		addInfo("meleeHitRatingIncreasedHitPercent");
		// Title display specs use the same grammar as StatDetails.formatValue.
		addTitle("meleeCritChanceTitle", "%s%%;melee.critChance.percent");
		addInfo("meleeCritChanceRating");
	}
	
	private void fillRangePanel() {
		addTitle("rangedDamageTitle", "%s - %s;ranged.damage.min;ranged.damage.max");
		addInfo("rangedDamageSpeed");
		addInfo("rangedDamageDamage");
		addInfo("rangedDamageDamagePercent");
		addInfo("rangedDamageDps");
		addTitle("rangedSpeedTitle", "ranged.speed.value");
		addInfo("rangedSpeedHaste");
		addTitle("rangedPowerTitle", "ranged.power.effective");
		addInfo("rangedPowerIncreasedDps");
		addInfo("rangedPowerPetAttack");
		addInfo("rangedPowerPetSpell");
		addTitle("rangedHitRatingTitle", "ranged.hitRating.value");
		addInfo("rangedHitRatingIncreasedPercent");
		addTitle("rangedCritChanceTitle", "%s%%;ranged.critChance.percent");
		addInfo("rangedCritChanceRating");
	}
	
	private void fillSpellPanel() {
		addTitle("spellBonusDamageTitle", "spell.bonusDamage.arcane.value");
		addInfo("spellBonusDamagePetBonusFire");
		addInfo("spellBonusDamagePetBonusShadow");
		addTitle("spellBonusHealingTitle", "spell.bonusHealing.value");
		addInfo("spellBonusHealingValue");
		addTitle("spellHitRatingTitle", "spell.hitRating.value");
		addInfo("spellHitRatingIncreasedPercent");
		addTitle("spellCritChanceTitle", "%s%%;spell.critChance.arcane.percent");
		// Spell crit has a title but no info lines.
		addTitle("spellHasteRatingTitle", "spell.hasteRating.hasteRating");
		addInfo("spellHasteRatingDisplay");
		addInfo("spellHasteRatingTooltip");
		addTitle("spellPenetrationTitle", "theCharacter.spell.hitRating.spellPenetration");
		addInfo("spellPenetrationTooltip");
		addTitle("spellManaRegenTitle", "+;spell.manaRegen.notCasting");
		addInfo("spellManaRegenNotCasting");
		addInfo("spellManaRegenCasting");
	}
	
	private void fillDefensePanel() {
		addTitle("baseStatsArmorTitle", "defenses.armor.effective");
		addInfo("baseStatsArmorReductionPercent");
		addInfo("baseStatsArmorPetBonus");
		addTitle("defensesDefenseTitle", "+;defenses.defense.value;defenses.defense.plusDefense");
		addInfo("defensesDefenseRating");
		addInfo("defensesDefenseIncreasePercent");
		addInfo("defensesDefenseDecreasePercent");
		addTitle("defensesDodgeTitle", "%s%%;defenses.dodge.percent");
		addInfo("defensesDodgePercent");
		addTitle("defensesParryTitle", "%s%%;defenses.parry.percent");
		addInfo("defensesParryPercent");
		addTitle("defensesBlockTitle", "%s%%;defenses.block.percent");
		addInfo("defensesBlockPercent");
		addTitle("defensesResilienceTitle", "defenses.resilience.value");
		addInfo("defensesResilienceHitPercent");
		addInfo("defensesResilienceDamagePercent");
	}

	/**
	 * Adds two views: a heading taken from the translated text, then a label/value row whose label
	 * key swaps "Title" for "Display", e.g. "meleeSpeedTitle" becomes "meleeSpeedDisplay".
	 */
	private void addTitle(String tooltip, String display) {
		View view = inflate(this, R.layout.stat_title);
		// The greedy regex keeps the text between the last two quotes, e.g. a "b" c "d" gives d;
		// text without two quotes is left unchanged.
		setText(view, R.id.label, WTr.getTranslationOf(getContext(), tooltip).replaceAll(".*\"(.*)\".*", "$1"));
		addView(view);
		String displayTranslated = tooltip.replace("Title", "Display");
		view = inflate(this, R.layout.label_value);
		setText(view, R.id.label, WTr.getTranslationOf(getContext(), displayTranslated));
		setText(view, R.id.value, StatDetails.formatValue(perso, display));
		addView(view);
	}

	/**
	 * addView runs only after formatting succeeds, so a cancelled or failing line is never shown;
	 * only non-CANCEL errors are logged.
	 */
	private void addInfo(String tooltip) {
		try {
			View view = inflate(this, R.layout.stat_description);
			String translated = WTr.getTranslationOf(getContext(), tooltip);
			translated = formatValue(translated);
			setText(view, R.id.label, translated);
			addView(view);
		} catch (RuntimeException e) {
			if(!CANCEL.equals(e.getMessage())){
				CLog.e("StatTooltipDialog::addInfo", e);			
			}
		}
	}
		
	/**
	 * A template starting with " = " is an expression of quoted literals and keys joined by '+';
	 * any other template is quoted so it becomes one literal. Example: " = "Adds "
	 * melee.power.increasedDps + " DPS"" joins "Adds ", that key's value and " DPS". Characters
	 * outside the matches are dropped.
	 */
	private String formatValue(String data) {
		data = data.replace("+ \"<br/>\" + beforeDiminishingReturns","");
		if(data.startsWith(" = ")){
			data = data.substring(3);
		} else {
			data = "\"" + data + "\"";
		} 
		Pattern pat = Pattern.compile("\"([^\"]+)\"|( *\\+ *)?([\\w\\.]+)( *\\+ *)?");
		Matcher m = pat.matcher(data);
		StringBuilder text = new StringBuilder();
		String value;
		while (m.find()) {
			value = m.group(1); //String
			if (value != null) {
				// Line breaks become newlines before the tag stripping below, which would
				// otherwise delete them.
				value = value.replace("<br/>", "\n").replace("<br />", "\n");
				text.append(value);
			} else {
				value = m.group(3); //Key
				value = getKeyValue(value);
				text.append(value);
			}
		}
		// A floatRight span moves after the text that follows it, e.g. "<span
		// class='floatRight'>12%</span>Dodge" becomes "Dodge12%"; all other tags are then removed.
		data = text.toString().replaceAll("<span class='floatRight'>([^<]+)</span>(.*)", "$2$1").replaceAll("<[^>]+>", "");
		return data;
	}
	
	/**
	 * Rewrites template keys into the character's key names, e.g. "theCharacter.melee.speed.haste"
	 * becomes "melee.haste". Keys containing ".effectiveColor" return null.
	 */
	private String getKeyValue(String data) {
		String value;
		data = data.replace("theCharacter.", "").replace("melee.speed.", "melee.").replace(".spellPenetration", ".penetration").replace(".armorPenetration", ".penetration")
			.replace("armor.reductionPercent", "armor.percent").replace("petBonusAttack", "petBonus.attack").replace("petBonusDamage", "petBonus.damage")
			.replace(".hasteRating.percent", ".hasteRating.hastePercent");
		if(data.contains(".effectiveColor")){
			return null;
		}
		value = perso.get(data);
		if(value == null) CLog.e("StatTooltipDialog key inconnue : " + data);
		if(value.equals("-1")) throw new RuntimeException(CANCEL);
		return value;
	}
	/**
	 * Inflates without attaching, so the caller adds the view itself while the parent still
	 * provides layout params.
	 */
	private static View inflate(LinearLayout root, int res) {
		LayoutInflater inflater = LayoutInflater.from(root.getContext());
		return inflater.inflate(res, root, false);
	}

	private static void setText(View root, int viewId, String text) {
		TextView view = (TextView) root.findViewById(viewId);
		view.setText(text);
	}

}
