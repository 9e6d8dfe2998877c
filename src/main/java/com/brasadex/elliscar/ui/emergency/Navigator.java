/*
 * Opens screens of the emergency flow by starting EmergencyActivity with an explicit intent whose
 * FRAGMENT_NAME_KEY extra holds the TAG of the target fragment class. Every method follows the
 * same three steps: build the intent, add the screen key plus any screen-specific extras, then
 * call startActivity on the given context. Overloads with the same name differ only in whether
 * they attach extras such as a car id, a type, two insurance form strings or witness fields, so
 * the receiving screen gets those keys only when the caller used the longer form. No state is
 * kept, so calls can come in any order.
 */
package com.brasadex.elliscar.ui.emergency;

import android.content.Context;
import android.content.Intent;

import com.brasadex.elliscar.utils.Witness;

/**
 * All methods are static and package-private, so only classes in this package can open these
 * screens through it.
 */
public class Navigator {

    /**
     * An Activity context is expected here and in every method below: no FLAG_ACTIVITY_NEW_TASK is
     * set, which Android requires when an activity is started from outside an Activity.
     */
    static void navigateToBreakdownScreen(Context context) {
        // Naming EmergencyActivity.class makes the intent explicit, so the target is resolved
        // directly with no intent-filter lookup.
        Intent intent = new Intent(context, EmergencyActivity.class);
        // The screen is chosen by the fragment's TAG string rather than by its class, since intent
        // extras carry plain values; every method below uses this same key.
        intent.putExtra(EmergencyActivity.FRAGMENT_NAME_KEY, EmergencyBreakdownFragment.TAG);
        // No intent flags are set, so whether a new EmergencyActivity instance is pushed or an
        // existing one is reused depends on the activity's declared launch mode.
        context.startActivity(intent);
    }

    static void navigateToHelpScreen(Context context) {
        Intent intent = new Intent(context, EmergencyActivity.class);
        intent.putExtra(EmergencyActivity.FRAGMENT_NAME_KEY, EmergencyHelpFragment.TAG);
        context.startActivity(intent);
    }

    static void navigateToContactsScreen(Context context) {
        Intent intent = new Intent(context, EmergencyActivity.class);
        intent.putExtra(EmergencyActivity.FRAGMENT_NAME_KEY, EmergencyContactsFragment.TAG);
        context.startActivity(intent);
    }

    static void navigateToCrashScreen(Context context) {
        Intent intent = new Intent(context, EmergencyActivity.class);
        intent.putExtra(EmergencyActivity.FRAGMENT_NAME_KEY, EmergencyCrashFragment.TAG);
        context.startActivity(intent);
    }

    static void navigateToReportScreen(Context context) {
        Intent intent = new Intent(context, EmergencyActivity.class);
        intent.putExtra(EmergencyActivity.FRAGMENT_NAME_KEY, EmergencyReportFragment.TAG);
        context.startActivity(intent);
    }

    static void navigateToConstatScreen(Context context) {
        Intent intent = new Intent(context, EmergencyActivity.class);
        intent.putExtra(EmergencyActivity.FRAGMENT_NAME_KEY, EmergencyConstatFragment.TAG);
        context.startActivity(intent);
    }


    static void navigateToEReportSwipe(Context context) {
        Intent intent = new Intent(context, EmergencyActivity.class);
        // The swipe screen is addressed the same way as the fragments, by its TAG under
        // FRAGMENT_NAME_KEY.
        intent.putExtra(EmergencyActivity.FRAGMENT_NAME_KEY, EmergencyEReportSwipeScreen.TAG);
        context.startActivity(intent);
    }

    static void navigateToEmergencyEReportStartFragment(Context context) {
        Intent intent = new Intent(context, EmergencyActivity.class);
        intent.putExtra(EmergencyActivity.FRAGMENT_NAME_KEY, EmergencyEReportStartFragment.TAG);
        context.startActivity(intent);
    }

    static void navigateToEmergencyEReport2Drivers1PhoneFragment(Context context) {
        Intent intent = new Intent(context, EmergencyActivity.class);
        intent.putExtra(EmergencyActivity.FRAGMENT_NAME_KEY, EmergencyEReport2Drivers1PhoneFragment.TAG);
        context.startActivity(intent);
    }

    static void navigateToEmergencyEReportInsuranceRegistrationsE1(Context context, String type) {
        Intent intent = new Intent(context, EmergencyActivity.class);
        intent.putExtra(EmergencyActivity.FRAGMENT_NAME_KEY, ERE1.TAG);
        // type goes under the literal key "type"; a null type is still written as a null extra
        // rather than left out, while the context-only overload below sets no "type" key at all.
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    static void navigateToDrawFragment(Context context) {
        Intent intent = new Intent(context, EmergencyActivity.class);
        intent.putExtra(EmergencyActivity.FRAGMENT_NAME_KEY, DrawFragment.TAG);
        context.startActivity(intent);
    }

    /**
     * Same screen as the two-argument overload above, but the intent carries only the screen key.
     */
    static void navigateToEmergencyEReportInsuranceRegistrationsE1(Context context) {
        Intent intent = new Intent(context, EmergencyActivity.class);
        intent.putExtra(EmergencyActivity.FRAGMENT_NAME_KEY, ERE1.TAG);
        context.startActivity(intent);
    }

    static void navigateToEmergencyEReportInsuranceRegistrationsE2(Context context) {
        Intent intent = new Intent(context, EmergencyActivity.class);
        intent.putExtra(EmergencyActivity.FRAGMENT_NAME_KEY, ERE2.TAG);
        context.startActivity(intent);
    }

    /**
     * Unlike the E1 overload, carId is carried under "id", not "type". The E2A,
     * E2B, E2C and E2D overloads that take a String do the same. Their context-only twins omit
     * "id".
     */
    static void navigateToEmergencyEReportInsuranceRegistrationsE2(Context context, String carId) {
        Intent intent = new Intent(context, EmergencyActivity.class);
        intent.putExtra(EmergencyActivity.FRAGMENT_NAME_KEY, ERE2.TAG);
        intent.putExtra("id", carId);
        context.startActivity(intent);
    }

    static void navigateToEmergencyEReportInsuranceRegistrationsE2A(Context context, String carId) {
        Intent intent = new Intent(context, EmergencyActivity.class);
        intent.putExtra(EmergencyActivity.FRAGMENT_NAME_KEY, ERE2A.TAG);
        intent.putExtra("id", carId);
        context.startActivity(intent);
    }

    static void navigateToEmergencyEReportInsuranceRegistrationsE2A(Context context) {
        Intent intent = new Intent(context, EmergencyActivity.class);
        intent.putExtra(EmergencyActivity.FRAGMENT_NAME_KEY, ERE2A.TAG);
        context.startActivity(intent);
    }

    static void navigateToEmergencyEReportInsuranceRegistrationsE2B(Context context, String carId) {
        Intent intent = new Intent(context, EmergencyActivity.class);
        intent.putExtra(EmergencyActivity.FRAGMENT_NAME_KEY, ERE2B.TAG);
        intent.putExtra("id", carId);
        context.startActivity(intent);
    }

    static void navigateToEmergencyEReportInsuranceRegistrationsE2B(Context context) {
        Intent intent = new Intent(context, EmergencyActivity.class);
        intent.putExtra(EmergencyActivity.FRAGMENT_NAME_KEY, ERE2B.TAG);
        context.startActivity(intent);
    }

    static void navigateToEmergencyEReportInsuranceRegistrationsE2C(Context context, String carId) {
        Intent intent = new Intent(context, EmergencyActivity.class);
        intent.putExtra(EmergencyActivity.FRAGMENT_NAME_KEY, ERE2C.TAG);
        intent.putExtra("id", carId);
        context.startActivity(intent);
    }

    static void navigateToEmergencyEReportInsuranceRegistrationsE2C(Context context) {
        Intent intent = new Intent(context, EmergencyActivity.class);
        intent.putExtra(EmergencyActivity.FRAGMENT_NAME_KEY, ERE2C.TAG);
        context.startActivity(intent);
    }

    static void navigateToEmergencyEReportInsuranceRegistrationsE2D(Context context, String carId) {
        Intent intent = new Intent(context, EmergencyActivity.class);
        intent.putExtra(EmergencyActivity.FRAGMENT_NAME_KEY, ERE2D.TAG);
        intent.putExtra("id", carId);
        context.startActivity(intent);
    }

    static void navigateToEmergencyEReportInsuranceRegistrationsE2D(Context context) {
        Intent intent = new Intent(context, EmergencyActivity.class);
        intent.putExtra(EmergencyActivity.FRAGMENT_NAME_KEY, ERE2D.TAG);
        context.startActivity(intent);
    }

    /**
     * E3 has only this context-only form in this class, so it is never opened with insurance form
     * extras.
     */
    static void navigateToEmergencyEReportInsuranceRegistrationsE3(Context context) {
        Intent intent = new Intent(context, EmergencyActivity.class);
        intent.putExtra(EmergencyActivity.FRAGMENT_NAME_KEY, ERE3.TAG);
        context.startActivity(intent);
    }

    static void navigateToEmergencyEReportInsuranceRegistrationsE3A(Context context) {
        Intent intent = new Intent(context, EmergencyActivity.class);
        intent.putExtra(EmergencyActivity.FRAGMENT_NAME_KEY, ERE3A.TAG);
        context.startActivity(intent);
    }

    /**
     * formA travels under "insurance_form_A" and formB under "insurance_form_B". The E3B, E3C, E4,
     * E4A and E5 methods taking two strings use the same pair. The context-only overloads omit
     * both keys.
     */
    static void navigateToEmergencyEReportInsuranceRegistrationsE3A(Context context, String formA, String formB) {
        Intent intent = new Intent(context, EmergencyActivity.class);
        intent.putExtra(EmergencyActivity.FRAGMENT_NAME_KEY, ERE3A.TAG);
        intent.putExtra("insurance_form_A", formA);
        intent.putExtra("insurance_form_B", formB);
        context.startActivity(intent);
    }

    static void navigateToEmergencyEReportInsuranceRegistrationsE3B(Context context) {
        Intent intent = new Intent(context, EmergencyActivity.class);
        intent.putExtra(EmergencyActivity.FRAGMENT_NAME_KEY, ERE3B.TAG);
        context.startActivity(intent);
    }

    static void navigateToEmergencyEReportInsuranceRegistrationsE3B(Context context, String formA, String formB) {
        Intent intent = new Intent(context, EmergencyActivity.class);
        intent.putExtra(EmergencyActivity.FRAGMENT_NAME_KEY, ERE3B.TAG);
        intent.putExtra("insurance_form_A", formA);
        intent.putExtra("insurance_form_B", formB);
        context.startActivity(intent);
    }

    static void navigateToEmergencyEReportInsuranceRegistrationsE3C(Context context) {
        Intent intent = new Intent(context, EmergencyActivity.class);
        intent.putExtra(EmergencyActivity.FRAGMENT_NAME_KEY, ERE3C.TAG);
        context.startActivity(intent);
    }

    static void navigateToEmergencyEReportInsuranceRegistrationsE3C(Context context, String formA, String formB) {
        Intent intent = new Intent(context, EmergencyActivity.class);
        intent.putExtra(EmergencyActivity.FRAGMENT_NAME_KEY, ERE3C.TAG);
        intent.putExtra("insurance_form_A", formA);
        intent.putExtra("insurance_form_B", formB);
        context.startActivity(intent);
    }

    /**
     * E4 and E5 exist here only in the two-string form, so they are always opened with both
     * insurance_form_A and insurance_form_B present, even when the values are null.
     */
    static void navigateToEmergencyEReportInsuranceRegistrationsE4(Context context, String formA, String formB) {
        Intent intent = new Intent(context, EmergencyActivity.class);
        intent.putExtra(EmergencyActivity.FRAGMENT_NAME_KEY, ERE4.TAG);
        intent.putExtra("insurance_form_A", formA);
        intent.putExtra("insurance_form_B", formB);
        context.startActivity(intent);
    }

    static void navigateToEmergencyEReportInsuranceRegistrationsE4A(Context context) {
        Intent intent = new Intent(context, EmergencyActivity.class);
        intent.putExtra(EmergencyActivity.FRAGMENT_NAME_KEY, ERE4A.TAG);
        context.startActivity(intent);
    }

    static void navigateToEmergencyEReportInsuranceRegistrationsE4A(Context context, String formA, String formB) {
        Intent intent = new Intent(context, EmergencyActivity.class);
        intent.putExtra(EmergencyActivity.FRAGMENT_NAME_KEY, ERE4A.TAG);
        intent.putExtra("insurance_form_A", formA);
        intent.putExtra("insurance_form_B", formB);
        context.startActivity(intent);
    }


    static void navigateToEmergencyEReportInsuranceRegistrationsE5(Context context, String formA, String formB) {
        Intent intent = new Intent(context, EmergencyActivity.class);
        intent.putExtra(EmergencyActivity.FRAGMENT_NAME_KEY, ERE5.TAG);
        intent.putExtra("insurance_form_A", formA);
        intent.putExtra("insurance_form_B", formB);
        context.startActivity(intent);
    }

    /**
     * Opens the same fragment as the edit overload below but sends only witnessId under
     * "last_witness_id"; none of the edit_witness_ keys are set.
     */
    static void navigateToEmergencyEReport2Drivers2PhonesFormFragment(Context context, String witnessId) {
        Intent intent = new Intent(context, EmergencyActivity.class);
        intent.putExtra(EmergencyActivity.FRAGMENT_NAME_KEY, EmergencyEReport2Drivers2PhonesFormFragment.TAG);
        intent.putExtra("last_witness_id", witnessId);
        context.startActivity(intent);
    }

    /**
     * witness must not be null, since its getters and its id field are all read before the intent
     * is sent.
     */
    static void navigateToEmergencyEReport2Drivers2PhonesFormFragmentEdit(Context context, Witness witness) {
        Intent intent = new Intent(context, EmergencyActivity.class);
        intent.putExtra(EmergencyActivity.FRAGMENT_NAME_KEY, EmergencyEReport2Drivers2PhonesFormFragment.TAG);
        // Each witness value is copied into its own edit_witness_ key; these keys are literal
        // strings, so the receiving screen must read the identical spellings, including
        // "edit_witness_addresse" and "edit_witness_ville".
        intent.putExtra("edit_witness_name", witness.getName());
        intent.putExtra("edit_witness_surname", witness.getSurname());
        intent.putExtra("edit_witness_tel", witness.getTel());
        intent.putExtra("edit_witness_email", witness.getEmail());
        intent.putExtra("edit_witness_addresse", witness.getAddresse());
        intent.putExtra("edit_witness_postal", witness.getPostal());
        intent.putExtra("edit_witness_ville", witness.getVille());
        // id is read as a field while the other values come from getters; which putExtra overload
        // is used follows the declared type of that field.
        intent.putExtra("edit_witness_id", witness.id);
        context.startActivity(intent);
    }


    static void navigateToEReportRegisterCar(Context context) {
        Intent intent = new Intent(context, EmergencyActivity.class);
        // This overload sets none of the "type", "id", "insurance_number" or "license_plate" keys.
        intent.putExtra(EmergencyActivity.FRAGMENT_NAME_KEY, EmergencyEReportRegisterCar.TAG);
        context.startActivity(intent);
    }

    /**
     * type is sent under "type", not "id".
     */
    static void navigateToEReportRegisterCar(Context context, String type) {
        Intent intent = new Intent(context, EmergencyActivity.class);
        intent.putExtra(EmergencyActivity.FRAGMENT_NAME_KEY, EmergencyEReportRegisterCar.TAG);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * car must not be null. Only type, id, insuranceCompany and licensePlate are read from it; the
     * remaining fields are not sent.
     */
    static void navigateToEReportRegisterCar(Context context, RegisterCar car) {
        Intent intent = new Intent(context, EmergencyActivity.class);
        intent.putExtra(EmergencyActivity.FRAGMENT_NAME_KEY, EmergencyEReportRegisterCar.TAG);
        // The four values come straight from the RegisterCar fields; a null field becomes a null
        // extra rather than a missing key.
        intent.putExtra("type", car.type);
        intent.putExtra("id", car.id);
        // insuranceCompany is sent under the key "insurance_number", not under a key matching the
        // field name.
        intent.putExtra("insurance_number", car.insuranceCompany);
        intent.putExtra("license_plate", car.licensePlate);
        context.startActivity(intent);
    }
}
