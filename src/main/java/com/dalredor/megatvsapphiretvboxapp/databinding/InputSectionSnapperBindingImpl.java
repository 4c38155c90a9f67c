/*
 * Keeps a text field, a title label and a slider in one layout in step with an observable snapper
 * view model, in both directions. A view-model property change arrives through onFieldChange,
 * which ORs a bit into mDirtyFlags and lets the base class schedule executeBindings. That method
 * snapshots and clears the bits and pushes only the affected values into the views. User edits go
 * the other way through two inverse listeners, attached on the full-refresh pass, which write the
 * field text and slider progress back into the current mInput. The dirty bits are 0x1 whole
 * object, 0x2 title, 0x4 value text, 0x8 slider maximum, 0x10 percent and 0x20 full refresh.
 */
package com.dalredor.megatvsapphiretvboxapp.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.SeekBarBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.dalredor.megatvsapphiretvboxapp.viewmodel.InputSectionSnapperViewModel;

public class InputSectionSnapperBindingImpl extends InputSectionSnapperBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * Root layout taken from binding slot 0; its only use here is clearing its binding tag in the
     * constructor.
     */
    @NonNull
    private final ConstraintLayout mboundView0;
    // Inverse Binding Event Handlers

    private InverseBindingListener inputFieldandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // push the edited text back into the view model
            java.lang.String textString = null;
            textString = TextViewBindingAdapter.getTextString(inputField);
            boolean viewModelJavaLangObjectNull = false;
            InputSectionSnapperViewModel viewModel = mInput;
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.setValueString(((java.lang.String) (textString)));
            }
        }
    };
    /**
     * Same pattern for the slider: the current progress is stored as the model's percent, and with
     * no view model bound the change is lost.
     */
    private InverseBindingListener seekBarandroidProgressAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // push the slider position back into the view model
            int progress = 0;
            boolean viewModelJavaLangObjectNull = false;
            InputSectionSnapperViewModel viewModel = mInput;
            progress = seekBar.getProgress();
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.setValuePercent(progress);
            }
        }
    };
    /**
     * Starts with every bit set so hasPendingBindings reports work from creation; the
     * constructor's invalidateAll then replaces it with 0x20.
     */
    private long mDirtyFlags = -1L;

    public InputSectionSnapperBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four binding slots are mapped, the root and three views, and the private constructor
        // reads them by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private InputSectionSnapperBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields: only the view model, at local field 0, is
        // watched. Slots 1 to 3 hold the title, the field and the slider.
        super(bindingComponent, root, 1
            , (EditText) bindings[2]
            , (TextView) bindings[1]
            , (SeekBar) bindings[3]
            );
        // Clears the tags the inflated layout put on these views to locate them for mapBindings.
        this.inputField.setTag(null);
        this.inputTitle.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.seekBar.setTag(null);
        setRootTag(root);
        // Schedules the first pass, which fills every view and attaches both listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment rather than OR: 0x20 alone is enough, because every mask tested
                // in executeBindings includes it, so all views are refreshed.
                mDirtyFlags = 0x20L;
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
        // Any id other than 1 returns false and nothing is stored.
        boolean variableSet = true;
        // 1 is the "input" variable
        if (1 == variableId) {
            setInput((InputSectionSnapperViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setInput(@Nullable InputSectionSnapperViewModel Input) {
        // Moves observation from any earlier view model to this one, or stops it when null, so
        // later property changes reach onFieldChange as local field 0.
        updateRegistration(0, Input);
        this.mInput = Input;
        synchronized(this) {
            // Bit 0x1 is part of every read mask, so a new view model refreshes all four values.
            mDirtyFlags |= 0x1L;
        }
        // 1 is the same variable id that setVariable accepts.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeInput((InputSectionSnapperViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Maps a changed property id to its dirty bit; true asks the base class to rebind, while any
     * other id returns false and leaves the views as they are.
     */
    private boolean onChangeInput(InputSectionSnapperViewModel Input, int fieldId) {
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
        // valueString
        else if (fieldId == 6) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // maxSliderValue
        else if (fieldId == 2) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // valuePercent
        else if (fieldId == 5) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Bits are read and cleared under the lock, so a change landing while views are being
            // set leaves a fresh bit for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String inputTitleGet = null;
        int inputValuePercent = 0;
        int inputMaxSliderValue = 0;
        // With no view model every read is skipped, so the views receive null text, a maximum of 0
        // and progress 0.
        InputSectionSnapperViewModel Input = mInput;
        java.lang.String inputValueString = null;

        if ((dirtyFlags & 0x3fL) != 0) {
                // Example: a title change sets 0x2; 0x2 & 0x23 is non-zero, but 0x2 masked with
                // 0x31, 0x29 and 0x25 is zero, so only the title is read and only the label
                // updated.
                if ((dirtyFlags & 0x23L) != 0 && Input != null) {
                    // read Input.title
                    inputTitleGet = Input.getTitle();
                }
                if ((dirtyFlags & 0x31L) != 0 && Input != null) {
                    // read Input.valuePercent
                    inputValuePercent = Input.getValuePercent();
                }
                if ((dirtyFlags & 0x29L) != 0 && Input != null) {
                    // read Input.maxSliderValue
                    inputMaxSliderValue = Input.getMaxSliderValue();
                }
                if ((dirtyFlags & 0x25L) != 0 && Input != null) {
                    // read Input.valueString
                    inputValueString = Input.getValueString();
                }
        }
        if ((dirtyFlags & 0x25L) != 0) {
            TextViewBindingAdapter.setText(this.inputField, inputValueString);
        }
        // Only a pass carrying 0x20, set by invalidateAll, attaches the text watcher and slider
        // listener.
        if ((dirtyFlags & 0x20L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.inputField, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, inputFieldandroidTextAttrChanged);
            SeekBarBindingAdapter.setOnSeekBarChangeListener(this.seekBar, (SeekBarBindingAdapter.OnStartTrackingTouch)null, (SeekBarBindingAdapter.OnStopTrackingTouch)null, (SeekBarBindingAdapter.OnProgressChanged)null, seekBarandroidProgressAttrChanged);
        }
        if ((dirtyFlags & 0x23L) != 0) {
            TextViewBindingAdapter.setText(this.inputTitle, inputTitleGet);
        }
        // The maximum is set before the progress so that a new progress above the old maximum is
        // not clamped to it.
        if ((dirtyFlags & 0x29L) != 0) {
            this.seekBar.setMax(inputMaxSliderValue);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            SeekBarBindingAdapter.setProgress(this.seekBar, inputValuePercent);
        }
    }
}
