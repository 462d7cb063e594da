/*
 * Drives one game from the menu to its first combat phase through Play, checking the map, counters
 * and HUD that the program builds. Play.start captures the screen shown at launch before newGame
 * swaps it, and each Play step runs on the render thread followed by drawn frames, so the checks
 * read state the program has settled.
 */
package com.fensavan.moscow41;

import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.fensavan.moscow41.Hexes.Hex;
import org.junit.Test;

import static org.junit.Assert.*;

/** Jobs 1 and 2: the program opens on the menu, starts a game and closes the turn pop-up. */
public class StartTest {

	@Test
	public void startsOnTheMenuThenShowsTheGameAndClosesThePopUp() throws Exception {
		// Play.start does nothing if a game already runs in this JVM, so firstScreen is still the
		// launch screen whichever test ran first.
		Play.start();
		assertTrue(Play.firstScreen instanceof MenuScreen);
		StateEngine stateEngine = Play.newGame();
		assertTrue(Play.game.getScreen() instanceof GameScreen);
		assertEquals(154, stateEngine.getHexLayer().getHexes().size());
		assertTrue(stateEngine.getHud().getClosepopupbutton().isVisible());
		assertEquals(TurnSequence.START, stateEngine.getTurnSequence());
		// Layer 1 is the grid that the HEXES button toggles; it starts hidden.
		assertFalse(((TiledMapTileLayer) stateEngine.getMapLayer().getTiledMap().getLayers().get(1)).isVisible());

		// The map: Moscow, forest, a river edge and a rail edge, each where the map puts them.
		Hex moscow = Play.hex(stateEngine, 2, 10);
		assertTrue(moscow.isMoscow() && moscow.isCity() && moscow.isCityRussianOwned());
		assertTrue(Play.hex(stateEngine, 4, 5).isForest());
		assertEquals(2f, Play.hex(stateEngine, 4, 5).getMovementCost(), 0f);
		assertTrue(Play.hex(stateEngine, 3, 9).isFort());
		// A river edge is checked from both sides, as a move may cross it either way; the edge
		// between 5,5 and 5,6 has no river.
		assertTrue(stateEngine.getHexLayer().isCrossingRiver(Play.hex(stateEngine, 5, 6), Play.hex(stateEngine, 5, 7)));
		assertTrue(stateEngine.getHexLayer().isCrossingRiver(Play.hex(stateEngine, 5, 7), Play.hex(stateEngine, 5, 6)));
		assertFalse(stateEngine.getHexLayer().isCrossingRiver(Play.hex(stateEngine, 5, 5), Play.hex(stateEngine, 5, 6)));
		assertTrue(stateEngine.getHexLayer().isRailMovement(Play.hex(stateEngine, 2, 12), Play.hex(stateEngine, 2, 13)));
		assertTrue(stateEngine.getHexLayer().isRailMovement(Play.hex(stateEngine, 2, 13), Play.hex(stateEngine, 2, 12)));
		assertFalse(stateEngine.getHexLayer().isRailMovement(Play.hex(stateEngine, 2, 12), Play.hex(stateEngine, 3, 12)));

		// Both sides' counters stand on their hexes; the units off the board wait in their lists.
		for (UnitStack stack : stateEngine.getUnitLayer().getAxisStacks().values()) {
			// Each stack's "row,col" key must find a hex that holds that very stack, the link that
			// Play.move and Play.lift keep up by hand.
			Hex hex = stateEngine.getHexLayer().getHex(stack.getHexLocationAsString());
			assertSame(stack, hex.getUnitStackInHex());
			assertEquals(Hex.UNITINHEXNATIONALITY.AXIS, hex.getUnitInHexNationality());
		}
		for (UnitStack stack : stateEngine.getUnitLayer().getAlliedStacks().values()) {
			assertEquals(Hex.UNITINHEXNATIONALITY.ALLIED, stateEngine.getHexLayer().getHex(stack.getHexLocationAsString()).getUnitInHexNationality());
		}
		assertEquals(10, stateEngine.getUnitLayer().getAxisStacks().size());
		assertEquals(10, stateEngine.getUnitLayer().getAlliedStacks().size());
		assertEquals(1, stateEngine.getUnitLayer().getAxisUnitsReplacementsNotYetAvailiable().size());
		assertEquals(2, stateEngine.getUnitLayer().getAlliedUnitsReplacementsNotYetAvailiable().size());

		// Play.click presses through the HUD stage and then draws two frames, so the hidden button
		// and new phase show here.
		Play.click(stateEngine, Play.CLOSE_POPUP);
		assertFalse(stateEngine.getHud().getClosepopupbutton().isVisible());
		assertEquals("German Combat Phase", stateEngine.getPhaseText());
		assertEquals(TurnSequence.AXIS_COMBAT_SELECT_ATTACKS, stateEngine.getTurnSequence());
	}
}
