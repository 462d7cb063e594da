/*
 * Builds the German influence map by flooding outward, breadth-first, from each Axis stack's hex
 * and adding the stack's attack strength to every hex the flood marks visited. The flood keeps its
 * working state on the hexes themselves: the visited flag, the cost to reach the hex and the
 * movement points left there. So calculateGermanInfluence resets that state after each stack,
 * before the next one starts. Influence only ever accumulates, so clearInfluenceMap must run
 * before a fresh calculation to avoid counting stacks twice.
 */
package com.fensavan.moscow41;

import com.badlogic.gdx.math.Vector3;
import com.fensavan.moscow41.Hexes.Hex;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

/*
Calculates the German Influence map.
 */


public class InfluenceMap {

    StateEngine stateEngine;

    public InfluenceMap(StateEngine stateEngine) {
        this.stateEngine = stateEngine;
    }

    //calculates each individual axis unit stack in turn, adding their influence.
    public void calculateGermanInfluence() {

        // The resets run after every stack; without them the next stack's flood would stop at
        // hexes already marked visited or reuse stale costs.
        for (UnitStack unitStack : stateEngine.getUnitLayer().getAxisStacks().values()) {
            setGermanInfluencePerHex(stateEngine.getHexLayer().getHex(unitStack.getHexLocationAsString()), unitStack);
            stateEngine.getHexLayer().resetHexIsVisited();
            stateEngine.getHexLayer().resetHexMovementCost();
            stateEngine.getUnitLayer().resetUnitRemainingMovementPoints();

        }

    }


    //spreads the stack's attack strength over every hex it can reach with its remaining movement
    private void setGermanInfluencePerHex(Hex rootHex, UnitStack unitStack) {

        Queue<Hex> fringeHexes = new LinkedList<Hex>();
        rootHex.setGermanInfluence(rootHex.getGermanInfluence() + unitStack.getStackAttackStrength());
        rootHex.setVisited(true); // the root already has the stack's strength, so it is not queued again
        // The starting budget comes from the unit in the root hex, so that hex must hold a unit.
        float movementremaining = rootHex.getUnitInHex().getUnitRemainingMovement();

        fringeHexes = getConnectingGermanInfluenceHexes(rootHex, fringeHexes, movementremaining);

        // A hex can be queued several times before it is dequeued, because the visited check when
        // adding only sees hexes already processed. The check below adds influence once per hex,
        // while every queued copy still expands its neighbours.
        while (!fringeHexes.isEmpty()) {
            Hex fringeHex = fringeHexes.remove();
            fringeHexes = getConnectingGermanInfluenceHexes(fringeHex, fringeHexes, fringeHex.getRemainingMovementPoints());

            if (!fringeHex.isVisited()) {
                fringeHex.setVisited(true);
                fringeHex.setGermanInfluence(fringeHex.getGermanInfluence() + unitStack.getStackAttackStrength());
            }
        }
    }

    /**
     * Examines the six neighbours of rootHex and queues each one the stack can enter with
     * movementremaining. On each it records the cheapest cost to reach it and the points left
     * after entering it. A stored cost of 0 counts as not yet reached. Example: root cost 2, step
     * cost 1 and neighbour cost 4 give the neighbour cost 3 and movementremaining minus 1 points
     * left.
     */
    private Queue<Hex> getConnectingGermanInfluenceHexes(Hex rootHex, Queue<Hex> fringeHexes, float movementremaining) {
        //gets all connecting German Influence hexes.
        ArrayList<Vector3> hexesToCheck = stateEngine.getHexLayer().getAllowableMoveHexChoice(rootHex);

        for (int i = 0; i < 6; i++) {

            Vector3 hexRowCol = hexesToCheck.get(i);
            int hexRow = (int) (rootHex.getRow() + hexRowCol.x);
            int hexCol = (int) (rootHex.getCol() + hexRowCol.y);
            Hex connectinghex = stateEngine.getHexLayer().getHex(hexRow + "," + hexCol);

            if (connectinghex != null && !connectinghex.isVisited() &&
                    connectinghex.getUnitInHexNationality() != Hex.UNITINHEXNATIONALITY.ALLIED &&
                    movementremaining > 0) {

                float movementCost = stateEngine.getHexLayer().getMovementCost(rootHex, connectinghex, "infantry");

                if (movementCost <= movementremaining) {

                    // Entering an Allied zone of control ends movement. The hex is still queued,
                    // so it receives influence, but with 0 points left it spreads no further.
                    if (connectinghex.getZoc() != Hex.ZOC.ALLIED) {
                        if (connectinghex.getCostMovementPointToReachHex() > 0 &&
                                (rootHex.getCostMovementPointToReachHex() + movementCost) <
                                        connectinghex.getCostMovementPointToReachHex()) {

                            connectinghex.setCostMovementPointToReachHex(rootHex.getCostMovementPointToReachHex() + movementCost);
                            connectinghex.setRemainingMovementPoints(movementremaining - movementCost);

                        } else if (!(connectinghex.getCostMovementPointToReachHex() > 0)) {
                            connectinghex.setCostMovementPointToReachHex(rootHex.getCostMovementPointToReachHex() + movementCost);
                            connectinghex.setRemainingMovementPoints(movementremaining - movementCost);
                        }
                        fringeHexes.add(connectinghex);
                    } else {
                        connectinghex.setRemainingMovementPoints(0);
                        connectinghex.setCostMovementPointToReachHex(movementremaining);
                        fringeHexes.add(connectinghex);
                    }
                }

            } else if (connectinghex != null && !connectinghex.isVisited() &&
                    connectinghex.getUnitInHexNationality() ==
                            Hex.UNITINHEXNATIONALITY.ALLIED &&
                    movementremaining == 0) {
                connectinghex.setRemainingMovementPoints(0);
                connectinghex.setCostMovementPointToReachHex(movementremaining);
                fringeHexes.add(connectinghex);
            }
        }
        return fringeHexes;
    }

    public void clearInfluenceMap() {
        stateEngine.getHexLayer().clearInfluenceMap();
    }

}
