/*
 * Holds a titled flag: an enabled state, a ratio, and a level copied into both points and
 * baseLevel.
 */
package app.message;

public class Flagged{
    public boolean enabled;
    public int points;
    public int baseLevel;
    public float ratio;
    public String title;

    public Flagged(boolean on,int lvl,float rat,String name){
        enabled = on;
        // points and baseLevel both start at lvl, so baseLevel keeps that starting level if points
        // is later changed.
        points = lvl;
        baseLevel = lvl;
        ratio = rat;
        title = name;
    }
}
