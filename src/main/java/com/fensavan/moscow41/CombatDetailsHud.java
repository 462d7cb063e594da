/*
 * Draws a panel with the last combat's odds and results over the game screen. It reads those
 * figures from StateEngine's Combat on every frame rather than keeping copies. GameScreen calls
 * update every frame. setShowHud turns drawing on or off and sets an extra line that is added
 * below the results.
 */
package com.fensavan.moscow41;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

/**
 * The pop-up that shows the last combat: its odds, the column after the shifts and both sides'
 * results. Combat shows it and the next tap on the map hides it.
 */
public class CombatDetailsHud {

	private StateEngine stateEngine;
	private OrthographicCamera camera;
	private SpriteBatch batch;
	private BitmapFont font;
	private TextureRegion panel;
	/**
	 * Nothing is drawn until this becomes true; it starts false.
	 */
	private boolean showHud;
	/**
	 * Starts empty, so the added line is blank until setShowHud supplies one.
	 */
	private String text = "";

	public CombatDetailsHud(StateEngine stateEngine) {
		this.stateEngine = stateEngine;
		this.camera = stateEngine.getCamera();
		this.batch = stateEngine.getBatch();
		this.panel = AssetLoader.instance.subMenuAssets.menu.get("combatdetails");

		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/verdana.ttf"));
		FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		parameter.size = 16;
		// Only these characters get glyphs in the generated font, so no other character in the
		// drawn text has one.
		parameter.characters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.!'()>?:-,";
		font = generator.generateFont(parameter);
		// The generator is needed only to build the font, so it is disposed at once while the font
		// stays in use.
		generator.dispose();
	}

	public void update() {
		if (showHud) {
			Combat combat = stateEngine.getCombat();
			// Centred and scaled by 1/zoom, as HudOverlay draws its pop-up.
			float x = Gdx.graphics.getWidth() / 2 - panel.getRegionWidth() / 2 * (1 / camera.zoom);
			float y = Gdx.graphics.getHeight() / 2 - panel.getRegionHeight() / 2 * (1 / camera.zoom);
			batch.begin();
			batch.draw(panel, x, y, 0f, 0f, panel.getRegionWidth(), panel.getRegionHeight(), 1 / camera.zoom, 1 / camera.zoom, 0f);
			// The scale is set on every frame to match the panel. With zoom 2, both text and panel
			// are drawn at half size.
			font.getData().setScale(1 / camera.zoom);
			// The text starts 20 units in from the panel's left edge and 20 below its top, both
			// divided by zoom; at zoom 2 that is 10 pixels each.
			font.draw(batch, "Odds " + combat.getAttackOddsText() + ":1, after shifts " + combat.getShiftedAttackOddsText() + ":1"
					+ "\nDefender: " + combat.getDefenderCombatResultsText()
					+ "\nAttacker: " + combat.getAttackerCombatResultsText() + "\n" + text,
					x + 20 / camera.zoom, y + (panel.getRegionHeight() - 20) / camera.zoom);
			batch.end();
		}
	}

	public boolean isShowHud() {
		return showHud;
	}

	/**
	 * Both values are replaced together. The text is read only while showHud is true.
	 */
	public void setShowHud(boolean showHud, String text) {
		this.showHud = showHud;
		this.text = text;
	}
}
