/*
 * Runs on its own thread to restore a Solver from the game database: it reads the saved
 * difficulty, paid flag and played-board list, then loads the solution move history stored under
 * "solve".
 */
package com.aldebex.sol3d.solve;

import android.database.Cursor;

import com.aldebex.sol3d.actor.MoveHistory;
import com.aldebex.sol3d.log.GameDatabase;
import com.aldebex.sol3d.log.Logger;

/**
 * Load the game-history from database
 */
class LoadSolveTask implements Runnable {
	final Solver solver;
	LoadSolveTask(Solver s) { this.solver=s; } 
	
	@Override
	public void run() {
		if(solver.solution==null) solver.solution = new MoveHistory();
		Cursor cursor=null;
		
			try {
				cursor = GameDatabase.instance.loadHistory();
				if(cursor.getCount() > 0) {
					solver.difficulty 		= GameDatabase.getInt(cursor, "SolveDifficulty");
					solver.solutionPaid	= GameDatabase.getBoolean(cursor, "SolvePaidForSolution");
					
					int played[] = GameDatabase.getIntArray(cursor, "Played");
	
					// Copies the stored list into the 350 fixed slots, padding with -1 when it is
					// shorter; entries past 350 are dropped.
					for(int i=0; i<350; i++)
						if(i<played.length)
							solver.played[i]=played[i];
						else
							solver.played[i]=-1;
				}
				cursor.close();
			}
			catch(Exception | Error e) {
				Logger.error("Solve", e.getMessage());
			} finally
			{
				if(cursor!=null) cursor.close();
			}
			
			solver.solution.load("solve");
	}
}
