/*
 * SolutionsGenerator: builds src/main/assets/solitaire3d.db, the "winnable deals" database.
 *
 * Run from the repository root:   java tools/SolutionsGenerator.java [output.db]
 * (Java 17 single-file program; the SQLite file is written through python3's sqlite3 module,
 * which must be on the PATH.)  The run is reproducible: deals come from java.util.Random with
 * fixed seeds and every search is bounded by a node count, never by time.
 *
 * Per draw mode (v1 = draw one, v3 = draw three) it deals seeded random shuffles in order, solves
 * each with a bounded depth-first search and keeps the first 2800 deals solved, as keys
 * v<mode>_0 .. v<mode>_2799.  Table: solutions(_id INTEGER PRIMARY KEY, key TEXT, data BLOB), one
 * index on key, user_version 0.  Blob (192 bytes): 0-51 card seat (suit*13+level, suits s c d h)
 * at deal position i (0-27 tableau row by row over piles 7..1, 28-51 stock, 51 drawn first);
 * 52-190 moves, token = toCol*14+fromCol (1-7 tableau, 8 stock, 9 waste, 10+suit foundation),
 * a 0 byte ends the list; 191 difficulty.
 *
 * Every solution obeys the game's stricter (Vegas) stock rules too, so the deal is winnable in
 * every scoring mode: draw one never turns the waste over (one pass), draw three turns it over at
 * most twice (MoveHistory.allowsUndo).  Only kings (with their runs) go to an empty pile; no card
 * is taken back off a foundation.  Before a board is kept, its encoded bytes are replayed by
 * replay(), a line-by-line mirror of Solver.resolveSolution + Deck.resetDeck/moveCards (identity
 * foundation order, which is what sortBases with the default baseOrder {0,1,2,3} gives), with a
 * legality check of each move; the board is kept only if all 52 cards end on their foundations.
 *
 * Difficulty rule (byte 191, the game adds 50 and bands the sum):
 *     byte = max(0, moves - BASE) * 3 / 2      moves = number of move tokens in the solution,
 *     BASE = 108 for draw one, 100 for draw three.
 * A solution the search found short (<= BASE moves) is "easy" (byte 0, the only value easy mode
 * accepts on a fresh install); longer ones climb through medium (5-11), hard (12-28) and expert
 * (>= 29).  Searches stop improving a solution after a fixed node budget, so the move count is
 * close to, but not always, the shortest.
 */
import java.io.*;
import java.util.*;
import java.util.concurrent.*;

public class SolutionsGenerator {
    static final int DEALS = 2800, MAX_MOVES = 139, DECK_BYTES = 192;
    static final long SEED = 0x5EED_3D50L;
    static final int FIRST_NODES = 40_000, MORE_NODES = 15_000;   // search budgets per deal
    static final int[] BASE = {108, 100};                          // difficulty base: draw one, three

    static int lev(int c) { return c % 13; }
    static int suit(int c) { return c / 13; }
    static boolean red(int c) { return c >= 26; }

    /** Deal position -> tableau pile (1..7) or 8 for the stock: Actor.kindOf. */
    static int kindOf(int i) {
        if (i >= 28) return 8;
        int row = 0, start = 0;
        while (i >= start + 7 - row) { start += 7 - row; row++; }   // rows of 7, 6, ..., 1 cards
        return 7 - (i - start);
    }

    // ---------------------------------------------------------------- search state
    static final class St {
        int[][] t = new int[7][20]; int[] len = new int[7], hid = new int[7];
        int[] talon = new int[24]; int tl, p, rec;   // talon = stock bottom..top + waste top..bottom
        int[] f = new int[4];                          // p = stock size, talon[p] = waste top
        St copy() {
            St s = new St();
            for (int i = 0; i < 7; i++) { s.t[i] = t[i].clone(); }
            s.len = len.clone(); s.hid = hid.clone(); s.talon = talon.clone();
            s.tl = tl; s.p = p; s.rec = rec; s.f = f.clone();
            return s;
        }
        int home() { return f[0] + f[1] + f[2] + f[3]; }
        boolean fitsHome(int c) { return f[suit(c)] == lev(c); }
        boolean fitsOn(int c, int j) {
            if (len[j] == 0) return lev(c) == 12;
            int d = t[j][len[j] - 1];
            return lev(d) == lev(c) + 1 && red(d) != red(c);
        }
        boolean safe(int c) {           // nothing can ever need c in the tableau any more
            int v = lev(c);
            if (v <= 1) return true;
            int o = red(c) ? 0 : 2;
            return f[o] >= v && f[o + 1] >= v;
        }
        long hash() {
            long h = 0;
            for (int i = 0; i < 7; i++) {
                long ph = hid[i] + 1;
                for (int k = 0; k < len[i]; k++) ph = ph * 0x9E3779B97F4A7C15L + t[i][k] + 7;
                h += mix(ph);            // pile order does not matter
            }
            long th = p * 131L + rec;
            for (int k = 0; k < tl; k++) th = th * 0x9E3779B97F4A7C15L + talon[k] + 3;
            return mix(h ^ mix(th + 0x1234567L));
        }
    }

    static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    // ---------------------------------------------------------------- solver
    static final class Solver {
        final boolean three; final int recLimit, draw;
        final HashMap<Long, Integer> seen = new HashMap<>();
        final int[] path = new int[400]; int plen;
        int[] best; int bound = MAX_MOVES; long nodes, limit = FIRST_NODES;

        Solver(boolean three) { this.three = three; draw = three ? 3 : 1; recLimit = three ? 2 : 0; }

        int lower(St s) { return 52 - s.home() + (three ? (s.p + 2) / 3 : s.p); }

        // move: kind 0 = tableau pile a -> tableau b (count n), 1 = pile a -> foundation,
        //       2 = stock to waste position q (draws/recycles cost), then waste top -> b (b<7 pile, 7 home)
        void dfs(St s) {
            if (++nodes > limit) return;
            int mark = plen;
            // forced safe moves to the foundations
            for (boolean again = true; again; ) {
                again = false;
                for (int i = 0; i < 7; i++)
                    if (s.len[i] > s.hid[i]) {
                        int c = s.t[i][s.len[i] - 1];
                        if (s.fitsHome(c) && s.safe(c)) { toHome(s, i); again = true; }
                    }
                if (s.p < s.tl) {
                    int c = s.talon[s.p];
                    if (s.fitsHome(c) && s.safe(c)) { wasteTo(s, s.p, s.rec, 0, 7); again = true; }
                }
            }
            if (s.home() == 52) {
                if (plen <= bound) { best = Arrays.copyOf(path, plen); bound = plen - 1; limit = Math.min(limit, nodes + MORE_NODES); }
                plen = mark; return;
            }
            if (plen + lower(s) > bound) { plen = mark; return; }
            long h = s.hash();
            Integer g = seen.get(h);
            if (g != null && g <= plen) { plen = mark; return; }
            seen.put(h, plen);

            ArrayList<int[]> moves = new ArrayList<>();   // {priority, kind, a, b, n/q, cost, rec}
            int firstEmpty = -1;
            for (int j = 0; j < 7; j++) if (s.len[j] == 0) { firstEmpty = j; break; }
            for (int i = 0; i < 7; i++) {
                if (s.len[i] == s.hid[i]) continue;
                int top = s.t[i][s.len[i] - 1], bottom = s.t[i][s.hid[i]];
                if (s.fitsHome(top)) {
                    boolean flips = s.len[i] - 1 == s.hid[i] && s.hid[i] > 0;
                    moves.add(new int[]{flips ? 100 : 70, 1, i, 0, 1, 0, 0});
                }
                for (int j = 0; j < 7; j++) {
                    if (j == i) continue;
                    if (s.len[j] == 0) {
                        if (j == firstEmpty && lev(bottom) == 12 && s.hid[i] > 0)
                            moves.add(new int[]{55 + s.hid[i], 0, i, j, s.len[i] - s.hid[i], 0, 0});
                        continue;
                    }
                    int d = s.t[j][s.len[j] - 1];
                    int want = lev(d) - 1, k = s.hid[i] + lev(bottom) - want;
                    if (want < 0 || k < s.hid[i] || k >= s.len[i] || red(s.t[i][k]) == red(d)) continue;
                    int n = s.len[i] - k;
                    if (k == s.hid[i]) moves.add(new int[]{s.hid[i] > 0 ? 90 + s.hid[i] : 20, 0, i, j, n, 0, 0});
                    else if (s.fitsHome(s.t[i][k - 1])) moves.add(new int[]{50, 0, i, j, n, 0, 0});
                }
            }
            // every waste top the stock can reach: position q after 'cost' draws/turnovers
            int q = s.p, rec = s.rec, cost = 0, turns = 0;
            while (true) {
                if (q < s.tl) {
                    int c = s.talon[q];
                    if (s.fitsHome(c)) moves.add(new int[]{cost == 0 ? 80 : 40 - cost, 2, q, 7, 0, cost, rec});
                    for (int j = 0; j < 7; j++)
                        if ((s.len[j] > 0 || j == firstEmpty) && s.fitsOn(c, j))
                            moves.add(new int[]{cost == 0 ? 60 : 30 - cost, 2, q, j, 0, cost, rec});
                }
                if (q == 0) {
                    if (rec >= recLimit || s.tl == 0 || ++turns > 2) break;
                    q = s.tl; rec++; cost++;
                } else { q -= Math.min(draw, q); cost++; }
                if (plen + cost + 52 - s.home() > bound) break;   // too dear to play anything
            }
            moves.sort((x, y) -> y[0] - x[0]);
            for (int[] m : moves) {
                if (nodes > limit) break;
                St c = s.copy();
                int before = plen;
                if (m[1] == 0) tabToTab(c, m[2], m[3], m[4]);
                else if (m[1] == 1) toHome(c, m[2]);
                else { if (plen + m[5] + 1 > bound) continue; wasteTo(c, m[2], m[6], m[5], m[3]); }
                dfs(c);
                plen = before;
            }
            plen = mark;
        }

        void tabToTab(St s, int i, int j, int n) {
            for (int k = s.len[i] - n; k < s.len[i]; k++) s.t[j][s.len[j]++] = s.t[i][k];
            s.len[i] -= n;
            if (s.len[i] == s.hid[i] && s.hid[i] > 0) s.hid[i]--;
            path[plen++] = (j + 1) * 14 + (i + 1);
        }

        void toHome(St s, int i) {
            int c = s.t[i][--s.len[i]];
            s.f[suit(c)]++;
            if (s.len[i] == s.hid[i] && s.hid[i] > 0) s.hid[i]--;
            path[plen++] = (10 + suit(c)) * 14 + (i + 1);
        }

        /** Draw / turn over until talon[q] is the waste top, then play it to pile b (7 = home). */
        void wasteTo(St s, int q, int rec, int cost, int b) {
            while (s.p != q || s.rec != rec) {
                if (s.p == 0) { s.p = s.tl; s.rec++; path[plen++] = 8 * 14 + 9; }
                else { s.p -= Math.min(draw, s.p); path[plen++] = 9 * 14 + 8; }
            }
            int c = s.talon[q];
            System.arraycopy(s.talon, q + 1, s.talon, q, s.tl - q - 1);
            s.tl--;
            if (b == 7) { s.f[suit(c)]++; path[plen++] = (10 + suit(c)) * 14 + 9; }
            else { s.t[b][s.len[b]++] = c; path[plen++] = (b + 1) * 14 + 9; }
        }
    }

    static St deal(int[] seat) {
        St s = new St();
        for (int i = 0; i < 28; i++) { int k = kindOf(i) - 1; s.t[k][s.len[k]++] = seat[i]; }
        for (int k = 0; k < 7; k++) s.hid[k] = s.len[k] - 1;
        for (int i = 0; i < 24; i++) s.talon[i] = seat[28 + i];
        s.tl = 24; s.p = 24;
        return s;
    }

    // ---------------------------------------------------------------- replay check
    /**
     * Mirror of Solver.resolveSolution (Solver.java 237-401) over Deck.resetDeck (1906-1944) and
     * Deck.moveCards (1156-1285) with identity foundation order, plus a legality check of each move
     * against the game's own rules. Returns the number of moves, or -1 if the board fails.
     */
    static int replay(byte[] data, boolean three) {
        int[] seat = new int[52]; boolean[] used = new boolean[52];
        for (int i = 0; i < 52; i++) { seat[i] = data[i] & 0xff; if (seat[i] > 51 || used[seat[i]]) return -1; used[seat[i]] = true; }
        int[][] grid = new int[14][52]; int[] hidden = new int[14], exposed = new int[14];
        for (int[] r : grid) Arrays.fill(r, -1);
        for (int c = 0; c < 52; c++) { int k = kindOf(c); grid[k][hidden[k]++] = c; }
        for (int i = 1; i <= 7; i++) { hidden[i]--; exposed[i]++; }
        int moves = 0, turns = 0;
        for (int m = 52; m < DECK_BYTES - 1; m++) {
            int token = data[m] & 0xff, fromCol = token % 14, toCol = token / 14;
            if (fromCol == 0) break;
            moves++;
            int amt = 1; boolean turnUp;
            if (fromCol == 8) { amt = three ? 3 : 1; if (amt > hidden[8]) amt = hidden[8]; }
            if (fromCol == 9 && toCol == 8) amt = exposed[9];
            else if (fromCol == 9) amt = 1;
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
                turnUp = amt == exposed[fromCol] && hidden[fromCol] > 0;
            } else turnUp = false;

            // ---- legality (the replay itself checks none of this)
            int top = hidden[fromCol] + exposed[fromCol] - 1;
            if (fromCol == 8) { if (toCol != 9 || amt < 1) return -1; }
            else if (fromCol == 9 && toCol == 8) { if (hidden[8] != 0 || amt < 1 || ++turns > (three ? 2 : 0)) return -1; }
            else if ((fromCol >= 1 && fromCol <= 7) || fromCol == 9) {
                if (amt < 1 || amt > exposed[fromCol]) return -1;
                int c = seat[grid[fromCol][top - amt + 1]];
                if (toCol >= 10 && toCol <= 13) { if (amt != 1 || suit(c) != toCol - 10 || lev(c) != exposed[toCol]) return -1; }
                else if (toCol >= 1 && toCol <= 7) {
                    int dn = hidden[toCol] + exposed[toCol];
                    if (dn == 0) { if (lev(c) != 12) return -1; }
                    else { int d = seat[grid[toCol][dn - 1]]; if (lev(d) != lev(c) + 1 || red(d) == red(c)) return -1; }
                } else return -1;
            } else return -1;

            // ---- Deck.moveCards(s, fromCol, toCol, amt, turnUp, ..., doNotRecordOrSound = true)
            if (fromCol == 8 && toCol == 9) {
                for (int i = 0; i < amt; i++) { hidden[8]--; grid[9][exposed[9]] = grid[8][hidden[8]]; exposed[9]++; }
                continue;
            }
            if (fromCol == 9 && toCol == 8) {
                for (int i = 0; i < exposed[9]; i++) grid[8][i] = grid[9][exposed[9] - 1 - i];
                hidden[8] = exposed[9]; exposed[9] = 0;
                continue;
            }
            if (toCol >= 10 && toCol <= 13) {
                exposed[fromCol]--;
                grid[toCol][exposed[toCol]] = grid[fromCol][hidden[fromCol] + exposed[fromCol]];
                exposed[toCol]++;
                if (turnUp) { hidden[fromCol]--; exposed[fromCol]++; }
            }
            if (toCol >= 1 && toCol <= 7) {
                int targetCardCount = exposed[toCol], moveFromStart = exposed[fromCol] - amt + 1;
                exposed[toCol] += exposed[fromCol] - moveFromStart + 1;
                for (int i = 0; i < exposed[fromCol] - moveFromStart + 1; i++)
                    grid[toCol][hidden[toCol] + targetCardCount + i] = grid[fromCol][hidden[fromCol] + moveFromStart - 1 + i];
                exposed[fromCol] = moveFromStart - 1;
                if (turnUp) { hidden[fromCol]--; exposed[fromCol]++; }
            }
        }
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
        Random r = new Random(SEED * 31 + (three ? 1_000_003L : 0) + n * 7919L);
        for (int i = 51; i > 0; i--) { int k = r.nextInt(i + 1), x = seat[k]; seat[k] = seat[i]; seat[i] = x; }
        Solver sv = new Solver(three);
        sv.dfs(deal(seat));
        if (sv.best == null || sv.best.length > MAX_MOVES) return null;
        byte[] data = new byte[DECK_BYTES];
        for (int i = 0; i < 52; i++) data[i] = (byte) seat[i];
        for (int i = 0; i < sv.best.length; i++) data[52 + i] = (byte) sv.best[i];
        int moves = sv.best.length;
        data[DECK_BYTES - 1] = (byte) Math.min(255, Math.max(0, moves - BASE[three ? 1 : 0]) * 3 / 2);
        return replay(data, three) == moves ? data : null;
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 1 && args[0].equals("--stats")) { stats(Integer.parseInt(args[1])); return; }
        String out = args.length > 0 ? args[0] : "src/main/assets/solitaire3d.db";
        ExecutorService pool = Executors.newFixedThreadPool(Math.max(1, Runtime.getRuntime().availableProcessors()));
        List<byte[]> rows = new ArrayList<>(); List<String> keys = new ArrayList<>();
        for (boolean three : new boolean[]{false, true}) {
            List<byte[]> kept = new ArrayList<>();
            long n = 0, tried = 0;
            while (kept.size() < DEALS) {
                List<Future<byte[]>> batch = new ArrayList<>();
                for (int b = 0; b < 200; b++) { final long dn = n++; batch.add(pool.submit(() -> board(three, dn))); }
                for (Future<byte[]> fu : batch) {   // taken in deal order: reproducible
                    byte[] d = fu.get(); tried++;
                    if (d != null && kept.size() < DEALS) kept.add(d);
                }
                System.err.printf("draw %d: %d kept of %d dealt%n", three ? 3 : 1, kept.size(), tried);
            }
            int[] bands = new int[5]; int[] hist = new int[256];
            for (int i = 0; i < DEALS; i++) {
                byte[] d = kept.get(i); int b = d[DECK_BYTES - 1] & 0xff; hist[b]++;
                bands[b == 0 ? 0 : b <= 4 ? 1 : b <= 11 ? 2 : b <= 28 ? 3 : 4]++;
                keys.add("v" + (three ? 3 : 1) + "_" + i); rows.add(d);
            }
            System.err.printf("draw %d bands: byte0 %d, easy(1-4) %d, medium %d, hard %d, expert %d%n",
                    three ? 3 : 1, bands[0], bands[1], bands[2], bands[3], bands[4]);
        }
        pool.shutdown();
        writeDb(out, keys, rows);
        System.err.println("wrote " + out + " (" + new File(out).length() + " bytes)");
    }

    static void stats(int n) throws Exception {
        int[] a = {0,7,13,18,22,25,27}; // check kindOf vs Actor table
        int[][] tbl = {{0,7,13,18,22,25,27},{1,8,14,19,23,26},{2,9,15,20,24},{3,10,16,21},{4,11,17},{5,12},{6}};
        for (int k = 0; k < 7; k++) for (int i : tbl[k]) if (kindOf(i) != 7 - k) throw new Error("kindOf " + i);
        ExecutorService pool = Executors.newFixedThreadPool(2);
        for (boolean three : new boolean[]{false, true}) {
            long t0 = System.currentTimeMillis();
            List<Future<byte[]>> fs = new ArrayList<>();
            for (int i = 0; i < n; i++) { final long dn = i; fs.add(pool.submit(() -> board(three, dn))); }
            int ok = 0; int[] h = new int[200];
            for (Future<byte[]> f : fs) { byte[] d = f.get(); if (d != null) { ok++; h[replay(d, three)]++; } }
            System.out.printf("draw %d: %d/%d solved in %d ms%n", three ? 3 : 1, ok, n, System.currentTimeMillis() - t0);
            int cum = 0;
            for (int i = 0; i < 200; i++) if (h[i] > 0) { cum += h[i]; System.out.printf("%d:%d(%.0f%%) ", i, h[i], 100.0 * cum / ok); }
            System.out.println();
        }
        pool.shutdown();
    }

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
        try (Writer w = new FileWriter(py)) { w.write(PY); }
        Process pr = new ProcessBuilder("python3", py.getPath(), out).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
        try (PrintWriter w = new PrintWriter(new OutputStreamWriter(pr.getOutputStream()))) {
            for (int i = 0; i < rows.size(); i++) w.println(keys.get(i) + " " + HexFormat.of().formatHex(rows.get(i)));
        }
        if (pr.waitFor() != 0) throw new IOException("python3 sqlite3 writer failed");
    }
}
