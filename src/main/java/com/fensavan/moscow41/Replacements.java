/*
 * Spends each side's replacement points, either by bringing a unit already on the board from
 * marker "h" to "f" or by placing the next waiting unit on an empty hex that is flagged for
 * replacements. It also highlights the hexes and stacks that can take replacements, and drops
 * turn-based Allied reinforcements onto the hexes named for that turn. It reads and writes shared
 * state through the StateEngine: the hex and unit layers, the stack maps keyed by hex position,
 * and the phase text shown to the player. The point counters must be set through the setters
 * before the add methods are called. Each add call works out the hex from the screen position
 * itself.
 */
package com.fensavan.moscow41;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.fensavan.moscow41.Hexes.Hex;

import com.badlogic.gdx.utils.SerializationException;
import java.util.HashMap;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Encapsulates all functionality relating to placement of replacement units.
 */
public class Replacements {

	/**
	 * Per-turn reinforcement entries, keyed by the turn string taken from the XML "value" of each
	 * turn element; starts empty.
	 */
	private HashMap<String,Replacement> reinforcements;
	/**
	 * Prefix for log tags, so "Replacements:addAxisReplacements" names the calling method.
	 */
	private String tag = "Replacements:";
	/**
	 * Points left this phase; only the setter raises it and each successful add lowers it by one,
	 * so it does not go below zero.
	 */
	private int germanReplacementsRemaining;
	private int russianReplacementsRemaining;
	private StateEngine stateEngine;

	/**
	 * Only stores the engine, sets up the shared AssetLoader with a fresh AssetManager and creates
	 * the empty reinforcement map; the point counters keep their default of zero until set.
	 */
	public Replacements(StateEngine stateEngine) {

		this.stateEngine = stateEngine;

		// AssetManager instance to load all graphics and sounds
		AssetManager am = new AssetManager();

		AssetLoader.instance.init(am);

		reinforcements = new HashMap<String, Replacement>();


	}

	/**
	 * Place a new axis replacement unit on the board
	 * 
	 * @param screenX
	 * @param screenY
	 */
	public void addAxisReplacements(int screenX, int screenY) {

		Gdx.app.log(tag + "addAxisReplacements", "");

		// With no points left a tap does nothing, not even the hex lookup.
		if (germanReplacementsRemaining > 0) {

			// Turns the screen tap into a hex, using the current scroll offset and camera; null
			// means the tap missed the map.
			Hex hex = stateEngine.getHexLayer().getSelectedHexagonEdgeTop(
					screenX, screenY, stateEngine.getScreenMovement(),
					stateEngine.getCamera());

			if (hex != null) {

				UnitStack unitStack = hex.getUnitStackInHex();

				if (unitStack != null) {

					// An occupied hex is read as an upgrade attempt, and only the top unit of the
					// stack is checked.
					Unit unit = unitStack.getTopUnitFromStack();

					// A unit placed this phase has newReplacement set, so it cannot also be
					// upgraded in the same phase, and the unit must already be selected.
					if (unit.getUnitStrengthMarker().equals("h")
							&& unit.getUnitNationality().equals("Axis")
							&& unit.isNewReplacement() == false && unit.isSelected() == true) {

						// An upgrade costs one point, and setting finishedMove keeps the unit out
						// of the rest of this turn's movement.
						unit.setUnitStrengthMarker("f");
						unit.setFinishedMove(true);
						germanReplacementsRemaining--;

						if (germanReplacementsRemaining == 0) {

							stateEngine
									.setPhaseText("No new replacements available");
							stateEngine.getHexLayer().setShowReplacementHexes(
									false);

						} else {

							stateEngine.setPhaseText(germanReplacementsRemaining
									+ " replacement points left");

						}

					}

				} else if (hex.isReplacementUnitHex() == true) {

					// An empty hex flagged for replacements places the first waiting unit, taken
					// in list order.
					if (stateEngine.getUnitLayer()
							.getAxisUnitsReplacementsNotYetAvailiable().size() > 0) {

						Unit replacementUnit = stateEngine.getUnitLayer()
								.getAxisUnitsReplacementsNotYetAvailiable()
								.get(0);
						replacementUnit.setOnBoard(true);
						// Marks the unit as just placed, which blocks the upgrade branch above
						// from taking it in the same phase.
						replacementUnit.setNewReplacement(true);
						replacementUnit.setRow(hex.getRow());
						replacementUnit.setColumn(hex.getCol());
						// A placed Axis unit enters at marker "h", so a later point can bring it
						// to "f".
						replacementUnit.setUnitStrengthMarker("h");

						// Taken off the waiting list only after its fields are set, so the next
						// call reads the following unit at index 0.
						stateEngine.getUnitLayer()
								.getAxisUnitsReplacementsNotYetAvailiable()
								.remove(0);

						UnitStack stack;

						// Stacks are keyed "row,col", so a unit at row 5 and column 12 joins the
						// stack at "5,12" or starts a new one there.
						if (stateEngine
								.getUnitLayer()
								.getAxisStacks()
								.containsKey(
										replacementUnit.getRow() + ","
												+ replacementUnit.getColumn())) {

							stack = stateEngine
									.getUnitLayer()
									.getAxisStacks()
									.get(replacementUnit.getRow() + ","
											+ replacementUnit.getColumn());

							stack.addUnitToStack(replacementUnit);

						} else {

							stack = new UnitStack(replacementUnit.getRow(),
									replacementUnit.getColumn());
							stack.addUnitToStack(replacementUnit);
							stateEngine
									.getUnitLayer()
									.getAxisStacks()
									.put(replacementUnit.getRow()
											+ ","
											+ replacementUnit.getColumn(),
											stack);

						}

						// The hex is given the stack and its side, so later taps on it take the
						// upgrade branch.
						hex.setUnitInHexNationality(Hex.UNITINHEXNATIONALITY.AXIS);
						hex.setUnitStackInHex(stack);
						
						germanReplacementsRemaining--;

						// When the last point is spent, the replacement hexes are hidden and
						// movement highlights are cleared, and the text reads "0 replacement
						// points left".
						if (germanReplacementsRemaining == 0) {

							stateEngine.getHexLayer().setShowReplacementHexes(
									false);
							
							stateEngine.getUnitLayer().resetHighlightForMovement();
							
							stateEngine.setPhaseText(germanReplacementsRemaining
										+ " replacement points left");

						} else {

							// Points remain but no units are waiting, so the hex highlights are
							// cleared and hidden; the points left can then only be spent on
							// upgrades.
							if (stateEngine.getUnitLayer()
									.getAxisUnitsReplacementsNotYetAvailiable()
									.size() == 0) {

								if (germanReplacementsRemaining == 0) {

									stateEngine.getHexLayer()
											.setShowReplacementHexes(false);

									stateEngine
											.setPhaseText("No new units available. "
													+ germanReplacementsRemaining
													+ " replacement points left");

								} else {

									// For example, 2 points left and an empty list: the text reads
									// "No new units available. 2 replacement points left".
									stateEngine
											.getHexLayer()
											.resetHexIsHighlightedForReplacements();

									stateEngine.getHexLayer()
											.setShowReplacementHexes(false);

									stateEngine
											.setPhaseText("No new units available. "
													+ germanReplacementsRemaining
													+ " replacement points left");

								}

							} else {

								stateEngine.setPhaseText(germanReplacementsRemaining
										+ " replacement points left");

							}

						}

					}

				}

			}

		}

	}

	/**
	 * Place a new russian replacement unit on the board
	 * 
	 * @param screenX
	 * @param screenY
	 */
	public void addRussianReplacements(int screenX, int screenY) {

		Gdx.app.log(tag + "addRussianReplacements", "");

		// Mirrors the Axis method with "Allied" units, the Allied waiting list and the Allied
		// stacks.
		if (russianReplacementsRemaining > 0) {

			Hex hex = stateEngine.getHexLayer().getSelectedHexagonEdgeTop(
					screenX, screenY, stateEngine.getScreenMovement(),
					stateEngine.getCamera());

			if (hex != null) {

				UnitStack unitStack = hex.getUnitStackInHex();

				if (unitStack != null) {

					Unit unit = unitStack.getTopUnitFromStack();

					// Same upgrade test as the Axis side, but for nationality "Allied".
					if (unit.getUnitStrengthMarker().equals("h")
							&& unit.getUnitNationality().equals("Allied")
							&& unit.isNewReplacement() == false && unit.isSelected() == true) {

						unit.setUnitStrengthMarker("f");
						// Unlike the Axis upgrade, this also clears the selection on the upgraded
						// unit.
						unit.setSelected(false);
						unit.setFinishedMove(true);
						russianReplacementsRemaining--;

						if (russianReplacementsRemaining == 0) {

							stateEngine
									.setPhaseText("No new replacements available");
							stateEngine.getHexLayer().setShowReplacementHexes(
									false);

						} else {

							stateEngine
									.setPhaseText(russianReplacementsRemaining
											+ " replacement points left");
							
						}

					}

				} else if (hex.isReplacementUnitHex() == true) {

					if (stateEngine.getUnitLayer()
							.getAlliedUnitsReplacementsNotYetAvailiable()
							.size() > 0) {

						// Takes the first waiting Allied unit; this branch leaves its strength
						// marker as it is.
						Unit replacementUnit = stateEngine.getUnitLayer()
								.getAlliedUnitsReplacementsNotYetAvailiable()
								.get(0);
						replacementUnit.setOnBoard(true);
						replacementUnit.setNewReplacement(true);
						replacementUnit.setRow(hex.getRow());
						replacementUnit.setColumn(hex.getCol());

						stateEngine.getUnitLayer()
								.getAlliedUnitsReplacementsNotYetAvailiable()
								.remove(0);

						UnitStack stack;

						if (stateEngine
								.getUnitLayer()
								.getAlliedStacks()
								.containsKey(
										replacementUnit.getRow() + ","
												+ replacementUnit.getColumn())) {

							stack = stateEngine
									.getUnitLayer()
									.getAlliedStacks()
									.get(replacementUnit.getRow() + ","
											+ replacementUnit.getColumn());

							stack.addUnitToStack(replacementUnit);

						} else {

							stack = new UnitStack(replacementUnit.getRow(),
									replacementUnit.getColumn());
							stack.addUnitToStack(replacementUnit);
							stateEngine
									.getUnitLayer()
									.getAlliedStacks()
									.put(replacementUnit.getRow()
											+ ","
											+ replacementUnit.getColumn(),
											stack);

						}

						hex.setUnitInHexNationality(Hex.UNITINHEXNATIONALITY.ALLIED);
						hex.setUnitStackInHex(stack);
						
						// One point is spent per placed unit, as on the Axis side.
						russianReplacementsRemaining--;

						if (russianReplacementsRemaining == 0) {

							stateEngine.getHexLayer().setShowReplacementHexes(
									false);
							
							stateEngine.getUnitLayer().resetHighlightForMovement();
							
							stateEngine.setPhaseText(russianReplacementsRemaining
									+ " replacement points left");

						} else {

							// No Allied units left to place while points remain; only upgrades
							// stay possible.
							if (stateEngine.getUnitLayer()
									.getAlliedUnitsReplacementsNotYetAvailiable()
									.size() == 0) {

								if (russianReplacementsRemaining == 0) {

									stateEngine.getHexLayer()
											.setShowReplacementHexes(false);

									stateEngine
											.setPhaseText("No new units available. "
													+ russianReplacementsRemaining
													+ " replacement points left");

								} else {

									stateEngine
											.getHexLayer()
											.resetHexIsHighlightedForReplacements();

									stateEngine.getHexLayer()
											.setShowReplacementHexes(false);

									stateEngine
											.setPhaseText("No new units available. "
													+ russianReplacementsRemaining
													+ " replacement points left");

								}

							} else {

								stateEngine.setPhaseText(russianReplacementsRemaining
										+ " replacement points left");

							}

						}

					}

				}

			}

		}

	}

	/**
	 * Add Allied reinforcements to map
	 */
	public void addAlliedReplacements(String turn) {

		Gdx.app.log(tag + "addAlliedReplacements", "");

		// Turn key, for example "3", must match a turn loaded into the map. A turn with no entry
		// brings no reinforcements.
		Replacement r = reinforcements.get(turn);

		// Infantry is added only if this turn has an entry and the infantry pool is not empty when
		// the loop starts.
		if (r != null && stateEngine.getUnitLayer().getAlliedInfantryUnitsReinforcements()
				.size() > 0) {

			// Runs once per infantry count in the turn entry, and every unit goes to the same
			// infantry hex.
			for (int i = r.getInfantry(); i > 0; i--) {

				// nextInt(0, size) picks an index from 0 up to size minus one, so with 4 units
				// left it returns 0 to 3.
				int random = ThreadLocalRandom.current().nextInt(
						0,
						stateEngine.getUnitLayer()
								.getAlliedInfantryUnitsReinforcements().size());

				// Get the hex from the list add to map

				Hex h = stateEngine.getHexLayer().getHex(r.getInfantryHex());

				// remove(random) both picks the unit and shrinks the pool, so the next draw's
				// range is one smaller.
				Unit u = stateEngine.getUnitLayer()
						.getAlliedInfantryUnitsReinforcements().remove(random);

				u.setRow(h.getRow());
				u.setColumn(h.getCol());

				UnitStack stack;

				// Here stacks are looked up by the hex's own row/column string rather than one
				// built from the unit.
				if (stateEngine.getUnitLayer().getAlliedStacks()
						.containsKey(h.getRowColAsString())) {

					stack = stateEngine.getUnitLayer().getAlliedStacks()
							.get(h.getRowColAsString());

					stack.addUnitToStack(u);

				} else {

					stack = new UnitStack(h.getRow(), h.getCol());
					stack.addUnitToStack(u);

					stateEngine.getUnitLayer().getAlliedStacks()
							.put(h.getRowColAsString(), stack);

				}

				// The hex is marked Allied and given the stack, whether the stack was found or
				// just created.
				h.setUnitInHexNationality(Hex.UNITINHEXNATIONALITY.ALLIED);
				h.setUnitStackInHex(stack);

			}

		}

		// Armour is handled the same way from its own pool and its own hex; the infantry step does
		// not affect it.
		if (r != null && stateEngine.getUnitLayer().getAlliedArmorUnitsReinforcements()
				.size() > 0) {

			for (int i = r.getArmour(); i > 0; i--) {

				Gdx.app.log(
						tag + "addAlliedReplacements",
						""
								+ stateEngine.getUnitLayer()
										.getAlliedArmorUnitsReinforcements()
										.size());

				// A random draw from the armour pool, as with infantry, after logging the pool's
				// size.
				int random = ThreadLocalRandom.current().nextInt(
						0,
						stateEngine.getUnitLayer()
								.getAlliedArmorUnitsReinforcements().size());

				// Get the hex from the list add to map

				Hex h = stateEngine.getHexLayer().getHex(r.getArmorHex());

				Unit u = stateEngine.getUnitLayer()
						.getAlliedArmorUnitsReinforcements().remove(random);

				u.setRow(h.getRow());
				u.setColumn(h.getCol());

				UnitStack stack;

				if (stateEngine.getUnitLayer().getAlliedStacks()
						.containsKey(h.getRowColAsString())) {

					stack = stateEngine.getUnitLayer().getAlliedStacks()
							.get(h.getRowColAsString());

					stack.addUnitToStack(u);

				} else {

					stack = new UnitStack(h.getRow(), h.getCol());
					stack.addUnitToStack(u);

					stateEngine.getUnitLayer().getAlliedStacks()
							.put(h.getRowColAsString(), stack);

				}

				h.setUnitInHexNationality(Hex.UNITINHEXNATIONALITY.ALLIED);
				h.setUnitStackInHex(stack);

			}

		}

	}

	/**
	 * Set all possible hexes russian units can be replaced into and mark the
	 * in supply units that require replacing.
	 */
	public void setAllPossibleRussianReplacementHexes() {

		// Zone of control is rebuilt for the Axis side before any candidate hexes are marked.
		stateEngine.getHexLayer().resetHexZoneOfControl();
		stateEngine.getHexLayer().setAxisZoneOfControl();
		
		// With units waiting, the old highlights are cleared and the Russian placement hexes are
		// marked; otherwise only the in-supply hexes are marked for replacement.
		if (stateEngine.getUnitLayer()
				.getAlliedUnitsReplacementsNotYetAvailiable().size() > 0) {

			clearAllPossibleReplacementHexes();

			stateEngine.getHexLayer().setAllPossibleRussianReplacementHexes();

		} else {

			stateEngine.getHexLayer()
					.setAllPossibleInSupplyHexesRussianForReplacement();

		}

		// Every Allied stack on an in-supply hex is asked to mark its units for replacement; the
		// result is not used here.
		for (UnitStack s : stateEngine.getUnitLayer().getAlliedStacks()
				.values()) {

			Hex h = stateEngine.getHexLayer().getHex(
					s.getHexLocationAsString());

			if (h.isInSupply()) {

				s.markUnitForReplacement();

			}

		}

	}

	/**
	 * Set all possible hex's german units can be replaced into and all app
	 * units that require replacing.
	 * 
	 * @return true if any replacement is possible
	 */
	public boolean setAllPossibleGermanReplacementHexes() {

		// Set to true when units are waiting to be placed or when any stack marks a unit.
		boolean replacements = false;

		stateEngine.getHexLayer().resetHexZoneOfControl();
		stateEngine.getHexLayer().setAlliedZoneOfControl();

		// Same choice as the Russian method: placement hexes when units are waiting, otherwise
		// in-supply hexes only.
		if (stateEngine.getUnitLayer().getAxisUnitsReplacementsNotYetAvailiable().size() > 0) {
			
			clearAllPossibleReplacementHexes();

			replacements = true;

			stateEngine.getHexLayer().setAllPossibleGermanReplacementHexes();

		} else {

			stateEngine.getHexLayer().setAllPossibleInSupplyHexesGermanForReplacement();

		}

		for (UnitStack s : stateEngine.getUnitLayer().getAxisStacks().values()) {

			Hex h = stateEngine.getHexLayer().getHex(s.getHexLocationAsString());

			if (h.isInSupply()) {

				// Only a true result counts, so stacks with nothing to mark leave the flag as it
				// was.
				if (s.markUnitForReplacement() == true) {

					replacements = true;
					
				}

			}

		}

		return replacements;

	}

	/**
	 * Clear the replacement highlight on all hexes
	 */
	public void clearAllPossibleReplacementHexes() {

		// Walks every hex on the map, not only those currently highlighted.
		for (Hex h : stateEngine.getHexLayer().getHexes().values()) {

			h.setHighlightForReplacements(false);

		}

	}

	/**
	 * Load the reinforcements for each turn from an XML data file
	 * 
	 * @param file
	 */
	private void loadRussianReinforcementsFromXMLFile(String file) {

		// Resolved as an internal file, read from the packaged game assets.
		FileHandle fileHandle = Gdx.files.internal(file);

		try {

			XmlReader reader = new XmlReader();
			// Each "turn" child of the root element becomes one entry in the map.
			Array<XmlReader.Element> items = reader.parse(fileHandle).getChildrenByName(
					"turn");

			for (XmlReader.Element el : items) {

				// Reads the infantry count and hex, the armour count and hex, and the fort count
				// from the child elements of the turn.
				Replacement r = new Replacement(Integer.parseInt(el.getChildByName("infantry").getAttribute("value")),
						el.getChildByName("infantry").getAttribute("hex"),
						Integer.parseInt(el.getChildByName("armor").getAttribute("value")),
						el.getChildByName("armor").getAttribute("hex"),
						Integer.parseInt(el.getChildByName("fort").getAttribute("value")));

				// Keyed by the turn's "value"; a later turn element with the same value replaces
				// the earlier entry.
				reinforcements.put(el.get("value"), r);

			}

		} catch (SerializationException e) {
			// Only SerializationException is caught. Turns that were put in the map before the failure stay
			// there.
			e.printStackTrace();
		}

	}

	/**
	 * Returns the Russian points left, which the add methods lower by one per spend.
	 */
	public int getRussianReplacementsRemaining() {
		return russianReplacementsRemaining;
	}

	public void setRussianReplacementsRemaining(int russianReplacementsRemaining) {
		this.russianReplacementsRemaining = russianReplacementsRemaining;
	}

	public void setGermanReplacementsRemaining(int germanReplacementsRemaining) {
		this.germanReplacementsRemaining = germanReplacementsRemaining;
	}

}
