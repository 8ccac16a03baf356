package com.midenia.numericalreasoning;

/**
 * The class describes text and img representation of answers
 */
public class Answer {

	/*text representation*/
	public String txtAnswer;
	
	/*img representation*/
	public String picAnswer;
	
	/*is this answer corrent?*/
	public boolean correct;
	
	/**
	 * Constructor
	 * @param txtAnswer - text representation
	 * @param picAnswer - img representation
	 * @param correct - is this answer corrent?
	 */
	public Answer(String txtAnswer, String picAnswer, boolean correct){
		// The fields are public and mutable, so the values passed here can be changed later by any
		// caller.
		this.txtAnswer = txtAnswer;
		this.picAnswer = picAnswer;
		this.correct = correct;
	}
}
