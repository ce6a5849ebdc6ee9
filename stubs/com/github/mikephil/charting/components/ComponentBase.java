// Stand-in for MPAndroidChart 3.0.x (served by no registry): only the members the app calls; it keeps what it is given and draws nothing.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    protected boolean enabled = true;
    protected int textColor;
    protected float textSize;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    /**
     * Stored as given; the library clamps it to 6–24dp.
     */
    public void setTextSize(float size) {
        textSize = size;
    }
}
