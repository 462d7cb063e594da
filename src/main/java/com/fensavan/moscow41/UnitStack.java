/*
 * Holds the counters that share one hex in a deque whose head is the bottom counter and whose tail
 * is the top. Rendering iterates from head to tail, so the tail is drawn last and appears on top.
 * Adding, removing, reordering or relocating units renumbers stack slots from 1, and
 * Unit.setMapPosition shifts each slot 6 left and 6 up from the one beneath it. The other methods
 * either push a flag or value to every unit or fold over the units to produce totals and minimums.
 * Removing the last unit sets the deque to null.
 */
package com.fensavan.moscow41;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayDeque;
import java.util.Iterator;

public class UnitStack {

    /**
     * Iteration order from head to tail is both the drawing order and the slot order used for
     * positioning.
     */
    private ArrayDeque<Unit> unitStack;
    private String hexLocation;
    private int row;
    private int column;
    private boolean selectedForAttack;
    private boolean selectedToDefend;
    private String tag = "UnitStack:";
    private boolean unitsInStackChanged;

    private int attackDirection;


    public UnitStack(int row, int column) {
        this.row = row;
        this.column = column;
        this.hexLocation = row + "," + column;

        unitStack = new ArrayDeque<Unit>();

    }

    /**
     * Later units overlap earlier ones, so the top unit is the one fully visible.
     */
    public void renderStack(SpriteBatch batch, Vector2 cameraPos, OrthographicCamera camera) {

        Iterator<Unit> itr = unitStack.iterator();

        while (itr.hasNext()) {
            Unit unit = itr.next();
            unit.render(batch, cameraPos, camera);
        }
    }

    public void addUnitToStack(Unit unit) {

        // The slot is computed before the add, so an empty stack gives slot 1 with no offset, and
        // a third unit gets slot 3. The unit's own row and column are used, not the stack's.
        unit.setMapPosition(unit.getRow(), unit.getColumn(), unitStack.size() + 1);
        unitStack.add(unit);

    }


    /**
     * pollLast takes the top unit, and the rest are renumbered from 1 so the fan has no gap. Once
     * the last unit is gone the deque is null; only getStackCount, getTopUnitFromStack,
     * setSelectedForAttack and moveFinished check for that, and the other methods that iterate
     * would throw NullPointerException.
     */
    public void removeTopUnitFromStack() {

        unitStack.pollLast();

        int count = 1;
        if (unitStack.size() > 0) {
            Iterator<Unit> itr = unitStack.iterator();

            while (itr.hasNext()) {
                Unit unit = itr.next();
                unit.setMapPosition(row, column, count);
                count++;
            }
        } else {
            unitStack = null;
        }
    }


    /**
     * Takes the bottom (head) unit and throws NoSuchElementException when empty. A full-strength
     * unit is flipped to half, put back at the bottom, and null is returned. A half-strength unit
     * stays removed and is returned. The remaining units are not renumbered.
     */
    public Unit unitStackCombatLosses() {
        Unit unit = unitStack.remove();
        if (unit.getUnitStrengthMarker().equals("f")) {
            unit.setUnitStrengthMarker("h");
            unitStack.addFirst(unit);
            unit = null;
        }
        return unit;
    }



    /**
     * Zero both for an empty deque and after it has been set to null.
     */
    public int getStackCount() {
        int count = 0;
        if (unitStack != null) {
            count = unitStack.size();
        }
        return count;
    }

    /**
     * Null when the stack is empty or the deque is null.
     */
    public Unit getTopUnitFromStack() {
        Unit unit = null;
        if (unitStack != null) {
            unit = unitStack.peekLast();
        }
        return unit;

    }

    /**
     * pollLast() takes the tail and addFirst puts it at the head, so the top counter becomes the
     * first-drawn one. Slots are then renumbered from 1.
     */
    public void moveTopUnitToBottom() {
        // On an empty stack pollLast gives null, and ArrayDeque.addFirst rejects null with a
        // NullPointerException.
        Unit unit = unitStack.pollLast();
        unitStack.addFirst(unit);

        int count = 1;
        if (unitStack.size() > 0) {
            Iterator<Unit> itr = unitStack.iterator();

            while (itr.hasNext()) {
                unit = itr.next();
                unit.setMapPosition(row, column, count);
                count++;
            }
        }

    }

    public String getHexLocationAsString() {

        return hexLocation;
    }


    /**
     * Each unit adds its full or half strength according to its marker.
     */
    public int getStackAttackStrength() {
        int stackStrength = 0;

        Iterator<Unit> itr = unitStack.iterator();

        while (itr.hasNext()) {
            Unit unit = itr.next();
            stackStrength += unit.getUnitStrength();
        }

        return stackStrength;
    }

    /**
     * The same sum of getUnitStrength as getStackAttackStrength; unitDefenseStrength is not read.
     */
    public int getStackDefenseStrength() {
        int stackStrength = 0;

        Iterator<Unit> itr = unitStack.iterator();

        while (itr.hasNext()) {
            Unit unit = itr.next();
            stackStrength += unit.getUnitStrength();
        }

        return stackStrength;
    }

    /**
     * int += float truncates at each step: units with 5 and 2.5 give 5 then 7, and integer
     * division by 2 returns 3. An empty deque throws ArithmeticException.
     */
    public int getAverageStackMovement() {
        int stackAverageMovement = 0;

        Iterator<Unit> itr = unitStack.iterator();

        while (itr.hasNext()) {
            Unit unit = itr.next();
            stackAverageMovement += unit.getUnitMovement();
        }

        return stackAverageMovement / unitStack.size();
    }


    public void resetUnitsHighlightForMovement() {

        Iterator<Unit> itr = unitStack.iterator();

        while (itr.hasNext()) {
            Unit unit = itr.next();
            unit.setSelected(false);
        }


    }

    /**
     * Sets the flag only; remaining movement is unchanged until resetUnitsRemainingMovementPoints
     * reads the halved allowance.
     */
    public void setUnitsInSupply(boolean isInSupply) {
        Iterator<Unit> itr = unitStack.iterator();

        while (itr.hasNext()) {
            Unit unit = itr.next();
            unit.setInSupply(isInSupply);
        }


    }


    /**
     * Uses getUnitMovement, so out-of-supply units get half; a unit whose allowance is 0 is marked
     * finished.
     */
    public void resetUnitsRemainingMovementPoints() {
        Iterator<Unit> itr = unitStack.iterator();

        while (itr.hasNext()) {
            Unit unit = itr.next();
            unit.setUnitRemainingMovement(unit.getUnitMovement());
        }

    }

    public void resetNewReplacementUnits() {
        Iterator<Unit> itr = unitStack.iterator();

        while (itr.hasNext()) {
            Unit unit = itr.next();
            unit.setNewReplacement(false);
        }

    }

    /**
     * Selects each half-strength unit not already replaced and reports whether any was found;
     * selection already on other units is not cleared.
     */
    public boolean markUnitForReplacement() {
        boolean foundUnitNeedsReplacement = false;
        Iterator<Unit> itr = unitStack.iterator();

        while (itr.hasNext()) {
            Unit unit = itr.next();
            if ((unit.getUnitStrengthMarker().equals("h")) && (!unit.isNewReplacement())) {
                unit.setSelected(true);
                foundUnitNeedsReplacement = true;
            }

        }

        return foundUnitNeedsReplacement;

    }

    public boolean isSelectedForAttack() {
        return selectedForAttack;
    }

    /**
     * Mirrors the flag onto every unit's highlight, guarded against a null or empty deque.
     */
    public void setSelectedForAttack(boolean selectedForAttack) {
        this.selectedForAttack = selectedForAttack;

        if (unitStack != null && unitStack.size() > 0) {
            Iterator<Unit> itr = unitStack.iterator();
            while (itr.hasNext()) {
                Unit unit = itr.next();
                unit.setSelected(selectedForAttack);
            }
        }
    }

    public boolean isSelectedToDefend() {
        return selectedToDefend;
    }

    /**
     * Has no null guard, so it throws once the last unit has been removed.
     */
    public void setSelectedToDefend(boolean selectedToDefend) {
        this.selectedToDefend = selectedToDefend;

        if (unitStack.size() > 0) {
            Iterator<Unit> itr = unitStack.iterator();
            while (itr.hasNext()) {
                Unit unit = itr.next();
                unit.setSelected(selectedToDefend);
            }
        }
    }

    public String getStackNationality() {
        // Note only looks at the top unit

        return getTopUnitFromStack().getUnitNationality();


    }

    /**
     * Moves the whole stack, renumbering slots from 1 at the new hex; each unit's own hexLocation
     * text is not rebuilt, because setMapPosition does not touch it.
     */
    public void setHexLocation(int row, int column) {
        this.row = row;
        this.column = column;
        hexLocation = row + "," + column;

        int stackPosition = 1;

        Iterator<Unit> itr = unitStack.iterator();

        while (itr.hasNext()) {
            Unit unit = itr.next();
            unit.setMapPosition(row, column, stackPosition);
            stackPosition++;
        }


    }

    public void highlightAllUnitsInStack(boolean set) {
        Iterator<Unit> itr = unitStack.iterator();

        while (itr.hasNext()) {
            Unit unit = itr.next();
            unit.setSelected(set);
        }


    }

    /**
     * True if at least one unit is armour; the whole deque is scanned.
     */
    public boolean stackContainsArmor() {

        boolean hasArmor = false;
        Iterator<Unit> itr = unitStack.iterator();

        while (itr.hasNext()) {
            Unit unit = itr.next();
            if (unit.isArmor()) {
                hasArmor = true;
            }
        }

        return hasArmor;

    }

    /**
     * Starting at 6.0 caps the result: units with 8 and 7 remaining return 6.0, and so does an
     * empty stack.
     */
    public float getLowestUnitMovementRemaining() {
        float movementRemaining = 6.0f;
        Iterator<Unit> itr = unitStack.iterator();

        while (itr.hasNext()) {
            Unit unit = itr.next();
            if (unit.getUnitRemainingMovement() < movementRemaining) {
                movementRemaining = unit.getUnitRemainingMovement();
            }
        }

        return movementRemaining;
    }


    /**
     * The strict < keeps the earlier, lower unit on a tie; when no unit is below 6.0, "Infantry"
     * is returned.
     */
    public String getUnitWithLowestMovementType() {
        float movementRemaining = 6.0f;
        String type = "Infantry";
        Iterator<Unit> itr = unitStack.iterator();

        while (itr.hasNext()) {
            Unit unit = itr.next();
            if (unit.getUnitRemainingMovement() < movementRemaining) {
                movementRemaining = unit.getUnitRemainingMovement();
                type = unit.getUnitType();
            }
        }

        return type;
    }

    /**
     * Every unit pays the same cost; a unit landing exactly on 0 is marked finished, and one going
     * below zero is not.
     */
    public void setUnitsInStackRemainingMovement(float movementCost) {

        Iterator<Unit> itr = unitStack.iterator();

        while (itr.hasNext()) {
            Unit unit = itr.next();
            unit.setUnitRemainingMovement(unit.getUnitRemainingMovement() - movementCost);
        }
    }

    /**
     * true also clears each unit's advance flag and selection through Unit.setFinishedMove.
     */
    public void moveFinished(boolean finished) {
        if (unitStack != null) {
            Iterator<Unit> itr = unitStack.iterator();

            while (itr.hasNext()) {
                Unit unit = itr.next();
                unit.setFinishedMove(finished);

            }
        }
    }

    public boolean isUnitsInStackChanged() {
        return unitsInStackChanged;
    }

    public void setUnitsInStackChanged(boolean unitsInStackChanged) {
        this.unitsInStackChanged = unitsInStackChanged;
    }

    public int getAttackDirection() {
        return attackDirection;
    }

    /**
     * The stack and every unit share one direction index, which Unit.render uses to place the
     * arrow.
     */
    public void setAttackDirection(int attackDirection) {
        this.attackDirection = attackDirection;

        Iterator<Unit> itr = unitStack.iterator();

        while (itr.hasNext()) {
            Unit unit = itr.next();
            unit.setAttackDirection(attackDirection);
        }
    }

    /**
     * Turns on every unit's arrow and, through Unit.setAbleToAdvance, clears every unit's
     * highlight.
     */
    public void setUnitAbleToAdvance() {
        Iterator<Unit> itr = unitStack.iterator();

        while (itr.hasNext()) {
            Unit unit = itr.next();
            unit.setAbleToAdvance(true);
        }
    }
}
