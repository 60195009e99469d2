/*
 * Account registration sources, each holding a display label that toString returns instead of the
 * constant name.
 */
package Meldelix.UserAcquisition.Android.enums;

public enum Registrar
{
	FACEBOOK("Facebook"),
	GOOGLE_PLUS("Google Plus"),
	GAME_CENTER("Game Center"),
	GWF("GWF"),
	EMAIL("Email");
	
	private String mName;
	private Registrar(String aName)
	{
		mName = aName;
	}
	
	@Override
	public String toString()
	{
		return mName;
	}
}
