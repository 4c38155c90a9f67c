/*
 * Holds the views of the input_section_snapper layout (a title, a text field and a slider) and the
 * view model bound to them, and leaves setInput to a subclass. The static inflate and bind methods
 * create or attach an instance through ViewDataBinding. They use DataBindingUtil's default
 * component unless one is passed.
 */
package com.dalredor.megatvsapphiretvboxapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalredor.megatvsapphiretvboxapp.R;
import com.dalredor.megatvsapphiretvboxapp.viewmodel.InputSectionSnapperViewModel;

/**
 * Base binding for the input_section_snapper layout. It exposes the title, the text field and the
 * slider and holds the bound InputSectionSnapperViewModel.
 */
public abstract class InputSectionSnapperBinding extends ViewDataBinding {

    /**
     * Set once by the constructor from the inflated layout, as are inputTitle and seekBar.
     */
    @NonNull
    public final EditText inputField;
    @NonNull
    public final TextView inputTitle;
    @NonNull
    public final SeekBar seekBar;

    @Bindable
    protected InputSectionSnapperViewModel mInput;

    protected InputSectionSnapperBinding(Object _bindingComponent, View _root, int _localFieldCount,
        EditText inputField, TextView inputTitle, SeekBar seekBar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.inputField = inputField;
        this.inputTitle = inputTitle;
        this.seekBar = seekBar;
    }

    public abstract void setInput(@Nullable InputSectionSnapperViewModel input);

    @Nullable
    public InputSectionSnapperViewModel getInput() {
        return mInput;
    }

    @NonNull
    public static InputSectionSnapperBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Passes the default binding component. With attachToRoot true, the inflated view is added
        // to root.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static InputSectionSnapperBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates the layout by its resource id and returns the binding that
        // matches it.
        return ViewDataBinding.<InputSectionSnapperBinding>inflateInternal(inflater, R.layout.input_section_snapper, root, attachToRoot, component);
    }
    @NonNull
    public static InputSectionSnapperBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static InputSectionSnapperBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With no parent, the view is not attached, and the root's layout parameters from the XML
        // are not applied.
        return ViewDataBinding.<InputSectionSnapperBinding>inflateInternal(inflater, R.layout.input_section_snapper, null, false, component);
    }
    @NonNull
    public static InputSectionSnapperBinding bind(@NonNull View view) {
        // view must be the root of an inflated input_section_snapper layout.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static InputSectionSnapperBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast is needed because ViewDataBinding.bind returns the base binding type.
        return (InputSectionSnapperBinding)bind(component, view, R.layout.input_section_snapper);
    }
}
