/*
 * Runnable that checks a Deck and, only when the check fails, resets it to a freshly dealt game. A
 * deck that passes is left untouched.
 */
package com.aldebex.sol3d.actor;

class IntegrityCheckRunnable
  implements Runnable
{
  final Deck deck;
  
  IntegrityCheckRunnable(Deck owner)
  {
    deck = owner;
  }
  
  public void run()
  {
    // Acts only when the deck fails its integrity check. In that case it wipes history and deals a
    // fresh game.
    if (!deck.verifyIntegrity())
    {
      deck.clearHistory();
      deck.resetDeck(true);
      deck.doDealCards();
    }
  }
}
