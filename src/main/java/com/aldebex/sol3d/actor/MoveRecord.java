/*
 * Holds one move for undo and redo: source and target pile, card count, whether a card was
 * flipped, the waste offset restored on undo, and a score. copy duplicates every field.
 */
package com.aldebex.sol3d.actor;

public class MoveRecord
{
  public int cardCount = 0;
  public boolean flipped = false;
  public int fromPile = 0;
  public int offset = 0;
  public int score = 0;
  public int toPile = 0;
  
  public Object clone()
  {
    return copy();
  }
  
  public MoveRecord copy()
  {
    MoveRecord record = new MoveRecord();
    record.fromPile = fromPile;
    record.toPile = toPile;
    record.cardCount = cardCount;
    record.flipped = flipped;
    record.score = score;
    record.offset = offset;
    return record;
  }
}
