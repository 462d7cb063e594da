package com.fensavan.moscow41.Hexes;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.Map;

/**
 * Static helpers for the hex grid. Hex maps are keyed by "row,col" strings, and a key with no
 * entry gives null.
 */
public class HexHelper {

    private HexHelper() {

    }

    // =========================================================================
    // GET CELL BASED BASED ON X AND Y CO-ORDINATES
    // Given the width and height of the hexagon, working out the position of the
    // clicked
    // point and then the position of mouse click and the resultant cell is highlighted.
    // This is used for hexagons that have a point at the top eg 0,0
    //
    // =========================================================================
    public static Hex getSelectedHexagonPointTop(int x, int y,
                                                 Vector2 actualPositionDiff,
                                                 OrthographicCamera camera,
                                                 Map<String, Hex>
                                                         hexMap) {

        // The screen point is shifted by the view offset and scaled by zoom before it is split
        // into cells; y gets an extra 20 that the edge-top version does not add.
        int hex_x = (int) ((x + actualPositionDiff.x) * camera.zoom);
        int hex_y = (int) ((y + 20 + actualPositionDiff.y) * camera.zoom);

        float a = 1 / 2f;

        // Columns are 128 wide, rows are spaced 112 apart and odd rows are shifted by half a column
        int row = (int) (hex_y / HexData.HEX_HEIGHT);
        boolean oddRow = (row % 2) == 1;

        int column;
        if (oddRow) {
            column = (int) ((hex_x - HexData.HEX_HALF_WIDTH) / HexData.HEX_WIDTH);
        } else {
            column = (int) (hex_x / HexData.HEX_WIDTH);
        }

        // Offset of the point inside its rectangular cell, with the half-column shift removed on
        // odd rows.
        double test_x, test_y;
        test_y = hex_y - (row * HexData.HEX_HEIGHT);
        if (oddRow) {
            test_x = hex_x - (column * HexData.HEX_WIDTH) - HexData.HEX_HALF_WIDTH;
        } else {
            test_x = hex_x - (column * HexData.HEX_WIDTH);
        }

        // These lines cut off the top-left and top-right corners of the cell. With a = 1/2 they
        // fall from 32 at the cell sides to 0 at test_x = 64, so a point with test_y below one
        // lies in a corner owned by the previous row.
        double diagonalUpperBorder = -a * test_x + 32.0;
        double diagonalLowerBorder = a * test_x - 32.0;

        // Odd rows sit half a column right, so their top-left neighbour keeps the column. Example:
        // hex_x 200, hex_y 130 gives row 1, column 1, test_x 8, test_y 18; 18 < 28, so the key is
        // "0,1".
        if (test_y < diagonalUpperBorder) {
            row--;
            if (!oddRow)
                column--;
        } else if (test_y < diagonalLowerBorder) {
            row--;
            if (oddRow)
                column++;
        }

        // This can be null, for example when a corner hit in row 0 or column 0 makes the row or
        // column -1.
        return hexMap.get(row + "," + column);

    }

    // =========================================================================
    // GET CELL BASED BASED ON X AND Y CO-ORDINATES
    // Given the width and height of the hexagon, working out the position of the
    // clicked
    // point and then the position of mouse click and the resultant cell is highlighted.
    // This is used for hexagons that have an edge at the top and bottom eg 0,0
    //
    // =========================================================================
    public static Hex getSelectedHexagonEdgeTop(int x, int y,
                                                Vector2 actualPositionDiff,
                                                OrthographicCamera camera,
                                                Map<String, Hex>
                                                        hexMap) {
        // Unlike the point-top version, the x offset is subtracted here and y gets no extra shift.
        int hex_x = (int) ((x + (actualPositionDiff.x * -1)) * camera.zoom);
        int hex_y = (int) ((y + actualPositionDiff.y) * camera.zoom);

        // 0.571428571429 is 4/7, so both corner lines reach 0 at test_y = 56, half the row
        // spacing. The upper line starts at test_x 32 at test_y 0, and the lower one ends at 32 at
        // test_y 112.
        float a = 0.571428571429f;

        // Columns are spaced 96 apart, rows 112 apart and odd columns are shifted by half a row
        int col = (int) (hex_x / HexData.HEX_THREE_QUARTERS_WIDTH);
        boolean oddCol = (col % 2) == 1;

        int row;
        if (oddCol) {
            // Odd columns are offset by half a row (56). The int cast truncates toward zero, so
            // hex_y below 56 still gives row 0 with a negative test_y.
            row = (int) ((hex_y - HexData.HEX_HALF_HEIGHT) / HexData.HEX_HEIGHT);
        } else {
            row = (int) (hex_y / HexData.HEX_HEIGHT);
        }

        double test_x, test_y;
        test_x = hex_x - (col * HexData.HEX_THREE_QUARTERS_WIDTH);
        if (oddCol) {
            test_y = hex_y - (row * HexData.HEX_HEIGHT) - HexData.HEX_HALF_HEIGHT;
        } else {
            test_y = hex_y - (row * HexData.HEX_HEIGHT);
        }

        double diagonalUpperBorder = -a * test_y + HexData.HEX_QUARTER_WIDTH;
        double diagonalLowerBorder = a * test_y - HexData.HEX_QUARTER_WIDTH;

        // Both left corners belong to the previous column: the top-left one is a row up for even
        // columns, the bottom-left one a row down for odd columns. Example: hex_x 110, hex_y 200
        // gives column 1, row 1, test_x 14, test_y 32; 14 is not below 13.7 or -13.7, so the key
        // is "1,1".
        if (test_x < diagonalUpperBorder) {
            col--;
            if (!oddCol)
                row--;
        } else if (test_x < diagonalLowerBorder) {
            col--;
            if (oddCol)
                row++;
        }

        return hexMap.get(row + "," + col);

    }

    /**
     * Sets the hex's position from its row and column and returns the same hex. Rows count down
     * from 10, so row 0 gets the largest y, and even columns sit 56 higher. Example: column 3, row
     * 2 gives (288, 896) before dividing by zoom.
     */
    public static Hex getHexPosition(Hex hex, OrthographicCamera camera) {
        // If the column is odd we use the default y values.
        // If column is even  we add the below to make it off set by half the height of a hex
        if (hex.getCol() % 2 == 1) {
            float x = hex.getCol() * HexData.HEX_THREE_QUARTERS_WIDTH;
            float y = (10 - hex.getRow()) * HexData.HEX_HEIGHT;
            hex.setPosition(new Vector2(x / camera.zoom, y / camera.zoom));
        } else {
            float x = hex.getCol() * HexData.HEX_THREE_QUARTERS_WIDTH;
            float y = ((10 - hex.getRow()) * HexData.HEX_HEIGHT) + HexData.HEX_HALF_HEIGHT;
            hex.setPosition(new Vector2(x / camera.zoom, y / camera.zoom));
        }

        return hex;
    }

    /**
     * True only when moveToHex has rivers, is one of the six neighbours of moveFromHex, and
     * reports a river on edge z. The edge index is the direction seen from moveFromHex but is
     * tested on moveToHex.
     */
    public static boolean isCrossingRiver(Hex moveFromHex, Hex moveToHex, Map<String, Hex> hexMap) {
        // first  check to see if moveToHex has any rivers. If not we can skip the more intensive work

        boolean moveAllowed = false;

        if (moveToHex.isHasRivers()) {

            ArrayList<Vector3> hexesToCheck = getAllowableMoveHexChoice(moveFromHex);

            for (int i = 0; i < 6; ++i) {
                Vector3 hexRowCol = hexesToCheck.get(i);

                int hexRow = (int) (moveFromHex.getRow() + hexRowCol.x);
                int hexCol = (int) (moveFromHex.getCol() + hexRowCol.y);

                // skip positions outside the 11 x 14 map
                if (hexRow < 0 || hexCol < 0 || hexRow >= HexData.HEX_ROWS || hexCol >= HexData.HEX_COLUMNS) {
                    continue;
                }

                Hex connectinghex = hexMap.get(hexRow + "," + hexCol);

                // a null or no river hex has no effect on the movement cost
                if (connectinghex != null) {
                    // Cycle through the connecting hexs and if the connecting hex has the same values as the
                    // moveToHex then this is the hex being clicked on
                    if ((moveToHex.getCol() == connectinghex.getCol()) && (moveToHex.getRow() == connectinghex.getRow())) {
                        if (connectinghex.isConnectingRiverEdge((int) hexRowCol.z)) {
                            moveAllowed = true;
                        }
                    }
                }
            }
        }

        return moveAllowed;
    }

    /**
     * True only when both hexes have roads and moveToHex is a neighbour whose edge z, the
     * direction from moveFromHex, has a road.
     */
    public static boolean isRoadMovement(Hex moveFromHex, Hex moveToHex, Map<String, Hex> hexMap) {
        // If we are moving to a hex that has no road then we know its not road movement
        // If we are moving from a hex without a road then we can't use road movement
        if (!moveToHex.isHasRoads()) {
            return false;
        }

        if (!moveFromHex.isHasRoads()) {
            return false;
        }

        // both hexes have roads now lets look to see if they are connected.
        ArrayList<Vector3> hexesToCheck = getAllowableMoveHexChoice(moveFromHex);

        for (int i = 0; i < 6; ++i) {
            Vector3 hexRowCol = hexesToCheck.get(i);

            int hexRow = (int) (moveFromHex.getRow() + hexRowCol.x);
            int hexCol = (int) (moveFromHex.getCol() + hexRowCol.y);

            // No bounds check is needed here: an off-map key finds no entry and gives null, which
            // the next check skips.
            Hex connectinghex = hexMap.get(hexRow + "," + hexCol);

            // a null or no road hex has no effect on the movement cost
            if (connectinghex != null) {
                // Cycle through the connecting hexes and if the connecting hex has the same values as the
                // moveToHex then this is the hex being clicked on so return back from the method
                if ((moveToHex.getCol() == connectinghex.getCol()) && (moveToHex.getRow() == connectinghex.getRow())) {
                    if (connectinghex.isConnectingRoadEdge((int) hexRowCol.z)) {
                        // we have a hex that is connected with a hex edge that has a road
                        return true;
                    }

                }
            }
        }

        return false;
    }

    /**
     * Same test as isRoadMovement, using rail flags and rail edges.
     */
    public static boolean isRailMovement(Hex moveFromHex, Hex moveToHex, Map<String, Hex> hexMap) {
        // If we are moving to a hex that has no rail then we know its not rail movement
        // If we are moving from a hex without a rail then we can't use rail movement
        if (!moveToHex.isHasRails()) {
            return false;
        }

        if (!moveFromHex.isHasRails()) {
            return false;
        }

        // both hexes have rails now lets look to see if they are connected.
        ArrayList<Vector3> hexesToCheck = getAllowableMoveHexChoice(moveFromHex);

        for (int i = 0; i < 6; ++i) {
            Vector3 hexRowCol = hexesToCheck.get(i);

            int hexRow = (int) (moveFromHex.getRow() + hexRowCol.x);
            int hexCol = (int) (moveFromHex.getCol() + hexRowCol.y);

            Hex connectinghex = hexMap.get(hexRow + "," + hexCol);

            // a null or no rail hex has no effect on the movement cost
            if (connectinghex != null) {
                // Cycle through the connecting hexes and if the connecting hex has the same values as the
                // moveToHex then this is the hex being clicked on so return back from the method
                if ((moveToHex.getCol() == connectinghex.getCol()) && (moveToHex.getRow() == connectinghex.getRow())) {
                    if (connectinghex.isConnectingRailEdge((int) hexRowCol.z)) {
                        // we have a hex that is connected with a hex edge that has a rail
                        return true;
                    }

                }
            }
        }

        return false;
    }

    /**
     * Returns six neighbour offsets: x is the row change, y the column change, z the edge index
     * passed to the edge checks. Odd columns sit half a row lower than their neighbours (see
     * getHexPosition), so their side neighbours are in rows r and r+1, and other columns use r-1
     * and r. Index 0 is always row-1 and index 3 row+1 in the same column. Java's % gives -1 for a
     * negative odd column, so such a column also takes the second table.
     */
    private static ArrayList<Vector3> getAllowableMoveHexChoice(Hex hex) {
        ArrayList<Vector3> allowableMoveHexes = new ArrayList<Vector3>();
        allowableMoveHexes.add(0, new Vector3(-1f, 0f, 0f));
        allowableMoveHexes.add(1, new Vector3(0f, 1f, 1f));
        allowableMoveHexes.add(2, new Vector3(1f, 1f, 2f));
        allowableMoveHexes.add(3, new Vector3(1f, 0f, 3f));
        allowableMoveHexes.add(4, new Vector3(1f, -1f, 4f));
        allowableMoveHexes.add(5, new Vector3(0f, -1f, 5f));

        ArrayList<Vector3> allowableEvenColumnMoveHexes = new ArrayList<Vector3>();
        allowableEvenColumnMoveHexes.add(0, new Vector3(-1f, 0f, 0f));
        allowableEvenColumnMoveHexes.add(1, new Vector3(-1f, 1f, 1f));
        allowableEvenColumnMoveHexes.add(2, new Vector3(0f, 1f, 2f));
        allowableEvenColumnMoveHexes.add(3, new Vector3(1f, 0f, 3f));
        allowableEvenColumnMoveHexes.add(4, new Vector3(0f, -1f, 4f));
        allowableEvenColumnMoveHexes.add(5, new Vector3(-1f, -1f, 5f));

        // Columns that are not odd use the second table of offsets
        if (hex.getCol() % 2 != 1) {
            allowableMoveHexes = allowableEvenColumnMoveHexes;
        }

        return allowableMoveHexes;
    }


}
