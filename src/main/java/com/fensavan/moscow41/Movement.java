/*
 * Movement turns screen clicks into unit selection, movement and overrun actions on the hex map,
 * with one handler per game phase. Each handler converts the click to a hex through the hex layer
 * of the shared StateEngine. It then branches on the engine's current selection (a single unit or
 * a whole stack) and on the hex's highlight flags. A highlighted target records a path and the
 * source hex and switches the TurnSequence to a "hex selected" phase, a click elsewhere deselects,
 * and a click on a friendly hex selects it and recomputes the marks. All selection, path, combat
 * and phase state lives in the StateEngine, so these handlers move no unit themselves. Hex marks
 * are cleared and the zone of control is rebuilt before every reach search, which is why the same
 * four-call sequence recurs.
 */
package com.fensavan.moscow41;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.fensavan.moscow41.Hexes.Hex;

/**
 * Holds only the shared StateEngine and a font, so it keeps no per-click state of its own; every
 * selection made here persists in the engine between clicks.
 */
public class Movement {
	/**
	 * Prefix for every log line, joined with the handler name, for example
	 * "Movement:alliedMovement".
	 */
	private String tag = "Movement:";	
	private StateEngine stateEngine;
	
	/**
	 * Ends up as the 18-pixel FreeType font generated in the constructor, holding only the listed
	 * glyphs.
	 */
	private BitmapFont font;
	
	
	
	/**
	 * Stores the engine, hands a new AssetManager to the AssetLoader instance, and builds the
	 * font.
	 */
	public Movement(StateEngine stateEngine){
		Gdx.app.log(tag +"Movement","");
		this.stateEngine = stateEngine;
		
		AssetManager am = new AssetManager();

		AssetLoader.instance.init(am);

		// The generator reads the TTF from internal assets and is disposed at the end of the
		// constructor, once the font exists.
		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/caslon.ttf"));
		FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		
		font = new BitmapFont();
		font.setColor(Color.RED);
		parameter.size = 18;
		// Only these glyphs are rasterised, so text with characters outside the set, such as a
		// comma, has no glyph in this font.
		parameter.characters="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.!'()>?:-";
				
		// The placeholder font is disposed before its reference is overwritten, so its texture is
		// released rather than orphaned.
		font.dispose();
		font = generator.generateFont(parameter);
		// The generated BitmapFont stays usable after the generator that built it is disposed.
		generator.dispose();
				
	
	}
	
	/**
	 * The branch order matters: a move is tried first, then cycling the selected unit's own stack,
	 * then deselecting, and only then a new selection.
	 */
	public void alliedMovement(int screenX, int screenY) {
		Gdx.app.log(tag +"alliedMovement","");
		// A null hex ends the handler with nothing changed.
		Hex hex = this.stateEngine.getHexLayer().getSelectedHexagonEdgeTop(screenX,screenY,this.stateEngine.getScreenMovement(),this.stateEngine.getCamera());
		
		//move unit
		if (hex != null) {
			// Moving needs a selected unit and a target that is not full and that carries the
			// highlight left by the last reach search.
			if ( (this.stateEngine.getSelectedUnit() != null) && !(hex.isHexStackFull()) && (hex.isHighlightForMovement())) {
				// Hexes are looked up by "row,column" keys, so a unit at row 5, column 12 starts
				// from the hex "5,12".
				this.stateEngine.getPath().findShortestPath(this.stateEngine.getHexLayer().getHex(this.stateEngine.getSelectedUnit().getRow() + "," + this.stateEngine.getSelectedUnit().getColumn()), hex);
				this.stateEngine.setOldHex(this.stateEngine.getHexLayer().getHex(this.stateEngine.getSelectedUnit().getRow() + "," + this.stateEngine.getSelectedUnit().getColumn()));				
				
				// In game turns 3 and 4 a unit that moves loses all remaining movement. If it is
				// clicked again that turn, the check at the mud search sees 0 and takes the normal
				// search instead.
				if ((this.stateEngine.getGameTurn() == 3) || (this.stateEngine.getGameTurn() == 4)) {
					this.stateEngine.getSelectedUnit().setUnitRemainingMovement(0);
				}
				
						
				// Removing the unit may empty the stack. An empty hex is dropped from the allied
				// stacks map by its row,column key and its stack is set to null. Otherwise the
				// stack is flagged as changed.
				this.stateEngine.getOldHex().removeUnitFromStack();
				if (this.stateEngine.getOldHex().getUnitStackInHex().getStackCount() == 0) {
					this.stateEngine.getUnitLayer().getAlliedStacks().remove(this.stateEngine.getOldHex().getRowColAsString());
					this.stateEngine.getOldHex().setUnitStackInHex(null);
				} else {
					this.stateEngine.getOldHex().getUnitStackInHex().setUnitsInStackChanged(true);
				}
				

				
				// The selected unit is not cleared here; it remains set in the engine together
				// with the path and the old hex.
				this.stateEngine.setTurnSequence(TurnSequence.ALLIED_MOVEMENT_HEX_SELECTED);
							
			//another unit in stack
			} else if ( (this.stateEngine.getSelectedUnit() != null) && (this.stateEngine.getSelectedUnit().getHexLocation().equals(hex.getRowColAsString()) && (hex.getUnitStackInHex().getStackCount() > 1) )) {
				hex.moveTopUnitInStackToBottom();
				this.stateEngine.getSelectedUnit().setSelected(false);
				this.stateEngine.getHexLayer().resetHexMovementCost();
				this.stateEngine.getHexLayer().clearAllPossibleMovementHexes();
				this.stateEngine.getHexLayer().resetHexZoneOfControl();	
				// Allied movement marks the axis zone of control and passes AXIS to the search, so
				// the nationality argument names the opposing side.
				this.stateEngine.getHexLayer().setAxisZoneOfControl();
				this.stateEngine.setSelectedUnit(hex.getUnitInHex());
				// This re-selection always uses the normal search, even in turns 3 and 4.
				this.stateEngine.getHexLayer().setAllPossibleMovementHexes(hex, Hex.UNITINHEXNATIONALITY.AXIS);
	
			//unit selected but not hex to move to
			} else if ( (this.stateEngine.getSelectedUnit() != null) && !(hex.isHighlightForMovement())) {
				this.stateEngine.getSelectedUnit().setSelected(false);
				this.stateEngine.setSelectedUnit(null);
				this.stateEngine.getHexLayer().resetHexMovementCost();
				this.stateEngine.getHexLayer().clearAllPossibleMovementHexes();
				this.stateEngine.getHexLayer().resetHexZoneOfControl();	
				this.stateEngine.getHexLayer().setAxisZoneOfControl();
			} else if (hex.getUnitInHexNationality() == Hex.UNITINHEXNATIONALITY.ALLIED) {
				this.stateEngine.getHexLayer().resetHexMovementCost();
				this.stateEngine.getHexLayer().clearAllPossibleMovementHexes();
				this.stateEngine.getHexLayer().resetHexZoneOfControl();	
				this.stateEngine.getHexLayer().setAxisZoneOfControl();
				this.stateEngine.setSelectedUnit(hex.getUnitInHex());
				// Only in turns 3 and 4, and only while the unit still has movement, is the mud
				// search used. For example, a fresh unit in turn 3 with 4 points left gets the mud
				// reach.
				if (((this.stateEngine.getGameTurn() == 3) || (this.stateEngine.getGameTurn() == 4) ) && (this.stateEngine.getSelectedUnit().getUnitRemainingMovement() > 0f)) {
					this.stateEngine.getHexLayer().setAllPossibleMovementHexesInMud(hex);				
				} else {
					this.stateEngine.getHexLayer().setAllPossibleMovementHexes(hex, Hex.UNITINHEXNATIONALITY.AXIS);
					
				}
			} else {
				// Every other click clears the reach marks only; costs and zone-of-control marks
				// stay as they were.
				this.stateEngine.getHexLayer().clearAllPossibleMovementHexes();
			}
		}
		
	}
	
	/**
	 * Rail movement works on a whole stack held in the engine's selected stack. It can end only on
	 * an empty hex marked by the rail search.
	 */
	public void sovietRailMovement(int screenX, int screenY) {
		Gdx.app.log(tag +"sovietRailMovement","");
		Hex hex = this.stateEngine.getHexLayer().getSelectedHexagonEdgeTop(screenX,screenY,this.stateEngine.getScreenMovement(),this.stateEngine.getCamera());

		
		//move unit
		if (hex != null) {
		
			// Unlike road moves, which accept any hex that is not full, a rail target must hold no
			// stack at all.
			if ( (this.stateEngine.getSelectedStack() != null) && (hex.getUnitStackInHex() == null) && (hex.isHighlightForRailMovement())) {

				this.stateEngine.getPath().findShortestRailPath(this.stateEngine.getHexLayer().getHex(this.stateEngine.getSelectedStack().getHexLocationAsString()), hex);
				this.stateEngine.setOldHex(this.stateEngine.getHexLayer().getHex(this.stateEngine.getSelectedStack().getHexLocationAsString()));				
				// The source hex gives up its stack at once. The stack object is still referenced
				// as the selected stack, and the allied stacks map is not touched here.
				this.stateEngine.getOldHex().setUnitStackInHex(null);
				
				this.stateEngine.setTurnSequence(TurnSequence.ALLIED_RAIL_MOVEMENT_UNIT_SELECTED);	
				Gdx.app.log(tag +"SOVIET_RAIL_MOVEMENT_UNIT_SELECTED","");	
								
			} else {
				// Any click that is not a rail move first drops the current stack, so the engine
				// never keeps a stale selection past this point.
				if (this.stateEngine.getSelectedStack() != null) {
					this.stateEngine.getSelectedStack().highlightAllUnitsInStack(false);
					this.stateEngine.setSelectedStack(null);
				} 
				// Only an allied stack on a rail hex can be selected. An allied stack off the
				// rail, or any other hex, just clears the rail marks.
				if (hex.isRailHex()) {
					if (hex.getUnitInHexNationality() == Hex.UNITINHEXNATIONALITY.ALLIED) {
						this.stateEngine.setSelectedStack(hex.getUnitStackInHex());
						this.stateEngine.getHexLayer().clearAllPossibleRailMovementHexes();
						this.stateEngine.getHexLayer().setAllPossibleRailMovementHexes(hex);	
						// After the marks are computed, a flag is set so that the rail marks are
						// shown.
						this.stateEngine.getHexLayer().setShowPossibleRailMovementHexes(true);
					} else {
						this.stateEngine.getHexLayer().clearAllPossibleRailMovementHexes();
					}
				
				} else {
					this.stateEngine.getHexLayer().clearAllPossibleRailMovementHexes();
				}
			}
		}
		
	}

	/**
	 * Handles clicks once a whole axis stack has been selected by axisStackMovementRequest.
	 */
	public void axisStackMovement(int screenX, int screenY) {
		Gdx.app.log(tag +"axisStackMovement","");
		Hex hex = this.stateEngine.getHexLayer().getSelectedHexagonEdgeTop(screenX,screenY,this.stateEngine.getScreenMovement(),this.stateEngine.getCamera());
		
	
		//move unit
		if (hex != null) {
			// A highlighted hex holding allied units is an overrun target, and it is checked
			// before plain moves so that it is never treated as a destination. The stack becomes
			// the attacker, and axisOverRun resolves the same screen point again. With attackers
			// now set, it takes its fight branch.
			if (this.stateEngine.getSelectedStack() != null && hex.isHighlightForMovement() && (hex.getUnitInHexNationality() == Hex.UNITINHEXNATIONALITY.ALLIED)) {
				//over run attack to hex
				this.stateEngine.getCombat().setAttackingUnits(this.stateEngine.getSelectedStack());
				axisOverRun(screenX, screenY);
			} else if ( (this.stateEngine.getSelectedStack() != null) && !(hex.isHexStackFull()) && (hex.isHighlightForMovement())) {
				//move unit to hex
				this.stateEngine.getPath().findShortestPath(this.stateEngine.getHexLayer().getHex(this.stateEngine.getSelectedStack().getHexLocationAsString()), hex);
				this.stateEngine.setOldHex(this.stateEngine.getHexLayer().getHex(this.stateEngine.getSelectedStack().getHexLocationAsString()));				
				// As with rail moves, the source hex is emptied but the axis stacks map is left
				// unchanged.
				this.stateEngine.getOldHex().setUnitStackInHex(null);	
					

				this.stateEngine.setTurnSequence(TurnSequence.AXIS_STACK_MOVEMENT_HEX_SELECTED);	
				Gdx.app.log(tag +"AXIS_STACK_MOVEMENT_HEX_SELECTED","");					
							
			//unit selected but not hex to move to
			} else if ( (this.stateEngine.getSelectedStack() != null) && !(hex.isHighlightForMovement())) {
				this.stateEngine.getSelectedStack().highlightAllUnitsInStack(false);	
				this.stateEngine.setSelectedStack(null);
				
				this.stateEngine.getHexLayer().resetHexMovementCost();
				this.stateEngine.getHexLayer().clearAllPossibleMovementHexes();
				this.stateEngine.getHexLayer().resetHexZoneOfControl();	
				this.stateEngine.getHexLayer().setAlliedZoneOfControl();	
				this.stateEngine.setTurnSequence(TurnSequence.AXIS_MOVEMENT);
			
			//unit in hex, highlight possible movement
			} else if (hex.getUnitInHexNationality() == Hex.UNITINHEXNATIONALITY.AXIS) {
				this.stateEngine.getHexLayer().resetHexMovementCost();
				this.stateEngine.getHexLayer().clearAllPossibleMovementHexes();
				this.stateEngine.getHexLayer().resetHexZoneOfControl();	
				this.stateEngine.getHexLayer().setAlliedZoneOfControl();	
				this.stateEngine.setSelectedStack(hex.getUnitStackInHex());
				this.stateEngine.getHexLayer().setAllPossibleMovementHexes(hex, Hex.UNITINHEXNATIONALITY.ALLIED);

							
			//nothing selected
			} else {
				this.stateEngine.getHexLayer().clearAllPossibleMovementHexes();
			}
		}
		
	}
	/**
	 * Same flow as axisMovement, except that a new selection is allowed only from a stack that
	 * contains armour.
	 */
	public void axisPanzerMovement(int screenX, int screenY) {
		Gdx.app.log(tag +"axisPanzerMovement","");
		Hex hex = this.stateEngine.getHexLayer().getSelectedHexagonEdgeTop(screenX,screenY,this.stateEngine.getScreenMovement(),this.stateEngine.getCamera());		
			
		//move unit
		if (hex != null) {
			// Moves the selected unit out of its stack. The rest of the stack stays behind and is
			// flagged as changed.
			if ( (this.stateEngine.getSelectedUnit() != null) && !(hex.isHexStackFull()) && (hex.isHighlightForMovement())) {
				this.stateEngine.getPath().findShortestPath(this.stateEngine.getHexLayer().getHex(this.stateEngine.getSelectedUnit().getRow() + "," + this.stateEngine.getSelectedUnit().getColumn()), hex);
				this.stateEngine.setOldHex(this.stateEngine.getHexLayer().getHex(this.stateEngine.getSelectedUnit().getRow() + "," + this.stateEngine.getSelectedUnit().getColumn()));				
				
				// The same turn 3 and 4 rule applies: moving spends all remaining movement.
				if ((this.stateEngine.getGameTurn() == 3) || (this.stateEngine.getGameTurn() == 4)) {
					this.stateEngine.getSelectedUnit().setUnitRemainingMovement(0);
				}
				
				
				this.stateEngine.getOldHex().removeUnitFromStack();
				if (this.stateEngine.getOldHex().getUnitStackInHex().getStackCount() == 0) {
					// An emptied source hex is removed from the axis stacks map, keyed by
					// row,column.
					this.stateEngine.getUnitLayer().getAxisStacks().remove(this.stateEngine.getOldHex().getRowColAsString());
					this.stateEngine.getOldHex().setUnitStackInHex(null);
				} else {
					this.stateEngine.getOldHex().getUnitStackInHex().setUnitsInStackChanged(true);
				}
				
				this.stateEngine.setTurnSequence(TurnSequence.AXIS_PANZER_MOVEMENT_HEX_SELECTED);
	
			//another unit in stack
			} else if ( (this.stateEngine.getSelectedUnit() != null) && (this.stateEngine.getSelectedUnit().getHexLocation().equals(hex.getRowColAsString()) && (hex.getUnitStackInHex().getStackCount() > 1) )) {
				hex.moveTopUnitInStackToBottom();
				this.stateEngine.getSelectedUnit().setSelected(false);
				this.stateEngine.getHexLayer().resetHexMovementCost();
				this.stateEngine.getHexLayer().clearAllPossibleMovementHexes();
				this.stateEngine.getHexLayer().resetHexZoneOfControl();		
				this.stateEngine.getHexLayer().setAlliedZoneOfControl();
				this.stateEngine.setSelectedUnit(hex.getUnitInHex());
				this.stateEngine.getHexLayer().setAllPossibleMovementHexes(hex, Hex.UNITINHEXNATIONALITY.ALLIED);		
				
			//unit selected but not hex to move to
			} else if ( (this.stateEngine.getSelectedUnit() != null) && !(hex.isHighlightForMovement())) {
				this.stateEngine.getSelectedUnit().setSelected(false);	
				this.stateEngine.setSelectedUnit(null);
				this.stateEngine.getHexLayer().resetHexMovementCost();
				this.stateEngine.getHexLayer().clearAllPossibleMovementHexes();
				this.stateEngine.getHexLayer().resetHexZoneOfControl();	
				this.stateEngine.getHexLayer().setAlliedZoneOfControl();
			
			//unit in hex, highlight possible movement
			} else if (hex.getUnitInHexNationality() == Hex.UNITINHEXNATIONALITY.AXIS && hex.getUnitStackInHex().stackContainsArmor() ) {
				this.stateEngine.getHexLayer().resetHexMovementCost();
				this.stateEngine.getHexLayer().clearAllPossibleMovementHexes();
				this.stateEngine.getHexLayer().resetHexZoneOfControl();	
				this.stateEngine.getHexLayer().setAlliedZoneOfControl();
				this.stateEngine.setSelectedUnit(hex.getUnitInHex());
				// The mud search applies only in turns 3 and 4, and only while movement remains.
				if (((this.stateEngine.getGameTurn() == 3) || (this.stateEngine.getGameTurn() == 4) ) && (this.stateEngine.getSelectedUnit().getUnitRemainingMovement() > 0f)) {
					this.stateEngine.getHexLayer().setAllPossibleMovementHexesInMud(hex);				
				} else {
					this.stateEngine.getHexLayer().setAllPossibleMovementHexes(hex, Hex.UNITINHEXNATIONALITY.ALLIED);
					
				}			
							
			//nothing selected
			} else {
				this.stateEngine.getHexLayer().clearAllPossibleMovementHexes();
			}
		}
		
	}

	/**
	 * Mirrors alliedMovement with the sides swapped: it uses the allied zone of control, passes
	 * ALLIED as the opposing side, and updates the axis stacks map.
	 */
	public void axisMovement(int screenX, int screenY) {
		Gdx.app.log(tag +"axisMovement","");
		Hex hex = this.stateEngine.getHexLayer().getSelectedHexagonEdgeTop(screenX,screenY,this.stateEngine.getScreenMovement(),this.stateEngine.getCamera());		
			
		//move unit
		if (hex != null) {

				// Move branch: the selected unit must target a highlighted hex that is not full.
				if ( (this.stateEngine.getSelectedUnit() != null) && !(hex.isHexStackFull()) && (hex.isHighlightForMovement())) {
					this.stateEngine.getPath().findShortestPath(this.stateEngine.getHexLayer().getHex(this.stateEngine.getSelectedUnit().getRow() + "," + this.stateEngine.getSelectedUnit().getColumn()), hex);
					this.stateEngine.setOldHex(this.stateEngine.getHexLayer().getHex(this.stateEngine.getSelectedUnit().getRow() + "," + this.stateEngine.getSelectedUnit().getColumn()));				
					
					if ((this.stateEngine.getGameTurn() == 3) || (this.stateEngine.getGameTurn() == 4)) {
						this.stateEngine.getSelectedUnit().setUnitRemainingMovement(0);
					}
					
					
					// Once the unit leaves, the source stack is either dropped from the axis
					// stacks map, if it is empty, or flagged as changed. A flagged stack cannot
					// then be picked by axisStackMovementRequest.
					this.stateEngine.getOldHex().removeUnitFromStack();
					if (this.stateEngine.getOldHex().getUnitStackInHex().getStackCount() == 0) {
						this.stateEngine.getUnitLayer().getAxisStacks().remove(this.stateEngine.getOldHex().getRowColAsString());
						this.stateEngine.getOldHex().setUnitStackInHex(null);
					} else {
						this.stateEngine.getOldHex().getUnitStackInHex().setUnitsInStackChanged(true);
					}
					
					this.stateEngine.setTurnSequence(TurnSequence.AXIS_MOVEMENT_HEX_SELECTED);
		
				//another unit in stack
				} else if ( (this.stateEngine.getSelectedUnit() != null) && (this.stateEngine.getSelectedUnit().getHexLocation().equals(hex.getRowColAsString()) && (hex.getUnitStackInHex().getStackCount() > 1) )) {
					hex.moveTopUnitInStackToBottom();
					this.stateEngine.getSelectedUnit().setSelected(false);
					this.stateEngine.getHexLayer().resetHexMovementCost();
					this.stateEngine.getHexLayer().clearAllPossibleMovementHexes();
					this.stateEngine.getHexLayer().resetHexZoneOfControl();	
					this.stateEngine.getHexLayer().setAlliedZoneOfControl();
					this.stateEngine.setSelectedUnit(hex.getUnitInHex());
					this.stateEngine.getHexLayer().setAllPossibleMovementHexes(hex, Hex.UNITINHEXNATIONALITY.ALLIED);
					
				//unit selected but not hex to move to
				} else if ( (this.stateEngine.getSelectedUnit() != null) && !(hex.isHighlightForMovement())) {
					this.stateEngine.getSelectedUnit().setSelected(false);	
					this.stateEngine.setSelectedUnit(null);
					this.stateEngine.getHexLayer().resetHexMovementCost();
					this.stateEngine.getHexLayer().clearAllPossibleMovementHexes();
					this.stateEngine.getHexLayer().resetHexZoneOfControl();	
					this.stateEngine.getHexLayer().setAlliedZoneOfControl();
				
				//unit in hex, highlight possible movement
				} else if (hex.getUnitInHexNationality() == Hex.UNITINHEXNATIONALITY.AXIS) {
					this.stateEngine.getHexLayer().resetHexMovementCost();
					this.stateEngine.getHexLayer().clearAllPossibleMovementHexes();
					this.stateEngine.getHexLayer().resetHexZoneOfControl();	
					this.stateEngine.getHexLayer().setAlliedZoneOfControl();
					this.stateEngine.setSelectedUnit(hex.getUnitInHex());
					// The mud search applies only in turns 3 and 4, and only while movement
					// remains.
					if (((this.stateEngine.getGameTurn() == 3) || (this.stateEngine.getGameTurn() == 4) ) && (this.stateEngine.getSelectedUnit().getUnitRemainingMovement() > 0f)) {
						this.stateEngine.getHexLayer().setAllPossibleMovementHexesInMud(hex);				
					} else {
						this.stateEngine.getHexLayer().setAllPossibleMovementHexes(hex, Hex.UNITINHEXNATIONALITY.ALLIED);
						
					}
					
				//nothing selected
				} else {
					this.stateEngine.getHexLayer().clearAllPossibleMovementHexes();
				}
		}
		
	}

	/**
	 * Advance after combat for axis units. No reach marks are computed here, so the target must
	 * already be highlighted when the phase begins. There is also no zone-of-control rebuild and
	 * no turn 3 or 4 zeroing.
	 */
	public void germanAdvanceAfterCombat(int screenX, int screenY) {
		Gdx.app.log(tag +"germanAdvanceAfterCombat","");
		Hex hex = this.stateEngine.getHexLayer().getSelectedHexagonEdgeTop(screenX,screenY,this.stateEngine.getScreenMovement(),this.stateEngine.getCamera());		
			
		//move unit
		if (hex != null) {
			// A selected unit advancing into a highlighted hex that is not full is routed there
			// and removed from its stack.
			if ( (this.stateEngine.getSelectedUnit() != null) && !(hex.isHexStackFull()) && (hex.isHighlightForMovement())) {
				this.stateEngine.getPath().findShortestPath(this.stateEngine.getHexLayer().getHex(this.stateEngine.getSelectedUnit().getRow() + "," + this.stateEngine.getSelectedUnit().getColumn()), hex);
				this.stateEngine.setOldHex(this.stateEngine.getHexLayer().getHex(this.stateEngine.getSelectedUnit().getRow() + "," + this.stateEngine.getSelectedUnit().getColumn()));				
				
				this.stateEngine.getOldHex().removeUnitFromStack();
				if (this.stateEngine.getOldHex().getUnitStackInHex().getStackCount() == 0) {
					this.stateEngine.getUnitLayer().getAxisStacks().remove(this.stateEngine.getOldHex().getRowColAsString());
					this.stateEngine.getOldHex().setUnitStackInHex(null);
				} else {
					this.stateEngine.getOldHex().getUnitStackInHex().setUnitsInStackChanged(true);
				}
				

				
				this.stateEngine.setTurnSequence(TurnSequence.AXIS_ADVANCE_AFTER_COMBAT_HEX_SELECTED);
				Gdx.app.log(tag +"AXIS_ADVANCE_AFTER_COMBAT_HEX_SELECTED","");					
							
			//unit selected but not hex to move to
			} else if ( (this.stateEngine.getSelectedUnit() != null) && !(hex.isHighlightForMovement())) {	
				this.stateEngine.getSelectedUnit().setSelected(false);
				this.stateEngine.setSelectedUnit(null);
			} else if ((hex.getUnitStackInHex() != null) && (hex.getUnitInHex().isAbleToAdvance() )) {
				//unit in hex, highlight possible movement
				this.stateEngine.setSelectedUnit(hex.getUnitInHex());
				hex.getUnitInHex().setSelected(true);
			} else {
				//advance finished
				this.stateEngine.getHexLayer().clearAllPossibleMovementHexes();				
				// Ending the advance closes the combat and returns to choosing attacks, so one
				// stray click finishes the whole advance step.
				this.stateEngine.getCombat().combatFinished();
				this.stateEngine.setTurnSequence(TurnSequence.AXIS_COMBAT_SELECT_ATTACKS);
				
			}
		}
		
	}

	/**
	 * Allied mirror of germanAdvanceAfterCombat. It uses the allied stacks map and returns to
	 * ALLIED_COMBAT_SELECT_ATTACKS.
	 */
	public void alliedAdvanceAfterCombat(int screenX, int screenY) {
		Gdx.app.log(tag +"alliedAdvanceAfterCombat","");
		Hex hex = this.stateEngine.getHexLayer().getSelectedHexagonEdgeTop(screenX,screenY,this.stateEngine.getScreenMovement(),this.stateEngine.getCamera());		
			
		//move unit
		if (hex != null) {
			// Moves the selected unit into a highlighted hex that is not full.
			if ( (this.stateEngine.getSelectedUnit() != null) && !(hex.isHexStackFull()) && (hex.isHighlightForMovement())) {
				this.stateEngine.getPath().findShortestPath(this.stateEngine.getHexLayer().getHex(this.stateEngine.getSelectedUnit().getRow() + "," + this.stateEngine.getSelectedUnit().getColumn()), hex);
				this.stateEngine.setOldHex(this.stateEngine.getHexLayer().getHex(this.stateEngine.getSelectedUnit().getRow() + "," + this.stateEngine.getSelectedUnit().getColumn()));				
				
				this.stateEngine.getOldHex().removeUnitFromStack();
				if (this.stateEngine.getOldHex().getUnitStackInHex().getStackCount() == 0) {
					this.stateEngine.getUnitLayer().getAlliedStacks().remove(this.stateEngine.getOldHex().getRowColAsString());
					this.stateEngine.getOldHex().setUnitStackInHex(null);
				} else {
					this.stateEngine.getOldHex().getUnitStackInHex().setUnitsInStackChanged(true);
				}
				

				
				this.stateEngine.setTurnSequence(TurnSequence.ALLIED_ADVANCE_AFTER_COMBAT_HEX_SELECTED);
				Gdx.app.log(tag +"ALLIED_ADVANCE_AFTER_COMBAT_HEX_SELECTED","");					
							
			//unit selected but not hex to move to
			} else if ( (this.stateEngine.getSelectedUnit() != null) && !(hex.isHighlightForMovement())) {	
				this.stateEngine.getSelectedUnit().setSelected(false);
				this.stateEngine.setSelectedUnit(null);
			} else if ((hex.getUnitStackInHex() != null) && (hex.getUnitInHex().isAbleToAdvance() )) {
				//unit in hex, highlight possible movement
				this.stateEngine.setSelectedUnit(hex.getUnitInHex());
				hex.getUnitInHex().setSelected(true);
			} else {
				//advance finished
				this.stateEngine.getHexLayer().clearAllPossibleMovementHexes();				
				this.stateEngine.getCombat().combatFinished();
				this.stateEngine.setTurnSequence(TurnSequence.ALLIED_COMBAT_SELECT_ATTACKS);
				
			}
		}
		
	}
	
	/**
	 * Starts an axis stack move from float screen coordinates rounded to the nearest pixel. Only an
	 * axis stack is selected, and not one flagged as changed. That flag is set when a unit leaves a
	 * stack and others remain.
	 */
	public void axisStackMovementRequest(float x, float y){

		// Math.round converts each float to the nearest int, for example 10.5 becomes 11 and 10.49
		// becomes 10.
		Hex hex = stateEngine.getHexLayer().getSelectedHexagonEdgeTop(Math.round(x),Math.round(y),stateEngine.getScreenMovement(),stateEngine.getCamera());
		// A click that fails any of these tests changes nothing, not even the phase.
		if ((hex != null) && (hex.getUnitStackInHex() != null) && (hex.getUnitInHexNationality() == Hex.UNITINHEXNATIONALITY.AXIS) && !(hex.getUnitStackInHex().isUnitsInStackChanged())) {
			hex.getUnitStackInHex().highlightAllUnitsInStack(true);	
			stateEngine.setSelectedStack(hex.getUnitStackInHex());
			// Marks left by an earlier search are cleared and the allied zone of control is set
			// before the reach is computed, and overrun targets are then added on top.
			this.stateEngine.getHexLayer().resetHexMovementCost();
			this.stateEngine.getHexLayer().clearAllPossibleMovementHexes();
			this.stateEngine.getHexLayer().resetHexZoneOfControl();
			this.stateEngine.getHexLayer().setAlliedZoneOfControl();
			// The stack search runs first and sets the movement marks. The overrun pass then adds
			// allied hexes the stack can attack.
			this.stateEngine.getHexLayer().setAllPossibleStackMovementHexes(hex,Hex.UNITINHEXNATIONALITY.ALLIED);
			this.stateEngine.getHexLayer().setAllPossibleMovementHexesForOverrun(hex, Hex.UNITINHEXNATIONALITY.ALLIED);
			
		
			// The phase changes only when a stack has been selected.
			stateEngine.setTurnSequence(TurnSequence.AXIS_STACK_MOVEMENT);
		}
	}

	/**
	 * Overrun click handler. With attackers already set, a click on an allied hex highlighted as an
	 * overrun target fights and any other click cancels. With none set, an axis stack adjacent to
	 * a Russian unit becomes the attacker.
	 */
	public void axisOverRun(int screenX, int screenY) {
		// Only index 0 of the attacking and defending lists is used, so one stack fights one
		// stack.
		Gdx.app.log(tag +"axisOverRun","");
		
		Hex hex = this.stateEngine.getHexLayer().getSelectedHexagonEdgeTop(screenX,screenY,this.stateEngine.getScreenMovement(),this.stateEngine.getCamera());
		//start battle
		if (hex != null) {
			// A fight needs an attacker already set, an allied unit in the hex and the overrun
			// highlight on that hex.
			if ((this.stateEngine.getCombat().getAttackingStacks().size() > 0) && (hex.getUnitInHexNationality() == Hex.UNITINHEXNATIONALITY.ALLIED) && hex.isHighlightForMovement()) {
				
				
				this.stateEngine.getCombat().setDefendingStack(hex.getUnitStackInHex());
				// The attacking stack's remaining movement is set to the cost stored on the target
				// hex by the last reach search.
				this.stateEngine.getCombat().getAttackingStacks().get(0).setUnitsInStackRemainingMovement(hex.getCostMovementPointToReachHex());
					
				this.stateEngine.getCombat().getAttackingStacks().get(0).highlightAllUnitsInStack(false);
				// The defender is read back at index 0 right after setDefendingStack.
				this.stateEngine.getCombat().getDefendingStacks().get(0).highlightAllUnitsInStack(false);
				this.stateEngine.getCombat().resolveCombat(0, true);					
										
				// Both lists are cleared after resolution, so the next overrun starts with no
				// attackers, and the marks are rebuilt for further axis moves.
				this.stateEngine.getCombat().getAttackingStacks().clear();
				this.stateEngine.getCombat().getDefendingStacks().clear();	
				//clear and recreate map info
				this.stateEngine.getHexLayer().resetHexMovementCost();
				this.stateEngine.getHexLayer().clearAllPossibleMovementHexes();
				this.stateEngine.getHexLayer().resetHexZoneOfControl();	
				this.stateEngine.getHexLayer().setAlliedZoneOfControl();
				this.stateEngine.setTurnSequence(TurnSequence.AXIS_MOVEMENT);
			//cancel
			} else if (this.stateEngine.getCombat().getAttackingStacks().size() > 0) {
				this.stateEngine.getCombat().getAttackingStacks().get(0).highlightAllUnitsInStack(false);
				this.stateEngine.getCombat().getAttackingStacks().clear();	
				this.stateEngine.getHexLayer().resetHexMovementCost();
				this.stateEngine.getHexLayer().clearAllPossibleMovementHexes();
				this.stateEngine.getHexLayer().resetHexZoneOfControl();	
				this.stateEngine.getHexLayer().setAlliedZoneOfControl();
				this.stateEngine.setTurnSequence(TurnSequence.AXIS_MOVEMENT);
			} else if (hex.getUnitInHexNationality() == Hex.UNITINHEXNATIONALITY.AXIS) {
				// An axis hex that is not next to a Russian unit does nothing, and the phase stays
				// as it was.
				if (stateEngine.getHexLayer().isAdjacentToRussianUnit(hex)) {
					
					// The attacker is taken from the axis stacks map by the hex's "row,column"
					// key, not from the hex's own stack.
					this.stateEngine.getCombat().setAttackingUnits(this.stateEngine.getUnitLayer().getAxisStacks().get(hex.getRowColAsString()));
					this.stateEngine.getUnitLayer().getAxisStacks().get(hex.getRowColAsString()).highlightAllUnitsInStack(true);
					
					// Overrun targets are marked around the stack before the phase moves to
					// AXIS_OVERRUN, so the next click can pick a target.
					this.stateEngine.getHexLayer().setAllPossibleMovementHexesForOverrun(hex, Hex.UNITINHEXNATIONALITY.ALLIED);
					this.stateEngine.setTurnSequence(TurnSequence.AXIS_OVERRUN);
				}
			} else {
				//no units cancel
				this.stateEngine.getHexLayer().clearAllPossibleMovementHexes();
				if (this.stateEngine.getCombat().getAttackingStacks().size() > 0) {
					this.stateEngine.getCombat().getAttackingStacks().get(0).highlightAllUnitsInStack(false);
				}
				this.stateEngine.getCombat().getAttackingStacks().clear();
				
				this.stateEngine.setTurnSequence(TurnSequence.AXIS_MOVEMENT);
			}
			
		}
	}
		
	
}
