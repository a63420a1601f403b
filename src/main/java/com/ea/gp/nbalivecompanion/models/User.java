/*
 * Represents the signed-in user. The username and in-game avatar live in this object, while the
 * player data is read from and written to the application's preference manager on every access, so
 * changes saved elsewhere show up here.
 */
package com.ea.gp.nbalivecompanion.models;

import android.graphics.Bitmap;

import com.ea.gp.nbalivecompanion.GameFaceApplication;

public class User {

    private String username;
    private Bitmap inGameAvatar;

    /**
     * Saves an empty Player when the preference manager has no player metadata stored.
     */
    public User() {
        if (GameFaceApplication.getInstance().getPreferenceManager().getPlayerMetadata() == null) {
            GameFaceApplication.getInstance().getPreferenceManager().savePlayerMetadata(new Player());
        }
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setPlayer(Player player) {
        GameFaceApplication.getInstance().getPreferenceManager().savePlayerMetadata(player);
    }

    public Player getPlayer() {
        return GameFaceApplication.getInstance().getPreferenceManager().getPlayerMetadata();
    }

    /**
     * False when either the stored player or its render is missing.
     */
    public boolean hasRender() {
        Player player = getPlayer();
        return player != null && player.getRender() != null;
    }

    public PlayerRender getRender() {
        Player player = getPlayer();
        return player != null ? player.getRender() : null;
    }

    public Bitmap getInGameAvatar() {
        return inGameAvatar;
    }

    public void setInGameAvatar(Bitmap inGameAvatar) {
        this.inGameAvatar = inGameAvatar;
    }
}
