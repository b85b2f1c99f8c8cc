/*
 * Holds a solitaire position as 14 columns of up to 52 card values each, with per-column counts of
 * hidden and exposed cards. copy builds an independent deep copy, so a position can be changed
 * without touching its source, and clone delegates to it.
 */
package com.aldebex.sol3d.solve;

public class GameState {
	public final int[][] cardGrid;
	public final int[] hidden;
	public final int[] exposed;
	
	public GameState()
	{
		cardGrid = new int[14][52];
		hidden = new int[14];
		exposed = new int[14];
	}

	@Override
	public Object clone()	{ return copy();}

	public GameState copy() {
		GameState target = new GameState();
		for(int i=0; i<14; i++) {
			for(int j=0; j<52; j++)
				target.cardGrid[i][j]=cardGrid[i][j];
			target.hidden[i]=hidden[i];
			target.exposed[i]=exposed[i];
		}
		return target;
	}
	
	@Override
	public String toString() {
		// Encodes selected counts as one letter each, offset from 'A', so a count of 2 becomes
		// 'C'.
		return new String(new char[] {(char)(hidden[8]+'A'),
				 (char)(exposed[9]+'A'),
				 (char)(exposed[1]+'A'),
				 (char)(hidden[2]+'A'),
				 (char)(exposed[2]+'A'),
				 (char)(hidden[3]+'A'),
				 (char)(exposed[3]+'A'),
				 (char)(hidden[4]+'A'),
				 (char)(exposed[4]+'A'),
				 (char)(hidden[5]+'A'),
				 (char)(exposed[5]+'A'),
				 (char)(hidden[6]+'A'),
				 (char)(exposed[6]+'A'),
				 (char)(hidden[7]+'A'), 
				 (char)(exposed[7]+'A'),
				 (char)(exposed[10]+'A'),
				 (char)(exposed[11]+'A'),
				 (char)(exposed[12]+'A'),
				 (char)(exposed[13]+'A')
				});
	}
}
