/*
 * Stores and reads app settings in one private SharedPreferences file reached through
 * App.getContext(). Typed get and update helpers wrap single values, while string-set keys hold
 * registered cars, witnesses, insurance forms and emergency contacts as the delimited text of each
 * model's toString(). Edit methods read the stored set, drop entries whose leading or eighth ';'
 * field (or leading ',' field for emergencies) matches the new item, add the new text and write
 * the whole set back. Beacons and lost vehicles are kept as Gson JSON strings, and two long keys
 * with -1 as unset let a restarted service recover trip timing. Every write goes through apply().
 */
package com.brasadex.elliscar.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brasadex.elliscar.App;
import com.brasadex.elliscar.BaseConstants;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.bluetooth.ECBeacon;
import com.brasadex.elliscar.model.preferences.Emergency;
import com.brasadex.elliscar.ui.emergency.InsuranceForm;
import com.brasadex.elliscar.ui.emergency.RegisterCar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Utility class - Wrapper around the app's SharedPreferences
 *
 */
public class SharedPreferencesUtils {
    /**
     * Log tag for the generic helpers; several set-editing methods log under their own literal
     * tags instead.
     */
    private static String TAG = "SharedPreferencesUtils";

    /**
     * Name of the single private preferences file that every helper here reads and writes;
     * newInstance opens the same file.
     */
    public static final String SHARED_PREFS_NAME = "ellis_car_prefs";

    public static final String SHOW_APP_UPDATE_DIALOG_KEY = "app_update_key";

    /**
     * Long values used after the service is restarted; -1 means no value is held.
     */
    private static final String SERVICE_KILLED_RECOVER_TIME_START = "recover_time_start";
    private static final String SERVICE_KILLED_RECOVER_TIME_MIN_SPEED_WAS_REACHED = "recover_time_min_speed_reached";

    /**
     * Holds a Gson JSON array of ECBeacon objects as one string, read back by getSavedBeacons and
     * getLostVehicles.
     */
    private static final String LIST_OF_SAVED_BEACONS = "list_of_saved_beacons";

    private static final String LIST_OF_LOST_VEHICLES = "list_of_lost_vehicles";

    /**
     * String-set keys; each element is one item's toString() text with fields split by ';', or by
     * ',' then ';' for emergencies.
     */
    private static final String REGISTERED_CARS = "register_cars";
    private static final String WITNESS = "witness";
    private static final String LIST_ALL_SAVED_EMERGENCIES = "list_of_saved_emergencies";
    private static final String INSURANCE_FORM = "insurance_form";


    /**
     * Opens the same file as the helpers, but from the caller's Context instead of
     * App.getContext().
     */
    public static SharedPreferences newInstance(Context context){
        return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }


    public static void updateIntPrefs(final String key, final int value) {

        SharedPreferences.Editor edit = App.getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .edit();
        edit.putInt(key, value);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        edit.apply();
    }


    public static void updateStringPrefs(final String key, final String value) {

        LogUtils.LOGD(TAG,
                "Changing the updateStringPrefs key " + key + " to = " + value);

        SharedPreferences.Editor edit = App.getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .edit();
        edit.putString(key, value);
        edit.apply();
    }


    public static String getStringPrefs(final String key, final String defValue) {

        SharedPreferences sharedPreferences = App.getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, defValue);
    }


    /**
     * defValue must be non-null because it is unboxed for getLong.
     */
    public static Long getLongPrefs(final String key, final Long defValue) {

        SharedPreferences sharedPreferences = App.getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(key, defValue);
    }


    public static int getIntPrefs(final String key, final int defValue) {

        SharedPreferences sharedPreferences = App.getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, defValue);
    }


    public static void updateBoolPrefs(final String key, final boolean value) {

        SharedPreferences.Editor edit = App.getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .edit();
        edit.putBoolean(key, value);
        edit.apply();
    }


    /**
     * value must be non-null because putLong takes a primitive long.
     */
    public static void updateLongPrefs(final String key, final Long value) {

        LogUtils.LOGD(TAG,
                "Changing the updateLongPrefs key " + key + " to = " + value);
        SharedPreferences.Editor edit = App.getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .edit();
        edit.putLong(key, value);
        edit.apply();
    }


    public static boolean getBoolPrefs(String key, boolean defValue) {

        SharedPreferences sharedPreferences = App.getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defValue);
    }


    /**
     * True for any key that was written, including recovery keys set to -1 by
     * clearRecoverTimeStart.
     */
    public static boolean contains(String key) {

        SharedPreferences sharedPreferences = App.getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.contains(key);
    }


    /**
     * Removes every key in the file, including recovery timestamps, beacon lists and all string
     * sets, but the push token, which belongs to the device.
     */
    public static void clear() {
        LogUtils.LOGD(TAG, "CLEARING THE SHARED PREFERENCE !!!");

        // Read before clear() so it can be written back in the same commit; when no token is
        // stored, putString with null leaves the key absent.
        String token = getStringPrefs(BaseConstants.SETTINGS.REGISTRATION_TOKEN, null);
        SharedPreferences.Editor edit = App.getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .edit();
        edit.clear();
        edit.putString(BaseConstants.SETTINGS.REGISTRATION_TOKEN, token);
        edit.apply();
    }

    /**
     * Adds the form's text without removing older entries, so a form of the same type keeps its
     * previous entry too; identical text is held once by the set.
     */
    public static void addInsuranceForm(InsuranceForm insuranceForm) {

        SharedPreferences sp = App.getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        // Unlike the other getters, getInsuranceForm does not wrap its result in a new HashSet;
        // the add below works on the set it returns.
        Set<String> savedInsuranceForms = getInsuranceForm();

        if (savedInsuranceForms == null) {
            savedInsuranceForms = new HashSet<>();

            savedInsuranceForms.add(insuranceForm.toString());
        } else {
            savedInsuranceForms.add(insuranceForm.toString());
        }

        // Two commits: the first drops the key, the second stores the whole updated set under it.
        edit.remove(INSURANCE_FORM);
        edit.apply();
        edit.putStringSet(INSURANCE_FORM, savedInsuranceForms);
        edit.apply();
    }

    /**
     * Replaces the stored form of insuranceForm.type, taking each entry's text before the first
     * ';' as its type. Example: with entries 'A;x' and 'B;y', saving a form of type A whose text
     * is 'A;z' leaves 'B;y' and 'A;z'.
     */
    public static void editInsuranceForm(InsuranceForm insuranceForm) {
        String firstItem;

        SharedPreferences sp = App.getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        Set<String> savedInsuranceForms = getInsuranceForm();

        if (savedInsuranceForms == null) {
            savedInsuranceForms = new HashSet<>();

            savedInsuranceForms.add(insuranceForm.toString());

        } else {
            // drop any stored form of the same type before saving the new one
            Iterator iterator = savedInsuranceForms.iterator();
            while (iterator.hasNext()) {
                firstItem = (String) iterator.next();
                String arr[] = firstItem.split(";");

                if (arr[0] != null) {
                    if (arr[0].equals(insuranceForm.type)) {
                        iterator.remove();
                        LogUtils.LOGD("SharedPrefsChanged", arr[0]);

                    }
                }

            }
            savedInsuranceForms.add(insuranceForm.toString());
            LogUtils.LOGD("ERE3SP", "Saving: " + insuranceForm.toString());
        }

        edit.remove(INSURANCE_FORM);
        edit.apply();
        edit.putStringSet(INSURANCE_FORM, savedInsuranceForms);
        edit.apply();
    }


    /**
     * Adds the car text to the registered set; replacing a stored car by id is done by
     * editRegisteredCar.
     */
    public static void addRegisterCar(RegisterCar car) {

        SharedPreferences sp = App.getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        Set<String> savedRegisteredCars = getSavedRegisteredCars();

        if (savedRegisteredCars == null) {
            savedRegisteredCars = new HashSet<>();

            savedRegisteredCars.add(car.toString());
        } else {
            savedRegisteredCars.add(car.toString());
        }

        edit.remove(REGISTERED_CARS);
        edit.apply();
        edit.putStringSet(REGISTERED_CARS, savedRegisteredCars);
        edit.apply();
    }

    /**
     * Replaces every stored entry whose first ';' field equals car.id with car.toString(), or adds
     * the text when no entry matches.
     */
    public static void editRegisteredCar(RegisterCar car) {
        String firstItem;

        SharedPreferences sp = App.getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        Set<String> savedRegisteredCars = getSavedRegisteredCars();
        // Logs the set before and after the change.
        print(savedRegisteredCars);

        if (savedRegisteredCars == null) {
            savedRegisteredCars = new HashSet<>();

            savedRegisteredCars.add(car.toString());

        } else {
            Iterator iterator = savedRegisteredCars.iterator();
            while (iterator.hasNext()) {
                firstItem = (String) iterator.next();
                String arr[] = firstItem.split(";");

                if (arr[0] != null) {
                    // Every entry with this id is removed, not only the first one found.
                    if (arr[0].equals(car.id)) {
                        iterator.remove();
                        LogUtils.LOGD("SharedPrefsChanged", arr[0]);

                    }
                    // Runs only while handling the last entry when that entry does not match;
                    // addRegisterCar writes the key through its own editor, and the writes at the
                    // end of this method then replace that value with this method's set, which
                    // gets the car below.
                    if (!arr[0].equals(car.id) && !iterator.hasNext()) {
                        addRegisterCar(car);
                    }
                }

            }
            // Added whether or not a match was removed, so the set ends with this text once.
            savedRegisteredCars.add(car.toString());
        }

        edit.remove(REGISTERED_CARS);
        edit.apply();
        edit.putStringSet(REGISTERED_CARS, savedRegisteredCars);
        edit.apply();
        print(savedRegisteredCars);
    }

    /**
     * Adds the witness text without checking ids; editWitness replaces by id. The set is put
     * directly, without the remove-then-put step the car and form writers use.
     */
    public static void addWitness(Witness witness) {

        SharedPreferences sp = App.getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        Set<String> savedWitnesses = getSavedWitnesses();

        if (savedWitnesses == null) {
            savedWitnesses = new HashSet<>();

            savedWitnesses.add(witness.toString());
        } else {
            savedWitnesses.add(witness.toString());
        }
        edit.putStringSet(WITNESS, savedWitnesses);
        edit.apply();
    }

    /**
     * Empties the stored car set but writes it back, so the key stays present and
     * getSavedRegisteredCars then returns an empty set, not null; clearRegisteredCars removes the
     * key instead. With nothing stored, putStringSet with null leaves the key absent.
     */
    public static void deleteRegisteredCars() {

        SharedPreferences sp = App.getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        Set<String> savedRegisteredCars = getSavedRegisteredCars();

        if (savedRegisteredCars != null) {

            Iterator iterator = savedRegisteredCars.iterator();
            while (iterator.hasNext()) {
                iterator.next();
                iterator.remove();
            }
        }
        edit.putStringSet(REGISTERED_CARS, savedRegisteredCars);
        edit.apply();
    }

    /**
     * Removes the key outright, so getSavedWitnesses returns null afterwards.
     */
    public static void clearWitnesses() {

        SharedPreferences sp = App.getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.remove(WITNESS);
        edit.apply();
    }

    /**
     * Drops every entry whose first ';' field equals car.id and writes the rest back; with no
     * stored set the key stays absent.
     */
    public static void deleteRegisteredCar(RegisterCar car) {

        SharedPreferences sp = App.getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        Set<String> savedRegisteredCars = getSavedRegisteredCars();

        if (savedRegisteredCars != null) {
            String firstItem = null;
            Iterator iterator = savedRegisteredCars.iterator();
            while (iterator.hasNext()) {
                firstItem = (String) iterator.next();
                String arr[] = firstItem.split(";");
                if (arr[0] != null) {
                    if (arr[0].equals(car.id)) {
                        LogUtils.LOGD("car", car.id);
                        iterator.remove();
                    }
                }

            }
        }
        edit.putStringSet(REGISTERED_CARS, savedRegisteredCars);
        edit.apply();
    }

    /**
     * Same removal pattern as deleteRegisteredCar, matched on the witness id field instead of the
     * first field.
     */
    public static void deleteWitness(Witness witness) {


        SharedPreferences sp = App.getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();


        Set<String> savedWitnesses = getSavedWitnesses();

        if (savedWitnesses != null) {
            String firstItem = null;
            Iterator iterator = savedWitnesses.iterator();
            while (iterator.hasNext()) {
                firstItem = (String) iterator.next();
                String arr[] = firstItem.split(";");
                // the witness id is stored in the eighth field
                if (arr[7] != null) {
                    if (arr[7].equals(witness.id)) {
                        LogUtils.LOGD("witness", arr[0]);
                        iterator.remove();


                    }

                }

            }

        }
        edit.putStringSet(WITNESS, savedWitnesses);
        edit.apply();
    }

    /**
     * Replaces every entry whose eighth ';' field equals witness.id with the new text; with no
     * match the text is just added.
     */
    public static void editWitness(Witness witness) {
        String firstItem;

        SharedPreferences sp = App.getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        Set<String> savedWitnesses = getSavedWitnesses();

        if (savedWitnesses == null) {
            savedWitnesses = new HashSet<>();

            savedWitnesses.add(witness.toString());
        } else {

            Iterator iterator = savedWitnesses.iterator();
            while (iterator.hasNext()) {
                firstItem = (String) iterator.next();
                String arr[] = firstItem.split(";");

                if (arr[7] != null) {
                    if (arr[7].equals(witness.id)) {

                        if (arr[1] != null) {
                            iterator.remove();

                        }
                    }
                }
            }
            savedWitnesses.add(witness.toString());
        }

        edit.putStringSet(WITNESS, savedWitnesses);
        edit.apply();
    }


    /**
     * Merges a number into the emergency entry with the same name by appending it after ';'.
     * Example: stored 'Police,112' and a new Police emergency with number 911 give
     * 'Police,112;911'. A stored number part of exactly one space is replaced instead, giving
     * 'Police,911'. A name with no entry is stored as emergency.toString().
     */
    public static void setEmergencies(Emergency emergency) {
        SharedPreferences sp = App.getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        Set<String> savedEmergencies = getSavedEmergencies();
        print(savedEmergencies);
        String newNumber = null;

        if (savedEmergencies == null) {
            savedEmergencies = new HashSet<>();

            savedEmergencies.add(emergency.toString());
        } else {
            // stored entries look like "name,number;number;..."
            String firstItem = null;
            Iterator iterator = savedEmergencies.iterator();
            while (iterator.hasNext()) {
                String item = (String) iterator.next();
                String arr[] = item.split(",");

                // If several entries share the name, firstItem ends as the last one the iterator
                // returns, and only that one is merged.
                if (arr[0].equals(emergency.getName())) {
                    firstItem = item;
                }
            }

            if (firstItem != null) {
                savedEmergencies.remove(firstItem);
                String[] arrN = firstItem.split(",");
                String secondItem = arrN[1];

                if (secondItem != null) {
                    // removeEmergencyNr starts its number text with a space and leaves only that
                    // space when no number remains.
                    if (!secondItem.equals(" ")) {
                        newNumber = emergency.getName() + "," + firstItem.split(",")[1] + ";" + emergency.getNr();
                    } else {
                        newNumber = emergency.getName() + "," + emergency.getNr();
                    }
                } else {
                    newNumber = emergency.getName() + "," + emergency.getNr();
                }

                LogUtils.LOGE(TAG, newNumber);
                savedEmergencies.add(newNumber);
            } else {

                savedEmergencies.add(emergency.toString());
            }
        }
        print(savedEmergencies);
        edit.putStringSet(LIST_ALL_SAVED_EMERGENCIES, savedEmergencies);
        edit.apply();
    }


    /**
     * Same merge as setEmergencies, but it scans a list copy of the set and clears the key before
     * storing the result.
     */
    public static void setEmergency(Emergency emergency) {

        SharedPreferences sp = App.getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        Set<String> savedEmergencies = getSavedEmergencies();
        String newNumber = null;

        if (savedEmergencies == null) {
            savedEmergencies = new HashSet<>();

            savedEmergencies.add(emergency.toString());
        } else {
            String firstItem = null;
            ArrayList<String> tempList = new ArrayList<>();
            tempList.addAll(savedEmergencies);
            for (int i = 0; i < tempList.size(); i++) {
                String item = tempList.get(i);
                String arr[] = item.split(",");
                if (arr[0].equals(emergency.getName())) {
                    firstItem = item;
                }
            }

            if (firstItem != null) {
                savedEmergencies.remove(firstItem);
                String[] arrN = firstItem.split(",");
                String secondItem = arrN[1];

                if (secondItem != null) {
                    if (!secondItem.equals(" ")) {
                        newNumber = emergency.getName() + "," + firstItem.split(",")[1] + ";" + emergency.getNr();
                    } else {
                        newNumber = emergency.getName() + "," + emergency.getNr();
                    }
                } else {
                    newNumber = emergency.getName() + "," + emergency.getNr();
                }

                LogUtils.LOGE(TAG, newNumber);
                savedEmergencies.add(newNumber);
            } else {

                savedEmergencies.add(emergency.toString());
            }
        }

        edit.remove(LIST_ALL_SAVED_EMERGENCIES);
        edit.apply();
        edit.putStringSet(LIST_ALL_SAVED_EMERGENCIES, savedEmergencies);
        edit.apply();
    }


    /**
     * Logs each element between dashed separator lines; a null set logs nothing.
     */
    public static void print(Set<String> savedBeacons) {
        if (savedBeacons != null) {
            LogUtils.LOGD("SharedPrefsSet", "------");
            for (String set : savedBeacons) {
                LogUtils.LOGD("SharedPrefsSet", set);
            }
            LogUtils.LOGD("SharedPrefsSet", "------");
        }

    }

    /**
     * Removes the numbers listed in selectedItems from the entry named emergencyName and stores
     * the rest. Example: entry 'Fire,112;118' with selectedItems ['118'] keeps ['112'] and builds
     * ' 112', leading space included, for new Emergency(emergencyName, ' 112').
     */
    public static void removeEmergencyNr(String emergencyName, ArrayList<CharSequence> selectedItems) {
        LogUtils.LOGD(TAG, "removeEmergencyNr emergencyName = " + emergencyName + " selectedItems = " + selectedItems);
        Set<String> savedEmergencies = getSavedEmergencies();
        String numbers = "";
        String savedEntry = "";

        // If several entries match the name, the last one iterated decides numbers and savedEntry.
        for (String set : savedEmergencies) {
            if (set.split(",")[0].equals(emergencyName)) {
                String firstItem = set.split(",")[1];
                if (firstItem != null) {
                    numbers = firstItem;
                }
                savedEntry = set;
            }

        }

        // When no entry has this name, numbers stays "", which splits into one empty item, so an
        // entry for emergencyName is added with number text of one space.
        if (numbers != null) {
            ArrayList<String> finalSelectedItems = new ArrayList<>();
            List myList = Arrays.asList(numbers.split(";"));


            for (int i = 0; i < myList.size(); i++) {

                // contains calls String.equals on each number, so only selected items that are
                // String instances with the same text are removed.
                if (!selectedItems.contains(myList.get(i))) {
                    finalSelectedItems.add((String) myList.get(i));
                }

            }

            LogUtils.LOGD(TAG, "Removing from SharedPrefs: " + savedEntry);
            // remove the entry holding all numbers, it is added again below with the remaining ones
            savedEmergencies.remove(savedEntry);

            // Starting with a space means the result always begins with one; with no numbers left
            // it is a single space.
            String newNumber = " ";
            for (int i = 0; i < finalSelectedItems.size(); i++) {
                if (i > 0) {
                    newNumber += ";";
                }
                newNumber += finalSelectedItems.get(i);
            }

            LogUtils.LOGD(TAG, "newNumber is: " + newNumber);
            Emergency emergency = new Emergency(emergencyName, newNumber);
            savedEmergencies.add(emergency.toString());

            SharedPreferences.Editor edit = App.getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                    .edit();

            edit.remove(LIST_ALL_SAVED_EMERGENCIES);
            edit.apply();
            edit.putStringSet(LIST_ALL_SAVED_EMERGENCIES, savedEmergencies);
            edit.apply();
        }
    }

    /**
     * Removes the key, so getSavedEmergencies returns null afterwards.
     */
    public static void clearEmergencies() {
        SharedPreferences.Editor edit = App.getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .edit();

        edit.remove(LIST_ALL_SAVED_EMERGENCIES);

        edit.apply();
    }

    public static void clearInsuranceForm() {
        SharedPreferences.Editor edit = App.getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .edit();

        edit.remove(INSURANCE_FORM);

        edit.apply();
    }

    /**
     * Returns a new HashSet copy that callers can change and write back; null when the key was
     * never written or was removed.
     */
    public static Set<String> getSavedWitnesses() {
        SharedPreferences sp = App.getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        Set<String> saved = sp.getStringSet(WITNESS, null);
        return saved == null ? null : new HashSet<>(saved);
    }

    public static Set<String> getInsuranceForm() {
        SharedPreferences sp = App.getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getStringSet(INSURANCE_FORM, null);
    }


    /**
     * A copy or null, as in getSavedWitnesses.
     */
    public static Set<String> getSavedRegisteredCars() {
        SharedPreferences sp = App.getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        Set<String> saved = sp.getStringSet(REGISTERED_CARS, null);
        return saved == null ? null : new HashSet<>(saved);
    }


    /**
     * A copy or null, as in getSavedWitnesses.
     */
    public static Set<String> getSavedEmergencies() {

        SharedPreferences sp = App.getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        Set<String> saved = sp.getStringSet(LIST_ALL_SAVED_EMERGENCIES, null);
        return saved == null ? null : new HashSet<>(saved);
    }


    /**
     * Returns -1 when no value was ever stored.
     */
    public static long getRecoverLastTimeMinSpeedWasReached() {

        LogUtils.LOGD(TAG, "getRecoverLastTimeMinSpeedWasReached !!! " +
                "because a restart of the service was done by the OS, and we want to know if we were still " +
                "middle of trip because of min speed reached recently");
        SharedPreferences sp = App.getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getLong(SERVICE_KILLED_RECOVER_TIME_MIN_SPEED_WAS_REACHED, -1);
    }


    /**
     * Removes the key, unlike deleteRegisteredCars which leaves an empty set.
     */
    public static void clearRegisteredCars() {

        SharedPreferences.Editor edit = App.getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .edit();
        edit.remove(REGISTERED_CARS);
        edit.apply();
    }


    /**
     * A missing key falls back to the JSON of an empty set, so the result is an empty HashSet
     * rather than null.
     */
    public static HashSet<ECBeacon> getSavedBeacons() {

        Type type = new TypeToken<HashSet<ECBeacon>>() {
        }.getType();
        String defaultJson = new Gson().toJson(new HashSet<ECBeacon>());
        return new Gson().fromJson(getStringPrefs(LIST_OF_SAVED_BEACONS, defaultJson), type);
    }

    /**
     * Same decoding as getSavedBeacons, for the lost-vehicle key.
     */
    public static HashSet<ECBeacon> getLostVehicles() {

        Type type = new TypeToken<HashSet<ECBeacon>>() {
        }.getType();
        String defaultJson = new Gson().toJson(new HashSet<ECBeacon>());
        return new Gson().fromJson(getStringPrefs(LIST_OF_LOST_VEHICLES, defaultJson), type);
    }


    /**
     * Reads -1 when nothing is stored and after clearRecoverTimeStart.
     */
    public static long getRecoverTimeStart() {

        long recoverTimeStart = getLongPrefs(SERVICE_KILLED_RECOVER_TIME_START, -1L);
        LogUtils.LOGD(TAG, "Trying to recover timeStart. getRecoverTimeStart = " + recoverTimeStart);
        return recoverTimeStart;
    }


    /**
     * Writes -1 instead of removing the key, so getRecoverTimeStart reads -1 in both cases.
     */
    public static void clearRecoverTimeStart() {

        LogUtils.LOGD(TAG, "Clearing SERVICE_KILLED_RECOVER_TIME_START getRecoverTimeStart !");
        updateLongPrefs(SERVICE_KILLED_RECOVER_TIME_START, -1L);
    }


    public static void updateRecoverTimeStartValue(long timeStart) {

        LogUtils.LOGD(TAG, "Updating SERVICE_KILLED_RECOVER_TIME_START getRecoverTimeStart !" +
                "is now = " + timeStart);
        updateLongPrefs(SERVICE_KILLED_RECOVER_TIME_START, timeStart);
    }


    public static void updateRecoverLastTimeMinSpeedWasReached(long timeStart) {

        updateLongPrefs(SERVICE_KILLED_RECOVER_TIME_MIN_SPEED_WAS_REACHED, timeStart);
    }
}
