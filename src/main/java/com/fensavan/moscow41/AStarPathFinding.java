package com.fensavan.moscow41;

import com.badlogic.gdx.Gdx;
import com.fensavan.moscow41.Hexes.Hex;
import com.fensavan.moscow41.Hexes.HexLayer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.PriorityQueue;

/**
 * Finds the path a moving unit or stack walks. The path runs from the destination at element 0 to
 * the first step at the last element, without the start hex, as UnitLayer walks it from the end.
 * The hexes' own movement-search values are left as the search set them.
 */
public class AStarPathFinding {

	private String tag = "AStarPathFinding:";
	private StateEngine stateEngine;
	private ArrayList<MovementNode> path = new ArrayList<MovementNode>();

	public AStarPathFinding(StateEngine stateEngine) {
		this.stateEngine = stateEngine;
	}

	/**
	 * Cheapest path through the hexes the movement search highlighted or reached (a unit may pass
	 * through its own side's units), never through the other side's units.
	 */
	public void findShortestPath(Hex fromHex, Hex toHex) {
		findPath(fromHex, toHex, false);
	}

	/**
	 * Rail path of 1 point a step through the hexes highlighted for rail movement.
	 */
	public void findShortestRailPath(Hex fromHex, Hex toHex) {
		findPath(fromHex, toHex, true);
	}

	private void findPath(Hex fromHex, Hex toHex, boolean rail) {
		Gdx.app.log(tag + "findPath", fromHex.getRowColAsString() + " to " + toHex.getRowColAsString());
		path.clear();
		HexLayer hexLayer = stateEngine.getHexLayer();
		// A stack moves at the pace of its unit with the lowest movement, a single unit at its own.
		// A rail step costs 1 whatever the type.
		String unitType = rail ? null : stateEngine.getTurnSequence() == TurnSequence.AXIS_STACK_MOVEMENT
				? stateEngine.getSelectedStack().getUnitWithLowestMovementType()
				: stateEngine.getSelectedUnit().getUnitType();
		// The moving side still stands on the start hex.
		Hex.UNITINHEXNATIONALITY side = fromHex.getUnitInHexNationality();

		HashMap<Hex, MovementNode> cheapest = new HashMap<Hex, MovementNode>();
		PriorityQueue<MovementNode> open = new PriorityQueue<MovementNode>(
				Comparator.comparingDouble((MovementNode node) -> node.getCost() + distance(node.getHex(), toHex)));
		MovementNode start = new MovementNode(null, fromHex, 0);
		cheapest.put(fromHex, start);
		open.add(start);

		while (!open.isEmpty()) {
			MovementNode node = open.poll();
			if (cheapest.get(node.getHex()) != node) {
				continue; // a cheaper way to this hex was found after this node was queued
			}
			if (node.getHex() == toHex) {
				for (MovementNode step = node; step.getParentNode() != null; step = step.getParentNode()) {
					path.add(step);
				}
				return;
			}
			ArrayList<Hex> nextHexes = rail ? hexLayer.getConnectingRailHexes(node.getHex()) : hexLayer.getConnectingHexes(node.getHex());
			for (Hex next : nextHexes) {
				boolean passable = rail ? next.isHighlightForRailMovement()
						: (next.isHighlightForMovement() || next.getCostMovementPointToReachHex() > 0)
								&& (next.getUnitInHexNationality() == Hex.UNITINHEXNATIONALITY.NONE || next.getUnitInHexNationality() == side);
				if (passable) {
					float cost = node.getCost() + (rail ? 1 : hexLayer.getMovementCost(node.getHex(), next, unitType));
					MovementNode known = cheapest.get(next);
					if (known == null || cost < known.getCost()) {
						MovementNode step = new MovementNode(node, next, cost);
						cheapest.put(next, step);
						open.add(step);
					}
				}
			}
		}
		Gdx.app.log(tag + "findPath", "no path");
	}

	/**
	 * Distance in hexes. Odd columns sit half a hex lower, so rows are turned into cube
	 * coordinates first.
	 */
	private static int distance(Hex a, Hex b) {
		int az = a.getRow() - (a.getCol() - (a.getCol() & 1)) / 2;
		int bz = b.getRow() - (b.getCol() - (b.getCol() & 1)) / 2;
		int dx = a.getCol() - b.getCol();
		int dz = az - bz;
		return Math.max(Math.abs(dx), Math.max(Math.abs(dz), Math.abs(dx + dz)));
	}

	public ArrayList<MovementNode> getPath() {
		return path;
	}
}
