/*
 * Holds one reinforcement entry: the infantry, armour and fort counts, plus the hex strings where
 * the infantry and the armour appear. The constructor fixes every value, and its argument order
 * pairs each count with its hex.
 */
package com.fensavan.moscow41;

//Information about reinforcements for military units.

public class Replacement {

    private int infantry;
    private int armour;
    private String armorHex;
    private int fort;
    private String infantryHex;

    public Replacement(int infantry, String infantryHex, int armour, String armorHex, int fort) {
        this.infantry = infantry;
        this.infantryHex = infantryHex;
        this.armour = armour;
        this.armorHex = armorHex;
        this.fort = fort;
    }

    public int getInfantry() {
        return infantry;
    }

    public int getArmour() {
        return armour;
    }

    public int getFort() {
        return fort;
    }

    public String getArmorHex() {
        return armorHex;
    }

    public String getInfantryHex() {
        return infantryHex;
    }

}
