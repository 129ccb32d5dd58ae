/*
 * Mutable minimum and maximum speeds for SpeedupPanelView's labels.
 */
package com.cyvolio.vip.swjsq.view;

public class ViewSpeedRange {
	final SpeedupPanelView owner;

	public long minSpeed;
	public long maxSpeed;
	
	public ViewSpeedRange(SpeedupPanelView parent) {
		owner = parent;
	}

}
