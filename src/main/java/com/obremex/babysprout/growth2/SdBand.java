package com.obremex.babysprout.growth2;

/**
 * Eight ordered bands a reading can fall into against one reference row, numbered 0 (lowest) to 7
 * (highest).
 */
public enum SdBand {
	LessThanMinus3SD(0), 
	LessThanMinus2SD(1), 
	LessThanMinus1SD(2), 
	BetweenMinus1SDAndMean(3), 
	BetweenPlus1SDAndMean(4), 
	MoreThanPlus1SD(5), 
	MoreThanPlus2SD(6), 
	MoreThanPlus3SD(7);
	
	private int value;
	
	private SdBand(int value){
		this.value = value;
	}
	
	public int getValue(){
		return this.value;
	}
}
