/*
 * Maps each game control to an integer code; NO_ACTION holds -999, apart from every other code.
 */
package com.taltavik.core;

public enum ControlButton {
    MOVE_FORWARD(22),
    MOVE_BACKWARD(21),
    LOOK_UPWARD(19),
    JUMP(62),
    FIRE(29),
    DUCK(20),
    SELECT(37),
    SWITCHGUN(54),
    HUDMISSILE1(41),
    HUDMISSILE2(42),
    NO_ACTION(-999);

    public int code;

    private ControlButton(int i) {
        this.code = i;
    }
}
