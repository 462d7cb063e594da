package com.fensavan.moscow41.Hexes;

/**
 * Board and hex geometry constants.
 */
public final class HexData {
    public final static int HEX_COLUMNS = 14;
    public final static int HEX_ROWS = 11;

    public final static float HEX_WIDTH = 128;
    /**
     * Kept literal, so it must be changed together with HEX_WIDTH.
     */
    public final static float HEX_HALF_WIDTH = 64;
    public final static float HEX_HEIGHT = 112;
    /**
     * Derived values: half height 56, quarter width 32, three-quarter width 96, three-quarter
     * height 84.
     */
    public final static float HEX_HALF_HEIGHT = HEX_HEIGHT / 2;
    public final static float HEX_QUARTER_WIDTH = HEX_WIDTH / 4;
    public final static float HEX_THREE_QUARTERS_WIDTH = HEX_WIDTH * .75F;
    public final static float HEX_THREE_QUARTERS_HEIGHT = HEX_HEIGHT * .75F;

    public final static int HEXES_TO_DISPLAY_DESKTOP = 14;
    public final static float HEXES_TO_DISPLAY_ANDROID = 10;

    public final static int STACK_LIMIT = 1;

    // For determining direction of attack on hex
    public final static int ATTACK_DIRECTION_BOTTOM = 0;
    /**
     * These values are the case labels in Hex.isConnecting*Edge and match the neighbour table
     * indexes, so renumbering them changes which edge those methods read.
     */
    public final static int ATTACK_DIRECTION_BOTTOM_LEFT = 1;
    public final static int ATTACK_DIRECTION_TOP_LEFT = 2;
    public final static int ATTACK_DIRECTION_TOP = 3;
    public final static int ATTACK_DIRECTION_TOP_RIGHT = 4;
    public final static int ATTACK_DIRECTION_BOTTOM_RIGHT = 5;


}
