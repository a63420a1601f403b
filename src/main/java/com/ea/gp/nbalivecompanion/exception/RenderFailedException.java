package com.ea.gp.nbalivecompanion.exception;

/**
 * A checked exception, so callers must catch it or declare it.
 */
public class RenderFailedException extends Exception
{
    // Constructor that accepts a message
    public RenderFailedException(String message)
    {
        super(message);
    }
}
