/*
 * Fills the character sheet's stat rows and swaps in a detail panel when a stat category is
 * clicked. Each row gets a translated label and a value built from the character's key/value data.
 * A value spec is either a plain key, a "+;key;key…" sum, or a "format;key;key…" pattern for
 * String.format, all resolved by formatValue. The click handler hands the clicked position to a
 * StatTooltipDialog, which reuses formatValue for its own titles.
 */
package com.syratec.android.wow;

import android.app.Activity;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.data.FullCharacter;
import com.syratec.android.wow.data.FullCharacterLoader;

public class StatDetails implements AdapterView.OnItemClickListener {
	ScrollView root;
	FullCharacterLoader loader;

	public StatDetails(Activity activity, FullCharacterLoader perso) {
		super();
		// The scroll view is found once here; every later click replaces its contents.
		root = (ScrollView) activity.findViewById(R.id.stat_gallery_scroll);
		loader = perso;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		try {
			// The position picks the panel in makePage: 0 base, 1 melee, 2 ranged, 3 spell, 4
			// defense; any other position yields an empty layout.
			StatTooltipDialog infos = new StatTooltipDialog(view.getContext(), loader.getChar(), pos);
			infos.makePage();
			// A ScrollView takes only one direct child and throws IllegalStateException on a
			// second, so the previous panel is removed before the new one is added.
			root.removeAllViews();
			root.addView(infos, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		} catch (Exception e) {
			CLog.e(e);
		}
	}

	/**
	 * The first six rows show base and bonus split; all others show a single formatted value.
	 */
	public static void fillStatPanels(FullCharViewActivity activity) {
		fillEffectiveLine(activity, R.id.char_force, "baseStatsStrengthDisplay", BASE_STRENGTH);
		fillEffectiveLine(activity, R.id.char_agility, "baseStatsAgilityDisplay", BASE_AGILITY);
		fillEffectiveLine(activity, R.id.char_endurance, "baseStatsStaminaDisplay", BASE_STAMINA);
		fillEffectiveLine(activity, R.id.char_intelligence, "baseStatsIntellectDisplay", BASE_INTELLECT);
		fillEffectiveLine(activity, R.id.char_spirit, "baseStatsSpiritDisplay", BASE_SPIRIT);
		fillEffectiveLine(activity, R.id.char_armor, "baseStatsArmorDisplay", BASE_ARMOR);

		fillLine(activity, R.id.melee_mainHandDamage, "meleeDamageDisplay", MELEE_DAMAGE);
		fillLine(activity, R.id.melee_mainHandSpeed, "meleeSpeedDisplay", MELEE_SPEED);
		fillLine(activity, R.id.melee_power, "meleePowerDisplay", MELEE_POWER);
		fillLine(activity, R.id.melee_hitRating, "meleeHitRatingDisplay", MELEE_HITRATING);
		fillLine(activity, R.id.melee_critChance, "meleeCritChanceDisplay", MELEE_CRITICAL);
		fillLine(activity, R.id.melee_expertise, "meleeWeaponSkillDisplay", MELEE_EXPERTISE);

		fillLine(activity, R.id.ranged_damage, "rangedDamageDisplay", RANGED_DAMAGE);
		fillLine(activity, R.id.ranged_speed, "rangedSpeedDisplay", RANGED_SPEED);
		fillLine(activity, R.id.ranged_power, "rangedPowerDisplay", RANGED_POWER);
		fillLine(activity, R.id.ranged_hitRating, "rangedHitRatingDisplay", RANGED_HITRATING);
		fillLine(activity, R.id.ranged_critChance, "rangedCritChanceDisplay", RANGED_CRITICAL);
		fillLine(activity, R.id.ranged_penetration, "spellPenetrationDisplay", RANGED_PENETRATION);

		fillLine(activity, R.id.spell_damage, "spellBonusDamageDisplay", SPELL_DAMAGE);
		fillLine(activity, R.id.spell_bonus_heal, "spellBonusHealingDisplay", SPELL_BONUS_HEAL);
		fillLine(activity, R.id.spell_hitrating, "spellHitRatingDisplay", SPELL_HITRATING);
		fillLine(activity, R.id.spell_critical, "spellCritChanceDisplay", SPELL_CRITICAL);
		fillLine(activity, R.id.spell_haste, "spellHasteRatingDisplay", SPELL_HASTE);
		fillLine(activity, R.id.spell_regen, "spellManaRegenDisplay", SPELL_REGEN);
		
		// Reuses the base armor label key, but its value reads the effective armor figure rather
		// than the base/effective pair.
		fillLine(activity, R.id.defense_armor, "baseStatsArmorDisplay", DEFENSE_ARMOR);
		fillLine(activity, R.id.defense_defense, "defensesDefenseDisplay", DEFENSE_DEFENSE);
		fillLine(activity, R.id.defense_dodge, "defensesDodgeDisplay", DEFENSE_DODGE);
		fillLine(activity, R.id.defense_parry, "defensesParryDisplay", DEFENSE_PARRY);
		fillLine(activity, R.id.defense_block, "defensesBlockDisplay", DEFENSE_BLOCK);
		fillLine(activity, R.id.defense_resilience, "defensesResilienceDisplay", DEFENSE_RESILIENCE);
	}

	/**
	 * The label comes from the translation table; the value spec is resolved against the loader's
	 * current character.
	 */
	private static void fillLine(FullCharViewActivity activity, int id, String key, String value) {
		View line = activity.findView(id);
		TextView labelText = (TextView) line.findViewById(R.id.label);
		labelText.setText(WTr.getTranslationOf(activity, key));
		TextView valueText = (TextView) line.findViewById(R.id.value);
		valueText.setText(formatValue(activity.myCharLoader.getChar(), value));
	}

	/**
	 * Reads "<prefix>.effective" and "<prefix>.base"; when no effective value exists, only the
	 * label is set and the value view keeps its previous text.
	 */
	private static void fillEffectiveLine(FullCharViewActivity activity, int id, String key, String value) {
		View line = activity.findView(id);
		TextView labelText = (TextView) line.findViewById(R.id.label);
		labelText.setText(WTr.getTranslationOf(activity, key));
		String effective = activity.myCharLoader.get(value + ".effective");
		if (effective != null) {
			String base = activity.myCharLoader.get(value + ".base");
			int bonus = Integer.parseInt(effective) - Integer.parseInt(base);
			TextView valueText = (TextView) line.findViewById(R.id.value);
			if (bonus == 0)
				valueText.setText(effective);
			else {
				// Example: base 100, effective 130 gives "(100 + 30) 130"; beginBonus 5, endBonus
				// 9, beginEffective 11, and the text is 14 characters. A negative bonus reads as
				// "+ -5".
				String beforeBonus = "(" + base + " ";
				String bonusText = "+ " + bonus;
				String afterBonus = ") ";
				int beginBonus = beforeBonus.length();
				int endBonus = beginBonus + bonusText.length();
				int beginEffective = endBonus + afterBonus.length();
				// SPANNABLE makes getText return a Spannable, which the cast below relies on to
				// colour "+ 30" and the effective value green.
				valueText.setText(beforeBonus + bonusText + afterBonus + effective, TextView.BufferType.SPANNABLE);
				Spannable colored = (Spannable) valueText.getText();
				colored.setSpan(new ForegroundColorSpan(0xFF22FF22), beginBonus, endBonus, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
				colored.setSpan(new ForegroundColorSpan(0xFF22FF22), beginEffective, colored.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			}
		}
	}

	/**
	 * Example: with min 50 and max 80, "%s - %s;melee.mainHandDamage.min;melee.mainHandDamage.max"
	 * gives "50 - 80". A spec with no ';' is looked up directly.
	 */
	public static String formatValue(FullCharacter perso, String stat) {
		if (stat.contains(";")) {
			String[] data = stat.split(";");
			// Sum form: missing keys are skipped and the total is cut toward zero, so 12.7 and 3
			// give "15".
			if (data[0].equals("+")) {
				double result = 0;
				for (int i = 1; i < data.length; i++) {
					String temp = perso.get(data[i]);
					if (temp != null)
						result += Double.parseDouble(temp);
				}
				return Integer.toString((int) result);
			} else {
				// One argument per key after the pattern, in order; a missing key becomes "null"
				// in the %s output.
				Object[] args = new String[data.length - 1];
				for (int i = 1; i < data.length; i++)
					args[i - 1] = perso.get(data[i]);
				return String.format(data[0], args);
			}
		}
		return perso.get(stat);
	}

	// Détail des infos
	public static final String BASE_STRENGTH = "baseStats.strength";
	/**
	 * These BASE_ values are key prefixes for fillEffectiveLine, which appends ".effective" and
	 * ".base"; they are not formatValue specs.
	 */
	public static final String BASE_AGILITY = "baseStats.agility";
	public static final String BASE_STAMINA = "baseStats.stamina";
	public static final String BASE_INTELLECT = "baseStats.intellect";
	public static final String BASE_SPIRIT = "baseStats.spirit";
	public static final String BASE_ARMOR = "baseStats.armor";
	
	/**
	 * The specs below follow the formatValue grammar; "%%" in a pattern prints a literal percent
	 * sign.
	 */
	public static final String MELEE_DAMAGE = "%s - %s;melee.mainHandDamage.min;melee.mainHandDamage.max";
	public static final String MELEE_SPEED = "melee.mainHandSpeed.value";
	public static final String MELEE_POWER = "melee.power.effective";
	public static final String MELEE_HITRATING = "melee.hitRating.value";
	public static final String MELEE_CRITICAL = "%s%%;melee.critChance.percent";
	public static final String MELEE_EXPERTISE = "melee.expertise.value";

	public static final String RANGED_DAMAGE = "%s - %s;ranged.damage.min;ranged.damage.max";
	public static final String RANGED_SPEED = "ranged.speed.value";
	public static final String RANGED_POWER = "ranged.power.effective";
	public static final String RANGED_HITRATING = "ranged.hitRating.value";
	public static final String RANGED_CRITICAL = "%s%%;ranged.critChance.percent";
	public static final String RANGED_PENETRATION = "ranged.hitRating.penetration";

	public static final String SPELL_DAMAGE = "spell.bonusDamage.arcane.value";
	public static final String SPELL_BONUS_HEAL = "spell.bonusHealing.value";
	public static final String SPELL_HITRATING = "spell.hitRating.value";
	public static final String SPELL_CRITICAL = "%s%%;spell.critChance.arcane.percent";
	public static final String SPELL_HASTE = "spell.hasteRating.hasteRating";
	/**
	 * A "+" spec with a single key only turns a decimal into a whole number, e.g. 45.6 shows as
	 * "45".
	 */
	public static final String SPELL_REGEN = "+;spell.manaRegen.notCasting";

	public static final String DEFENSE_ARMOR = "defenses.armor.effective";
	public static final String DEFENSE_DEFENSE = "+;defenses.defense.value;defenses.defense.plusDefense";
	public static final String DEFENSE_DODGE = "%s%%;defenses.dodge.percent";
	public static final String DEFENSE_PARRY = "%s%%;defenses.parry.percent";
	public static final String DEFENSE_BLOCK = "%s%%;defenses.block.percent";
	public static final String DEFENSE_RESILIENCE = "defenses.resilience.value";

}
