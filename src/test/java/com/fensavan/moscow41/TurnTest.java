package com.fensavan.moscow41;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.fensavan.moscow41.Hexes.Hex;
import org.junit.Test;

import static org.junit.Assert.*;

/** Jobs 5, 9, 10 and 15 to 18: the turn, replacements, the end, the HUD toggles and the view. */
public class TurnTest {

	/** Job 5: the next button runs the phases in order, and the turn goes up after the Russians. */
	@Test
	public void nextRunsThePhasesOfATurn() throws Exception {
		StateEngine stateEngine = Play.combatPhase();
		String[] phases = {"German Movement Phase", "Russian Replacements Phase", "Russian Rail Movement Phase",
				"Russian Combat Phase", "Russian Movement Phase", "German Replacement Phase"};
		TurnSequence[] sequences = {TurnSequence.AXIS_MOVEMENT, TurnSequence.ALLIED_REPLACEMENTS, TurnSequence.ALLIED_RAIL_MOVEMENT,
				TurnSequence.ALLIED_COMBAT_SELECT_ATTACKS, TurnSequence.ALLIED_MOVEMENT, TurnSequence.AXIS_REPLACEMENTS};
		for (int i = 0; i < phases.length; i++) {
			Play.next(stateEngine, 1);
			assertEquals(phases[i], stateEngine.getPhaseText());
			assertEquals(sequences[i], stateEngine.getTurnSequence());
			assertEquals(i < 5 ? 1 : 2, stateEngine.getGameTurn());
		}
		assertTrue(stateEngine.getHud().getClosepopupbutton().isVisible());
		Play.next(stateEngine, 1); // no phase change while the pop-up shows
		assertEquals(TurnSequence.AXIS_REPLACEMENTS, stateEngine.getTurnSequence());
		Play.click(stateEngine, Play.CLOSE_POPUP);
		Play.next(stateEngine, 1);
		assertEquals("German Panzer Movement Phase", stateEngine.getPhaseText());
		Play.next(stateEngine, 1);
		assertEquals("German Combat Phase", stateEngine.getPhaseText());
	}

	/** Job 9: the German point raises a highlighted half-strength corps; then nothing more is placed. */
	@Test
	public void germanReplacementRaisesAUnit() throws Exception {
		StateEngine stateEngine = Play.combatPhase();
		Unit unit = Play.hex(stateEngine, 3, 3).getUnitInHex();
		Play.run(() -> unit.setUnitStrengthMarker("h"));
		Play.next(stateEngine, 6);
		Play.click(stateEngine, Play.CLOSE_POPUP);
		assertEquals(TurnSequence.AXIS_REPLACEMENTS, stateEngine.getTurnSequence());
		assertTrue(unit.isSelected());
		assertTrue(Play.hex(stateEngine, 5, 0).isReplacementUnitHex());
		assertFalse(Play.hex(stateEngine, 5, 1).isReplacementUnitHex());
		Play.tap(stateEngine, 3, 3);
		assertEquals("f", unit.getUnitStrengthMarker());
		assertEquals("No new replacements available", stateEngine.getPhaseText());
		Play.tap(stateEngine, 5, 0);
		assertNull(Play.hex(stateEngine, 5, 0).getUnitStackInHex());
		assertEquals(1, stateEngine.getUnitLayer().getAxisUnitsReplacementsNotYetAvailiable().size());
	}

	/** Job 10: the Russians place a waiting army on the east edge and raise a weakened one. */
	@Test
	public void russianReplacementsPlaceAndRaiseUnits() throws Exception {
		StateEngine stateEngine = Play.combatPhase();
		Unit weakened = Play.hex(stateEngine, 3, 4).getUnitInHex();
		Play.run(() -> weakened.setUnitStrengthMarker("h"));
		Play.next(stateEngine, 1);
		Play.tap(stateEngine, 7, 3); // a unit selected and left where it stands
		Play.next(stateEngine, 1);
		assertEquals(TurnSequence.ALLIED_REPLACEMENTS, stateEngine.getTurnSequence());
		assertTrue(Play.hex(stateEngine, 5, 13).isReplacementUnitHex());
		assertTrue(Play.hex(stateEngine, 7, 5).isReplacementUnitHex());
		assertFalse(Play.hex(stateEngine, 4, 8).isReplacementUnitHex());
		assertFalse(Play.hex(stateEngine, 5, 12).isReplacementUnitHex());
		Unit waiting = stateEngine.getUnitLayer().getAlliedUnitsReplacementsNotYetAvailiable().get(0);
		Play.tap(stateEngine, 5, 13);
		assertSame(waiting, stateEngine.getUnitLayer().getAlliedStacks().get("5,13").getTopUnitFromStack());
		assertEquals(Hex.UNITINHEXNATIONALITY.ALLIED, Play.hex(stateEngine, 5, 13).getUnitInHexNationality());
		assertTrue(weakened.isSelected());
		Play.tap(stateEngine, 3, 4);
		assertEquals("f", weakened.getUnitStrengthMarker());
		assertEquals("3 replacement points left", stateEngine.getPhaseText());
	}

	/** Job 15: after turn 7 the victory picture follows Moscow's owner; play again starts afresh. */
	@Test
	public void theGameEndsAfterTurnSevenByWhoHoldsMoscow() throws Exception {
		StateEngine stateEngine = Play.combatPhase();
		stateEngine.setGameTurn(7);
		Play.next(stateEngine, 6);
		assertEquals(8, stateEngine.getGameTurn());
		assertTrue(stateEngine.getHud().getStage().getActors().get(Play.PLAY_AGAIN).isVisible());
		assertTrue(stateEngine.getHud().getStage().getActors().get(Play.EXIT).isVisible());
		int centreX = Play.on(() -> com.badlogic.gdx.Gdx.graphics.getWidth() / 2);
		int centreY = Play.on(() -> com.badlogic.gdx.Gdx.graphics.getHeight() / 2);
		int russian = Play.pixel(centreX, centreY);
		Play.run(() -> Play.hex(stateEngine, 2, 10).setCityAlliedOwned(false));
		int german = Play.pixel(centreX, centreY);
		// The placeholder pictures: Russian victory is red, German victory grey.
		assertTrue((russian >>> 24) - (russian >>> 16 & 0xff) > 80);
		assertTrue(Math.abs((german >>> 24) - (german >>> 16 & 0xff)) < 20);

		Play.click(stateEngine, Play.PLAY_AGAIN);
		StateEngine fresh = ((GameScreen) Play.game.getScreen()).getStateEngine();
		assertNotSame(stateEngine, fresh);
		assertEquals(1, fresh.getGameTurn());
		assertEquals(TurnSequence.START, fresh.getTurnSequence());
		assertTrue(Play.hex(fresh, 2, 10).isCityAlliedOwned());
	}

	/** Job 16: each HUD toggle shows its layer and hides it on the next press. */
	@Test
	public void hudTogglesShowAndHideTheirLayers() throws Exception {
		StateEngine stateEngine = Play.combatPhase();
		int width = Play.on(() -> com.badlogic.gdx.Gdx.graphics.getWidth());
		int height = Play.on(() -> com.badlogic.gdx.Gdx.graphics.getHeight());
		int counterX = Play.x(stateEngine, 5, 3), counterY = Play.y(stateEngine, 5, 3);
		int map = Play.pixel(width / 2, height / 2), counter = Play.pixel(counterX, counterY);
		for (int button : new int[] {Play.INFO, Play.TARGET}) {
			Play.click(stateEngine, button);
			assertNotEquals(map, Play.pixel(width / 2, height / 2));
			assertTrue(stateEngine.getHud().isIgnoreTouchUp());
			Play.click(stateEngine, button);
			assertEquals(map, Play.pixel(width / 2, height / 2));
		}
		TiledMapTileLayer grid = (TiledMapTileLayer) stateEngine.getMapLayer().getTiledMap().getLayers().get(1);
		Play.click(stateEngine, Play.HEXES);
		assertTrue(grid.isVisible());
		Play.click(stateEngine, Play.HEXES);
		assertFalse(grid.isVisible());

		Play.click(stateEngine, Play.MAP);
		assertNotEquals(counter, Play.pixel(counterX, counterY));
		Play.click(stateEngine, Play.MAP);
		assertEquals(counter, Play.pixel(counterX, counterY));

		// Supply marks the hexes that the Russian supply trace reached in the Russian turn.
		Play.next(stateEngine, 2);
		assertTrue(stateEngine.isRussianTurn() && Play.hex(stateEngine, 6, 12).isInSupply());
		int supplyX = Play.x(stateEngine, 6, 12) - 64 + 35 + 10, supplyY = Play.y(stateEngine, 6, 12) + 56 - 28 - 10;
		int plain = Play.pixel(supplyX, supplyY);
		Play.click(stateEngine, Play.SUPPLY);
		assertNotEquals(plain, Play.pixel(supplyX, supplyY));
		Play.click(stateEngine, Play.SUPPLY);
		assertEquals(plain, Play.pixel(supplyX, supplyY));
	}

	/** Job 17: keys and drags scroll by a hex, clamped at the edge, and taps still find their hex. */
	@Test
	public void scrollingMovesTheViewWithinTheMap() throws Exception {
		StateEngine stateEngine = Play.combatPhase();
		float startY = stateEngine.getCameraVectorPosition().y;
		float screenY = stateEngine.getScreenMovement().y;
		Play.run(() -> stateEngine.getUserInput().keyDown(Input.Keys.DPAD_UP));
		assertEquals(startY + 112, stateEngine.getCameraVectorPosition().y, 0f);
		assertEquals(screenY - 112, stateEngine.getScreenMovement().y, 0f);
		for (int i = 0; i < 10; i++) {
			Play.run(() -> stateEngine.getUserInput().keyDown(Input.Keys.DPAD_UP));
		}
		float top = stateEngine.getCameraVectorPosition().y;
		Play.run(() -> stateEngine.getUserInput().keyDown(Input.Keys.DPAD_UP));
		assertEquals(top, stateEngine.getCameraVectorPosition().y, 0f);
		assertEquals(top, stateEngine.getCamera().position.y, 0f);

		// A drag down the screen by more than 50 pixels scrolls back a hex.
		Play.run(() -> {
			stateEngine.getUserInput().touchDown(500, 300, 0, 0);
			stateEngine.getUserInput().touchDragged(500, 240, 0);
			stateEngine.getUserInput().touchUp(500, 240, 0, 0);
		});
		assertEquals(top - 112, stateEngine.getCameraVectorPosition().y, 0f);

		Play.tap(stateEngine, 1, 3);
		assertSame(Play.hex(stateEngine, 1, 3).getUnitStackInHex(), stateEngine.getCombat().getAttackingStacks().get(0));

		// On a zoomed view, as on a phone, a key moves the screen by the view's step over the zoom,
		// as a drag does.
		Play.run(() -> stateEngine.getCamera().zoom = 0.5f);
		float cameraY = stateEngine.getCameraVectorPosition().y, movementY = stateEngine.getScreenMovement().y;
		Play.run(() -> stateEngine.getUserInput().keyDown(Input.Keys.DPAD_DOWN));
		assertEquals(cameraY - 112, stateEngine.getCameraVectorPosition().y, 0f);
		assertEquals(movementY + 224, stateEngine.getScreenMovement().y, 0f);
	}

	/** Job 18: key I colours the hexes by German influence, and the next press hides it. */
	@Test
	public void influenceMapShowsAndHides() throws Exception {
		StateEngine stateEngine = Play.combatPhase();
		Play.run(() -> stateEngine.getUserInput().keyDown(Input.Keys.I));
		assertTrue(stateEngine.getHexLayer().isShowGermanInfluenceMap());
		assertTrue(Play.hex(stateEngine, 3, 3).getGermanInfluence() > 0);
		assertTrue(Play.hex(stateEngine, 3, 2).getGermanInfluence() > 0);
		assertEquals(0, Play.hex(stateEngine, 5, 13).getGermanInfluence());
		int influence = Play.hex(stateEngine, 3, 3).getGermanInfluence();
		Play.run(() -> stateEngine.getUserInput().keyDown(Input.Keys.I));
		assertFalse(stateEngine.getHexLayer().isShowGermanInfluenceMap());
		Play.run(() -> stateEngine.getUserInput().keyDown(Input.Keys.I));
		assertEquals(influence, Play.hex(stateEngine, 3, 3).getGermanInfluence());

		// A lone corps adds its strength of 8 once to the hex it stands on.
		StateEngine lone = Play.combatPhase();
		Play.run(() -> lone.getUnitLayer().getAxisStacks().keySet().retainAll(java.util.Collections.singleton("3,3")));
		Play.run(() -> lone.getUserInput().keyDown(Input.Keys.I));
		assertEquals(8, Play.hex(lone, 3, 3).getGermanInfluence());
	}
}
