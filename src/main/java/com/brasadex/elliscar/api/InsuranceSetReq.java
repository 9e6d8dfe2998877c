/*
 * Sends an accident report as a form-encoded, authorized string request. The constructor stores
 * credentials through setUser and keeps the two InsuranceForm objects, the two RegisterCar objects
 * and the witness list. getParams then builds the form by layering values from shared preferences
 * and from those objects onto the base parameters. Because a later put replaces an earlier one,
 * the order of steps decides which source wins for the sketch and vehicleAStatement keys. Both the
 * headers and the body content type declare URL-encoded form data.
 */
package com.brasadex.elliscar.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.emergency.InsuranceForm;
import com.brasadex.elliscar.ui.emergency.RegisterCar;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;
import com.brasadex.elliscar.utils.Witness;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InsuranceSetReq extends BaseAuthorizedStringRequest {

    /**
     * The form and car objects are read only when getParams runs, so changes made to them after
     * construction still reach the request.
     */
    InsuranceForm formA;
    InsuranceForm formB;
    RegisterCar carA;
    RegisterCar carB;
    ArrayList<Witness> witnessArrayList;

    public InsuranceSetReq(String mail,String password,InsuranceForm formA,InsuranceForm formB,RegisterCar carA,RegisterCar carB,ArrayList<Witness> witnessArrayList
            , Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super("https://api.fleetapp.example/AccidentReport/insert", listener, errorListener);
        setUser(mail,password);
        this.formA = formA;
        this.formB = formB;
        this.carA = carA;
        this.carB = carB;
        this.witnessArrayList = witnessArrayList;
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type","application/x-www-form-urlencoded");
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {

        Map<String, String> params = super.getParams();
        String contatDate = SharedPreferencesUtils.getStringPrefs("contat_date","");
        String contatTime = SharedPreferencesUtils.getStringPrefs("constat_time","");
        String constatPlace = SharedPreferencesUtils.getStringPrefs("constat_street","");
        String constatZip = SharedPreferencesUtils.getStringPrefs("constat_zip_code","");
        String constatVille = SharedPreferencesUtils.getStringPrefs("constat_city","");

        // The time and place keys are written only as a group: date and time joined by one space,
        // plus zip code, address and city.
        if (contatDate != null && contatTime != null && constatPlace != null
                 && constatZip != null && constatVille != null) {
                params.put("datetime", contatDate + ' ' + contatTime);
                params.put("zipcode", constatZip);
                params.put("address", constatPlace);
                params.put("city", constatVille);

                LogUtils.LOGD(InsuranceSetReq.class.getSimpleName(),contatDate + ' ' + contatTime);
                LogUtils.LOGD(InsuranceSetReq.class.getSimpleName(),constatZip);
                LogUtils.LOGD(InsuranceSetReq.class.getSimpleName(),constatPlace);
                LogUtils.LOGD(InsuranceSetReq.class.getSimpleName(),constatVille);
        }

        String constatAccidentPhoto = SharedPreferencesUtils.getStringPrefs("constat_accident_scene","");

        // This sketch value is replaced further down whenever formB.accidentSceneUrl is not null.
        if (constatAccidentPhoto != null)
            params.put("sketch",constatAccidentPhoto);

        for (int i=0;i< witnessArrayList.size();i++){
            LogUtils.LOGD(InsuranceSetReq.class.getSimpleName(),witnessArrayList.get(i).toString());
        }

        if (witnessArrayList.size() > 0 ){
                for (int i=0;i< witnessArrayList.size();i++){
                    Witness witness = witnessArrayList.get(i);
                    // Witness keys are numbered from 1, so the first list entry fills
                    // witness1FirstName through witness1City; key strings are sent exactly as
                    // written, spelling included.
                    int number = i + 1;
                    params.put("witness"+number+"FirstName",witness.name);
                    params.put("witness"+number+"LastName",witness.surname);
                    params.put("witness"+number+"Phone",witness.tel);
                    params.put("witness"+number+"Email",witness.email);
                    params.put("witness"+number+"Adress",witness.addresse);
                    params.put("witness"+number+"Zipcode",witness.postal);
                    params.put("witness"+number+"City",witness.ville);
                }

        }

        // Each car field is sent only when it is not null, and both the insurance name key and the
        // insured first name key take nomDelAssureRaisonSociale.
        if (carA.nomDelAssureRaisonSociale != null)
        params.put("vehicleAInsuranceName",carA.nomDelAssureRaisonSociale);

        if (carA.licensePlate != null)
        params.put("vehicleALicenseplate",carA.licensePlate);

        if (carA.numDeContrat != null)
        params.put("vehicleAContractNumber",carA.numDeContrat);

        if (carA.nomDelAssureRaisonSociale != null)
        params.put("vehicleAInsuredFirstName",carA.nomDelAssureRaisonSociale);

        if (carA.prenomDeLassure != null)
        params.put("vehicleAInsuredLasttName",carA.prenomDeLassure);

        if (carA.codePostal != null)
        params.put("vehicleAInsuredzipCode",carA.codePostal);

        if (carA.nomDuCondoctor != null)
        params.put("vehicleADriverFirstName",carA.nomDuCondoctor);

        if (carA.prenomDuConductor != null)
        params.put("vehicleADriverLasttName",carA.prenomDuConductor);

        if (carA.numeroDeTel!= null)
        params.put("vehicleADriverPhone",carA.numeroDeTel);

        if (carA.addresseMail != null)
        params.put("vehicleADriverEmail",carA.addresseMail);

        if (carA.type != null)
        params.put("vehicleAType",carA.type);

        if (carA.hasRimorque != null)
        params.put("vehicleATrailer",carA.hasRimorque);

        if (carA.partNr != null)
        params.put("vehicleAShockPoint",carA.partNr);

        // carA.desc fills both the statement key and the comment key; the statement is later
        // replaced by the constat_car_a_statement preference when that value is non-empty.
        if (carA.desc != null)
        params.put("vehicleAStatement",carA.desc);


        // Vehicle A's photo paths come from preferences rather than from carA.
        String imagePathFront = SharedPreferencesUtils.getStringPrefs("constat_car_a_picture_1","");
        if (imagePathFront != null)
            params.put("vehicleAPhoto1",imagePathFront);

        String imagePathBack = SharedPreferencesUtils.getStringPrefs("constat_car_a_picture_2","");
        if (imagePathBack != null)
            params.put("vehicleAPhoto2",imagePathBack);

        if (formA.maSituation != null)
        params.put("vehicleAAccidentCircumstances",formA.maSituation);

        if (carA.desc != null)
        params.put("vehicleAComment",carA.desc);


        if (formA.signatureUrl != null)
        params.put("vehicleASignature",formA.signatureUrl);


        //Part B

        if (formB.accidentSceneUrl != null)
            params.put("sketch",formB.accidentSceneUrl);

        if (carB.nomDelAssureRaisonSociale != null)
            params.put("vehicleBInsuranceName",carB.nomDelAssureRaisonSociale);

        if (carB.licensePlate != null)
            params.put("vehicleBLicenseplate",carB.licensePlate);

        if (carB.numDeContrat != null)
            params.put("vehicleBContractNumber",carB.numDeContrat);

        if (carB.nomDelAssureRaisonSociale != null)
            params.put("vehicleBInsuredFirstName",carB.nomDelAssureRaisonSociale);

        if (carB.prenomDeLassure != null)
            params.put("vehicleBInsuredLasttName",carB.prenomDeLassure);

        if (carB.codePostal != null)
            params.put("vehicleBInsuredzipCode",carB.codePostal);

        if (carB.nomDuCondoctor != null)
            params.put("vehicleBDriverFirstName",carB.nomDuCondoctor);

        if (carB.prenomDuConductor != null)
            params.put("vehicleBDriverLasttName",carB.prenomDuConductor);

        if (carB.numeroDeTel!= null)
            params.put("vehicleBDriverPhone",carB.numeroDeTel);

        if (carB.addresseMail != null)
            params.put("vehicleBDriverEmail",carB.addresseMail);

        if (carB.type != null)
            params.put("vehicleBType",carB.type);

        if (carB.hasRimorque != null)
            params.put("vehicleBTrailer",carB.hasRimorque);

        if (carB.partNr != null)
            params.put("vehicleBShockPoint",carB.partNr);

        // Vehicle B's statement comes only from preferences, unlike vehicle A's, which starts from
        // carA.desc.
        String carBstatement = SharedPreferencesUtils.getStringPrefs("constat_car_b_statement","");

        if (carBstatement != null)
            params.put("vehicleBStatement",carBstatement);


        String carBImagePathFront = SharedPreferencesUtils.getStringPrefs("constat_car_b_picture_1","");
        if (carBImagePathFront != null)
            params.put("vehicleBPhoto1",carBImagePathFront);

        String carBImagePathBack = SharedPreferencesUtils.getStringPrefs("constat_car_b_picture_2","");
        if (carBImagePathBack != null)
            params.put("vehicleBPhoto2",carBImagePathBack);

        if (formB.maSituation != null)
            params.put("vehicleBAccidentCircumstances",formB.maSituation);

        // This runs after the vehicle A keys, so a non-empty stored statement overrides carA.desc
        // for vehicleAStatement, while an empty one leaves carA.desc in place.
        String carAStatement = SharedPreferencesUtils.getStringPrefs("constat_car_a_statement","");
        if (carAStatement != null && !carAStatement.isEmpty())
            params.put("vehicleAStatement",carAStatement);

        if (formB.signatureUrl != null)
            params.put("vehicleBSignature",formB.signatureUrl);


        // Logs every final key and value, including entries carried over from the base map.
        for (Map.Entry entry : params.entrySet()) {
            LogUtils.LOGD(InsuranceSetReq.class.getSimpleName(),"Key = " + entry.getKey() + ", Value = " + entry.getValue());
        }
        return params;
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }
}
