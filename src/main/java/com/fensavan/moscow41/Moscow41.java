/*
 * Starts on the menu screen, then swaps to a game screen driven by a new StateEngine. restartGame
 * replaces that engine with a fresh one.
 */
package com.fensavan.moscow41;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;

public class Moscow41 extends Game {

    private MenuScreen menu;
    private StateEngine stateEngine;

    @Override
    public void create() {
        Gdx.graphics.setWindowedMode(1000, 620);
        Gdx.graphics.setTitle("The Battle for Moscow 1941");
        AssetManager am = new AssetManager();
        // The asset loader is initialised before any screen is created.
        AssetLoader.instance.init(am);
        menu = new MenuScreen(this);
        setScreen(menu);
    }

    public void showGameScreen() {
        menu.dispose();
        Gdx.graphics.setWindowedMode(1408, Gdx.graphics.getDisplayMode().height - 150);
        stateEngine = new StateEngine(this);
        setScreen(new GameScreen(stateEngine));
    }

    /**
     * Expects showGameScreen to have run first, because it reads the current engine.
     */
    public void restartGame() {
        stateEngine.getMapLayer().dispose(); // the old game's map is not drawn again
        stateEngine = new StateEngine(this);
        setScreen(new GameScreen(stateEngine));
    }
}
