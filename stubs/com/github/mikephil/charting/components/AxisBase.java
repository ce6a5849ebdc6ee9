// Stand-in for MPAndroidChart 3.0.x (served by no registry): only the members the app calls; it keeps what it is given and draws nothing.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private float granularity;
    private IAxisValueFormatter valueFormatter;

    /**
     * Unlike the library, this does not also enable granularity.
     */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }
}
