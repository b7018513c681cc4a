/*
 * Single-method callback that implementers receive through notifyTimeSayingFinished; it carries no
 * data.
 */
package com.drabeto.press.it.macro.creator.time.saver;

public interface OnTimeSayerFinishedListener
{
	public void notifyTimeSayingFinished();
}
