// Stand-in for MPAndroidChart 3.0.x (served by no registry): only the members the app calls; it keeps what it is given and draws nothing.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendForm { LINE, CIRCLE }

    public enum LegendPosition { BELOW_CHART_LEFT }

    private LegendPosition position;
    private boolean wordWrapEnabled;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public void setWordWrapEnabled(boolean enabled) {
        wordWrapEnabled = enabled;
    }
}
