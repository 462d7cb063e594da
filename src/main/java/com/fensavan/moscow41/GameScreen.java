package com.fensavan.moscow41;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;

/**
 * Draws one game each frame: the map, the hex marks, the counters and the HUDs on top. Only taps
 * and the HUD move the turn on.
 */
public class GameScreen extends ScreenAdapter {

	private StateEngine stateEngine;
	private Vector2 offset = new Vector2();

	public GameScreen(StateEngine stateEngine) {
		this.stateEngine = stateEngine;
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		OrthographicCamera camera = stateEngine.getCamera();
		camera.update();
		// Counters and hex marks are drawn in screen space, shifted by how far the camera has
		// moved from where it started.
		offset.set(stateEngine.getCameraVectorPosition().x - stateEngine.getCameraStartVectorPosition().x,
				stateEngine.getCameraVectorPosition().y - stateEngine.getCameraStartVectorPosition().y);
		stateEngine.getMapLayer().update(delta, camera);
		stateEngine.getHexLayer().update(offset, camera);
		stateEngine.getUnitLayer().update(offset, camera);
		stateEngine.getHud().update();
		stateEngine.getInfoHud().update();
		stateEngine.getCombatDetailsHud().update();
	}

	public StateEngine getStateEngine() {
		return stateEngine;
	}
}
