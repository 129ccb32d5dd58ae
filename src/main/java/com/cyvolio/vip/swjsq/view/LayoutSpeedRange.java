/*
 * Mutable pair of minimum and maximum speeds shown on a SpeedupPanelLayout.
 */
package com.cyvolio.vip.swjsq.view;

public class LayoutSpeedRange {
    final SpeedupPanelLayout owner;

    public long minSpeed;

    public long maxSpeed;

    public LayoutSpeedRange(SpeedupPanelLayout parent) {
        owner = parent;
    }
}
