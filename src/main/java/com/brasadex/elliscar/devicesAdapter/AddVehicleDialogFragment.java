/*
 * Lets the user describe the vehicle behind a beacon with four chained pickers (make, model, year
 * range, trim) and a licence plate, then saves it. Each pick sends a request for the next level.
 * Every reply comes back through parseResponse, which chooses its branch by the JSON key present
 * and rebinds the matching spinner. Picking a level empties the lower spinners and their chosen
 * values, so choices from an earlier pick are dropped. The chosen values live in shared fields
 * that confirm reads to update the beacon, rewrite the saved set in shared preferences and notify
 * the listener.
 */
package com.brasadex.elliscar.devicesAdapter;

import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.model.beaconModel.VehicleMakeRequest;
import com.brasadex.elliscar.model.beaconModel.VehicleMakeResponse;
import com.brasadex.elliscar.model.beaconModel.VehicleModelRequest;
import com.brasadex.elliscar.model.beaconModel.VehicleModelResponse;
import com.brasadex.elliscar.model.beaconModel.VehicleTrimModel;
import com.brasadex.elliscar.model.beaconModel.VehicleTrimRequest;
import com.brasadex.elliscar.model.beaconModel.VehicleTrimResponse;
import com.brasadex.elliscar.model.beaconModel.VehicleYearModel;
import com.brasadex.elliscar.model.beaconModel.VehicleYearRequest;
import com.brasadex.elliscar.model.beaconModel.VehicleYearResponse;
import com.brasadex.elliscar.model.bluetooth.ECBeacon;
import com.brasadex.elliscar.utils.CheckIfNull;
import com.brasadex.elliscar.utils.LicencePlateFormatter;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddVehicleDialogFragment extends BaseDialogFragment {

    @BindView(R.id.make)
    CustomValoSpinner makeSpinner;

    @BindView(R.id.model)
    CustomValoSpinner modelSpinner;

    @BindView(R.id.year)
    CustomValoSpinner yearSpinner;

    @BindView(R.id.trim)
    CustomValoSpinner trimSpinner;

    @BindView(R.id.text_input_layout)
    TextInputLayout textInputLayout;

    @BindView(R.id.licence_plate)
    EditText licencePlate;

    /**
     * Backing lists for the four spinners, reused in place. Each list is cleared and refilled by
     * its own response branch, and the lower three are also emptied when a higher level is picked.
     */
    List<SpinnerBigModel> makeItems = new ArrayList<SpinnerBigModel>();
    List<SpinnerBigModel> modelItems = new ArrayList<SpinnerBigModel>();
    List<SpinnerBigModel> yearItems = new ArrayList<SpinnerBigModel>();
    List<SpinnerBigModel> trimItems = new ArrayList<SpinnerBigModel>();

    /**
     * Current picks, written by the spinner listeners and read by confirm. A higher-level pick
     * resets the lower ones to "", and plateValue is only set when the plate field is not empty.
     */
    String makeValue, modelValue, plateValue, trimValue;
    /**
     * Holds the year spinner's text, for example "2015 - 2019", which the year listener splits
     * into the two bounds sent for trims.
     */
    private String yearValue;
    /**
     * Beacon being described. It must be set through setECBeacon before the view is created, and
     * confirm edits it in place.
     */
    private ECBeacon ecBeacon;
    /**
     * Reloaded from shared preferences on each save that passes the checks, so it matches what is
     * stored at that moment.
     */
    private HashSet<ECBeacon> savedBeacons;
    /**
     * Set by the trim spinners and reset to 0 with trimValue, so it keeps the last trim picked, or
     * 0 if no trim was picked since.
     */
    int vehicleTypeID;


    /**
     * Marks every missing field, but saves only when plate, make, model and year are all set. A
     * missing trim is marked yet does not block saving; the beacon then gets whatever trimValue
     * and vehicleTypeID hold.
     */
    @OnClick(R.id.confirm)
    void confirm() {
        boolean isModelNull = CheckIfNull.checkifNull(modelSpinner);
        boolean isMakeNull = CheckIfNull.checkifNull(makeSpinner);
        boolean isYearNull = CheckIfNull.checkifNull(yearSpinner);
        boolean isTrimNull = CheckIfNull.checkifNull(trimSpinner);
        // Only an exactly empty string counts as empty, so a plate made of spaces passes.
        boolean isPlateEmpty = licencePlate.getText().toString().equals("");

        if (isPlateEmpty)
            textInputLayout.setError(getResources().getString(R.string.select_license));
        else {
            textInputLayout.setError(null);
            plateValue = licencePlate.getText().toString();
        }

        if (isMakeNull) {
            // The error text is written into the spinner's own selected view, which must be a
            // TextView or the cast throws.
            TextView errorText = (TextView) makeSpinner.getSelectedView();
            errorText.setTextColor(Color.RED);
            errorText.setText(R.string.select_make);
        }
        if (isModelNull) {
            TextView errorText = (TextView) modelSpinner.getSelectedView();
            errorText.setTextColor(Color.RED);//just to highlight that this is an error
            errorText.setText(R.string.select_model);
        }
        if (isYearNull) {
            TextView errorText = (TextView) yearSpinner.getSelectedView();
            errorText.setTextColor(Color.RED);//just to highlight that this is an error
            errorText.setText(R.string.select_year);
        }
        if (isTrimNull) {
            TextView errorText = (TextView) trimSpinner.getSelectedView();
            errorText.setTextColor(Color.RED);//just to highlight that this is an error
            errorText.setText(R.string.select_trim);
        }
        if (!isModelNull && !isMakeNull && !isYearNull && !isPlateEmpty) {
            //add the car

            savedBeacons = SharedPreferencesUtils.getSavedBeacons();
            // If the set already holds an entry equal to this beacon, HashSet.add would keep that
            // old entry in place. Removing it first makes the edited object the one written back.
            savedBeacons.remove(ecBeacon);
            ecBeacon.setModel(modelValue);
            ecBeacon.setMake(makeValue);
            ecBeacon.setYear(yearValue);
            ecBeacon.setLicencePlate(plateValue);
            ecBeacon.setTrim(trimValue);
            ecBeacon.setPersonal(true);
            ecBeacon.setVehicleTypeID(vehicleTypeID);
            ecBeacon.setLastTimeSeen(System.currentTimeMillis());
            savedBeacons.add(ecBeacon);
            // The whole set is serialized with Gson and overwrites the stored list, so stored
            // entries are replaced, not merged.
            SharedPreferencesUtils.updateStringPrefs("list_of_saved_beacons", new Gson().toJson(savedBeacons));
            SharedPreferencesUtils.updateBoolPrefs("tripStarted", true);
            dismiss();
            onNewVehicleAddedListener.onNewVehicleAdded(ecBeacon);
        }

    }

    private OnNewVehicleAddedListener onNewVehicleAddedListener;

    public void setListener(OnNewVehicleAddedListener listener) {
        onNewVehicleAddedListener = listener;
    }

    /**
     * Builds and shows a new instance, leaving the instance it is called on untouched. The beacon
     * and listener reach the new instance through setters, not arguments.
     */
    public void showDialog(FragmentManager fragmentManager, ECBeacon beaconObj, OnNewVehicleAddedListener listener) {

        AddVehicleDialogFragment addVehicleDialogFragment = new AddVehicleDialogFragment();
        addVehicleDialogFragment.setListener(listener);
        addVehicleDialogFragment.setECBeacon(beaconObj);
        addVehicleDialogFragment.show(fragmentManager, "dialog");


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // attachToRoot is false because the dialog framework adds the returned view itself.
        return inflater.inflate(R.layout.fragment_add_vehicle_popup, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The beacon and the listener are not in the arguments, so a dialog that the system
        // recreates (after a rotation) has neither: it closes, and the user opens it again. It
        // stops showing as a dialog first, as dismiss drops the dialog that would show it.
        if (ecBeacon == null) {
            setShowsDialog(false);
            dismiss();
            return;
        }
        // Binding comes before loadVehicleMake because the response handlers bind data into these
        // spinners.
        ButterKnife.bind(this, view);
        loadVehicleMake();
        licencePlate.addTextChangedListener(new LicencePlateFormatter(licencePlate));
    }

    /**
     * Requests the list of makes with the session's user ID and password. The reply reaches
     * parseResponse under the "Brands_found" key.
     */
    private void loadVehicleMake() {

        ecBeacon.getBeaconMinor();
        VehicleMakeRequest vehicleMakeRequest = new VehicleMakeRequest(getSession().getUserID(),
                getSession().getPassword(), new ResponseListener(), new ErrorListener());

        addRequest(vehicleMakeRequest);


    }


    /**
     * All requests share this entry point. The key checks are independent ifs, so a reply holding
     * two keys runs both branches. Each branch re-reads the JSON text through Gson into its own
     * response type.
     */
    @Override
    public void parseResponse(JSONObject json) throws JSONException {
        super.parseResponse(json);
        if (json.has("Brands_found")) {
            makeItems.clear();
            VehicleMakeResponse makeResponse = new Gson().fromJson(json.toString(), VehicleMakeResponse.class);
            ArrayList<String> makeObjects = makeResponse.getBrands_found();
            for (String make : makeObjects) {
                SpinnerBigModel item = new SpinnerBigModel(make);
                makeItems.add(item);
            }
            //sort items
            Collections.sort(makeItems);
            // Position 0 is ignored by this listener, so picking it changes no value and sends no
            // request.
            makeSpinner.bindData(makeItems, new CustomValoSpinner.OnClickListenerPicker() {
                @Override
                public void clickedItem(SpinnerBigModel selectedItem, int currentPosition) {
                    if (currentPosition == 0) {
                        return;
                    }
                    // A new make sends a models request, then empties the model, year and trim
                    // spinners and their values. The models reply arrives later and rebinds the
                    // model spinner with its own listener, replacing the one bound here.
                    makeValue = selectedItem.getText();
                    loadVehicleModel(selectedItem.getText());
                    modelItems.clear();
                    modelValue = "";
                    modelSpinner.bindData(modelItems, new CustomValoSpinner.OnClickListenerPicker() {
                        @Override
                        public void clickedItem(SpinnerBigModel selectedItem, int currentPosition) {
                            if (currentPosition == 0) {
                                return;
                            }
                            loadYearsModel(makeValue, selectedItem.getText());
                            modelValue = selectedItem.getText();

                        }
                    });
                    yearItems.clear();
                    yearValue = "";
                    yearSpinner.bindData(yearItems, new CustomValoSpinner.OnClickListenerPicker() {
                        @Override
                        public void clickedItem(SpinnerBigModel selectedItem, int currentPosition) {
                            if (currentPosition == 0) {
                                return;
                            }
                            loadYearsModel(yearValue, selectedItem.getText());
                            yearValue = selectedItem.getText();
                        }
                    });
                    trimItems.clear();
                    trimValue = "";
                    vehicleTypeID = 0;
                    trimSpinner.bindData(trimItems, new CustomValoSpinner.OnClickListenerPicker() {
                        @Override
                        public void clickedItem(SpinnerBigModel selectedItem, int currentPosition) {
                            if (currentPosition == 0) {
                                return;
                            }
                            loadYearsModel(trimValue, selectedItem.getText());
                            trimValue = selectedItem.getText();
                        }
                    });
                }
            });
        }

        // Rebuilds the model list from scratch on each reply, so models from an earlier make do
        // not linger.
        if (json.has("Models_found")) {
            modelItems.clear();
            VehicleModelResponse modelResponse = new Gson().fromJson(json.toString(), VehicleModelResponse.class);
            ArrayList<String> models = modelResponse.getModels_found();
            // The list is first sorted ignoring case. Collections.sort is stable, so after the
            // SpinnerBigModel sort below, this order survives only among items that sort treats as
            // equal.
            Collections.sort(models, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareToIgnoreCase(o2);
                }
            });
            for (String model : models) {
                SpinnerBigModel modelItem = new SpinnerBigModel(model);
                modelItems.add(modelItem);
            }
            //sort items
            Collections.sort(modelItems);

            modelSpinner.bindData(modelItems, new CustomValoSpinner.OnClickListenerPicker() {
                @Override
                public void clickedItem(SpinnerBigModel selectedItem, int currentPosition) {
                    if (currentPosition == 0) {
                        return;
                    }
                    // Picking a model requests vehicles for this make and model, which are read
                    // back under "Vehicles_found". It then empties the year and trim spinners,
                    // since both depend on the model.
                    loadYearsModel(makeValue, selectedItem.getText());
                    modelValue = selectedItem.getText();
                    yearItems.clear();
                    yearValue = "";
                    yearSpinner.bindData(yearItems, new CustomValoSpinner.OnClickListenerPicker() {
                        @Override
                        public void clickedItem(SpinnerBigModel selectedItem, int currentPosition) {
                            if (currentPosition == 0) {
                                return;
                            }
                            loadYearsModel(yearValue, selectedItem.getText());
                            yearValue = selectedItem.getText();
                        }
                    });
                    trimItems.clear();
                    trimValue = "";
                    vehicleTypeID = 0;
                    trimSpinner.bindData(trimItems, new CustomValoSpinner.OnClickListenerPicker() {
                        @Override
                        public void clickedItem(SpinnerBigModel selectedItem, int currentPosition) {
                            if (currentPosition == 0) {
                                return;
                            }
                            loadYearsModel(trimValue, selectedItem.getText());
                            trimValue = selectedItem.getText();
                        }
                    });
                }
            });
        }


        if (json.has("Vehicles_found")) {
            yearItems.clear();
            VehicleYearResponse yearResponse = new Gson().fromJson(json.toString(), VehicleYearResponse.class);
            ArrayList<VehicleYearModel> vehicleYears = yearResponse.getVehicles_found();
            Collections.sort(vehicleYears, new Comparator<VehicleYearModel>() {
                @Override
                public int compare(VehicleYearModel f1, VehicleYearModel f2) {
                    return f2.getEnd_production_year() - f1.getStart_production_year();
                }
            });
            // Each entry's year text becomes one spinner item. The final order comes from the
            // SpinnerBigModel sort that follows.
            for (VehicleYearModel yearModel : vehicleYears) {
                SpinnerBigModel yearsItem = new SpinnerBigModel(yearModel.getYear());
                yearItems.add(yearsItem);
            }
            //sort items
            Collections.sort(yearItems);

            yearSpinner.bindData(yearItems, new CustomValoSpinner.OnClickListenerPicker() {
                @Override
                public void clickedItem(SpinnerBigModel selectedItem, int currentPosition) {
                    // Unlike the other spinners, position 0 is not skipped here. The text is
                    // expected to be "start - end", for example "2015 - 2019", giving "2015" and
                    // "2019" once trimmed. Text without a hyphen makes the [1] index throw.
                    yearValue = selectedItem.getText();
                    loadTrims(makeValue, modelValue, yearValue.split("-")[0].trim(), yearValue.split("-")[1].trim());
                    // Trims depend on the year range, so they are cleared here. The trims reply
                    // rebinds the spinner with listeners that also set vehicleTypeID.
                    trimItems.clear();
                    trimValue = "";
                    vehicleTypeID = 0;
                    trimSpinner.bindData(trimItems, new CustomValoSpinner.OnClickListenerPicker() {
                        @Override
                        public void clickedItem(SpinnerBigModel selectedItem, int currentPosition) {
                            if (currentPosition == 0) {
                                return;
                            }
                            loadYearsModel(trimValue, selectedItem.getText());
                            trimValue = selectedItem.getText();
                        }
                    });
                }
            });
        }

        if (json.has("trims_found")) {
            trimItems.clear();
            VehicleTrimResponse trimResponse = new Gson().fromJson(json.toString(), VehicleTrimResponse.class);
            ArrayList<VehicleTrimModel> trims = trimResponse.getTrims_found();

            // A single trim is shown as the default-trim label, with the returned trim's vehicle
            // type ID. An empty result clears trimItems without rebinding the spinner.
            if (trims.size() == 1) {
                trimItems.clear();
                trimItems.add(new SpinnerBigModel(getResources().getString(R.string.default_trim), trims.get(0).getVehicleTypeID()));
                // This listener skips no position, so trimValue becomes the default-trim label
                // text rather than the server's trim name.
                trimSpinner.bindData(trimItems, new CustomValoSpinner.OnClickListenerPicker() {
                    @Override
                    public void clickedItem(SpinnerBigModel selectedItem, int currentPosition) {
                        trimValue = selectedItem.getText();
                        vehicleTypeID = selectedItem.getVehicleTypeID();
                    }
                });
            } else if (trims.size() > 1)

            {
                // Trims are ordered by name with case-sensitive compareTo and then sorted again by
                // SpinnerBigModel, which sets the final order.
                Collections.sort(trims, new Comparator<VehicleTrimModel>() {
                    @Override
                    public int compare(VehicleTrimModel f1, VehicleTrimModel f2) {
                        return f1.getTrim().compareTo(f2.getTrim());
                    }
                });
                for (VehicleTrimModel trimModel : trims) {
                    SpinnerBigModel trimItem = new SpinnerBigModel(trimModel.getTrim(), trimModel.getVehicleTypeID());
                    trimItems.add(trimItem);
                }
                //sort items
                Collections.sort(trimItems);

                trimSpinner.bindData(trimItems, new CustomValoSpinner.OnClickListenerPicker() {
                    @Override
                    public void clickedItem(SpinnerBigModel selectedItem, int currentPosition) {
                        // Any position, including 0, sets both trimValue and the vehicle type ID
                        // carried by the item.
                        trimValue = selectedItem.getText();
                        vehicleTypeID = selectedItem.getVehicleTypeID();

                    }
                });
            }
        }
    }

    /**
     * Sends make, model and the two year bounds, for example "2015" and "2019". The reply is
     * handled by the "trims_found" branch.
     */
    private void loadTrims(String make, String model, String startYear, String endYear) {

        VehicleTrimRequest request = new VehicleTrimRequest(getSession().getUserID(),
                getSession().getPassword(), make, model, startYear, endYear, new ResponseListener(), new ErrorListener());

        addRequest(request);

    }

    /**
     * Builds a vehicles request for the given pair. The reply is read by the "Vehicles_found"
     * branch.
     */
    private void loadYearsModel(String make, String model) {
        VehicleYearRequest vehicleYearRequest = new VehicleYearRequest(getSession().getUserID(),
                getSession().getPassword(), make, model, new ResponseListener(), new ErrorListener());

        addRequest(vehicleYearRequest);

    }

    /**
     * Requests the models of one make. The reply is read by the "Models_found" branch.
     */
    private void loadVehicleModel(String make) {
        VehicleModelRequest vehicleModelRequest = new VehicleModelRequest(getSession().getUserID(),
                getSession().getPassword(), make, new ResponseListener(), new ErrorListener());

        addRequest(vehicleModelRequest);

    }

    /**
     * Must be called before the view is created, or onViewCreated closes the dialog.
     */
    public void setECBeacon(ECBeacon ecBeacon) {
        this.ecBeacon = ecBeacon;
    }
}
