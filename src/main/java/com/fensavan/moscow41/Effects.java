package com.fensavan.moscow41;

/**
 * The game's effects. StateEngine makes one for each game; nothing else uses it yet.
 */
public class Effects {

	private StateEngine stateEngine;

	public Effects(StateEngine stateEngine) {
		this.stateEngine = stateEngine;
	}
}
