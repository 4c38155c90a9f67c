/*
 * Declares the views and view-model slot of the input_toggle layout and the static entry points
 * that build it, while a concrete subclass supplies setInput and the update logic. Each inflate or
 * bind overload without a component passes DataBindingUtil's default component to its deprecated
 * sibling, which hands the layout id to ViewDataBinding to build or attach the binding.
 */
package com.dalredor.megatvsapphiretvboxapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalredor.megatvsapphiretvboxapp.R;
import com.dalredor.megatvsapphiretvboxapp.viewmodel.InputToggleViewModel;

public abstract class InputToggleBinding extends ViewDataBinding {

    @NonNull
    public final TextView inputTitle;
    @NonNull
    public final Switch switch1;

    /**
     * Written by the subclass's setInput; getInput returns it as is, null while nothing is bound.
     */
    @Bindable
    protected InputToggleViewModel mInput;

    /**
     * _localFieldCount is the number of observable objects the binding tracks; the two views are
     * stored for callers to reach directly.
     */
    public InputToggleBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView inputTitle, Switch switch1) {
        super(_bindingComponent, _root, _localFieldCount);
        this.inputTitle = inputTitle;
        this.switch1 = switch1;
    }

    public abstract void setInput(@Nullable InputToggleViewModel input);

    @Nullable
    public InputToggleViewModel getInput() {
        return mInput;
    }

    @NonNull
    public static InputToggleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static InputToggleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<InputToggleBinding>inflateInternal(inflater, R.layout.input_toggle, root, attachToRoot, component);
    }
    @NonNull
    public static InputToggleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static InputToggleBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<InputToggleBinding>inflateInternal(inflater, R.layout.input_toggle, null, false, component);
    }
    @NonNull
    public static InputToggleBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static InputToggleBinding bind(@NonNull View view, @Nullable Object component) {
        return (InputToggleBinding)bind(component, view, R.layout.input_toggle);
    }
}
