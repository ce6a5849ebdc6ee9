// Stand-in for MPAndroidChart 3.0.x (served by no registry): only the members the app calls; it keeps what it is given and draws nothing.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
