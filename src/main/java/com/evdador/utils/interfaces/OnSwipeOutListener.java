/*
 * Two callbacks with no arguments, one for swiping out past each end.
 */
package com.evdador.utils.interfaces;

public interface OnSwipeOutListener
{
	public void onSwipeOutAtStart();

	public void onSwipeOutAtEnd();
}
