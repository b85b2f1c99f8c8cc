/*
 * SolutionsGenerator: builds src/main/assets/solitaire3d.db, the "winnable deals" database.
 *
 * Run from the repository root:   java tools/SolutionsGenerator.java [output.db]
 * (Java 17 single-file program, about 10 CPU-minutes over all cores; the SQLite file is written
 * through python3's sqlite3 module, which must be on the PATH.)  The run is reproducible: deal n
 * of a mode is shuffled with java.util.Random(mix(SEED + 2n + three)) and every search is bounded
 * by a node count, never by time; deals are kept in deal order whatever the thread timing.
 *
 * Per draw mode (v1 = draw one, v3 = draw three) it deals shuffles in order, tries each with a
 * depth-first search (safe cards sent home at once, moves ordered: turn up a card, waste and
 * foundation plays, then deeper stock cards; a table of states seen; FIRST_NODES nodes to find a
 * win within 139 moves, then MORE_NODES more to find a shorter one) and keeps the first 2800 deals
 * won, as keys v<mode>_0 .. v<mode>_2799.  Table solutions(_id INTEGER PRIMARY KEY, key TEXT,
 * data BLOB), one index on key, user_version 0.  Blob (192 bytes): 0-51 card seat (suit*13+level;
 * suits s c d h; level 0 ace .. 12 king) at deal position i (0-27 tableau row by row over piles
 * 7..1, 28-51 stock, 51 drawn first); 52-190 moves, token = toCol*14+fromCol (1-7 tableau,
 * 8 stock, 9 waste, 10+suit foundation), a 0 byte ends the list; 191 difficulty.
 *
 * Every solution also obeys the game's strictest (Vegas) stock rules, so each deal is winnable in
 * every scoring mode: draw one never turns the waste over (one pass), draw three turns it over at
 * most twice (MoveHistory.canUseStock).  Only kings (with their runs) go to an empty pile; no card
 * is taken back off a foundation.  Before a board is kept, its encoded bytes are replayed by
 * replay(), a line-by-line mirror of Solver.resolveSolution over Deck.resetDeck/moveCards (with
 * the identity foundation order that the default sortBases=true, baseOrder {0,1,2,3} gives) plus
 * a legality check of each move; the board is kept only if all 52 cards end on their foundations.
 *
 * Difficulty rule (byte 191; the game adds 50 and bands the sum):
 *     byte = 3 * max(0, moves - BASE)     moves = number of move tokens in the stored solution,
 *                                         BASE = 104 for draw one, 103 for draw three.
 * So a win in <= BASE moves is byte 0 (the only value easy mode takes on a fresh install),
 * BASE+1 is easy (3), BASE+2..3 medium (6, 9), BASE+4..9 hard (12..27), BASE+10 and up expert.
 */
import java.io.*;
import java.util.*;
import java.util.concurrent.*;

/**
 * All static state is read-only except REJECTED and SOLVERS, so board() may run on any pool
 * thread; each thread gets its own two Solver objects.
 */
public class SolutionsGenerator {
    /**
     * MAX_MOVES is exactly the room between the seats and the difficulty byte: 139 tokens fill
     * bytes 52 to 190, so a full-length solution has no ending zero and replay() stops at byte 191
     * instead.
     */
    static final int DEALS = 2800, MAX_MOVES = 139, DECK_BYTES = 192;
    static final long SEED = 0x5EED_3D50L;                       // deal n of a mode: Random(mix(SEED + 2n + three))
    static final int FIRST_NODES = 5_000, MORE_NODES = 10_000;   // search budget per deal, then for a shorter win
    static final int RECYCLES_1 = 0, RECYCLES_3 = 2;             // waste turnovers allowed (Vegas rules)
    static final int[] BASE = {104, 103};                        // difficulty base: draw one, draw three

    /**
     * Counts boards whose replay disagreed with the solver; atomic because board() increments it
     * from several pool threads at once.
     */
    static final java.util.concurrent.atomic.AtomicInteger REJECTED = new java.util.concurrent.atomic.AtomicInteger();
    /**
     * Index 0 solves draw one and index 1 draw three; one pair per thread lets the large
     * seen-table arrays be reused from deal to deal instead of reallocated.
     */
    static final ThreadLocal<Solver[]> SOLVERS = ThreadLocal.withInitial(() -> new Solver[]{new Solver(false), new Solver(true)});

    /**
     * Card c is suit*13+level, so with suits ordered s c d h the black suits are 0 and 1 and the
     * red ones 2 and 3; for example 27 is suit 2, level 1, a red two.
     */
    static int lev(int c) { return c % 13; }
    static int suit(int c) { return c / 13; }
    static boolean red(int c) { return c >= 26; }

    /** Deal position -> tableau pile (1..7) or 8 for the stock: Actor.kindOf. */
    static int kindOf(int i) {
        if (i >= 28) return 8;
        // Walks rows of 7, 6, ... 1 cards; row r starts at pile 7 and ends at pile r+1, so i=6 is
        // pile 1, i=7 is pile 7 again and i=27, alone in the last row, is pile 7's seventh card.
        int row = 0, start = 0;
        while (i >= start + 7 - row) { start += 7 - row; row++; }   // rows of 7, 6, ..., 1 cards
        return 7 - (i - start);
    }

    // ---------------------------------------------------------------- search
    // A state is one byte array: piles 0-6 (20 slots each, bottom first), their lengths and
    // face-down counts, the talon (stock bottom..top, then waste top..bottom: drawing only moves
    // the split P, turning the waste over sets P back to the end), its length, P, turnovers done,
    // foundation counts per suit.
    static final int LEN = 140, HID = 147, TAL = 154, TL = 178, P = 179, REC = 180, F = 181, SIZE = 185;

    /**
     * A foundation's count equals the level that fits next: at 0 only the ace fits, at 12 only the
     * king.
     */
    static boolean fitsHome(byte[] s, int c) { return s[F + suit(c)] == lev(c); }
    /**
     * o picks the opposite colour's two foundations; a count of at least v means both cards of
     * level v-1 that could land on c are home. Example: a black five (v 4) qualifies once both red
     * foundations hold ace to four.
     */
    static boolean safe(byte[] s, int c) {    // no card could ever want to go onto c any more
        int v = lev(c), o = red(c) ? 0 : 2;
        return v <= 1 || (s[F + o] >= v && s[F + o + 1] >= v);
    }
    static int home(byte[] s) { return s[F] + s[F + 1] + s[F + 2] + s[F + 3]; }
    /**
     * Reads the last slot of pile i, so it is only meaningful for a non-empty pile; every caller
     * tests the length first.
     */
    static int top(byte[] s, int i) { return s[i * 20 + s[LEN + i] - 1]; }
    static boolean fitsOn(byte[] s, int c, int j) {
        if (s[LEN + j] == 0) return lev(c) == 12;
        int d = top(s, j);
        return lev(d) == lev(c) + 1 && red(d) != red(c);
    }
    /**
     * Scrambles a 64-bit value so that near inputs, such as SEED+2n for neighbouring deals, give
     * unrelated Random seeds, and so that hash() spreads its per-pile sums.
     */
    static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }
    /**
     * Pile hashes are summed, so states whose piles are only permuted share one hash; the hidden
     * count is mixed in, so the same cards with a different face-down split differ. States are
     * told apart only by this 64-bit value.
     */
    static long hash(byte[] s) {
        long h = 0;
        for (int i = 0; i < 7; i++) {            // the order of the piles does not matter
            long ph = s[HID + i] + 1;
            for (int k = 0; k < s[LEN + i]; k++) ph = ph * 0x9E3779B97F4A7C15L + s[i * 20 + k] + 7;
            h += mix(ph);
        }
        // The talon part takes in the split P and the turnover count, because the same card order
        // with another split or fewer turnovers left allows other moves.
        long th = s[P] * 131L + s[REC];
        for (int k = 0; k < s[TL]; k++) th = th * 0x9E3779B97F4A7C15L + s[TAL + k] + 3;
        return mix(h ^ mix(th + 0x1234567L));
    }

    /**
     * Offsets follow from 7 piles of 20 slots (LEN 140), then 7 lengths, 7 hidden counts and 24
     * talon slots (TAL 154, TL 178); twenty slots suffice because at most six face-down cards sit
     * under a run of at most 13.
     */
    static byte[] deal(int[] seat) {
        byte[] s = new byte[SIZE];
        // seat[i] is the card at deal position i, so each pile fills bottom first in deal order.
        for (int i = 0; i < 28; i++) { int k = kindOf(i) - 1; s[k * 20 + s[LEN + k]++] = (byte) seat[i]; }
        // Only the last card dealt to each pile starts face up.
        for (int k = 0; k < 7; k++) s[HID + k] = (byte) (s[LEN + k] - 1);
        for (int i = 0; i < 24; i++) s[TAL + i] = (byte) seat[28 + i];
        // Stock cards keep deal order, so TAL[23] = seat[51] is the stock top and is drawn first;
        // P = TL = 24 means the whole talon is stock and the waste is empty.
        s[TL] = 24; s[P] = 24;
        return s;
    }

    /** Depth-first search with move ordering and a table of states seen (with their move count). */
    static final class Solver {
        /**
         * path holds the tokens of the line being searched, with slack past MAX_MOVES because
         * safe-card moves and stock draws are appended before the bound is tested.
         */
        final int draw, recLimit;
        final int[] path = new int[MAX_MOVES + 64]; int plen;
        /**
         * One move list per search depth, so a child call cannot overwrite the list its parent is
         * still walking.
         */
        final int[][] buf = new int[MAX_MOVES + 2][400];
        /**
         * Open-addressed table of 131072 states seen, with the move count each was reached at; an
         * entry counts only while its stamp equals gen, so bumping gen empties the table without
         * clearing it.
         */
        final long[] keys = new long[1 << 17]; final int[] vals = new int[1 << 17], stamp = new int[1 << 17];
        int gen;
        /**
         * Once a win is found, bound is one less than its length; nodes and limit form the node
         * budget.
         */
        int[] best; int bound; long nodes, limit;

        Solver(boolean three) { draw = three ? 3 : 1; recLimit = three ? RECYCLES_3 : RECYCLES_1; }

        int[] solve(byte[] root) {
            // Every field is reset per deal, so one Solver serves deal after deal; the root is
            // cloned because dfs changes the state it is given in place.
            gen++; best = null; bound = MAX_MOVES; nodes = 0; limit = FIRST_NODES; plen = 0;
            dfs(root.clone(), 0);
            // Stays null when no win was found within the node budget.
            return best;
        }

        /** False if the state was already reached in no more moves; else remembers plen for it. */
        boolean fresh(long h) {
            // Uses bits 44 to 60 of the hash as the slot and probes linearly; a solve visits at
            // most 15000 nodes (FIRST_NODES plus MORE_NODES) and inserts at most once per node, so
            // most of the 131072 slots stay free.
            int i = (int) (h >>> 44) & (keys.length - 1);
            while (stamp[i] == gen && keys[i] != h) i = (i + 1) & (keys.length - 1);
            // A repeat reached in more moves than before is searched again, and its entry is
            // overwritten with the smaller count.
            if (stamp[i] == gen && vals[i] <= plen) return false;
            stamp[i] = gen; keys[i] = h; vals[i] = plen;
            return true;
        }

        /** No solution can be shorter: every card still has to go home, every stock card be drawn. */
        int lower(byte[] s) { return 52 - home(s) + (s[P] + draw - 1) / draw; }

        void dfs(byte[] s, int depth) {
            // Each call spends one node; once the budget is gone every pending move loop ends too,
            // since they test nodes against limit.
            if (++nodes > limit) return;
            // mark lets the safe-card moves made in this call be dropped from path when it
            // returns.
            int mark = plen;
            for (boolean again = true; again; ) {          // send safe cards home at once
                again = false;
                for (int i = 0; i < 7; i++)
                    if (s[LEN + i] > s[HID + i] && fitsHome(s, top(s, i)) && safe(s, top(s, i))) { toHome(s, i); again = true; }
                // The waste top is TAL[P] when P < TL; passing the current P and REC makes wasteTo
                // play it without any draw.
                if (s[P] < s[TL] && fitsHome(s, s[TAL + s[P]]) && safe(s, s[TAL + s[P]])) { wasteTo(s, s[P], s[REC], 7); again = true; }
            }
            if (home(s) == 52) {
                // bound becomes one less than this win, so the rest of the search only takes
                // strictly shorter lines.
                best = Arrays.copyOf(path, plen); bound = plen - 1;
                limit = Math.min(limit, nodes + MORE_NODES);   // then look a little for shorter
            } else if (plen + lower(s) <= bound && fresh(hash(s))) {
                int[] ms = buf[depth]; int n = moves(s, ms);
                // Ascending order puts the highest priority first, since the top bits hold 100
                // minus it; ties fall back on kind, then a, b and x, so the order is fixed.
                Arrays.sort(ms, 0, n);
                for (int k = 0; k < n && nodes <= limit; k++) {
                    // Fields: kind in bits 13-14, a in bits 8-12 (room for talon index 23), b in
                    // bits 5-7, x in bits 0-4.
                    int m = ms[k], kind = (m >> 13) & 3, a = (m >> 8) & 31, b = (m >> 5) & 7, x = m & 31;
                    // Each move works on a copy, so s is unchanged for the next sibling; plen is
                    // restored the same way.
                    byte[] c = s.clone();
                    int before = plen;
                    if (kind == 0) tabToTab(c, a, b, x);
                    else if (kind == 1) toHome(c, a);
                    else wasteTo(c, a, x, b);
                    // Tested again because a waste move may append several draw and turnover
                    // tokens.
                    if (plen + lower(c) <= bound) dfs(c, depth + 1);
                    plen = before;
                }
            }
            plen = mark;
        }

        /** Fills ms with moves, best first when sorted: (100 - priority) << 16 | kind << 13 | a << 8
         *  | b << 5 | x. kind 0: pile a -> pile b, x cards; 1: pile a -> home; 2: draw / turn over
         *  until talon[a] is the waste top (x = turnovers done by then), play it to pile b (7 home). */
        int moves(byte[] s, int[] ms) {
            int n = 0, firstEmpty = -1;
            // Scans downward so firstEmpty ends as the lowest empty pile; empty piles are
            // interchangeable (hash() ignores pile order), so kings only ever target that one.
            for (int j = 6; j >= 0; j--) if (s[LEN + j] == 0) firstEmpty = j;
            boolean kingWaits = false;                     // a king that could use an empty pile
            // A king counts when it is the lowest face-up card with cards face down under it, or
            // anywhere in the talon; a king already at a pile's bottom needs no empty pile.
            for (int i = 0; i < 7; i++) if (s[LEN + i] > s[HID + i] && s[HID + i] > 0 && lev(s[i * 20 + s[HID + i]]) == 12) kingWaits = true;
            for (int k = 0; k < s[TL]; k++) if (lev(s[TAL + k]) == 12) kingWaits = true;
            for (int i = 0; i < 7; i++) {
                int len = s[LEN + i], hid = s[HID + i];
                if (len == hid) continue;
                int bottom = s[i * 20 + hid];
                // Priority 100 when the card is the last face-up one over a face-down card, so the
                // move turns that card up; otherwise 70.
                if (fitsHome(s, top(s, i))) n = add(ms, n, len - 1 == hid && hid > 0 ? 100 : 70, 1, i, 7, 1);
                for (int j = 0; j < 7; j++) {
                    if (j == i) continue;
                    if (s[LEN + j] == 0) {                 // a king's run, to the first empty pile
                        // Moves only a king's run that leaves face-down cards to turn up (hid >
                        // 0), favouring piles with more of them: 55 + hid.
                        if (j == firstEmpty && lev(bottom) == 12 && hid > 0) n = add(ms, n, 55 + hid, 0, i, j, len - hid);
                        continue;
                    }
                    // The face-up run falls one level per slot from its bottom, so k is the slot
                    // of the card one level below d. Example: a nine (level 8) at hid 2 onto a
                    // seven (level 6) gives k = 2 + 8 - 5 = 5, the six three slots up.
                    int d = top(s, j), k = hid + lev(bottom) - (lev(d) - 1);
                    // A k outside the face-up run means no card fits; one colour test suffices
                    // because the run alternates. A whole run scores 90 + hid when it turns a card
                    // up, or 20 when it only empties the pile while a king waits; part of a run
                    // scores 50, and only when the card it uncovers can go home.
                    if (k < hid || k >= len || red(s[i * 20 + k]) == red(d)) continue;
                    // the whole face-up run (turns a card up, or empties the pile for a king),
                    // or part of it when the card it uncovers can go home
                    if (k == hid) { if (hid > 0 || kingWaits) n = add(ms, n, hid > 0 ? 90 + hid : 20, 0, i, j, len - k); }
                    else if (fitsHome(s, s[i * 20 + k - 1])) n = add(ms, n, 50, 0, i, j, len - k);
                }
            }
            // q walks the split down as draws would, cost counts the draw and turnover tokens
            // spent to get there, and turns caps the turnovers tried in this one scan.
            int q = s[P], rec = s[REC], cost = 0, turns = 0;
            while (true) {                                 // every waste top the stock can bring up
                if (q < s[TL]) {
                    int c = s[TAL + q];
                    // The current waste top scores 80 home and 60 onto a pile; a deeper card loses
                    // one point per token it costs (40 - cost, 30 - cost). x carries the turnover
                    // count so wasteTo replays the same path.
                    if (fitsHome(s, c)) n = add(ms, n, cost == 0 ? 80 : 40 - cost, 2, q, 7, rec);
                    for (int j = 0; j < 7; j++)
                        if ((s[LEN + j] > 0 || j == firstEmpty) && fitsOn(s, c, j)) n = add(ms, n, cost == 0 ? 60 : 30 - cost, 2, q, j, rec);
                }
                // At an empty stock the waste is turned over only within recLimit; draw one has
                // recLimit 0, so its scan ends after one pass.
                if (q == 0) {
                    if (rec >= recLimit || s[TL] == 0 || ++turns > 2) break;
                    q = s[TL]; rec++;
                } else q -= Math.min(draw, q);
                // Stops once the draws alone, plus one move per card not yet home, would pass the
                // bound.
                if (plen + ++cost + 52 - home(s) > bound) break;
            }
            return n;
        }

        static int add(int[] ms, int n, int prio, int kind, int a, int b, int x) {
            // Priorities below 0 for deep stock cards count as 0, so the field stays 0 to 100
            // above the 16 bits of move data.
            ms[n] = (100 - Math.max(0, prio)) << 16 | kind << 13 | a << 8 | b << 5 | x;
            return n + 1;
        }

        void tabToTab(byte[] s, int i, int j, int n) {
            // Copies the top n cards in order onto pile j, bottom of the run first.
            for (int k = s[LEN + i] - n; k < s[LEN + i]; k++) s[j * 20 + s[LEN + j]++] = s[i * 20 + k];
            s[LEN + i] -= n;
            // When only face-down cards remain, the top one turns up; an emptied pile keeps HID 0.
            if (s[LEN + i] == s[HID + i] && s[HID + i] > 0) s[HID + i]--;
            // Token toCol*14 + fromCol with piles numbered from 1: pile index 2 to index 4 gives
            // 5*14 + 3 = 73.
            path[plen++] = (j + 1) * 14 + (i + 1);
        }

        void toHome(byte[] s, int i) {
            int c = s[i * 20 + --s[LEN + i]];
            s[F + suit(c)]++;
            if (s[LEN + i] == s[HID + i] && s[HID + i] > 0) s[HID + i]--;
            // Foundation columns are 10+suit: a heart (suit 3) from pile index 0 gives 13*14 + 1 =
            // 183.
            path[plen++] = (10 + suit(c)) * 14 + (i + 1);
        }

        /** Draw / turn over until talon[q] is the waste top, then play it to pile b (7 = home). */
        void wasteTo(byte[] s, int q, int rec, int b) {
            // Each turnover records waste to stock (8*14 + 9 = 121) and each draw stock to waste
            // (9*14 + 8 = 134), the tokens replay() expects, until split and turnover count match
            // what moves() saw.
            while (s[P] != q || s[REC] != rec) {
                if (s[P] == 0) { s[P] = s[TL]; s[REC]++; path[plen++] = 8 * 14 + 9; }
                else { s[P] -= Math.min(draw, s[P]); path[plen++] = 9 * 14 + 8; }
            }
            int c = s[TAL + q];
            // Removes the card by shifting the waste cards below it down one slot; P stays q, so
            // the next waste card becomes the top.
            System.arraycopy(s, TAL + q + 1, s, TAL + q, s[TL] - q - 1);
            s[TL]--;
            if (b == 7) { s[F + suit(c)]++; path[plen++] = (10 + suit(c)) * 14 + 9; }
            else { s[b * 20 + s[LEN + b]++] = (byte) c; path[plen++] = (b + 1) * 14 + 9; }
        }
    }

    // ---------------------------------------------------------------- replay check
    /**
     * Mirror of Solver.resolveSolution (Solver.java 237-401) over Deck.resetDeck (1906-1944) and
     * Deck.moveCards (1156-1285) with identity foundation order, plus a legality check of each move
     * against the game's own rules. Returns the number of moves, or -1 if the board fails.
     */
    static int replay(byte[] data, boolean three) {
        int[] seat = new int[52]; boolean[] used = new boolean[52];
        // Rejects a board whose first 52 bytes are not a permutation of 0..51.
        for (int i = 0; i < 52; i++) { seat[i] = data[i] & 0xff; if (seat[i] > 51 || used[seat[i]]) return -1; used[seat[i]] = true; }
        // Columns use the token numbering: 1-7 piles, 8 stock, 9 waste, 10-13 foundations; they
        // hold deal positions, and seat maps a position to its card.
        int[][] grid = new int[14][52]; int[] hidden = new int[14], exposed = new int[14];
        for (int[] r : grid) Arrays.fill(r, -1);
        // Positions 0-27 fill the piles in deal order and 28-51 the stock, so position 51 is the
        // stock top.
        for (int c = 0; c < 52; c++) { int k = kindOf(c); grid[k][hidden[k]++] = c; }
        // Each pile's last card starts face up.
        for (int i = 1; i <= 7; i++) { hidden[i]--; exposed[i]++; }
        int moves = 0, turns = 0;
        // Tokens are never 0, since fromCol is always 1 to 9, so a zero byte can only mark the
        // end.
        for (int m = 52; m < DECK_BYTES - 1; m++) {
            int token = data[m] & 0xff, fromCol = token % 14, toCol = token / 14;
            if (fromCol == 0) break;
            moves++;
            int amt = 1; boolean turnUp;
            // A draw takes three cards, or fewer when fewer are left: with 2 in the stock, 2.
            if (fromCol == 8) { amt = three ? 3 : 1; if (amt > hidden[8]) amt = hidden[8]; }
            if (fromCol == 9 && toCol == 8) amt = exposed[9];
            else if (fromCol == 9) amt = 1;
            // For a pile-to-pile move amt first holds a position, then the count: target top an
            // eight (level 7) over source top a five (level 4) gives 3, the seven, six and five;
            // onto an empty pile the whole face-up run moves.
            if (fromCol >= 1 && fromCol <= 7) {
                if (toCol >= 1 && toCol <= 7) {
                    amt = hidden[fromCol] + exposed[fromCol] - 1;
                    if (amt < 0) return -1;
                    amt = grid[fromCol][amt];
                    if (hidden[toCol] + exposed[toCol] > 0) {
                        int toCard = grid[toCol][hidden[toCol] + exposed[toCol] - 1];
                        if (amt < 0 || amt > 51 || toCard < 0 || toCard > 51) return -1;   // getCard null
                        amt = lev(seat[toCard]) - lev(seat[amt]);
                    } else amt = exposed[fromCol];
                }
                // A card turns up when the move takes every face-up card from a pile that still
                // has face-down cards.
                turnUp = amt == exposed[fromCol] && hidden[fromCol] > 0;
            } else turnUp = false;

            // ---- legality (the replay itself checks none of this)
            int top = hidden[fromCol] + exposed[fromCol] - 1;
            // A draw must go to the waste; a turnover needs an empty stock, a non-empty waste and
            // a turnover still allowed: none for draw one, two for draw three.
            if (fromCol == 8) { if (toCol != 9 || amt < 1) return -1; }
            else if (fromCol == 9 && toCol == 8) { if (hidden[8] != 0 || amt < 1 || ++turns > (three ? RECYCLES_3 : RECYCLES_1)) return -1; }
            else if ((fromCol >= 1 && fromCol <= 7) || fromCol == 9) {
                // amt must lie within the face-up cards; c is the lowest card moved.
                if (amt < 1 || amt > exposed[fromCol]) return -1;
                int c = seat[grid[fromCol][top - amt + 1]];
                // A foundation takes one card of its suit at the level equal to its card count.
                if (toCol >= 10 && toCol <= 13) { if (amt != 1 || suit(c) != toCol - 10 || lev(c) != exposed[toCol]) return -1; }
                else if (toCol >= 1 && toCol <= 7) {
                    int dn = hidden[toCol] + exposed[toCol];
                    if (dn == 0) { if (lev(c) != 12) return -1; }
                    else { int d = seat[grid[toCol][dn - 1]]; if (lev(d) != lev(c) + 1 || red(d) == red(c)) return -1; }
                } else return -1;
            } else return -1;

            // ---- Deck.moveCards(s, fromCol, toCol, amt, turnUp, ..., doNotRecordOrSound = true)
            if (fromCol == 8 && toCol == 9) {
                // Cards move one by one from stock top to waste, so three drawn cards land in
                // reverse order.
                for (int i = 0; i < amt; i++) { hidden[8]--; grid[9][exposed[9]] = grid[8][hidden[8]]; exposed[9]++; }
                continue;
            }
            if (fromCol == 9 && toCol == 8) {
                // Reverses the waste into the stock, so the card drawn first on the last pass is
                // drawn first again.
                for (int i = 0; i < exposed[9]; i++) grid[8][i] = grid[9][exposed[9] - 1 - i];
                hidden[8] = exposed[9]; exposed[9] = 0;
                continue;
            }
            // A foundation's exposed count is its card count, which the level check above relies
            // on.
            if (toCol >= 10 && toCol <= 13) {
                exposed[fromCol]--;
                grid[toCol][exposed[toCol]] = grid[fromCol][hidden[fromCol] + exposed[fromCol]];
                exposed[toCol]++;
                if (turnUp) { hidden[fromCol]--; exposed[fromCol]++; }
            }
            if (toCol >= 1 && toCol <= 7) {
                // moveFromStart is the 1-based place, among the face-up cards, of the first card
                // moved: 4 face up and amt 2 gives 3, so cards 3 and 4 move and 2 stay.
                int targetCardCount = exposed[toCol], moveFromStart = exposed[fromCol] - amt + 1;
                exposed[toCol] += exposed[fromCol] - moveFromStart + 1;
                for (int i = 0; i < exposed[fromCol] - moveFromStart + 1; i++)
                    grid[toCol][hidden[toCol] + targetCardCount + i] = grid[fromCol][hidden[fromCol] + moveFromStart - 1 + i];
                exposed[fromCol] = moveFromStart - 1;
                if (turnUp) { hidden[fromCol]--; exposed[fromCol]++; }
            }
        }
        // A board passes only if each foundation holds exactly ace to king of its own suit, in
        // order.
        for (int s = 0; s < 4; s++) {
            if (exposed[10 + s] != 13 || hidden[10 + s] != 0) return -1;
            for (int v = 0; v < 13; v++) if (seat[grid[10 + s][v]] != s * 13 + v) return -1;
        }
        return moves;
    }

    // ---------------------------------------------------------------- driver
    /** Deals deal number n of a mode and tries to solve it; returns the 192-byte board or null. */
    static byte[] board(boolean three, long n) {
        int[] seat = new int[52];
        for (int i = 0; i < 52; i++) seat[i] = i;
        Random r = new Random(mix(SEED + 2 * n + (three ? 1 : 0)));
        // Fisher-Yates shuffle; the seed depends only on n and the mode, so any thread deals the
        // same cards.
        for (int i = 51; i > 0; i--) { int k = r.nextInt(i + 1), x = seat[k]; seat[k] = seat[i]; seat[i] = x; }
        int[] best = SOLVERS.get()[three ? 1 : 0].solve(deal(seat));
        // Keeps the move list inside bytes 52 to 190.
        if (best == null || best.length > MAX_MOVES) return null;
        byte[] data = new byte[DECK_BYTES];
        for (int i = 0; i < 52; i++) data[i] = (byte) seat[i];
        // Unused move bytes stay 0, which ends the list.
        for (int i = 0; i < best.length; i++) data[52 + i] = (byte) best[i];
        int moves = best.length;
        // Example: a draw-one win in 110 moves stores 3 * (110 - 104) = 18; the largest value, 3 *
        // (139 - 103) = 108, fits a byte.
        data[DECK_BYTES - 1] = (byte) (3 * Math.max(0, moves - BASE[three ? 1 : 0]));
        // Kept only when the replay, which stops at the first zero byte, counts exactly the
        // solver's moves and ends with every card home.
        if (replay(data, three) == moves) return data;
        REJECTED.incrementAndGet();                  // never seen; would mean a solver bug
        return null;
    }

    public static void main(String[] args) throws Exception {
        String out = args.length > 0 ? args[0] : "src/main/assets/solitaire3d.db";
        ExecutorService pool = Executors.newFixedThreadPool(Math.max(1, Runtime.getRuntime().availableProcessors()));
        List<byte[]> rows = new ArrayList<>(); List<String> keys = new ArrayList<>();
        // Draw one runs first, so v1 keys and rows come before v3 ones and get the lower _id
        // values.
        for (boolean three : new boolean[]{false, true}) {
            List<byte[]> kept = new ArrayList<>();
            long n = 0, tried = 0;
            while (kept.size() < DEALS) {
                List<Future<byte[]>> batch = new ArrayList<>();
                // Deals are numbered across batches of 200 without gaps; each task captures its
                // own number dn.
                for (int b = 0; b < 200; b++) { final long dn = n++; batch.add(pool.submit(() -> board(three, dn))); }
                for (Future<byte[]> fu : batch) {   // taken in deal order: reproducible
                    byte[] d = fu.get(); tried++;
                    // Wins past the 2800th in the final batch are dropped, so the kept set is the
                    // first 2800 wins in deal order.
                    if (d != null && kept.size() < DEALS) kept.add(d);
                }
                // tried grows by 200 per batch, so this reports every 25 batches (5000 deals) and
                // at the end.
                if (tried % 5000 == 0 || kept.size() == DEALS)
                    System.err.printf("draw %d: %d kept of %d dealt%n", three ? 3 : 1, kept.size(), tried);
            }
            int[] bands = new int[5]; int[] hist = new int[256];
            for (int i = 0; i < DEALS; i++) {
                byte[] d = kept.get(i); int b = d[DECK_BYTES - 1] & 0xff; hist[b]++;
                // Bytes are multiples of 3, so the easy, medium and hard bands hold 3, 6-9 and
                // 12-27, and expert 30 up.
                bands[b == 0 ? 0 : b <= 4 ? 1 : b <= 11 ? 2 : b <= 28 ? 3 : 4]++;
                keys.add("v" + (three ? 3 : 1) + "_" + i); rows.add(d);
            }
            System.err.printf("draw %d bands: byte 0 %d, easy 1-4 %d, medium 5-11 %d, hard 12-28 %d, expert 29+ %d%n",
                    three ? 3 : 1, bands[0], bands[1], bands[2], bands[3], bands[4]);
            StringBuilder sb = new StringBuilder("  difficulty bytes:");
            for (int b = 0; b < 256; b++) if (hist[b] > 0) sb.append(' ').append(b).append('x').append(hist[b]);
            System.err.println(sb);
        }
        // Every future has been read by now, so the pool has no work left.
        pool.shutdown();
        System.err.println("solutions failing the replay check: " + REJECTED.get());
        writeDb(out, keys, rows);
        System.err.println("wrote " + out + " (" + new File(out).length() + " bytes)");
    }

    /**
     * Removes any old output, stores one row per input line with _id numbered from 1, builds the
     * key index after the inserts, then compacts the file.
     */
    static final String PY = String.join("\n",
            "import sqlite3, sys, os",
            "out = sys.argv[1]",
            "if os.path.exists(out): os.remove(out)",
            "db = sqlite3.connect(out)",
            "db.execute('CREATE TABLE solutions (_id INTEGER PRIMARY KEY, key TEXT, data BLOB)')",
            "rows = [(i + 1, l.split()[0], bytes.fromhex(l.split()[1])) for i, l in enumerate(sys.stdin)]",
            "db.executemany('INSERT INTO solutions VALUES (?, ?, ?)', rows)",
            "db.execute('CREATE INDEX solutions_key ON solutions (key)')",
            "db.commit(); db.execute('VACUUM'); db.close()", "");

    static void writeDb(String out, List<String> keys, List<byte[]> rows) throws Exception {
        File py = File.createTempFile("soldb", ".py"); py.deleteOnExit();
        // The script goes to a temporary file removed when the JVM exits.
        try (Writer w = new FileWriter(py)) { w.write(PY); }
        // Python's output and errors are merged and passed through to this console.
        Process pr = new ProcessBuilder("python3", py.getPath(), out).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
        try (PrintWriter w = new PrintWriter(new OutputStreamWriter(pr.getOutputStream()))) {
            // One line per row: key, a space, the blob in hex; keys hold no spaces, so split() in
            // the script parses them.
            for (int i = 0; i < rows.size(); i++) w.println(keys.get(i) + " " + HexFormat.of().formatHex(rows.get(i)));
        }
        // Closing stdin above ends the script's read loop, so waitFor returns; a nonzero exit
        // throws.
        if (pr.waitFor() != 0) throw new IOException("python3 sqlite3 writer failed");
    }
}
