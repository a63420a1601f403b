/*
 * Stand-in for the identity SDK's user info (com.ea.nimble.identity.NimbleIdentityUserInfo) of a logged-in user.
 */
package com.ea.nimble.identity;

public class NimbleIdentityUserInfo
{
    private final String pid;

    public NimbleIdentityUserInfo(String pid)
    {
        this.pid = pid;
    }

    public String getPid()
    {
        return pid;
    }
}
