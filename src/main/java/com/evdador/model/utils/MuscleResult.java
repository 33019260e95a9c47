/*
 * Pairs a result code with front and back bitmaps. They are set only in the constructor and read
 * through getters. NEW_MUSCLES is a code value for this result.
 */
package com.evdador.model.utils;

import android.graphics.Bitmap;

import com.evdador.model.results.SimpleCompleteResult;

public class MuscleResult extends SimpleCompleteResult
{
	public static final String NEW_MUSCLES = "newMuscles";
	private Bitmap front;
	private Bitmap back;

	public MuscleResult(String resultCode, Bitmap front, Bitmap back)
	{
		super(resultCode);
		this.front = front;
		this.back = back;
	}

	public Bitmap getFront()
	{
		return front;
	}

	public Bitmap getBack()
	{
		return back;
	}

}
