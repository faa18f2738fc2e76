// Stand-in for the colour picker library's button listener
// (com.flask.colorpicker.builder.ColorPickerClickListener), which no registry serves.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {

    void onClick(DialogInterface d, int lastSelectedColor, Integer[] allColors);
}
