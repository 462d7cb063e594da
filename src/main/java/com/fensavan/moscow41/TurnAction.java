package com.fensavan.moscow41;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.fsm.State;
import com.badlogic.gdx.ai.msg.Telegram;

/**
 * Each constant's update ends the phase it is named for and hands over to the next: it clears that
 * phase's highlights and counters, sets the phase text and TurnSequence, then changes the machine
 * state. The log tag names the phase being entered, not the one being left.
 */
public enum TurnAction implements State<UserInput> {

    /**
     * The game opens directly on German combat selection.
     */
    START() {
        public void update(UserInput userInput) {
            Gdx.app.log("START","");
            userInput.getStateEngine().setPhaseText("German Combat Phase");
            userInput.getStateEngine().setTurnSequence(TurnSequence.AXIS_COMBAT_SELECT_ATTACKS);
            userInput.stateMachine.changeState(AXIS_COMBAT_SELECT_ATTACKS);
        }
    },
    /**
     * Leaving German movement hands the turn to the Russian side with 5 replacements to place.
     * Supply and replacement-hex flags from the German turn are cleared first so those hexes are
     * not still marked when the new replacement hexes are shown.
     */
    AXIS_MOVEMENT() {
        public void update(UserInput userInput) {
            Gdx.app.log("ALLIED_REPLACEMENTS","");
            userInput.getStateEngine().setRussianTurn(true);
            userInput.getStateEngine().setSelectedStack(null);//a stack selected and not moved is let go
            userInput.getStateEngine().getUnitLayer().resetUnitStackHasChanged();
            userInput.getStateEngine().getUnitLayer().resetHighlightForMovement();//no units should be shown
            userInput.getStateEngine().getHexLayer().resetHexIsHighlightedForMovement();//clear old highlighted hexes
            userInput.getStateEngine().getHexLayer().resetHexInSupply();//clear the in supply hexes
            userInput.getStateEngine().getHexLayer().resetHexIsVisited();//a unit selected and not moved leaves hexes visited, which would stop the supply trace
            userInput.getStateEngine().getHexLayer().resetHexIsReplacementHex();//clear
            userInput.getStateEngine().getReplacements().setRussianReplacementsRemaining(5);
            userInput.getStateEngine().getReplacements().setAllPossibleRussianReplacementHexes();
            userInput.getStateEngine().getHexLayer().setShowReplacementHexes(true);

            userInput.getStateEngine().setPhaseText("Russian Replacements Phase");
            userInput.getStateEngine().setTurnSequence(TurnSequence.ALLIED_REPLACEMENTS);
            userInput.stateMachine.changeState(ALLIED_REPLACEMENTS);
        }
    },
    /**
     * Panzer movement and stack movement both end in German combat selection with the same
     * clean-up.
     */
    AXIS_PANZER_MOVEMENT() {
        public void update(UserInput userInput) {
            Gdx.app.log("AXIS_COMBAT_SELECT_ATTACKS","");
            userInput.getStateEngine().getUnitLayer().resetHighlightForMovement();//no units should be shown
            userInput.getStateEngine().getHexLayer().resetHexIsHighlightedForMovement();//clear old highlighted hexes
            userInput.getStateEngine().setPhaseText("German Combat Phase");
            userInput.getStateEngine().setTurnSequence(TurnSequence.AXIS_COMBAT_SELECT_ATTACKS);
            userInput.stateMachine.changeState(AXIS_COMBAT_SELECT_ATTACKS);
        }
    },
    AXIS_STACK_MOVEMENT() {
        public void update(UserInput userInput) {
            Gdx.app.log("AXIS_COMBAT_SELECT_ATTACKS","");
            userInput.getStateEngine().getUnitLayer().resetHighlightForMovement();//no units should be shown
            userInput.getStateEngine().getHexLayer().resetHexIsHighlightedForMovement();//clear old highlighted hexes
            userInput.getStateEngine().setPhaseText("German Combat Phase");
            userInput.getStateEngine().setTurnSequence(TurnSequence.AXIS_COMBAT_SELECT_ATTACKS);
            userInput.stateMachine.changeState(AXIS_COMBAT_SELECT_ATTACKS);
        }
    },
    /**
     * Movement points are reset and replacement hexes hidden so panzer movement starts with full
     * allowances on a clear map.
     */
    AXIS_REPLACEMENTS() {
        public void update(UserInput userInput) {
            Gdx.app.log("AXIS_PANZER_MOVEMENT","");

            userInput.getStateEngine().getUnitLayer().resetHighlightForMovement();
            userInput.getStateEngine().getHexLayer().resetHexIsHighlightedForReplacements();//clear old highlighted hexes
            userInput.getStateEngine().getHexLayer().resetHexMovementCost();//clear the movement points
            userInput.getStateEngine().getUnitLayer().resetUnitRemainingMovementPoints();//reset unit movement costs
            userInput.getStateEngine().getHexLayer().setShowReplacementHexes(false);
            userInput.getStateEngine().setPhaseText("German Panzer Movement Phase");
            userInput.getStateEngine().setTurnSequence(TurnSequence.AXIS_PANZER_MOVEMENT);
            userInput.stateMachine.changeState(AXIS_PANZER_MOVEMENT);
        }
    },
    AXIS_COMBAT_SELECT_ATTACKS() {
        public void update(UserInput userInput) {
            // While an attack is pending, each call resolves it and stays in this state. The phase
            // moves on only once no attack is pending.
            if (userInput.getStateEngine().isPlayerAttacking()){
                userInput.getStateEngine().getCombat().resolveCombat(0, false);
            }
            else {
                userInput.getStateEngine().getCombat().combatFinished();//an advance after combat left unfinished is closed
                userInput.getStateEngine().getHexLayer().clearAllPossibleMovementHexes();//and its hex is no longer offered
                userInput.getStateEngine().getUnitLayer().resetHighlightForMovement();//no units should be shown
                userInput.getStateEngine().getHexLayer().resetHexIsHighlightedForReplacements();//clear old highlighted hexes
                userInput.getStateEngine().getHexLayer().resetHexMovementCost();//clear the movement points
                userInput.getStateEngine().getUnitLayer().resetUnitRemainingMovementPoints();//reset unit movement costs
                userInput.getStateEngine().getHexLayer().resetIsSelected();

                Gdx.app.log("AXIS_MOVEMENT", "");
                userInput.getStateEngine().setTurnSequence(TurnSequence.AXIS_MOVEMENT);
                userInput.getStateEngine().setPhaseText("German Movement Phase");
                userInput.stateMachine.changeState(AXIS_MOVEMENT);
            }
        }
    },
    AXIS_AIR_INTERDICTION() {
        public void update(UserInput userInput) {
            Gdx.app.log("ALLIED_FORTS","");

            userInput.getStateEngine().setPhaseText("Allied Fort placement");
            userInput.getStateEngine().setTurnSequence(TurnSequence.ALLIED_FORTS);
            userInput.stateMachine.changeState(ALLIED_FORTS);
        }
    },
    /**
     * This runs supply and replacement setup for the Russian side before handing over to Russian
     * replacements.
     */
    ALLIED_FORTS() {
        public void update(UserInput userInput) {
                Gdx.app.log("ALLIED_REPLACEMENTS","");
                userInput.getStateEngine().setNextTurn(false);
                userInput.getStateEngine().getCombat().resetAttackingUnits();//reset so they can attack again
                userInput.getStateEngine().getHexLayer().resetHexMovementCost();//clear the movement points
                userInput.getStateEngine().getUnitLayer().resetUnitRemainingMovementPoints();//reset unit movement costs
                userInput.getStateEngine().getHexLayer().resetHexZoneOfControl();
                userInput.getStateEngine().getUnitLayer().resetHighlightForMovement();//unhighlight all units

                userInput.getStateEngine().setPopupShowing(true);
                // The Allied zone of control is set before the replacements for this game turn are
                // added.
                userInput.getStateEngine().getHexLayer().setAlliedZoneOfControl();
                userInput.getStateEngine().getHexLayer().resetHexIsVisited();//have to clear so able to find supply lines again
                userInput.getStateEngine().getHexLayer().resetHexInSupply();//have to clear as supply lines often blocked
                // The game turn is passed as text, so turn 3 becomes "3".
                userInput.getStateEngine().getReplacements().addAlliedReplacements(userInput.getStateEngine().getGameTurn()+"");

                // The zone of control is rebuilt for the Axis side before Russian supply is
                // traced. Visited flags are cleared before and after the trace so the next search
                // starts fresh.
                userInput.getStateEngine().getHexLayer().resetHexZoneOfControl();
                userInput.getStateEngine().getHexLayer().setAxisZoneOfControl();
                userInput.getStateEngine().getHexLayer().resetHexIsVisited();//have to clear so able to find supply lines again
                userInput.getStateEngine().getHexLayer().resetHexInSupply();//have to clear as supply lines often blocked
                userInput.getStateEngine().getHexLayer().setAllPossibleInSupplyHexesRussian();
                userInput.getStateEngine().getHexLayer().resetHexIsVisited();
                userInput.getStateEngine().getUnitLayer().setAlliedInSupply();
                userInput.getStateEngine().getUnitLayer().resetNewReplacementUnit();//everything can move via rail

                userInput.getStateEngine().getUnitLayer().resetHighlightForMovement();//unhighlight all units
                userInput.getStateEngine().getHexLayer().resetHexIsHighlightedForReplacements();//clear old highlighted hexes
                userInput.getStateEngine().getHexLayer().resetHexMovementCost();//have to clear so able to find supply lines again
                userInput.getStateEngine().getUnitLayer().resetUnitRemainingMovementPoints();

                userInput.getStateEngine().setPhaseText("Allied reinforcements");
                userInput.getStateEngine().setTurnSequence(TurnSequence.ALLIED_REPLACEMENTS);
                userInput.stateMachine.changeState(ALLIED_REPLACEMENTS);
        }
    },
    ALLIED_REPLACEMENTS() {
        public void update(UserInput userInput) {
            Gdx.app.log("ALLIED_RAIL_MOVEMENT","");
            userInput.getStateEngine().getUnitLayer().resetNewReplacementUnit();//everything can move via rail
            userInput.getStateEngine().getUnitLayer().resetHighlightForMovement();//unhighlight all units
            userInput.getStateEngine().getHexLayer().resetHexIsHighlightedForReplacements();//clear old highlighted hexes
            userInput.getStateEngine().getHexLayer().resetHexMovementCost();//have to clear so able to find supply lines again
            userInput.getStateEngine().getUnitLayer().resetUnitRemainingMovementPoints();
            // Replacement hexes are hidden here so rail movement is not limited to them.
            userInput.getStateEngine().getHexLayer().setShowReplacementHexes(false);//needs to be here so any place can be moved to
            userInput.getStateEngine().setPhaseText("Russian Rail Movement Phase");
            userInput.getStateEngine().setTurnSequence(TurnSequence.ALLIED_RAIL_MOVEMENT);
            userInput.stateMachine.changeState(ALLIED_RAIL_MOVEMENT);
        }
    },
    ALLIED_RAIL_MOVEMENT() {
        public void update(UserInput userInput) {
            Gdx.app.log("ALLIED_COMBAT_SELECT_ATTACKS","");
            userInput.getStateEngine().getUnitLayer().resetHighlightForMovement();//unhighlight all units
            userInput.getStateEngine().setSelectedStack(null);//a stack selected and not moved is let go
            userInput.getStateEngine().getHexLayer().resetHexIsHighlightedForRailMovement();//clear old rail highlights
            userInput.getStateEngine().getUnitLayer().resetNewReplacementUnit();//everything can move via rail
            userInput.getStateEngine().getHexLayer().resetHexIsHighlightedForReplacements();//clear old highlighted hexes
            userInput.getStateEngine().getHexLayer().resetHexMovementCost();//have to clear so able to find supply lines again
            userInput.getStateEngine().getUnitLayer().resetUnitRemainingMovementPoints();
            userInput.getStateEngine().setPhaseText("Russian Combat Phase");
            userInput.getStateEngine().setTurnSequence(TurnSequence.ALLIED_COMBAT_SELECT_ATTACKS);
            userInput.stateMachine.changeState(ALLIED_COMBAT_SELECT_ATTACKS);
        }
    },
    /**
     * This also leads to Allied combat selection, but unlike ALLIED_RAIL_MOVEMENT it leaves unit
     * highlights as they are.
     */
    SOVIET_RAIL_MOVEMENT_UNIT_SELECTED() {
        public void update(UserInput userInput) {
            Gdx.app.log("ALLIED_COMBAT_SELECT_ATTACKS","");

            userInput.getStateEngine().getUnitLayer().resetNewReplacementUnit();//everything can move via rail
            userInput.getStateEngine().getHexLayer().resetHexIsHighlightedForReplacements();//clear old highlighted hexes
            userInput.getStateEngine().getHexLayer().resetHexMovementCost();//have to clear so able to find supply lines again
            userInput.getStateEngine().getUnitLayer().resetUnitRemainingMovementPoints();

            userInput.getStateEngine().setPhaseText("Russian Combat Phase");
            userInput.getStateEngine().setTurnSequence(TurnSequence.ALLIED_COMBAT_SELECT_ATTACKS);
            userInput.stateMachine.changeState(ALLIED_COMBAT_SELECT_ATTACKS);
        }
    },
    /**
     * The game turn advances only here, when the Russian turn ends and the German turn begins. The
     * Germans get 1 replacement. If no replacement hex is available, a flag is set, and the popup
     * is shown either way.
     */
    ALLIED_MOVEMENT() {
        public void update(UserInput userInput) {
            Gdx.app.log("AXIS_REPLACEMENTS","");
            userInput.getStateEngine().setRussianTurn(false);
            userInput.getStateEngine().setGameTurn(userInput.getStateEngine().getGameTurn()+1);
            userInput.getStateEngine().getUnitLayer().resetUnitStackHasChanged();
            userInput.getStateEngine().getUnitLayer().resetHighlightForMovement();//no units should be shown
            userInput.getStateEngine().getHexLayer().resetHexIsHighlightedForMovement();//clear old highlighted hexes
            userInput.getStateEngine().getHexLayer().resetHexInSupply();//clear the in supply hexes
            userInput.getStateEngine().getHexLayer().resetHexIsVisited();//a unit selected and not moved leaves hexes visited, which would stop the supply trace
            userInput.getStateEngine().getHexLayer().resetHexIsReplacementHex();//clear
            userInput.getStateEngine().getReplacements().setGermanReplacementsRemaining(1);
            boolean replacementsAvailable = userInput.getStateEngine().getReplacements().setAllPossibleGermanReplacementHexes();
            if (!replacementsAvailable){
                userInput.getStateEngine().setNoReplacementsAvailable(true);
            }
            userInput.getStateEngine().getHexLayer().setShowReplacementHexes(true);
            userInput.getStateEngine().setPopupShowing(true);
            userInput.getStateEngine().setPhaseText("German Replacement Phase");
            userInput.getStateEngine().setTurnSequence(TurnSequence.AXIS_REPLACEMENTS);
            userInput.stateMachine.changeState(AXIS_REPLACEMENTS);
        }
    },
    ALLIED_COMBAT_SELECT_ATTACKS() {
        public void update(UserInput userInput) {
            Gdx.app.log("ALLIED_MOVEMENT","");
            // As on the German side, pending attacks are resolved one call at a time. Movement
            // follows only when none is left.
            if (userInput.getStateEngine().isPlayerAttacking()){
                userInput.getStateEngine().getCombat().resolveCombat(0, false);
            }
            else {
                userInput.getStateEngine().getCombat().combatFinished();//an advance after combat left unfinished is closed
                userInput.getStateEngine().getHexLayer().clearAllPossibleMovementHexes();//and its hex is no longer offered
                userInput.getStateEngine().getUnitLayer().resetHighlightForMovement();//no units should be shown
                userInput.getStateEngine().getHexLayer().resetHexIsHighlightedForReplacements();//clear old highlighted hexes
                userInput.getStateEngine().getHexLayer().resetHexMovementCost();//clear the movement points
                userInput.getStateEngine().getUnitLayer().resetUnitRemainingMovementPoints();//reset unit movement costs
                userInput.getStateEngine().getHexLayer().resetIsSelected();

                userInput.getStateEngine().setPhaseText("Russian Movement Phase");
                userInput.getStateEngine().setTurnSequence(TurnSequence.ALLIED_MOVEMENT);
                userInput.stateMachine.changeState(ALLIED_MOVEMENT);
            }
        }
    };
    /**
     * Enter and exit do nothing; all phase work happens in update.
     */
    @Override
    public void enter(UserInput userInput) {
    }

    @Override
    public void exit(final UserInput userInput) {
    }

    /**
     * None of these states handles telegrams.
     */
    @Override
    public boolean onMessage(final UserInput userInput, final Telegram telegram) {
        return false;
    }
}
