/*
 * Draws the help and objective overlay images centred on the window when the master flag and that
 * image's own flag are both set; all three flags start false. Each image is scaled by 1 /
 * camera.zoom, so it keeps the same on-screen size at any zoom.
 */
package com.fensavan.moscow41;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/*
This class displays the info screen and the objective.
 */

public class InfoHud {


    private OrthographicCamera camera;
    private SpriteBatch batch;
    private TextureRegion help;
    private TextureRegion objective;
    private boolean showInfoHud;
    private boolean showObjectiveHud;
    private boolean showHud;

    public InfoHud(StateEngine stateEngine) {
        this.camera = stateEngine.getCamera();
        this.batch = stateEngine.getBatch();

        help = AssetLoader.instance.infoAssets.info.get("help1");
        objective = AssetLoader.instance.infoAssets.info.get("objective");
    }

    public void update() {
        //display info screen if enabled
        if (showHud) {

            if (showInfoHud) {
                // Centring example: window width 1000, region width 400 and zoom 2 give a scale of
                // 0.5, so x = 500 - 200 * 0.5 = 400. The halvings before the multiply are integer
                // divisions.
                float x = Gdx.graphics.getWidth() / 2 - ((help.getRegionWidth() / 2 * (1 / camera.zoom)));
                float y = Gdx.graphics.getHeight() / 2 - ((help.getRegionHeight() / 2 * (1 / camera.zoom)));


                // The batch is begun and ended here, so update must be called outside any other
                // begin/end on this shared batch.
                batch.begin();

                batch.draw(help, x, y, 0f, 0f, help.getRegionWidth(), help.getRegionHeight(), 1 / camera.zoom, 1 / camera.zoom, 0f);

                batch.end();
            }

            //display objective screen if enabled
            if (showObjectiveHud) {
                float x = Gdx.graphics.getWidth() / 2 - ((objective.getRegionWidth() / 2 * (1 / camera.zoom)));
                float y = Gdx.graphics.getHeight() / 2 - ((objective.getRegionHeight() / 2 * (1 / camera.zoom)));


                batch.begin();

                batch.draw(objective, x, y, 0f, 0f, objective.getRegionWidth(), objective.getRegionHeight(), 1 / camera.zoom, 1 / camera.zoom, 0f);

                batch.end();
            }
        }
    }

    public void setShowInfoHud(boolean showHud) {
        showInfoHud = showHud;
    }

    public void setShowObjectiveHud(boolean showHud) {
        showObjectiveHud = showHud;
    }

    public void setShowHud(boolean showHud) {
        this.showHud = showHud;
    }

}
