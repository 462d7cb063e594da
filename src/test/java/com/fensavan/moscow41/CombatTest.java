package com.fensavan.moscow41;

import com.fensavan.moscow41.Hexes.Hex;
import org.junit.Test;

import static org.junit.Assert.*;

/** Jobs 3, 4 and 12, and the column shifts that every combat rests on. */
public class CombatTest {

	/** Job 3: one German stack attacks at 2:1; the counters end as the result text says. */
	@Test
	public void germanAttackIsSettledShownAndHidden() throws Exception {
		StateEngine stateEngine = Play.combatPhase();
		Unit attacker = Play.hex(stateEngine, 3, 3).getUnitInHex();
		UnitStack defender = Play.hex(stateEngine, 3, 4).getUnitStackInHex();
		Unit defenderUnit = defender.getTopUnitFromStack();
		Play.tap(stateEngine, 3, 3);
		assertEquals(1, stateEngine.getCombat().getAttackingStacks().size());
		Play.tap(stateEngine, 3, 4);

		Combat combat = stateEngine.getCombat();
		assertTrue(stateEngine.getCombatDetailsHud().isShowHud());
		assertEquals("2", combat.getAttackOddsText());
		String defenderText = combat.getDefenderCombatResultsText();
		String attackerText = combat.getAttackerCombatResultsText();
		if (defenderText.contains("retreats") && !defenderText.contains("losses")) {
			assertNull(Play.hex(stateEngine, 3, 4).getUnitStackInHex());
			assertNotEquals("3,4", defender.getHexLocationAsString());
		} else {
			assertSame(defender, Play.hex(stateEngine, 3, 4).getUnitStackInHex());
		}
		assertEquals(defenderText.contains("took losses") ? "h" : "f", defenderUnit.getUnitStrengthMarker());
		assertEquals(attackerText.contains("took losses") ? "h" : "f", attacker.getUnitStrengthMarker());
		assertEquals(attackerText.contains("Can Advance") ? TurnSequence.AXIS_ADVANCE_AFTER_COMBAT : TurnSequence.AXIS_COMBAT_SELECT_ATTACKS,
				stateEngine.getTurnSequence());
		if (attackerText.contains("Attack failed")) {
			assertEquals("", defenderText);
		}

		Play.tap(stateEngine, 10, 13);
		assertFalse(stateEngine.getCombatDetailsHud().isShowHud());
	}

	/** Three German stacks attack the army at 3,4 at 6:1, where every roll empties its hex. */
	private static StateEngine attackAtSixToOne() throws Exception {
		StateEngine stateEngine = Play.combatPhase();
		Play.move(stateEngine, 1, 3, 2, 3);
		Play.move(stateEngine, 2, 2, 2, 4);
		Play.tap(stateEngine, 3, 3);
		Play.tap(stateEngine, 2, 3);
		Play.tap(stateEngine, 2, 4);
		Play.tap(stateEngine, 3, 4);
		assertEquals("6", stateEngine.getCombat().getAttackOddsText());
		assertEquals(TurnSequence.AXIS_ADVANCE_AFTER_COMBAT, stateEngine.getTurnSequence());
		assertNull(Play.hex(stateEngine, 3, 4).getUnitStackInHex());
		assertTrue(Play.hex(stateEngine, 3, 4).isHighlightForMovement());
		Play.tap(stateEngine, 10, 13); // hides the combat details
		return stateEngine;
	}

	/** Job 4: an attacker advances into the emptied hex. */
	@Test
	public void germanAttackerAdvancesIntoTheEmptiedHex() throws Exception {
		StateEngine stateEngine = attackAtSixToOne();
		Unit advancing = Play.hex(stateEngine, 3, 3).getUnitInHex();
		Play.tap(stateEngine, 3, 3);
		Play.tap(stateEngine, 3, 4);
		assertEquals(TurnSequence.AXIS_COMBAT_SELECT_ATTACKS, stateEngine.getTurnSequence());
		assertSame(advancing, stateEngine.getUnitLayer().getAxisStacks().get("3,4").getTopUnitFromStack());
		assertEquals(Hex.UNITINHEXNATIONALITY.AXIS, Play.hex(stateEngine, 3, 4).getUnitInHexNationality());
		assertNull(Play.hex(stateEngine, 3, 3).getUnitStackInHex());
		assertTrue(stateEngine.getCombat().getAttackingStacks().isEmpty());
	}

	/** Ending the phase instead of advancing closes the combat: no attacker is left to advance. */
	@Test
	public void nextDuringAnAdvanceClosesTheCombat() throws Exception {
		StateEngine stateEngine = attackAtSixToOne();
		Play.next(stateEngine, 1);
		assertEquals(TurnSequence.AXIS_MOVEMENT, stateEngine.getTurnSequence());
		assertFalse(Play.hex(stateEngine, 3, 3).getUnitInHex().isAbleToAdvance());
		assertFalse(Play.hex(stateEngine, 3, 4).isHighlightForMovement());
		assertTrue(stateEngine.getCombat().getAttackingStacks().isEmpty());
	}

	/** Job 12: four Russian armies against a weakened corps at 4:1; a tap elsewhere ends the advance. */
	@Test
	public void russianAttackEmptiesTheGermanHex() throws Exception {
		StateEngine stateEngine = Play.combatPhase();
		Play.next(stateEngine, 4);
		assertEquals(TurnSequence.ALLIED_COMBAT_SELECT_ATTACKS, stateEngine.getTurnSequence());
		Play.run(() -> Play.hex(stateEngine, 3, 3).getUnitInHex().setUnitStrengthMarker("h"));
		Play.move(stateEngine, 1, 4, 2, 3);
		Play.move(stateEngine, 5, 4, 4, 4);
		Play.move(stateEngine, 9, 4, 4, 3);
		for (int[] hex : new int[][] {{3, 4}, {2, 3}, {4, 4}, {4, 3}}) {
			Play.tap(stateEngine, hex[0], hex[1]);
		}
		Play.tap(stateEngine, 3, 3);
		assertTrue(stateEngine.getCombatDetailsHud().isShowHud());
		assertEquals("4", stateEngine.getCombat().getAttackOddsText());
		assertEquals(TurnSequence.ALLIED_ADVANCE_AFTER_COMBAT, stateEngine.getTurnSequence());
		assertNull(Play.hex(stateEngine, 3, 3).getUnitStackInHex());

		Play.tap(stateEngine, 10, 13);
		Play.tap(stateEngine, 10, 13);
		assertEquals(TurnSequence.ALLIED_COMBAT_SELECT_ATTACKS, stateEngine.getTurnSequence());
		assertNull(Play.hex(stateEngine, 3, 3).getUnitStackInHex());
		assertTrue(stateEngine.getCombat().getAttackingStacks().isEmpty());
	}

	/** Job 3 at 1:1 against Moscow: an attacker loss falls on the attacker alone; the defender stays. */
	@Test
	public void attackerLossLeavesTheDefenderInPlace() throws Exception {
		for (int game = 0; game < 60; game++) {
			StateEngine stateEngine = Play.combatPhase();
			Unit attacker = Play.move(stateEngine, 3, 3, 2, 9).getTopUnitFromStack();
			UnitStack defender = Play.hex(stateEngine, 2, 10).getUnitStackInHex();
			Unit defenderUnit = defender.getTopUnitFromStack();
			assertEquals("2/1", attack(stateEngine, 2, 10, 2, 9));
			if (attacker.getUnitStrengthMarker().equals("h") && defenderUnit.getUnitStrengthMarker().equals("f")) {
				assertSame(defender, Play.hex(stateEngine, 2, 10).getUnitStackInHex());
				assertEquals("2,10", defender.getHexLocationAsString());
				assertEquals(TurnSequence.AXIS_COMBAT_SELECT_ATTACKS, stateEngine.getTurnSequence());
				return;
			}
		}
		fail("no attacker loss in 60 attacks at 1:1");
	}

	/**
	 * Job 3 at 4:1, two German stacks against a Russian one, each with a reduced counter on top: a
	 * loss takes the top counter; the unit under it stays on the map, in its hex or retreating, and
	 * no hex it holds is offered for an advance.
	 */
	@Test
	public void aLossTakesTheTopCounterAndTheUnitUnderItStays() throws Exception {
		boolean exchange = false, retreatWithLoss = false;
		for (int game = 0; game < 100 && !(exchange && retreatWithLoss); game++) {
			StateEngine stateEngine = Play.combatPhase();
			Play.move(stateEngine, 2, 2, 2, 4);
			Unit[] under = {Play.hex(stateEngine, 3, 3).getUnitInHex(), Play.hex(stateEngine, 2, 4).getUnitInHex()};
			Unit[] reduced = {Play.join(stateEngine, 1, 3, 3, 3), Play.join(stateEngine, 4, 2, 2, 4), Play.join(stateEngine, 1, 4, 3, 4)};
			Play.run(() -> {
				for (Unit unit : reduced) {
					unit.setUnitStrengthMarker("h");
				}
			});
			UnitStack[] attackers = {Play.hex(stateEngine, 3, 3).getUnitStackInHex(), Play.hex(stateEngine, 2, 4).getUnitStackInHex()};
			UnitStack defender = Play.hex(stateEngine, 3, 4).getUnitStackInHex();
			assertEquals("4/4", attack(stateEngine, 3, 4, 3, 3, 2, 4));

			if (stateEngine.getTurnSequence() == TurnSequence.AXIS_ADVANCE_AFTER_COMBAT) {
				assertNull(Play.hex(stateEngine, 3, 4).getUnitStackInHex());
			}
			if (defender.getStackCount() > 0) {
				assertSame(defender, stateEngine.getUnitLayer().getAlliedStacks().get(defender.getHexLocationAsString()));
				assertSame(defender, stateEngine.getHexLayer().getHex(defender.getHexLocationAsString()).getUnitStackInHex());
			}
			for (int i = 0; i < 2; i++) {
				if (stateEngine.getUnitLayer().getAxisUnitsReplacementsNotYetAvailiable().contains(reduced[i])) {
					assertSame(under[i], attackers[i].getTopUnitFromStack());
					assertEquals("f", under[i].getUnitStrengthMarker());
				}
			}
			String text = stateEngine.getCombat().getDefenderCombatResultsText();
			exchange |= text.contains("was destroyed");
			retreatWithLoss |= text.contains(" destroyed") && text.contains("retreats");
		}
		assertTrue(exchange && retreatWithLoss);
	}

	/** The column from the strengths and each shift, read before the die is rolled. */
	@Test
	public void terrainRiverAndMudShiftTheColumn() throws Exception {
		// Moscow: 8 against 4 is 2:1, shifted to 1:1.
		StateEngine stateEngine = Play.combatPhase();
		Play.move(stateEngine, 3, 3, 2, 9);
		assertEquals("2/1", attack(stateEngine, 2, 10, 2, 9));

		// Forest, and the column floored at 1:1 when a half-strength corps attacks.
		stateEngine = Play.combatPhase();
		Play.move(stateEngine, 3, 4, 4, 5);
		Play.move(stateEngine, 3, 3, 4, 4);
		assertEquals("2/1", attack(stateEngine, 4, 5, 4, 4));
		stateEngine = Play.combatPhase();
		Play.move(stateEngine, 3, 4, 4, 5);
		Play.move(stateEngine, 3, 3, 4, 4).getTopUnitFromStack().setUnitStrengthMarker("h");
		assertEquals("1/1", attack(stateEngine, 4, 5, 4, 4));

		// Entrenchments.
		stateEngine = Play.combatPhase();
		Play.move(stateEngine, 3, 4, 3, 9);
		Play.move(stateEngine, 3, 3, 3, 8);
		assertEquals("2/1", attack(stateEngine, 3, 9, 3, 8));

		// A river shifts only when every attacker crosses it.
		stateEngine = Play.combatPhase();
		Play.move(stateEngine, 3, 4, 5, 7);
		Play.move(stateEngine, 3, 3, 5, 6);
		assertEquals("2/1", attack(stateEngine, 5, 7, 5, 6));
		stateEngine = Play.combatPhase();
		Play.move(stateEngine, 3, 4, 5, 7);
		Play.move(stateEngine, 3, 3, 5, 6);
		Play.move(stateEngine, 1, 3, 4, 7);
		assertEquals("4/4", attack(stateEngine, 5, 7, 5, 6, 4, 7));

		// Mud halves the attack: 16 against 4 is 8 against 4.
		stateEngine = Play.combatPhase();
		stateEngine.setGameTurn(3);
		Play.move(stateEngine, 1, 3, 2, 4);
		assertEquals("2/2", attack(stateEngine, 3, 4, 3, 3, 2, 4));
	}

	/** Taps the attackers and then the defender; returns the odds column before and after shifts. */
	private String attack(StateEngine stateEngine, int row, int col, int... attackers) throws Exception {
		for (int i = 0; i < attackers.length; i += 2) {
			Play.tap(stateEngine, attackers[i], attackers[i + 1]);
		}
		Play.tap(stateEngine, row, col);
		assertTrue(stateEngine.getCombatDetailsHud().isShowHud());
		return stateEngine.getCombat().getAttackOddsText() + "/" + stateEngine.getCombat().getShiftedAttackOddsText();
	}
}
