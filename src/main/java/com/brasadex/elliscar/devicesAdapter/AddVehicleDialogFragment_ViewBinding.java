/*
 * Links the add-vehicle dialog's fields to views found by ID in its layout, and sends clicks on
 * the confirm view to confirm(). unbind undoes both and can run only once.
 */
package com.brasadex.elliscar.devicesAdapter;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.brasadex.elliscar.R;

public class AddVehicleDialogFragment_ViewBinding implements Unbinder {
    private AddVehicleDialogFragment target;

    /**
     * Keeps the confirm view so unbind can remove its click listener.
     */
    private View view7f0a014d;

    public AddVehicleDialogFragment_ViewBinding(final AddVehicleDialogFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws when the ID is absent or the view has another type, so a
        // layout mismatch fails at bind time.
        target.makeSpinner = Utils.findRequiredViewAsType(source, R.id.make, "field 'makeSpinner'", CustomValoSpinner.class);
        target.modelSpinner = Utils.findRequiredViewAsType(source, R.id.model, "field 'modelSpinner'", CustomValoSpinner.class);
        target.yearSpinner = Utils.findRequiredViewAsType(source, R.id.year, "field 'yearSpinner'", CustomValoSpinner.class);
        target.trimSpinner = Utils.findRequiredViewAsType(source, R.id.trim, "field 'trimSpinner'", CustomValoSpinner.class);
        target.textInputLayout = Utils.findRequiredViewAsType(source, R.id.text_input_layout, "field 'textInputLayout'", TextInputLayout.class);
        target.licencePlate = Utils.findRequiredViewAsType(source, R.id.licence_plate, "field 'licencePlate'", EditText.class);
        view = Utils.findRequiredView(source, R.id.confirm, "method 'confirm'");
        view7f0a014d = view;
        // The debouncing listener drops clicks that arrive before it re-arms, so rapid taps do not
        // all reach confirm.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.confirm();
            }
        });
    }

    @Override
    public void unbind() {
        AddVehicleDialogFragment target = this.target;
        // A second unbind throws, since target is already null after the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.makeSpinner = null;
        target.modelSpinner = null;
        target.yearSpinner = null;
        target.trimSpinner = null;
        target.textInputLayout = null;
        target.licencePlate = null;

        // Clearing the listener drops the anonymous class's hold on the fragment.
        view7f0a014d.setOnClickListener(null);
        view7f0a014d = null;
    }
}
