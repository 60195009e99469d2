/*
 * Registration sources; toString returns each constant's display name, so GOOGLE_PLUS prints
 * "Google Plus".
 */
package com.meldelix.uawrap.UserAcquisition.enums;

public enum Registrar{
    FACEBOOK("Facebook"),
    GOOGLE_PLUS("Google Plus"),
    GAME_CENTER("Game Center"),
    GWF("GWF"),
    EMAIL("Email");
	private String mName;

    Registrar(String name){
    	mName = name;
    }

    @Override
    public String toString(){
        return mName;
    }
}
