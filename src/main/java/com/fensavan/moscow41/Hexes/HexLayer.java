/*
 * Builds the game's hex map from the first tiled-map layer, keyed by "row,col", and answers
 * questions about it: which hexes a unit, stack or rail move can reach, which hexes are in supply,
 * where a unit may retreat or overrun, which hexes lie in a zone of control, and what lies next to
 * a hex. Almost every search is a breadth-first walk over six neighbours, found by adding an
 * offset table chosen by column parity. The walks record results in per-hex state (visited,
 * remaining movement points, cost to reach, in-supply, highlight and ZOC flags), and that state
 * persists between calls. The reset and clear methods must therefore run before a new search,
 * because the walks skip visited hexes and compare against stored points. update draws an overlay
 * through the shared SpriteBatch for each show flag that is set.
 */
package com.fensavan.moscow41.Hexes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.fensavan.moscow41.AssetLoader;
import com.fensavan.moscow41.StateEngine;
import com.fensavan.moscow41.Unit;
import com.fensavan.moscow41.UnitStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class HexLayer {

    /**
     * Prefix for log tags; each log call appends the method name to it, for example
     * "HexLayer:loadHexes".
     */
    private String tag = "HexLayer:";
    /**
     * Shared game state that supplies the batch, the tiled map, the camera, the unit layer and
     * this layer itself; the constructor and loadHexes need the map layer and camera to be ready.
     */
    private StateEngine stateEngine;

    /**
     * Taken from stateEngine; update opens and closes it once for each enabled overlay, so it must
     * not already be inside begin/end when update is called.
     */
    private SpriteBatch batch;
    private boolean showsHexes;
    /**
     * The show flags below are read by update on every call, and each one that is true adds one
     * overlay pass; the setters at the end of the class are the only writers.
     */
    private boolean showReplacementHexes;
    private boolean showPossibleRailMovementHexes;
    private boolean showPossibleMovementHexes;
    private boolean showZOC;
    private boolean showInSupplyHexes;
    private boolean showInSupplyRussianHexes;
    private boolean showInSupplyGermanHexes;
    private boolean showGermanInfluenceMap;

    //Hex Sprites
    private TextureRegion shadowHex;
    /**
     * Marker textures for the supply overlays; both are drawn at the same offset inside the hex
     * and differ only in image.
     */
    private TextureRegion germanSupply;
    private TextureRegion russianSupply;
    /**
     * Only its region width and height are used: they set the draw size of the coloured influence
     * hexes.
     */
    private TextureRegion influenceHex;
    /**
     * Second map layer, a grid outline; loadHexes hides it and setShowsHexes toggles its
     * visibility.
     */
    private TiledMapTileLayer hexGridLayer;

    //Hex Map
    private Map<String, Hex> hexes;

    //Hex Movement
    private ArrayList<Vector3> allowableOddColumnMoveHexes;
    /**
     * Each Vector3 in the two neighbour tables holds a row delta in x, a column delta in y and the
     * direction index in z, which equals its list position; every search loops i from 0 to 5, so
     * each table must hold exactly six entries in direction order.
     */
    private ArrayList<Vector3> allowableEvenColumnMoveHexes;

    //Soviet Supply Sources
    private ArrayList<String> russianSupplySources;

    //German Supply Sources
    private ArrayList<String> germanSupplySources;

    /**
     * Loads the overlay textures from the AssetLoader singleton, builds the hex map, then fills
     * the neighbour tables and supply-source keys; the map layer and camera must already be
     * available from stateEngine.
     */
    public HexLayer(StateEngine stateEngine) {
        this.stateEngine = stateEngine;
        batch = stateEngine.getBatch();
        // shadowHex is also reused as a scratch texture by the influence overlay, which restores
        // it to this asset afterwards.
        shadowHex = AssetLoader.instance.hexAssets.assets.get("shadowhex");
        germanSupply = AssetLoader.instance.extraAssets.extraAssets.get("supplygerman");
        russianSupply = AssetLoader.instance.extraAssets.extraAssets.get("supplyrussian");
        influenceHex = AssetLoader.instance.hexAssets.assets.get("hexmask");
        hexes = new HashMap<String, Hex>();
        // Builds every Hex and stores it in hexes before any search can run; all later lookups
        // depend on the "row,col" keys written there.
        loadHexes();

        // Table for odd columns; the existing example next to getAllowableMoveHexChoice traces it.
        allowableOddColumnMoveHexes = new ArrayList<Vector3>();
        allowableOddColumnMoveHexes.add(0, new Vector3(-1, 0, 0));
        allowableOddColumnMoveHexes.add(1, new Vector3(0, 1, 1));
        allowableOddColumnMoveHexes.add(2, new Vector3(1, 1, 2));
        allowableOddColumnMoveHexes.add(3, new Vector3(1, 0, 3));
        allowableOddColumnMoveHexes.add(4, new Vector3(1, -1, 4));
        allowableOddColumnMoveHexes.add(5, new Vector3(0, -1, 5));

        // Table for even columns, where the diagonal neighbours shift one row up. Example: row 3,
        // col 2 gives 2,2 then 2,3, 3,3, 4,2, 3,1 and 2,1 for directions 0 to 5.
        allowableEvenColumnMoveHexes = new ArrayList<Vector3>();
        allowableEvenColumnMoveHexes.add(0, new Vector3(-1, 0, 0));
        allowableEvenColumnMoveHexes.add(1, new Vector3(-1, 1, 1));
        allowableEvenColumnMoveHexes.add(2, new Vector3(0, 1, 2));
        allowableEvenColumnMoveHexes.add(3, new Vector3(1, 0, 3));
        allowableEvenColumnMoveHexes.add(4, new Vector3(0, -1, 4));
        allowableEvenColumnMoveHexes.add(5, new Vector3(-1, -1, 5));

        // Keys use the same "row,col" format as loadHexes: rows 0 to 10 of column 13 act as
        // Russian supply sources.
        russianSupplySources = new ArrayList<String>();
        russianSupplySources.add("0,13");
        russianSupplySources.add("1,13");
        russianSupplySources.add("2,13");
        russianSupplySources.add("3,13");
        russianSupplySources.add("4,13");
        russianSupplySources.add("5,13");
        russianSupplySources.add("6,13");
        russianSupplySources.add("7,13");
        russianSupplySources.add("8,13");
        russianSupplySources.add("9,13");
        russianSupplySources.add("10,13");

        // German supply sources are rows 0 to 10 of column 0, the opposite map edge from the
        // Russian sources.
        germanSupplySources = new ArrayList<String>();
        germanSupplySources.add("0,0");
        germanSupplySources.add("1,0");
        germanSupplySources.add("2,0");
        germanSupplySources.add("3,0");
        germanSupplySources.add("4,0");
        germanSupplySources.add("5,0");
        germanSupplySources.add("6,0");
        germanSupplySources.add("7,0");
        germanSupplySources.add("8,0");
        germanSupplySources.add("9,0");
        germanSupplySources.add("10,0");
    }

    /**
     * Draws each enabled overlay in a fixed order, so later passes appear on top of earlier ones.
     * A hex is drawn at its stored position minus cameraOffSet divided by zoom and scaled by
     * 1/zoom. Example: zoom 2, offset x 100, hex x 300 gives screen x 250 at half size.
     */
    public void update(Vector2 cameraOffSet, OrthographicCamera camera) {

        //Draw Replacement Hexes
        if (showReplacementHexes == true) {
            // Each overlay has its own begin/end pair, so any enabled subset can be drawn
            // independently of the others.
            batch.begin();
            for (Hex hex : stateEngine.getHexLayer().getHexes().values()) {
                if (hex.isReplacementUnitHex()) {
                    batch.draw(shadowHex,
                            hex.getPosition().x - (cameraOffSet.x / camera.zoom),
                            hex.getPosition().y - (cameraOffSet.y / camera.zoom),
                            0, 0,
                            shadowHex.getRegionWidth(), shadowHex.getRegionHeight(),
                            1 / camera.zoom, 1 / camera.zoom,
                            0);
                }
            }
            batch.end();
        }

        //Draw Possible Rail Movement Hex
        if (showPossibleRailMovementHexes == true) {
            batch.begin();
            for (Hex hex : stateEngine.getHexLayer().getHexes().values()) {
                if (hex.isHighlightForRailMovement()) {
                    batch.draw(shadowHex,
                            hex.getPosition().x - (cameraOffSet.x / camera.zoom),
                            hex.getPosition().y - (cameraOffSet.y / camera.zoom),
                            0, 0,
                            shadowHex.getRegionWidth(), shadowHex.getRegionHeight(),
                            1 / camera.zoom, 1 / camera.zoom,
                            0);
                }
            }
            batch.end();
        }

        //Draw Possible Movement Hex
        if (showPossibleMovementHexes == true) {
            batch.begin();
            for (Hex hex : stateEngine.getHexLayer().getHexes().values()) {
                if (hex.isHighlightForMovement()) {
                    batch.draw(shadowHex,
                            hex.getPosition().x - (cameraOffSet.x / camera.zoom),
                            hex.getPosition().y - (cameraOffSet.y / camera.zoom),
                            0, 0,
                            shadowHex.getRegionWidth(), shadowHex.getRegionHeight(),
                            1 / camera.zoom, 1 / camera.zoom,
                            0);
                }
            }
            batch.end();
        }


        //Draw Hexes that are in GermanSupply
        if (showInSupplyGermanHexes) {
            batch.begin();
            for (Hex hex : stateEngine.getHexLayer().getHexes().values()) {
                if (hex.isInSupply()) {
                    // The marker is moved 35 and 28 units into the hex, scaled by zoom like the
                    // hex itself, so it stays at the same spot inside the hex at any zoom.
                    batch.draw(germanSupply,
                            hex.getPosition().x + (35 / camera.zoom) - (cameraOffSet.x / camera.zoom),
                            hex.getPosition().y + (28 / camera.zoom) - (cameraOffSet.y / camera.zoom),
                            0, 0,
                            germanSupply.getRegionWidth(), germanSupply.getRegionHeight(),
                            1 / camera.zoom, 1 / camera.zoom,
                            0);
                }
            }
            batch.end();
        }


        //Draw Hexes that are in RussianSupply
        if (showInSupplyRussianHexes) {
            batch.begin();
            for (Hex hex : stateEngine.getHexLayer().getHexes().values()) {
                if (hex.isInSupply()) {
                    // The Russian and German passes both test the single isInSupply flag, so the
                    // marker shows whichever supply flood last set that flag; only the texture
                    // tells the sides apart.
                    batch.draw(russianSupply,
                            hex.getPosition().x + (35 / camera.zoom) - (cameraOffSet.x / camera.zoom),
                            hex.getPosition().y + (28 / camera.zoom) - (cameraOffSet.y / camera.zoom),
                            0, 0,
                            russianSupply.getRegionWidth(), russianSupply.getRegionHeight(),
                            1 / camera.zoom, 1 / camera.zoom,
                            0);
                }
            }
            batch.end();
        }

        //Draw ZOC
        if (showZOC == true) {
            batch.begin();
            for (Hex hex : stateEngine.getHexLayer().getHexes().values()) {
                // Every hex with any ZOC value other than NONE gets the same shadow, whichever
                // side's zone it is.
                if (hex.getZoc() != Hex.ZOC.NONE) {
                    batch.draw(shadowHex,
                            hex.getPosition().x - (cameraOffSet.x / camera.zoom),
                            hex.getPosition().y - (cameraOffSet.y / camera.zoom),
                            0, 0,
                            shadowHex.getRegionWidth(), shadowHex.getRegionHeight(),
                            1 / camera.zoom, 1 / camera.zoom,
                            0);
                }
            }
            batch.end();
        }


        //Draw German Influence
        if (showGermanInfluenceMap) {
            batch.begin();
            for (Hex hex : stateEngine.getHexLayer().getHexes().values()) {
                // Five colour bands by influence value: above 60 red, above 30 up to 60 yellow,
                // above 10 up to 30 green, above 0 up to 10 light blue, otherwise blue. Example:
                // 45 gives yellow, and 0 or less gives blue.
                if (hex.getGermanInfluence() > 60) {
                    shadowHex = AssetLoader.instance.hexAssets.assets.get("red");
                } else if (hex.getGermanInfluence() > 30 && hex.getGermanInfluence() <= 60) {
                    shadowHex = AssetLoader.instance.hexAssets.assets.get("yellow");
                } else if (hex.getGermanInfluence() > 10 && hex.getGermanInfluence() <= 30) {
                    shadowHex = AssetLoader.instance.hexAssets.assets.get("green");
                } else if (hex.getGermanInfluence() > 0 && hex.getGermanInfluence() <= 10) {
                    shadowHex = AssetLoader.instance.hexAssets.assets.get("lightblue");
                } else {
                    shadowHex = AssetLoader.instance.hexAssets.assets.get("blue");
                }
                // Unlike the other passes, this one draws every hex, and it uses the mask's
                // dimensions, not the colour region's own dimensions.
                batch.draw(shadowHex,
                        hex.getPosition().x - (cameraOffSet.x / camera.zoom),
                        hex.getPosition().y - (cameraOffSet.y / camera.zoom),
                        0, 0,
                        influenceHex.getRegionWidth(), influenceHex.getRegionHeight(),
                        1 / camera.zoom, 1 / camera.zoom,
                        0);
            }
            // Restores shadowHex after the colour loop; without this the next frame's movement,
            // replacement and ZOC passes would draw the last colour chosen instead of the shadow.
            shadowHex = AssetLoader.instance.hexAssets.assets.get("shadowhex");
            batch.end();
        }


    }

    /**
     * Returns the stored table itself, so callers must not change it or every later neighbour
     * lookup changes too. A negative column gives -1 from % and takes the even table.
     */
    public ArrayList<Vector3> getAllowableMoveHexChoice(Hex hex) {
        // Picks the neighbour table by column parity. Each entry is (row delta, col delta,
        // direction index). For example, row 3, col 1 gives neighbours 2,1 3,2 4,2 4,1 4,0 3,0.
        return (hex.getCol() % 2 == 1) ? allowableOddColumnMoveHexes : allowableEvenColumnMoveHexes;
    }

    /**
     * Turns screen coordinates into the hex under them by passing the hex map to HexHelper; this
     * is the point-top layout variant.
     */
    public Hex getSelectedHexagonPointTop(int x, int y, Vector2 screenMovement, OrthographicCamera camera) {
        return HexHelper.getSelectedHexagonPointTop(x, y, screenMovement, camera, hexes);
    }


    /**
     * Same as the point-top variant but asks HexHelper for the edge-top layout.
     */
    public Hex getSelectedHexagonEdgeTop(int x, int y, Vector2 screenMovement, OrthographicCamera camera) {
        return HexHelper.getSelectedHexagonEdgeTop(x, y, screenMovement, camera, hexes);
    }

    /**
     * Used by loadHexes to give each new hex its drawing position from the camera as it is at load
     * time.
     */
    public Hex getHexPosition(Hex hex, OrthographicCamera camera) {
        return HexHelper.getHexPosition(hex, camera);
    }


    /**
     * Reads terrain properties tile by tile for every column and tile rows 10 down to 0. Tile row
     * 10 becomes hex row 0 and tile row 0 becomes hex row 10, so hex rows count from the top of
     * the map.
     */
    private void loadHexes() {
        Gdx.app.log(tag + "loadHexes", "");
        // Layer 0 supplies terrain and layer 1 the grid, so the map file's layer order must match.
        TiledMapTileLayer layer = (TiledMapTileLayer) stateEngine.getMapLayer().getTiledMap().getLayers().get(0);
        hexGridLayer = (TiledMapTileLayer) stateEngine.getMapLayer().getTiledMap().getLayers().get(1);
        // The grid stays hidden until setShowsHexes(true) is called.
        hexGridLayer.setVisible(false);

        for (int col = 0; col < HexData.HEX_COLUMNS; col++) {
            int realRow = 0;
            // The row range is fixed at 11 tile rows, unlike the column count, which comes from
            // HexData.
            for (int row = 10; row >= 0; row--) {
                Hex hex = new Hex(realRow, col); //create new Hex for real row and col
                // Every cell in this range must hold a tile; getCell returns null for an empty
                // cell and the next line would throw.
                TiledMapTileLayer.Cell cell = layer.getCell(col, row);
                int id = cell.getTile().getId();
                // Properties are looked up through tileset 0 by tile id, so terrain data must live
                // in the first tileset.
                TiledMapTile tile = stateEngine.getMapLayer().getTiledMap().getTileSets().getTileSet(0).getTile(id);
                // Every property read here must exist on the tile, because a missing key makes get
                // return null and toString throw. parseBoolean treats anything but "true", in any
                // case, as false, and parseInt throws on a non-numeric MovementCost.
                hex.setForest(Boolean.parseBoolean(tile.getProperties().get("Forest").toString()));
                hex.setMovementCost(Integer.parseInt(tile.getProperties().get("MovementCost").toString()));
                hex.setRailEdgeBottom(Boolean.parseBoolean(tile.getProperties().get("RailBottom").toString()));
                hex.setRailEdgeBottomLeft(Boolean.parseBoolean(tile.getProperties().get("RailBottomLeft").toString()));
                hex.setRailEdgeBottomRight(Boolean.parseBoolean(tile.getProperties().get("RailBottomRight").toString()));
                hex.setRailEdgeTop(Boolean.parseBoolean(tile.getProperties().get("RailTop").toString()));
                hex.setRailEdgeTopLeft(Boolean.parseBoolean(tile.getProperties().get("RailTopLeft").toString()));
                hex.setRailEdgeTopRight(Boolean.parseBoolean(tile.getProperties().get("RailTopRight").toString()));
                hex.setRiverEdgeBottom(Boolean.parseBoolean(tile.getProperties().get("RiverBottom").toString()));
                hex.setRiverEdgeBottomLeft(Boolean.parseBoolean(tile.getProperties().get("RiverBottomLeft").toString()));
                hex.setRiverEdgeBottomRight(Boolean.parseBoolean(tile.getProperties().get("RiverBottomRight").toString()));
                hex.setRiverEdgeTop(Boolean.parseBoolean(tile.getProperties().get("RiverTop").toString()));
                hex.setRiverEdgeTopLeft(Boolean.parseBoolean(tile.getProperties().get("RiverTopLeft").toString()));
                hex.setRiverEdgeTopRight(Boolean.parseBoolean(tile.getProperties().get("RiverTopRight").toString()));
                hex.setCity(Boolean.parseBoolean(tile.getProperties().get("City").toString()));

                // RussianOwned and Moscow are read only from city tiles; other hexes keep whatever
                // Hex starts with.
                if (hex.isCity()) {
                    hex.setCityRussianOwned(Boolean.parseBoolean(tile.getProperties().get("RussianOwned").toString()));
                    hex.setMoscow(Boolean.parseBoolean(tile.getProperties().get("Moscow").toString()));
                }
                hex.setFort(Boolean.parseBoolean(tile.getProperties().get("Entrenchments").toString()));

                // The hex is replaced by the object HexHelper.getHexPosition returns, and that
                // object is the one stored in the map.
                hex = this.getHexPosition(hex, stateEngine.getCamera());

                // The "row,col" key written here is the format every getHex call and supply-source
                // entry uses.
                hexes.put(realRow + "," + col, hex);
                realRow++;
            }

        }

    }

    /**
     * First floods supply from all German sources, then marks as replacement hexes any empty
     * in-supply city that is not allied owned, plus every empty German source hex. Visited and
     * in-supply flags should be reset, and ZOC set, before calling, because the flood skips
     * visited hexes and tests ZOC.
     */
    public void setAllPossibleGermanReplacementHexes() {
        Gdx.app.log(tag + "setAllPossibleGermanReplacementHexes", "");
        // Must run before the city loop below, because that loop reads the isInSupply flags this
        // call sets.
        setAllPossibleInSupplyHexesGermanForReplacement();
        for (Hex hex : stateEngine.getHexLayer().getHexes().values()) {
            if (hex.isCity()) {
                // An occupied city is never offered; "empty" here means there is no stack object
                // in the hex.
                if (!hex.isCityAlliedOwned() && hex.getUnitStackInHex() == null && hex.isInSupply()) {
                    hex.setReplacementUnitHex(true);
                }
            }
        }
        //Source Hexes
        for (String supplySource : germanSupplySources) {
            // A source key missing from the map would make hex null and the next line throw.
            Hex hex = hexes.get(supplySource);
            if (hex.getUnitStackInHex() == null) {
                hex.setReplacementUnitHex(true);
            }
        }
    }

    /**
     * Allied-held hexes block the German flood, while Allied ZOC blocks it only where an Axis unit
     * holds the hex.
     */
    public void setAllPossibleInSupplyHexesGermanForReplacement() {
        Gdx.app.log(tag + "setAllPossibleInSupplyHexesGermanForReplacement", "");

        for (String supplySource : germanSupplySources) {
            // All eleven sources share one set of visited flags, so a later source does not expand
            // hexes an earlier one already covered; those are already in supply.
            setAllPossibleInSupplyHexesForReplacement(supplySource, Hex.UNITINHEXNATIONALITY.ALLIED, Hex.UNITINHEXNATIONALITY.AXIS);
        }
    }


    /**
     * The Russian counterpart: floods from the Russian sources, then marks empty in-supply cities
     * whose isCityRussianOwned flag is set, plus empty Russian source hexes. Here the source test
     * reads getUnitInHex, whereas the German version reads getUnitStackInHex.
     */
    public void setAllPossibleRussianReplacementHexes() {
        Gdx.app.log(tag + "setAllPossibleRussianReplacementHexes", "");
        setAllPossibleInSupplyHexesRussianForReplacement();
        for (Hex hex : stateEngine.getHexLayer().getHexes().values()) {
            // Ownership comes from the isCityRussianOwned flag, which loadHexes reads from the
            // tile's RussianOwned property.
            if (hex.isCityRussianOwned()) {
                if (hex.getUnitStackInHex() == null && hex.isInSupply()) {
                    hex.setReplacementUnitHex(true);
                }
            }
        }
        //Source Hexes
        for (String supplySource : russianSupplySources) {
            Hex hex = hexes.get(supplySource);
            if (hex.getUnitInHex() == null) {
                hex.setReplacementUnitHex(true);
            }
        }
    }

    /**
     * Axis-held hexes block the Russian flood; Axis ZOC blocks it except in hexes an Allied unit
     * holds.
     */
    public void setAllPossibleInSupplyHexesRussianForReplacement() {
        for (String supplySource : russianSupplySources) {
            setAllPossibleInSupplyHexesForReplacement(supplySource, Hex.UNITINHEXNATIONALITY.AXIS, Hex.UNITINHEXNATIONALITY.ALLIED);
        }
    }

    /**
     * Plain supply flood for the Russian side with no replacement exception: Axis-held hexes and
     * Axis ZOC both stop it.
     */
    public void setAllPossibleInSupplyHexesRussian() {
        for (String supplySource : russianSupplySources) {
            setAllPossibleInSupplyHexes(supplySource, Hex.UNITINHEXNATIONALITY.AXIS);
        }
    }

    /**
     * Breadth-first flood from one source key; every hex it reaches is marked visited and in
     * supply. The root itself is always marked, even if it is occupied or in a zone of control,
     * because it is queued without the neighbour tests. The neighbour helper applies no distance
     * test, so reach ends only at blocked hexes, map edges and already visited hexes.
     */
    public void setAllPossibleInSupplyHexesForReplacement(String hexLocation, Hex.UNITINHEXNATIONALITY defendingUnitInHexNationality, Hex.UNITINHEXNATIONALITY attackingUnitInHexNationality) {
        Gdx.app.log(tag + "setAllPossibleInSupplyHexesForReplacement", "");
        Queue<Hex> fringeHexes = new LinkedList<>();
        Hex.ZOC zoc;
        if (defendingUnitInHexNationality == Hex.UNITINHEXNATIONALITY.ALLIED) {
            zoc = Hex.ZOC.ALLIED;
        } else {
            zoc = Hex.ZOC.AXIS;
        }


        // hexLocation must be a key in the map, or rootHex is null and the next line throws.
        Hex rootHex = getHex(hexLocation);
        int movementremaining = 40;
        rootHex.setRemainingMovementPoints(movementremaining);
        fringeHexes.add(rootHex);

        // A hex can be queued more than once before it is dequeued; the visited check makes sure
        // it is expanded only once.
        while (!fringeHexes.isEmpty()) {
            Hex fringeHex = fringeHexes.remove();
            if (!fringeHex.isVisited()) {
                fringeHexes = getConnectingInSupplyHexesForReplacement(fringeHex, fringeHexes, zoc, defendingUnitInHexNationality, attackingUnitInHexNationality, fringeHex.getRemainingMovementPoints());
                fringeHex.setVisited(true);
                fringeHex.setInSupply(true);
            }
        }
    }

    /**
     * Queues each unvisited, on-map neighbour unless the blocked nationality holds it, or it lies
     * in the blocked zone without an attacking unit. It appends to the caller's queue and returns
     * that same queue.
     */
    private Queue<Hex> getConnectingInSupplyHexesForReplacement(Hex rootHex, Queue<Hex> fringeHexes, Hex.ZOC zoc, Hex.UNITINHEXNATIONALITY defendingUnitInHexNationality, Hex.UNITINHEXNATIONALITY attackingUnitInHexNationality, float movementremaining) {
        ArrayList<Vector3> hexesToCheck = getAllowableMoveHexChoice(rootHex);
        for (int i = 0; i < 6; i++) {
            Vector3 hexRowCol = hexesToCheck.get(i);
            int hexRow = (int) (rootHex.getRow() + hexRowCol.x);
            int hexCol = (int) (rootHex.getCol() + hexRowCol.y);
            Hex connectinghex = getHex(hexRow + "," + hexCol);
            if (connectinghex != null) {
                if (!connectinghex.isVisited()) {
                    // Passes any hex not held by the blocked nationality. Example: with ALLIED
                    // blocked, an empty hex or an Axis-held hex passes and an Allied-held hex is
                    // skipped.
                    if (connectinghex.getUnitInHexNationality() != defendingUnitInHexNationality || connectinghex.getUnitInHexNationality() == Hex.UNITINHEXNATIONALITY.NONE) {
                        if (connectinghex.getZoc() != zoc || connectinghex.getUnitInHexNationality() == attackingUnitInHexNationality) { //a ZOC blocks supply unless the hex holds an attacking unit
                            fringeHexes.add(connectinghex);
                        }
                    }
                }
            }
        }
        return fringeHexes;
    }


    /**
     * Mud movement reaches one hex only: the empty neighbours of the root are highlighted,
     * whatever movement points the unit has left.
     */
    public void setAllPossibleMovementHexesInMud(Hex rootHex) {
        rootHex.setVisited(true);
        ArrayList<Hex> fringeHexes = getConnectingMudHexes(rootHex);

        for (Hex hex : fringeHexes) {
            // Any hex reporting a nationality is left unhighlighted, whether friend or enemy holds
            // it.
            if (hex.getUnitInHexNationality() == Hex.UNITINHEXNATIONALITY.NONE) {
                hex.setHighlightForMovement(true);
            }
        }
        setShowPossibleMovementHexes(true);
    }

    /**
     * Returns up to six neighbours that exist in the map; off-map positions have no key and are
     * dropped.
     */
    public ArrayList<Hex> getConnectingMudHexes(Hex rootHex) {
        ArrayList<Hex> fringeHexes = new ArrayList<Hex>();
        ArrayList<Vector3> hexesToCheck = getAllowableMoveHexChoice(rootHex);
        for (int i = 0; i < 6; i++) {
            Vector3 hexRowCol = hexesToCheck.get(i);
            int hexRow = (int) (rootHex.getRow() + hexRowCol.x);
            int hexCol = (int) (rootHex.getCol() + hexRowCol.y);
            Hex connectinghex = getHex(hexRow + "," + hexCol);
            if (connectinghex != null)
                fringeHexes.add(connectinghex);
        }
        return fringeHexes;
    }

    /**
     * Same flood as the replacement version, but the defending side's ZOC blocks every hex with no
     * exception for attacking units; the 40 points on the root are passed along without a distance
     * test in the helper.
     */
    public void setAllPossibleInSupplyHexes(String hexLocation, Hex.UNITINHEXNATIONALITY defendingUnitInHexNationality) {
        Gdx.app.log(tag + "setAllPossibleInSupplyHexes", "");
        Queue<Hex> fringeHexes = new LinkedList<>();
        Hex.ZOC zoc;
        if (defendingUnitInHexNationality == Hex.UNITINHEXNATIONALITY.ALLIED) {
            zoc = Hex.ZOC.ALLIED;
        } else {
            zoc = Hex.ZOC.AXIS;
        }

        Hex rootHex = getHex(hexLocation);
        int movementremaining = 40;
        rootHex.setRemainingMovementPoints(movementremaining);
        fringeHexes.add(rootHex);

        // The sources share visited flags, so these must be reset before a fresh supply
        // calculation or earlier floods will stop this one.
        while (!fringeHexes.isEmpty()) {
            Hex fringeHex = fringeHexes.remove();
            if (!fringeHex.isVisited()) {
                fringeHexes = getConnectingInSupplyHexes(fringeHex, fringeHexes, zoc, defendingUnitInHexNationality, fringeHex.getRemainingMovementPoints());
                fringeHex.setVisited(true);
                fringeHex.setInSupply(true);
            }
        }
    }

    /**
     * Queues unvisited on-map neighbours that the given nationality does not hold and that are
     * outside its zone of control.
     */
    private Queue<Hex> getConnectingInSupplyHexes(Hex rootHex, Queue<Hex> fringeHexes, Hex.ZOC zoc, Hex.UNITINHEXNATIONALITY enemyNationality, float movementremaining) {
        ArrayList<Vector3> hexesToCheck = getAllowableMoveHexChoice(rootHex);
        for (int i = 0; i < 6; i++) {
            Vector3 hexRowCol = hexesToCheck.get(i);
            int hexRow = (int) (rootHex.getRow() + hexRowCol.x);
            int hexCol = (int) (rootHex.getCol() + hexRowCol.y);
            Hex connectinghex = getHex(hexRow + "," + hexCol);
            if (connectinghex != null) {
                if (!connectinghex.isVisited()) {
                    if (connectinghex.getUnitInHexNationality() != enemyNationality || connectinghex.getUnitInHexNationality() == Hex.UNITINHEXNATIONALITY.NONE) { //skip hexes held by the given nationality
                        if (connectinghex.getZoc() != zoc) { //zoc does not allow movement through a ZOC
                            fringeHexes.add(connectinghex);
                        }
                    }
                }
            }
        }
        return fringeHexes;
    }


    /**
     * Searches outward from a unit's hex for any hex already flagged in supply, giving up after
     * five steps. A supply flood must have run first, and in-supply flags must not be cleared in
     * between. Visited flags are left set, so reset them before checking another unit.
     */
    public boolean checkUnitInSupplyHexes(String hexLocation, Hex.UNITINHEXNATIONALITY defendingUnitInHexNationality) {
        Gdx.app.log(tag + "checkUnitInSupplyHexes", "");
        boolean unitInSupply = false;
        Queue<Hex> fringeHexes = new LinkedList<>();
        Hex.ZOC zoc;
        if (defendingUnitInHexNationality == Hex.UNITINHEXNATIONALITY.ALLIED) {
            zoc = Hex.ZOC.ALLIED;
        } else {
            zoc = Hex.ZOC.AXIS;
        }

        Hex rootHex = getHex(hexLocation);
        // The root starts with 5 points and each step costs 1; a hex reached with 0 points is
        // tested but not expanded. Example: a supplied hex four steps away is found, while one
        // seven steps away is not.
        int movementremaining = 5;
        rootHex.setRemainingMovementPoints(movementremaining);
        fringeHexes.add(rootHex);

        // Returns false when the queue runs dry without meeting a supplied hex, for example when
        // enemy units or ZOC surround the unit.
        while (!fringeHexes.isEmpty()) {
            Hex fringeHex = fringeHexes.remove();
            // The test comes before the visited check, so the root counts if it is itself in
            // supply, and a hex is accepted even when it is reached again.
            if (fringeHex.isInSupply()) {
                unitInSupply = true;
                break;
            }
            // The break above leaves the rest of the queue unprocessed, which is harmless because
            // the queue is local.
            if (!fringeHex.isVisited()) {

                fringeHexes = lookForInSupplyHexes(fringeHex, fringeHexes, zoc, defendingUnitInHexNationality, fringeHex.getRemainingMovementPoints());

                fringeHex.setVisited(true);

            }
        }
        return unitInSupply;
    }


    /**
     * Queues unvisited on-map neighbours not held by the given nationality and outside its ZOC,
     * giving each one point less than the hex being expanded.
     */
    private Queue<Hex> lookForInSupplyHexes(Hex rootHex, Queue<Hex> fringeHexes, Hex.ZOC zoc, Hex.UNITINHEXNATIONALITY enemyNationality, float movementremaining) {
        ArrayList<Vector3> hexesToCheck = getAllowableMoveHexChoice(rootHex);
        for (int i = 0; i < 6; i++) {
            Vector3 hexRowCol = hexesToCheck.get(i);
            int hexRow = (int) (rootHex.getRow() + hexRowCol.x);
            int hexCol = (int) (rootHex.getCol() + hexRowCol.y);
            Hex connectinghex = getHex(hexRow + "," + hexCol);
            if (connectinghex != null) {
                if (!connectinghex.isVisited()) {
                    // The test reads the expanding hex's points, so a hex holding 0 adds no
                    // neighbours and the search stops there.
                    if (movementremaining > 0) {
                        if (connectinghex.getUnitInHexNationality() != enemyNationality || connectinghex.getUnitInHexNationality() == Hex.UNITINHEXNATIONALITY.NONE) { //skip hexes held by the given nationality
                            if (connectinghex.getZoc() != zoc) { //zoc does not allow movement through a ZOC
                                // Overwrites any earlier value, so a hex queued twice keeps the
                                // points from its most recent parent.
                                connectinghex.setRemainingMovementPoints(movementremaining - 1);
                                fringeHexes.add(connectinghex);
                            }
                        }
                    }
                }
            }
        }
        return fringeHexes;
    }

    /**
     * List form of the rail step: neighbours joined by rail per HexHelper that hold no Axis unit
     * and lie outside Axis ZOC. Unlike the queue form below, it checks neither visited flags nor
     * points.
     */
    public ArrayList<Hex> getConnectingRailHexes(Hex rootHex) {
        ArrayList<Hex> fringeHexes = new ArrayList<Hex>();
        ArrayList<Vector3> hexesToCheck = getAllowableMoveHexChoice(rootHex);
        for (int i = 0; i < 6; i++) {
            Vector3 hexRowCol = hexesToCheck.get(i);
            int hexRow = (int) (rootHex.getRow() + hexRowCol.x);
            int hexCol = (int) (rootHex.getCol() + hexRowCol.y);
            Hex connectinghex = getHex(hexRow + "," + hexCol);
            if (connectinghex != null) {
                // HexHelper decides from the rail edges of both hexes whether the step follows
                // track.
                if (isRailMovement(rootHex, connectinghex) == true) { //if Rail Movement
                    if (connectinghex.getUnitInHexNationality() != Hex.UNITINHEXNATIONALITY.AXIS) { //if not hex has Axis unit or in Axis city
                        if (connectinghex.getZoc() != Hex.ZOC.AXIS) { //zoc does not allow movement through a ZOC
                            fringeHexes.add(connectinghex);
                        }
                    }
                }
            }
        }
        return fringeHexes;
    }


    /**
     * Finds empty hexes exactly one step from rootHex that are passable and not held by, or in the
     * ZOC of, the nationality passed in. It highlights them and returns them. Movement costs,
     * highlights and visited flags are cleared first, so any earlier movement search is lost.
     */
    public ArrayList<Hex> getAllPossibleRetreatHexes(Hex rootHex, Hex.UNITINHEXNATIONALITY defendingUnitInHexNationality) {
        Gdx.app.log(tag + "getAllPossibleRetreatHexes", "");
        Queue<Hex> fringeHexes = new LinkedList<>();
        ArrayList<Hex> retreatHexes = new ArrayList<Hex>();
        //Reset Hex Movement Cost and Possible Movement Hexes
        resetHexMovementCost();
        clearAllPossibleMovementHexes();

        // Example: the root has 1 point, so its neighbours get 0 and pass the test 0 <= 0. Their
        // own neighbours would need 0 <= -1, which fails, so the search never goes beyond one
        // step.
        int movementremaining = 1;
        rootHex.setRemainingMovementPoints(movementremaining);
        fringeHexes.add(rootHex);

        while (!fringeHexes.isEmpty()) {
            Hex fringeHex = fringeHexes.remove();
            // Called for every dequeued hex, visited or not, and each call rebuilds the whole ZOC
            // map, so this loop costs a full ZOC pass per dequeued hex.
            fringeHexes = getConnectingRetreatHexes(fringeHex, fringeHexes, defendingUnitInHexNationality, fringeHex.getRemainingMovementPoints());
            if (!fringeHex.isVisited()) {
                fringeHex.setVisited(true);
                // True only for a hex with no unit and exactly 0 points, which leaves out the root
                // (1 point) and occupied neighbours.
                if (!(fringeHex.getUnitInHexNationality() != Hex.UNITINHEXNATIONALITY.NONE || fringeHex.getRemainingMovementPoints() != 0)) {
                    fringeHex.setHighlightForMovement(true);
                    retreatHexes.add(fringeHex);
                }
            }
        }
        return retreatHexes;
    }


    /**
     * Clears every hex's ZOC and rebuilds it for the nationality passed in, then queues passable
     * neighbours outside that zone. A side effect is that afterwards the map's ZOC holds only that
     * side's zone, which the ZOC overlay and the supply searches also read.
     */
    private Queue<Hex> getConnectingRetreatHexes(Hex rootHex, Queue<Hex> fringeHexes, Hex.UNITINHEXNATIONALITY defendingUnitInHexNationality, float movementremaining) {
        resetHexZoneOfControl();
        Hex.ZOC zoc;
        if (defendingUnitInHexNationality == Hex.UNITINHEXNATIONALITY.AXIS) {
            zoc = Hex.ZOC.AXIS;
            setAxisZoneOfControl();
        } else {
            zoc = Hex.ZOC.ALLIED;
            setAlliedZoneOfControl();
        }

        ArrayList<Vector3> hexesToCheck = getAllowableMoveHexChoice(rootHex);
        for (int i = 0; i < 6; i++) {
            Vector3 hexRowCol = hexesToCheck.get(i);
            int hexRow = (int) (rootHex.getRow() + hexRowCol.x);
            int hexCol = (int) (rootHex.getCol() + hexRowCol.y);
            Hex connectinghex = getHex(hexRow + "," + hexCol);
            if (connectinghex != null) {

                // The cost comes from the hex with an empty unit type; 90 or more excludes the hex
                // from retreat.
                float movementcost = connectinghex.getMovementCost("");

                if (movementcost < 90) {
                    if (connectinghex.getUnitInHexNationality() != defendingUnitInHexNationality || connectinghex.getUnitInHexNationality() == Hex.UNITINHEXNATIONALITY.NONE) { //skip hexes held by the defending nationality
                        if (!connectinghex.isVisited()) {

                            // A neighbour already holding more points than this step would give is
                            // not queued again.
                            if (connectinghex.getRemainingMovementPoints() <= movementremaining - 1) {
                                if (connectinghex.getZoc() != zoc) { //zoc does not allow movement through a ZOC
                                    connectinghex.setRemainingMovementPoints(movementremaining - 1);
                                    fringeHexes.add(connectinghex);
                                }
                            }
                        }
                    }
                }
            }
        }
        return fringeHexes;
    }

    //returns true if any adjacent hex holds an allied unit
    public boolean isAdjacentToRussianUnit(Hex attackFromHex) {
        // Stays true once set; the loop does not stop early, so all six directions are checked.
        boolean result = false;
        ArrayList<Vector3> hexesToCheck = getAllowableMoveHexChoice(attackFromHex);
        for (int i = 0; i < 6; i++) {
            Vector3 hexRowCol = hexesToCheck.get(i);
            int hexRow = (int) (attackFromHex.getRow() + hexRowCol.x);
            int hexCol = (int) (attackFromHex.getCol() + hexRowCol.y);
            // The bounds test keeps off-map positions out of the lookup; getHex would also return
            // null for them.
            if (hexRow >= 0 && hexCol >= 0 && hexRow < HexData.HEX_ROWS && hexCol < HexData.HEX_COLUMNS) {
                Hex connectinghex = getHex(hexRow + "," + hexCol);
                if (connectinghex != null) {
                    if (connectinghex.getUnitInHexNationality() == Hex.UNITINHEXNATIONALITY.ALLIED) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }


    /**
     * HexHelper decides from the river edges between the two hexes; getMovementCost uses this
     * result to add river cost.
     */
    public boolean isCrossingRiver(Hex attackFromHex, Hex defendingHex) {
        return HexHelper.isCrossingRiver(attackFromHex, defendingHex, hexes);
    }

    public boolean isRoadMovement(Hex moveFromHex, Hex moveToHex) {
        return HexHelper.isRoadMovement(moveFromHex, moveToHex, hexes);
    }


    public boolean isRailMovement(Hex moveFromHex, Hex moveToHex) {
        return HexHelper.isRailMovement(moveFromHex, moveToHex, hexes);
    }

    /**
     * Armor moving along a road pays 0.5 and skips the river penalty. Any other move pays the
     * target hex's own cost for the unit type, plus 1 when crossing a river. Example: infantry
     * entering a cost-2 hex across a river pays 3, and armor on a road pays 0.5 even over a river.
     */
    public float getMovementCost(Hex fromHex, Hex toHex, String unitType) {
        float movementCosts = 0;
        boolean road = false;
        // Only the exact string "armor" gets the road rate; any other unit type, including
        // "infantry", uses the hex cost.
        if ((unitType.equals("armor")) && (isRoadMovement(fromHex, toHex))) {
            movementCosts += .5;
            road = true;
        } else {
            movementCosts = toHex.getMovementCost(unitType);
        }
        // The river check is made only when the road rate was not taken.
        if (!road) {
            if (isCrossingRiver(fromHex, toHex)) {
                movementCosts += 1;
            }
        }
        return movementCosts;
    }


    /**
     * Highlights the neighbours of rootHex that the given nationality holds and that the stack can
     * reach with its lowest remaining movement. The helper runs only once, on the root, so
     * dequeued hexes are highlighted without being expanded. rootHex must hold a stack.
     */
    public void setAllPossibleMovementHexesForOverrun(Hex rootHex, Hex.UNITINHEXNATIONALITY unitinhexnationality) {
        Gdx.app.log(tag + "setAllPossibleMovementHexesForOverrun", "");
        Queue<Hex> fringeHexes = new LinkedList<>();
        rootHex.setVisited(true);
        // The slowest unit in the stack limits the whole stack's move.
        float movementremaining = rootHex.getUnitStackInHex().getLowestUnitMovementRemaining();
        fringeHexes = getConnectingHexesForOverrun(rootHex, fringeHexes, unitinhexnationality, movementremaining);
        // No neighbours are added while this loop runs, so it only drains the single ring the
        // helper returned.
        while (!fringeHexes.isEmpty()) {

            Hex fringeHex = fringeHexes.remove();

            fringeHex.setHighlightForMovement(true);
        }
        setShowPossibleMovementHexes(true);
    }

    /**
     * Queues neighbours held by the given nationality when the infantry cost fits the remaining
     * points. A cost-to-reach of 0 means not yet reached, so resetHexMovementCost must run first.
     * Outside the ZOC a cheaper path replaces the stored cost and clears visited; inside it the
     * hex is queued with 0 points left.
     */
    private Queue<Hex> getConnectingHexesForOverrun(Hex rootHex, Queue<Hex> fringeHexes, Hex.UNITINHEXNATIONALITY defendingUnitInHexNationality, float movementremaining) {
        Hex.ZOC zoc;
        if (defendingUnitInHexNationality == Hex.UNITINHEXNATIONALITY.ALLIED) {
            zoc = Hex.ZOC.ALLIED;
        } else {
            zoc = Hex.ZOC.AXIS;
        }
        ArrayList<Vector3> hexesToCheck = getAllowableMoveHexChoice(rootHex);
        for (int i = 0; i < 6; i++) {
            Vector3 hexRowCol = hexesToCheck.get(i);
            int hexRow = (int) (rootHex.getRow() + hexRowCol.x);
            int hexCol = (int) (rootHex.getCol() + hexRowCol.y);
            Hex connectinghex = getHex(hexRow + "," + hexCol);
            if (connectinghex != null) {
                float movementCost;
                // Only hexes held by the given nationality are considered, so empty hexes are
                // never queued here.
                if (connectinghex.getUnitInHexNationality() == defendingUnitInHexNationality && movementremaining > 0) { //if Defending Nationality
                    movementCost = getMovementCost(rootHex, connectinghex, "infantry"); //get movement cost of unit

                    if (movementCost <= movementremaining) {
                        if (connectinghex.getZoc() != zoc) { //zoc does not allow movement through a ZOC
                            // Example: the root has cost 0 and remaining 3, and a neighbour costs
                            // 2. The neighbour's stored cost of 0 skips this branch, so the else
                            // branch stores cost 2 and remaining 1, and the hex is queued because
                            // it is not visited.
                            if (connectinghex.getCostMovementPointToReachHex() > 0 && (rootHex.getCostMovementPointToReachHex() + movementCost) < connectinghex.getCostMovementPointToReachHex()) {

                                connectinghex.setCostMovementPointToReachHex(rootHex.getCostMovementPointToReachHex() + movementCost);
                                connectinghex.setRemainingMovementPoints(rootHex.getRemainingMovementPoints() - movementCost);
                                connectinghex.setVisited(false);

                            }else {

                                // Sets the first cost and points only for a hex that has no stored
                                // cost yet.
                                if (!(connectinghex.getCostMovementPointToReachHex() > 0)) {
                                    connectinghex.setCostMovementPointToReachHex(rootHex.getCostMovementPointToReachHex() + movementCost);
                                    connectinghex.setRemainingMovementPoints(movementremaining - movementCost);

                                }
                            }

                            if (!connectinghex.isVisited()) {
                                connectinghex.setCostMovementPointToReachHex(rootHex.getCostMovementPointToReachHex() + movementCost);
                                fringeHexes.add(connectinghex);
                            }
                        }else{
                            // A hex inside the ZOC is still queued once, but with 0 points, so a
                            // move can end there and go no further.
                            if (!connectinghex.isVisited()) {
                                connectinghex.setRemainingMovementPoints(0);
                                connectinghex.setCostMovementPointToReachHex(rootHex.getCostMovementPointToReachHex() + movementCost);
                                fringeHexes.add(connectinghex);
                            }
                        }
                    }
                }
            }
        }
        return fringeHexes;
    }

    /**
     * Breadth-first stack move from rootHex using the lowest remaining movement in its stack;
     * whether a neighbour is queued is decided entirely by HexRules. Only hexes with no
     * nationality and no stack are highlighted. Visited flags and points should be cleared first.
     */
    public void setAllPossibleStackMovementHexes(Hex rootHex, Hex.UNITINHEXNATIONALITY unitinhexnationality) {
        Gdx.app.log(tag + "setAllPossibleStackMovementHexes", "");
        Queue<Hex> fringeHexes = new LinkedList<>();
        rootHex.setVisited(true);
        float movementremaining = rootHex.getUnitStackInHex().getLowestUnitMovementRemaining();
        fringeHexes = getStackConnectingHexes(rootHex, fringeHexes, unitinhexnationality, movementremaining);
        while (!fringeHexes.isEmpty()) {
            Hex fringeHex = fringeHexes.remove();
            // Called for every dequeued hex, visited or not, so HexRules must stop repeats through
            // its own tests.
            fringeHexes = getStackConnectingHexes(fringeHex, fringeHexes, unitinhexnationality, fringeHex.getRemainingMovementPoints());
            if (!fringeHex.isVisited()) {
                fringeHex.setVisited(true);


                // Hexes holding friendly units can be passed through but are not highlighted as
                // destinations.
                if (fringeHex.getUnitInHexNationality() == Hex.UNITINHEXNATIONALITY.NONE && fringeHex.getUnitStackInHex() == null) {
                    fringeHex.setHighlightForMovement(true);

                }

            }
        }
        setShowPossibleMovementHexes(true);
    }

    /**
     * Off-map positions give a null connectinghex, and it is passed to HexRules unchanged.
     */
    private Queue<Hex> getStackConnectingHexes(Hex rootHex, Queue<Hex> fringeHexes, Hex.UNITINHEXNATIONALITY enemyNationality, float movementremaining) {

        Hex.ZOC enemyZOC;
        if (enemyNationality == Hex.UNITINHEXNATIONALITY.ALLIED) {
            enemyZOC = Hex.ZOC.ALLIED;
        } else {
            enemyZOC = Hex.ZOC.AXIS;
        }

        ArrayList<Vector3> hexesToCheck = getAllowableMoveHexChoice(rootHex);
        for (int i = 0; i < 6; i++) {
            Vector3 hexRowCol = hexesToCheck.get(i);
            int hexRow = (int) (rootHex.getRow() + hexRowCol.x);
            int hexCol = (int) (rootHex.getCol() + hexRowCol.y);
            Hex connectinghex = getHex(hexRow + "," + hexCol);
            // HexRules receives the enemy zone and nationality with the points left, and returns
            // whether this neighbour joins the queue.
            if (HexRules.checkHexRulesStackConnectingHexes(stateEngine, rootHex, connectinghex, enemyZOC, enemyNationality, movementremaining)) {
                fringeHexes.add(connectinghex);
            }

        }
        return fringeHexes;
    }


    /**
     * Single-unit version of the stack search; the root's unit supplies the remaining movement, so
     * rootHex must hold a unit.
     */
    public void setAllPossibleMovementHexes(Hex rootHex, Hex.UNITINHEXNATIONALITY unitinhexnationality) {
        Gdx.app.log(tag + "setAllPossibleMovementHexes", "");
        Queue<Hex> fringeHexes = new LinkedList<>();
        rootHex.setVisited(true);
        float movementremaining = rootHex.getUnitInHex().getUnitRemainingMovement();
        fringeHexes = getConnectingHexes(rootHex, fringeHexes, unitinhexnationality, movementremaining);
        while (!fringeHexes.isEmpty()) {
            Hex fringeHex = fringeHexes.remove();

            // As in the stack search, every dequeued hex is expanded again, and HexRules decides
            // which neighbours are queued.
            fringeHexes = getConnectingHexes(fringeHex, fringeHexes, unitinhexnationality, fringeHex.getRemainingMovementPoints());
            if (!fringeHex.isVisited()) {
                fringeHex.setVisited(true);
                // Short-circuits, so the stack is read only when the hex reports a nationality; a
                // hex whose stack count is below 1 is highlighted as empty.
                if (fringeHex.getUnitInHexNationality() == Hex.UNITINHEXNATIONALITY.NONE || fringeHex.getUnitStackInHex().getStackCount() < 1) {
                    fringeHex.setHighlightForMovement(true);

                }

            }
        }
        setShowPossibleMovementHexes(true);
    }

    /**
     * Maps the enemy nationality to its ZOC value and delegates each neighbour test to HexRules
     * with the expanding hex's remaining points.
     */
    private Queue<Hex> getConnectingHexes(Hex rootHex, Queue<Hex> fringeHexes, Hex.UNITINHEXNATIONALITY enemyNationality, float movementremaining) {

        Hex.ZOC enemyZOC;
        if (enemyNationality == Hex.UNITINHEXNATIONALITY.ALLIED) {
            enemyZOC = Hex.ZOC.ALLIED;
        } else {
            enemyZOC = Hex.ZOC.AXIS;
        }

        ArrayList<Vector3> hexesToCheck = getAllowableMoveHexChoice(rootHex);
        for (int i = 0; i < 6; i++) {
            Vector3 hexRowCol = hexesToCheck.get(i);
            int hexRow = (int) (rootHex.getRow() + hexRowCol.x);
            int hexCol = (int) (rootHex.getCol() + hexRowCol.y);
            Hex connectinghex = getHex(hexRow + "," + hexCol);
            if (HexRules.checkHexRulesConnectingHexes(stateEngine, rootHex, connectinghex, enemyZOC, enemyNationality, movementremaining)) {
                fringeHexes.add(connectinghex);
            }

        }
        return fringeHexes;
    }

    /**
     * Returns every on-map neighbour with no tests, in direction order.
     */
    public ArrayList<Hex> getConnectingHexes(Hex rootHex) {
        ArrayList<Hex> fringeHexes = new ArrayList<Hex>();
        ArrayList<Vector3> hexesToCheck = getAllowableMoveHexChoice(rootHex);
        for (int i = 0; i < 6; i++) {
            Vector3 hexRowCol = hexesToCheck.get(i);
            int hexRow = (int) (rootHex.getRow() + hexRowCol.x);
            int hexCol = (int) (rootHex.getCol() + hexRowCol.y);
            Hex connectinghex = getHex(hexRow + "," + hexCol);
            if (connectinghex != null)
                fringeHexes.add(connectinghex);
        }
        return fringeHexes;
    }


    /**
     * Returns true when adjacentHex is one of the six neighbours, and stores that neighbour's
     * direction index on rootHex as its attack direction. Example: rootHex at 3,1 (odd column) and
     * adjacentHex at 4,2 match at index 2.
     */
    public boolean isUnitInConnectingHexes(Hex rootHex, Hex adjacentHex) {
        boolean result = false;
        //Used for attacks: records the direction of the adjacent hex
        ArrayList<Vector3> hexesToCheck = getAllowableMoveHexChoice(rootHex);
        for (int i = 0; i < 6; i++) {
            Vector3 hexRowCol = hexesToCheck.get(i);
            int hexRow = (int) (rootHex.getRow() + hexRowCol.x);
            int hexCol = (int) (rootHex.getCol() + hexRowCol.y);
            if (hexRow >= 0 && hexCol >= 0 && hexRow < HexData.HEX_ROWS && hexCol < HexData.HEX_COLUMNS) {
                Hex connectinghex = getHex(hexRow + "," + hexCol);
                if (connectinghex != null) {
                    if (adjacentHex.getCol() == connectinghex.getCol() &&
                            adjacentHex.getRow() == connectinghex.getRow()) {
                        // The index i is the table position, which equals the z value of the
                        // offset, so it matches the direction numbering of both tables.
                        rootHex.setAttackDirection(i);
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * True when any neighbour holds an unselected unit of another nationality than the unit in
     * rootHex; rootHex must hold a unit.
     */
    public boolean isUnitInConnectingHexesEligibleDefender(Hex rootHex) {
        boolean result = false;
        ArrayList<Vector3> hexesToCheck = getAllowableMoveHexChoice(rootHex);
        for (int i = 0; i < 6; i++) {
            Vector3 hexRowCol = hexesToCheck.get(i);
            int hexRow = (int) (rootHex.getRow() + hexRowCol.x);
            int hexCol = (int) (rootHex.getCol() + hexRowCol.y);
            if (hexRow >= 0 && hexCol >= 0 && hexRow < HexData.HEX_ROWS && hexCol < HexData.HEX_COLUMNS) {
                Hex connectinghex = hexes.get(hexRow + "," + hexCol);
                // Uses hexes.get directly after the bounds test, so every in-range key must exist
                // in the map or this line throws.
                Unit unitInConnectingHex = connectinghex.getUnitInHex();
                if (unitInConnectingHex != null) { //Check If Unit Exists in Hex
                    if (!unitInConnectingHex.isSelected()) { //Check if Unit already Selected
                        // Nationalities are compared with equals, so the two getters must return
                        // comparable values.
                        if (!unitInConnectingHex.getUnitNationality().equals(rootHex.getUnitInHex().getUnitNationality())) { //If same nationality as attacking hex then dont allow to be selected
                            result = true; //Else allow to selected
                        }
                    }
                }
            }
        }
        return result;
    }


    /**
     * Stack version: true when any neighbour's stack has another nationality than the unit in
     * rootHex. Selection state is not checked here.
     */
    public boolean isStackInConnectingHexesEligibleDefender(Hex rootHex) {
        boolean result = false;
        ArrayList<Vector3> hexesToCheck = getAllowableMoveHexChoice(rootHex);
        for (int i = 0; i < 6; i++) {
            Vector3 hexRowCol = hexesToCheck.get(i);
            int hexRow = (int) (rootHex.getRow() + hexRowCol.x);
            int hexCol = (int) (rootHex.getCol() + hexRowCol.y);
            if (hexRow >= 0 && hexCol >= 0 && hexRow < HexData.HEX_ROWS && hexCol < HexData.HEX_COLUMNS) {
                Hex connectinghex = hexes.get(hexRow + "," + hexCol);
                UnitStack unitStack = connectinghex.getUnitStackInHex();

                if (unitStack != null) { //Check If Unit Stack Exists in Hex
                    // Compares the stack's nationality with the root's unit nationality, so
                    // rootHex must hold a unit even though neighbours are judged by stack.
                    if (!unitStack.getStackNationality().equals(rootHex.getUnitInHex().getUnitNationality())) { //If same nationality as attacking hex then dont allow to be selected
                        result = true; //Else allow to selected
                    }
                }
            }
        }
        return result;
    }

    /**
     * Clears rail highlights only; visited and points are cleared by
     * clearAllPossibleRailMovementHexes.
     */
    public void resetHexIsHighlightedForRailMovement() {
        for (Hex hex : hexes.values()) { // clear rail movement highlight
            hex.setHighlightForRailMovement(false);
        }
    }

    /**
     * Must run before recomputing replacement hexes, because the set methods only ever turn the
     * flag on.
     */
    public void resetHexIsReplacementHex() {
        for (Hex hex : hexes.values()) { // clear replacement flag
            hex.setReplacementUnitHex(false);
        }
    }


    /**
     * Needed before setAxisZoneOfControl or setAlliedZoneOfControl, because those only add zones
     * and never clear old ones.
     */
    public void resetHexZoneOfControl() {
        Gdx.app.log(tag + "resetZoneOfControl", "");
        for (Hex hex : hexes.values()) { // clear ZOC
            hex.setZoc(Hex.ZOC.NONE);
        }
    }

    /**
     * Every flood and movement search skips visited hexes, so this must run between searches that
     * share the map.
     */
    public void resetHexIsVisited() {
        Gdx.app.log(tag + "resetIsVisited", "");
        for (Hex hex : hexes.values()) { // Next step, clear VISITED
            hex.setVisited(false);
        }
    }

    /**
     * Clears the flags the movement overlay in update draws.
     */
    public void resetHexIsHighlightedForMovement() {
        Gdx.app.log(tag + "resetIsHighlightedForMovement", "");
        for (Hex hex : hexes.values()) { // Next step, clear highlight on display
            hex.setHighlightForMovement(false);
        }
    }

    /**
     * Clears a separate replacement-highlight flag, not the isReplacementUnitHex flag that update
     * reads.
     */
    public void resetHexIsHighlightedForReplacements() {
        Gdx.app.log(tag + "resetIsHighlightedForReplacements", "");
        for (Hex hex : hexes.values()) { // Next step, clear highlight on display
            hex.setHighlightForReplacements(false);
        }
    }

    /**
     * Zeroes both remaining points and cost-to-reach; the overrun search treats a cost of 0 as not
     * yet reached.
     */
    public void resetHexMovementCost() {
        Gdx.app.log(tag + "resetMovementCost", "");
        for (Hex hex : hexes.values()) { // Next step, clear MOVEMENTPOINTS
            hex.setRemainingMovementPoints(0);
            hex.setCostMovementPointToReachHex(0);
        }
    }

    /**
     * Needed before a new supply flood, because floods only set the flag and
     * checkUnitInSupplyHexes trusts whatever is left.
     */
    public void resetHexInSupply() {
        Gdx.app.log(tag + "resetInSupply", "");
        for (Hex hex : hexes.values()) { // Next step, clear IN SUPPLY
            hex.setInSupply(false);
        }
    }

    /**
     * Clears attack and defend selection on every stack on the map; hexes without a stack are
     * skipped.
     */
    public void resetIsSelected() {
        Gdx.app.log(tag + "resetIsSelected", "");
        for (Hex hex : hexes.values()) {
            if (hex.getUnitStackInHex() != null) {
                hex.getUnitStackInHex().setSelectedForAttack(false);
                hex.getUnitStackInHex().setSelectedToDefend(false);
            }
        }
    }

    /**
     * Marks each Axis stack's hex and its passable neighbours as Axis ZOC. Marks overwrite, so
     * when both sides are set the side set last wins wherever the zones overlap.
     */
    public void setAxisZoneOfControl() {
        Gdx.app.log(tag + "setAxisZoneOfControl", "");
        for (UnitStack unitStack : stateEngine.getUnitLayer().getAxisStacks().values()) {
            Hex unitHex = stateEngine.getHexLayer().getHex(unitStack.getHexLocationAsString());
            // The stack's location string must be a key in the map, or unitHex is null and this
            // line throws.
            unitHex.setZoc(Hex.ZOC.AXIS);
            ArrayList<Vector3> hexesToCheck = getAllowableMoveHexChoice(unitHex);
            for (int i = 0; i < 6; i++) {
                Vector3 hexRowCol = hexesToCheck.get(i);
                int hexRow = (int) (unitHex.getRow() + hexRowCol.x);
                int hexCol = (int) (unitHex.getCol() + hexRowCol.y);
                Hex connectinghex = getHex(hexRow + "," + hexCol);
                if (connectinghex != null) {
                    // Example: an infantry cost of 99 into a neighbour leaves its ZOC unchanged,
                    // while a cost of 2, or 3 across a river, marks it.
                    if (getMovementCost(unitHex, connectinghex, "infantry") < 50) { //Dont Set ZOC if Enemy Units Cant Move Through
                        connectinghex.setZoc(Hex.ZOC.AXIS);
                    }
                }
            }
        }
    }

    /**
     * Allied mirror of setAxisZoneOfControl; run resetHexZoneOfControl first to drop stale zones.
     */
    public void setAlliedZoneOfControl() {
        Gdx.app.log(tag + "setAlliedZoneOfControl", "");
        for (UnitStack unitStack : stateEngine.getUnitLayer().getAlliedStacks().values()) {
            Hex unitHex = stateEngine.getHexLayer().getHex(unitStack.getHexLocationAsString());
            // The stack's own hex is marked even if its terrain is costly, since the cost test
            // applies only to neighbours.
            unitHex.setZoc(Hex.ZOC.ALLIED);
            ArrayList<Vector3> hexesToCheck = getAllowableMoveHexChoice(unitHex);
            for (int i = 0; i < 6; i++) {
                Vector3 hexRowCol = hexesToCheck.get(i);
                int hexRow = (int) (unitHex.getRow() + hexRowCol.x);
                int hexCol = (int) (unitHex.getCol() + hexRowCol.y);
                Hex connectinghex = getHex(hexRow + "," + hexCol);
                if (connectinghex != null) {
                    if (getMovementCost(unitHex, connectinghex, "infantry") < 50) { //Dont Set ZOC if Enemy Units Cant Move Through
                        connectinghex.setZoc(Hex.ZOC.ALLIED);
                    }
                }
            }
        }
    }


    /**
     * Highlights every hex reachable by rail from rootHex within 20 steps, each step costing one
     * point. Points must be cleared first with clearAllPossibleRailMovementHexes, because the
     * helper compares against stored points.
     */
    public void setAllPossibleRailMovementHexes(Hex rootHex) {
        Gdx.app.log(tag + "setAllPossibleRailMovementHexes", "");
        Queue<Hex> fringeHexes = new LinkedList<>();
        rootHex.setVisited(true);
        rootHex.setHighlightForRailMovement(true);
        // Fixed rail range: 20 points at 1 per step allows at most 20 rail hexes from the root.
        float movementremaining = 20;
        fringeHexes = getConnectingRailHexes(rootHex, fringeHexes, movementremaining);
        while (!fringeHexes.isEmpty()) {
            Hex fringeHex = fringeHexes.remove();
            fringeHexes = getConnectingRailHexes(fringeHex, fringeHexes, fringeHex.getRemainingMovementPoints());
            if (!fringeHex.isVisited()) {
                fringeHex.setVisited(true);
                fringeHex.setHighlightForRailMovement(true);
            }
        }
    }

    /**
     * Queue form of the rail step: queues unvisited neighbours joined by rail that hold no Axis
     * unit, lie outside Axis ZOC and would gain at least as many points as they already hold. Each
     * step adds 1 to the cost to reach.
     */
    public Queue<Hex> getConnectingRailHexes(Hex rootHex, Queue<Hex> fringeHexes, float movementremaining) {
        ArrayList<Vector3> hexesToCheck = getAllowableMoveHexChoice(rootHex);
        for (int i = 0; i < 6; i++) {
            Vector3 hexRowCol = hexesToCheck.get(i);
            int hexRow = (int) (rootHex.getRow() + hexRowCol.x);
            int hexCol = (int) (rootHex.getCol() + hexRowCol.y);
            Hex connectinghex = getHex(hexRow + "," + hexCol);
            if (connectinghex != null) {
                if (!connectinghex.isVisited()) {

                    if (isRailMovement(rootHex, connectinghex) == true) { //if Rail Movement
                        if (connectinghex.getUnitInHexNationality() != Hex.UNITINHEXNATIONALITY.AXIS) { //if not hex has Axis unit or in Axis city
                            if (connectinghex.getZoc() != Hex.ZOC.AXIS) { //zoc does not allow movement through a ZOC
                                // Example: a fresh neighbour holds 0 points and the root has 20,
                                // so 0 <= 19 passes and the neighbour gets 19 points and cost root
                                // cost + 1.
                                if (connectinghex.getRemainingMovementPoints() <= movementremaining - 1) { //check movement point
                                    connectinghex.setRemainingMovementPoints(movementremaining - 1);
                                    connectinghex.setCostMovementPointToReachHex(rootHex.getCostMovementPointToReachHex() + 1);
                                    fringeHexes.add(connectinghex);
                                }
                            }
                        }
                    }
                }
            }
        }
        return fringeHexes;
    }

    /**
     * returns true if the city in hex 2,10 is allied owned
     */
    public boolean russianVictory() {
        if (hexes.get("2,10").isCityAlliedOwned()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Resets the state the rail search reads: visited flags, rail highlights and remaining points;
     * cost-to-reach is left as it is.
     */
    public void clearAllPossibleRailMovementHexes() {
        for (Hex hex : hexes.values()) { // clear visited, rail highlight and movement points
            hex.setVisited(false);
            hex.setHighlightForRailMovement(false);
            hex.setRemainingMovementPoints(0);
        }
    }

    /**
     * Resets visited flags with the movement highlights, so the next movement search starts from a
     * clean map.
     */
    public void clearAllPossibleMovementHexes() {
        Gdx.app.log(tag + "clearAllPossibleMovementHexes", "");
        for (Hex hex : hexes.values()) { // clear visited and movement highlight
            hex.setVisited(false);
            hex.setHighlightForMovement(false);
        }
    }

    /**
     * Sets every hex's influence to 0, which the influence overlay draws as blue.
     */
    public void clearInfluenceMap() {
        Gdx.app.log(tag + "clearInfluenceMap", "");
        for (Hex hex : hexes.values()) { // Next step, clear Influence Map
            hex.setGermanInfluence(0);
        }
    }


    /**
     * Returns null for any key not in the map; the neighbour loops rely on this to drop off-map
     * positions.
     */
    public Hex getHex(String key) {
        return hexes.get(key);
    }

    /**
     * Returns the live map, so changes made through it affect every search and overlay.
     */
    public Map<String, Hex> getHexes() {
        return hexes;

    }

    /**
     * Acts on the grid layer's visibility at once instead of storing a flag for update.
     */
    public void setShowsHexes(boolean showsHexes) {
        if (showsHexes == true) {
            hexGridLayer.setVisible(true);
        } else {
            hexGridLayer.setVisible(false);
        }
    }

    /**
     * The replacement overlay draws hexes whose isReplacementUnitHex flag is set by the
     * replacement methods.
     */
    public void setShowReplacementHexes(boolean showReplacementHexes) {
        this.showReplacementHexes = showReplacementHexes;
    }

    public void setShowPossibleRailMovementHexes(boolean showPossibleRailMovementHexes) {
        this.showPossibleRailMovementHexes = showPossibleRailMovementHexes;
    }

    public void setShowPossibleMovementHexes(boolean showPossibleMovementHexes) {
        this.showPossibleMovementHexes = showPossibleMovementHexes;
    }

    public void setShowGermanInfluenceMap(boolean showGermanInfluenceMap) {
        this.showGermanInfluenceMap = showGermanInfluenceMap;
    }

    public boolean isShowGermanInfluenceMap() {
        return showGermanInfluenceMap;
    }

    public void setShowZOC(boolean showZOC) {
        this.showZOC = showZOC;
    }


    /**
     * Stores a flag that the drawing code in update does not test; the supply overlays follow the
     * Russian and German flags below.
     */
    public void setShowInSupplyHexes(boolean showInSupplyHexes) {
        this.showInSupplyHexes = showInSupplyHexes;
    }

    /**
     * Turns on the Russian supply markers; they follow isInSupply, so run the Russian flood first
     * for them to mean Russian supply.
     */
    public void setShowInSupplyRussianHexes(boolean showInSupplyRussianHexes) {
        this.showInSupplyRussianHexes = showInSupplyRussianHexes;
    }

    public void setShowInSupplyGermanHexes(boolean showInSupplyGermanHexes) {
        this.showInSupplyGermanHexes = showInSupplyGermanHexes;
    }


}
