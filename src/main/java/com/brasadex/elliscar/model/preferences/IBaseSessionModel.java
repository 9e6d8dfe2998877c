/*
 * Contract for session data. It covers id, password, brand, model, created, first and last name,
 * account type, a service flag, and the last phone and SMS permission request dates, each as a
 * getter and setter pair. It also adds isUserLoginEnable, which has no setter.
 */
package com.brasadex.elliscar.model.preferences;

import java.util.Date;

/**
 * Base model with session data.
 */
public interface IBaseSessionModel extends IBasePreferencesModel {

    String getId();

    void setId(String id);

    String getPassword();

    void setPassword(String password);

    void setBrand(String brand);

    String getCreated();

    void setCreated(String created);

    String getModel();

    void setModel(String model);

    String getFirstName();

    void setFirstName(String firstName);

    String getLastName();

    void setLastName(String lastName);

    boolean isServiceEnable();

    void setServiceEnable(boolean serviceEnable);

    Date getLastPhonePermissionDate();

    void setLastPhonePermissionDate(Date lastRequestDate);

    Date getLastSmsPermissionDate();

    void setLastSmsPermissionDate(Date lastRequestDate);

    String getAccountType();

    void setAccountType(String accountType);

    /**
     * Only read-only member here; BaseSessionModelImpl does not implement it, leaving it to its
     * subclasses.
     */
    boolean isUserLoginEnable();

    String getBrand();
}
