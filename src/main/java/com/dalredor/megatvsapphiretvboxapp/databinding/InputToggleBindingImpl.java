/*
 * Keeps a title label and a switch in step with an observable toggle view model. Property changes
 * set bits in mDirtyFlags through onFieldChange, and executeBindings clears them and applies only
 * the title or checked state they cover. A flip of the switch goes back through an inverse
 * listener into the model's value. Bits are 0x1 whole object, 0x2 title, 0x4 value and 0x8 full
 * refresh, the last also attaching the listener.
 */
package com.dalredor.megatvsapphiretvboxapp.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.dalredor.megatvsapphiretvboxapp.viewmodel.InputToggleViewModel;

public class InputToggleBindingImpl extends InputToggleBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final ConstraintLayout mboundView0;
    // Inverse Binding Event Handlers

    private InverseBindingListener switch1androidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // push the switch state back into the view model
            boolean isChecked = false;
            boolean viewModelJavaLangObjectNull = false;
            InputToggleViewModel viewModel = mInput;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            isChecked = switch1.isChecked();

            if (viewModelJavaLangObjectNull) {
                viewModel.setValue(isChecked);
            }
        }
    };
    /**
     * All bits set until the constructor's invalidateAll narrows it to 0x8, so a pass is pending
     * from creation.
     */
    private long mDirtyFlags = -1L;

    public InputToggleBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots are mapped: root at 0, title at 1, switch at 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private InputToggleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (TextView) bindings[1]
            , (Switch) bindings[2]
            );
        this.inputTitle.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.switch1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Every mask in executeBindings includes 0x8, so this one bit refreshes both views
                // and attaches the listener.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 1 is the "input" variable
        if (1 == variableId) {
            setInput((InputToggleViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setInput(@Nullable InputToggleViewModel Input) {
        // Swaps observation to the new model so its property changes reach local field 0; bit 0x1
        // then refreshes both views.
        updateRegistration(0, Input);
        this.mInput = Input;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeInput((InputToggleViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Property ids 0, 3 and 4 map to bits 0x1, 0x2 and 0x4; any other id returns false and no
     * rebind follows.
     */
    private boolean onChangeInput(InputToggleViewModel Input, int fieldId) {
        // whole object changed
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // title
        else if (fieldId == 3) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // value
        else if (fieldId == 4) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing under the lock keeps a change that arrives mid-pass for the next one.
            mDirtyFlags = 0;
        }
        boolean inputValue = false;
        java.lang.String inputTitleGet = null;
        InputToggleViewModel Input = mInput;

        if ((dirtyFlags & 0xfL) != 0) {
                // Example: a value change sets 0x4; 0x4 & 0xd is non-zero and 0x4 & 0xb is zero,
                // so only the switch is updated. With no model bound the switch is set unchecked
                // and the title to null.
                if ((dirtyFlags & 0xdL) != 0 && Input != null) {
                    // read Input.value
                    inputValue = Input.getValue();
                }
                if ((dirtyFlags & 0xbL) != 0 && Input != null) {
                    // read Input.title
                    inputTitleGet = Input.getTitle();
                }
        }
        if ((dirtyFlags & 0xbL) != 0) {
            TextViewBindingAdapter.setText(this.inputTitle, inputTitleGet);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.switch1, inputValue);
        }
        // The listener is attached after the checked state is set, so on the first pass applying
        // the initial value does not call back into the model.
        if ((dirtyFlags & 0x8L) != 0) {
            CompoundButtonBindingAdapter.setListeners(this.switch1, (CompoundButton.OnCheckedChangeListener)null, switch1androidCheckedAttrChanged);
        }
    }
}
