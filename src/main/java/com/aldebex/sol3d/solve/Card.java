package com.aldebex.sol3d.solve;

/**
 * One solution move from column fromCol to column toCol.
 */
class Card
{
	final Solver solver;
	public Card(Solver s, int fromCol, int toCol)
	{
		solver=s;
		this.fromCol=0;
		this.toCol=0;
		this.fromCol = fromCol;
		this.toCol = toCol;	
	}
	
	public int fromCol;
	public int toCol;
	
}
