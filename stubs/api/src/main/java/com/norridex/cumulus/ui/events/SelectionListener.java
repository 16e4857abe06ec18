// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.ui.events;

public interface SelectionListener<T> {

    void selectionChanged(SelectionChangedEventObject<T> selectionChangedEventObject);
}
