package com.fensavan.moscow41.Hexes;

import com.fensavan.moscow41.StateEngine;

/**
 * Each call checks one neighbour of rootHex for a movement-range search. A stored cost of 0 means
 * the hex has not been reached yet.
 */
public final class HexRules {

    private HexRules() {

    }

    /**
     * Stack version: costs use the stack's unit with the lowest movement type, and neither hex may
     * be in enemyZOC for a normal step. Returns true only when connectinghex's cost was first set
     * or lowered; nothing happens when movementremaining is 0 or the step costs more.
     */
    public static boolean checkHexRulesStackConnectingHexes(StateEngine engine, Hex rootHex,
                                                            Hex connectinghex, Hex.ZOC enemyZOC, Hex.UNITINHEXNATIONALITY unitinhexnationality, float movementremaining) {

        // Skip missing hexes and hexes holding units of the given nationality
        boolean moved = false;

        if (connectinghex != null && connectinghex.getUnitInHexNationality() != unitinhexnationality) {

            if (!(movementremaining == 0)) {

                float movementCost = engine.getHexLayer()
                        .getMovementCost(rootHex, connectinghex, engine
                                .getSelectedStack().getUnitWithLowestMovementType());

                if (movementCost > movementremaining) {
                    // can't get there don't paint it
                } else if (connectinghex.getZoc() != enemyZOC && rootHex.getZoc() != enemyZOC) {
                    // Figure out the movement spent by moving from the rootHex to the connecting hex
                    // if the sum of the moving cost to get to the root hex plus the move to connectinghex
                    // is less than via another path  then reset the movement cost on the connectinghex
                    // if the cost of moving upto this point plus the cost of movement to connect me is
                    // lower then reset movementcost
                    if (connectinghex.getCostMovementPointToReachHex() > 0 && ((rootHex.getCostMovementPointToReachHex() + movementCost) < connectinghex.getCostMovementPointToReachHex())) {
                        connectinghex
                                .setCostMovementPointToReachHex(rootHex.getCostMovementPointToReachHex() + movementCost);
                        // On a cheaper path, remaining points come from rootHex's stored value,
                        // while a first reach uses movementremaining.
                        connectinghex.setRemainingMovementPoints(rootHex.getRemainingMovementPoints() - movementCost);
                        connectinghex.setVisited(false);
                        moved = true;
                    } else if (connectinghex.getCostMovementPointToReachHex() > 0) {
                        // its already been set previously and not lower than this so do nothing
                    } else if (connectinghex.getUnitStackInHex() == null) {
                        connectinghex
                                .setCostMovementPointToReachHex(rootHex.getCostMovementPointToReachHex() + movementCost);
                        connectinghex.setRemainingMovementPoints(movementremaining - movementCost);
                        moved = true;
                    } else {
                        // A hex already holding a stack is only marked visited and never gets a
                        // cost.
                        connectinghex.setVisited(true);
                    }
                } else if (connectinghex.isVisited()) {
                    // hex has already been visited and its not a cost check so take no action
                } else {
                    // Can't actually move to this hex as its in a zoc unless we are already in an enemy zoc in which case we cannot enter another zoc.
                    if (rootHex.getZoc() != enemyZOC && connectinghex.getUnitStackInHex() == null) {
                        // Entering enemy ZOC: the hex gets a cost and a highlight but no remaining
                        // points, and moved stays false.
                        connectinghex.setCostMovementPointToReachHex(rootHex.getCostMovementPointToReachHex() + movementCost);
                        connectinghex.setVisited(true);
                        connectinghex.setHighlightForMovement(true);
                    } else {
                        // Every neighbour ends here when rootHex is itself in enemyZOC, so nothing
                        // can be entered from such a hex.
                        connectinghex.setVisited(true);
                    }
                }
            }
        }

        return moved;
    }
    /**
     * Single-unit version: costs use the selected unit's type, only connectinghex's ZOC is
     * checked, and a hex holding fewer than two units can still be entered.
     */
    public static boolean checkHexRulesConnectingHexes(StateEngine engine, Hex rootHex,
                                                       Hex connectinghex, Hex.ZOC enemyZOC, Hex.UNITINHEXNATIONALITY unitinhexnationality, float movementremaining) {

        // Skip missing hexes and hexes holding units of the given nationality
        boolean moved = false;

        if (connectinghex != null && connectinghex.getUnitInHexNationality() != unitinhexnationality) {

            if (!(movementremaining == 0)) {

                float movementCost = engine.getHexLayer()
                        .getMovementCost(rootHex, connectinghex, engine
                                .getSelectedUnit().getUnitType());

                if (movementCost > movementremaining) {
                    // can't get there don't paint it
                } else if (connectinghex.getZoc() != enemyZOC) {
                    // Figure out the movement spent by moving from the rootHex to the connecting hex
                    // if the sum of the moving cost to get to the root hex plus the move to connectinghex
                    // is less than via another path  then reset the movement cost on the connectinghex
                    // if the cost of moving upto this point plus the cost of movement to connect me is
                    // lower then reset movementcost
                    if (connectinghex.getCostMovementPointToReachHex() > 0 && ((rootHex.getCostMovementPointToReachHex() + movementCost) < connectinghex.getCostMovementPointToReachHex())) {
                        connectinghex
                                .setCostMovementPointToReachHex(rootHex.getCostMovementPointToReachHex() + movementCost);
                        connectinghex.setRemainingMovementPoints(rootHex.getRemainingMovementPoints() - movementCost);
                        connectinghex.setVisited(false);
                        moved = true;
                    } else if (connectinghex.getCostMovementPointToReachHex() > 0) {
                        // its already been set previously and not lower than this so do nothing
                    } else if (connectinghex.getUnitStackInHex() != null && connectinghex.getUnitStackInHex().getStackCount() >= 2) {
                        // Two or more units already in the hex block entry, so it is only marked
                        // visited.
                        connectinghex.setVisited(true);
                    } else {
                        connectinghex
                                .setCostMovementPointToReachHex(rootHex.getCostMovementPointToReachHex() + movementCost);
                        connectinghex.setRemainingMovementPoints(movementremaining - movementCost);
                        moved = true;
                    }
                } else if (connectinghex.isVisited()) {
                    // hex has already been visited and its not a cost check so take no action
                } else {
                    // Can't actually move to this hex as its in a zoc so we stop on it and
                    // set the movement cost to end the unit movement.
                    connectinghex.setRemainingMovementPoints(0);
                    // The cost becomes the unit's full movement allowance, replacing any earlier
                    // value. Visited is not set, so a later call repeats this step with the same
                    // values.
                    connectinghex.setCostMovementPointToReachHex(engine
                            .getSelectedUnit().getUnitMovement());
                    moved = true;
                }
            }
        }


        return moved;

    }

}
