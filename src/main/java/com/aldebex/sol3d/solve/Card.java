package com.aldebex.sol3d.solve;

/**
 * One solution move: rank holds the source column and suit the destination column.
 */
class Card
{
	final Solver solver;
	public Card(Solver s, int r, int v)
	{
		solver=s;
		rank=0;
		suit=0;
		rank = r;
		suit = v;	
	}
	
	public int rank;
	public int suit;
	
}
