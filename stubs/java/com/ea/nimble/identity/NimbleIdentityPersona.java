/*
 * Stand-in for the identity SDK's persona (com.ea.nimble.identity.NimbleIdentityPersona): a user's display identity.
 */
package com.ea.nimble.identity;

public class NimbleIdentityPersona
{
    private final String name;

    public NimbleIdentityPersona(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
