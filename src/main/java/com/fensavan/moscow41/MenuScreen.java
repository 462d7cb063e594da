/*
 * Builds a scene2d Stage with a centred table that holds a title label above a Start button. Input
 * goes to that stage when the screen is shown. Clicking Start calls showGameScreen on the game.
 * The stage and the font belong to this screen and are released in dispose.
 */
package com.fensavan.moscow41;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * The opening screen: the game's title and one start control, which builds the game.
 */
public class MenuScreen extends ScreenAdapter {

	private Stage stage;
	private BitmapFont font;

	public MenuScreen(final Moscow41 game) {
		stage = new Stage();
		// libGDX's built-in default font, which the label and the button share.
		font = new BitmapFont();

		TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
		style.font = font;
		style.fontColor = Color.YELLOW;
		TextButton startButton = new TextButton("Start", style);
		startButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				game.showGameScreen();
			}
		});

		Table table = new Table();
		// The table fills the stage, so its cells sit in the middle of the window.
		table.setFillParent(true);
		table.add(new Label("The Battle for Moscow 1941", new Label.LabelStyle(font, Color.WHITE))).padBottom(40).row();
		table.add(startButton);
		stage.addActor(table);
	}

	@Override
	public void show() {
		// The button's click listener only fires once the stage receives input, which starts here.
		Gdx.input.setInputProcessor(stage);
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stage.act(delta);
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
		// The true argument recentres the camera, so the table stays centred after the window is
		// resized.
		stage.getViewport().update(width, height, true);
	}

	@Override
	public void dispose() {
		stage.dispose();
		// The stage does not own the font, so the font is disposed here as well.
		font.dispose();
	}
}
