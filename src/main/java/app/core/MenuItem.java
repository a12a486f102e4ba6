/*
 * Holds one entry of the MenuView popup: two bitmaps, a label and an id. MenuView uses pressedIcon
 * for the pressed and selected states and icon for all other states. It hands the whole item to
 * the listener when the entry is picked.
 */
package app.core;

import android.graphics.Bitmap;

/**
 * One entry of the MenuView popup: icon, pressed icon, label and the action id it reports.
 */
public class MenuItem {
    public Bitmap icon = null;
    public Bitmap pressedIcon = null;
    /**
     * Starts empty, so a cell made before any label setter is called shows no text.
     */
    public String label = "";
    public int id = 0;

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    /**
     * This and the other differently named setters below only forward, so each group of setters
     * writes one shared field.
     */
    public void setNormalIcon(Bitmap icon) {
        setIcon(icon);
    }

    public void setPressedIcon(Bitmap icon) {
        pressedIcon = icon;
    }

    public void setIconPressed(Bitmap icon) {
        setPressedIcon(icon);
    }

    public void setSelectedIcon(Bitmap icon) {
        setPressedIcon(icon);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTitle(String label) {
        setLabel(label);
    }

    public void setText(String label) {
        setLabel(label);
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCommand(int id) {
        setId(id);
    }

    public void setActionId(int id) {
        setId(id);
    }

    public void setAction(int id) {
        setId(id);
    }

    public int getId() {
        return id;
    }
}
