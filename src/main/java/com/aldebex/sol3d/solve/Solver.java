package com.aldebex.sol3d.solve;

import android.database.Cursor;
import android.database.SQLException;

import com.aldebex.sol3d.Common;
import com.aldebex.sol3d.actor.Actor;
import com.aldebex.sol3d.actor.Deck;
import com.aldebex.sol3d.actor.MoveHistory;
import com.aldebex.sol3d.log.AnalyticsTracker;
import com.aldebex.sol3d.log.Cooldown;
import com.aldebex.sol3d.log.GameDatabase;
import com.aldebex.sol3d.log.Logger;

import java.util.ArrayList;

/**
 * Class to load a Hint Game from a database
 */
public class Solver {
	public static Solver instance;
	public GameState state = null;
	MoveHistory solution = null;
	public int difficulty = 0;
	
	public boolean solutionPaid=false;
	/**
	 * Boards are numbered 0 to 2799; loadDeck picks one with nextInt(DEAL_COUNT).
	 */
	private final int DEAL_COUNT = 2800; 
	private final int HISTORY_SIZE=350;		// size of game-history
	
	/**
	 * Recently played board numbers, oldest at index 0 and newest at the end; -1 marks an empty
	 * slot.
	 */
	final int [] played = new int [HISTORY_SIZE];
	
	private final String TAG="Solve";
	private SolveDbAdapter db;
	
	private ArrayList moves = new ArrayList();
	
	/**
	 * Each move byte is toCol*14+fromCol, and a fromCol of 0 ends the list; e.g. 23 is a move from
	 * column 9 to column 1.
	 */
	private static int DECK_BYTES = 192;   // 52 cards, then the solution moves, difficulty in the last byte
	
	public Solver() {
		instance=this;
		state = new GameState();
		solution = new MoveHistory();
		
		for(int i=0; i<HISTORY_SIZE; i++)
			played[i]=-1;
		
		db = new SolveDbAdapter(Common.instance);
		// Any failure here, including the Error thrown by openOrCreate, leaves db null, and every
		// later call checks for that.
		try {
			db.openOrCreate();
			db.open();
		} catch (SQLException e) {
			db = null;
		} catch (Exception e) {
			db = null;
		} catch (Error e) {
			db = null;
		}
		if(db == null) {
			Common.instance.showSolveErrorDialog();
			AnalyticsTracker.trackSolveError();
		}
	}

	/**
	 * Build the card array in the given param
	 */
	public void  pickGame(int[] _deck) {
		if(db == null) {
			Common.instance.showSolveErrorDialog();
			return;
		}
		
		int found = 0, count=0;
		do {
			// Failed loads are retried until the cooldown expires; the method then returns without
			// recording a board.
			Cooldown errorTimeout = new Cooldown(4500);
			while(true) {
				// Pick random number
				found = loadDeck(_deck);
				
				// Did we actually pick a deck
				if(found != -1) {
					break;
				}
				
				Logger.error(TAG, "BuildDeck: Error making a deck");
				if(errorTimeout.isExpired()) {
					Common.instance.showSolveErrorDialog();
					return;
				}
			}
			
			// The stored difficulty byte is offset by 50 before banding, e.g. a byte of 8 gives
			// 58, which is level 2 (55..61).
			int userDifficulty = difficulty+50;
			if(Common.instance.difficulty==0) break;
			else if(played[309]==-1 && Common.instance.difficulty==1 && userDifficulty!=50)
				continue;
			
			if(Common.instance.difficulty==1 && userDifficulty <= 54) break;
			else if(Common.instance.difficulty==2 && userDifficulty >= 55 && userDifficulty <= 61) break;
			else if(Common.instance.difficulty==3 && userDifficulty >= 62 && userDifficulty <= 78) break;
			else if(Common.instance.difficulty==4 && userDifficulty >= 79) break;
			
			count++;
			// After 101 boards outside the wanted band, the last board loaded is kept anyway.
			if(count > 100) {
				Logger.info(TAG, "Failed to find a game of desired difficulty");
				break;
			}
		}while(true);
		
		// add new board number to done list
		for(int i=0; i<HISTORY_SIZE-1; i++)
			played[i] = played[i+1];
		played[HISTORY_SIZE-1]=found;
	}

	/**
	 * Load a random board, not played recently, from database
	 */
	private int loadDeck(int[] _deck) {
		if(db == null) {
			Common.instance.showSolveErrorDialog();
			return -1;
		}
		
		// Reset for every new board, since the paid state belongs to the board's solution.
		solutionPaid=false;
		
		int found = -1;
		Cursor cursor = null;
		
		// Draws until a board outside the history comes up; with 350 of 2800 boards excluded, most
		// draws succeed.
		while(true) {
			// Pick a random game
			int boardNum = Common.instance.random.nextInt(DEAL_COUNT);

			// Check that this game has not been played before
			boolean carryOn = true;
			for(int i=0; i<HISTORY_SIZE; i++) {
				if(boardNum == played[i]) {
					carryOn = false;
					break;
				}
			}
			if(carryOn) {
				found = boardNum;
				break;
			}
		}
		
		// For example, board 17 in draw-one mode is looked up as "v1_17".
		String key="v"+(Common.instance.drawThreeCards?"3":"1")+	// draw three or draw one
				"_"+found;
				
			
		///////////////  Load this deck from solution database /////////////////
		
		byte[] solData = new byte[DECK_BYTES];
		boolean isDataValid;
		isDataValid=false;
		
		try {
			cursor = db.querySolution(key);
			if(cursor!=null) {
				isDataValid = (cursor.getCount() > 0);
				if(isDataValid) {
					int dataColumn = cursor.getColumnIndex(SolveDbAdapter.SOLUTIONS_DATA_KEY);
					solData = cursor.getBlob(dataColumn);
				}
				cursor.close();
			}
		}
		catch (Exception | Error e) {
			isDataValid=false;
			Logger.error(TAG, "localBuildDeck()", e);
		} 
		
		if (!isDataValid) {
			Common.instance.showSolveErrorDialog();
			return -1;
		}	
		
		int factor = 14;
		int toCol, fromCol;
		
		// A blob shorter than DECK_BYTES throws here and the load returns -1.
		try {
			for(int i=0; i<52; i++)
				_deck[i]=solData[i]&0xff;
			
			// Rebuilt on every load so moves from the previous board don't carry over.
			moves = new ArrayList();
			
			for(int i=52; i<DECK_BYTES-1; i++) {// card
				int token = solData[i]&0xff;
				fromCol = token%factor;
				toCol = token/factor;
				if(fromCol==0) break;
				Card c = new Card(this, fromCol, toCol);
				moves.add(c);				
			}
			// Kept without the +50 offset; pickGame adds it when banding.
			difficulty = solData[DECK_BYTES-1]&0xff;
		} 
		catch (Exception e1) {
			e1.printStackTrace();
			Logger.error(TAG, "localBuildDeck: Error in data structure");
			Logger.error(TAG, "Exception : "+e1.getClass().getName()+" "+e1.getMessage());
			return -1;
		}
				
		return found;
	}
	
	/**
	 * Replays the moves of the loaded solution on a copy of the given state and
	 * records them, with their scores, in the solution history.
	 * A copy is used since the active state of the game must not change.
	 */
	public boolean resolveSolution(GameState _state) {
		// Returns false if a move can't be applied or any exception or error occurs.
		try {
			// Take a copy of the game to solve
			GameState s = _state.copy();
			int score,tempScore;
			int fromCol, toCol, amt, wasteCards=0;
			int lastDealReverse = 0;

			boolean turnUp;
		
			// Make sure the solution array is all empty before we start
			solution.setSuppressed(true);
			solution.clear();
			
			
			// Initial score is the current score in scoring mode 2, else 0
			score = (Common.instance.scoringMode == 2) ? Common.instance.getScore() : 0;
			
			// Position of each base when the bases are sorted
			int sorted[]= new int[4];
		
			// Columns 10-13 are the bases. sorted[i] is the position of base i in baseOrder, e.g.
			// baseOrder {2,0,3,1} gives sorted[0]=1 and sorted[2]=0.
			for(int i=0; i<4; i++) {
				sorted[i]=i;
				if(Common.instance.sortBases) {
					for(int xx=0; xx<4; xx++)
						if(Common.instance.baseOrder[xx]==i)
							sorted[i]=xx;
				}
			}
			
			for(int m=0; m<moves.size(); m++) {
				fromCol = ((Card)moves.get(m)).fromCol;
				toCol = ((Card)moves.get(m)).toCol;
				
				if(Common.instance.sortBases) {
					
					if(fromCol>=10 && fromCol<=13)
						fromCol=10+sorted[fromCol-10];
					
					if(toCol>=10 && toCol<=13)
						toCol=10+sorted[toCol-10];
				}
				
				tempScore = score;
				int dealReverse=0;
				amt=1;
				if(fromCol==8){

					// force move of "amt" cards
					amt=Common.instance.drawThreeCards?3:1;
					// The deal is capped by the cards left in column 8, e.g. 2 left in draw-three
					// moves 2.
					if(amt>s.hidden[8]) amt=s.hidden[8];
					if(amt>0)
						dealReverse=amt;
				}
				
				
				/** Moving column 9 back onto column 8:
				 *  all its exposed cards move, only the score changes
				 */
				if(fromCol==9 && toCol==8)
				{
					dealReverse=0;
					amt=s.exposed[9];
					// Counts returns of column 9 to column 8; the draw-three penalty applies from
					// the fifth on.
					wasteCards++;
					
					if(Common.instance.scoringMode == 1) {
						if(Common.instance.drawThreeCards) {
							// Penalty for every such move after the fourth
							if(wasteCards>4)
								tempScore+=-20;
						}
						else
							tempScore+=-100;
					}
				}
				else if(fromCol==9)
				{
					amt=1;
					if(dealReverse>1) dealReverse--;
				}
				
				if(fromCol==9 && toCol>=1 && toCol<=7 && Common.instance.scoringMode == 1)
					tempScore += 5;
					
				if(fromCol>=1 && fromCol<=7) {
					if(toCol>=1 && toCol<=7) {
						// Top card of the source column
						amt = s.hidden[fromCol] + s.exposed[fromCol]-1;
						if(amt < 0)
							return false;
						amt = s.cardGrid[fromCol][amt];
						
						// If there is a card at the destination column
						if(s.hidden[toCol] + s.exposed[toCol] > 0) {
							
							// Get top card at the to spot
							int toCard = s.cardGrid[toCol][ s.hidden[toCol] + s.exposed[toCol] -1 ];
							
							// Number of cards to move is the level difference of the two cards
							Actor card = Deck.instance.getCard(amt);  	if(card==null) return false;
							int fromLevel = card.getLevel();
							card = Deck.instance.getCard(toCard);		if(card==null) return false;
							int toLevel = card.getLevel();
							
							
							// The moved count is the level gap between the destination's top card
							// and the source's top card.
							amt = toLevel - fromLevel;
						}
						else
							amt = s.exposed[fromCol];
					}
					
					// Moving all exposed cards with hidden cards left turns one over
					turnUp = (amt==s.exposed[fromCol]
							&& s.hidden[fromCol] > 0);
					
					if(Common.instance.scoringMode == 1 && turnUp)
						tempScore+=5;
				}
				else
					turnUp=false;
				
				if(fromCol>=10 && fromCol<=13) {
					if(Common.instance.scoringMode == 1)
						tempScore += -15;
					if(Common.instance.scoringMode == 2)
						tempScore += -5;
				}
				
				if(toCol>=10 && toCol<=13) {
					if(Common.instance.scoringMode == 1)
						tempScore += 10;
					if(Common.instance.scoringMode == 2)
						tempScore += 5;
				}
				
				// In scoring mode 1 the score can't go below 0
				if(Common.instance.scoringMode == 1 && tempScore<0)
					tempScore=0;
				
				// Apply the move in the solve state; the move is recorded with the score
				// before it and the deal count of the previous move
				Deck.instance.moveCards(s, fromCol, toCol, amt, turnUp, false,false,score, true);
				// The move is recorded with the score before it and the previous move's deal
				// count; both are updated only after recording.
				solution.record(fromCol, toCol, amt, turnUp, lastDealReverse, score);	// record the move for the solution
				
				lastDealReverse = dealReverse;
				score = tempScore;
			}
			
			// rewind the history to its first move
			while(solution.undo()!=null);
			solution.setSuppressed(false);
			
			return true;
		}
		catch(Exception e) {
			Logger.error(TAG, "ResolveSolution()"); 
			return false;
		} catch (Error er) {
			Logger.error(TAG, "ResolveSolution()"); 
			return false;
		}
	}
	
	public boolean hasSolution() {
		return solution.size()>0;
	}
	
	public MoveHistory getSolution() {
		return solution.copyHistory();
	}	
	
	public void startLoading() {
		// Loads the saved difficulty, paid flag, played list and solution on a separate thread.
		new Thread(new LoadSolveTask(this)).start();		// spawn load thread
	}
	
	public void saveState() {
		if(solution==null) return;
		// The played list is saved so recent boards stay excluded after a restart.
		GameDatabase.instance.saveHistory(difficulty, solutionPaid, played);
		solution.save("solve");
	}
	
	public void closeDb() {
		if(db!=null)
			db.close();
	}
}
