/*
 * Loads the hex map from tiles/map.tmx once, at construction, and draws it through a hexagonal
 * tiled renderer on each update call. dispose releases both the map and the renderer.
 */
package com.fensavan.moscow41;

import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.renderers.HexagonalTiledMapRenderer;

public class MapLayer extends ScreenAdapter {

    private TiledMap tiledMap;
    private HexagonalTiledMapRenderer hexagonalTiledMapRenderer;

    public MapLayer() {
        TmxMapLoader tmxMapLoader = new TmxMapLoader();
        tiledMap = tmxMapLoader.load("tiles/map.tmx");
        hexagonalTiledMapRenderer = new HexagonalTiledMapRenderer(tiledMap);
    }

    public void update(float delta, OrthographicCamera camera) {
        // The view is set before render so that only the region seen by the current camera is
        // drawn.
        hexagonalTiledMapRenderer.setView(camera);
        hexagonalTiledMapRenderer.render();
    }

    public TiledMap getTiledMap() {
        return tiledMap;
    }

    @Override
    public void dispose() {
        tiledMap.dispose();
        hexagonalTiledMapRenderer.dispose();
    }

}
