/*
 * Each constant carries its telemetry label in a final field, so renaming a constant does not
 * change the reported string.
 */
package com.ea.gp.nbalivecompanion.constants;

/**
 * The stage of the login flow reported to telemetry. getType() returns the lower-case label, not
 * the constant name.
 */
public enum LoginType
{
    START_FLOW("start_flow"),
    SUCCESS("success"),
    ERROR("error");

    private final String type;

    LoginType(final String type)
    {
        this.type = type;
    }

    public String getType()
    {
        return type;
    }
}
