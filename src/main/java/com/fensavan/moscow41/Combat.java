/*
 * Resolves one attack in a hex wargame. Players click to build a combat: axisChooseCombat or
 * alliedChooseCombat collect attacking stacks, then set a defending stack and start the attack.
 * resolveCombat totals strengths and picks an odds column. It shifts that column for terrain and
 * rivers, rolls a die against CombatResultTable and applies the result through the retreat, loss,
 * exchange and elimination helpers. Those helpers change the shared stack lists, the hex layer and
 * the unit layer's stack maps and replacement pools, and they fill the text fields that the combat
 * HUD reads through getters. The combat then either enters an advance-after-combat phase toward
 * hexToAdvanceInto or is closed by combatFinished.
 */
package com.fensavan.moscow41;

import com.badlogic.gdx.Gdx;
import com.fensavan.moscow41.Hexes.Hex;
import com.fensavan.moscow41.Hexes.Hex.UNITINHEXNATIONALITY;

import java.util.ArrayList;

/**
 * One instance holds the combat currently being built or resolved. Its stack lists fill during
 * selection. combatFinished clears both lists. After a result that lets the attacker advance, only
 * defendingStacks is cleared, so the attackers remain listed for the advance phase.
 */
public class Combat {

	/**
	 * Prefixed to the method name in log tags, e.g. "CombatresolveCombat".
	 */
	private String tag = "Combat";
	/**
	 * Reset at the start of each resolveCombat and passed to the combat details HUD. Among the
	 * methods here, only attackerEliminated appends to it.
	 */
	private String combatText = "";
	/**
	 * All are reset at the start of resolveCombat and read through the getters below.
	 * attackOddsText and shiftedAttackOddsText hold a column label "1" to "6". The two side texts
	 * build up newline-separated event lines while a result is applied.
	 */
	private String combatResultsText = "", attackOddsText = "", shiftedAttackOddsText = "", defenderCombatResultsText = "", attackerCombatResultsText = "";
	private StateEngine stateEngine;
	/**
	 * Single units added by setAttackingUnits(Unit) and consumed by attackerTakesLoses; kept apart
	 * from attackingStacks and emptied only by resetAttackingUnits.
	 */
	private ArrayList<Unit> attackingUnits = new ArrayList<Unit>();
	/**
	 * Order matters: attackerLose and attackingUnitTakesLosses always take the stack at index 0.
	 */
	private ArrayList<UnitStack> attackingStacks = new ArrayList<UnitStack>();
	/**
	 * Order matters: index 0 is the stack that takes a single loss in defenderRetreatWithLoss,
	 * exchange and defendingUnitTakesLosses, and it also supplies the advance hex in
	 * defenderRetreats.
	 */
	private ArrayList<UnitStack> defendingStacks = new ArrayList<UnitStack>();
	private CombatResultTable combatResultsTable = new CombatResultTable();
	/**
	 * Set by exchange when the defender's hex is left empty and at least one attacking stack
	 * remains; resolveCombat reads it to allow an advance.
	 */
	private boolean exchangeEmptyHex;
	/**
	 * Set by defender-displacing results to the defender's original hex. It is not reset between
	 * combats, so it keeps the last value until another such result.
	 */
	private Hex hexToAdvanceInto;

	
	/**
	 * The state engine is the only way this class reaches the hex layer, unit layer, turn
	 * sequence, input and HUD.
	 */
	public Combat(StateEngine stateEngine) {
		super();
		
		this.stateEngine = stateEngine;
	}
	
	/**
	 * Maps odds to a results-table column 0 to 5 and sets attackOddsText to column + 1. Example:
	 * odds 3.0 fails the first two tests, passes odds > 2.99 && odds < 4, and gives column 2 with
	 * label "3".
	 */
	private int combatResults(float odds) {
		
		int columnToCheckInResultsTable = 0;
			// Everything under 2, including 1 and 0, shares the first column.
			if (odds < 2f){
				columnToCheckInResultsTable = 0;
				attackOddsText = "1";
			}
			else if (odds > 1.99 && odds < 3f){
				columnToCheckInResultsTable = 1;
				attackOddsText = "2";
			}
			else if (odds > 2.99 && odds < 4f){
				columnToCheckInResultsTable = 2;
				attackOddsText = "3";
			}
			else if (odds > 3.99 && odds < 5f){
				columnToCheckInResultsTable = 3;
				attackOddsText = "4";
			}
			else if (odds > 4.99 && odds < 6f){
				columnToCheckInResultsTable = 4;
				attackOddsText = "5";
			}
			else if (odds > 5.99){
				columnToCheckInResultsTable = 5;
				attackOddsText = "6";
			}
				
			return columnToCheckInResultsTable;

	}
	
	/**
	 * Needs both stack lists filled, normally by the choose methods. The defending hex is looked
	 * up from the stacks, so every stack's location string must name an existing hex.
	 */
	public void resolveCombat(int dieModifier, boolean overRun) {
		// Clears text from the previous combat so the HUD shows only this one.
		combatText = "";
		combatResultsText = "";
		attackOddsText = ""; //this text is for the table column used 1:1, 2:1 etc
		shiftedAttackOddsText = ""; //text for the column after shifts are applied
		defenderCombatResultsText = "";
		attackerCombatResultsText = "";
		
		int attackValue = 0, defendValue = 0, columnToCheckInResultsTable = 0;
		
		// Cleared up front so an exchange from an earlier combat cannot open an advance.
		exchangeEmptyHex = false;
		
		//calculate attack strength
		for (UnitStack unitStack : attackingStacks){
			attackValue += unitStack.getStackAttackStrength();
		}
		// On game turns 3 and 4 the total attack is halved with integer division, e.g. 9 becomes
		// 4.
		if (stateEngine.getGameTurn() == 3 || stateEngine.getGameTurn() == 4){
			attackValue /=2;
		}
		
		//calculate Defense strength
		for (UnitStack unitStack : defendingStacks){
			defendValue += unitStack.getStackDefenseStrength();
		}
		
		// Both operands are ints, so the quotient is truncated before it becomes a float. Example:
		// attack 7 against defense 3 gives 2, not 2.33, which picks column 1 ("2").
		float odds = attackValue/defendValue;
		
		columnToCheckInResultsTable = combatResults(odds);
		// After the loop this holds the last defending stack's hex, which the river test below
		// uses.
		Hex defendingHex = null;
		// Each terrain feature of each defending hex shifts one column left. A forest fort gives
		// two shifts. The labels are appended with no separator between them.
		for (UnitStack unitStack : defendingStacks){
			defendingHex = stateEngine.getHexLayer().getHex(unitStack.getHexLocationAsString());
			if (defendingHex.isMoscow()){
				Gdx.app.log("Combat Modifier", "Defender in Moscow hex: 1 column shift left");
				columnToCheckInResultsTable--;
				defenderCombatResultsText += "Defender in Moscow";
			}
			if (defendingHex.isForest()){
				Gdx.app.log("Combat Modifier", "Defender in Forest hex: 1 column shift left");
				columnToCheckInResultsTable--;
				defenderCombatResultsText += "Defender in Forest";
			}
			if (defendingHex.isFort()) {
				columnToCheckInResultsTable--;  
				Gdx.app.log("Combat Modifier", "Defender in Fort: 1 column shift left");
				defenderCombatResultsText += "Defender in Entrenchments";
			}
		}

		//check for river, attackers attacking across river
		boolean isDefenderBehindRiver = true;
		for (UnitStack unitStack : attackingStacks){
			Hex attackingHex = stateEngine.getHexLayer().getHex(unitStack.getHexLocationAsString());
			if(!stateEngine.getHexLayer().isCrossingRiver(attackingHex, defendingHex)){
				isDefenderBehindRiver = false;
			}
		}
		if (isDefenderBehindRiver){
			columnToCheckInResultsTable--;
			defenderCombatResultsText += "\nDefender Behind river";
			Gdx.app.log("Combat Modifier", "Defender behind river: 1 column shift left");
		}
		
		// Shifts can push the column below zero. Example: odds 1 (column 0) with the defender in
		// forest gives -1, which becomes 0.
		if (columnToCheckInResultsTable < 0){ 
			columnToCheckInResultsTable = 0;
		}
		if (columnToCheckInResultsTable > 6) {
			columnToCheckInResultsTable = 5;
		}
		//This just adds the column to the text panel "shiftedAttackOddsText"
		switch (columnToCheckInResultsTable) {
			case 0:
				shiftedAttackOddsText += "1" ;
				break;
			case 1:
				shiftedAttackOddsText += "2" ;
				break;
			case 2:
				shiftedAttackOddsText += "3" ;
				break;
			case 3:
				shiftedAttackOddsText += "4" ;
				break;
			case 4:
				shiftedAttackOddsText += "5" ;
				break;
			case 5:
				shiftedAttackOddsText += "6" ;
				break;
		}
		// Math.random() is in [0,1), so the expression lies in [1,7) and the cast gives a die
		// value from 1 to 6.
		int die = (int) (Math.random()*6 +1);
		// The table returns a result code string for this die row and column. The switch below
		// handles six codes and only logs anything else.
		String attackResults = combatResultsTable.getResults(die, columnToCheckInResultsTable);
		
		Gdx.app.log(tag + "resolveCombat", "Odds:" + odds + " Die Roll:" + die + " Attack Results:" + attackResults);
		
		switch (attackResults) {
			case "DR":
				Gdx.app.log("Combat Result", "DR");
				defenderRetreats(2);
				break;
			case "EX":
				Gdx.app.log("Combat Result", "EX");
				exchange();
				break;
			case "DRL":
				Gdx.app.log("Combat Result", "DRL");
				defenderRetreatWithLoss();
				break;
			case "DE": 
				Gdx.app.log("Combat Result", "DE");
				defenderEliminated();
				break;
			case "NE": 
				Gdx.app.log("Combat Result", "NE");
				attackerCombatResultsText += "\nAttack failed";
				break;
			case "AL":
				Gdx.app.log("Combat Result", "AL");
				attackerLose();
				break;
			default: 
				Gdx.app.log(tag + "resolveCombat", " Something went wrong with selecting combat results");
		}
		
		// A defender retreat, a retreat with loss, an elimination, or an exchange that emptied the
		// hex all open the advance phase toward hexToAdvanceInto. "NE", "AL" and an exchange that
		// leaves the hex occupied instead go to combatFinished.
		if (attackResults.equals("DR") || exchangeEmptyHex == true || attackResults.equals("DRL") || attackResults.equals("DE")) {
			hexToAdvanceInto.setHighlightForMovement(true);
			stateEngine.getHexLayer().setShowPossibleMovementHexes(true);
			attackerCombatResultsText += "\nCan Advance after Combat";
			// Each surviving attacker stays selected and is marked able to advance, so the advance
			// phase can move it into the highlighted hex.
			for (UnitStack unitStack : attackingStacks){
				unitStack.setSelectedForAttack(true);
				unitStack.setUnitAbleToAdvance();
			}
			// Only AXIS_COMBAT_SELECT_ATTACKS leads to the Axis advance phase; any other current
			// sequence leads to the Allied one.
			if (stateEngine.getTurnSequence() == TurnSequence.AXIS_COMBAT_SELECT_ATTACKS) {
				stateEngine.setTurnSequence(TurnSequence.AXIS_ADVANCE_AFTER_COMBAT);
			} else {
				stateEngine.setTurnSequence(TurnSequence.ALLIED_ADVANCE_AFTER_COMBAT);
			}
			// Only the defenders are cleared here. attackingStacks must survive into the advance
			// phase.
			defendingStacks.clear();
		} else {
				combatFinished();
	
		}
		stateEngine.getCombatDetailsHud().setShowHud(true, combatText);

	}
	
	/**
	 * Each pass removes the first remaining stack from attackingStacks through
	 * attackingUnitTakesLosses. With losses 2, two different stacks each take one loss. Passes
	 * beyond the number of stacks do nothing.
	 */
	private void attackerTakesLosses(int losses) {
		for (int i = losses; i > 0; i--) {
			if (attackingStacks.size() > 0 ) {
				Gdx.app.log(tag + "attackerTakesLosses", "");
				attackingUnitTakesLosses();
			}
		}
		
	}
	
	/**
	 * Each listed attacking stack moves once through attackerRetreat, which may eliminate it if it
	 * has no retreat hex.
	 */
	private void attackerRetreats(int hexesToRetreat) {
		if (attackingStacks.size() > 0 ) {
			for (UnitStack unitStack : attackingStacks){
				Gdx.app.log(tag + "attackerRetreats", "");
				attackerRetreat(unitStack);
			}
		}
	}
	
	/**
	 * Same pattern as attackerTakesLosses, applied to defendingStacks: each loss removes the next
	 * stack from the list.
	 */
	private void defenderTakesLosses(int losses) {
		Gdx.app.log(tag + "defenderTakesLosses", " " + losses);

		for (int i = losses; i > 0; i--) {
			if (defendingStacks.size() > 0 ) {
				defendingUnitTakesLosses();
			}
		}
	}
	
	/**
	 * Only the first defending stack is affected, and it is taken out of the list. A top unit
	 * already marked "h" is removed to the replacement pool and not put back; any units left under
	 * it are re-added and retreat two hexes. An unmarked unit is marked "h" and its stack re-added,
	 * so defenderRetreats can move it two hexes. The advance hex is taken before removal so it
	 * still names the original location.
	 */
	private void defenderRetreatWithLoss() {
		UnitStack defendingUnitStack = defendingStacks.remove(0);
		Unit defendingUnit = defendingUnitStack.getTopUnitFromStack();
		hexToAdvanceInto = stateEngine.getHexLayer().getHex(defendingUnitStack.getHexLocationAsString());
		
		// An "h" marker means the unit was already reduced, so this second loss removes it.
		if (defendingUnit.getUnitStrengthMarker().equals("h")) {
			if (defendingUnit.getUnitNationality().equals("Allied")) {
				defendingUnit.setSelected(false); //just in case it was selected at some weird point
				stateEngine.getUnitLayer().getAlliedUnitsReplacementsNotYetAvailiable().add(defendingUnit);
				defendingUnitStack.removeTopUnitFromStack();
				// Checked after the top unit is removed: only an emptied stack loses its map entry
				// and its hex occupancy.
				if (defendingUnitStack == null || defendingUnitStack.getStackCount() == 0) { //he might still have units in stack
					Gdx.app.log(tag + "defendingUnitTakesLosses", " Allied stack Eliminated at: " + defendingUnitStack.getHexLocationAsString());
					stateEngine.getUnitLayer().getAlliedStacks().remove(defendingUnitStack.getHexLocationAsString());
					stateEngine.getHexLayer().getHex(defendingUnitStack.getHexLocationAsString()).setUnitStackInHex(null); //stack eliminated, remove from hex as well as hashmap
					stateEngine.getHexLayer().getHex(defendingUnitStack.getHexLocationAsString()).setUnitInHexNationality(UNITINHEXNATIONALITY.NONE);
					defenderCombatResultsText += "\n" + defendingUnit.getUnitName() + " destroyed";
				}
			} else {					//Axis lose
				stateEngine.getUnitLayer().getAxisUnitsReplacementsNotYetAvailiable().add(defendingUnit);
				defendingUnitStack.removeTopUnitFromStack();
				defendingUnit.setSelected(false); //just in case it was selected at some weird point
				if (defendingUnitStack == null || defendingUnitStack.getStackCount() == 0) {
					Gdx.app.log(tag + "defendingUnitTakesLosses", " Axis stack Eliminated at: " + defendingUnitStack.getHexLocationAsString());
					stateEngine.getUnitLayer().getAxisStacks().remove(defendingUnitStack.getHexLocationAsString());
					stateEngine.getHexLayer().getHex(defendingUnitStack.getHexLocationAsString()).setUnitStackInHex(null); //stack eliminated, remove from hex as well as hashmap
					stateEngine.getHexLayer().getHex(defendingUnitStack.getHexLocationAsString()).setUnitInHexNationality(UNITINHEXNATIONALITY.NONE);
					defenderCombatResultsText += "\n" + defendingUnit.getUnitName() + " destroyed";
				}
			}
			// An emptied stack has count 0 here, so it is not re-added and does not retreat.
			// defenderRetreats then moves every stack still listed.
			if (defendingUnitStack.getStackCount() > 0) {	//the units left in the stack retreat
				defenderCombatResultsText += "\n" + defendingUnit.getUnitName() + " destroyed";
				defendingStacks.add(defendingUnitStack);
				defenderRetreats(2);
			}
		} else {								//set hit
			// The stack goes back into the list before defenderRetreats, which reads
			// defendingStacks.get(0) and moves each listed stack.
			defendingStacks.add(defendingUnitStack);
			defendingUnit.setUnitStrengthMarker("h");
			defenderRetreats(2);
			if (defendingUnit.getUnitNationality().equals("Allied")) {
				defenderCombatResultsText += "\n" + defendingUnit.getUnitName() + " took losses and retreats";
			} else {
				defenderCombatResultsText += "\n" + defendingUnit.getUnitName() + " took losses and retreats";
			}
		}
	}
	
	/**
	 * Removes the first attacking stack from the list and applies one step to its top unit. A unit
	 * already marked "h" goes to its side's replacement pool, and an emptied stack is cleared from
	 * its map and hex. Otherwise the unit is only marked "h". Because the stack has left
	 * attackingStacks, the combatFinished call that follows does not mark it finished.
	 */
	private void attackerLose() {
		UnitStack attackUnitStack = attackingStacks.remove(0);
		Unit attackingUnit = attackUnitStack.getTopUnitFromStack();
		if (attackingUnit.getUnitStrengthMarker().equals("h")) {
			if (attackingUnit.getUnitNationality().equals("Allied")) {
				attackingUnit.setSelected(false); //just in case it was selected at some weird point
				stateEngine.getUnitLayer().getAlliedUnitsReplacementsNotYetAvailiable().add(attackingUnit);
				attackUnitStack.removeTopUnitFromStack();
				if (attackUnitStack == null || attackUnitStack.getStackCount() == 0) { //he might still have units in stack
					Gdx.app.log(tag + "attackerLose", " Allied stack Eliminated at: " + attackUnitStack.getHexLocationAsString());
					stateEngine.getUnitLayer().getAlliedStacks().remove(attackUnitStack.getHexLocationAsString());
					stateEngine.getHexLayer().getHex(attackUnitStack.getHexLocationAsString()).setUnitStackInHex(null); //stack eliminated, remove from hex as well as hashmap
					stateEngine.getHexLayer().getHex(attackUnitStack.getHexLocationAsString()).setUnitInHexNationality(UNITINHEXNATIONALITY.NONE);
					attackerCombatResultsText += "\n" + attackingUnit.getUnitName() + " destroyed";
				}
			
			} else {
				stateEngine.getUnitLayer().getAxisUnitsReplacementsNotYetAvailiable().add(attackingUnit);
				attackUnitStack.removeTopUnitFromStack();
				attackingUnit.setSelected(false); //just in case it was selected at some weird point
				if (attackUnitStack == null || attackUnitStack.getStackCount() == 0) {
					Gdx.app.log(tag + "defendingUnitTakesLosses", " Axis stack Eliminated at: " + attackUnitStack.getHexLocationAsString());
					stateEngine.getUnitLayer().getAxisStacks().remove(attackUnitStack.getHexLocationAsString());
					stateEngine.getHexLayer().getHex(attackUnitStack.getHexLocationAsString()).setUnitStackInHex(null); //stack eliminated, remove from hex as well as hashmap
					stateEngine.getHexLayer().getHex(attackUnitStack.getHexLocationAsString()).setUnitInHexNationality(UNITINHEXNATIONALITY.NONE);
					attackerCombatResultsText += "\n" + attackingUnit.getUnitName() + " destroyed";
				}
			}
		} else {								//set hit
			attackingUnit.setUnitStrengthMarker("h");
			if (attackingUnit.getUnitNationality().equals("Allied")) {
				attackerCombatResultsText += "\n" + attackingUnit.getUnitName() + " took losses";
			} else {
				attackerCombatResultsText += "\n" + attackingUnit.getUnitName() + " took losses";
			}
		}
	}
	
	/**
	 * Sets hexToAdvanceInto from the first stack's hex before anything moves. It then runs
	 * hexesToRetreat passes, and each pass moves every listed stack one hex. Example: 2 gives two
	 * one-hex steps. If any stack cannot retreat, the count is zeroed so no further pass runs.
	 * Needs a non-empty list, because get(0) is called first.
	 */
	private void defenderRetreats(int hexesToRetreat) {
		hexToAdvanceInto = stateEngine.getHexLayer().getHex(defendingStacks.get(0).getHexLocationAsString());
		boolean defenderRetreated = true;
		while (hexesToRetreat > 0) {
			if (defendingStacks.size() > 0 ) {
				for (UnitStack unitStack : defendingStacks){
					Gdx.app.log(tag + "defenderRetreats", " Unit Stack at: " + unitStack.getHexLocationAsString() + " retreats " + hexesToRetreat + " hex/s");
					if (!defenderRetreat(unitStack)) {		//retreat failed (surrounded), stack was eliminated
						hexesToRetreat = 0;
						defenderRetreated = false;
					}
				}
			}
			hexesToRetreat --;
		}
		// Clears movement cost and highlight state across the hex layer after the moves. The
		// advance highlight that resolveCombat sets afterwards therefore starts clean.
		stateEngine.getHexLayer().resetHexMovementCost();
		stateEngine.getHexLayer().resetHexIsHighlightedForMovement();
		if (defenderRetreated) {
			defenderCombatResultsText += "\nDefender retreats";
		}
	}
	
	/**
	 * Both sides take one step. First the defender's first stack loses its top unit: a unit
	 * already at "h" is eliminated, and a hex left empty is offered for an advance, and otherwise
	 * the unit is only marked "h". Then a randomly chosen attacking stack takes the same kind of
	 * step.
	 */
	private void exchange() {
		Gdx.app.log(tag, "exchange");
		exchangeEmptyHex = false;
		
		// Read with get, not remove, so the stack stays listed for the advance and for
		// combatFinished.
		UnitStack defendingUnitStack = defendingStacks.get(0);
		Unit defendingUnit = defendingUnitStack.getTopUnitFromStack();
		if (defendingUnit.getUnitStrengthMarker().equals("h")) {	//already reduced, lose unit then
			defendingUnit.setNewReplacement(true);
			defendingUnit.setSelected(false);
			hexToAdvanceInto = stateEngine.getHexLayer().getHex(defendingUnitStack.getHexLocationAsString());
			// Tested before the top unit is removed: a count of 1 means this unit is the last one,
			// so its loss empties the hex.
			exchangeEmptyHex = defendingUnitStack.getStackCount() == 1;	//lets the attacker advance into the hex once its last unit is lost
			if (defendingUnit.getUnitNationality().equals("Allied")) {
				stateEngine.getUnitLayer().getAlliedUnitsReplacementsNotYetAvailiable().add(defendingUnit);
				
				//remove the eliminated stack from the HashMap
				if (exchangeEmptyHex) {
					stateEngine.getUnitLayer().getAlliedStacks().remove(defendingUnitStack.getHexLocationAsString());
				}
				defenderCombatResultsText += "\n" + defendingUnit.getUnitName() + " was destroyed";
				Gdx.app.log(tag, "exchange:Russian " + defendingUnit.getUnitName() +" was destroyed");
				
			} else {					//Axis lose
				stateEngine.getUnitLayer().getAxisUnitsReplacementsNotYetAvailiable().add(defendingUnit);
				
				//remove the eliminated stack from the HashMap
				if (exchangeEmptyHex) {
					stateEngine.getUnitLayer().getAxisStacks().remove(defendingUnitStack.getHexLocationAsString());
				}
				defenderCombatResultsText += "\n" + defendingUnit.getUnitName() + " was destroyed";
				Gdx.app.log(tag, "exchange:German " + defendingUnit.getUnitName() +" was destroyed");
			}
			// The unit is removed only after the pool and map updates, which still need the
			// stack's location.
			defendingUnitStack.removeTopUnitFromStack();
			if (exchangeEmptyHex) {
				stateEngine.getHexLayer().getHex(defendingUnitStack.getHexLocationAsString()).setUnitStackInHex(null); 
				stateEngine.getHexLayer().getHex(defendingUnitStack.getHexLocationAsString()).setUnitInHexNationality(UNITINHEXNATIONALITY.NONE);
			}
		} else {								//set hit
			defendingUnit.setUnitStrengthMarker("h");
			if (defendingUnit.getUnitNationality().equals("Allied")) {
				defenderCombatResultsText += "\n" + defendingUnit.getUnitName() + " took losses";
				Gdx.app.log(tag, "exchange:Russian " + defendingUnit.getUnitName() +" took losses");
			} else {
				defenderCombatResultsText += "\n" + defendingUnit.getUnitName() + " took losses";
				Gdx.app.log(tag, "exchange:German " + defendingUnit.getUnitName() +" took losses");
			}
		}
		
		// Math.random() * size truncates to an index from 0 to size - 1, so each attacking stack
		// is equally likely to take the loss.
		int die = (int) (Math.random() * attackingStacks.size());	
		UnitStack attackingUnitStack = attackingStacks.get(die); //a random attacking stack takes the loss
		Unit attackingUnit = attackingUnitStack.getTopUnitFromStack();
		if (attackingUnit.getUnitStrengthMarker().equals("h")) {
			attackingUnit.setNewReplacement(true);
			attackingUnit.setSelected(false);
			attackingUnitStack.removeTopUnitFromStack();
			if (attackingUnit.getUnitNationality().equals("Allied")) {
				stateEngine.getUnitLayer().getAlliedUnitsReplacementsNotYetAvailiable().add(attackingUnit);
				
				if (attackingUnitStack == null || attackingUnitStack.getStackCount() == 0) { //he might still have units in stack
					// An emptied stack is dropped from the list, so the advance loop in
					// resolveCombat and combatFinished skip it.
					attackingStacks.remove(die);
					Gdx.app.log(tag + "attackingUnitTakesLosses", " Allied stack Eliminated at: " + attackingUnitStack.getHexLocationAsString());
					stateEngine.getUnitLayer().getAlliedStacks().remove(attackingUnitStack.getHexLocationAsString());
					stateEngine.getHexLayer().getHex(attackingUnitStack.getHexLocationAsString()).setUnitStackInHex(null); //stack eliminated, remove from hex as well as hashmap
					stateEngine.getHexLayer().getHex(attackingUnitStack.getHexLocationAsString()).setUnitInHexNationality(UNITINHEXNATIONALITY.NONE);
					attackerCombatResultsText += "\n" + attackingUnit.getUnitName() + " destroyed";
				}
			
			} else {
				stateEngine.getUnitLayer().getAxisUnitsReplacementsNotYetAvailiable().add(attackingUnit);
				if (attackingUnitStack == null || attackingUnitStack.getStackCount() == 0) {
					attackingStacks.remove(die);
					Gdx.app.log(tag + "attackingUnitTakesLosses", " Axis stack Eliminated at: " + attackingUnitStack.getHexLocationAsString());
					stateEngine.getUnitLayer().getAxisStacks().remove(attackingUnitStack.getHexLocationAsString());
					stateEngine.getHexLayer().getHex(attackingUnitStack.getHexLocationAsString()).setUnitStackInHex(null); //stack eliminated, remove from hex as well as hashmap
					stateEngine.getHexLayer().getHex(attackingUnitStack.getHexLocationAsString()).setUnitInHexNationality(UNITINHEXNATIONALITY.NONE);
					attackerCombatResultsText += "\n" + attackingUnit.getUnitName() + " destroyed";
				}
			}
		} else {	//set any units hit status
			attackingUnit.setUnitStrengthMarker("h");
			if (attackingUnit.getUnitNationality().equals("Allied")) {
				attackerCombatResultsText += "\n" + attackingUnit.getUnitName() + " took losses";
				Gdx.app.log(tag, "exchange:Russian " + attackingUnit.getUnitName() +" took losses");
			} else {
				attackerCombatResultsText += "\n" + attackingUnit.getUnitName() + " took losses";
				Gdx.app.log(tag, "exchange:German " + attackingUnit.getUnitName() +" took losses");
			}
		}
		// If the loss removed the only attacking stack, nobody is left to advance, so the
		// empty-hex advance is withdrawn.
		if (attackingStacks.size() == 0) {
			exchangeEmptyHex = false;
		}
	}
	
	/**
	 * The first stack leaves attackingStacks for good, even if units remain in it. The unit
	 * returned by unitStackCombatLosses goes to its side's pool, and a null result records
	 * nothing.
	 */
	private void attackingUnitTakesLosses() {
		UnitStack unitStack = attackingStacks.remove(0);	//the first stack in the list takes the loss
		Unit unit = unitStack.unitStackCombatLosses();
		if (unit != null) {
			if (unit.getUnitNationality().equals("Allied")) {
				stateEngine.getUnitLayer().getAlliedUnitsReplacementsNotYetAvailiable().add(unit);		
				if (unitStack == null || unitStack.getStackCount()==0 ) { //he might still have units in stack
					Gdx.app.log(tag + "attackingUnitTakesLosses", " Allied stack Eliminated at: " + unitStack.getHexLocationAsString());
					stateEngine.getUnitLayer().getAlliedStacks().remove(unitStack.getHexLocationAsString());
					stateEngine.getHexLayer().getHex(unitStack.getHexLocationAsString()).setUnitStackInHex(null); //stack eliminated, remove from hex as well as hashmap
					stateEngine.getHexLayer().getHex(unitStack.getHexLocationAsString()).setUnitInHexNationality(UNITINHEXNATIONALITY.NONE);
					attackerCombatResultsText += "\n" + unit.getUnitName() + " destroyed";
				}
				
			} else {
				stateEngine.getUnitLayer().getAxisUnitsReplacementsNotYetAvailiable().add(unit);
				if (unitStack == null || unitStack.getStackCount()==0 ) {
					Gdx.app.log(tag + "attackingUnitTakesLosses", " Axis stack Eliminated at: " + unitStack.getHexLocationAsString());
					stateEngine.getUnitLayer().getAxisStacks().remove(unitStack.getHexLocationAsString());
					stateEngine.getHexLayer().getHex(unitStack.getHexLocationAsString()).setUnitStackInHex(null); //stack eliminated, remove from hex as well as hashmap
					stateEngine.getHexLayer().getHex(unitStack.getHexLocationAsString()).setUnitInHexNationality(UNITINHEXNATIONALITY.NONE);
					attackerCombatResultsText += "\n" + unit.getUnitName() + " destroyed";
				}
			}
		}
	}
	
	/**
	 * Mirror of attackingUnitTakesLosses for the first defending stack; the stack leaves
	 * defendingStacks whether or not it still has units.
	 */
	private void defendingUnitTakesLosses() {
		UnitStack unitStack = defendingStacks.remove(0);	//the first stack in the list takes the loss
		Unit unit = unitStack.unitStackCombatLosses();
		if (unit != null) {
			if (unit.getUnitNationality().equals("Allied")) {
				stateEngine.getUnitLayer().getAlliedUnitsReplacementsNotYetAvailiable().add(unit);					
				if (unitStack == null || unitStack.getStackCount()==0 ) { //he might still have units in stack
					Gdx.app.log(tag + "defendingUnitTakesLosses", " Allied stack Eliminated at: " + unitStack.getHexLocationAsString());
					stateEngine.getUnitLayer().getAlliedStacks().remove(unitStack.getHexLocationAsString());
					stateEngine.getHexLayer().getHex(unitStack.getHexLocationAsString()).setUnitStackInHex(null);
					stateEngine.getHexLayer().getHex(unitStack.getHexLocationAsString()).setUnitInHexNationality(UNITINHEXNATIONALITY.NONE);
					defenderCombatResultsText += "\n" + unit.getUnitName() + " destroyed";
				}
				
			} else {
				stateEngine.getUnitLayer().getAxisUnitsReplacementsNotYetAvailiable().add(unit);			
				if (unitStack == null || unitStack.getStackCount()==0 ) {
					Gdx.app.log(tag + "defendingUnitTakesLosses", " Axis stack Eliminated at: " + unitStack.getHexLocationAsString());
					stateEngine.getUnitLayer().getAxisStacks().remove(unitStack.getHexLocationAsString());
					stateEngine.getHexLayer().getHex(unitStack.getHexLocationAsString()).setUnitStackInHex(null);
					stateEngine.getHexLayer().getHex(unitStack.getHexLocationAsString()).setUnitInHexNationality(UNITINHEXNATIONALITY.NONE);
					defenderCombatResultsText += "\n" + unit.getUnitName() + " destroyed";
				}
			}
		}
	}
	
	/**
	 * Empties every attacking stack from the top down and sends each unit to its side's
	 * replacement pool. The stack's nationality comes from the last unit popped. A stack that
	 * starts empty keeps NONE and takes the Axis branch when its map entry is removed.
	 */
	private void attackerEliminated() {
		for (UnitStack unitStack : attackingStacks) {
			UNITINHEXNATIONALITY stackNationality = UNITINHEXNATIONALITY.NONE;
			while (unitStack.getStackCount() != 0) {
				Unit unit = unitStack.getTopUnitFromStack();
				unit.setNewReplacement(true); //available for replacement in next turn
				unit.setSelected(false);
				if (unit.getUnitNationality().equals("Allied")) {
					stackNationality = UNITINHEXNATIONALITY.ALLIED;
					stateEngine.getUnitLayer().getAlliedUnitsReplacementsNotYetAvailiable().add(unit);
					combatText += "Russian " + unit.getUnitName() + " destroyed";					
				} else {
					stackNationality = UNITINHEXNATIONALITY.AXIS;
					stateEngine.getUnitLayer().getAxisUnitsReplacementsNotYetAvailiable().add(unit);		
					combatText += "German " + unit.getUnitName() + " destroyed";	

				}
				unitStack.removeTopUnitFromStack();
			}
			if (stackNationality == UNITINHEXNATIONALITY.ALLIED){
				stateEngine.getUnitLayer().getAlliedStacks().remove(unitStack.getHexLocationAsString());
				stateEngine.getHexLayer().getHex(unitStack.getHexLocationAsString()).setUnitStackInHex(null);
				stateEngine.getHexLayer().getHex(unitStack.getHexLocationAsString()).setUnitInHexNationality(UNITINHEXNATIONALITY.NONE);
			} else {
				stateEngine.getUnitLayer().getAxisStacks().remove(unitStack.getHexLocationAsString());
				stateEngine.getHexLayer().getHex(unitStack.getHexLocationAsString()).setUnitStackInHex(null);
				stateEngine.getHexLayer().getHex(unitStack.getHexLocationAsString()).setUnitInHexNationality(UNITINHEXNATIONALITY.NONE);
			}
		}
	}
	
	/**
	 * Empties every defending stack into the replacement pools and clears each stack's map entry
	 * and hex. hexToAdvanceInto ends at the last stack's hex. The stacks stay in defendingStacks
	 * until resolveCombat clears the list.
	 */
	private void defenderEliminated() {
		for (UnitStack unitStack : defendingStacks) {
			hexToAdvanceInto = stateEngine.getHexLayer().getHex(unitStack.getHexLocationAsString());
			Gdx.app.log(tag + "defenderEliminated", " UnitStack at: " + unitStack.getHexLocationAsString());
			UNITINHEXNATIONALITY stackNationality = UNITINHEXNATIONALITY.NONE;
			while (unitStack.getStackCount() != 0) {
				Unit unit = unitStack.getTopUnitFromStack();
				unit.setNewReplacement(true); //available for replacement in next turn
				unit.setSelected(false);
				if (unit.getUnitNationality().equals("Allied")) {
					stackNationality = UNITINHEXNATIONALITY.ALLIED;
					stateEngine.getUnitLayer().getAlliedUnitsReplacementsNotYetAvailiable().add(unit);
					defenderCombatResultsText += "\n" + unit.getUnitName() + " destroyed";
				} else {
					stackNationality = UNITINHEXNATIONALITY.AXIS;
					stateEngine.getUnitLayer().getAxisUnitsReplacementsNotYetAvailiable().add(unit);
					defenderCombatResultsText += "\n" + unit.getUnitName() + " destroyed";
				}
				unitStack.removeTopUnitFromStack();
			}
			if (stackNationality == UNITINHEXNATIONALITY.ALLIED){
				stateEngine.getUnitLayer().getAlliedStacks().remove(unitStack.getHexLocationAsString());
				stateEngine.getHexLayer().getHex(unitStack.getHexLocationAsString()).setUnitStackInHex(null);
				stateEngine.getHexLayer().getHex(unitStack.getHexLocationAsString()).setUnitInHexNationality(UNITINHEXNATIONALITY.NONE);
			} else {
				stateEngine.getUnitLayer().getAxisStacks().remove(unitStack.getHexLocationAsString());
				stateEngine.getHexLayer().getHex(unitStack.getHexLocationAsString()).setUnitStackInHex(null);
				stateEngine.getHexLayer().getHex(unitStack.getHexLocationAsString()).setUnitInHexNationality(UNITINHEXNATIONALITY.NONE);
			}
		}
	}
	
	/**
	 * The hex comes from the unit's own row and column. Text lines here carry a side prefix and no
	 * leading newline, unlike the stack-based eliminations.
	 */
	private void unitEliminated(Unit unit) {	//used on single unit eliminations
		resetHex(unit);
		if (unit.getUnitNationality().equals("Allied")) {
			defenderCombatResultsText += "Russian " + unit.getUnitName() + " destroyed";
			stateEngine.getUnitLayer().getAlliedUnitsReplacementsNotYetAvailiable().add(unit);
		} else {
			defenderCombatResultsText += "German " + unit.getUnitName() + " destroyed";
			stateEngine.getUnitLayer().getAxisUnitsReplacementsNotYetAvailiable().add(unit);
		}
	}
	
	/**
	 * Nationality is read once from the stack, not per unit. Unlike defenderEliminated, units are
	 * not deselected here.
	 */
	private void defenderStackEliminated(UnitStack unitStack) {
		boolean allied = false;
		if (unitStack.getStackNationality().equals("Allied")) {
			allied = true;
		}
		while (unitStack.getStackCount() != 0) {
			Unit unit = unitStack.getTopUnitFromStack();
			unit.setNewReplacement(true); //available for replacement in next turn
			
			if (allied) {
				defenderCombatResultsText += "\n" + unit.getUnitName() + " destroyed";
				stateEngine.getUnitLayer().getAlliedUnitsReplacementsNotYetAvailiable().add(unit);
			} else {
				defenderCombatResultsText += "\n" + unit.getUnitName() + " destroyed";
				stateEngine.getUnitLayer().getAxisUnitsReplacementsNotYetAvailiable().add(unit);
			}
			unitStack.removeTopUnitFromStack();
		}
		if (allied){
			stateEngine.getUnitLayer().getAlliedStacks().remove(unitStack.getHexLocationAsString());	//now eliminate defending stack from HashMap
			Gdx.app.log(tag + "defenderStackEliminated: ", "Allied stack Eliminated at: " + unitStack.getHexLocationAsString());	
		}else {
			stateEngine.getUnitLayer().getAxisStacks().remove(unitStack.getHexLocationAsString());	//now eliminate defending stack from HashMap
			Gdx.app.log(tag + "defenderStackEliminated: ", "Axis stack Eliminated at: " + unitStack.getHexLocationAsString());	
		}
			
		defendingStacks.remove(unitStack.getHexLocationAsString());
		stateEngine.getHexLayer().getHex(unitStack.getHexLocationAsString()).setUnitStackInHex(null); //stack eliminated, remove from hex 
		stateEngine.getHexLayer().getHex(unitStack.getHexLocationAsString()).setUnitInHexNationality(UNITINHEXNATIONALITY.NONE);
		
	}
	
	/**
	 * Attacker counterpart of defenderStackEliminated, with lines going to
	 * attackerCombatResultsText.
	 */
	private void attackerStackEliminated(UnitStack unitStack) {
		boolean allied = false;
		if (unitStack.getStackNationality().equals("Allied")) {
			allied = true;
		}
		while (unitStack.getStackCount() != 0) {
			Unit unit = unitStack.getTopUnitFromStack();
			unit.setNewReplacement(true); //available for replacement in next turn
			if (allied) {
				attackerCombatResultsText += "\n" + unit.getUnitName() + " destroyed";
				stateEngine.getUnitLayer().getAlliedUnitsReplacementsNotYetAvailiable().add(unit);	
				
			} else {
				attackerCombatResultsText += "\n" + unit.getUnitName() + " destroyed";
				stateEngine.getUnitLayer().getAxisUnitsReplacementsNotYetAvailiable().add(unit);	
			}
			unitStack.removeTopUnitFromStack();
		}
		if (allied){
			stateEngine.getUnitLayer().getAlliedStacks().remove(unitStack.getHexLocationAsString());
			Gdx.app.log(tag + "attackerStackEliminated: ", "Allied stack Eliminated at: " + unitStack.getHexLocationAsString());
		}else {
			stateEngine.getUnitLayer().getAxisStacks().remove(unitStack.getHexLocationAsString());
			Gdx.app.log(tag + "attackerStackEliminated: ", "Axis stack Eliminated at: " + unitStack.getHexLocationAsString());
		}
		attackingStacks.remove(unitStack.getHexLocationAsString());
		stateEngine.getHexLayer().getHex(unitStack.getHexLocationAsString()).setUnitStackInHex(null); //stack eliminated, remove from hex also
		stateEngine.getHexLayer().getHex(unitStack.getHexLocationAsString()).setUnitInHexNationality(UNITINHEXNATIONALITY.NONE);
		
	}
	
	/**
	 * Candidate hexes are requested with the enemy nationality as the second argument. Returns
	 * true when the stack moved one hex. Returns false after eliminating the whole stack when no
	 * candidate exists, and defenderRetreats uses that to stop further passes.
	 */
	private boolean defenderRetreat(UnitStack unitStack) {
		boolean defenderRetreats = true;
		Hex	retreatFromHex = stateEngine.getHexLayer().getHex(unitStack.getHexLocationAsString());
		ArrayList<Hex> retreatHexes;
		if (unitStack.getStackNationality().equals("Axis")) {
			retreatHexes = stateEngine.getHexLayer().getAllPossibleRetreatHexes(retreatFromHex, UNITINHEXNATIONALITY.ALLIED);
		} else {
			retreatHexes = stateEngine.getHexLayer().getAllPossibleRetreatHexes(retreatFromHex, UNITINHEXNATIONALITY.AXIS);
		}
		
		Gdx.app.log(tag + "defenderRetreat", "retreatHexes.size: " + retreatHexes.size());
		
		if (retreatHexes.size() > 0) {
			// Always takes the last candidate, so for a given list order the retreat path is
			// deterministic, unlike attackerRetreat.
			Hex hex = retreatHexes.get(retreatHexes.size() -1);
			Gdx.app.log(tag + "defenderRetreat", "Retreat Hex " + hex.getRowColAsString());
			
			// The old hex is vacated before the stack's location changes, because retreatFromHex
			// was found from the old location.
			retreatFromHex.setUnitInHexNationality(UNITINHEXNATIONALITY.NONE);
			retreatFromHex.setUnitStackInHex(null);
			unitStack.setHexLocation(hex.getRow(), hex.getCol());
			
			hex.setUnitStackInHex(unitStack);	
			unitStack.setSelectedToDefend(false);
			if (unitStack.getStackNationality().equals("Axis")) {
				hex.setUnitInHexNationality(UNITINHEXNATIONALITY.AXIS);
				// The stack maps are keyed by the "row,col" string. The old key is removed and the
				// new one put so later lookups by hex find the moved stack.
				stateEngine.getUnitLayer().getAxisStacks().remove(retreatFromHex.getRowColAsString());
				stateEngine.getUnitLayer().getAxisStacks().put(hex.getRowColAsString(), unitStack);
			} else {
				hex.setUnitInHexNationality(UNITINHEXNATIONALITY.ALLIED);
				stateEngine.getUnitLayer().getAlliedStacks().remove(retreatFromHex.getRowColAsString());
				stateEngine.getUnitLayer().getAlliedStacks().put(hex.getRowColAsString(), unitStack);
			}
		} else { //eliminate unitStack
			defenderStackEliminated(unitStack);
			defenderRetreats = false;
		}
		
		return defenderRetreats;
		
	}
	
	/**
	 * Same candidate search as defenderRetreat, but the hex is picked at random: Math.random() *
	 * size gives index 0 to size - 1. The stack maps are not re-keyed here.
	 */
	private void attackerRetreat(UnitStack unitStack) {
		Hex	retreatFromHex = stateEngine.getHexLayer().getHex(unitStack.getHexLocationAsString());
		ArrayList<Hex> retreatHexes;
		if (unitStack.getStackNationality().equals("Axis")) {
			retreatHexes = stateEngine.getHexLayer().getAllPossibleRetreatHexes(retreatFromHex, UNITINHEXNATIONALITY.ALLIED);
		} else {
			retreatHexes = stateEngine.getHexLayer().getAllPossibleRetreatHexes(retreatFromHex, UNITINHEXNATIONALITY.AXIS);
		}
		if (retreatHexes.size() > 0) {
			int die = (int) (Math.random() * retreatHexes.size());
			Hex hex = retreatHexes.get(die);
			
			retreatFromHex.setUnitInHexNationality(UNITINHEXNATIONALITY.NONE);
			retreatFromHex.setUnitStackInHex(null);
			unitStack.setHexLocation(hex.getRow(), hex.getCol());

			hex.setUnitStackInHex(unitStack);
			if (unitStack.getStackNationality().equals("Axis")) {
				hex.setUnitInHexNationality(UNITINHEXNATIONALITY.ALLIED);
			} else {
				hex.setUnitInHexNationality(UNITINHEXNATIONALITY.AXIS);
			}
			stateEngine.getHexLayer().resetHexIsHighlightedForMovement(); //reset highlights and movement costs after the move
			stateEngine.getHexLayer().resetHexMovementCost();	
		} else { //eliminate unitStack
			attackerStackEliminated(unitStack);
		}
		
	}
	
	/**
	 * Eliminates each unit in attackingUnits one by one through unitEliminated; the list itself is
	 * left as is.
	 */
	private void attackerTakesLoses() {
		for (Unit unit : attackingUnits) {
			unitEliminated(unit);
		}	
	}

	/**
	 * Marks every still-listed stack on both sides as finished and empties both lists, ending the
	 * combat. Stacks already removed from a list by a loss result are not marked.
	 */
	public void combatFinished() {							//Once done, finish the attacking and defending stacks
		for (UnitStack unitStack : attackingStacks) {
			unitStack.moveFinished(true);
		}
		for (UnitStack unitStack : defendingStacks) {
			unitStack.moveFinished(true);
		}
		attackingStacks.clear();
		defendingStacks.clear();
	}
	
	/**
	 * Click handler for Axis combat selection. A first click on an eligible Axis stack adds it as
	 * an attacker. Further such clicks add more attackers. A click on an Allied stack next to all
	 * of them sets the defender and starts the attack. Any other click drops the whole selection.
	 */
	public void axisChooseCombat(int screenX, int screenY) {
		Hex hex = stateEngine.getHexLayer().getSelectedHexagonEdgeTop(screenX, screenY, stateEngine.getScreenMovement(), stateEngine.getCamera());
		if (hex != null) {
			// Attacker rules: an Axis stack that has not finished moving, is not already chosen,
			// and has a defender candidate in a neighbouring hex. The selected flag also prevents
			// adding the same stack twice.
			if ((hex.getUnitInHexNationality() == UNITINHEXNATIONALITY.AXIS) && (!hex.getUnitInHex().isFinishedMove()) && (!hex.getUnitStackInHex().isSelectedForAttack())
					&& stateEngine.getHexLayer().isStackInConnectingHexesEligibleDefender(hex)) {
				stateEngine.getCombat().setAttackingUnits(hex.getUnitStackInHex());
				hex.getUnitStackInHex().setSelectedForAttack(true); 				//highlight attacker if it has an eligible defender as neighbour
				Gdx.app.log(tag + "axisChooseCombat", "Unit Stack at " + hex.getUnitStackInHex().getHexLocationAsString() + " added to attack");
			} else if ((hex.getUnitInHexNationality() == UNITINHEXNATIONALITY.ALLIED) && (!hex.getUnitStackInHex().isSelectedForAttack()) && attackingStacks.size() > 0) {
				boolean allowableAttack = true;
				for (UnitStack attackStack : attackingStacks){
					// Every attacker must be adjacent to the clicked hex. Directions are recorded
					// on adjacent attackers even if a later attacker fails the test.
					if (!stateEngine.getHexLayer().isUnitInConnectingHexes(hex, stateEngine.getHexLayer().getHex(attackStack.getHexLocationAsString()))) {
						allowableAttack = false;
					} else {
						attackStack.setAttackDirection(hex.getAttackDirection());
					}
				}
				if (allowableAttack) {
				setDefendingStack(hex.getUnitStackInHex());
				hex.getUnitStackInHex().setSelectedToDefend(true);
				// Marks the player as attacking and runs one input update with 0 as its argument.
				stateEngine.setPlayerAttacking(true);
				stateEngine.getUserInput().update(0);
				} else {
					for (UnitStack attackStack : attackingStacks){
						attackStack.setSelectedForAttack(false);
					}
					attackingStacks.clear();
				}
			} else {
				for (UnitStack attackStack : attackingStacks){
					attackStack.setSelectedForAttack(false);
				}
				attackingStacks.clear();
			}
		}
	}
	
	/**
	 * Allied mirror of axisChooseCombat, with the Allied and Axis roles swapped.
	 */
	public void alliedChooseCombat(int screenX, int screenY) {
		Hex hex = stateEngine.getHexLayer().getSelectedHexagonEdgeTop(screenX, screenY, stateEngine.getScreenMovement(), stateEngine.getCamera());
		if (hex != null) {
			if ((hex.getUnitInHexNationality() == UNITINHEXNATIONALITY.ALLIED) && (!hex.getUnitInHex().isFinishedMove()) && (!hex.getUnitStackInHex().isSelectedForAttack())
					&& stateEngine.getHexLayer().isStackInConnectingHexesEligibleDefender(hex)) {
				stateEngine.getCombat().setAttackingUnits(hex.getUnitStackInHex());
				hex.getUnitStackInHex().setSelectedForAttack(true); 				//highlight attacking unitStack if it has an eligible defender as neighbour
				Gdx.app.log(tag + "alliedChooseCombat", "Unit Stack at " + hex.getUnitStackInHex().getHexLocationAsString() + " added to attack");
			} else if ((hex.getUnitInHexNationality() == UNITINHEXNATIONALITY.AXIS) && (!hex.getUnitStackInHex().isSelectedForAttack()) && attackingStacks.size() > 0) {
				boolean allowableAttack = true;
				for (UnitStack attackStack : attackingStacks){
					if (!stateEngine.getHexLayer().isUnitInConnectingHexes(hex, stateEngine.getHexLayer().getHex(attackStack.getHexLocationAsString()))) {
						allowableAttack = false;
					} else {
						attackStack.setAttackDirection(hex.getAttackDirection());
					}
				}
				if (allowableAttack) {
					setDefendingStack(hex.getUnitStackInHex());
					hex.getUnitStackInHex().setSelectedToDefend(true);
					stateEngine.setPlayerAttacking(true);
					stateEngine.getUserInput().update(0);
				} else {
					for (UnitStack attackStack : attackingStacks){
						attackStack.setSelectedForAttack(false);
					}
					attackingStacks.clear();
				}
			} else {
				for (UnitStack attackStack : attackingStacks){
					attackStack.setSelectedForAttack(false);
				}
				attackingStacks.clear();
			}
		}
	}

	/**
	 * Builds the same "row,col" key the hex layer uses elsewhere and empties that hex.
	 */
	private void resetHex(Unit unit) {
		final Hex hex = stateEngine.getHexLayer().getHex(unit.getRow() + "," + unit.getColumn());
		hex.setUnitInHexNationality(UNITINHEXNATIONALITY.NONE);
		hex.setUnitInHex(null);

	}

	/**
	 * Replaces the list with a new empty one.
	 */
	public void resetAttackingUnits() {
		attackingUnits = new ArrayList<Unit>();
	}

	/**
	 * Appends without a duplicate check; the choose methods only add defenders once the attack is
	 * valid.
	 */
	public void setDefendingStack(UnitStack defendingStack) {
		defendingStacks.add(defendingStack);

	}

	public void setAttackingUnits(Unit attackingUnit) {
		attackingUnits.add(attackingUnit);
	}
	
	/**
	 * Appends without a duplicate check; the choose methods prevent repeats with the
	 * selectedForAttack flag.
	 */
	public void setAttackingUnits(UnitStack unitStack) {
		attackingStacks.add(unitStack);
	}

	/**
	 * Returns the live list, so callers' changes affect this combat directly.
	 */
	public ArrayList<UnitStack> getDefendingStacks() {
		return defendingStacks;
	}
	
	/**
	 * Replaces the list by reference; later helpers act on the caller's list.
	 */
	public void setDefendingStacks(ArrayList<UnitStack> defendingStacks) {
		this.defendingStacks = defendingStacks;
	}

	public ArrayList<UnitStack> getAttackingStacks() {
		return attackingStacks;
	}

	/**
	 * Replaces the list by reference, as setDefendingStacks does.
	 */
	public void setAttackingStacks(ArrayList<UnitStack> attackingStacks) {
		this.attackingStacks = attackingStacks;
	}

	/**
	 * Can be null before any defender-displacing result, and can still hold a hex from an earlier
	 * combat.
	 */
	public Hex getHexToAdvanceInto() {
		return hexToAdvanceInto;
	}
	public String getCombatResultsText() {
		return combatResultsText;
	}
	public String getAttackerCombatResultsText() {
		return attackerCombatResultsText;
	}
	public String getDefenderCombatResultsText() {
		return defenderCombatResultsText;
	}
	public String getShiftedAttackOddsText() {
		return shiftedAttackOddsText;
	}
	public String getAttackOddsText() {
		return attackOddsText;
	}
	public String getCombatText() {
		return combatText;
	}
}
