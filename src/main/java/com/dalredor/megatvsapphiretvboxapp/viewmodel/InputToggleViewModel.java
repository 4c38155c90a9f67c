/*
 * Observable base for a titled on/off item: subclasses report the state through getValue, and
 * setValue raises a change notification with property id 4 so bound views read it again.
 */
package com.dalredor.megatvsapphiretvboxapp.viewmodel;

public abstract class InputToggleViewModel extends androidx.databinding.BaseObservable {
    public abstract boolean getValue();
    private String mTitle;
    public InputToggleViewModel(String title) {
        mTitle = title;
    }
    public String getTitle() {
        return mTitle;
    }
    public void setValue(boolean onOrOff) {
        notifyPropertyChanged(4);
    }
}
