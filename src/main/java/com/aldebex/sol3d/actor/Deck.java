/*
 * Keeps a solitaire table: 52 card actors, pile and foundation actors, and pileState, which stores
 * for each of 14 piles a hidden count, an exposed count and a cardGrid of indices into cards.
 * Touches enter through handleSelection, which maps screen points to a pile and card, keeps a
 * selection and calls moveCards; moveCards changes pileState, records history and starts card
 * animations, and undo and redo reverse or replay those records. update() runs each frame: it
 * advances the staged deal, runs a queued pendingAction when the table is idle, moves poses and
 * nudges with hints. Methods that change the table wrap their work in paired beginUpdate and
 * endUpdate calls around the shared updating flag.
 */
package com.aldebex.sol3d.actor;

import android.database.Cursor;
import android.os.SystemClock;

import com.aldebex.guard.IntegrityGuard;
import com.aldebex.sol3d.Common;
import com.aldebex.sol3d.Front;
import com.aldebex.sol3d.R;
import com.aldebex.sol3d.Scores;
import com.aldebex.sol3d.effects.StarField;
import com.aldebex.sol3d.log.AnalyticsTracker;
import com.aldebex.sol3d.log.Cooldown;
import com.aldebex.sol3d.log.GameDatabase;
import com.aldebex.sol3d.log.Logger;
import com.aldebex.sol3d.log.StepCounter;
import com.aldebex.sol3d.mesh.Drifter;
import com.aldebex.sol3d.mesh.Pulser;
import com.aldebex.sol3d.solve.GameState;
import com.aldebex.sol3d.solve.Solver;
import com.google.android.gms.games.Games;

import javax.microedition.khronos.opengles.GL10;

/**
 * One deck per game, reachable through instance; sizes are fixed at 52 cards, 14 pile slots and 4
 * foundations, and the loops use those literal bounds.
 */
public class Deck {
    /**
     * Pile indices shared by pileState, history records and piles[]: 1 to 7 are the seven piles, 8
     * the stock, 9 the waste and 10 to 13 the foundations; resetDeck also fills index 0 with the
     * whole deck.
     */
    private static final int CARD_STOCK_PILE = 8;
    private static final int CARD_WASTE_PILE = 9;
    private static final int CARD_BASE0 = 10;
    private static final int CARD_PILE0 = 1;

    /**
     * Holds the card actors in deal order, not construction order: shuffle and loadGame reorder
     * the array and every cardGrid entry is an index into it, so getSeat is the stable identity of
     * an actor.
     */
    final Actor[] cards = new Actor[52];
    private final Actor[] foundations = new Actor[4];
    /**
     * Only slots 1 to 13 are created; every loop over it starts at CARD_PILE0, so slot 0 stays
     * null.
     */
    private final Actor[] piles = new Actor[14];

    /**
     * selectedIndex is the 1-based place among the pile's exposed cards, so the selected card sits
     * at cardGrid[selectedPile][hidden + selectedIndex - 1]; selectedIsTop marks a selection of
     * only the last exposed card.
     */
    public int selectedPile;
    public int selectedIndex;
    public boolean selectedIsTop;
    public boolean hasSelection = false;

    /**
     * clickTime and lastClickTime feed the 300 ms double-click test in processSelection.
     */
    private long lastClickTime = 0;
    private long clickTime = 0;
    /**
     * The pile hit by the previous touch that got past the pile lookup; a double click counts only
     * when both touches hit the same pile.
     */
    private int lastTargetPile = 0;

    boolean autoMoveEnabled = false;
    MoveHistory history = new MoveHistory();

    /**
     * Per-pile counts and card grid; cardGrid slots beyond hidden plus exposed hold -1, as
     * resetDeck sets them and scanIntegrity restores them.
     */
    GameState pileState;
    public static int driftTicks;
    /**
     * -1 while a deal is being set up, 0 in play, 1 to 7 for the staged deal animation run by
     * update(); going past 7 calls doDealCards.
     */
    public int dealState = 0;
    /**
     * Set to 1 by startWinAnimation and back to 0 by the deal methods; while it is above 0, undo,
     * redo, hints and auto moves stand still, and redeal runs only then.
     */
    public int busyCount = 0;
    public static int driftDirection = 1;
    /**
     * Base delay of dealStepTimer, scaled by Common.scaleSpeedFast before each use.
     */
    private final int frameDelay = 10;
    private final Cooldown dealStepTimer = new Cooldown(frameDelay);
    /**
     * Counts steps within one deal stage; update() calls increment up to four times per step and
     * moves to the next stage when tick reports true.
     */
    public final StepCounter stepCounter = new StepCounter(26);
    /**
     * Base delay, scaled the same way, for which the table must stay untouched before update()
     * runs a queued action or an auto move; touches restart it.
     */
    private final int longFrameDelay = 450;
    private final Cooldown idleTimer = new Cooldown(longFrameDelay);
    // while set, no automatic play happens and queued actions are dropped
    private boolean autoMovePaused = true;
    /**
     * Queued request read by update() when idle: -2 redo, -1 undo, 0 only the auto-play check, 1
     * undo back toward the start (where the solution is loaded), 2 replay by redo, and 3 or more a
     * countdown to 2.
     */
    public int pendingAction = 0;
    /**
     * Ticked once at the end of every update() call.
     */
    public Pulser cardAnimator;
    /**
     * Draws one shadow per card pose in renderShadows and has its texture refreshed by
     * reloadBitmaps.
     */
    public Drifter shadowRenderer;
    /**
     * Shows the hinted card through setDeck, with -1 for none and -2 for the stock; renderCards
     * draws it when not fading, and hasAnimation counts a shown hint as running.
     */
    private StarField hintAnimator;

    /**
     * Time of the last hint or hint reset; 0 keeps update() from nudging until displayNextHint or
     * clearHint sets it again.
     */
    private long hintTime = 0;
    /**
     * updating is the flag beginUpdate waits on, updateId names its holder, and skipping marks
     * that the render frame's hold was taken over.
     */
    private Boolean updating = false;
    private Boolean skipping = false;
    private String updateId = "";
    /**
     * Rounds of the win animation already launched; dealRandomCards stops after ten.
     */
    private int dealRounds = 0;
    /**
     * Bounds in the 480x320 layout that processSelection maps touches into: y at or below
     * boundary0 is the top row, and boundary1 to boundary6 are the x limits between the seven
     * piles.
     */
    private final int boundary0 = 73;
    private final int boundary1 = 73;
    private final int boundary2 = 141;
    private final int boundary3 = 209;
    private final int boundary4 = 275;
    private final int boundary5 = 342;
    private final int boundary6 = 410;
    /**
     * Layout pixels that each face-down card adds before a pile's first face-up card; cardHeight
     * is the full card height in the same units.
     */
    private final int faceDownStep = 5;
    private final int cardHeight = 85;
    /**
     * hintCards holds hintCount distinct cards found by computeHints, and hintIndex is the entry
     * last shown, cycled by displayNextHint.
     */
    private int hintCount = 0;
    private int hintIndex = -1;
    private int lastPointer = -2;//points to the last hint so we can determine if it needs re-computing
    private int[] hintCards = new int[20];
    /**
     * Waste cards left from the latest draw in draw-three play (0 in draw-one), lowered by one as
     * each is played away; redoWasteOffset takes the same updates for moves made with
     * doNotRecordOrSound.
     */
    public int wasteOffset = 0;
    public int redoWasteOffset = 0;
    public boolean gameWon = false;
    boolean savingGame = false;
    private final String name = "Deck";
    /**
     * Set last in the constructor; the render methods draw nothing before that.
     */
    private boolean initialized = false;
    /**
     * Set by the constructor; fullUndo and the request methods reach the deck through it.
     */
    public static Deck instance;

    /**
     * Stock mode 1 when history.canUseStock accepts the stock count, else mode 2; the same test
     * gates turning the waste over.
     */
    public void refreshStock() {
        piles[CARD_STOCK_PILE].setMode((history.canUseStock(pileState.hidden[CARD_STOCK_PILE])) ? 1 : 2);
    }

    /**
     * Reapplies frames to piles and foundations, and also to cards when includeCards is set;
     * foundations are placed again too.
     */
    public void reloadBitmaps(boolean includeCards) {
        Logger.debug(name, "ReloadBitmaps, includeDeck=" + includeCards);
        if (includeCards) {
            // Card frames are applied only on request; the constructor passes false.
            for (int i = 0; i < 52; i++) {
                cards[i].applyFrame();
            }
        }
        refreshStock();
        for (int pile = CARD_PILE0; pile < 14; pile++) {
            piles[pile].applyFrame();
        }
        for (int foundation = 0; foundation < 4; foundation++) {
            // Foundation position f takes the foundation actor numbered baseOrder[f];
            // findTargetPile matches baseOrder[f] against a card's getMode, so with sortBases that
            // mode's ace goes to position f.
            this.foundations[Common.instance.baseOrder[foundation]].beginMove(foundation + CARD_BASE0, 0, 1, false);
        }
        for (int i = 0; i < 4; i++) {
            this.foundations[i].applyFrame();
        }
        shadowRenderer.refreshTexture();
    }

    public Deck() {
        // Assigned first so code reached during construction can already use Deck.instance.
        instance = this;
        pileState = new GameState();
        dealState = 0;
        busyCount = 0;
        cardAnimator = new Pulser();
        shadowRenderer = new Drifter();
        int pile;
        for (pile = CARD_PILE0; pile < 14; pile++) {

            int mode = 0;
            // The stock starts in mode 2 under scoringMode 2 and in mode 1 otherwise; every other
            // pile uses mode 0, and each pile actor takes seat 52 + pile.
            if (pile == CARD_STOCK_PILE) {
                if (Common.instance.scoringMode == 2) {
                    mode = 2;
                } else {
                    mode = 1;
                }
            }
            piles[pile] = new Actor(mode, 13, pile + 52);
            piles[pile].beginMove(pile, 0, 1, false);
        }
        for (int i = 0; i < 4; i++) {
            // Foundation actors take first values 0 to 3, 14 as the second and seats 66 to 69.
            foundations[i] = new Actor(i, 14, i + 66);
        }
        for (int i = 0; i < 52; i++) {
            // Card i is constructed from i / 13 and i % 13, so cards 0 to 12 share the first value
            // and take 0 to 12 as the second; seat i remains its identity after any reordering.
            cards[i] = new Actor(i / 13, i % 13, i);//suit, value, seat
        }
        reloadBitmaps(false);
        // hintAnimator exists only from here, so hasAnimation returns false until then.
        hintAnimator = new StarField();
        initialized = true;
    }

    /**
     * Reorders cards[] into a new deal. The actors are first put back in seat order; then
     * cardSeat, which still holds the previous order of seats, is passed to
     * Solver.instance.pickGame or swapped at random; finally cards[i] takes the actor with seat
     * cardSeat[i]. Example: if cardSeat[0] ends as 17, the actor with seat 17 moves to index 0,
     * and resetDeck then places index 0 in pile Actor.kindOf(0).
     */
    private void shuffle() {
        Common.reserved(name, "Shuffle", "request", 1);
        beginUpdate("Deck.Shuffle");
        Common.reserved(name, "Shuffle", "granted", 2);
        //get the current card seats
        int[] cardSeat = new int[52];
        for (int i = 0; i < 52; i++) {
            cardSeat[i] = cards[i].getSeat();
            // Every card's running move is finished before the array is reordered under it.
            cards[i].finishMove(true);
        }
        Actor[] cardsCopy = new Actor[52];
        for (int i = 0; i < 52; i++) {
            cardsCopy[i] = cards[i];
        }
        // After this loop cards[s] is the actor whose seat is s.
        for (int i = 0; i < 52; i++) {
            cards[cardSeat[i]] = cardsCopy[i];
        }
        if (Common.instance.winnableGames) {
            // With winnableGames, the solver receives the seat array in place of the random swaps.
            Solver.instance.pickGame(cardSeat);
        } else {
            // Each position swaps with a random position anywhere in the array.
            for (int i = 0; i < 52; i++) {
                int k = Common.instance.random.nextInt(52);
                int temp = cardSeat[k];
                cardSeat[k] = cardSeat[i];
                cardSeat[i] = temp;
            }
        }
        //put the cards into the new order
        for (int i = 0; i < 52; i++) {
            cardsCopy[i] = cards[i];
        }
        for (int i = 0; i < 52; i++) {
            cards[i] = cardsCopy[cardSeat[i]];
        }
        endUpdate("Deck.Shuffle");
        Common.reserved(name, "Shuffle", "done", 3);
    }

    public void dealCards() {
        // The empty begin and end pair waits, up to 200 ms, for a running update to release the
        // flag before the deal state changes.
        beginUpdate("Deck.Deal");
        endUpdate("Deck.Deal");
        dealState = -1;
        busyCount = 0;
        pendingAction = 0;
        autoMovePaused = true;
        // With winnableGames set, deals repeat until the solver resolves a solution for the new
        // layout; otherwise one pass runs.
        do {
            history.clear();
            shuffle();
            resetDeck(true);
        } while (Common.instance.winnableGames && !Solver.instance.resolveSolution(pileState));
        // The new deal is marked for sync and saved before its animation starts.
        Common.instance.pendingSync = true;
        postSaveGame();
        wasteOffset = 0;
        stepCounter.reset();
        // dealState 1 starts the staged deal animation that update() advances.
        dealStepTimer.start(Common.instance.scaleSpeedFast(frameDelay));
        this.dealState = 1;
    }

    /**
     * Replays the current deal after a win: it returns unless busyCount is at least 1, which
     * startWinAnimation sets. History is rewound and cleared, Scores.undoScore is called, and
     * resetDeck(false) rebuilds the piles from the unchanged cards order, so the same layout is
     * dealt again without staging.
     */
    public void redeal() {
        if (this.busyCount < 1) {
            return;
        }
        beginUpdate("Deck.ReDeal");
        endUpdate("Deck.ReDeal");
        Common.instance.showShortToastIfActive(Common.instance.getText(R.string.front_Replay));
        gameWon = false;
        // The overlay shown by startWinAnimation is hidden on the UI thread.
        Common.currentActivity.runOnUiThread(new HideOverlayRunnable(this));
        dealState = -1;
        busyCount = 0;
        pendingAction = 0;
        autoMovePaused = true;
        history.rewindToStart();
        clearHistory();
        Scores.undoScore();
        resetDeck(false);
        Common.instance.pendingSync = true;
        postSaveGame();
        wasteOffset = 0;
        dealState = 0;
        Common.instance.timerInvalid = true;
        doDealCards();
    }

    /**
     * Puts every actor where pileState expects it without the staged animation. Card c goes to the
     * place given by Actor.kindOf, groupOf and flagOf for index c, so its place follows its array
     * position; its pose is then reset so it jumps there. Piles and foundations are placed again,
     * dealState returns to 0 and the game is saved.
     */
    void doDealCards() {
        dealState = -1;
        busyCount = 0;
        Common.reserved(name, "DoDealCards", "request", 1);
        beginUpdate("Deck.DoDealCards");
        Common.reserved(name, "DoDealCards", "granted", 2);
        for (int c = 0; c < 52; c++) {
            cards[c].beginMove(Actor.kindOf(c), Actor.groupOf(c), Actor.flagOf(c), false);
        }
        endUpdate("Deck.DoDealCards");
        Common.reserved(name, "DoDealCards", "done", 3);
        for (int c = 0; c < 52; c++) {
            this.cards[c].resetPose();
        }
        wasteOffset = 0;
        for (int pile = CARD_PILE0; pile < 14; pile++) {
            this.piles[pile].beginMove(pile, 0, 1, false);
        }
        for (int i = 0; i < 4; i++) {
            this.foundations[Common.instance.baseOrder[i]].beginMove(i + CARD_BASE0, 0, 1, false);
        }
        this.dealState = 0;
        Common.instance.pendingSync = true;
        postSaveGame();
        // startRefresh(true) runs only for a game with no recorded moves.
        if (history.size() == 0) {
            Front.instance.startRefresh(true);
        }
        clearHint();
    }

    /**
     * A touch during the deal: stages 1 to 6 jump to stage 7 with a fresh timer and counter, stage
     * 7 ends the deal at once, and with no deal running nothing happens.
     */
    public void dealNext() {
        if (dealState <= 0) {
            return;
        }
        if (dealState < 7) {
            Common.instance.stopSound();
            dealState = 7;
            dealStepTimer.start(Common.instance.scaleSpeedFast(frameDelay));
            stepCounter.reset();
        } else {
            Common.instance.stopSound();
            doDealCards();
        }
    }

    public boolean isAnyMovePossible() {
        // Returns canAutoFinish for pileState without skipping or forcing its checks.
        return canAutoFinish(pileState, false, false);
    }

    /**
     * Tells whether the rest of the game can finish by itself: no hidden cards in piles 1 to 8,
     * the stock included, and waste cards never rising in level from bottom to top. Example: waste
     * levels 9, 4, 2 pass, while 4 then 9 fails. Without force it also needs autoPlay on, auto
     * moves unpaused and, unless skipUpdating, no update in progress; a deal or win animation
     * always gives false. A null state means pileState.
     */
    public boolean canAutoFinish(GameState inDeck, boolean skipUpdating, boolean force) {
        GameState deck;
        if (inDeck == null) {
            deck = pileState;
        } else {
            deck = inDeck;
        }
        if (dealState != 0 || busyCount != 0) {
            return false;
        }
        if (!force) {
            if (!Common.instance.autoPlay) {
                return false;
            }
            if (autoMovePaused) {
                return false;
            }
            if (!skipUpdating && this.isUpdating()) {
                return false;
            }
        }
        int rank;
        for (int columnOfPile = 1; columnOfPile <= 8; columnOfPile++) {
            if (deck.hidden[columnOfPile] > 0) {
                return false;
            }
        }
        // 14 is above every card level, so the first waste card always passes.
        rank = 14;
        for (int columnOnPile = 0; columnOnPile < deck.exposed[CARD_WASTE_PILE]; columnOnPile++) {
            int thisCard = deck.cardGrid[CARD_WASTE_PILE][columnOnPile];
            if (thisCard == -1) {
                return false;
            }
            if (rank < cards[thisCard].getLevel()) {
                return false;
            }
            rank = cards[thisCard].getLevel();
        }
        return true;
    }

    /**
     * Answers true without checking while a deal is being set up or staged or the win animation
     * runs, since the state is changing then; an exception inside the scan counts as a failed
     * check.
     */
    public boolean verifyIntegrity() {
        if (dealState > 0 || busyCount > 0 || dealState == -1) {
            return true;
        }
        Common.reserved(name, "checkDeckIntegrity", "request", 1);
        beginUpdate("Deck.checkDeckIntegrity");
        Common.reserved(name, "checkDeckIntegrity", "granted", 2);
        boolean isIntact = false;
        try {
            isIntact = scanIntegrity();
        } catch (Exception | Error ignored) {
        }
        endUpdate("Deck.checkDeckIntegrity");
        Common.reserved(name, "checkDeckIntegrity", "done", 3);
        return isIntact;
    }

    /**
     * Checks pileState against the rules and resyncs card actors. It returns true at once if any
     * card is moving or shown as selected. Otherwise piles 1 to 13 must hold exactly 52 slots,
     * each card index once; foundations must have no hidden cards and rise by one level in one
     * mode from a level 0 card; each of the seven piles' face-up runs must fall by one level and
     * alternate isDoubled.
     */
    private boolean scanIntegrity() {
        int cardCount = 0;
        boolean error = false;
        boolean[] cardFound = new boolean[52];
        for (int i = 0; i < 52; i++) {
            cardFound[i] = false;
            if (cards[i].isMoving() || cards[i].isFlipped()) {
                return true;
            }
        }
        // Pile 0 is left out of the total because resetDeck keeps a full copy of the deck there.
        for (int pile = CARD_PILE0; pile < 14; pile++) {
            cardCount += pileState.hidden[pile] + pileState.exposed[pile];
        }
        if (cardCount != 52) {
            Logger.debug(name, "iDI 0: " + cardCount);
            return false;
        }
        for (int pile = CARD_PILE0; pile < 14; pile++) {
            if (pileState.exposed[pile] < 0 || pileState.hidden[pile] < 0) {
                Logger.debug(name, "iDI 1: " + pile);
                return false;
            }
            // Side effect: stale entries past each pile's end are reset to -1.
            for (int card = pileState.hidden[pile] + pileState.exposed[pile]; card < 52; card++) {
                pileState.cardGrid[pile][card] = -1;
            }
            for (int card = 0; card < pileState.hidden[pile] + pileState.exposed[pile]; card++) {
                int cardNum = pileState.cardGrid[pile][card];
                if (cardNum == -1) {
                    Logger.debug(name, "iDI 2: " + pile + " " + card);
                    return false;
                }
                if (cardFound[cardNum]) {
                    Logger.debug(name, "iDI 3: " + cardNum + ". P:" + pile + " D:" + card);
                    return false;
                } else {
                    cardFound[cardNum] = true;
                }
                // Depth is the 1-based place among exposed cards, clamped to 0 for hidden ones.
                // Example: with 3 hidden, position 4 gives depth 2 and positions 0 to 2 give 0.
                int depth = (card - pileState.hidden[pile] + 1);
                if (depth < 0) {
                    depth = 0;
                }
                // An actor whose stage disagrees with the pile it is stored in is moved there.
                if (!cards[cardNum].isFlipped() && cards[cardNum].getStage() != pile) {
                    cards[cardNum].beginMove(pile, card, depth, false);
                }
            }
        }
        for (int i = 0; i < 52 && !error; i++) {
            if (!cardFound[i]) {
                Logger.debug(name, "iDI 4: " + i);
                error = true;
            }
        }
        if (error) {
            return false;
        }
        for (int pile = 10; pile <= 13; pile++) {
            if (pileState.hidden[pile] != 0) {
                Logger.debug(name, "iDI 5: " + pile);
                return false;
            }
            if (pileState.exposed[pile] > 0) {
                int baseIsBased = pileState.cardGrid[pile][0];
                if (cards[baseIsBased].getLevel() != 0) {
                    Logger.debug(name, "iDI 6: " + baseIsBased);
                    return false;
                }

                for (int card = 1; card < pileState.exposed[pile]; card++) {
                    int cardIsBased = pileState.cardGrid[pile][card];
                    if (cardIsBased == -1) {
                        Logger.debug(name, "iDI 7: " + pile + " " + card);
                        return false;
                    }
                    if (cards[baseIsBased].getMode() != cards[cardIsBased].getMode()) {
                        Logger.debug(name, "iDI 8: " + pile + " " + cards[baseIsBased].getMode() + " " + cards[cardIsBased].getMode() + " " + baseIsBased + " " + cardIsBased);
                        return false;
                    }
                    if (cards[baseIsBased].getLevel() != cards[cardIsBased].getLevel() - 1) {
                        Logger.debug(name, "iDI 9: " + pile + " " + cards[baseIsBased].getLevel() + " " + cards[cardIsBased].getLevel() + " " + baseIsBased + " " + cardIsBased);
                        return false;
                    }
                    baseIsBased = cardIsBased;
                }
            }
        }
        for (int pile = 1; pile <= 7; pile++) {
            if (pileState.exposed[pile] > 0) {
                int cardOverlap = pileState.cardGrid[pile][pileState.hidden[pile]];
                if (cardOverlap == -1) {
                    Logger.debug(name, "iDI 10: " + pile);
                    return false;
                }
                for (int card = 1; card < pileState.exposed[pile]; card++) {
                    int nextCard = pileState.cardGrid[pile][pileState.hidden[pile] + card];
                    if (nextCard == -1) {
                        Logger.debug(name, "iDI 11: " + pile + " " + card);
                        return false;
                    }
                    if (cards[cardOverlap].isDoubled() == cards[nextCard].isDoubled()) {
                        Logger.debug(name, "iDI 12: " + cardOverlap + " " + nextCard);
                        return false;
                    }
                    if (cards[cardOverlap].getLevel() != cards[nextCard].getLevel() + 1) {
                        Logger.debug(name, "iDI 13: " + cardOverlap + " " + nextCard);
                        return false;
                    }
                    cardOverlap = nextCard;
                }
            }
        }
        return true;
    }

    /**
     * Runs once per frame. The deal part returns from the whole method, poses included, while the
     * upgrade message is shown. The idle part runs at most once per idleTimer period, and only
     * with no deal, no win animation, no update in progress and no selection; checkWinState is
     * evaluated before the timer, so a win is spotted on any idle frame and starts the win
     * animation.
     */
    public void update() {
        if (dealState > 0) {
            if (Common.instance.upgradeMessageShown) {
                return;
            }
            // Deal steps advance only when dealStepTimer's scaled delay has passed. Stages 1, 2, 3 and 6
            // each add an extra increment, as does each animation speed above 3, 4 and 5, so those
            // run faster.
            if (dealStepTimer.tryStart(Common.instance.scaleSpeedFast(frameDelay))) {
                if (dealState == 1 || dealState == 2 || dealState == 3 || dealState == 6) {
                    stepCounter.increment();
                }
                if (Common.instance.animationSpeed > 3) {
                    stepCounter.increment();
                }
                if (Common.instance.animationSpeed > 4) {
                    stepCounter.increment();
                }
                if (Common.instance.animationSpeed > 5) {
                    stepCounter.increment();
                }
                if (stepCounter.tick()) {
                    dealState++;
                    if (dealState > 7) {
                        doDealCards();
                    }
                }
            }
        }
        if (dealState == 0 && busyCount == 0 && !checkWinState()
                && idleTimer.tryStart(Common.instance.scaleSpeedFast(longFrameDelay)) && !isUpdating() && !hasSelection) {
            // A paused deck drops a queued request and clears the keep-screen-on flag and hint, rather than
            // running it later.
            if (autoMovePaused && pendingAction != 0) {
                pendingAction = 0;
                Front.instance.setAutoPlayActive(false);
                clearHint();
            }
            if (!autoMovePaused) {
                // Both 1 and -1 undo one step and both 2 and -2 redo one; they differ only when
                // history runs out, where undo and redo read the value to decide what comes next.
                switch (pendingAction) {
                    case -2:
                        redo(false);
                        break;
                    case -1:
                        undo(false);
                        break;
                    case 0://check for possible moves
                        if (Common.instance.autoPlay) {
                            checkForPossibleMoves();
                        }
                        break;
                    case 1:
                        undo(false);
                        break;
                    case 2:
                        redo(false);
                        break;
                    // Values of 3 and above drop by one only while hasAnimation is false. When
                    // undo loads the solution it sets 3, so replay with 2 starts after one idle
                    // tick.
                    default:
                        if (!hasAnimation()) {
                            pendingAction--;
                        }
                }
            }
        }
        Common.reserved(name, "Update", "request", 1);
        try {
            Common.reserved(name, "Update", "granted", 2);
            // Poses update in the order cards, piles, foundations, and each loop stops as soon as
            // the app is backgrounded.
            for (int i = 0; i < 52 && !Front.backgrounded; i++) {
                cards[i].updatePose();
            }
            for (int i = CARD_PILE0; i < 14 && !Front.backgrounded; i++) {
                piles[i].updatePose();
            }
            for (int i = 0; i < 4 && !Front.backgrounded; i++) {
                foundations[i].updatePose();
            }
            // The first nudge comes hintAfterSeconds after hintTime and later ones every 3 seconds
            // once hints exist; while auto play runs and the game can finish by itself, no hint
            // shows and the wait restarts.
            if (Common.instance.showHint && hintTime != 0) { //is it time to nudge the user to make a play?
                if ((hintCount == 0 ? Common.instance.hintAfterSeconds : 3) * 1000 + hintTime < System.currentTimeMillis()) {
                    boolean hint = true;
                    if (Common.instance.autoPlay && !autoMovePaused) {
                        hint = !canAutoFinish(pileState, true, true);
                        if (!hint) {
                            hintTime = System.currentTimeMillis();
                        }
                    }
                    if (hint) {
                        displayNextHint(false);
                    }
                }
            }
        } catch (Exception | Error ignored) {
        }
        Common.reserved(name, "Update", "done", 3);
        cardAnimator.tick();
    }

    /**
     * Restarting idleTimer delays auto play by a full delay after any touch. Every card is deselected
     * and its move finished.
     */
    public void clearSelection() {
        idleTimer.restart();
        try {
            for (int i = 0; i < 52; i++) {
                // setFlipped(false) removes the highlight that processSelection uses to mark
                // selected cards.
                cards[i].setFlipped(false);
                cards[i].finishMove(false);
            }
            hasSelection = false;
        } catch (Exception | Error ignored) {
        }
    }

    /**
     * Returns the foundation pile, 10 to 13, that accepts card now, or -1. An ace (level 0) takes,
     * with sortBases, the empty foundation whose baseOrder entry is its mode, else the first empty
     * foundation from 10 up. Any other card needs a foundation whose bottom card has its mode and
     * whose count equals its level. Example: a foundation holding levels 0, 1 and 2 of a mode has
     * count 3 and takes that mode's level 3 card.
     */
    public int findTargetPile(GameState state, int card) {//can be used by auto-move - there is no source.
        if (state == null) {
            Logger.error(name, "CardCanBeBased: null deck");
            return -1;
        }
        if (card == -1) {
            return -1;
        }
        int sourceLevel = cards[card].getLevel();
        if (sourceLevel == 0) {//card is an ace
            if (Common.instance.sortBases) {
                for (int base = 0; base < 4; base++) {
                    if (Common.instance.baseOrder[base] == cards[card].getMode()) {
                        if (state.exposed[base + CARD_BASE0] == 0) {
                            return (base + CARD_BASE0);
                        }
                    }
                }
            }
            int firstEmpty = -1;
            for (int pile = CARD_BASE0; pile <= 13; pile++) {
                if (state.exposed[pile] == 0 && firstEmpty == -1) {
                    firstEmpty = pile;
                }
            }
            return firstEmpty;
        }
        int canBase = -1;
        // When several foundations match the mode, the highest-numbered one is the one checked.
        for (int pile = CARD_BASE0; pile <= 13; pile++) {
            if (state.exposed[pile] > 0 && cards[state.cardGrid[pile][0]].getMode() == cards[card].getMode()) {
                canBase = pile;
            }
        }
        if (canBase != -1 && state.exposed[canBase] == cards[card].getLevel()) {
            return canBase;
        }
        return -1;
    }

    /**
     * Entry point for touch events; it restarts the idle timer even when it drops an event because
     * an update is running, and holds the update flag around processSelection.
     */
    public void handleSelection(int x, int y, boolean mouseDown) {
        idleTimer.restart();
        if (isUpdating()) {
            Logger.debug(name, "HandleSelection IsUpdating(" + updateId + ") exit");
            return;
        }

        Common.reserved(name, "HandleSelection", "request", 1);
        beginUpdate("Deck.HandleSelection");
        Common.reserved(name, "HandleSelection", "granted", 2);
        try {
            processSelection(x, y, mouseDown);
        } catch (Exception | Error e) {
            Logger.error(name, "HandleSelection()", e);
        }
        endUpdate("Deck.HandleSelection");
        Common.reserved(name, "HandleSelection", "done", 3);
    }

    /**
     * Maps one touch to a pile and card and acts on it. A release (mouseDown false) selects, moves
     * or deselects; a mouseDown event is handled only while something is selected. Stock touches
     * draw or turn the waste; waste and foundation touches select their top card or take a
     * selected card; touches on the seven piles pick the nearest movable card and move the
     * selection there when the rules allow.
     */
    private void processSelection(int xf, int yf, boolean mouseDown) {
        // Multiplying before the division keeps the integer result exact to the layout pixel.
        int y = yf * 320;

        try {
            y = y / Common.screenHeight;//screen coordinates scaled to a 480x320 layout
            // x is first shifted past the side margin around rawSizeAv. For example, screenWidth
            // 1280 and rawSizeAv 960 leave a 160-pixel margin, so xf = 640 maps to x = 240.
            int x = (xf - (Common.screenWidth - Common.rawSizeAv) / 2) * 480 / Common.rawSizeAv;

            if (!mouseDown) {
                lastClickTime = clickTime;
            }
            clickTime = SystemClock.uptimeMillis();
            // A release is a double click when under 300 ms have passed since lastClickTime, which
            // each release takes from the clickTime stored by the previous event.
            boolean _isDoubleClick = !mouseDown && clickTime - lastClickTime < 300;
            if (mouseDown && !hasSelection) {
                return;//ignore drag without selection
            }
            // On mouseDown with a selection, every card's running move is finished before the
            // touch is handled.
            if (mouseDown) {
                for (int i = 0; i < 52; i++) {
                    cards[i].finishMove(false);
                }
            }

            //  Determine pile  /////////////////////////////////
            int _targetPile;
            // Top row: with deckOnRight, x below 89 is foundation 10, 89 to 154 is 11, 155 to 221
            // is 12, 222 to 289 is 13, 290 to 395 the waste and 396 up the stock. Otherwise x
            // below 83 is the stock, 83 to 181 the waste, 182 to 252 foundation 10, 253 to 322 is
            // 11, 323 to 388 is 12 and 389 up is 13.
            if (y <= boundary0) {
                _targetPile = 11;
                if (Common.instance.deckOnRight) {
                    int rightPile = x < 396 ? 9 : 8;
                    if (x < 290) {
                        rightPile = 13;
                    }
                    if (x < 222) {
                        rightPile = 12;
                    }
                    if (x >= 155) {
                        _targetPile = rightPile;
                    }
                    if (x < 89) {
                        _targetPile = 10;
                    }
                } else {
                    int leftPile = x >= 83 ? 9 : 8;
                    if (x >= 182) {
                        leftPile = 10;
                    }
                    if (x < 253) {
                        _targetPile = leftPile;
                    }
                    if (x >= 323) {
                        _targetPile = 12;
                    }
                    if (x >= 389) {
                        _targetPile = 13;
                    }
                }
            } else { //below the top row: one of the seven piles
                // Each check narrows the pile from the right: x below 73 is pile 1, below 141 pile
                // 2, and so on up to x of 410 or more for pile 7.
                _targetPile = x < boundary6 ? 6 : 7;
                if (x < boundary5) {
                    _targetPile = 5;
                }
                if (x < boundary4) {
                    _targetPile = 4;
                }
                if (x < boundary3) {
                    _targetPile = 3;
                }
                if (x < boundary2) {
                    _targetPile = 2;
                }
                if (x < boundary1) {
                    _targetPile = 1;
                }
            }

            if (_targetPile == 0) {
                Logger.debug(name, "HandleSelection _targetPile==0 exit");
                return;
            }
            if (_isDoubleClick) {
                _isDoubleClick = (lastTargetPile == _targetPile);
            }
            lastTargetPile = _targetPile;
            int _withinPile;
            // Single-click mode: a mouseDown on the selected pile, other than the stock, looks for
            // a destination itself, trying a foundation for a top card and then the seven piles
            // from 7 down.
            if (Common.instance.singleClick && mouseDown && _targetPile == selectedPile && _targetPile != 8) {
                //single click: find a destination for the selected card
                int selectedCard = pileState.cardGrid[selectedPile][pileState.hidden[selectedPile] + selectedIndex - 1];
                int possibleDestination = -1;
                if (selectedIsTop) {
                    possibleDestination = findTargetPile(pileState, selectedCard);
                }
                _withinPile = possibleDestination;
                // Cards from the waste search the piles even when a foundation fits; the touched
                // pile is then 9, so a matching pile replaces the foundation.
                if (possibleDestination == -1 || selectedPile == 9) {
                    for (int pile = 7; pile >= 1; pile--) {
                        if (pile == _targetPile) {// Never move to self
                            continue;
                        }
                        if (pileState.hidden[pile] == 0 && pileState.exposed[pile] == 0) {
                            // An empty pile takes a king (level 12) only when it comes from the
                            // waste or has hidden cards under it, since a king already at the
                            // bottom of a pile gains nothing by moving.
                            if (cards[selectedCard].getLevel() == 12 && (pileState.hidden[_targetPile] > 0 || _targetPile == 9)) {
                                _withinPile = pile;
                                break;
                            }
                        } else {
                            int cardOnBottom = pileState.cardGrid[pile][pileState.hidden[pile] + pileState.exposed[pile] - 1];
                            if (selectedCard >= 0 && cardOnBottom >= 0 && cards[selectedCard].getLevel() == (cards[cardOnBottom].getLevel() - 1) &&
                                    (cards[selectedCard].isDoubled() != cards[cardOnBottom].isDoubled())) {
                                if (possibleDestination <= 0 || pile <= _targetPile) {
                                    _withinPile = pile;
                                }
                                break;
                            }
                        }
                    }
                }
                // With a destination found, the event becomes a plain release on that pile, and
                // the branches below move the selection there.
                if (_withinPile > 0) {
                    lastClickTime = 0;
                    mouseDown = false;
                    _isDoubleClick = false;
                } else {
                    _withinPile = _targetPile;
                }
            } else {
                _withinPile = _targetPile;
            }

            if (_withinPile >= 8) {
                if (_withinPile == 8) {//Stock selection: move to waste, or turn the waste over
                    if (hasSelection) {
                        clearSelection();
                    }
                    if (pileState.hidden[8] > 0) {
                        int count;
                        // Draw-three takes up to three cards, fewer when the stock holds less;
                        // draw-one always takes one.
                        if (Common.instance.drawThreeCards) {
                            count = 3 > pileState.hidden[8] ? pileState.hidden[8] : 3;
                        } else {
                            count = 1;
                        }
                        moveCards(pileState, 8, 9, count, false, true, false, Common.instance.getScore(), false);
                        recordScoreChange();
                    } else if (pileState.exposed[9] > 0) {//stock empty, so turn the waste over
                        // Turning the waste over needs history.canUseStock to accept the stock
                        // count. Otherwise the error sound plays, plus a toast pointing to the
                        // menu unless multiPlayerMode.
                        if (history.canUseStock(pileState.hidden[8]) && pileState.exposed[9] > 0) {
                            moveCards(pileState, 9, 8, pileState.exposed[9], false, true, false, Common.instance.getScore(), false);
                            Common.instance.playSound(2);
                        } else {
                            Common.instance.playSound(5);
                            if (!Common.multiPlayerMode) {
                                if (Common.instance.winnableGames) {
                                    Common.instance.showShortToastIfActive(Common.instance.getText(R.string.Use_Menu_Solve_Game));
                                } else {
                                    Common.instance.showShortToastIfActive(Common.instance.getText(R.string.Use_Menu_New_Game));
                                }
                            }
                        }
                    }
                    // Every stock touch ends with no selection and auto moves allowed again.
                    clearSelection();
                    autoMovePaused = false;
                    return;
                }
                if (_withinPile == 9) {//if clicked waste pile
                    int cardOnTopWaste = -1;
                    if (pileState.exposed[9] > 0) {
                        cardOnTopWaste = pileState.cardGrid[9][pileState.exposed[9] - 1];
                    }
                    // A double click on the selected top waste card sends it to a foundation when
                    // one accepts it.
                    if (selectedPile == 9 && cardOnTopWaste > -1 && _isDoubleClick) {//Check to see if we can base it
                        int possibleTarget = findTargetPile(pileState, cardOnTopWaste);
                        if (possibleTarget > 0) {
                            moveCards(pileState, 9, possibleTarget, 1, false, true, false, Common.instance.getScore(), false);
                            autoMovePaused = false;
                            clearSelection();
                            Logger.debug(name, "HandleSelection Double click exit");
                            return;
                        }
                    }
                    // Touching the waste again while it is selected deselects on release.
                    if (hasSelection && selectedPile == 9) {
                        if (!mouseDown) {
                            clearSelection();
                        }
                        Logger.debug(name, "HandleSelection Moving to waste exit");
                        return;
                    }
                    if (hasSelection) {
                        clearSelection();
                    }
                    // A release on a non-empty waste selects only its top card.
                    if (pileState.exposed[9] > 0 && !mouseDown) {
                        selectedPile = 9;
                        selectedIndex = pileState.exposed[9];
                        selectedIsTop = true;
                        hasSelection = true;
                        cards[pileState.cardGrid[selectedPile][selectedIndex - 1]].setFlipped(true);
                    }
                    return;
                }
                //foundation piles
                if (hasSelection && selectedPile == _withinPile) {
                    if (!mouseDown) {
                        clearSelection();
                    }
                    Logger.debug(name, "HandleSelection Deselect 1 exit");
                    return;
                }
                if (hasSelection) {
                    // Only a single top card may go to a foundation; a selected run plays sound 5,
                    // which accompanies each rejected move in this method.
                    if (selectedIsTop) {
                        int sourceCard = pileState.cardGrid[selectedPile][pileState.hidden[selectedPile] + pileState.exposed[selectedPile] - 1];
                        if (pileState.exposed[_withinPile] == 0 && cards[sourceCard].getLevel() != 0) {//only an ace goes on an empty foundation
                            Common.instance.playSound(5);
                            clearSelection();
                            Logger.debug(name, "HandleSelection HasSelection SourceSingleCard 1 exit");
                            return;
                        }
                        if (pileState.exposed[_withinPile] > 0) {
                            int destinationCard = pileState.cardGrid[_withinPile][pileState.exposed[_withinPile] - 1];
                            if (cards[sourceCard].getLevel() != cards[destinationCard].getLevel() + 1 || cards[sourceCard].getMode() != cards[destinationCard].getMode()) {
                                Common.instance.playSound(5);
                                clearSelection();
                                Logger.debug(name, "HandleSelection HasSelection SourceSingleCard 2 exit");
                                return;
                            }
                        }
                        // The source's next hidden card turns face up when the moved card was its
                        // last exposed one; flipWithMove is true only for a release.
                        moveCards(pileState, selectedPile, _withinPile, 1, pileState.exposed[selectedPile] == 1 && pileState.hidden[selectedPile] > 0, !mouseDown, false, Common.instance.getScore(), false);
                        autoMovePaused = false;
                    } else {
                        Common.instance.playSound(5);
                    }
                    clearSelection();
                    return;
                }
                // A release on a non-empty foundation selects its top card so it can be moved back
                // to a pile.
                if (pileState.exposed[_withinPile] > 0 && !mouseDown) {
                    selectedPile = _withinPile;
                    selectedIndex = pileState.exposed[selectedPile];
                    selectedIsTop = true;
                    hasSelection = true;
                    cards[pileState.cardGrid[selectedPile][selectedIndex - 1]].setFlipped(true);
                }
                Logger.debug(name, "HandleSelection targetpile>8 exit");
                return;
            }
            if (_withinPile >= 1 && _withinPile <= 7) { //Clicked in the area of the seven piles.
                // y becomes the distance below the top row; the offset then skips 2 layout pixels
                // and faceDownStep per hidden card to reach the first face-up card.
                y -= boundary0;
                int offset = y - 2 - pileState.hidden[_withinPile] * faceDownStep;
                float clickOffset = offset;
                int touchedIndex;
                // touchedIndex is the touched face-up card, 1 being the deepest. Inside the fan
                // (where the top card adds the full 85 pixels) it steps down from the top.
                // Example: 2 hidden, 3 face-up, spacing 25.25, local y 30 give offset 18, below
                // 25.25, so card 1. Touches outside the fan pick card 1.
                if (offset > 0 && clickOffset < (pileState.exposed[_withinPile] - 1) * cardOffset(_withinPile) + cardHeight) {
                    touchedIndex = pileState.exposed[_withinPile];
                    while (clickOffset < (touchedIndex - 1) * cardOffset(_withinPile)) {
                        touchedIndex--;
                    }
                } else {
                    touchedIndex = 1;
                }
                //prefer the movable card closest to the touched one
                int _withinCard = -1;
                // A card counts as movable when it is the top card and a foundation takes it, or
                // when it can go onto another pile: a king onto an empty pile, or a card one level
                // lower with different isDoubled onto that pile's top card. The touched card wins
                // if movable, otherwise the closest movable one, the deeper one on ties.
                for (int i = 1; i <= pileState.exposed[_withinPile]; i++) {
                    int card = pileState.cardGrid[_withinPile][pileState.hidden[_withinPile] + i - 1];
                    if (card == -1) {
                        break;
                    }
                    boolean canBase = i == pileState.exposed[_withinPile] && findTargetPile(pileState, card) > 0;
                    if (!canBase) {
                        for (int pile = 1; pile <= 7; pile++) {
                            if (pile == _withinPile) {
                                continue;
                            }
                            if (pileState.exposed[pile] == 0) {
                                if (cards[card].getLevel() != 12) {
                                    continue;
                                }
                            } else {
                                int topCard = pileState.cardGrid[pile][pileState.hidden[pile] + pileState.exposed[pile] - 1];
                                if (cards[card].getLevel() != (cards[topCard].getLevel() - 1) || cards[card].isDoubled() == cards[topCard].isDoubled()) {
                                    continue;
                                }
                            }
                            canBase = true;
                            break;
                        }
                    }
                    if (canBase) {
                        if (i == touchedIndex) {
                            _withinCard = i;
                            break;
                        }
                        if (_withinCard == -1 || (Math.abs(touchedIndex - i) < Math.abs(touchedIndex - _withinCard))) {
                            _withinCard = i;
                        }
                    }
                }
                // With no movable card the touched card is used.
                if (_withinCard <= -1) {
                    _withinCard = touchedIndex;
                }
                int selectedCard = pileState.cardGrid[selectedPile][pileState.hidden[selectedPile] + selectedIndex - 1];
                // A double click on the selected top card sends it to a foundation when one
                // accepts it.
                if (_isDoubleClick && _withinPile == selectedPile && _withinCard == selectedIndex && selectedIsTop) {
                    int possibleTarget = findTargetPile(pileState, selectedCard);
                    if (possibleTarget > 0) {
                        moveCards(pileState, selectedPile, possibleTarget, 1, pileState.exposed[selectedPile] == 1 && pileState.hidden[selectedPile] > 0, true, false, Common.instance.getScore(), false);
                        autoMovePaused = false;
                        clearSelection();
                        Logger.debug(name, "HandleSelection DoubleClick SourceSingleCard exit");
                        return;
                    }
                }
                if (hasSelection) {
                    if (_withinPile == selectedPile && _withinCard == selectedIndex) {//trying to move onto self
                        if (!mouseDown) {
                            clearSelection();
                        }
                        Logger.debug(name, "HandleSelection HasSelection Deselect 1 exit");
                        return;
                    }
                    // Touching another card of the same pile drops the old selection, and the
                    // release branch below selects the touched card instead.
                    if (_withinPile == selectedPile) {
                        hasSelection = false;//unselect (with no transfer)
                    } else {//trying to move onto another pile
                        if (pileState.hidden[_withinPile] == 0 && pileState.exposed[_withinPile] == 0) {
                            if (cards[selectedCard].getLevel() != 12) {//only a king goes on an empty pile
                                Common.instance.playSound(5);
                                clearSelection();
                                Logger.debug(name, "HandleSelection HasSelection Deselect 2 exit");
                                return;
                            }
                        } else {
                            int destinationCard = pileState.cardGrid[_withinPile][pileState.hidden[_withinPile] + pileState.exposed[_withinPile] - 1];//last exposed card in target
                            // standard rule: source must be one smaller than destination and opposite color
                            if (selectedCard >= 0 && destinationCard >= 0 && (cards[selectedCard].getLevel() != (cards[destinationCard].getLevel() - 1) || cards[selectedCard].isDoubled() == cards[destinationCard].isDoubled())) {
                                // The error sound plays only on mouseDown; a mismatched release
                                // just deselects.
                                if (mouseDown) {
                                    Common.instance.playSound(5);
                                }
                                clearSelection();
                            }
                        }
                        if (hasSelection) {
                            // Moves the selected run of exposed - selectedIndex + 1 cards.
                            // Example: 4 exposed with selectedIndex 2 moves 3 cards; flipNew is
                            // set when the run began at the first face-up card over hidden cards.
                            moveCards(pileState, selectedPile, _withinPile, pileState.exposed[selectedPile] - selectedIndex + 1, selectedIndex - 1 == 0 && pileState.hidden[selectedPile] > 0, !mouseDown, false, Common.instance.getScore(), false);
                            // A card taken off a foundation keeps auto moves paused so auto play
                            // does not put it straight back.
                            autoMovePaused = (selectedPile >= 10 && selectedPile <= 13);
                            clearSelection();
                            return;
                        }
                    }
                }
                // A release with nothing selected highlights the chosen card and every card above
                // it and stores them as the selection.
                if (!hasSelection && _withinCard > 0 && !mouseDown) {
                    clearSelection();
                    for (int i = _withinCard; i <= pileState.exposed[_withinPile]; i++) {
                        cards[pileState.cardGrid[_withinPile][pileState.hidden[_withinPile] + i - 1]].setFlipped(true);//show selection
                    }
                    selectedPile = _withinPile;
                    selectedIndex = _withinCard;
                    selectedIsTop = (_withinCard == pileState.exposed[_withinPile]);
                    hasSelection = true;
                }
                return;
            }
        } catch (Exception | Error e) {
            Logger.error(name, "HandleSelectionWrapper()", e);
        }
    }//end function processSelection

    /**
     * Applies one move to state, records it unless dontRecord or doNotRecordOrSound is set, and
     * starts animations unless doNotRecordOrSound is set. Stock to waste and waste to stock are
     * handled whole and return; other moves go to a foundation (one card) or to one of the seven
     * piles (cardCount cards), and flipNew turns the source's new top hidden card face up. Any
     * exception is logged and restarts the deal through fullUndo(true).
     */
    public void moveCards(GameState state, int moveFromPile, int targetPile, int cardCount, boolean flipNew, boolean flipWithMove, boolean dontRecord, int score, boolean doNotRecordOrSound) {
        if (state == null) {
            Logger.error(name, "MoveCards: null deck");
            return;
        }
        try {
            lastClickTime = 0;
            if (!doNotRecordOrSound && !dontRecord) {
                history.record(moveFromPile, targetPile, cardCount, flipNew, wasteOffset, score);
                if (flipNew) {
                    Common.instance.playSound(7);
                }
            }
            if (moveFromPile == CARD_STOCK_PILE && targetPile == CARD_WASTE_PILE) {
                // Cards leave from the stock's last hidden slot, its top, and are appended to the
                // waste one at a time, each animated to a depth equal to its waste slot.
                for (int i = 0; i < cardCount; i++) {
                    state.hidden[moveFromPile]--;
                    state.cardGrid[targetPile][state.exposed[targetPile]] = state.cardGrid[moveFromPile][state.hidden[moveFromPile]];
                    if (!doNotRecordOrSound) {//animate
                        cards[state.cardGrid[targetPile][state.exposed[targetPile]]].beginMove(targetPile, state.exposed[targetPile], state.exposed[targetPile], flipWithMove);
                    }
                    state.exposed[targetPile]++;
                }
                // In draw-one play the offset is always 0.
                if (!Common.instance.drawThreeCards) {
                    cardCount = 0;
                }
                if (doNotRecordOrSound) {
                    redoWasteOffset = cardCount;
                } else {
                    wasteOffset = cardCount;
                }
                if (!doNotRecordOrSound) {
                    // The same history.canUseStock test as refreshStock decides the stock's mode
                    // after a draw.
                    piles[moveFromPile].setMode((history.canUseStock(state.hidden[moveFromPile])) ? 1 : 2);
                }
                // With hints set to 0 seconds, the cached hints are marked stale and a fresh hint
                // shows after the move.
                if (Common.instance.showHint && Common.instance.hintAfterSeconds == 0) {
                    lastPointer = -1;
                    displayNextHint(false);
                }
                return;
            }
            if (moveFromPile == CARD_WASTE_PILE && targetPile == CARD_STOCK_PILE) {//turn the waste over onto the stock
                // The waste is reversed into the stock: its top card goes to slot 0 and its bottom
                // card to the top. Example: waste A, B, C with C on top becomes stock C, B, A, so
                // A is drawn first again.
                for (int i = 0; i < state.exposed[moveFromPile]; i++) {
                    state.cardGrid[targetPile][i] = state.cardGrid[moveFromPile][state.exposed[moveFromPile] - 1 - i];
                    if (!doNotRecordOrSound) {
                        cards[state.cardGrid[targetPile][i]].beginMove(targetPile, i, 0, flipWithMove);
                    }
                }
                // All turned cards become hidden and the waste empties.
                state.hidden[targetPile] = state.exposed[moveFromPile];
                state.exposed[moveFromPile] = 0;
                if (doNotRecordOrSound) {
                    redoWasteOffset = 0;
                } else {
                    wasteOffset = 0;
                }
                if (Common.instance.showHint && Common.instance.hintAfterSeconds == 0) {
                    lastPointer = -1;
                    displayNextHint(false);
                }
                return;
            }
            if (targetPile >= 10 && targetPile <= 13) {//from pile (or waste) to a foundation
                // The card taken is the source's old top, at hidden + exposed after the decrement.
                state.exposed[moveFromPile]--;
                state.cardGrid[targetPile][state.exposed[targetPile]] = state.cardGrid[moveFromPile][state.hidden[moveFromPile] + state.exposed[moveFromPile]];
                if (!doNotRecordOrSound) {
                    cards[state.cardGrid[targetPile][state.exposed[targetPile]]].beginMove(targetPile, state.exposed[targetPile], state.exposed[targetPile], flipWithMove);
                }
                state.exposed[targetPile]++;
                if (flipNew) {
                    state.hidden[moveFromPile]--;
                    if (!doNotRecordOrSound) {
                        cards[state.cardGrid[moveFromPile][state.hidden[moveFromPile]]].beginMove(moveFromPile, state.hidden[moveFromPile], 1, true);
                    }
                    state.exposed[moveFromPile]++;
                }
                if (moveFromPile == CARD_WASTE_PILE) {
                    if (doNotRecordOrSound) {
                        // Playing a card away from the waste lowers the offset by one, never below
                        // 0.
                        redoWasteOffset -= (redoWasteOffset > 0) ? 1 : 0;
                    } else {
                        wasteOffset -= (wasteOffset > 0) ? 1 : 0;
                    }
                }
            }
            if (targetPile >= 1 && targetPile <= 7) {//from pile or waste to one of the seven piles
                int targetCardCount = state.exposed[targetPile];
                // moveFromStart is the 1-based place of the first moved card among the source's
                // exposed cards. Example: 5 exposed and cardCount 2 give moveFromStart 4, so cards
                // 4 and 5 move and the source keeps 3 exposed.
                int moveFromStart = state.exposed[moveFromPile] - cardCount + 1;
                state.exposed[targetPile] += state.exposed[moveFromPile] - moveFromStart + 1;
                for (int i = 0; i < state.exposed[moveFromPile] - moveFromStart + 1; i++) {
                    int movedCard = state.cardGrid[moveFromPile][state.hidden[moveFromPile] + moveFromStart - 1 + i];
                    state.cardGrid[targetPile][state.hidden[targetPile] + targetCardCount + i] = movedCard;
                    if (!doNotRecordOrSound) {
                        // Cards land above the target's hidden and exposed cards with depths
                        // continuing its face-up run.
                        cards[movedCard].beginMove(targetPile, state.hidden[targetPile] + targetCardCount + i, targetCardCount + i + 1, flipWithMove);
                    }
                }
                state.exposed[moveFromPile] = moveFromStart - 1;
                if (flipNew) {
                    state.hidden[moveFromPile]--;
                    if (!doNotRecordOrSound) {
                        cards[state.cardGrid[moveFromPile][state.hidden[moveFromPile]]].beginMove(moveFromPile, state.hidden[moveFromPile], 1, true);
                    }
                    state.exposed[moveFromPile]++;
                }
                if (moveFromPile == CARD_WASTE_PILE) {
                    if (doNotRecordOrSound) {
                        redoWasteOffset -= (redoWasteOffset > 0) ? 1 : 0;
                    } else {
                        wasteOffset -= (wasteOffset > 0) ? 1 : 0;
                    }
                }
                if (Common.instance.showHint && Common.instance.hintAfterSeconds == 0) {
                    lastPointer = -1;
                    displayNextHint(false);
                }
            }
        } catch (Exception | Error e) {
            Logger.error(name, "MoveCards()", e);
            fullUndo(true);
        }
    }

    //draws the selected cards as they are dragged
    public void trackMovement(int topX, int topY) {
        // Dragging counts as activity for the idle timer even without a selection.
        idleTimer.restart();
        if (!hasSelection) {
            return;
        }
        try {
            // Each card gets its distance from the selected card in the run, 0 for the selected
            // card itself.
            for (int i = selectedIndex; i <= pileState.exposed[selectedPile]; i++) {
                cards[pileState.cardGrid[selectedPile][pileState.hidden[selectedPile] + i - 1]].dragTo(topX, topY, i - selectedIndex);
            }
        } catch (Exception | Error e) {
            Logger.error(name, "TrackMovement()", e);
        }
    }

    //the spacing shrinks as more cards are face up in a pile
    public float cardSpacing(int pile) {
        // Values fall from 0.3 for up to five exposed cards to 0.155 at thirteen; counts above
        // thirteen return 0.3 again.
        switch (pileState.exposed[pile]) {
            case 6:
                return 0.28f;
            case 7:
                return 0.26f;
            case 8:
                return 0.24f;
            case 9:
                return 0.22f;
            case 10:
                return 0.2f;
            case 11:
                return 0.18f;
            case 12:
                return 0.165f;
            case 13:
                return 0.155f;
            default:
                return 0.3f;
        }
    }

    /**
     * Layout-pixel distance between exposed cards that processSelection uses to find the touched
     * card; each value is close to cardSpacing times cardHeight, for example 0.3 × 85 = 25.5
     * against 25.25.
     */
    public float cardOffset(int pile) {
        switch (pileState.exposed[pile]) {
            case 6:
                return 23.6f;
            case 7:
                return 22.0f;
            case 8:
                return 20.29f;
            case 9:
                return 18.63f;
            case 10:
                return 16.89f;
            case 11:
                return 15.2f;
            case 12:
                return 14.0f;
            case 13:
                return 12.75f;
            default:
                return 25.25f;
        }
    }

    public int wasteCount() {
        return pileState.exposed[9];
    }

    /**
     * Reverses the last recorded move in pileState and animates the cards back. It returns false
     * when busy or updating, with nothing to undo, with an invalid record or from an unknown pile,
     * and after an exception. At the start of history it acts on pendingAction instead: 1 swaps in
     * the solver's solution, marks it redoable and sets 3 so update() replays it after a
     * countdown, while -1 ends the queued undo. Unless an undo or auto request is queued, auto
     * moves are paused.
     */
    public boolean undo(boolean force) {//returns true if a move was undone
        if (Deck.instance.busyCount > 0) {
            return false;
        }
        boolean undoSuccess = true;
        if (force) {
            autoMovePaused = true;
        }
        if (isUpdating()) {
            return false;
        }
        idleTimer.restart();
        if (history.atStart()) {
            if (pendingAction == 1) { //nothing to undo: replay the solution instead
                clearHistory();
                history = Solver.instance.getSolution();
                history.redoable = true;
                pendingAction = 3;
                autoMovePaused = false;
            }
            if (pendingAction == -1) {
                clearHistory();
                autoMovePaused = true;
                pendingAction = 0;
                Front.instance.setAutoPlayActive(false);
                clearHint();
            }
            return false;
        }
        if (pendingAction != 1 && pendingAction != -1) {
            autoMovePaused = true;
        }
        Common.reserved(name, "Undo", "request", 1);
        beginUpdate("Deck.Undo");
        Common.reserved(name, "Undo", "granted", 2);
        MoveRecord move = history.undo();
        // An invalid record releases the flag before returning false.
        if (move == null || move.fromPile == -1 || move.toPile == -1 || move.cardCount == -1) {
            endUpdate("Deck.Undo");
            return false;
        }
        clearSelection();
        try {
            if (move.fromPile == CARD_STOCK_PILE && move.toPile == CARD_WASTE_PILE) {
                // Draw undone: each card goes back face down onto the stock's top, so after
                // cardCount steps the stock order is as before.
                for (int i = 0; i < move.cardCount; i++) {
                    pileState.exposed[move.toPile]--;
                    pileState.cardGrid[move.fromPile][pileState.hidden[move.fromPile]] = pileState.cardGrid[move.toPile][pileState.exposed[move.toPile]];
                    cards[pileState.cardGrid[move.toPile][pileState.exposed[move.toPile]]].beginMove(move.fromPile, pileState.hidden[move.fromPile], 0, true);
                    pileState.hidden[move.fromPile]++;
                }
                recordScoreChange();
                refreshStock();
            } else if (move.fromPile == CARD_WASTE_PILE) {
                if (move.toPile == CARD_STOCK_PILE) {
                    // Waste turn undone: the stock is reversed back into the waste, face up.
                    for (int i = 0; i < pileState.hidden[move.toPile]; i++) {
                        pileState.cardGrid[move.fromPile][i] = pileState.cardGrid[move.toPile][pileState.hidden[move.toPile] - 1 - i];
                        cards[pileState.cardGrid[move.fromPile][i]].beginMove(move.fromPile, i, i, true);
                    }
                    pileState.exposed[move.fromPile] = pileState.hidden[move.toPile];
                    pileState.hidden[move.toPile] = 0;
                }
                // A card returned from a foundation or from a pile goes back on top of the waste.
                if (move.toPile >= 10 && move.toPile <= 13) {
                    pileState.exposed[move.toPile]--;
                    pileState.cardGrid[move.fromPile][pileState.exposed[move.fromPile]] = pileState.cardGrid[move.toPile][pileState.exposed[move.toPile]];
                    cards[pileState.cardGrid[move.toPile][pileState.exposed[move.toPile]]].beginMove(move.fromPile, pileState.exposed[move.fromPile], pileState.exposed[move.fromPile], true);
                    pileState.exposed[move.fromPile]++;
                    if (pendingAction != 1 && pendingAction != -1) {
                        autoMovePaused = true;
                    }
                }
                if (move.toPile >= 1 && move.toPile <= 7) {
                    pileState.exposed[move.toPile]--;
                    pileState.cardGrid[move.fromPile][pileState.exposed[move.fromPile]] = pileState.cardGrid[move.toPile][pileState.hidden[move.toPile] + pileState.exposed[move.toPile]];
                    cards[pileState.cardGrid[move.fromPile][pileState.exposed[move.fromPile]]].beginMove(move.fromPile, pileState.exposed[move.fromPile], pileState.exposed[move.fromPile], true);
                    pileState.exposed[move.fromPile]++;
                    if (pendingAction != 1 && pendingAction != -1) {
                        autoMovePaused = true;
                    }
                }
            } else if (move.fromPile >= 10 && move.fromPile <= 13) {
                // Cards come back from another foundation or from a pile onto this foundation's
                // top.
                if (move.toPile >= 10 && move.toPile <= 13) {
                    pileState.exposed[move.toPile]--;
                    pileState.cardGrid[move.fromPile][pileState.exposed[move.fromPile]] = pileState.cardGrid[move.toPile][pileState.exposed[move.toPile]];
                    cards[pileState.cardGrid[move.toPile][pileState.exposed[move.toPile]]].beginMove(move.fromPile, pileState.exposed[move.fromPile], pileState.exposed[move.fromPile], true);
                    pileState.exposed[move.fromPile]++;
                }
                if (move.toPile >= 1 && move.toPile <= 7) {
                    pileState.exposed[move.toPile]--;
                    pileState.cardGrid[move.fromPile][pileState.exposed[move.fromPile]] = pileState.cardGrid[move.toPile][pileState.hidden[move.toPile] + pileState.exposed[move.toPile]];
                    cards[pileState.cardGrid[move.fromPile][pileState.exposed[move.fromPile]]].beginMove(move.fromPile, pileState.exposed[move.fromPile], pileState.exposed[move.fromPile], true);
                    pileState.exposed[move.fromPile]++;
                }
                if (pendingAction != 1 && pendingAction != -1) {
                    autoMovePaused = true;
                }
            } else if (move.fromPile >= 1 && move.fromPile <= 7) {
                if (move.flipped) {//turn the card flipped by the move face down again
                    pileState.exposed[move.fromPile]--;
                    cards[pileState.cardGrid[move.fromPile][pileState.hidden[move.fromPile]]].beginMove(move.fromPile, pileState.hidden[move.fromPile], 0, true);
                    pileState.hidden[move.fromPile]++;
                }
                if (move.toPile >= 1 && move.toPile <= 7) {
                    // The moved run is taken from the target's top cardCount cards and put back in
                    // the same order.
                    for (int i = 0; i < move.cardCount; i++) {
                        int movedCard = pileState.cardGrid[move.toPile][pileState.hidden[move.toPile] + pileState.exposed[move.toPile] - move.cardCount + i];
                        pileState.cardGrid[move.fromPile][pileState.hidden[move.fromPile] + pileState.exposed[move.fromPile] + i] = movedCard;
                        cards[movedCard].beginMove(move.fromPile, pileState.hidden[move.fromPile] + pileState.exposed[move.fromPile] + i, pileState.exposed[move.fromPile] + i + 1, true);
                    }
                    pileState.exposed[move.fromPile] += move.cardCount;
                    pileState.exposed[move.toPile] -= move.cardCount;
                }

                if (move.toPile >= 10 && move.toPile <= 13) {
                    pileState.exposed[move.toPile]--;
                    int movedCard = pileState.cardGrid[move.toPile][pileState.exposed[move.toPile]];
                    pileState.cardGrid[move.fromPile][pileState.hidden[move.fromPile] + pileState.exposed[move.fromPile]] = movedCard;
                    cards[movedCard].beginMove(move.fromPile, pileState.hidden[move.fromPile] + pileState.exposed[move.fromPile], pileState.exposed[move.fromPile] + 1, true);
                    pileState.exposed[move.fromPile]++;
                    if (pendingAction != 1 && pendingAction != -1) {
                        autoMovePaused = true;
                    }
                }
            } else {
                // A record from any other pile changes nothing and reports failure.
                undoSuccess = false;
            }
        } catch (Exception | Error e) {
            Logger.error(name, "Undo()", e);
            // An exception empties history and reports failure.
            history.clear();
            undoSuccess = false;
        }
        endUpdate("Deck.Undo");
        Common.reserved(name, "Undo", "done", 3);
        return undoSuccess;
    }

    /**
     * Replays one move from history with its stored score without recording it again. With nothing
     * left, an auto move or redo request ends and the keep-screen-on flag and hint go away. After a plain redo
     * (pendingAction 0), auto play is paused.
     */
    public void redo(boolean force) {
        if (Deck.instance.busyCount > 0) {
            return;
        }
        if (force) {
            autoMovePaused = true;
        }
        if (isUpdating()) {
            return;
        }
        MoveRecord aMove = history.redo();
        if (aMove == null) {
            if (pendingAction > 0) {//1 is auto-move, 2 is redo
                autoMovePaused = true;
                pendingAction = 0;
                clearHint();
                Front.instance.setAutoPlayActive(false);
            }
            if (pendingAction == -2) {
                autoMovePaused = true;
                pendingAction = 0;
                clearHint();
                Front.instance.setAutoPlayActive(false);
            }
            return;
        }
        clearSelection();
        Common.reserved(name, "Redo", "request", 1);
        beginUpdate("Deck.Redo");
        Common.reserved(name, "Redo", "granted", 2);
        try {
            // The stored score is passed back, and dontRecord keeps the replay out of history.
            moveCards(pileState, aMove.fromPile, aMove.toPile, aMove.cardCount, aMove.flipped, true, true, aMove.score, false);
        } catch (Exception | Error e) {
            Logger.error(name, "Redo()", e);
        }
        endUpdate("Deck.Redo");
        Common.reserved(name, "Redo", "done", 3);
        if (pendingAction == 0) {
            autoMovePaused = true;
        }
    }//end Redo

    /**
     * In multiPlayerMode the redo happens now; otherwise it is queued as -2 and done one step per
     * idle tick by update().
     */
    public void requestRedo() {
        if (Deck.instance.busyCount > 0) {
            return;
        }
        if (history.atEnd()) {
            return;
        }
        if (Common.multiPlayerMode) {
            redo(true);
            return;
        }
        clearSelection();
        pendingAction = -2;//request redo
        Front.instance.setAutoPlayActive(true);
        autoMovePaused = false;
    }

    /**
     * Auto play to the foundations, one card per call: among the waste top and the tops of the
     * seven piles that are not moving, it picks the lowest-level card that a foundation takes
     * next, or an ace for an empty foundation. Ties keep the first found, with foundations taken
     * in order and the waste before the piles.
     */
    private void checkForPossibleMoves() {
        if (isUpdating()) {
            return;
        }
        if (hasSelection) {
            return;
        }
        Common.reserved(name, "checkForPossibleMoves", "request", 1);
        beginUpdate("Deck.checkForPossibleMoves");
        try {
            Common.reserved(name, "checkForPossibleMoves", "granted", 2);
            int[] nextLevel = new int[4];
            int[] baseSuit = new int[4];
            for (int base = 0; base < 4; base++) {
                nextLevel[base] = -1;
                baseSuit[base] = -1;
                int pile = base + CARD_BASE0;
                if (pileState.exposed[pile] > 0) {
                    baseSuit[base] = cards[pileState.cardGrid[pile][0]].getMode();
                }
                boolean canBase = true;
                // A foundation takes its next card only while no foundation holds fewer than its
                // count minus one. For example, with counts 3, 1, 2, 2, the foundation holding 3
                // waits. A waiting foundation keeps -1 in nextLevel, which no level matches.
                for (int baseNum = 0; baseNum < 4; baseNum++) {
                    if (pileState.exposed[pile] - 1 > pileState.exposed[baseNum + CARD_BASE0]) {
                        canBase = false;
                    }
                }
                if (canBase) {
                    nextLevel[base] = pileState.exposed[pile];
                }
            }
            int lowestLevel = 14;
            int baseNumber = 0;
            int sourcePile = -1;
            int chosenSuit = 0;
            for (int base = 0; base < 4; base++) {
                if (pileState.exposed[CARD_WASTE_PILE] > 0) {
                    int cardWaste = pileState.cardGrid[CARD_WASTE_PILE][pileState.exposed[CARD_WASTE_PILE] - 1];
                    // Moving cards are skipped, so this method picks no card mid-animation.
                    if (!cards[cardWaste].isMoving()) {
                        if ((cards[cardWaste].getMode() == baseSuit[base] && cards[cardWaste].getLevel() == nextLevel[base]) || (baseSuit[base] == -1 && cards[cardWaste].getLevel() == 0)) {
                            if (cards[cardWaste].getLevel() < lowestLevel) {
                                lowestLevel = cards[cardWaste].getLevel();
                                chosenSuit = cards[cardWaste].getMode();
                                baseNumber = base;
                                sourcePile = CARD_WASTE_PILE;
                            }
                        }
                    }
                }
                for (int pile = 1; pile <= 7; pile++) {
                    if (pileState.exposed[pile] > 0) {
                        int topCard = pileState.cardGrid[pile][pileState.hidden[pile] + pileState.exposed[pile] - 1];
                        if (!cards[topCard].isMoving()) {
                            if ((cards[topCard].getMode() == baseSuit[base] && cards[topCard].getLevel() == nextLevel[base]) || (baseSuit[base] == -1 && cards[topCard].getLevel() == 0 && !cards[topCard].isMoving())) {
                                if (cards[topCard].getLevel() < lowestLevel) {
                                    lowestLevel = cards[topCard].getLevel();
                                    chosenSuit = cards[topCard].getMode();
                                    baseNumber = base;
                                    sourcePile = pile;
                                }
                            }
                        }
                    }
                }
            }
            if (sourcePile > -1) {
                // An ace goes, with sortBases, to the foundation whose baseOrder entry is its mode
                // when that one is empty.
                if ((lowestLevel == 0 && Common.instance.sortBases)) {
                    for (int base = 0; base < 4; base++) {
                        if (Common.instance.baseOrder[base] == chosenSuit) {
                            if (baseSuit[base] == -1) {
                                baseNumber = base;
                            }
                        }
                    }
                }
                // flipNew uncovers the next hidden card when the played card was the last face-up
                // one of a pile; the waste never flips.
                moveCards(pileState, sourcePile, baseNumber + CARD_BASE0, 1, (sourcePile != CARD_WASTE_PILE && pileState.exposed[sourcePile] == 1 && pileState.hidden[sourcePile] > 0), true, false, Common.instance.getScore(), false);
            }
        } catch (Exception | Error e) {
            Logger.error(name, "checkForPossibleMoves", e);
        }
        endUpdate("Deck.checkForPossibleMoves");
        Common.reserved(name, "checkForPossibleMoves", "done", 3);
    }//end function

    /**
     * The game is won when every card has stopped and sits on a foundation (stage 10 to 13). A win
     * found with busyCount 0 starts the win animation, which sets busyCount to 1, so the ad, timer
     * and animation start only once per win.
     */
    private boolean checkWinState() {
        boolean won = true;
        try {
            int index = 0;
            while (index < 52) {
                if (won && !cards[index].isMoving() && cards[index].getStage() >= 10 && cards[index].getStage() <= 13) {
                    won = true;
                } else {
                    won = false;
                }
                index++;
            }
            if (won && this.busyCount == 0) {
                startWinAnimation();
                Front.instance.accumulateTime();
                if (Common.instance.adSetting == 1) {
                    Front.instance.showInterstitialAd();
                }
            }
            return won;
        } catch (Exception | Error e) {
            Logger.error(name, "checkForWinState()", e);
            return false;
        }
    }

    /**
     * Starts the end-of-game animation and records a win. Only the first call for a game, with
     * gameWon still false, plays the sound, shows the rate dialog, tracks and records the game and
     * checks achievements; later calls only restart the animation. Every card begins a move to its
     * current stage and index, dealRounds and the drift values reset, and busyCount 1 keeps play
     * stopped.
     */
    public void startWinAnimation() {
        Common.reserved(name, "startWinAnim", "request", 1);
        beginUpdate("Deck.startWinAnim");
        Common.reserved(name, "startWinAnim", "granted", 2);
        dealRounds = 0;
        Boolean firstWinCall = !gameWon;
        if (firstWinCall) {
            Common.instance.playSound(3);
            Common.instance.showRateDialog();
            AnalyticsTracker.trackGameWon();
        }
        busyCount = 0;
        gameWon = false;
        for (int i = 0; i < 52; i++) {
            cards[i].beginMove(cards[i].getStage(), cards[i].getIndex(), cards[i].getIndex(), false);
        }
        dealState = 0;
        driftTicks = 0;
        Deck.driftDirection = 1;
        busyCount = 1;
        if (firstWinCall) {
            Scores.recordGame(false);
            if (Common.instance.useGooglePlayStore && Front.instance.isSignedIn()) {
                Common.instance.postGooglePlayStoreScore();
                int streak = Scores.getCurrentStreak();
                boolean newAchievement = false;
                // Each streak achievement unlocks once, at streaks of 10, 20, 50 and 100 from
                // Scores.getCurrentStreak, and its flag is saved with the settings so it is not
                // sent again.
                if (streak >= 10 && !Common.instance.ach10Wins) {
                    Common.instance.ach10Wins = true;
                    Games.Achievements.unlock(Front.instance.getApiClient(), Common.instance.getText(R.string.gp_ach_10wins).toString());
                    newAchievement = true;
                }
                if (streak >= 20 && !Common.instance.ach20Wins) {
                    Common.instance.ach20Wins = true;
                    Games.Achievements.unlock(Front.instance.getApiClient(), Common.instance.getText(R.string.gp_ach_20wins).toString());
                    newAchievement = true;
                }
                if (streak >= 50 && !Common.instance.ach50Wins) {
                    Common.instance.ach50Wins = true;
                    Games.Achievements.unlock(Front.instance.getApiClient(), Common.instance.getText(R.string.gp_ach_50wins).toString());
                    newAchievement = true;
                }
                if (streak >= 100 && !Common.instance.ach100Wins) {
                    Common.instance.ach100Wins = true;
                    Games.Achievements.unlock(Front.instance.getApiClient(), Common.instance.getText(R.string.gp_ach_100wins).toString());
                    newAchievement = true;
                }
                // Any new achievement saves the settings, shows a toast and opens the Google Play
                // Games achievements screen.
                if (newAchievement) {
                    Common.instance.settingsDirty = true;
                    Common.instance.saveSettings();
                    Common.instance.showShortToastRes(R.string.GPS_NewAchievement);
                    Front.instance.startActivityForResult(Games.Achievements.getAchievementsIntent(Front.instance.getApiClient()), 0);
                }
            }
        }
        gameWon = true;
        endUpdate("Deck.startWinAnim");
        Common.reserved(name, "startWinAnim", "done", 3);
        // The overlay opens on the UI thread; redeal hides it again.
        Common.currentActivity.runOnUiThread(new ShowOverlayRunnable(this));
    }

    /**
     * Restores the saved game "local" from GameDatabase: waste offset, won flag, each pile's card
     * grid and counts, the order of card actors and the "play" history. It returns false with no
     * saved row or on any failure, closing the cursor either way. On success poses reset, an
     * integrity check is queued on the UI thread and the solver begins loading.
     */
    public boolean loadGame() {
        Common.reserved(name, "LoadGame", "request", 1);
        beginUpdate("Deck.LoadGame");
        Cursor cursor = null;
        try {
            Common.reserved(name, "LoadGame", "granted", 2);
            cursor = GameDatabase.instance.loadGame("local");
            if (cursor.getCount() == 0) {//no saved game
                Common.reserved(name, "LoadGame", "done", 3);
                cursor.close();
                endUpdate("Deck.LoadGame");
                return false;
            }
            wasteOffset = GameDatabase.getInt(cursor, "OffsetPile9Top");
            gameWon = GameDatabase.getBoolean(cursor, "GameOver");
            for (int p = 0; p < 14; p++) {//for every pile
                int[] pileDB = GameDatabase.getIntArray(cursor, "Pile" + p);
                // Saved arrays shorter than 52 or 14 leave the remaining slots as they were.
                for (int c = 0; c < 52 && c < pileDB.length; c++) {
                    pileState.cardGrid[p][c] = pileDB[c];
                }
            }
            int[] pileSize = GameDatabase.getIntArray(cursor, "FaceDowns");
            for (int p = 0; p < 14 && p < pileSize.length; p++) {
                pileState.hidden[p] = pileSize[p];
            }
            pileSize = GameDatabase.getIntArray(cursor, "FaceUps");
            for (int p = 0; p < 14 && p < pileSize.length; p++) {
                pileState.exposed[p] = pileSize[p];
            }

            int[] cardSeat = GameDatabase.getIntArray(cursor, "Cards");
            // A seat list of the wrong length is only logged; the loop below copies as many seats
            // as it has.
            if (cardSeat.length != 52) {
                Logger.warn(name, "LoadGame(); number of cards is wrong");
            }
            Actor[] cardsCopy = new Actor[52];
            for (int i = 0; i < 52; i++) {
                cardsCopy[i] = cards[i];
            }
            // cards[i] becomes the actor whose seat matches the saved seat at i, rebuilding the
            // order shuffle made.
            for (int i = 0; i < 52 && i < cardSeat.length; i++) {
                int seat = cardSeat[i];
                for (int n = 0; n < 52; n++) {
                    if (cardsCopy[n].getSeat() == seat) {
                        cards[i] = cardsCopy[n];
                    }
                }
            }
            cursor.close();
            cursor = null;
            history.load("play");
        } catch (Exception | Error e) {
            endUpdate("Deck.LoadGame");
            Common.reserved(name, "LoadGame", "done", 3);
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }
        for (int i = 0; i < 52; i++) {
            cards[i].resetPose();
        }
        endUpdate("Deck.LoadGame");
        Common.reserved(name, "LoadGame", "done", 3);
        Common.currentActivity.runOnUiThread(new IntegrityCheckRunnable(this));
        Solver.instance.startLoading();
        return true;
    }

    public void postSaveGame() {
        // Saving runs on the UI thread through SaveGameRunnable.
        Common.currentActivity.runOnUiThread(new SaveGameRunnable(this));
    }

    /**
     * True while a deal stage or the win animation runs, a hint is shown or any card moves; false
     * when backgrounded, before hintAnimator exists or on error. update() counts a pendingAction
     * of 3 or more down only while this is false.
     */
    public boolean hasAnimation() {
        try {
            if (Front.backgrounded) {
                return false;
            }
            if (hintAnimator == null) {
                return false;
            }
            if (dealState > 0 || busyCount > 0) {
                return true;
            }
            if (hintAnimator.getDeck() != -1) {
                return true;
            }
            for (int card = 0; card < 52; card++) {
                if (cards[card].isMoving()) {
                    return true;
                }
            }
            return false;
        } catch (Exception | Error e) {
            Logger.error(name, "hasAnimation()", e);
            return false;
        }
    }

    /**
     * With highlightSelected on, draws the selected cards (and, during the win animation, the
     * animating ones) again, then draws the selected ones once more with drawDefault after all the
     * others.
     */
    public void renderHighlight(GL10 gl) {
        if (!Common.instance.highlightSelected) {
            return;
        }
        try {
            for (int column = 0; column < 52; ++column) {
                if (this.busyCount > 0 && cards[column].animating) {
                    cards[column].draw(gl);
                }
                if (cards[column].isFlipped()) {
                    cards[column].draw(gl);
                }
            }
            for (int column = 0; column < 52; ++column) {
                if (cards[column].isFlipped()) {
                    cards[column].drawDefault(gl);
                }
            }
        } catch (Exception e) {
            Logger.error(name, "renderHighlight()", e);
        } catch (Error e) {
            Logger.error(name, "renderHighlight()", e);
        }
    }

    /**
     * Rebuilds pileState for the current cards order, clearing history when fully is set. Clearing
     * updating first lets beginUpdate take the flag without waiting. Card c is placed in pile 0 at
     * slot c and also face down in pile Actor.kindOf(c); afterwards the last card added to each of
     * the seven piles is turned face up.
     */
    public void resetDeck(boolean fully) {
        updating = false;
        if (fully) {
            history.clear();
        }
        autoMovePaused = true;
        Common.reserved(name, "ResetDeck", "request", 1);
        beginUpdate("Deck.ResetDeck");
        Common.reserved(name, "ResetDeck", "granted", 2);
        //empty all piles
        for (int p = 0; p < 14; p++) {
            pileState.hidden[p] = 0;
            pileState.exposed[p] = 0;
            for (int c = 0; c < 52; c++) {
                pileState.cardGrid[p][c] = -1;
            }
        }
        //add cards
        for (int c = 0; c < 52; c++) {
            // Each actor starts at pile 0, slot c, depth 0; doDealCards later sends it to its
            // pile.
            cards[c].beginMove(0, c, 0, false);
            //pile 0 holds the whole deck
            pileState.hidden[0]++;
            pileState.cardGrid[0][c] = c;
            int pile = Actor.kindOf(c);
            pileState.cardGrid[pile][pileState.hidden[pile]] = c;
            pileState.hidden[pile]++;
        }
        //turn the top card of each pile face up
        for (int i = 1; i <= 7; i++) {
            pileState.hidden[i]--;
            pileState.exposed[i]++;
        }
        endUpdate("Deck.ResetDeck");
        Common.reserved(name, "ResetDeck", "done", 3);
    }

    public void clearHistory() {
        history.clear();
    }

    public boolean hasUndoHistory() {
        // True when there is a move to undo.
        return !history.atStart();
    }

    /**
     * On screens under 416 dp, ads are suspended while play is idle and any card is lowered; Front
     * is called only when that state changes.
     */
    public void updateAdVisibility() {
        if (Front.instance == null) {
            return;
        }
        Boolean hideAd = false;
        if (Deck.instance.dealState == 0 && Deck.instance.busyCount == 0 && Common.screenHeightDp < 416.0F) {//small tablets/phones
            for (int ilCard = 0; ilCard < 52; ilCard++) {
                if (cards[ilCard].isLowered()) {
                    hideAd = true;
                    break;
                }
            }
        }
        if (Front.instance.getAdsSuspended() != hideAd.booleanValue()) {
            Front.instance.setAdsSuspended(hideAd.booleanValue());
            Logger.debug(name, "if (Front.self.GetHideAdForUI()!=_checkForHide) {Front.self.setAdVisible(!Front.self.GetHideAdForUI());");
            Front.instance.setAdVisible(!Front.instance.getAdsSuspended());
        }
    }

    public void renderShadows(GL10 gl) {
        // Draws one shadow per card pose, skipping when shadows are off, before construction ends
        // or once backgrounded.
        if (!initialized) {
            return;
        }
        if (!Common.instance.drawShadows) {
            return;
        }
        if (Front.backgrounded) {
            return;
        }
        try {
            for (int n = 0; n < 52 && !Front.backgrounded; ++n) {
                shadowRenderer.moveAndDraw(gl, cards[n].getPose());
            }
        } catch (Exception | Error e) {
            Logger.error(name, "renderShadows()", e);
        }
    }

    public void renderPiles(GL10 gl) {
        if (!initialized) {
            return;
        }
        // Pile actors 1 to 13 are always drawn; foundation actors only with sortBases.
        for (int heap = CARD_PILE0; heap < 14; heap++) {
            piles[heap].drawDefault(gl);
        }
        if (Common.instance.sortBases) {
            for (int base = 0; base < 4 && !Front.backgrounded; ++base) {
                foundations[base].drawDefault(gl);
            }
        }
    }

    public void renderCards(GL10 gl, boolean fading) {
        if (!initialized) {
            return;
        }
        // Cards are drawn in array order, which is deal order, and drawing stops as soon as the
        // app goes to the background; the hint is drawn on top only when not fading.
        for (int column = 0; column < 52; column++) {
            if (Front.backgrounded) {
                return;
            }
            cards[column].drawWith(gl, fading);
        }
        if (!fading) {
            hintAnimator.render(gl);
        }
    }

    //after OpenGL has restarted the card images have to be set again
    public void resetCardImages() {
        for (int card = 0; card < 52; card++) {
            cards[card].getPose().setupFaces();
            cards[card].applyFrame();
        }
    }

    /**
     * Launches one card chosen at random among those not animating yet; with all launched it does
     * nothing.
     */
    private void dealRandomCard(boolean create) {
        int[] ready = new int[52];
        int readyCount = 0;
        for (int n = 0; n < 52; n++) {
            if (!cards[n].animating) {
                ready[readyCount] = n;
                readyCount++;
            }
        }
        if (readyCount == 0) {
            return;
        }
        int card = Common.instance.random.nextInt(readyCount);
        cards[ready[card]].launch(create);
    }

    /**
     * Win animation: rounds 0 and 9 launch 2 cards and rounds 1 to 8 launch 6, so ten rounds
     * launch 2 + 48 + 2 = 52 cards; later calls do nothing.
     */
    public void dealRandomCards(boolean create) {
        if (!Common.instance.showWinningAnim) {
            return;
        }
        if (dealRounds > 9) {
            return;
        }
        int cardCount;
        if (dealRounds == 0 || dealRounds == 9) {
            cardCount = 2;
        } else {
            cardCount = 6;
        }
        for (int n = 0; n < cardCount; n++) {
            dealRandomCard(create);
        }
        dealRounds++;
    }

    /**
     * True only when every card is animating and none is busy.
     */
    public boolean allCardsSettled() {
        for (int card = 0; card < 52; card++) {
            if (!cards[card].animating) {
                return false;
            }
            if (cards[card].isBusy()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Queues the solver replay. pendingAction 1 makes update() undo one step per idle tick back to
     * the start, where undo loads the solution. With redoable history not at its end, 2 replays
     * the remaining moves. At the start, undo(false) is called now while 1 is set, so it loads the
     * solution, and 2 then replaces the countdown value 3.
     */
    public void requestAutoMove() {
        Common.instance.timerInvalid = true;
        pendingAction = 1;
        if (history.redoable && !history.atEnd()) {
            pendingAction = 2;
        } else if (history.atStart()) {
            undo(false);
            pendingAction = 2;
        }
        autoMovePaused = false;
        Front.instance.setAutoPlayActive(true);
    }

    /**
     * In multiPlayerMode the undo happens now; otherwise it is queued as -1 and done one step per
     * idle tick by update().
     */
    public void requestUndo() {
        if (Deck.instance.busyCount > 0) {
            return;
        }
        if (history.atStart()) {
            return;
        }
        if (Common.multiPlayerMode) {
            undo(true);
            return;
        }
        clearSelection();
        pendingAction = -1;
        Front.instance.setAutoPlayActive(true);
        autoMovePaused = false;
    }

    public Actor getCard(int pos) {
        // Returns null for any position outside 0 to 51.
        if (pos >= 0 && pos < 52) {
            return cards[pos];
        } else {
            return null;
        }
    }

    /**
     * Throws away every move and deals the current layout again: pending actions stop, history is
     * rewound and cleared, pileState is rebuilt and the actors placed; the argument is passed to
     * resetDeck as its fully flag.
     */
    public void fullUndo(boolean clearHistory) {
        Logger.debug(name, "DoFullUndo " + IntegrityGuard.isTampered());
        autoMovePaused = true;
        pendingAction = 0;
        history.rewindToStart();
        Deck.instance.clearHistory();
        Deck.instance.resetDeck(clearHistory);
        Deck.instance.doDealCards();
    }

    //shows the next hint card and restarts the hint timer
    public void displayNextHint(boolean interactive) {
        // Hints stay off during a deal, the win animation and multiplayer play.
        if (dealState != 0 || busyCount != 0) {
            return;
        }

        if (Common.multiPlayerMode) {
            return;
        }
        if (lastPointer != history.getPointer()) { //hints do not match the current history position
            computeHints();
            lastPointer = history.getPointer();
            hintIndex = -1;//reset so next will be first.
        }
        // With no hints, a message appears only for an interactive request; automatic nudges stay
        // silent.
        if (hintCount == 0) {
            if (interactive) {
                Common.instance.showResMessageShort(R.string.No_move_found);
            }
            return;
        }
        // hintIndex starts at -1, so the first call shows entry 0 and later calls cycle through
        // the list.
        hintIndex++;
        hintIndex %= hintCount;
        // The next move in history, such as a loaded solution, is preferred over the computed
        // list; -1 from getNextHintCard falls back to hintCards[hintIndex].
        int nextHint = getNextHintCard();
        if (nextHint == -1) {
            if (hintIndex != -1 && hintIndex < hintCards.length) {
                try {
                    nextHint = hintCards[hintIndex];
                } catch (Exception | Error e) {
                    Logger.error(name, "DisplayNextHint()", e);
                }
            }
        }

        showHintCard(nextHint);
        hintTime = System.currentTimeMillis();
    }

    /**
     * Returns the card that starts the next recorded move, -2 for a stock draw or waste turn, or
     * -1 with no next move. Example: a move of 2 cards from a pile with 2 hidden and 3 exposed
     * points at slot 3, the deeper of the two.
     */
    private int getNextHintCard() {
        int nextHint = -1;
        try {
            MoveRecord aMove = history.peekNext();
            if (aMove == null) {
                return -1;
            }
            if (aMove.fromPile == CARD_WASTE_PILE && aMove.toPile == CARD_STOCK_PILE || aMove.fromPile == CARD_STOCK_PILE) {
                nextHint = -2;
            } else {
                int topOfStack = pileState.hidden[aMove.fromPile] + pileState.exposed[aMove.fromPile] - aMove.cardCount;
                if (topOfStack >= 0) {
                    nextHint = pileState.cardGrid[aMove.fromPile][topOfStack];
                }
            }
        } catch (Exception | Error e) {
            Logger.error(name, "GetNextMove()", e);
        }
        return nextHint;
    }

    public void showHintCard(int card) {
        // -1 hides the hint and -2 marks the stock.
        hintAnimator.setDeck(card);
    }

    /**
     * Hides the hint and empties the list; lastPointer -2 makes the next displayNextHint
     * recompute, and hintTime restarts the nudge wait.
     */
    public void clearHint() {
        hintAnimator.setDeck(-1);
        hintTime = System.currentTimeMillis();
        hintCount = 0;
        hintIndex = -1;
        lastPointer = -2;
    }

    /**
     * Adds card unless it is already listed, so a card found by several rules shows once.
     */
    private void addHintCard(int card) {
        for (int i = 0; i < hintCount; i++) {
            if (hintCards[i] == card) {
                return;
            }
        }
        hintCount++;
        hintCards[hintCount - 1] = card;
    }

    /**
     * Builds the hint list for the current position in rule order: pile tops a foundation takes,
     * runs that can move whole onto another pile, cards inside a run that a foundation would take
     * once the run above them moves, the waste top if playable, and -2 for the stock. After a win,
     * during a deal or win animation, or with a queued action, nothing is computed and the hint is
     * hidden; an empty list clears the hint.
     */
    private void computeHints() {
        hintTime = 0;//prevents firing
        if (gameWon || dealState != 0 || busyCount != 0 || pendingAction != 0) {
            showHintCard(-1);
            return;
        }
        hintCount = 0;
        try {
            //top cards of the piles that can go to a foundation
            for (int pile = 7; pile > 0; pile--) {
                if (pileState.exposed[pile] > 0) {
                    int cardToHint = pileState.cardGrid[pile][pileState.hidden[pile] + pileState.exposed[pile] - 1];//the top exposed card
                    if (cardToHint != -1 && findTargetPile(pileState, cardToHint) > 0) {
                        addHintCard(cardToHint);
                    }
                }
            }

            //with no empty pile, a king waiting in the waste or on face-down cards makes moving a king worthwhile
            boolean hasEmptyPile = false;
            for (int pile = 7; pile > 0; pile--) {
                if (pileState.exposed[pile] == 0 && pileState.hidden[pile] == 0) {
                    hasEmptyPile = true;
                }
            }
            boolean enableFaceDownKings = false;
            if (!hasEmptyPile) {
                if (pileState.exposed[9] > 0) {
                    int cardInWaste = pileState.cardGrid[9][pileState.exposed[9] - 1];//the top exposed card
                    if (cardInWaste != -1 && cards[cardInWaste].getLevel() == 12) {
                        enableFaceDownKings = true;
                    }
                }
                if (!enableFaceDownKings) {
                    for (int pile = 7; pile > 0; pile--) {
                        if (pileState.exposed[pile] > 0 && pileState.hidden[pile] > 0) {
                            int cardToHint = pileState.cardGrid[pile][pileState.hidden[pile]];//the first face-up card
                            if (cardToHint != -1 && cards[cardToHint].getLevel() == 12) {
                                enableFaceDownKings = true;
                            }
                        }
                    }
                }
            }
            //runs that can move as a whole onto another pile
            for (int pile = 7; pile > 0; pile--) {
                // Runs from a pile with no hidden cards are hinted only when a king is waiting for
                // an empty pile, since moving them otherwise uncovers nothing.
                if (pileState.exposed[pile] > 0 && (pileState.hidden[pile] != 0 || enableFaceDownKings)) {
                    int nextCard = pileState.cardGrid[pile][pileState.hidden[pile]];//the first face-up card
                    if (nextCard == -1) {
                        continue;
                    }
                    int breakLevel = cards[nextCard].getLevel();
                    boolean breakColor = cards[nextCard].isDoubled();
                    if (pileState.hidden[pile] == 0 && breakLevel == 12) {
                        continue;//a king already at the bottom of a pile gains nothing by moving
                    }
                    for (int otherPile = 7; otherPile > 0; otherPile--) {
                        if (pile == otherPile) {
                            continue;
                        }
                        if (breakLevel == 12) {
                            if (pileState.hidden[otherPile] == 0 && pileState.exposed[otherPile] == 0) {
                                addHintCard(nextCard);
                            }
                            continue;
                        } else if (pileState.exposed[otherPile] == 0) {
                            continue;
                        }
                        int basePileCard = pileState.cardGrid[otherPile][pileState.hidden[otherPile] + pileState.exposed[otherPile] - 1];//the top exposed card
                        if (basePileCard == -1) {
                            continue;
                        }
                        int basePileLevel = cards[basePileCard].getLevel();
                        boolean basePileColor = cards[basePileCard].isDoubled();
                        if (breakLevel != basePileLevel - 1 || breakColor == basePileColor) {
                            continue;
                        }
                        addHintCard(nextCard);
                    }
                }
            }
            //cards inside a run that could go to a foundation once the cards above them move away
            for (int gamePile = 7; gamePile > 0; gamePile--) {
                // Starts one below the top exposed card, as the top card was covered by the first
                // rule.
                for (int cardOnPile = pileState.exposed[gamePile] - 2; cardOnPile >= 0; cardOnPile--) {
                    int basePileCard = pileState.cardGrid[gamePile][pileState.hidden[gamePile] + cardOnPile];
                    if (basePileCard == -1 || findTargetPile(pileState, basePileCard) <= 0) {
                        continue;
                    }
                    int breakPileCard = pileState.cardGrid[gamePile][pileState.hidden[gamePile] + cardOnPile + 1];
                    if (breakPileCard == -1) {
                        continue;
                    }
                    int breakLevel = cards[breakPileCard].getLevel();
                    boolean breakColor = cards[breakPileCard].isDoubled();
                    for (int breakPile = 7; breakPile > 0; breakPile--) {
                        if (gamePile == breakPile) {
                            continue;
                        }
                        if (pileState.exposed[breakPile] <= 0) {
                            continue;
                        }
                        int breakPileCardBase = pileState.cardGrid[breakPile][pileState.hidden[breakPile] + pileState.exposed[breakPile] - 1];
                        if (breakPileCardBase == -1) continue;
                        int baseCardLevel = cards[breakPileCardBase].getLevel();
                        boolean baseColor = cards[breakPileCardBase].isDoubled();
                        if (breakLevel != baseCardLevel - 1 || breakColor == baseColor) {
                            continue;
                        }
                        addHintCard(breakPileCard);
                    }
                }
            }

            //the top waste card, if it can be played anywhere
            if (pileState.exposed[9] > 0) {
                int cardToHint = pileState.cardGrid[9][pileState.exposed[9] - 1];
                if (cardToHint != -1) {
                    int breakLevel = cards[cardToHint].getLevel();
                    boolean breakColor = cards[cardToHint].isDoubled();
                    for (int pile = 1; pile <= 7; pile++) {
                        if (breakLevel == 12 && pileState.hidden[pile] == 0 && pileState.exposed[pile] == 0) {
                            addHintCard(cardToHint);
                        }
                        if (pileState.exposed[pile] > 0) {
                            int lastCard = pileState.cardGrid[pile][pileState.hidden[pile] + pileState.exposed[pile] - 1];
                            if (lastCard != -1) {
                                int gameLevel = cards[lastCard].getLevel();
                                boolean gameColor = cards[lastCard].isDoubled();
                                if (breakLevel == gameLevel - 1 && breakColor != gameColor) {
                                    addHintCard(cardToHint);
                                }
                            }
                        }
                    }
                    if (findTargetPile(pileState, cardToHint) > 0) {
                        addHintCard(cardToHint);
                    }
                }
            }
            if (pileState.hidden[8] > 0 && pileState.cardGrid[8][pileState.hidden[8] - 1] != -1) {
                addHintCard(-2);//the stock can still be drawn
            }
            // Uses the same history.canUseStock test the stock touch applies when the stock is
            // empty.
            if (pileState.hidden[8] == 0 && pileState.exposed[9] > 0 && history.canUseStock(0)) {
                addHintCard(-2);//the waste can be turned over
            }
        } catch (Exception | Error e) {
            Logger.error(name, "OldLoadGame()", e);
        }
        if (hintCount == 0) {
            clearHint();
        }
    }

    /**
     * Takes the shared updating flag for the caller named by id. A hold by the render frame is
     * taken over at once and skipping set, so the frame's own endUpdate leaves the new holder's
     * flag alone. Any other holder is waited for, yielding the thread, for up to 200 ms or until
     * backgrounded; after that the flag is taken anyway and the overrun is reported through
     * Common.reserved.
     */
    void beginUpdate(String id) {
        skipping = false;
        if (updating && "OpenGLRenderer.onDrawFrame".equals(updateId)) {
            updating = false;
            skipping = true;
            if (Common.debugMode) {
                Common.instance.showShortToastIfActive("Skip started");
            }
        }
        long deadline = SystemClock.uptimeMillis() + 200;
        while (deadline > SystemClock.uptimeMillis() && updating && !Front.backgrounded) {
            Thread.yield();
        }
        if (updating) {
            Common.reserved(name, "StartUpdate", "Not released: Old Id=" + updateId + ". New Id=" + id + ".", 0);
        }
        updating = true;
        updateId = id;
    }

    /**
     * Clears the flag except for the render frame's close after a takeover; skipping resets in
     * both cases.
     */
    void endUpdate(String id) {
        if (skipping && "OpenGLRenderer.onDrawFrame".equals(id)) {
            if (Common.debugMode) {
                Common.instance.showShortToastIfActive("Skip not closed");
            }
        } else {
            updating = false;
        }
        skipping = false;
    }

    public boolean isUpdating() {
        return updating;
    }

    private void recordScoreChange() {
    }
}
