/*
 * Holds every counter on the map for both sides and draws them each frame. At construction, units
 * are loaded from XML into two maps of stacks keyed by "row,col" strings, and each placed stack is
 * also written into its Hex; units that arrive later go to waiting lists. On each update the
 * current TurnSequence of the shared StateEngine picks one move routine. That routine advances the
 * selected unit or stack one hex along the StateEngine path per call and, once the path is empty,
 * commits the stack maps, hex flags and next turn phase. All stacks are then drawn inside one
 * batch begin/end pair.
 */
package com.fensavan.moscow41;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.fensavan.moscow41.Hexes.Hex;

import com.badlogic.gdx.utils.SerializationException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Draws through its own update method, which takes the camera offset and camera from the caller;
 * none of the ScreenAdapter callbacks are overridden here.
 */
public class UnitLayer extends ScreenAdapter {
	private StateEngine stateEngine;
	private SpriteBatch batch;
	/**
	 * When true, update draws nothing and also runs no move step, so a move in progress waits
	 * until units are shown again.
	 */
	private boolean hideUnits;

	/**
	 * Log tag passed to Gdx.app.log by the move routines.
	 */
	private String tag = "UnitLayer";

	/**
	 * Stacks keyed by a row, comma, column string, the same form of key passed to HexLayer.getHex;
	 * each side has its own map, so one key holds at most one stack per side.
	 */
	private HashMap<String, UnitStack> axisStacks;
	private HashMap<String, UnitStack> alliedStacks;

	/**
	 * Replacement pools; nothing in this class adds to them, and other code reaches them through
	 * the getters.
	 */
	private ArrayList<Unit> alliedUnitsReplacements;
	private ArrayList<Unit> axisUnitsReplacements;

	/**
	 * Reinforcement pools split by type: units of type "armor" go to the first list and every
	 * other type to the second, as loadRussianReinforcementsFromXMLFile sorts them.
	 */
	private ArrayList<Unit> alliedArmourUnitsReinforcements;
	private ArrayList<Unit> alliedInfantryUnitsReinforcements;

	/**
	 * Units whose startsonboard value is not "true"; each carries the turn read from its
	 * firstturnonboard element.
	 */
	private ArrayList<Unit> axisUnitsReplacementsNotYetAvailiable;
	private ArrayList<Unit> alliedUnitsReplacementsNotYetAvailiable;

	/**
	 * Needs a StateEngine whose batch and HexLayer already exist, since the batch is cached here
	 * and both loaders look up hexes through getHexLayer. Axis units are loaded before Allied
	 * ones.
	 */
	public UnitLayer(StateEngine stateEngine) {
		this.stateEngine = stateEngine;
		batch = stateEngine.getBatch();
		axisStacks = new HashMap<String, UnitStack>();
		alliedStacks = new HashMap<String, UnitStack>();

		alliedUnitsReplacements = new ArrayList<Unit>();
		axisUnitsReplacements = new ArrayList<Unit>();
		alliedArmourUnitsReinforcements = new ArrayList<Unit>();
		alliedInfantryUnitsReinforcements = new ArrayList<Unit>();
		axisUnitsReplacementsNotYetAvailiable = new ArrayList<Unit>();
		alliedUnitsReplacementsNotYetAvailiable = new ArrayList<Unit>();

		loadAxisUnitsFromXMLFile("units/german/germanunits.xml");
		loadRussianUnitsFromXMLFile("units/russian/russianunits.xml");

	}

	/**
	 * Returns the live map rather than a copy, so changes made by callers show up in the next
	 * update's drawing.
	 */
	public HashMap<String, UnitStack> getAxisStacks() {
		return axisStacks;
	}

	public HashMap<String, UnitStack> getAlliedStacks() {
		return alliedStacks;
	}

	/**
	 * Called once per frame. Each if tests the phase afresh, because a move routine may switch the
	 * phase when its path runs out.
	 */
	public void update(Vector2 cameraOffSet, OrthographicCamera camera) {

		if (!hideUnits) {
			batch.begin();
			// A move routine advances one path step per call and sleeps 300 ms, so a four-hex move
			// spans four frames and at least 1.2 seconds.
			if (stateEngine.getTurnSequence() == TurnSequence.ALLIED_MOVEMENT_HEX_SELECTED) {
				moveAlliedUnit(cameraOffSet, camera);
			}

			// Tested again rather than merged with the block above: when moveAlliedUnit finishes,
			// it clears the selected unit and sets ALLIED_MOVEMENT, so this check keeps render
			// from being called on null.
			if (stateEngine.getTurnSequence() == TurnSequence.ALLIED_MOVEMENT_HEX_SELECTED) {
				stateEngine.getSelectedUnit().render(batch, cameraOffSet, camera);
			}

			if (stateEngine.getTurnSequence() == TurnSequence.ALLIED_RAIL_MOVEMENT_UNIT_SELECTED) {
				moveSovietRailUnit(cameraOffSet, camera);
				// The rail highlights are cleared on every frame of a rail move, including the
				// frame that finishes it.
				stateEngine.getHexLayer().resetHexIsHighlightedForRailMovement();
			}

			if (stateEngine.getTurnSequence() == TurnSequence.AXIS_MOVEMENT_HEX_SELECTED) {
				moveAxisUnit(cameraOffSet, camera);
			}

			if (stateEngine.getTurnSequence() == TurnSequence.AXIS_PANZER_MOVEMENT_HEX_SELECTED) {
				moveAxisPanzerUnit(cameraOffSet, camera);
			}

			if (stateEngine.getTurnSequence() == TurnSequence.AXIS_STACK_MOVEMENT_HEX_SELECTED) {
				moveAxisStack(cameraOffSet, camera);
			}

			// Same reasoning as for the Allied check: once moveAxisUnit finishes, the phase is
			// AXIS_MOVEMENT and the selected unit is null, so this render is skipped.
			if (stateEngine.getTurnSequence() == TurnSequence.AXIS_MOVEMENT_HEX_SELECTED) {
				stateEngine.getSelectedUnit().render(batch, cameraOffSet, camera);
			}

			if (stateEngine.getTurnSequence() == TurnSequence.AXIS_ADVANCE_AFTER_COMBAT_HEX_SELECTED) {
				moveAxisUnitAfterCombat(cameraOffSet, camera);

			}

			if (stateEngine.getTurnSequence() == TurnSequence.ALLIED_ADVANCE_AFTER_COMBAT_HEX_SELECTED) {
				moveAlliedUnitAfterCombat(cameraOffSet, camera);

			}
			// Allied stacks are drawn before Axis ones, so where counters overlap the Axis ones
			// appear on top.
			for (UnitStack unitStack : alliedStacks.values()) {
				unitStack.renderStack(batch, cameraOffSet, camera);
			}

			for (UnitStack unitStack : axisStacks.values()) {
				unitStack.renderStack(batch, cameraOffSet, camera);
			}
			batch.end();
		}
	}
	/**
	 * Moves the whole selected Allied stack along the path, one hex per call. On the last step it
	 * sets the stack's remaining movement to the destination hex's getCostMovementPointToReachHex
	 * value and moves the map entry from the old hex key to the new one. It then returns to
	 * ALLIED_RAIL_MOVEMENT; no city ownership or zone of control is checked here.
	 */
	private void moveSovietRailUnit(Vector2 cameraOffSet, OrthographicCamera camera) {
		Gdx.app.log(tag, "moveSovietRailUnit");
		// The path is consumed from its end: the last entry is the hex drawn this call and is
		// removed below, so the entry at index 0 is where the stack stops.
		Hex hex = stateEngine.getPath().getPath().get(stateEngine.getPath().getPath().size() - 1).getHex();
		UnitStack unitStack = stateEngine.getSelectedStack();
		unitStack.setHexLocation(hex.getRow(), hex.getCol());
		unitStack.renderStack(batch, cameraOffSet, camera);
		// pause between steps of the move
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Removed only after the step has been drawn and paused on, so each hex is shown before
		// the next call moves on.
		stateEngine.getPath().getPath().remove(stateEngine.getPath().getPath().size() - 1);

		// Finalising only when the path is empty means only the destination hex and the old hex
		// are rewritten; the hexes passed through keep their unit flags.
		if (stateEngine.getPath().getPath().size() == 0) {
			hex.setUnitInHexNationality(Hex.UNITINHEXNATIONALITY.ALLIED);
			unitStack.highlightAllUnitsInStack(false);
			unitStack.setUnitsInStackRemainingMovement(hex.getCostMovementPointToReachHex());
			hex.setUnitStackInHex(unitStack);
			stateEngine.setSelectedStack(null);
			//remove old stack from old hex
			stateEngine.getUnitLayer().getAlliedStacks().remove(stateEngine.getOldHex().getRowColAsString());
			// add unit stack to new hex
			stateEngine.getUnitLayer().getAlliedStacks().put(hex.getRowColAsString(),unitStack);

			stateEngine.getHexLayer().resetHexIsVisited();
			stateEngine.getHexLayer().resetHexIsHighlightedForMovement();
			stateEngine.getHexLayer().resetHexMovementCost();
			// The old hex is cleared without checking what remains there, because the whole stack
			// has left it.
			stateEngine.getOldHex().setUnitInHexNationality(Hex.UNITINHEXNATIONALITY.NONE);
			stateEngine.getOldHex().setUnitStackInHex(null);
			stateEngine.setTurnSequence(TurnSequence.ALLIED_RAIL_MOVEMENT);
		}
	}
	/**
	 * Axis counterpart of the stack move, committed the same way but ending in AXIS_MOVEMENT.
	 */
	private void moveAxisStack(Vector2 cameraOffSet, OrthographicCamera camera) {
		Gdx.app.log(tag, "moveAxisStack");
		Hex hex = stateEngine.getPath().getPath().get(stateEngine.getPath().getPath().size() - 1).getHex();
		// Runs on every step, so a city that is only passed through is also marked not
		// Allied-owned.
		if (hex.isCity()) {
			hex.setCityAlliedOwned(false);
		}
		UnitStack unitStack = stateEngine.getSelectedStack();
		unitStack.setHexLocation(hex.getRow(), hex.getCol());
		unitStack.renderStack(batch, cameraOffSet, camera);
		// pause between steps of the move
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		stateEngine.getPath().getPath().remove(stateEngine.getPath().getPath().size() - 1);

		if (stateEngine.getPath().getPath().size() == 0) {
			hex.setUnitInHexNationality(Hex.UNITINHEXNATIONALITY.AXIS);
			unitStack.highlightAllUnitsInStack(false);
			unitStack.setUnitsInStackRemainingMovement(hex.getCostMovementPointToReachHex());
			hex.setUnitStackInHex(unitStack);
			stateEngine.setSelectedStack(null);
			//remove old stack from old hex
			stateEngine.getUnitLayer().getAxisStacks().remove(stateEngine.getOldHex().getRowColAsString());
			// add unit stack to new hex
			stateEngine.getUnitLayer().getAxisStacks().put(hex.getRowColAsString(),unitStack);

			stateEngine.getHexLayer().resetHexIsVisited();
			stateEngine.getHexLayer().resetHexIsHighlightedForMovement();
			stateEngine.getHexLayer().resetHexMovementCost();
			stateEngine.getOldHex().setUnitInHexNationality(Hex.UNITINHEXNATIONALITY.NONE);
			stateEngine.getOldHex().setUnitStackInHex(null);
			// Hides the movement-range overlay once the stack has arrived.
			stateEngine.setTurnSequence(TurnSequence.AXIS_MOVEMENT);
			stateEngine.getHexLayer().setShowPossibleMovementHexes(false);
		}

	}
	/**
	 * Advance after combat for one Axis unit. It steps like moveAxisUnit, but on arrival the unit
	 * is also marked finishedMove, Combat.combatFinished is called and control returns to
	 * AXIS_COMBAT_SELECT_ATTACKS.
	 */
	private void moveAxisUnitAfterCombat(Vector2 cameraOffSet, OrthographicCamera camera) {
		Gdx.app.log(tag,"moveAxisUnitAfterCombat");
		Hex hex = stateEngine.getPath().getPath().get(stateEngine.getPath().getPath().size() - 1).getHex();
		if (hex.isCity()) {
			hex.setCityAlliedOwned(false);
		}
		Unit unit = stateEngine.getSelectedUnit();
		unit.setRow(hex.getRow());
		unit.setColumn(hex.getCol());
		// Row and column are written on every step, so when the path empties they already name the
		// destination and form the stack key below.
		unit.setMapPosition(hex.getRow(), hex.getCol(), 0);
		unit.render(batch, cameraOffSet, camera);
		// pause between steps of the move
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		stateEngine.getPath().getPath().remove(stateEngine.getPath().getPath().size() - 1);

		if (stateEngine.getPath().getPath().size() == 0) {
			// From here the move is committed. The stack key is row, comma, column: row 12 and
			// column 7 give "12,7". An existing stack under that key takes the unit; otherwise a
			// new stack is created, and only that branch links a stack into the hex.
			hex.setUnitInHexNationality(Hex.UNITINHEXNATIONALITY.AXIS);
			// add unit to unit stacks
			if (axisStacks.containsKey(unit.getRow() + "," + unit.getColumn())) {
				UnitStack stack = axisStacks.get(unit.getRow() + "," + unit.getColumn());
				stack.addUnitToStack(unit);
				// Marks the stack as changed; resetUnitStackHasChanged clears this flag on every
				// stack.
				axisStacks.get(unit.getRow() + "," + unit.getColumn()).setUnitsInStackChanged(true);
			} else {
				UnitStack stack = new UnitStack(unit.getRow(), unit.getColumn());
				stack.addUnitToStack(unit);
				axisStacks.put(unit.getRow() + "," + unit.getColumn(), stack);
				hex.setUnitStackInHex(stack);
				stack.setUnitsInStackChanged(true);
			}

			// Entering an Allied zone of control ends the unit's movement. Otherwise the cost to
			// reach the hex is subtracted: 6 points remaining and a cost of 4 leave 2.
			if (hex.getZoc() == Hex.ZOC.ALLIED) {
				unit.setUnitRemainingMovement(0f);
			} else {
				unit.setUnitRemainingMovement(
						unit.getUnitRemainingMovement() - hex.getCostMovementPointToReachHex());
			}
			unit.setSelected(false);
			unit.setFinishedMove(true);
			stateEngine.setSelectedUnit(null);

			stateEngine.getHexLayer().resetHexIsVisited();
			stateEngine.getHexLayer().resetHexIsHighlightedForMovement();
			stateEngine.getHexLayer().resetHexMovementCost();
			// The old hex keeps its nationality if units remain there, since only the selected
			// unit has left it.
			if (!stateEngine.getOldHex().isUnitInHex()) {
				stateEngine.getOldHex().setUnitInHexNationality(Hex.UNITINHEXNATIONALITY.NONE);
			}
			Gdx.app.log(tag, "AXIS_COMBAT_SELECT_ATTACKS");
			// combatFinished runs after the unit is placed in its new stack and before the phase
			// returns to attack selection.
			stateEngine.getCombat().combatFinished();
			stateEngine.setTurnSequence(TurnSequence.AXIS_COMBAT_SELECT_ATTACKS);
			stateEngine.getHexLayer().setShowPossibleMovementHexes(false);
		}

	}
	/**
	 * Allied mirror of moveAxisUnitAfterCombat. Cities stepped on become Allied-owned, an Axis
	 * zone of control zeroes movement, and control returns to ALLIED_COMBAT_SELECT_ATTACKS.
	 */
	private void moveAlliedUnitAfterCombat(Vector2 cameraOffSet, OrthographicCamera camera) {
		Gdx.app.log(tag,"moveAlliedUnitAfterCombat");
		Hex hex = stateEngine.getPath().getPath().get(stateEngine.getPath().getPath().size() - 1).getHex();
		if (hex.isCity()) {
			hex.setCityAlliedOwned(true);
		}
		Unit unit = stateEngine.getSelectedUnit();
		unit.setRow(hex.getRow());
		unit.setColumn(hex.getCol());
		unit.setMapPosition(hex.getRow(), hex.getCol(), 0);
		unit.render(batch, cameraOffSet, camera);
		// pause between steps of the move
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		stateEngine.getPath().getPath().remove(stateEngine.getPath().getPath().size() - 1);

		if (stateEngine.getPath().getPath().size() == 0) {
			hex.setUnitInHexNationality(Hex.UNITINHEXNATIONALITY.ALLIED);
			// add unit to unit stacks
			if (alliedStacks.containsKey(unit.getRow() + "," + unit.getColumn())) {
				UnitStack stack = alliedStacks.get(unit.getRow() + "," + unit.getColumn());
				stack.addUnitToStack(unit);
				alliedStacks.get(unit.getRow() + "," + unit.getColumn()).setUnitsInStackChanged(true);
			} else {
				UnitStack stack = new UnitStack(unit.getRow(), unit.getColumn());
				stack.addUnitToStack(unit);
				alliedStacks.put(unit.getRow() + "," + unit.getColumn(), stack);
				hex.setUnitStackInHex(stack);
				stack.setUnitsInStackChanged(true);
			}

			if (hex.getZoc() == Hex.ZOC.AXIS) {
				unit.setUnitRemainingMovement(0f);
			} else {
				unit.setUnitRemainingMovement(
						unit.getUnitRemainingMovement() - hex.getCostMovementPointToReachHex());
			}
			unit.setSelected(false);
			unit.setFinishedMove(true);
			stateEngine.setSelectedUnit(null);

			stateEngine.getHexLayer().resetHexIsVisited();
			stateEngine.getHexLayer().resetHexIsHighlightedForMovement();
			stateEngine.getHexLayer().resetHexMovementCost();
			if (!stateEngine.getOldHex().isUnitInHex()) {
				stateEngine.getOldHex().setUnitInHexNationality(Hex.UNITINHEXNATIONALITY.NONE);
			}
			Gdx.app.log(tag, "ALLIED_COMBAT_SELECT_ATTACKS");
			stateEngine.getCombat().combatFinished();
			stateEngine.setTurnSequence(TurnSequence.ALLIED_COMBAT_SELECT_ATTACKS);
			stateEngine.getHexLayer().setShowPossibleMovementHexes(false);
		}

	}

	/**
	 * Ordinary move of one Axis unit, one hex per call. On arrival the unit joins or founds the
	 * stack at its destination key, its movement is charged, and the selection and hex highlights
	 * are cleared. The phase then goes back to AXIS_MOVEMENT. The unit is not marked finishedMove
	 * here, unlike in the after-combat routines.
	 */
	private void moveAxisUnit(Vector2 cameraOffSet, OrthographicCamera camera) {
		Gdx.app.log(tag,"moveAxisUnit");
		Hex hex = stateEngine.getPath().getPath().get(stateEngine.getPath().getPath().size() - 1).getHex();
		if (hex.isCity()) {
			hex.setCityAlliedOwned(false);
		}
		Unit unit = stateEngine.getSelectedUnit();
		unit.setRow(hex.getRow());
		unit.setColumn(hex.getCol());
		unit.setMapPosition(hex.getRow(), hex.getCol(), 0);
		unit.render(batch, cameraOffSet, camera);
		// pause between steps of the move
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		stateEngine.getPath().getPath().remove(stateEngine.getPath().getPath().size() - 1);

		if (stateEngine.getPath().getPath().size() == 0) {
			hex.setUnitInHexNationality(Hex.UNITINHEXNATIONALITY.AXIS);
			// add unit to unit stacks
			if (axisStacks.containsKey(unit.getRow() + "," + unit.getColumn())) {
				UnitStack stack = axisStacks.get(unit.getRow() + "," + unit.getColumn());
				stack.addUnitToStack(unit);
				axisStacks.get(unit.getRow() + "," + unit.getColumn()).setUnitsInStackChanged(true);
			} else {
				UnitStack stack = new UnitStack(unit.getRow(), unit.getColumn());
				stack.addUnitToStack(unit);
				axisStacks.put(unit.getRow() + "," + unit.getColumn(), stack);
				hex.setUnitStackInHex(stack);
				stack.setUnitsInStackChanged(true);
			}

			if (hex.getZoc() == Hex.ZOC.ALLIED) {
				unit.setUnitRemainingMovement(0f);
			} else {
				unit.setUnitRemainingMovement(
						unit.getUnitRemainingMovement() - hex.getCostMovementPointToReachHex());
			}
			unit.setSelected(false);
			stateEngine.setSelectedUnit(null);

			stateEngine.getHexLayer().resetHexIsVisited();
			stateEngine.getHexLayer().resetHexIsHighlightedForMovement();
			stateEngine.getHexLayer().resetHexMovementCost();
			if (!stateEngine.getOldHex().isUnitInHex()) {
				stateEngine.getOldHex().setUnitInHexNationality(Hex.UNITINHEXNATIONALITY.NONE);
			}
			stateEngine.setTurnSequence(TurnSequence.AXIS_MOVEMENT);
			stateEngine.getHexLayer().setShowPossibleMovementHexes(false);
		}

	}

	/**
	 * Same steps as moveAxisUnit, without the log line, but it returns to AXIS_PANZER_MOVEMENT so
	 * that phase can go on with another unit.
	 */
	private void moveAxisPanzerUnit(Vector2 cameraOffSet, OrthographicCamera camera) {
		Hex hex = stateEngine.getPath().getPath().get(stateEngine.getPath().getPath().size() - 1).getHex();
		if (hex.isCity()) {
			hex.setCityAlliedOwned(false);
		}
		Unit unit = stateEngine.getSelectedUnit();
		unit.setRow(hex.getRow());
		unit.setColumn(hex.getCol());
		unit.setMapPosition(hex.getRow(), hex.getCol(), 0);
		unit.render(batch, cameraOffSet, camera);
		// pause between steps of the move
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		stateEngine.getPath().getPath().remove(stateEngine.getPath().getPath().size() - 1);

		if (stateEngine.getPath().getPath().size() == 0) {
			hex.setUnitInHexNationality(Hex.UNITINHEXNATIONALITY.AXIS);
			// add unit to unit stacks
			if (axisStacks.containsKey(unit.getRow() + "," + unit.getColumn())) {
				UnitStack stack = axisStacks.get(unit.getRow() + "," + unit.getColumn());
				stack.addUnitToStack(unit);
				axisStacks.get(unit.getRow() + "," + unit.getColumn()).setUnitsInStackChanged(true);
			} else {
				UnitStack stack = new UnitStack(unit.getRow(), unit.getColumn());
				stack.addUnitToStack(unit);
				axisStacks.put(unit.getRow() + "," + unit.getColumn(), stack);
				hex.setUnitStackInHex(stack);
				stack.setUnitsInStackChanged(true);
			}
			if (hex.getZoc() == Hex.ZOC.ALLIED) {
				unit.setUnitRemainingMovement(0f);
			} else {
				unit.setUnitRemainingMovement(
						unit.getUnitRemainingMovement() - hex.getCostMovementPointToReachHex());
			}
			unit.setSelected(false);
			stateEngine.setSelectedUnit(null);

			stateEngine.getHexLayer().resetHexIsVisited();
			stateEngine.getHexLayer().resetHexIsHighlightedForMovement();
			stateEngine.getHexLayer().resetHexMovementCost();
			if (!stateEngine.getOldHex().isUnitInHex()) {
				stateEngine.getOldHex().setUnitInHexNationality(Hex.UNITINHEXNATIONALITY.NONE);
			}

			stateEngine.setTurnSequence(TurnSequence.AXIS_PANZER_MOVEMENT);
			stateEngine.getHexLayer().setShowPossibleMovementHexes(false);
		}

	}

	/**
	 * Allied single-unit move. Cities stepped on become Allied-owned, an Axis zone of control
	 * zeroes movement, and the phase returns to ALLIED_MOVEMENT. Joining a stack here sets no
	 * changed flag, and the movement overlay setting is left as it is.
	 */
	private void moveAlliedUnit(Vector2 cameraOffSet, OrthographicCamera camera) {
		Hex hex = stateEngine.getPath().getPath().get(stateEngine.getPath().getPath().size() - 1).getHex();
		if (hex.isCity()) {
			hex.setCityAlliedOwned(true);
		}
		Unit unit = stateEngine.getSelectedUnit();
		unit.setRow(hex.getRow());
		unit.setColumn(hex.getCol());
		unit.setMapPosition(hex.getRow(), hex.getCol(), 0);
		unit.render(batch, cameraOffSet, camera);
		// pause between steps of the move
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		stateEngine.getPath().getPath().remove(stateEngine.getPath().getPath().size() - 1);

		if (stateEngine.getPath().getPath().size() == 0) {
			hex.setUnitInHexNationality(Hex.UNITINHEXNATIONALITY.ALLIED);
			// add unit to unit stacks
			if (alliedStacks.containsKey(unit.getRow() + "," + unit.getColumn())) {
				UnitStack stack = alliedStacks.get(unit.getRow() + "," + unit.getColumn());
				stack.addUnitToStack(unit);
			} else {
				UnitStack stack = new UnitStack(unit.getRow(), unit.getColumn());
				stack.addUnitToStack(unit);
				alliedStacks.put(unit.getRow() + "," + unit.getColumn(), stack);
				hex.setUnitStackInHex(stack);
			}

			if (hex.getZoc() == Hex.ZOC.AXIS) {
				unit.setUnitRemainingMovement(0f);
			} else {
				unit.setUnitRemainingMovement(
						unit.getUnitRemainingMovement() - hex.getCostMovementPointToReachHex());
			}
			unit.setSelected(false);

			stateEngine.setSelectedUnit(null);

			stateEngine.getHexLayer().resetHexIsVisited();
			stateEngine.getHexLayer().resetHexIsHighlightedForMovement();
			stateEngine.getHexLayer().resetHexMovementCost();
			if (!stateEngine.getOldHex().isUnitInHex()) {
				stateEngine.getOldHex().setUnitInHexNationality(Hex.UNITINHEXNATIONALITY.NONE);
			}

			stateEngine.setTurnSequence(TurnSequence.ALLIED_MOVEMENT);
		}

	}

	/**
	 * Builds a Unit from each unit element of the XML file. Units flagged to start on board join
	 * the stack at their row/column key, and that hex is marked Axis and pointed at the stack. The
	 * rest wait in the not-yet-available list with their turn of appearance.
	 */
	private void loadAxisUnitsFromXMLFile(String file) {

		FileHandle fileHandle = Gdx.files.internal(file);

		try {
			XmlReader reader = new XmlReader();
			XmlReader.Element config = reader.parse(fileHandle);
			Array<XmlReader.Element> items = config.getChildrenByName("unit");
			for (XmlReader.Element child : items) {
				Unit unit = new Unit(child, "Axis");
				// Aircraft units get a second pair of textures from the Axis asset map, under the
				// keys "ac" and "ach".
				if (unit.getUnitType().equals("aircraft")) {
					unit.setAlternativeGraphics(AssetLoader.instance.axisUnitAssets.axisUnit.get("ac"),
							AssetLoader.instance.axisUnitAssets.axisUnit.get("ach"));
				}
				// The comparison is on the string value, so anything other than exactly "true"
				// counts as not starting on board.
				if (child.getChildByName("startsonboard").getAttribute("value").equals("true")) {
					if (axisStacks.containsKey(unit.getRow() + "," + unit.getColumn())) {
						UnitStack stack = axisStacks.get(unit.getRow() + "," + unit.getColumn());
						stack.addUnitToStack(unit);
					} else {
						UnitStack stack = new UnitStack(unit.getRow(), unit.getColumn());
						stack.addUnitToStack(unit);
						axisStacks.put(unit.getRow() + "," + unit.getColumn(), stack);
					}

					Hex hex = stateEngine.getHexLayer().getHex(unit.getRow() + "," + unit.getColumn());
					hex.setUnitInHexNationality(Hex.UNITINHEXNATIONALITY.AXIS);
					// The hex takes the stack from the map after the add, so a second unit on the
					// same hex leaves the hex pointing at the same, now larger, stack.
					hex.setUnitStackInHex(axisStacks.get(unit.getRow() + "," + unit.getColumn()));
				} else {
					// not on board at start: held back until its turn of appearance
					unit.setTurnAppearance(Integer.parseInt(child.getChildByName("firstturnonboard").getAttribute("value")));
					axisUnitsReplacementsNotYetAvailiable.add(unit);
				}

			}
		} catch (SerializationException e) {
			// Only XML read and parse errors are caught, and units built before the error stay
			// loaded. A bad number in firstturnonboard throws NumberFormatException out of the
			// constructor instead.
			e.printStackTrace();
		}
	}

	/**
	 * Allied version of the Axis loader, with the same placement and waiting-list rules but no
	 * aircraft texture swap.
	 */
	private void loadRussianUnitsFromXMLFile(String file) {
		FileHandle fileHandle = Gdx.files.internal(file);
		try {
			XmlReader reader = new XmlReader();
			XmlReader.Element config = reader.parse(fileHandle);
			Array<XmlReader.Element> items = config.getChildrenByName("unit");
			for (XmlReader.Element child : items) {
				Unit unit = new Unit(child, "Allied");

				if (child.getChildByName("startsonboard").getAttribute("value").equals("true")) {

					if (alliedStacks.containsKey(unit.getRow() + "," + unit.getColumn())) {
						UnitStack stack = alliedStacks.get(unit.getRow() + "," + unit.getColumn());
						stack.addUnitToStack(unit);
					} else {
						UnitStack stack = new UnitStack(unit.getRow(), unit.getColumn());
						stack.addUnitToStack(unit);
						alliedStacks.put(unit.getRow() + "," + unit.getColumn(), stack);
					}
					Hex hex = stateEngine.getHexLayer().getHex(unit.getRow() + "," + unit.getColumn());
					hex.setUnitInHexNationality(Hex.UNITINHEXNATIONALITY.ALLIED);
					hex.setUnitStackInHex(alliedStacks.get(unit.getRow() + "," + unit.getColumn()));

				} else {
					// not on board at start: held back until its turn of appearance
					unit.setTurnAppearance(Integer.parseInt(child.getChildByName("firstturnonboard").getAttribute("value")));
					alliedUnitsReplacementsNotYetAvailiable.add(unit);
				}

			}
		} catch (SerializationException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Works in two passes. The first sorts every unit in the given file into the armor or infantry
	 * pool by type. The second reads russianunits.xml and, for each unit element, draws as many
	 * random units from each pool as its infantry and armor values ask for, placing them at the
	 * row and column given on those child elements.
	 */
	private void loadRussianReinforcementsFromXMLFile(String file) {
		FileHandle fileHandle = Gdx.files.internal(file);

		try {
			XmlReader reader = new XmlReader();
			XmlReader.Element config = reader.parse(fileHandle);
			Array<XmlReader.Element> items = config.getChildrenByName("unit");
			for (XmlReader.Element child : items) {
				Unit unit = new Unit(child, "Allied");
				if (unit.getUnitType().equals("armor")) {
					alliedArmourUnitsReinforcements.add(unit);
				} else {
					alliedInfantryUnitsReinforcements.add(unit);
				}
			}
		} catch (SerializationException e) {
			e.printStackTrace();
		}
		fileHandle = Gdx.files.internal("units/russian/russianunits.xml");
		try {
			XmlReader reader = new XmlReader();
			XmlReader.Element config = reader.parse(fileHandle);
			Array<XmlReader.Element> items = config.getChildrenByName("unit");
			for (XmlReader.Element child : items) {
				// Counts down from the requested number, so a value of 0 draws nothing. Each draw
				// removes the unit, and a pool with fewer units than requested reaches nextInt(0,
				// 0), which throws IllegalArgumentException.
				int numberOfInf = Integer.parseInt(child.getChildByName("infantry").getAttribute("value"));
				for (int i = numberOfInf; i > 0; i--) {
					// nextInt(0, size) draws an index from 0 to size - 1, so any unit in the pool
					// can be drawn.
					int index = ThreadLocalRandom.current().nextInt(0, getAlliedInfantryUnitsReinforcements().size());
					Unit unit = getAlliedInfantryUnitsReinforcements().remove(index);
					// Every unit drawn for one element goes to the same hex: an infantry value of
					// 3 at row 5, column 9 puts three units into the stack keyed "5,9".
					unit.setRow(Integer.parseInt(child.getChildByName("infantry").getAttribute("row")));
					unit.setColumn(Integer.parseInt(child.getChildByName("infantry").getAttribute("column")));
					if (alliedStacks.containsKey(unit.getRow() + "," + unit.getColumn())) {
						UnitStack stack = alliedStacks.get(unit.getRow() + "," + unit.getColumn());
						stack.addUnitToStack(unit);
					} else {
						UnitStack stack = new UnitStack(unit.getRow(), unit.getColumn());
						stack.addUnitToStack(unit);
						alliedStacks.put(unit.getRow() + "," + unit.getColumn(), stack);
					}
					final Hex hex = stateEngine.getHexLayer().getHex(unit.getRow() + "," + unit.getColumn());
					hex.setUnitInHexNationality(Hex.UNITINHEXNATIONALITY.ALLIED);
					hex.setUnitStackInHex(alliedStacks.get(unit.getRow() + "," + unit.getColumn()));
				}
				int numberOfArm = Integer.parseInt(child.getChildByName("armor").getAttribute("value"));
				for (int i = numberOfArm; i > 0; i--) {
					// Draws from the armor pool the same way, removing each unit it places.
					int index = ThreadLocalRandom.current().nextInt(0, getAlliedArmorUnitsReinforcements().size());
					Unit unit = getAlliedArmorUnitsReinforcements().remove(index);
					unit.setRow(Integer.parseInt(child.getChildByName("armor").getAttribute("row")));
					unit.setColumn(Integer.parseInt(child.getChildByName("armor").getAttribute("column")));
					if (alliedStacks.containsKey(unit.getRow() + "," + unit.getColumn())) {
						UnitStack stack = alliedStacks.get(unit.getRow() + "," + unit.getColumn());
						stack.addUnitToStack(unit);
					} else {
						UnitStack stack = new UnitStack(unit.getRow(), unit.getColumn());
						stack.addUnitToStack(unit);
						alliedStacks.put(unit.getRow() + "," + unit.getColumn(), stack);
					}
					final Hex hex = stateEngine.getHexLayer().getHex(unit.getRow() + "," + unit.getColumn());
					hex.setUnitInHexNationality(Hex.UNITINHEXNATIONALITY.ALLIED);
					hex.setUnitStackInHex(alliedStacks.get(unit.getRow() + "," + unit.getColumn()));
				}
			}
		} catch (SerializationException e) {
			e.printStackTrace();
		}
	}




	/**
	 * Clears movement highlights and the move-finished flag on every stack of both sides, ready
	 * for a new movement phase.
	 */
	public void resetHighlightForMovement() {
		for (UnitStack unitStack : alliedStacks.values()) {
			unitStack.resetUnitsHighlightForMovement();
			unitStack.moveFinished(false);
		}
		for (UnitStack unitStack : axisStacks.values()) {
			unitStack.resetUnitsHighlightForMovement();
			unitStack.moveFinished(false);
		}
	}

	/**
	 * Loop through all Axis units and determine if they are in supply
	 */
	public void setAxisInSupply() {

		// Passes each stack's hex key together with the opposing side's nationality to
		// checkUnitInSupplyHexes, and applies the result through setUnitsInSupply.
		for (UnitStack unitStack : axisStacks.values()) {
			if (stateEngine.getHexLayer().checkUnitInSupplyHexes(unitStack.getHexLocationAsString(), Hex.UNITINHEXNATIONALITY.ALLIED)) {
				unitStack.setUnitsInSupply(true);
			} else {
				unitStack.setUnitsInSupply(false);
			}
		}
	}

	/**
	 * Loop through all Allied units and determine if they are in supply
	 */
	public void setAlliedInSupply() {
		// Same check for Allied stacks, passing Axis as the opposing nationality.
		for (UnitStack unitStack : alliedStacks.values()) {
			if (stateEngine.getHexLayer().checkUnitInSupplyHexes(unitStack.getHexLocationAsString(), Hex.UNITINHEXNATIONALITY.AXIS)) {
				unitStack.setUnitsInSupply(true);
			} else {
				unitStack.setUnitsInSupply(false);

			}
		}
	}

	/**
	 * Restores movement points on every stack of both sides.
	 */
	public void resetUnitRemainingMovementPoints() {
		for (UnitStack unitStack : alliedStacks.values()) {
			unitStack.resetUnitsRemainingMovementPoints();
		}
		for (UnitStack unitStack : axisStacks.values()) {
			unitStack.resetUnitsRemainingMovementPoints();
		}
	}

	public void resetNewReplacementUnit() {
		for (UnitStack unitStack : alliedStacks.values()) {
			unitStack.resetNewReplacementUnits();
		}
		for (UnitStack unitStack : axisStacks.values()) {
			unitStack.resetNewReplacementUnits();
		}
	}
	
	public void moveDestroyedUnitsToReplacementsPool() {
	}

	/**
	 * Each getter returns the live list, so callers add to and remove from the pools directly.
	 */
	public ArrayList<Unit> getAlliedUnitsReplacements() {
		return alliedUnitsReplacements;
	}

	public ArrayList<Unit> getAxisUnitsReplacements() {
		return axisUnitsReplacements;
	}

	public ArrayList<Unit> getAlliedArmorUnitsReinforcements() {
		return alliedArmourUnitsReinforcements;
	}

	public ArrayList<Unit> getAlliedInfantryUnitsReinforcements() {
		return alliedInfantryUnitsReinforcements;
	}

	public ArrayList<Unit> getAxisUnitsReplacementsNotYetAvailiable() {
		return axisUnitsReplacementsNotYetAvailiable;
	}

	/**
	 * Keys by unit.getHexLocation(), while the move and load routines build the "row,col" key
	 * themselves; the two must give the same string for units to share a stack. No Hex is updated
	 * here.
	 */
	public void addUnitToAxisStack(Unit unit ) {
		UnitStack stack = axisStacks.get(unit.getHexLocation());
		if (stack == null) {
			UnitStack unitStack = new UnitStack(unit.getRow(), unit.getColumn());
			unitStack.addUnitToStack(unit);
			axisStacks.put(unit.getHexLocation(),unitStack);
		} else {
			stack.addUnitToStack(unit);
		}
	}
	public void addUnitToAlliedStack(Unit unit ) {
		UnitStack stack = alliedStacks.get(unit.getHexLocation());
		if (stack == null) {
			UnitStack unitStack = new UnitStack(unit.getRow(), unit.getColumn());
			unitStack.addUnitToStack(unit);
			alliedStacks.put(unit.getHexLocation(),unitStack);
		} else {
			stack.addUnitToStack(unit);
		}
	}
	/**
	 * Clears the changed flag on every stack; for Axis stacks it also resets remaining movement
	 * points.
	 */
	public void resetUnitStackHasChanged() {
		for (UnitStack unitStack : alliedStacks.values()) {
			unitStack.setUnitsInStackChanged(false);
		}
		for (UnitStack unitStack : axisStacks.values()) {
			unitStack.resetUnitsRemainingMovementPoints();
			unitStack.setUnitsInStackChanged(false);
		}
	}

	public ArrayList<Unit> getAlliedUnitsReplacementsNotYetAvailiable() {
		return alliedUnitsReplacementsNotYetAvailiable;
	}

	/**
	 * Replaces the list itself, so a reference taken earlier from the getter no longer sees later
	 * additions.
	 */
	public void setAlliedUnitsReplacementsNotYetAvailiable(ArrayList<Unit> alliedUnitsReplacementsNotYetAvailiable) {
		this.alliedUnitsReplacementsNotYetAvailiable = alliedUnitsReplacementsNotYetAvailiable;
	}
	public void setHideUnits(boolean hideUnits) {
		this.hideUnits=hideUnits;
	}

}
