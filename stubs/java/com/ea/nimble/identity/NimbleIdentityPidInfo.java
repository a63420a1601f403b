/*
 * Stand-in for the identity SDK's pid info (com.ea.nimble.identity.NimbleIdentityPidInfo): the account id of a
 * logged-in user.
 */
package com.ea.nimble.identity;

public class NimbleIdentityPidInfo
{
    private final String pid;

    public NimbleIdentityPidInfo(String pid)
    {
        this.pid = pid;
    }

    public String getPid()
    {
        return pid;
    }
}
