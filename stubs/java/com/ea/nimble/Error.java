/*
 * Stand-in for the identity SDK's error value (com.ea.nimble.Error) handed to its callbacks; null means success.
 */
package com.ea.nimble;

public class Error
{
    public static final int CODE_INVALID_ARGUMENT = 100;
    public static final int CODE_NOT_LOGGED_IN = 101;

    private final int code;
    private final String message;

    public Error(int code, String message)
    {
        this.code = code;
        this.message = message;
    }

    public int getCode()
    {
        return code;
    }

    public String getMessage()
    {
        return message;
    }

    @Override
    public String toString()
    {
        return "Error " + code + ": " + message;
    }
}
