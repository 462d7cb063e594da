package com.fensavan.moscow41;

import com.fensavan.moscow41.Hexes.Hex;
import org.junit.Test;

import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.*;

/** Jobs 6, 7, 8, 11, 13 and 14: units, stacks and trains walk their paths. */
public class MovementTest {

	private static Set<String> highlighted(StateEngine stateEngine) throws Exception {
		return Play.on(() -> {
			Set<String> hexes = new TreeSet<String>();
			for (Hex hex : stateEngine.getHexLayer().getHexes().values()) {
				if (hex.isHighlightForMovement()) {
					hexes.add(hex.getRowColAsString());
				}
			}
			return hexes;
		});
	}

	/** Job 6: a corps walks through a gap in the line into a Russian city, which turns German. */
	@Test
	public void germanUnitWalksToATappedHex() throws Exception {
		StateEngine stateEngine = Play.combatPhase();
		Play.next(stateEngine, 1);
		assertEquals(TurnSequence.AXIS_MOVEMENT, stateEngine.getTurnSequence());
		Unit unit = Play.hex(stateEngine, 7, 3).getUnitInHex();
		Play.tap(stateEngine, 7, 3);
		assertSame(unit, stateEngine.getSelectedUnit());
		assertTrue(highlighted(stateEngine).contains("7,5"));
		assertFalse(highlighted(stateEngine).contains("7,9"));
		Play.tap(stateEngine, 7, 9); // beyond its reach: the selection is dropped
		assertNull(stateEngine.getSelectedUnit());
		assertSame(unit, Play.hex(stateEngine, 7, 3).getUnitInHex());

		Play.tap(stateEngine, 7, 3);
		assertTrue(Play.hex(stateEngine, 7, 5).isCityAlliedOwned());
		Play.tap(stateEngine, 7, 5);
		assertEquals(TurnSequence.AXIS_MOVEMENT, stateEngine.getTurnSequence());
		assertSame(unit, stateEngine.getUnitLayer().getAxisStacks().get("7,5").getTopUnitFromStack());
		assertNull(stateEngine.getUnitLayer().getAxisStacks().get("7,3"));
		assertFalse(Play.hex(stateEngine, 7, 3).isUnitInHex());
		assertFalse(Play.hex(stateEngine, 7, 5).isCityAlliedOwned());
		// Entering the Russian zone of control ends its move.
		assertEquals(0f, unit.getUnitRemainingMovement(), 0f);
	}

	/** The path may pass the unit's own side: the corner hex is reached only through two corps. */
	@Test
	public void aPathPassesThroughOwnUnits() throws Exception {
		StateEngine stateEngine = Play.combatPhase();
		Play.next(stateEngine, 1);
		Play.move(stateEngine, 1, 3, 1, 0);
		Play.move(stateEngine, 3, 3, 0, 1);
		Unit panzer = Play.move(stateEngine, 2, 2, 2, 0).getTopUnitFromStack();
		Play.tap(stateEngine, 2, 0);
		assertTrue(highlighted(stateEngine).contains("0,0"));
		Play.tap(stateEngine, 0, 0);
		assertEquals(TurnSequence.AXIS_MOVEMENT, stateEngine.getTurnSequence());
		assertSame(panzer, Play.hex(stateEngine, 0, 0).getUnitInHex());
		assertEquals(4f, panzer.getUnitRemainingMovement(), 0f);
	}

	/** Job 7: a long press selects a whole stack, which moves, overruns, or is let go. */
	@Test
	public void germanStackMovesAndOverruns() throws Exception {
		StateEngine stateEngine = Play.combatPhase();
		Play.next(stateEngine, 1);
		UnitStack stack = Play.hex(stateEngine, 2, 2).getUnitStackInHex();
		Play.join(stateEngine, 4, 2, 2, 2); // set-up: the corps at 4,2 joins the panzer corps at 2,2
		assertEquals(2, stack.getStackCount());
		pressAndRelease(stateEngine, 3, 4); // a Russian stack is not the Germans' to move
		assertEquals(TurnSequence.AXIS_MOVEMENT, stateEngine.getTurnSequence());
		assertNull(stateEngine.getSelectedStack());
		Play.tap(stateEngine, 7, 3); // a unit's reach, shown first, gives way to the stack's
		pressAndRelease(stateEngine, 2, 2);
		assertEquals(TurnSequence.AXIS_STACK_MOVEMENT, stateEngine.getTurnSequence());
		assertSame(stack, stateEngine.getSelectedStack());
		assertTrue(highlighted(stateEngine).contains("2,1"));
		assertFalse(highlighted(stateEngine).contains("7,5"));
		Play.tap(stateEngine, 2, 1);
		assertEquals(TurnSequence.AXIS_MOVEMENT, stateEngine.getTurnSequence());
		assertSame(stack, stateEngine.getUnitLayer().getAxisStacks().get("2,1"));
		assertSame(stack, Play.hex(stateEngine, 2, 1).getUnitStackInHex());
		assertNull(Play.hex(stateEngine, 2, 2).getUnitStackInHex());

		// Overrun: the stack next to the Russian army fights it from where it stands.
		Play.move(stateEngine, 2, 1, 2, 3);
		pressAndRelease(stateEngine, 2, 3);
		assertTrue(highlighted(stateEngine).contains("3,4"));
		Play.tap(stateEngine, 3, 4);
		assertTrue(stateEngine.getCombatDetailsHud().isShowHud());
		assertTrue(stateEngine.getCombat().getAttackingStacks().isEmpty());
		assertTrue(stateEngine.getCombat().getDefendingStacks().isEmpty());
		assertEquals(TurnSequence.AXIS_MOVEMENT, stateEngine.getTurnSequence());

		// A tap on a hex that is not highlighted lets the stack go.
		Play.tap(stateEngine, 10, 13);
		pressAndRelease(stateEngine, 5, 3);
		assertEquals(TurnSequence.AXIS_STACK_MOVEMENT, stateEngine.getTurnSequence());
		Play.tap(stateEngine, 10, 13);
		assertEquals(TurnSequence.AXIS_MOVEMENT, stateEngine.getTurnSequence());
		assertNull(stateEngine.getSelectedStack());
	}

	/** A long press, then the release that ends it, as the gesture detector hands them on. */
	private static void pressAndRelease(StateEngine stateEngine, int row, int col) throws Exception {
		Play.run(() -> {
			stateEngine.getUserInput().longPress(Play.x(stateEngine, row, col), Play.y(stateEngine, row, col));
			stateEngine.getUserInput().touchUp(Play.x(stateEngine, row, col), Play.y(stateEngine, row, col), 0, 0);
		});
	}

	/** Job 8: in turn 2's panzer phase infantry stays put and a panzer corps moves. */
	@Test
	public void onlyArmourMovesInThePanzerPhase() throws Exception {
		StateEngine stateEngine = Play.combatPhase();
		Play.next(stateEngine, 6);
		Play.click(stateEngine, Play.CLOSE_POPUP);
		Play.next(stateEngine, 1);
		assertEquals(2, stateEngine.getGameTurn());
		assertEquals(TurnSequence.AXIS_PANZER_MOVEMENT, stateEngine.getTurnSequence());
		Play.tap(stateEngine, 3, 3);
		assertNull(stateEngine.getSelectedUnit());
		Unit panzer = Play.hex(stateEngine, 2, 2).getUnitInHex();
		Play.tap(stateEngine, 2, 2);
		assertSame(panzer, stateEngine.getSelectedUnit());
		Play.tap(stateEngine, 1, 1);
		assertEquals(TurnSequence.AXIS_PANZER_MOVEMENT, stateEngine.getTurnSequence());
		assertSame(panzer, stateEngine.getUnitLayer().getAxisStacks().get("1,1").getTopUnitFromStack());
		assertNull(Play.hex(stateEngine, 2, 2).getUnitStackInHex());
	}

	/** Job 11: an army rides the railway west through Moscow, up to the German zone of control. */
	@Test
	public void russianStackRidesTheRailway() throws Exception {
		StateEngine stateEngine = Play.combatPhase();
		Play.next(stateEngine, 3);
		assertEquals(TurnSequence.ALLIED_RAIL_MOVEMENT, stateEngine.getTurnSequence());
		UnitStack stack = Play.hex(stateEngine, 2, 12).getUnitStackInHex();
		Play.tap(stateEngine, 2, 12);
		assertTrue(Play.hex(stateEngine, 2, 5).isHighlightForRailMovement());
		assertFalse(Play.hex(stateEngine, 2, 4).isHighlightForRailMovement());
		assertFalse(Play.hex(stateEngine, 2, 1).isHighlightForRailMovement());
		assertFalse(Play.hex(stateEngine, 3, 12).isHighlightForRailMovement());
		Play.tap(stateEngine, 2, 5);
		assertEquals(TurnSequence.ALLIED_RAIL_MOVEMENT, stateEngine.getTurnSequence());
		assertSame(stack, stateEngine.getUnitLayer().getAlliedStacks().get("2,5"));
		assertSame(stack, Play.hex(stateEngine, 2, 5).getUnitStackInHex());
		assertNull(Play.hex(stateEngine, 2, 12).getUnitStackInHex());
		assertNotNull(Play.hex(stateEngine, 2, 10).getUnitStackInHex());

		// A stack selected and not moved is let go, with its rail reach, when the phase ends.
		Play.tap(stateEngine, 2, 5);
		assertTrue(Play.hex(stateEngine, 2, 9).isHighlightForRailMovement());
		Play.next(stateEngine, 1);
		assertNull(stateEngine.getSelectedStack());
		assertFalse(Play.hex(stateEngine, 2, 9).isHighlightForRailMovement());
	}

	/** Job 13: a Russian army crosses the river. */
	@Test
	public void russianUnitWalksToATappedHex() throws Exception {
		StateEngine stateEngine = Play.combatPhase();
		Play.next(stateEngine, 5);
		assertEquals(TurnSequence.ALLIED_MOVEMENT, stateEngine.getTurnSequence());
		Unit unit = Play.hex(stateEngine, 4, 6).getUnitInHex();
		Play.tap(stateEngine, 4, 6);
		assertTrue(highlighted(stateEngine).contains("4,7"));
		Play.tap(stateEngine, 4, 7);
		assertEquals(TurnSequence.ALLIED_MOVEMENT, stateEngine.getTurnSequence());
		assertSame(unit, stateEngine.getUnitLayer().getAlliedStacks().get("4,7").getTopUnitFromStack());
		assertNull(Play.hex(stateEngine, 4, 6).getUnitStackInHex());
		// One step, plus one for the river.
		assertEquals(2f, unit.getUnitRemainingMovement(), 0f);
	}

	/** Job 14: in the mud of turn 3 a unit reaches only its empty neighbours. */
	@Test
	public void mudLimitsAMoveToOneHex() throws Exception {
		StateEngine stateEngine = Play.combatPhase();
		stateEngine.setGameTurn(3);
		Play.next(stateEngine, 1);
		Play.tap(stateEngine, 7, 3);
		assertEquals(new TreeSet<String>(java.util.Arrays.asList("6,3", "7,2", "7,4", "8,3", "8,4")), highlighted(stateEngine));
		Play.tap(stateEngine, 7, 4);
		assertNotNull(stateEngine.getUnitLayer().getAxisStacks().get("7,4"));
	}
}
