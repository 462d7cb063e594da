package com.fensavan.moscow41;

/**
 * The combat results table: a die of 1 to 6 down, a column of 0 to 5 (odds 1:1 to 6:1 after the
 * shifts) across. The codes are the ones Combat.resolveCombat switches on.
 */
public class CombatResultTable {

	private static final String[][] RESULTS = {
			{"AL", "AL", "NE", "DR", "DR", "DRL"},
			{"AL", "NE", "DR", "DR", "DRL", "DRL"},
			{"NE", "DR", "DR", "DRL", "DRL", "DE"},
			{"NE", "DR", "DRL", "DRL", "EX", "DE"},
			{"DR", "EX", "EX", "EX", "DE", "DE"},
			{"EX", "EX", "DE", "DE", "DE", "DE"}};

	public String getResults(int die, int column) {
		return RESULTS[die - 1][column];
	}
}
