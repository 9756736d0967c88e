/*
 * Two-way binding between the change-password layout and a ChangePasswordVo, with the Save button
 * wired to a ChangePasswordHandler. Setters and Vo property changes OR bits into mDirtyFlags and
 * request a rebind. executeBindings then takes and clears those bits under a lock and rewrites
 * only the EditTexts whose bits are set. The bits are 0x1 for the whole Vo, 0x2 for the handler,
 * 0x4 for oldPassword, 0x8 for newPassword, 0x10 for confirmPassword, and 0x20 for a full refresh
 * that also attaches the listeners. Text watchers copy each edit back into the Vo, and a Save tap
 * calls the handler's onChangePasswordClick.
 */
package com.fenvarix.evesalon.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenvarix.evesalon.BR;
import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.header.Header;
import com.fenvarix.wacclientlib.handlers.ChangePasswordHandler;
import com.fenvarix.wacclientlib.pojos.ChangePasswordVo;

public class ChangepwdBinding extends ViewDataBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // No included layouts carry bindings, so this stays null.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The header has an id but no expressions, so it is located by id and stored at index 5 of
        // the bindings array.
        sViewsWithIds.put(R.id.header, 5);
    }

    @NonNull
    public final Button btnSave;
    @NonNull
    public final Header header;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final EditText txtConfirmNewPassword;
    @NonNull
    public final EditText txtCurrentPassword;
    @NonNull
    public final EditText txtNewPassword;
    @Nullable
    private ChangePasswordHandler mChangePasswordHandler;
    /**
     * A single listener with callback id 1 that routes Save taps to _internalCallbackOnClick.
     */
    @Nullable
    private final View.OnClickListener callback;
    @Nullable
    private ChangePasswordVo mChangePasswordVo;
    // Inverse Binding Event Handlers
    private InverseBindingListener txtConfirmNewPasswordandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Copies the edited text back into changePasswordVo.confirmPassword
            String viewmodelConfirmPassword = TextViewBindingAdapter.getTextString(txtConfirmNewPassword);
            // viewmodel != null
            boolean viewmodelJavaLangObjectNull = false;
            // The field is copied to a local first, so a Vo swapped in on another thread cannot
            // turn null between the check and the call.
            ChangePasswordVo viewmodel = mChangePasswordVo;
            viewmodelJavaLangObjectNull = (viewmodel) != (null);
            if (viewmodelJavaLangObjectNull) {
                // If the Vo raises a change for confirmPassword, bit 0x10 is set and setText
                // writes back the same text. TextViewBindingAdapter skips unchanged text, so the
                // edit does not loop.
                viewmodel.setConfirmPassword(viewmodelConfirmPassword);
            }
        }
    };
    private InverseBindingListener txtCurrentPasswordandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Copies the edited text back into changePasswordVo.oldPassword
            String viewmodelOldPassword = TextViewBindingAdapter.getTextString(txtCurrentPassword);
            // viewmodel != null
            boolean viewmodelJavaLangObjectNull = false;
            ChangePasswordVo viewmodel = mChangePasswordVo;
            viewmodelJavaLangObjectNull = (viewmodel) != (null);
            if (viewmodelJavaLangObjectNull) {
                // The current-password and new-password fields follow the same pattern, and an
                // edit reaches the Vo only while a Vo is set.
                viewmodel.setOldPassword(viewmodelOldPassword);
            }
        }
    };
    private InverseBindingListener txtNewPasswordandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Copies the edited text back into changePasswordVo.newPassword
            String viewmodelNewPassword = TextViewBindingAdapter.getTextString(txtNewPassword);
            // viewmodel != null
            boolean viewmodelJavaLangObjectNull = false;
            ChangePasswordVo viewmodel = mChangePasswordVo;
            viewmodelJavaLangObjectNull = (viewmodel) != (null);
            if (viewmodelJavaLangObjectNull) {
                viewmodel.setNewPassword(viewmodelNewPassword);
            }
        }
    };
    /**
     * Starts with every bit set; the constructor's invalidateAll then replaces this with 0x20.
     */
    private long mDirtyFlags = -1L;

    public ChangepwdBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 is the number of observed-object slots; setChangePasswordVo uses slot 0 for the
        // Vo.
        super(bindingComponent, root, 1);
        // Six views are collected: index 0 is the root, 1 to 3 are the current, new and confirm
        // fields, 4 is Save and 5 is the header.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.btnSave = (Button) bindings[4];
        this.btnSave.setTag(null);
        this.header = (Header) bindings[5];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.txtConfirmNewPassword = (EditText) bindings[3];
        this.txtConfirmNewPassword.setTag(null);
        this.txtCurrentPassword = (EditText) bindings[1];
        this.txtCurrentPassword.setTag(null);
        this.txtNewPassword = (EditText) bindings[2];
        this.txtNewPassword.setTag(null);
        setRootTag(root);
        // listeners
        callback = new OnClickListener(this, 1);
        // Schedules the first executeBindings, the pass that attaches the click listener and the
        // text watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs. 0x20 falls inside every mask executeBindings tests, so
            // all three fields are reread; for example, 0x20 & 0x31 = 0x20, which is non-zero.
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while any bit is still waiting for executeBindings to consume it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // The handler and the Vo are the only variables; any other id returns false.
        if (BR.changePasswordHandler == variableId) {
            setChangePasswordHandler((ChangePasswordHandler) variable);
        } else if (BR.changePasswordVo == variableId) {
            setChangePasswordVo((ChangePasswordVo) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setChangePasswordHandler(@Nullable ChangePasswordHandler changePasswordHandler) {
        this.mChangePasswordHandler = changePasswordHandler;
        synchronized (this) {
            // No branch in executeBindings tests 0x2, because the handler is read at click time; a
            // new handler takes effect on the next tap without rewriting any view.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.changePasswordHandler);
        super.requestRebind();
    }

    @Nullable
    public ChangePasswordHandler getChangePasswordHandler() {
        return mChangePasswordHandler;
    }

    public void setChangePasswordVo(@Nullable ChangePasswordVo changePasswordVo) {
        // Moves observation from the previous Vo to this one in slot 0, so its property changes
        // arrive in onFieldChange; a null Vo just drops the observation.
        updateRegistration(0, changePasswordVo);
        this.mChangePasswordVo = changePasswordVo;
        synchronized (this) {
            // Bit 0x1 is in all three field masks (0x31, 0x29 and 0x25), so a new Vo, or null,
            // rewrites every field.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.changePasswordVo);
        super.requestRebind();
    }

    @Nullable
    public ChangePasswordVo getChangePasswordVo() {
        return mChangePasswordVo;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registered slot; returning true tells the base class to rebind.
        switch (localFieldId) {
            case 0:
                return onChangeChangePasswordVo((ChangePasswordVo) object, fieldId);
        }
        return false;
    }

    /**
     * fieldId BR._all means every property changed. BR.oldPassword, BR.newPassword and
     * BR.confirmPassword set the bits that executeBindings reads for those fields.
     */
    private boolean onChangeChangePasswordVo(ChangePasswordVo changePasswordVo, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.oldPassword) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.newPassword) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.confirmPassword) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // Any other property id of the Vo is ignored and causes no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The bits are taken and cleared in one locked step, so a change arriving during this
            // pass sets fresh bits and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These stay null when the Vo is null, so the matching setText calls clear the fields.
        String changePasswordVoNewPassword = null;
        String changePasswordVoConfirmPassword = null;
        String changePasswordVoOldPassword = null;
        ChangePasswordHandler changePasswordHandler = mChangePasswordHandler;
        ChangePasswordVo changePasswordVo = mChangePasswordVo;

        // 0x3d is 0x1|0x4|0x8|0x10|0x20, every bit except the handler's 0x2.
        if ((dirtyFlags & 0x3dL) != 0) {
            // 0x31 is 0x20|0x10|0x1. For example, a confirmPassword change sets only 0x10, so only
            // this read and the txtConfirmNewPassword write run, and the other two fields are
            // untouched.
            if ((dirtyFlags & 0x31L) != 0) {
                if (changePasswordVo != null) {
                    // read changePasswordVo.confirmPassword
                    changePasswordVoConfirmPassword = changePasswordVo.getConfirmPassword();
                }
            }
            if ((dirtyFlags & 0x29L) != 0) {
                if (changePasswordVo != null) {
                    // read changePasswordVo.newPassword
                    changePasswordVoNewPassword = changePasswordVo.getNewPassword();
                }
            }
            if ((dirtyFlags & 0x25L) != 0) {
                if (changePasswordVo != null) {
                    // read changePasswordVo.oldPassword
                    changePasswordVoOldPassword = changePasswordVo.getOldPassword();
                }
            }
        }
        // Only invalidateAll sets 0x20, so the listeners are attached on the first pass and again
        // only after another full invalidate.
        if ((dirtyFlags & 0x20L) != 0) {
            // event btnSave.setOnClickListener(android.view.View.OnClickListener)
            this.btnSave.setOnClickListener(callback);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.txtConfirmNewPassword, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, txtConfirmNewPasswordandroidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.txtCurrentPassword, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, txtCurrentPasswordandroidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.txtNewPassword, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, txtNewPasswordandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.txtConfirmNewPassword, changePasswordVoConfirmPassword);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.txtCurrentPassword, changePasswordVoOldPassword);
        }
        if ((dirtyFlags & 0x29L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.txtNewPassword, changePasswordVoNewPassword);
        }
    }

    /**
     * sourceId is not checked because callback id 1 is the only one; the clicked view is unused,
     * and a null handler makes the tap do nothing.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // localize variables for thread safety
        // viewmodel != null
        boolean viewmodelJavaLangObjectNull = false;
        ChangePasswordHandler viewmodel = mChangePasswordHandler;
        viewmodelJavaLangObjectNull = (viewmodel) != (null);
        if (viewmodelJavaLangObjectNull) {
            viewmodel.onChangePasswordClick();
        }
    }

    @NonNull
    public static ChangepwdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ChangepwdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ChangepwdBinding) DataBindingUtil.inflate(inflater, com.fenvarix.evesalon.R.layout.changepwd, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ChangepwdBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ChangepwdBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, then bind checks the root tag before building the binding.
        return bind(inflater.inflate(com.fenvarix.evesalon.R.layout.changepwd, null, false), bindingComponent);
    }

    @NonNull
    public static ChangepwdBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ChangepwdBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A null tag, or any tag other than this layout's root tag, throws, so a view not inflated
        // from changepwd is rejected here.
        if (!"layout/changepwd_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ChangepwdBinding(bindingComponent, view);
    }
}
