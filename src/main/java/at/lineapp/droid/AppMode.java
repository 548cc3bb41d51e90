/*
 * Reports the app's running mode, which get always gives as P2P.
 */
package at.lineapp.droid;

public class AppMode
{
    public enum Mode
    {
        P2P,
        P2P_CLIENT
    }

    public static Mode get()
    {
        return Mode.P2P;
    }
}
