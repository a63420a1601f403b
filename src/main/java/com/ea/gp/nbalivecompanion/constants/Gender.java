/*
 * Each constant's integer code is set explicitly, so reordering the constants leaves getValue()
 * unchanged, unlike ordinal().
 */
package com.ea.gp.nbalivecompanion.constants;

/**
 * getValue() is the number the render pipeline and the stored preferences use: 0 for MALE and 1
 * for FEMALE. The enum itself travels as a Serializable intent or Bundle extra.
 */
public enum Gender
{
    MALE(0),
    FEMALE(1);

    private final int value;

    Gender(final int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
