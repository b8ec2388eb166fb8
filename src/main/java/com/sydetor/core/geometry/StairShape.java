package com.sydetor.core.geometry;

/** How a stair block bends to meet its neighbours: the five shapes the game knows. */
public enum StairShape {
    /**
     * These five constants are every shape a stair can take here.
     */
    STRAIGHT,
    INNER_LEFT,
    INNER_RIGHT,
    OUTER_LEFT,
    OUTER_RIGHT
}
