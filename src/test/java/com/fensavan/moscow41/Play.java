package com.fensavan.moscow41;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.ScreenUtils;
import com.fensavan.moscow41.Hexes.Hex;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the real program once per JVM, in a hidden window, and plays it as a player does: every
 * step runs on the render thread, and frames run between steps.
 */
public class Play {

	static final int INFO = 0, TARGET = 1, HEXES = 2, SUPPLY = 3, MAP = 4, NEXT = 5, PLAY_AGAIN = 7, EXIT = 8, CLOSE_POPUP = 9;

	static Moscow41 game;
	static Object firstScreen;

	static synchronized void start() throws Exception {
		if (game != null) {
			return;
		}
		game = new Moscow41();
		new Thread(() -> {
			Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
			config.setInitialVisible(false);
			config.disableAudio(true);
			new Lwjgl3Application(game, config);
		}).start();
		long end = System.currentTimeMillis() + 60000;
		while (game.getScreen() == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		firstScreen = game.getScreen();
	}

	/** Runs the step on the render thread and waits for it. */
	static <T> T on(Callable<T> step) throws Exception {
		start();
		CompletableFuture<T> result = new CompletableFuture<T>();
		Gdx.app.postRunnable(() -> {
			try {
				result.complete(step.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		return result.get(60, TimeUnit.SECONDS);
	}

	static void run(Runnable step) throws Exception {
		on(() -> {
			step.run();
			return null;
		});
	}

	static void frames(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			run(() -> { });
		}
	}

	/** Lets frames run until the condition holds, as a player waits for a move to end. */
	static void framesUntil(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 200 && !on(condition::getAsBoolean); i++) {
			frames(1);
		}
	}

	/** A fresh game through the program's own start, with its first frames drawn. */
	static StateEngine newGame() throws Exception {
		StateEngine stateEngine = on(() -> {
			if (game.getScreen() instanceof MenuScreen) {
				game.showGameScreen();
			} else {
				game.restartGame();
			}
			return ((GameScreen) game.getScreen()).getStateEngine();
		});
		frames(2);
		return stateEngine;
	}

	/** A fresh game with the turn pop-up closed: German combat, turn 1. */
	static StateEngine combatPhase() throws Exception {
		StateEngine stateEngine = newGame();
		click(stateEngine, CLOSE_POPUP);
		return stateEngine;
	}

	/** Presses the HUD button the way the pointer does, through the HUD's stage. */
	static void click(StateEngine stateEngine, int button) throws Exception {
		run(() -> {
			Stage stage = stateEngine.getHud().getStage();
			Actor actor = stage.getActors().get(button);
			Vector2 point = stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
			stage.touchDown((int) point.x, (int) point.y, 0, 0);
			stage.touchUp((int) point.x, (int) point.y, 0, 0);
		});
		frames(2);
	}

	static void next(StateEngine stateEngine, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			click(stateEngine, NEXT);
		}
	}

	static int x(StateEngine stateEngine, int row, int col) {
		return (int) (col * 96 + 64 + stateEngine.getScreenMovement().x);
	}

	static int y(StateEngine stateEngine, int row, int col) {
		return (int) (row * 112 + 56 + (col % 2 == 1 ? 56 : 0) - stateEngine.getScreenMovement().y);
	}

	/** A tap at the screen point of hex row,col, then frames until no move is under way. */
	static void tap(StateEngine stateEngine, int row, int col) throws Exception {
		run(() -> stateEngine.getUserInput().touchUp(x(stateEngine, row, col), y(stateEngine, row, col), 0, 0));
		framesUntil(() -> !stateEngine.getTurnSequence().name().endsWith("_SELECTED"));
	}

	static Hex hex(StateEngine stateEngine, int row, int col) {
		return stateEngine.getHexLayer().getHex(row + "," + col);
	}

	/** Test set-up: stands the stack of one hex on another, as a move would leave it. */
	static UnitStack move(StateEngine stateEngine, int row, int col, int toRow, int toCol) throws Exception {
		return on(() -> {
			Hex from = hex(stateEngine, row, col);
			Hex to = hex(stateEngine, toRow, toCol);
			Hex.UNITINHEXNATIONALITY side = from.getUnitInHexNationality();
			UnitStack stack = from.getUnitStackInHex();
			HashMap<String, UnitStack> stacks = lift(stateEngine, from);
			stack.setHexLocation(toRow, toCol);
			to.setUnitStackInHex(stack);
			to.setUnitInHexNationality(side);
			stacks.put(to.getRowColAsString(), stack);
			return stack;
		});
	}

	/** Test set-up: puts the lone unit of one hex on top of the stack of another. */
	static Unit join(StateEngine stateEngine, int row, int col, int toRow, int toCol) throws Exception {
		return on(() -> {
			Hex from = hex(stateEngine, row, col);
			Unit unit = from.getUnitInHex();
			lift(stateEngine, from);
			unit.setRow(toRow);
			unit.setColumn(toCol);
			hex(stateEngine, toRow, toCol).getUnitStackInHex().addUnitToStack(unit);
			return unit;
		});
	}

	/** Takes the stack of a hex off it and out of its side's map, which is returned. */
	private static HashMap<String, UnitStack> lift(StateEngine stateEngine, Hex from) {
		HashMap<String, UnitStack> stacks = from.getUnitInHexNationality() == Hex.UNITINHEXNATIONALITY.AXIS
				? stateEngine.getUnitLayer().getAxisStacks() : stateEngine.getUnitLayer().getAlliedStacks();
		stacks.remove(from.getRowColAsString());
		from.setUnitStackInHex(null);
		from.setUnitInHexNationality(Hex.UNITINHEXNATIONALITY.NONE);
		return stacks;
	}

	/** The colour a player sees at a window point (y down), from a frame drawn now. */
	static int pixel(int x, int y) throws Exception {
		return on(() -> {
			game.render();
			Pixmap pixmap = ScreenUtils.getFrameBufferPixmap(x, Gdx.graphics.getHeight() - 1 - y, 1, 1);
			int colour = pixmap.getPixel(0, 0);
			pixmap.dispose();
			return colour;
		});
	}
}
