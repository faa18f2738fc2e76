// Stand-in for the colour picker library's listener (com.flask.colorpicker.OnColorSelectedListener,
// QuadFlask's colorpicker), which no registry serves.
package com.flask.colorpicker;

public interface OnColorSelectedListener {

    void onColorSelected(int selectedColor);
}
