/*
 * Builds a user registration request whose fields are set through setters after construction and
 * read only when getParams runs. First name, last name, age and car type go out under fixed keys,
 * together with a constant object type ID, on top of whatever the parent's map holds. The whole
 * map is logged at verbose level.
 */
package com.brasadex.elliscar.api;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;
import com.brasadex.elliscar.common.LogUtils;

import java.util.Map;

public class RegisterRequest extends BaseAuthorizedStringRequest {

    private static final String FIRST_NAME_KEY = "firstName";
    private static final String LAST_NAME_KEY = "lastName";
    private static final String AGE_KEY = "age";
    private static final String TYPE_OF_CAR_KEY = "typeOfCar";
    private static final String TYPE_OBJ_ID_KEY = "idTypObj";
    /**
     * Constant value sent with every registration under the idTypObj key.
     */
    private static final String TYPE_OBJ_ID = "2";
    private String firstName;
    private String lastName;
    private String age;
    private String typeOfCar;


    /**
     * No user credentials are set here, unlike the requests that call setUser.
     */
    public RegisterRequest(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super("https://api.fleet-service.example/users/register", listener, errorListener);

    }

    /**
     * The setters must run before the request is sent, because getParams reads the fields then; an
     * unset field is put into the map as null.
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setTypeOfCar(String typeOfCar) {
        this.typeOfCar = typeOfCar;
    }


    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = super.getParams();
        params.put(FIRST_NAME_KEY, firstName);
        params.put(LAST_NAME_KEY, lastName);
        params.put(AGE_KEY, age);
        params.put(TYPE_OF_CAR_KEY, typeOfCar);
        params.put(TYPE_OBJ_ID_KEY, TYPE_OBJ_ID);
        LogUtils.LOGV(this.getClass().getSimpleName(), "the params sent are: " + params);

        return params;
    }
}
