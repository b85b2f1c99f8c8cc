/*
 * Keeps the undo and redo list of moves for a game and applies each move's score change. The moves
 * list holds MoveRecords, and pointer indexes the last applied one; clear sets it to -1. record
 * writes at pointer+1, reusing a stored record when the same move is replayed and otherwise
 * dropping the redo tail. undo and redo step pointer back and forward and restore the score from
 * the record. load rebuilds the list by replaying saved arrays through record with scoring
 * suppressed, then restores the saved pointer.
 */
package com.aldebex.sol3d.actor;

import android.database.Cursor;

import com.aldebex.sol3d.Common;
import com.aldebex.sol3d.R;
import com.aldebex.sol3d.Scores;
import com.aldebex.sol3d.log.GameDatabase;
import com.aldebex.sol3d.log.Logger;

import java.util.ArrayList;

public class MoveHistory
{
  /**
   * Static, so every history and every copy synchronizes on one shared monitor.
   */
  private static final Object LOCK = new Object();
  /**
   * Cleared by clear and whenever record appends a new move; peekNext returns a move only while it
   * is true.
   */
  public boolean redoable = false;
  /**
   * The record last touched by record, undo or rewindToStart.
   */
  private MoveRecord current = null;
  /**
   * While true, record and undo skip scoring, sounds and hints, and applyScore does nothing; load
   * sets it during replay.
   */
  private boolean suppressed = false;
  
  public MoveHistory() {}
  
  private final ArrayList moves = new ArrayList();
  private int pointer = 0;
  /**
   * Counts moves from pile 9 to pile 8. record and redo increase it, undo decreases it without
   * going below 0, and rewindToStart and clear reset it.
   */
  private int redealCount = 0;
  /**
   * Set by a 9-to-8 move and kept only through 8-to-9 moves, so a second 9-to-8 move shortly after
   * triggers the hint toast in record.
   */
  private boolean redealSeen = false;
  
  public Object clone()
  {
    return copyHistory();
  }
  
  public void clear()
  {
    synchronized (LOCK)
    {
      moves.clear();
      current = null;
      redealCount = 0;
      redealSeen = false;
      pointer = -1;
      redoable = false;
      return;
    }
  }
  
  public MoveHistory copyHistory()
  {
    synchronized (LOCK)
    {
      MoveHistory copy = new MoveHistory();
      int i = 0;
      while (i < moves.size())
      {
        // The records are copied one by one, but current is assigned the same object, so it refers
        // to a record of the original list.
        copy.moves.add(((MoveRecord)moves.get(i)).copy());
        i += 1;
      }
      copy.current = current;
      copy.pointer = pointer;
      copy.suppressed = suppressed;
      copy.redealCount = redealCount;
      copy.redealSeen = redealSeen;
      copy.redoable = redoable;
      return copy;
    }
  }
  
  private void applyScore(MoveRecord move)
  {
    synchronized (LOCK)
    {
      // Scoring mode 0 and the suppressed state both skip scoring entirely.
      if ((!suppressed) && (Common.instance.scoringMode != 0))
      {
        if (Common.instance.scoringMode == 1)
        {
          // In draw-one mode a 9-to-8 move costs 100. In draw-three mode it costs 20 only once
          // redealCount passes 4; record counts the move first, so the fifth such move (count 5)
          // is the first charged.
          if ((move.fromPile == 9) && (move.toPile == 8)) {
            if (!Common.instance.drawThreeCards) {
              Common.instance.addScore(-100);
            } else if (redealCount > 4) {
              Common.instance.addScore(-20);
            }
          }
          if ((move.fromPile >= 10) && (move.fromPile <= 13) && (move.toPile >= 1) && (move.toPile <= 7)) {
            Common.instance.addScore(-15);
          }
          if ((move.fromPile == 9) && (move.toPile >= 1) && (move.toPile <= 7)) {
            Common.instance.addScore(5);
          }
          if ((move.fromPile == 9) && (move.toPile >= 10) && (move.toPile <= 13)) {
            Common.instance.addScore(10);
          }
          if ((move.fromPile >= 1) && (move.fromPile <= 7) && (move.toPile >= 10) && (move.toPile <= 13)) {
            Common.instance.addScore(10);
          }
          // The rules add up. For example, a move from 1–7 into 10–13 that also flipped a card
          // scores 10 + 5 = 15.
          if (move.flipped) {
            Common.instance.addScore(5);
          }
          // Mode 1 never keeps a negative score; resetScore is called instead.
          if (Common.instance.getScore() < 0) {
            Common.instance.resetScore();
          }
        }
        if (Common.instance.scoringMode == 2)
        {
          // Mode 2 gives +5 for a move into 10–13 from below 10 and −5 for a move from 10–13 back
          // to 1–7, with no clamp.
          if ((move.toPile >= 10) && (move.toPile <= 13) && (move.fromPile < 10)) {
            Common.instance.addScore(5);
          }
          if ((move.fromPile >= 10) && (move.fromPile <= 13) && (move.toPile >= 1) && (move.toPile <= 7)) {
            Common.instance.addScore(-5);
          }
        }
        return;
      }
    }
  }
  
  public void record(int fromPile, int toPile, int cardCount, boolean flipped, int offset, int score)
  {
    synchronized (LOCK)
    {
      // Counted before applyScore runs, so the draw-three charge sees this move included.
      if ((fromPile == 9) && (toPile == 8)) {
        redealCount += 1;
      }
      pointer += 1;
      boolean matched = false;
      // A stored move at the new pointer is reused when the piles and card count match, and the
      // redo tail is kept. flipped, offset and score are not compared, so the stored values stay.
      if (moves.size() > pointer)
      {
        current = ((MoveRecord)moves.get(pointer));
        if ((current.fromPile == fromPile) && (current.toPile == toPile))
        {
          if (current.cardCount == cardCount) {
            matched = true;
          }
        }
      }
      if (!matched)
      {
        redoable = false;
        current = new MoveRecord();
        current.fromPile = fromPile;
        current.toPile = toPile;
        current.cardCount = cardCount;
        current.flipped = flipped;
        current.offset = offset;
        current.score = score;
        // For example, with 5 moves and pointer back at 1, a differing move raises pointer to 2,
        // removes indices 2–4, and is appended as index 2.
        while (moves.size() > pointer) {
          moves.remove(moves.size() - 1);
        }
        moves.add(current);
      }
      if (!suppressed)
      {
        applyScore(current);
        if ((current.fromPile == 9) && (current.toPile == 8))
        {
          // Two 9-to-8 moves with only 8-to-9 moves between them show the solve or new-game toast,
          // chosen by winnableGames; no toast is shown in multiplayer mode.
          if (redealSeen)
          {
            if (!Common.multiPlayerMode) {
              if (Common.instance.winnableGames) {
                Common.instance.showShortToastIfActive(Common.instance.getText(R.string.Use_Menu_Solve_Game));
              } else {
                Common.instance.showShortToastIfActive(Common.instance.getText(R.string.Use_Menu_New_Game));
              }
            }
          }
          else {
            redealSeen = true;
          }
        }
        else
        {
          redealSeen = (redealSeen) && (current.fromPile == 8) && (current.toPile == 9);
        }
        // Sound 6 plays for a move from below 10 into 10–13, unless canAutoFinish(null, true,
        // false) returns true.
        if ((current.fromPile < 10) && (current.toPile >= 10) && (current.toPile <= 13) && 
          (!Deck.instance.canAutoFinish(null, true, false))) {
          Common.instance.playSound(6);
        }
        Deck.instance.clearHint();
      }
      return;
    }
  }
  
  public MoveRecord undo()
  {
    synchronized (LOCK)
    {
      if (moves == null) {
        return null;
      }
      // With moves present, a pointer past the end is reset to -1, so this undo returns null.
      if ((pointer >= moves.size()) && (moves.size() > 0))
      {
        if (Common.debugMode) {
          Common.instance.showShortToastIfActive("Error in Moves.Undo()");
        }
        pointer = -1;
      }
      if (pointer < 0) {
        return null;
      }
      if (moves.size() == 0) {
        return null;
      }
      if (pointer >= moves.size()) {
        return null;
      }
      // In multiplayer mode only the latest move can be undone.
      if ((Common.multiPlayerMode) && (pointer < moves.size() - 1)) {
        return null;
      }
      current = ((MoveRecord)moves.get(pointer));
      // When Scores.canRecordGame accepts the move's score, the undo is refused and pointer stays
      // put; this check is skipped while suppressed.
      if ((!suppressed) && (Scores.canRecordGame(current.score))) {
        return null;
      }
      pointer -= 1;
      if (current.fromPile == 9) {
        if ((current.toPile == 8) && (redealCount > 0)) {
          redealCount -= 1;
        }
      }
      if (!suppressed) {
        Common.instance.setScore(current.score);
      }
      if ((current.fromPile == 9) && (current.toPile == 8)) {
        redealSeen = false;
      }
      if (!suppressed)
      {
        Deck.instance.wasteOffset = current.offset;
        // Undoing the first move rewinds to the start state, which resets redealCount and the
        // score.
        if (pointer < 0) {
          rewindToStart();
        }
      }
      Deck.instance.clearHint();
      return current;
    }
  }
  
  public MoveRecord redo()
  {
    synchronized (LOCK)
    {
      if (atEnd()) {
        return null;
      }
      MoveRecord move = (MoveRecord)moves.get(pointer + 1);
      // As in undo, a move refused by Scores.canRecordGame leaves the pointer where it is.
      if (Scores.canRecordGame(move.score)) {
        return null;
      }
      pointer += 1;
      // Unlike record, any move into pile 8 counts here, not only moves from pile 9.
      if (move.toPile == 8) {
        redealCount += 1;
      }
      // The score is first set to the move's stored value, then applyScore adds the move's rule
      // change on top of it.
      Common.instance.setScore(move.score);
      applyScore(move);
      Deck.instance.clearHint();
      return move;
    }
  }
  
  /**
   * Returns the next move only when redoable is set and a move follows pointer. For example, with
   * size 5, pointer 3 returns move 4, while pointer 4 returns null.
   */
  public MoveRecord peekNext()
  {
    synchronized (LOCK)
    {
      if (moves.size() != 0)
      {
        if (pointer >= moves.size() - 1) {
          return null;
        }
        if (redoable) {
          try
          {
            return (MoveRecord)moves.get(pointer + 1);
          }
          catch (Error|Exception e)
          {
            return null;
          }
        }
        return null;
      }
      return null;
    }
  }
  
  public void rewindToStart()
  {
    synchronized (LOCK)
    {
      if (moves.size() == 0) {
        return;
      }
      // Outside mode 2 the first record's stored score is overwritten with 0, so the score
      // restarts at 0; mode 2 keeps the stored score.
      pointer = -1;
      current = ((MoveRecord)moves.get(0));
      redealCount = 0;
      if (Common.instance.scoringMode != 2) {
        current.score = 0;
      }
      Common.instance.setScore(current.score);
      return;
    }
  }
  
  public boolean atStart()
  {
    synchronized (LOCK)
    {
      boolean result;
      if (pointer < 0) {
        result = true;
      } else {
        result = false;
      }
      return result;
    }
  }
  
  public boolean atEnd()
  {
    synchronized (LOCK)
    {
      boolean result;
      // Also true for an empty list with pointer -1, since -1 >= 0 - 1.
      if (pointer >= moves.size() - 1) {
        result = true;
      } else {
        result = false;
      }
      return result;
    }
  }
  
  public int size()
  {
    synchronized (LOCK)
    {
      return moves.size();
    }
  }
  
  public int getPointer()
  {
    synchronized (LOCK)
    {
      return pointer;
    }
  }
  
  /**
   * In scoring mode 2 with an empty stock, turning the waste over is allowed only in draw-three mode and
   * only while redealCount is below 2.
   */
  public boolean canUseStock(int stockCount)
  {
    synchronized (LOCK)
    {
      if ((Common.instance.scoringMode == 2) && (stockCount <= 0)) {
        return Common.instance.drawThreeCards ? redealCount < 2 : false;
      }
      return true;
    }
  }
  
  public void setSuppressed(boolean value)
  {
    synchronized (LOCK)
    {
      suppressed = value;
      return;
    }
  }
  
  public void load(String name)
  {
    synchronized (LOCK)
    {
      // LOCK is reentrant, so the nested setSuppressed, clear and record calls on the same monitor
      // do not block.
      setSuppressed(true);
      clear();
      // Holds -1 from clear, so a missing, mismatched or failing load leaves an empty history with
      // pointer -1.
      int restoredPointer = pointer;
      Cursor cursor = null;
      try
      {
        cursor = GameDatabase.instance.loadUndo(name);
        if (cursor.getCount() > 0)
        {
          int count = GameDatabase.getInt(cursor, "UndoCount");
          int[] fromPiles = GameDatabase.getIntArray(cursor, "UndoFrom");
          int[] toPiles = GameDatabase.getIntArray(cursor, "UndoTo");
          int[] cardCounts = GameDatabase.getIntArray(cursor, "UndoNumCards");
          int[] flips = GameDatabase.getIntArray(cursor, "UndoFlip");
          int[] offsets = GameDatabase.getIntArray(cursor, "OffsetPile9");
          int[] scores = GameDatabase.getIntArray(cursor, "UndoScore");
          // All six arrays must match UndoCount; otherwise nothing is replayed.
          if ((count == fromPiles.length) && (count == toPiles.length) && (count == cardCounts.length) && (count == flips.length) && (count == offsets.length) && (count == scores.length))
          {
            for (int i = 0; i < count; i++) {
              // The replay goes through record with suppression on, so it rebuilds the list
              // without scoring, sounds or hints. The redealCount it builds up is then replaced by
              // the saved count.
              record(fromPiles[i], toPiles[i], cardCounts[i], flips[i] == 1, offsets[i], scores[i]);
            }
            redealCount = GameDatabase.getInt(cursor, "UndoRedealCount");
            restoredPointer = GameDatabase.getInt(cursor, "UndoPointer");
          }
        }
      }
      catch (Error|Exception e)
      {
        Logger.error("Moves", "LoadUndo()", e);
      }
      finally
      {
        if (cursor != null) {
          cursor.close();
        }
      }
      setSuppressed(false);
      redealSeen = false;
      // Applied after replay because record moves pointer to the last move, while the saved
      // pointer may be earlier when redo steps were pending.
      pointer = restoredPointer;
    }
  }
  
  public void save(String name)
  {
    synchronized (LOCK)
    {
      // Passes the live moves list, pointer and redealCount while LOCK is held.
      GameDatabase.instance.saveUndo(name, moves, redealCount, pointer);
      return;
    }
  }
}
