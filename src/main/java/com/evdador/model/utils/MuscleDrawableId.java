/*
 * A mutable holder of an int id, an int alpha and a front flag, with no logic.
 */
package com.evdador.model.utils;

public class MuscleDrawableId
{
	public int id;
	public int alpha;
	public boolean isFront;
}
