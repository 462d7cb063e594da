/*
 * Models one game counter. The constructor reads its stats, map row and column and starting
 * strength marker from an XML element, takes its full- and half-strength sprites from the Axis or
 * the allied atlas, and places it on the hex grid. The marker "f" selects full strength and the
 * full sprite, and any other value selects half; the constructor, setUnitStrengthMarker,
 * getUnitStrength and setShowAttackRegion each derive their result from it. render converts the
 * world position to screen space using the camera offset and zoom. It then draws the sprite,
 * followed by a selection highlight, a moved marker or an advance arrow. The movement flags
 * cascade: remaining movement reaching zero finishes the move, finishing clears the ability to
 * advance, and changing that flag clears the selection.
 */
package com.fensavan.moscow41;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.XmlReader;
import com.fensavan.moscow41.Hexes.HexData;

import java.util.ArrayList;

public class Unit {

    /**
     * World-space coordinates of the counter's lower-left corner, written only by setMapPosition;
     * render subtracts the camera position and divides by zoom to turn them into screen
     * coordinates.
     */
    private Vector2 position;

    /**
     * The sprite render actually draws, switched between the full-strength, half-strength and
     * aircraft-attack sprites by the constructor, setUnitStrengthMarker and setShowAttackRegion.
     */
    private TextureRegion region;
    private TextureRegion unitAdvanceRegion;
    private TextureRegion halfStrengthRegion;
    private TextureRegion fullStrengthRegion;
    private TextureRegion selectedRegion;
    private TextureRegion unitMovedRegion;
    private TextureRegion outOfSupplyRegion;
    private TextureRegion aircraftAttackRegion;
    private TextureRegion aircraftAttackSelectedRegion;
    private String unitType;
    private String unitName;
    /**
     * "f" means full strength; every other value is handled as half strength here, while
     * UnitStack.markUnitForReplacement looks specifically for "h".
     */
    private String unitStrengthMarker;
    private int number;
    private int unitHalfStrength;
    private int unitStrength;
    private int unitFullStrength;
    private int unitDefenseStrength;
    /**
     * Parsed from an integer attribute but held as a float so getUnitMovement can return half
     * points, e.g. 5 becomes 2.5 when out of supply.
     */
    private float unitMovement;
    private float unitRemainingMovement;
    private int row;
    private int column;
    /**
     * Text key "row,column", e.g. "3,7"; setRow and setColumn rebuild it, but setMapPosition does
     * not.
     */
    private String hexLocation;
    private boolean selected;
    private boolean isArmor;

    private String unitNationality;

    private boolean newReplacement;

    private boolean onBoard;
    private int turnAppearance;
    private float fadeCount;
    private boolean fadeDraw;
    private boolean inSupply;

    //unit combat
    private boolean unitAttacking;
    private boolean unitDefending;
    private Unit unitBeingAttacked;
    private ArrayList<Unit> attackingUnits;
    private boolean showAttackRegion;
    private boolean finishedMove;

    private boolean ableToAdvance;
    /**
     * Index 0 to 5 of the hex side the advance arrow points to, in the order listed inside render.
     */
    private int attackDirection;

    /**
     * Every child element named here must exist, or getChildByName returns null and the chained
     * getAttribute call throws; a non-integer numeric attribute makes Integer.parseInt throw. Any
     * nationality other than "Axis" takes its sprites from the allied atlas.
     */
    public Unit(XmlReader.Element unitElement, String nationality) {
        this.position = new Vector2(0, 0);

        if (nationality.equals("Axis")) {
            halfStrengthRegion = AssetLoader.instance.axisUnitAssets.axisUnit.get(unitElement.getChildByName("halfspritenormal").getAttribute("value"));
            fullStrengthRegion = AssetLoader.instance.axisUnitAssets.axisUnit.get(unitElement.getChildByName("spritenormal").getAttribute("value"));
        } else {
            halfStrengthRegion = AssetLoader.instance.alliedUnitAssets.alliedUnit.get(unitElement.getChildByName("halfspritenormal").getAttribute("value"));
            fullStrengthRegion = AssetLoader.instance.alliedUnitAssets.alliedUnit.get(unitElement.getChildByName("spritenormal").getAttribute("value"));
        }
        this.unitType = unitElement.getChildByName("type").getAttribute("value");
        // Name and corps are joined with no separator between them.
        this.unitName = unitElement.getChildByName("name").getAttribute("value") + unitElement.getChildByName("corps").getAttribute("value");
        this.unitHalfStrength = Integer.parseInt(unitElement.getChildByName("halfstrength").getAttribute("value"));
        this.unitFullStrength = Integer.parseInt(unitElement.getChildByName("attackstrength").getAttribute("value"));
        this.unitDefenseStrength = Integer.parseInt(unitElement.getChildByName("defendstrength").getAttribute("value"));
        this.unitMovement = Integer.parseInt(unitElement.getChildByName("movement").getAttribute("value"));
        // Remaining movement starts at the full allowance; the unit is also in supply, so this
        // equals what getUnitMovement returns.
        this.unitRemainingMovement = unitMovement;
        this.row = Integer.parseInt(unitElement.getChildByName("row").getAttribute("value"));
        this.column = Integer.parseInt(unitElement.getChildByName("column").getAttribute("value"));
        this.unitStrengthMarker = unitElement.getChildByName("startstrength").getAttribute("value");
        this.isArmor = Boolean.valueOf(unitElement.getChildByName("isarmour").getAttribute("value"));
        this.unitNationality = nationality;

        selectedRegion = AssetLoader.instance.extraAssets.extraAssets.get("counterhighlight");
        outOfSupplyRegion = AssetLoader.instance.extraAssets.extraAssets.get("outofsupply");
        unitMovedRegion = AssetLoader.instance.extraAssets.extraAssets.get("countermoved");
        attackingUnits = new ArrayList<Unit>();

        // Same rule as setUnitStrengthMarker, applied directly because the setter is not called
        // here.
        if (unitStrengthMarker.equals("f")) {
            unitStrength = unitFullStrength;
            region = fullStrengthRegion;
        } else {
            unitStrength = unitHalfStrength;
            region = halfStrengthRegion;
        }


        Gdx.app.log("Unit Loaded", unitName);

        this.onBoard = true;
        // Units start in supply, so getUnitMovement returns full points until a stack marks them
        // otherwise.
        this.setInSupply(true);

        // Slot 0 gives offSet (0 - 1) * 6 = -6, placing the counter 6 right and 6 down of slot 1;
        // UnitStack.addUnitToStack re-places it with a slot counted from 1.
        setMapPosition(row, column, 0);

        hexLocation = row + "," + column;


    }

    /**
     * Supplies the sprite that setShowAttackRegion(true) swaps in.
     */
    public void setAlternativeGraphics(TextureRegion region, TextureRegion regionSelected) {

        this.aircraftAttackRegion = region;
        this.aircraftAttackSelectedRegion = regionSelected;

    }

    /**
     * Screen position is (world - camera) / zoom and the sprite is scaled by 1 / zoom, so at zoom
     * 2 a counter at x 300 with camera x 100 is drawn at x 100 at half size. Overlays follow the
     * counter so they appear on top of it; an off-board unit is drawn only while it fades.
     */
    public void render(SpriteBatch batch, Vector2 cameraPos, OrthographicCamera camera) {


        if (onBoard) {
            batch.draw(region, (position.x - cameraPos.x) / camera.zoom, (position.y - cameraPos.y) / camera.zoom, 0, 0, region.getRegionWidth(), region.getRegionHeight(), 1 / camera.zoom, 1 / camera.zoom, 0);
            // The highlight is dropped once the move is finished, and the moved marker takes its
            // place; both are drawn 5 left and 1 down so their frame surrounds the counter.
            if (this.isSelected() && !this.isFinishedMove()) {
                batch.draw(selectedRegion, ((position.x - cameraPos.x) - 5) / camera.zoom, ((position.y - cameraPos.y) - 1) / camera.zoom, 0, 0, selectedRegion.getRegionWidth(), selectedRegion.getRegionHeight(), 1 / camera.zoom, 1 / camera.zoom, 0);
            }

            if (this.isFinishedMove()) {
                batch.draw(unitMovedRegion, ((position.x - cameraPos.x) - 5) / camera.zoom, ((position.y - cameraPos.y) - 1) / camera.zoom, 0, 0, selectedRegion.getRegionWidth(), selectedRegion.getRegionHeight(), 1 / camera.zoom, 1 / camera.zoom, 0);
            }

            // Each direction has its own pixel offset so the arrow sits on that hex side; an
            // attackDirection outside 0 to 5 matches no case and draws no arrow.
            if (isAbleToAdvance()) {
                // attack direction: 0 bottom, 1 bottom left, 2 top left, 3 top, 4 top right, 5 bottom right
                switch (attackDirection) {
                    case 0:
                        unitAdvanceRegion = AssetLoader.instance.extraAssets.extraAssets.get("advancebottom");
                        batch.draw(unitAdvanceRegion, ((position.x - cameraPos.x) + 30) / camera.zoom, ((position.y - cameraPos.y) - 10) / camera.zoom, 0, 0, unitAdvanceRegion.getRegionWidth(), unitAdvanceRegion.getRegionHeight(), 1 / camera.zoom, 1 / camera.zoom, 0);
                        break;

                    case 1:
                        unitAdvanceRegion = AssetLoader.instance.extraAssets.extraAssets.get("advancebottomleft");
                        batch.draw(unitAdvanceRegion, ((position.x - cameraPos.x) - 8) / camera.zoom, ((position.y - cameraPos.y) - 5) / camera.zoom, 0, 0, unitAdvanceRegion.getRegionWidth(), unitAdvanceRegion.getRegionHeight(), 1 / camera.zoom, 1 / camera.zoom, 0);
                        break;

                    case 2:
                        unitAdvanceRegion = AssetLoader.instance.extraAssets.extraAssets.get("advancetopleft");
                        batch.draw(unitAdvanceRegion, ((position.x - cameraPos.x) - 6) / camera.zoom, ((position.y - cameraPos.y) + 74) / camera.zoom, 0, 0, unitAdvanceRegion.getRegionWidth(), unitAdvanceRegion.getRegionHeight(), 1 / camera.zoom, 1 / camera.zoom, 0);
                        break;

                    case 3:
                        unitAdvanceRegion = AssetLoader.instance.extraAssets.extraAssets.get("advancetop");
                        batch.draw(unitAdvanceRegion, ((position.x - cameraPos.x) + 37) / camera.zoom, ((position.y - cameraPos.y) + 94) / camera.zoom, 0, 0, unitAdvanceRegion.getRegionWidth(), unitAdvanceRegion.getRegionHeight(), 1 / camera.zoom, 1 / camera.zoom, 0);
                        break;

                    case 4:
                        unitAdvanceRegion = AssetLoader.instance.extraAssets.extraAssets.get("advancetopright");
                        batch.draw(unitAdvanceRegion, ((position.x - cameraPos.x) + 79) / camera.zoom, ((position.y - cameraPos.y) + 74) / camera.zoom, 0, 0, unitAdvanceRegion.getRegionWidth(), unitAdvanceRegion.getRegionHeight(), 1 / camera.zoom, 1 / camera.zoom, 0);
                        break;

                    case 5:
                        unitAdvanceRegion = AssetLoader.instance.extraAssets.extraAssets.get("advancebottomright");
                        batch.draw(unitAdvanceRegion, ((position.x - cameraPos.x) + 75) / camera.zoom, ((position.y - cameraPos.y) - 5) / camera.zoom, 0, 0, unitAdvanceRegion.getRegionWidth(), unitAdvanceRegion.getRegionHeight(), 1 / camera.zoom, 1 / camera.zoom, 0);
                        break;

                }

            }


        } else if (fadeDraw && (fadeCount > 0)) {
            batch.setColor(1, 1, 1, fadeCount);
            batch.draw(region, (position.x - cameraPos.x) / camera.zoom, (position.y - cameraPos.y) / camera.zoom, 0, 0, region.getRegionWidth(), region.getRegionHeight(), 1 / camera.zoom, 1 / camera.zoom, 0);
            fadeCount -= 0.01f;
            batch.setColor(1, 1, 1, 1);
        }

    }


    public boolean isOnBoard() {
        return onBoard;
    }

    public String getUnitStrengthMarker() {
        return unitStrengthMarker;
    }

    public void setUnitStrengthMarker(String unitStrengthMarker) {
        this.unitStrengthMarker = unitStrengthMarker;
        if (unitStrengthMarker.equals("f")) {
            unitStrength = unitFullStrength;
            region = fullStrengthRegion;
        } else {
            unitStrength = unitHalfStrength;
            region = halfStrengthRegion;
        }

    }

    public Vector2 getPosition() {
        return position;
    }

    /**
     * Returns the full-strength sprite regardless of the current marker or attack sprite, not the
     * region being drawn.
     */
    public TextureRegion getRegion() {
        return fullStrengthRegion;
    }

    public String getUnitName() {
        return unitName;
    }

    /**
     * Derived again from the marker on every call, which also rewrites unitStrength as a side
     * effect.
     */
    public int getUnitStrength() {

        if (unitStrengthMarker.equals("f")) {
            unitStrength = unitFullStrength;
        } else {
            unitStrength = unitHalfStrength;
        }
        return unitStrength;
    }


    /**
     * Out of supply halves the allowance: 4 gives 2.0, 3 gives 1.5.
     */
    public float getUnitMovement() {
        if (!inSupply)
            return unitMovement / 2;
        return unitMovement;
    }

    public String getUnitType() {

        return unitType;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public float getUnitRemainingMovement() {
        return unitRemainingMovement;
    }

    /**
     * Only an exact 0 ends the move; a value below zero, e.g. 1 minus a cost of 2, leaves
     * finishedMove unchanged.
     */
    public void setUnitRemainingMovement(float unitRemainingMovement) {
        this.unitRemainingMovement = unitRemainingMovement;
        if (unitRemainingMovement == 0) {
            setFinishedMove(true);
        }

    }

    /**
     * Stack offset = (slot - 1) * 6: slot 1 is unshifted and slot 3 moves 12 left and 12 up, so
     * stacked counters fan up-left. Rows count down from 10, so a higher row gets a lower y. Row
     * and column are stored, but hexLocation is left as it was.
     */
    public void setMapPosition(int row, int column, int stackPostion) {

        int offSet = (stackPostion - 1) * 6;
        this.row = row;
        this.column = column;


        // even columns sit half a hex higher than odd ones
        if (column % 2 == 0) {
            // Column 4, row 2, slot 1 gives x = 4 * HEX_THREE_QUARTERS_WIDTH + 17 and y = 8 *
            // HEX_HEIGHT + 62; column 5 in the same row uses + 4 instead of + 62.
            position.x = (column * HexData.HEX_THREE_QUARTERS_WIDTH) + 17.0f - offSet;
            position.y = ((10 - row) * HexData.HEX_HEIGHT) + 62.0f + offSet;
        } else {
            position.x = (column * HexData.HEX_THREE_QUARTERS_WIDTH) + 17.0f - offSet;
            position.y = ((10 - row) * HexData.HEX_HEIGHT) + 4.0f + offSet;
        }


    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {

        this.selected = selected;
    }

    /**
     * Changes the key only; the drawn position stays until setMapPosition runs.
     */
    public void setColumn(int column) {

        this.column = column;
        hexLocation = row + "," + column;

    }

    public void setRow(int row) {

        this.row = row;
        hexLocation = row + "," + column;

    }

    public String getUnitNationality() {
        return unitNationality;
    }

    public boolean isNewReplacement() {
        return newReplacement;
    }

    public void setNewReplacement(boolean newReplacement) {
        this.newReplacement = newReplacement;
    }

    public int getTurnAppearance() {
        return turnAppearance;
    }

    public void setTurnAppearance(int turnAppearance) {
        this.turnAppearance = turnAppearance;
    }


    /**
     * True swaps in the sprite from setAlternativeGraphics, which must have run first or region
     * becomes null. False restores the sprite of the unit's strength marker.
     */
    public void setShowAttackRegion(boolean showAttackRegion) {
        this.showAttackRegion = showAttackRegion;

        if (showAttackRegion) {
            this.region = aircraftAttackRegion;
        } else {
            this.region = unitStrengthMarker.equals("f") ? fullStrengthRegion : halfStrengthRegion;
        }


    }

    /**
     * Read by getUnitMovement; remaining movement already set is not changed here.
     */
    public void setInSupply(boolean inSupply) {
        this.inSupply = inSupply;


    }

    public String getHexLocation() {
        return hexLocation;
    }

    public int getUnitDefenseStrength() {
        return unitDefenseStrength;
    }

    public void setUnitDefenseStrength(int unitDefenseStrength) {
        this.unitDefenseStrength = unitDefenseStrength;
    }

    public boolean isArmor() {
        return isArmor;
    }

    public void setOnBoard(boolean onBoard) {
        this.onBoard = onBoard;
    }

    public boolean isFinishedMove() {
        return finishedMove;
    }

    /**
     * Passing true also clears ableToAdvance and, through setAbleToAdvance, the selection; passing
     * false leaves both unchanged.
     */
    public void setFinishedMove(boolean finishedMove) {
        this.finishedMove = finishedMove;
        if (isFinishedMove()) {
            setAbleToAdvance(false);
        }
    }

    public boolean isAbleToAdvance() {
        return ableToAdvance;
    }

    /**
     * Every call clears the selection, whether advance is being enabled or disabled, so an
     * advancing unit shows its arrow without the highlight.
     */
    public void setAbleToAdvance(boolean ableToAdvance) {
        this.ableToAdvance = ableToAdvance;
        setSelected(false);
    }

    public int getAttackDirection() {
        return attackDirection;
    }

    public void setAttackDirection(int attackDirection) {
        this.attackDirection = attackDirection;
    }
}
