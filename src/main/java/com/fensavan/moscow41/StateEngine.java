/*
 * Builds the rendering objects, camera, map layers and every game subsystem, then acts as the
 * shared hub that those subsystems reach through its getters. Each subsystem is constructed with
 * this engine, so they read and change the same layers, the same selection and phase text, and the
 * same turn flags held here. The camera zoom and the starting scroll offset are set from the
 * platform and the screen size before any layer exists. Input goes first to the HUD stage, then to
 * the gesture detector, then to UserInput.
 */
package com.fensavan.moscow41;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.fensavan.moscow41.Hexes.Hex;
import com.fensavan.moscow41.Hexes.HexData;
import com.fensavan.moscow41.Hexes.HexLayer;

/**
 * Most members are plain state that other classes set and read; only setSelectedUnit adds any
 * behaviour.
 */
public class StateEngine {

	private boolean movementFinished;
	private boolean noReplacementsAvailable;
	private Hex oldHex;
	private boolean playerAttacking;
	private boolean popupShowing;
	private boolean russianTurn;
	private Hex selectedDefendingHex;
	private Unit selectedDefendingUnit;
	private UnitStack selectedStack;
	private Unit selectedUnit;

	/**
	 * Turns are counted from 1.
	 */
	private int gameTurn = 1;

	/**
	 * Text shown for the current phase; Replacements writes point counts into it.
	 */
	private String phaseText = "";

	private boolean russianAIActive = false;
	
	private boolean nextTurn = false;

	Moscow41 game;
	private SpriteBatch batch;
	private OrthographicCamera camera;
	/**
	 * Scroll offset of the map view that hex picking uses together with the camera.
	 */
	private Vector2 screenMovement;
	private Vector3 cameraVectorPosition;
	private Vector2 cameraStartVectorPosition;
	// Layers
	private MapLayer mapLayer;
	private HexLayer hexLayer;
	private UnitLayer unitLayer;
	// Other state engines
	private Movement movement;
	private AStarPathFinding path;
	private Combat combat;
	private HudOverlay hud;
	private UserInput userInput;
	private Replacements replacements;
	private InfluenceMap influenceMap;
	private Effects effects;
	private CombatDetailsHud combatDetailsHud;
	private InfoHud infoHud;
	private TurnSequence turnSequence;

	InputMultiplexer multiplexer;
	
	public StateEngine(Moscow41 game) {
		this.game = game;
		
		// AssetManager instance to load all graphics and sounds
		AssetManager am = new AssetManager();

		AssetLoader.instance.init(am);

		batch = new SpriteBatch();

		camera = new OrthographicCamera();
		camera.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		switch(Gdx.app.getType()) {
		case Android:
			// On mobile the zoom scales the view so it spans 1024 world units, for example a width
			// of 2048 gives a zoom of 0.5.
			camera.zoom = 1024f/Gdx.graphics.getWidth();
			// The vertical offset is the map height at this zoom, plus half a hex, minus the
			// screen height; the cases differ only in zoom.
			screenMovement = new Vector2(0,  ((HexData.HEX_HEIGHT/camera.zoom)*HexData.HEX_ROWS) + HexData.HEX_HALF_HEIGHT - Gdx.graphics.getHeight());
			break;
		case iOS:
			camera.zoom = 1024f/Gdx.graphics.getWidth();
			screenMovement = new Vector2(0,  ((HexData.HEX_HEIGHT/camera.zoom)*HexData.HEX_ROWS) + HexData.HEX_HALF_HEIGHT - Gdx.graphics.getHeight());
			break;		
		case Desktop:
			camera.zoom = 1f;
			screenMovement = new Vector2(0,  ((HexData.HEX_HEIGHT/camera.zoom)*HexData.HEX_ROWS) + HexData.HEX_HALF_HEIGHT - Gdx.graphics.getHeight());
			break;		
		default:
			camera.zoom = 1f;
			screenMovement = new Vector2(0,  ((HexData.HEX_HEIGHT/camera.zoom)*HexData.HEX_ROWS) + HexData.HEX_HALF_HEIGHT - Gdx.graphics.getHeight());
			break;
		}

		// Centres the camera on half the screen size, scaled by zoom; for an 800 by 480 desktop
		// window this is (400, 240), and the halves use integer division.
		camera.position.set( ( (Gdx.graphics.getWidth() / 2) * camera.zoom), (Gdx.graphics.getHeight() / 2) * camera.zoom, 0);
		// Both vectors are new objects holding the starting position, so later camera moves do not
		// change them.
		cameraVectorPosition = new Vector3(camera.position.x, camera.position.y, 0);
		cameraStartVectorPosition = new Vector2(camera.position.x, camera.position.y);
		camera.update();

		// The layers are built before the subsystems, so the layer getters return non-null values
		// by the time the subsystem constructors run.
		mapLayer = new MapLayer();
		hexLayer = new HexLayer(this);
		unitLayer = new UnitLayer(this);

		movement = new Movement(this);
		path = new AStarPathFinding(this);
		combat = new Combat(this);
		hud = new HudOverlay(this);
		userInput = new UserInput(this);
		replacements = new Replacements(this); 
		influenceMap = new InfluenceMap(this);
		effects = new Effects(this);
		combatDetailsHud = new CombatDetailsHud(this); 
		infoHud = new InfoHud(this);
		
		// The turn sequence starts at START with the popup flag set.
		turnSequence = TurnSequence.START;

		setPopupShowing(true);
		
		// An InputMultiplexer passes each event to its processors in the order added and stops at
		// the first one that handles it, so HUD controls win over map gestures and taps.
		multiplexer = new InputMultiplexer();
		
		// Listen for user input on both the user interface and the map
		multiplexer.addProcessor(hud.getStage());

		// Gestures come before raw input; the HUD must already exist here because its stage is
		// added first.
		multiplexer.addProcessor(userInput.gestureDetector);
		multiplexer.addProcessor(userInput);
		
		// Makes the multiplexer the active input processor.
		Gdx.input.setInputProcessor(multiplexer);

	}

	public boolean isPopupShowing() {
		return popupShowing;
	}

	public void setPopupShowing(boolean popupShowing) {
		
		this.popupShowing = popupShowing;
		
	}

	public Unit getSelectedDefendingUnit() {
		return selectedDefendingUnit;
	}

	public void setSelectedDefendingUnit(Unit selectedDefendingUnit) {
		this.selectedDefendingUnit = selectedDefendingUnit;
	}

	public MapLayer getMapLayer() {
		return mapLayer;
	}

	public OrthographicCamera getCamera() {
		return camera;
	}

	public Vector2 getCameraStartVectorPosition() {
		return cameraStartVectorPosition;
	}

	public Vector3 getCameraVectorPosition() {
		return cameraVectorPosition;
	}

	public Vector2 getScreenMovement() {
		return screenMovement;
	}

	/**
	 * Replaces the vector itself, so a caller still holding the old vector does not see the
	 * change.
	 */
	public void setScreenMovement(Vector2 screenMovement) {
		this.screenMovement = screenMovement;
	}

	public HexLayer getHexLayer() {
		return hexLayer;
	}

	public UnitLayer getUnitLayer() {
		return unitLayer;
	}

	public TurnSequence getTurnSequence() {
		return turnSequence;
	}

	public void setTurnSequence(TurnSequence turnSequence) {
		
		this.turnSequence = turnSequence;
		
	}

	public Movement getMovement() {
		return movement;
	}

	public Unit getSelectedUnit() {
		return selectedUnit;
	}

	public void setSelectedUnit(Unit selectedUnit) {
		
		// A non-null unit is flagged as selected; passing null clears the field and leaves the
		// previously selected unit's flag as it is.
		if (selectedUnit != null) {
			
			selectedUnit.setSelected(true);
			
		} 
		
		this.selectedUnit = selectedUnit;
		
	}

	public Hex getSelectedDefendingHex() {
		return selectedDefendingHex;
	}

	public void setSelectedDefendingHex(Hex selectedDefendingHex) {
		this.selectedDefendingHex = selectedDefendingHex;
	}

	public Combat getCombat() {
		return combat;
	}

	public void setCombat(Combat combat) {
		this.combat = combat;
	}

	public AStarPathFinding getPath() {
		return path;
	}

	public void setPath(AStarPathFinding path) {
		this.path = path;
	}

	public Hex getOldHex() {
		return oldHex;
	}

	public void setOldHex(Hex oldHex) {
		this.oldHex = oldHex;
	}

	public String getPhaseText() {
		return phaseText;
	}

	public void setPhaseText(String phaseText) {
		this.phaseText = phaseText;
	}

	public HudOverlay getHud() {
		return hud;
	}

	public UserInput getUserInput() {
		return userInput;
	}

	public Replacements getReplacements() {
		return replacements;
	}

	public SpriteBatch getBatch() {
		return batch;
	}

	public int getGameTurn() {
		return gameTurn;
	}

	public void setGameTurn(int gameTurn) {
		this.gameTurn = gameTurn;
	}

	public InfluenceMap getInfluenceMap() {
		return influenceMap;
	}

	public boolean isRussianAIActive() {
		return russianAIActive;
	}

	public void setRussianAIActive(boolean russianAIActive) {
		this.russianAIActive = russianAIActive;
	}

	public boolean isMovementFinished() {
		return movementFinished;
	}

	public void setMovementFinished(boolean movementFinished) {
		this.movementFinished = movementFinished;
	}

	public boolean isNextTurn() {
		return nextTurn;
	}

	public void setNextTurn(boolean nextTurn) {
		this.nextTurn = nextTurn;
	}

	public InputMultiplexer getMultiplexer() {
		return multiplexer;
	}

	public void setMultiplexer(InputMultiplexer multiplexer) {
		this.multiplexer = multiplexer;
	}

	public boolean isPlayerAttacking() {
		return playerAttacking;
	}

	public void setPlayerAttacking(boolean playerAttacking) {
		this.playerAttacking = playerAttacking;
	}

	public Effects getEffects() {
		return effects;
	}

	public InfoHud getInfoHud() {
		return infoHud;
	}

	public UnitStack getSelectedStack() {
		return selectedStack;
	}

	public void setSelectedStack(UnitStack selectedStack) {
		this.selectedStack = selectedStack;
	}

	public CombatDetailsHud getCombatDetailsHud() {
		return combatDetailsHud;
	}

	public Moscow41 getGame() {
		return game;
	}

	public boolean isNoReplacementsAvailable() {
		return noReplacementsAvailable;
	}

	public void setNoReplacementsAvailable(boolean noReplacementsAvailable) {
		this.noReplacementsAvailable = noReplacementsAvailable;
	}

	public boolean isRussianTurn() {
		return russianTurn;
	}

	public void setRussianTurn(boolean russianTurn) {
		this.russianTurn = russianTurn;
	}

}
