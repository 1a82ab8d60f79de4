package com.taltavik.entity;

/**
 * Lightweight container describing an actor/attribute combination together with
 * the values applied for the "off" and "on" states.
 *
 * <p>{@code SwitchActor} uses this helper to keep track of the entities it
 * needs to change when toggled. Each instance tells the switch which entity to
 * reference, which attribute to change, the value to apply while off, and the
 * value to apply while on.</p>
 *
 */
public class ActorAttribute {
    /**
     * An offValue or onValue of -999 means that state is not applied. If either value fails to
     * parse, both values are kept as strings instead, with "---" meaning not applied. The string
     * path is then used, because its string is non-null.
     */
    private GameEntity target;
    private String name;
    private String attribute;
    private float offValue;
    private float onValue;
    private String offString;
    private String onString;

    boolean enabled = false;

    public GameEntity getTarget() {
        return target;
    }

    public void setTarget(GameEntity target) {
        this.target = target;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public float getOffValue() {
        return offValue;
    }

    public void setOffValue(float offValue) {
        this.offValue = offValue;
    }

    public float getOnValue() {
        return onValue;
    }

    public void setOnValue(float onValue) {
        this.onValue = onValue;
    }

    public String getOffString() {
        return offString;
    }

    public void setOffString(String offString) {
        this.offString = offString;
    }

    public String getOnString() {
        return onString;
    }

    public void setOnString(String onString) {
        this.onString = onString;
    }

    @Override
    public String toString() {
        String displayStr = name + ", attr: " + attribute + ", off: " + offValue + ", on: " + onValue + ", entity: " + target;
        return "name: " + displayStr;
    }
}
