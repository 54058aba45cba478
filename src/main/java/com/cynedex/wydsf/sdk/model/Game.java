/*
 * Plain holder of four string fields, each with a getter and setter that only read or overwrite
 * it. Nothing is checked or derived, so every field stays null until its setter runs, and setting
 * one field never affects another.
 */
package com.cynedex.wydsf.sdk.model;

/**
 * The game's addresses from game.info; down_url also names the folder that zips are preloaded into.
 */
public class Game {
    private String down_url;
    private String game_icon;
    private String game_name;
    private String play_link;

    public String getDown_url() {
        return down_url;
    }

    public void setDown_url(String down_url) {
        this.down_url = down_url;
    }

    public String getGame_icon() {
        return game_icon;
    }

    public void setGame_icon(String game_icon) {
        this.game_icon = game_icon;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getPlay_link() {
        return play_link;
    }

    public void setPlay_link(String play_link) {
        this.play_link = play_link;
    }
}
