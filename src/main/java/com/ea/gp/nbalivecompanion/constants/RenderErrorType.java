/*
 * Render error categories, each holding a fixed human-readable description that getType returns
 * instead of the constant name.
 */
package com.ea.gp.nbalivecompanion.constants;

public enum RenderErrorType
{
    BAD_FACE_MODEL("Bad face model"),
    BUILD_FAILURE("Face model build failure"),
    UNKNOWN("Unknown TaldaRex error");

    private final String type;

    RenderErrorType(final String type)
    {
        this.type = type;
    }

    public String getType()
    {
        return type;
    }
}
