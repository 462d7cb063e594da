/*
 * Models one cell of the hex map: its grid coordinates, screen position, terrain, city ownership
 * and supply, the units standing in it, and per-edge road, rail, sea and river flags. The
 * isConnecting*Edge methods turn a 0-5 direction into one of the six edge flags, using the
 * HexData.ATTACK_DIRECTION_* numbering. isRailEdge uses its own clockwise-from-top numbering.
 * Terrain and edge setters load map data, and the summary flags hasRails, hasRoads and hasRivers
 * are raised as edges are set. Movement-search values (visited, cost to reach, remaining points)
 * and highlight flags are stored here for callers to read and write between searches.
 */
package com.fensavan.moscow41.Hexes;

import com.badlogic.gdx.math.Vector2;
import com.fensavan.moscow41.Unit;
import com.fensavan.moscow41.UnitStack;

public class Hex {
    /**
     * Screen position of the hex; it stays null until setPosition is called, since the constructor
     * only takes grid coordinates.
     */
    private Vector2 position;
    private int row;
    private int col;
    /**
     * Written by setUnitInHex but not read by getUnitInHex, which takes its answer from unitStack
     * instead.
     */
    private Unit unitInHex;
    /**
     * Units occupying the hex; null until setUnitStackInHex is called, and every unit query below
     * goes through it.
     */
    private UnitStack unitStack;
    private UNITINHEXNATIONALITY unitInHexNationality;
    /**
     * Base cost to enter the hex; setMovementCost takes an int and stores it widened to float.
     */
    private float movementCost;
    private boolean forest;
    private boolean swamp;
    private boolean city;
    private boolean cityAlliedOwned;
    private boolean axisPlacementHex;
    private String cityName;
    private boolean replacementUnitHex;
    /**
     * Summary flag raised by any river edge setter given true; it is never cleared by passing
     * false, so it can stay true after every river edge is removed.
     */
    private boolean hasRivers;
    private boolean highlightForMovement;
    private boolean highlightForRailMovement;
    private boolean highlightForReplacements;
    /**
     * Scratch values for a movement search: cost so far, visited mark, points left and whether
     * this is the start hex. Nothing here resets them, so they keep values from the last search
     * until set again.
     */
    private float costMovementPointToReachHex;
    private boolean visited = false;
    private float remainingMovementPoints;
    public boolean rootHex = false;
    private boolean hasRails;
    private boolean hasRoads;
    private boolean inSupply;

    /**
     * Six flags per feature type, one per hex side; the road, rail, sea and river groups are each
     * read through a direction switch below.
     */
    private boolean roadEdgeBottom;
    private boolean roadEdgeBottomLeft;
    private boolean roadEdgeTopLeft;
    private boolean roadEdgeTop;
    private boolean roadEdgeBottomRight;
    private boolean roadEdgeTopRight;

    private boolean railEdgeBottom;
    private boolean railEdgeBottomLeft;
    private boolean railEdgeTopLeft;
    private boolean railEdgeTop;
    private boolean railEdgeBottomRight;
    private boolean railEdgeTopRight;

    private boolean seaEdgeBottom;
    private boolean seaEdgeBottomLeft;
    private boolean seaEdgeTopLeft;
    private boolean seaEdgeTop;
    private boolean seaEdgeBottomRight;
    private boolean seaEdgeTopRight;

    private boolean riverEdgeBottom;
    private boolean riverEdgeBottomLeft;
    private boolean riverEdgeTopLeft;
    private boolean riverEdgeTop;
    private boolean riverEdgeBottomRight;
    private boolean riverEdgeTopRight;
    /**
     * Starts as NONE in the constructor, so getZoc never returns null unless null is set
     * explicitly.
     */
    private ZOC zoc;
    private int attackDirection; // direction from which an attack on this hex originates, 0-5
    private int germanInfluence;
    private int cityReinforcementPriority;
    private int generalMovementRange;
    private boolean fort;
    private boolean moscow;

    /**
     * Nationality and zone of control start as NONE rather than null; all terrain, edge and city
     * flags start false and every cost starts at zero.
     */
    public Hex(int row, int col) {
        this.generalMovementRange = 0;
        this.row = row;
        this.col = col;
        unitInHexNationality = UNITINHEXNATIONALITY.NONE;
        zoc = Hex.ZOC.NONE;
    }

    /**
     * Maps a HexData direction constant to its rail edge flag, so 0 reads the bottom edge and 3
     * the top. Any value outside 0-5, such as 6 or -1, matches no case and returns false.
     */
    public boolean isConnectingRailEdge(int attackDirection) {
        boolean connectingRailEdge = false;
        switch (attackDirection) {
            case HexData.ATTACK_DIRECTION_BOTTOM:
                connectingRailEdge = railEdgeBottom;
                break;
            case HexData.ATTACK_DIRECTION_BOTTOM_LEFT:
                connectingRailEdge = railEdgeBottomLeft;
                break;
            case HexData.ATTACK_DIRECTION_TOP_LEFT:
                connectingRailEdge = railEdgeTopLeft;
                break;
            case HexData.ATTACK_DIRECTION_TOP:
                connectingRailEdge = railEdgeTop;
                break;
            case HexData.ATTACK_DIRECTION_TOP_RIGHT:
                connectingRailEdge = railEdgeTopRight;
                break;
            case HexData.ATTACK_DIRECTION_BOTTOM_RIGHT:
                connectingRailEdge = railEdgeBottomRight;
                break;
        }
        return connectingRailEdge;
    }

    /**
     * Same direction mapping as the rail version, reading the road edge flags; an unknown
     * direction returns false.
     */
    public boolean isConnectingRoadEdge(int attackDirection) {
        boolean connectingRoadEdge = false;
        switch (attackDirection) {
            case HexData.ATTACK_DIRECTION_BOTTOM:
                connectingRoadEdge = roadEdgeBottom;
                break;
            case HexData.ATTACK_DIRECTION_BOTTOM_LEFT:
                connectingRoadEdge = roadEdgeBottomLeft;
                break;
            case HexData.ATTACK_DIRECTION_TOP_LEFT:
                connectingRoadEdge = roadEdgeTopLeft;
                break;
            case HexData.ATTACK_DIRECTION_TOP:
                connectingRoadEdge = roadEdgeTop;
                break;
            case HexData.ATTACK_DIRECTION_TOP_RIGHT:
                connectingRoadEdge = roadEdgeTopRight;
                break;
            case HexData.ATTACK_DIRECTION_BOTTOM_RIGHT:
                connectingRoadEdge = roadEdgeBottomRight;
                break;
        }
        return connectingRoadEdge;
    }

    /**
     * Same direction mapping, reading the sea edge flags; for example,
     * HexData.ATTACK_DIRECTION_TOP_RIGHT (4) returns seaEdgeTopRight.
     */
    public boolean isConnectingSeaEdge(int attackDirection) {
        boolean connectingSeaEdge = false;
        switch (attackDirection) {
            case HexData.ATTACK_DIRECTION_BOTTOM:
                connectingSeaEdge = seaEdgeBottom;
                break;
            case HexData.ATTACK_DIRECTION_BOTTOM_LEFT:
                connectingSeaEdge = seaEdgeBottomLeft;
                break;
            case HexData.ATTACK_DIRECTION_TOP_LEFT:
                connectingSeaEdge = seaEdgeTopLeft;
                break;
            case HexData.ATTACK_DIRECTION_TOP:
                connectingSeaEdge = seaEdgeTop;
                break;
            case HexData.ATTACK_DIRECTION_TOP_RIGHT:
                connectingSeaEdge = seaEdgeTopRight;
                break;
            case HexData.ATTACK_DIRECTION_BOTTOM_RIGHT:
                connectingSeaEdge = seaEdgeBottomRight;
                break;
        }
        return connectingSeaEdge;
    }

    /**
     * Same direction mapping, reading the river edge flags; a direction outside 0-5 returns false.
     */
    public boolean isConnectingRiverEdge(int attackDirection) {
        boolean connectingRiverEdge = false;
        switch (attackDirection) {
            case HexData.ATTACK_DIRECTION_BOTTOM:
                connectingRiverEdge = riverEdgeBottom;
                break;
            case HexData.ATTACK_DIRECTION_BOTTOM_LEFT:
                connectingRiverEdge = riverEdgeBottomLeft;
                break;
            case HexData.ATTACK_DIRECTION_TOP_LEFT:
                connectingRiverEdge = riverEdgeTopLeft;
                break;
            case HexData.ATTACK_DIRECTION_TOP:
                connectingRiverEdge = riverEdgeTop;
                break;
            case HexData.ATTACK_DIRECTION_TOP_RIGHT:
                connectingRiverEdge = riverEdgeTopRight;
                break;
            case HexData.ATTACK_DIRECTION_BOTTOM_RIGHT:
                connectingRiverEdge = riverEdgeBottomRight;
                break;
        }
        return connectingRiverEdge;
    }

    /**
     * Uses a different side numbering from isConnectingRailEdge. Here 0 is the top edge and 3 is
     * the bottom, while there 0 is the bottom and 3 is the top. Callers must pass the numbering
     * that matches the method they call.
     */
    public boolean isRailEdge(int attackDirection) {
        boolean railEdge = false;
        switch (attackDirection) {// sides numbered clockwise starting from the top
            case 0:
                railEdge = railEdgeTop;
                break;
            case 1:
                railEdge = railEdgeTopRight;
                break;
            case 2:
                railEdge = railEdgeBottomRight;
                break;
            case 3:
                railEdge = railEdgeBottom;
                break;
            case 4:
                railEdge = railEdgeBottomLeft;
                break;
            case 5:
                railEdge = railEdgeTopLeft;
                break;
        }
        return railEdge;
    }

    public UNITINHEXNATIONALITY getUnitInHexNationality() {
        return unitInHexNationality;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    /**
     * Joins row and column with a comma and no spaces, for example row 3, col 7 gives "3,7".
     */
    public String getRowColAsString() {
        return row + "," + col;
    }

    public void setReplacementUnitHex(boolean replacementUnitHex) {
        this.replacementUnitHex = replacementUnitHex;
    }

    public Vector2 getPosition() {
        return position;
    }

    public void setPosition(Vector2 position) {
        this.position = position;
    }

    public void setHighlightForMovement(boolean highlightMovement) {
        this.highlightForMovement = highlightMovement;
    }

    public float getRemainingMovementPoints() {
        return this.remainingMovementPoints;
    }

    public void setRemainingMovementPoints(float remainingMovementPoints) {
        this.remainingMovementPoints = remainingMovementPoints;
    }

    public void setUnitInHexNationality(UNITINHEXNATIONALITY unitInHexNationality) {
        this.unitInHexNationality = unitInHexNationality;
    }

    public ZOC getZoc() {
        return zoc;
    }

    public void setZoc(ZOC zoc) {
        this.zoc = zoc;
    }

    public void setVisited(boolean visited) {
        this.visited = visited;
    }

    /**
     * Each river edge setter stores its edge and, only when given true, also raises hasRivers. The
     * other five river setters follow the same pattern.
     */
    public void setRiverEdgeTop(boolean riverEdgeTop) {
        this.riverEdgeTop = riverEdgeTop;
        if (riverEdgeTop) {
            this.hasRivers = true;
        }
    }

    public void setRiverEdgeTopRight(boolean riverEdgeTopRight) {
        this.riverEdgeTopRight = riverEdgeTopRight;
        if (riverEdgeTopRight) {
            this.hasRivers = true;
        }
    }

    public void setRiverEdgeBottomRight(boolean riverEdgeBottomRight) {
        this.riverEdgeBottomRight = riverEdgeBottomRight;
        if (riverEdgeBottomRight) {
            this.hasRivers = true;
        }
    }

    public void setRiverEdgeBottom(boolean riverEdgeBottom) {
        this.riverEdgeBottom = riverEdgeBottom;
        if (riverEdgeBottom) {
            this.hasRivers = true;
        }
    }

    public void setRiverEdgeTopLeft(boolean riverEdgeTopLeft) {
        this.riverEdgeTopLeft = riverEdgeTopLeft;
        if (riverEdgeTopLeft) {
            this.hasRivers = true;
        }
    }

    public void setRiverEdgeBottomLeft(boolean riverEdgeBottomLeft) {
        this.riverEdgeBottomLeft = riverEdgeBottomLeft;
        if (riverEdgeBottomLeft) {
            this.hasRivers = true;
        }
    }

    public void setCity(boolean city) {
        this.city = city;
    }

    public void setSwamp(boolean swamp) {
        this.swamp = swamp;
    }

    public void setMovementCost(int movementCost) {
        this.movementCost = movementCost;
    }

    /**
     * Rail edge setters raise hasRails when given true; unlike isRailHex, that flag does not drop
     * back when an edge is later set to false.
     */
    public void setRailEdgeTop(boolean railEdgeTop) {
        this.railEdgeTop = railEdgeTop;
        if (railEdgeTop) {
            this.hasRails = true;
        }
    }

    public void setRailEdgeTopRight(boolean railEdgeTopRight) {
        this.railEdgeTopRight = railEdgeTopRight;
        if (railEdgeTopRight) {
            this.hasRails = true;
        }
    }

    public void setRailEdgeBottomRight(boolean railEdgeBottomRight) {
        this.railEdgeBottomRight = railEdgeBottomRight;
        if (railEdgeBottomRight) {
            this.hasRails = true;
        }
    }

    public void setRailEdgeBottom(boolean railEdgeBottom) {
        this.railEdgeBottom = railEdgeBottom;
        if (railEdgeBottom) {
            this.hasRails = true;
        }
    }

    public void setRailEdgeTopLeft(boolean railEdgeTopLeft) {
        this.railEdgeTopLeft = railEdgeTopLeft;
        if (railEdgeTopLeft) {
            this.hasRails = true;
        }
    }

    public void setRailEdgeBottomLeft(boolean railEdgeBottomLeft) {
        this.railEdgeBottomLeft = railEdgeBottomLeft;
        if (railEdgeBottomLeft) {
            this.hasRails = true;
        }
    }

    /**
     * Road edge setters raise hasRoads the same way, only on true and never lowering it.
     */
    public void setRoadEdgeTop(boolean roadEdgeTop) {
        this.roadEdgeTop = roadEdgeTop;
        if (roadEdgeTop) {
            this.hasRoads = true;
        }
    }

    public void setRoadEdgeTopRight(boolean roadEdgeTopRight) {
        this.roadEdgeTopRight = roadEdgeTopRight;
        if (roadEdgeTopRight) {
            this.hasRoads = true;
        }
    }

    public void setRoadEdgeBottomRight(boolean roadEdgeBottomRight) {
        this.roadEdgeBottomRight = roadEdgeBottomRight;
        if (roadEdgeBottomRight) {
            this.hasRoads = true;
        }
    }

    public void setRoadEdgeBottom(boolean roadEdgeBottom) {
        this.roadEdgeBottom = roadEdgeBottom;
        if (roadEdgeBottom) {
            this.hasRoads = true;
        }
    }

    public void setRoadEdgeTopLeft(boolean roadEdgeTopLeft) {
        this.roadEdgeTopLeft = roadEdgeTopLeft;
        if (roadEdgeTopLeft) {
            this.hasRoads = true;
        }
    }

    public void setRoadEdgeBottomLeft(boolean roadEdgeBottomLeft) {
        this.roadEdgeBottomLeft = roadEdgeBottomLeft;
        if (roadEdgeBottomLeft) {
            this.hasRoads = true;
        }
    }

    public void setHighlightForRailMovement(boolean highlightForRailMovement) {
        this.highlightForRailMovement = highlightForRailMovement;
    }

    /**
     * Requires a stack to be attached first; with a null unitStack this throws
     * NullPointerException.
     */
    public void moveTopUnitInStackToBottom() {
        unitStack.moveTopUnitToBottom();
    }

    /**
     * Returns the top unit of the attached stack, or null when no stack has been attached. What an
     * empty stack returns is left to UnitStack.getTopUnitFromStack.
     */
    public Unit getUnitInHex()  {
        Unit unit = null;
        if (this.unitStack != null) {
            unit = this.unitStack.getTopUnitFromStack();
        }
        return unit;
    }

    /**
     * True only when a stack is attached and holds at least one unit; a null stack and an empty
     * stack both give false.
     */
    public boolean isUnitInHex() {
        boolean unitInHex = false;
        if (this.unitStack != null && this.unitStack.getStackCount() > 0) {
            unitInHex = true;
        }
        return unitInHex;
    }

    /**
     * The test is count > 3, so the hex counts as full at four or more units; a null stack is
     * never full.
     */
    public boolean isHexStackFull() {
        boolean hexStackFull = false;
        if (this.unitStack != null && this.unitStack.getStackCount() > 3) {
            hexStackFull = true;
        }
        return hexStackFull;
    }

    /**
     * Like moveTopUnitInStackToBottom, this needs a non-null stack or it throws
     * NullPointerException.
     */
    public void removeUnitFromStack() {
        this.unitStack.removeTopUnitFromStack();
    }

    public void addUnitToStack(Unit unit) {
    }

    public UnitStack getUnitStackInHex() {
        return this.unitStack;
    }

    /**
     * Replaces the stack reference outright; passing null makes the unit queries above report an
     * empty hex.
     */
    public void setUnitStackInHex(UnitStack unitStack) {
        this.unitStack = unitStack;
    }

    public void setUnitInHex(Unit unitInHex) {
        this.unitInHex = unitInHex;
    }

    public float getMovementCost() {
        return movementCost;
    }

    /**
     * Non-infantry units entering a swamp pay a flat 3, whatever the base cost. For example, a
     * swamp with base cost 2 gives 3 for "armor" but 2 for "infantry". The unitType string must
     * not be null, because equals is called on it.
     */
    public float getMovementCost(String unitType) {
        float movementCost;
        if (!(unitType.equals("infantry")) && isSwamp() ) {
            movementCost = 3;   // swamp costs more for non-infantry units
        } else {
            movementCost = this.getMovementCost();   // default is the hex standard movement cost
        }
        return movementCost;
    }

    public float getCostMovementPointToReachHex() {
        return costMovementPointToReachHex;
    }

    public void setCostMovementPointToReachHex(float costMovementPointToReachHex) {
        this.costMovementPointToReachHex = costMovementPointToReachHex;
    }

    public boolean isCity() {
        return city;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public boolean isCityAlliedOwned() {
        return cityAlliedOwned;
    }

    public void setCityAlliedOwned(boolean cityAlliedOwned) {
        this.cityAlliedOwned = cityAlliedOwned;
    }

    public void setHighlightForReplacements(boolean highlightedForReplacements) {
        this.highlightForReplacements = highlightedForReplacements;
    }

    public boolean isInSupply() {
        return inSupply;
    }

    public void setInSupply(boolean inSupply) {
        this.inSupply = inSupply;
    }

    public boolean isReplacementUnitHex() {
        return this.replacementUnitHex;
    }

    /**
     * Computed from the current edge flags, so it can differ from isHasRails. After
     * setRailEdgeTop(true) then setRailEdgeTop(false), isHasRails is still true but this returns
     * false.
     */
    public boolean isRailHex() {
        return (railEdgeBottom || railEdgeBottomLeft || railEdgeTopLeft || railEdgeTop || railEdgeTopRight || railEdgeBottomRight);
    }

    public boolean isHighlightForMovement() {
        return highlightForMovement;
    }

    public boolean isHighlightForRailMovement() {
        return highlightForRailMovement;
    }

    public boolean isVisited()   {
        return visited;
    }

    public boolean isForest() {
        return forest;
    }

    public void setForest(boolean forest) {
        this.forest = forest;
    }

    public boolean isSwamp() {
        return swamp;
    }

    public int getGermanInfluence() {
        return germanInfluence;
    }

    public void setGermanInfluence(int influence) {
        this.germanInfluence = influence;
    }

    public int getCityReinforcementPriority() {
        return cityReinforcementPriority;
    }

    public void setCityReinforcementPriority(int cityReinforcementPriority) {
        this.cityReinforcementPriority = cityReinforcementPriority;
    }

    public boolean isAxisPlacementHex() {
        return axisPlacementHex;
    }

    public void setAxisPlacementHex(boolean axisPlacementHex) {
        this.axisPlacementHex = axisPlacementHex;
    }

    /**
     * Returns the sticky summary flag from the edge setters, not a recount of the edges; see
     * isRailHex for the live check.
     */
    public boolean isHasRails() {
        return hasRails;
    }

    public boolean isHasRoads() {
        return hasRoads;
    }

    public boolean isHasRivers() {
        return hasRivers;
    }

    public boolean isFort() {
        return fort;
    }

    public void setFort(boolean fort) {
        this.fort = fort;
    }

    /**
     * Reads the same cityAlliedOwned field as isCityAlliedOwned, so the two getters always agree.
     */
    public boolean isCityRussianOwned() {
        return cityAlliedOwned;
    }

    /**
     * Writes cityAlliedOwned, so calling this or setCityAlliedOwned changes the value both getters
     * return.
     */
    public void setCityRussianOwned(boolean cityRussianOwned) {
        this.cityAlliedOwned = cityRussianOwned;
    }

    public int getAttackDirection() {
        return attackDirection;
    }

    public void setAttackDirection(int attackDirection) {
        this.attackDirection = attackDirection;
    }

    public boolean isMoscow() {
        return moscow;
    }

    public void setMoscow(boolean moscow) {
        this.moscow = moscow;
    }

    /**
     * NONE is the value set in the constructor, before any unit nationality is assigned.
     */
    public enum UNITINHEXNATIONALITY {
        NONE, ALLIED, AXIS
    }

    public enum ZOC {    //  Zone Of Control
        NONE, ALLIED, AXIS
    }
}
