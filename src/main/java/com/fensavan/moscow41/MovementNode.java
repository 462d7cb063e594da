package com.fensavan.moscow41;

import com.fensavan.moscow41.Hexes.Hex;

/*
Linked list style class used to return the movement path from one hex to another
in order to determine how much movement was used for that path
 */

public class MovementNode {

    private MovementNode parentNode;
    private float costToReach;
    private Hex hex;

    MovementNode(MovementNode parentHex, Hex hex, float costToReach) {
        this.parentNode = parentHex;
        this.costToReach = costToReach;
        this.hex = hex;
    }

    public MovementNode getParentNode() {
        return parentNode;
    }

    public float getCost() {
        return costToReach;
    }

    public Hex getHex() {
        return hex;
    }

}
