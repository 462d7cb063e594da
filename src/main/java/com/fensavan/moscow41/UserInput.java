/*
 * Turns keyboard, touch and gesture events into camera scrolling and turn actions for a hex map
 * game. Arrow keys and drags move the camera one hex at a time and clamp it to bounds set in the
 * constructor. They then copy the clamped change, divided by zoom, into the engine's
 * screen-movement offset. A release that is not a drag reaches touchUp. If a turn is pending,
 * touchUp first steps the TurnAction state machine, then passes the screen coordinates to the
 * replacement, movement or combat handler for the current turn sequence. The touchDragged flag is
 * set by a drag or a long press, and it makes the next release skip tap handling.
 */
package com.fensavan.moscow41;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.ai.fsm.DefaultStateMachine;
import com.badlogic.gdx.ai.fsm.StateMachine;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.fensavan.moscow41.Hexes.HexData;

/**
 * Acts as an InputProcessor and, through its own GestureDetector, as a gesture listener. Only
 * keyDown, touchDown, touchDragged, touchUp and longPress do more than return a value or log.
 */
public class UserInput implements InputProcessor, GestureDetector.GestureListener {

    /**
     * Screen position of the last touchDown. Each drag step moves it forward, so the next step is
     * measured from the last step, not from the first press.
     */
    private int touchDownX;
    private int touchDownY;

    /**
     * Set when a drag has scrolled the map or a long press has run. touchUp clears it and skips
     * tap handling for that release.
     */
    private boolean touchDragged;
    private StateEngine stateEngine;

    // limits the scrolling of the map
    private float mapBottom;
    private float mapTop;
    private float mapRight;
    private float mapLeft;

    /**
     * Owned by this object and started in TurnAction.START. It advances only when update runs,
     * which touchUp calls with zero delta when a turn is pending.
     */
    public StateMachine<UserInput, TurnAction> stateMachine;

    public GestureDetector gestureDetector;

    /**
     * The bounds are computed once here from the screen size and the current zoom, using integer
     * halves of the screen size, so a later zoom change does not move them. Example: a 720-high
     * screen at zoom 1 gives mapBottom (360 - 100) = 260 and mapTop 1400 - 360 = 1040.
     */
    public UserInput(StateEngine stateEngine) {
        this.stateEngine = stateEngine;

        mapBottom = (Gdx.graphics.getHeight() / 2 - 100) * stateEngine.getCamera().zoom;
        mapTop = 1400 - (Gdx.graphics.getHeight() / 2) * stateEngine.getCamera().zoom;
        mapRight = 1420 - (Gdx.app.getGraphics().getWidth() / 2) * stateEngine.getCamera().zoom;
        mapLeft = (Gdx.graphics.getWidth() / 2) * stateEngine.getCamera().zoom;

        stateMachine = new DefaultStateMachine<UserInput, TurnAction>(this, TurnAction.START);

        // When the game starts, nextTurn = true.
        stateEngine.setNextTurn(true);
        // The detector calls this object's GestureListener methods, and of those only longPress
        // acts.
        gestureDetector = new GestureDetector(this);
    }

    /**
     * delta is not used. Each call runs one step of the current TurnAction state with this object
     * as owner.
     */
    public void update(float delta) {
        stateMachine.update();
    }

    @Override
    public boolean keyDown(int keycode) {

        // Camera position before the move
        Vector2 oldCameraPosition = new Vector2(stateEngine.getCameraVectorPosition().x,stateEngine.getCameraVectorPosition().y);

        // Move north
        if (keycode == Input.Keys.DPAD_UP) {

            // Keys scroll one step of 112 vertically or 128 horizontally, then clamp. Screen
            // movement is changed by the clamped delta divided by zoom, as a drag changes it, so it
            // stays in step with the camera at the edge. Example: y 1000 with mapTop 1040 becomes
            // 1040 and, at zoom 1, screen movement y drops by 40.
            stateEngine.getCameraVectorPosition().y += HexData.HEX_HEIGHT;
            if (stateEngine.getCameraVectorPosition().y > mapTop) {
                stateEngine.getCameraVectorPosition().y = mapTop;
            }
            stateEngine.getScreenMovement().y -= (stateEngine.getCameraVectorPosition().y - oldCameraPosition.y) / stateEngine.getCamera().zoom;
        }

        // Move south
        if (keycode == Input.Keys.DPAD_DOWN) {

            stateEngine.getCameraVectorPosition().y -= HexData.HEX_HEIGHT;
            if (stateEngine.getCameraVectorPosition().y < mapBottom) {
                stateEngine.getCameraVectorPosition().y = mapBottom;
            }
            stateEngine.getScreenMovement().y += (oldCameraPosition.y - stateEngine.getCameraVectorPosition().y) / stateEngine.getCamera().zoom;
        }

        // Move east
        if (keycode == Input.Keys.DPAD_RIGHT) {

            stateEngine.getCameraVectorPosition().x += HexData.HEX_WIDTH;
            if (stateEngine.getCameraVectorPosition().x > mapRight) {
                stateEngine.getCameraVectorPosition().x = mapRight;
            }
            stateEngine.getScreenMovement().x -= (stateEngine.getCameraVectorPosition().x - oldCameraPosition.x) / stateEngine.getCamera().zoom;
        }

        // Move west
        if (keycode == Input.Keys.DPAD_LEFT) {

            stateEngine.getCameraVectorPosition().x -= HexData.HEX_WIDTH;
            // The west edge is worked out here from the current width and zoom rather than from
            // the stored mapLeft. It therefore follows zoom, while the other three key edges use
            // the fixed bounds.
            if (stateEngine.getCameraVectorPosition().x < (Gdx.graphics.getWidth() / 2) * stateEngine.getCamera().zoom) {
                stateEngine.getCameraVectorPosition().x = (Gdx.graphics.getWidth() / 2) * stateEngine.getCamera().zoom;
            }
            stateEngine.getScreenMovement().x += (oldCameraPosition.x - stateEngine.getCameraVectorPosition().x) / stateEngine.getCamera().zoom;
        }

        // Calculate German Map Influence
        if (keycode == Input.Keys.I) {
            // Influence is recalculated on every press, including the press that hides the map.
            // The old values are cleared first, as the calculation only adds to them.
            stateEngine.getInfluenceMap().clearInfluenceMap();
            stateEngine.getInfluenceMap().calculateGermanInfluence();
            stateEngine.getHexLayer().setShowGermanInfluenceMap(!stateEngine.getHexLayer().isShowGermanInfluenceMap());
        }

        // Runs for every key, including keys that moved nothing. It copies the shared position
        // into the camera and rebuilds its matrices, and returning true marks each key as handled.
        stateEngine.getCamera().position.set(stateEngine.getCameraVectorPosition());
        stateEngine.getCamera().update();

        return true;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {

        // Only scroll the map while no popup is open
        if (!stateEngine.getHud().getClosepopupbutton().isVisible()) {
            // Distances are measured from the anchor in screen pixels, with y growing downward as
            // libGDX reports touches.
            int dragDistanceY = y - touchDownY;
            int dragDistanceX = x - touchDownX;

            // Movement vertically
            if (stateEngine.getTurnSequence() != TurnSequence.START && (dragDistanceY > 50 || dragDistanceY < -50)) {

                touchDownY = 0;
                Vector2 oldCameraPosition = new Vector2(stateEngine.getCameraVectorPosition().x, stateEngine.getCameraVectorPosition().y);

                // Touch dragged downwards
                if (dragDistanceY > 50) {
                    touchDownY = y;
                    stateEngine.getCameraVectorPosition().y += HexData.HEX_HEIGHT; // 112 pixels
                    if (stateEngine.getCameraVectorPosition().y > mapTop) {
                        stateEngine.getCameraVectorPosition().y = mapTop;
                    }
                    stateEngine.getScreenMovement().y -= (stateEngine.getCameraVectorPosition().y / stateEngine.getCamera().zoom) - (oldCameraPosition.y / stateEngine.getCamera().zoom);
                }

                // Touch dragged upwards
                if (dragDistanceY < -50) {
                    touchDownY = y;
                    stateEngine.getCameraVectorPosition().y -= HexData.HEX_HEIGHT;
                    if (stateEngine.getCameraVectorPosition().y < mapBottom) {
                        stateEngine.getCameraVectorPosition().y = mapBottom;
                    }

                    stateEngine.getScreenMovement().y += (oldCameraPosition.y / stateEngine.getCamera().zoom) - (stateEngine.getCameraVectorPosition().y / stateEngine.getCamera().zoom);
                }

                stateEngine.getCamera().position.set(stateEngine.getCameraVectorPosition());
                stateEngine.getCamera().update();

                touchDragged = true;
            }

            // Movement horizontally
            if (stateEngine.getTurnSequence() != TurnSequence.START && (dragDistanceX > 50 || dragDistanceX < -50)) {

                touchDownX = 0;

                Vector2 oldCameraPosition = new Vector2(stateEngine.getCameraVectorPosition().x, stateEngine.getCameraVectorPosition().y);

                // Move to the right
                if (dragDistanceX > 50) {
                    touchDownX = x;
                    stateEngine.getCameraVectorPosition().x -= HexData.HEX_WIDTH;
                    if (stateEngine.getCameraVectorPosition().x < mapLeft) {
                        stateEngine.getCameraVectorPosition().x = mapLeft;
                    }
                    stateEngine.getScreenMovement().x += (oldCameraPosition.x / stateEngine.getCamera().zoom) - (stateEngine.getCameraVectorPosition().x / stateEngine.getCamera().zoom);
                }

                // Touch dragged west
                if (dragDistanceX < -50) {
                    touchDownX = x;
                    stateEngine.getCameraVectorPosition().x += HexData.HEX_WIDTH;
                    if (stateEngine.getCameraVectorPosition().x > mapRight) {
                        stateEngine.getCameraVectorPosition().x = mapRight;
                    }
                    stateEngine.getScreenMovement().x -= (stateEngine.getCameraVectorPosition().x / stateEngine.getCamera().zoom) - (oldCameraPosition.x / stateEngine.getCamera().zoom);
                }

                stateEngine.getCamera().position.set(stateEngine.getCameraVectorPosition());
                stateEngine.getCamera().update();

                touchDragged = true;
            }
        }
        return true;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    /**
     * Key releases and typed characters are left unhandled.
     */
    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {

        // Stores the anchor that touchDragged measures from. Returning false reports the press as
        // not handled.
        touchDownY = y;
        touchDownX = x;
        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {

        Gdx.app.log("touchUp","");

        // When the HUD asks for the release to be ignored, nothing else runs, including the reset
        // of touchDragged.
        if(stateEngine.getHud().isIgnoreTouchUp()) {
            return true;
        }
        // With the close-popup button showing and a turn pending, the release steps the state
        // machine once. Because nextTurn is cleared first, the second step further down cannot run
        // for the same release.
        if (stateEngine.getHud().getClosepopupbutton().isVisible() && stateEngine.isNextTurn()) {
            stateEngine.setNextTurn(false);
            stateEngine.setPlayerAttacking(false);
            update(0f);
        }

        // If touchDragged = true, it wasn't a touch.
        if (touchDragged) {
            touchDragged = false;
        } else if (stateEngine.getCombatDetailsHud().isShowHud()==true) { // Click anywhere to hide combat detail popup
            stateEngine.getCombatDetailsHud().setShowHud(false,"");
        } else {
            // Clearing nextTurn before update(0f) makes one pending turn cause one state step. The
            // phase checks below read the turn sequence as it stands after that step.
            if (stateEngine.isNextTurn()) {
                stateEngine.setNextTurn(false);
                stateEngine.setPlayerAttacking(false);
                update(0f);
            }

            // Each check below reads the turn sequence again. If a handler changes it, a later
            // check can also match during the same release.
            if (stateEngine.getTurnSequence() == TurnSequence.AXIS_REPLACEMENTS) {
                Gdx.app.log("touchUp", "AXIS_REPLACEMENTS");
                stateEngine.getReplacements().addAxisReplacements(x,y);
            }

            // Panzer movement excludes every handler in the else block, while the replacement
            // check above is independent of it. Every handler receives raw screen coordinates.
            if (stateEngine.getTurnSequence() == TurnSequence.AXIS_PANZER_MOVEMENT) {
                stateEngine.getMovement().axisPanzerMovement(x,y);
            } else {

                if (stateEngine.getTurnSequence() == TurnSequence.AXIS_ADVANCE_AFTER_COMBAT) {
                    Gdx.app.log("touchUp", "AXIS_ADVANCE_AFTER_COMBAT");
                    stateEngine.getMovement().germanAdvanceAfterCombat(x,y);
                }

                if (stateEngine.getTurnSequence() == TurnSequence.AXIS_COMBAT_SELECT_ATTACKS) {
                    Gdx.app.log("touchUp", "AXIS_COMBAT_SELECT_ATTACKS");
                    stateEngine.getCombat().axisChooseCombat(x,y);
                }

                // AXIS movement
                if (stateEngine.getTurnSequence() == TurnSequence.AXIS_MOVEMENT) {
                    Gdx.app.log("touchUp", "AXIS_MOVEMENT");
                    // Destroyed units are moved to the replacements pool before each movement tap,
                    // here and in the Allied movement phase.
                    stateEngine.getUnitLayer().moveDestroyedUnitsToReplacementsPool();
                    stateEngine.getMovement().axisMovement(x,y);
                }

                // AXIS stack movement
                if (stateEngine.getTurnSequence() == TurnSequence.AXIS_STACK_MOVEMENT) {
                    Gdx.app.log("touchUp", "AXIS_STACK_MOVEMENT");
                    stateEngine.getMovement().axisStackMovement(x,y);
                }

                // AXIS overrun combat
                if (stateEngine.getTurnSequence() == TurnSequence.AXIS_OVERRUN) {
                    Gdx.app.log("touchUp", "AXIS_OVERRUN");
                    stateEngine.getMovement().axisOverRun(x,y);
                }

                // USSR movement
                if (stateEngine.getTurnSequence() == TurnSequence.ALLIED_MOVEMENT) {
                    Gdx.app.log("touchUp", "ALLIED_MOVEMENT");
                    stateEngine.getUnitLayer().moveDestroyedUnitsToReplacementsPool();
                    stateEngine.getMovement().alliedMovement(x,y);
                }

                // ALLIED advance after combat
                if (stateEngine.getTurnSequence() == TurnSequence.ALLIED_ADVANCE_AFTER_COMBAT) {
                    Gdx.app.log("touchUp", "ALLIED_ADVANCE_AFTER_COMBAT");
                    stateEngine.getMovement().alliedAdvanceAfterCombat(x,y);
                }

                // ALLIED combat
                if (stateEngine.getTurnSequence() == TurnSequence.ALLIED_COMBAT_SELECT_ATTACKS) {
                    Gdx.app.log("touchUp", "ALLIED_COMBAT_SELECT_ATTACKS");
                    stateEngine.getCombat().alliedChooseCombat(x,y);
                }

                // ALLIED recruitment
                if (stateEngine.getTurnSequence() == TurnSequence.ALLIED_REPLACEMENTS) {
                    Gdx.app.log("touchUp: ", "ALLIED_REPLACEMENTS");
                    stateEngine.getReplacements().addRussianReplacements(x,y);
                }

                // ALLIED Rail movement
                if (stateEngine.getTurnSequence() == TurnSequence.ALLIED_RAIL_MOVEMENT) {
                    Gdx.app.log("touchUp: ", "ALLIED_RAIL_MOVEMENT");
                    stateEngine.getMovement().sovietRailMovement(x,y);
                }
            }
        }
        // The release is always reported as handled, including drags and HUD dismissals.
        return true;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    public StateEngine getStateEngine() {
        return stateEngine;
    }

    /**
     * The gesture form of touchDown and tap are left unhandled. The anchor comes from the int
     * touchDown above.
     */
    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean tap(float x, float y, int count, int button) {
        return false;
    }

    @Override
    public boolean longPress(float x, float y) {
        // During German movement a long press selects the whole stack. The release that ends it
        // is marked as a drag's is, so it is not taken as a tap that cancels the selection.
        if (stateEngine.getTurnSequence() == TurnSequence.AXIS_MOVEMENT) {
            stateEngine.getMovement().axisStackMovementRequest(x, y);
            touchDragged = true;
        }
        // Returns true for every long press, even outside AXIS_MOVEMENT, where it does nothing.
        return true;
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        // Only logs, and returning false leaves the fling unhandled.
        Gdx.app.log("fling: ", "");
        return false;
    }

    /**
     * Pan, zoom and pinch are left unhandled, so scrolling comes only from touchDragged and the
     * keys, and nothing here changes the camera zoom.
     */
    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        return false;
    }

    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean zoom(float initialDistance, float distance) {
        return false;
    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        return false;
    }

    @Override
    public void pinchStop() {

    }
}
