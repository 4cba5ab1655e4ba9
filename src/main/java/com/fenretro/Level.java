/*
 * Holder for two public title strings, set directly or through the constructor.
 */
package com.fenretro;

public class Level {
    public String title;
    public String title2;

    public Level(){

    }

    public Level(String title,String title2){
        this.title=title;
        this.title2=title2;
    }
}
