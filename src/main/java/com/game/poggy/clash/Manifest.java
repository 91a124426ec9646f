/*
 * Holds the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.game.poggy.clash;

public final class Manifest 
{
    public static final class permission 
    {
        public static final String C2D_MESSAGE="com.game.poggy.clash.permission.C2D_MESSAGE";
    }
}
