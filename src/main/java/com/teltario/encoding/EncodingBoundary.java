/*
 * Holds a lower and upper integer bound with a type label, fixed at construction, plus a search
 * character and a flag that can be changed later through setters.
 */
package com.teltario.encoding;

// some encoding boundaries
public class EncodingBoundary {
    /**
     * Both bounds start at -1, but each constructor overwrites them.
     */
    private int upperBound = -1;
    private int lowerBound = -1;
    private String charType = null;
    private char searchTarget = '\0';
    private boolean targetFlag = false;

    /**
     * With this constructor, targetFlag stays false and searchTarget stays '\0' until the setters
     * are called.
     */
    public EncodingBoundary(int lower, int upper, String type) {
        upperBound = upper;
        lowerBound = lower;
        charType = type;
    }

    public EncodingBoundary(int lower, int upper, String type, boolean flag) {
        upperBound = upper;
        lowerBound = lower;
        charType = type;
        targetFlag = flag;
    }

    // getters & setters
    public int getUpperBound() {
        return upperBound;
    }

    public int getLowerBound() {
        return lowerBound;
    }

    public String getCharType() {
        return charType;
    }

    public void setTarget(char target) {
        searchTarget = target;
    }

    public char getTarget() {
        return searchTarget;
    }

    public void setTargetFlag(boolean flag) {
        targetFlag = flag;
    }

    public boolean getTargetFlag() {
        return targetFlag;
    }
}
