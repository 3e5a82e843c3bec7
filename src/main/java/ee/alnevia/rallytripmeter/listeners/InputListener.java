package ee.alnevia.rallytripmeter.listeners;

import android.content.DialogInterface;

public interface InputListener<T> {
    // The dialog stays open; the listener dismisses it once the input is accepted.
    void onClick(DialogInterface dialog, T input);
}
