// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting), which no registry serves:
// the chart description. The stand-in chart does not draw it.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
