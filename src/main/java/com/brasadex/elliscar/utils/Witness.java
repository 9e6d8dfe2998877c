package com.brasadex.elliscar.utils;

/**
 * A witness of an accident, as entered in the accident report. Stored through
 * SharedPreferencesUtils as the ';'-separated text of toString, read back by splitting on ';', so
 * the field order is the record layout and the id is the eighth field.
 */
public class Witness {
    public String name;
    public String surname;
    public String tel;
    public String email;
    public String addresse;
    public String postal;
    public String ville;
    public String id;

    public Witness(String name, String surname, String tel, String email, String addresse, String postal, String ville, String id) {
        this.name = name;
        this.surname = surname;
        this.tel = tel;
        this.email = email;
        this.addresse = addresse;
        this.postal = postal;
        this.ville = ville;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getTel() {
        return tel;
    }

    public String getEmail() {
        return email;
    }

    public String getAddresse() {
        return addresse;
    }

    public String getPostal() {
        return postal;
    }

    public String getVille() {
        return ville;
    }

    // Semicolon-separated list of all fields
    @Override
    public String toString() {
        return name + ";"
                + surname + ";"
                + tel + ";"
                + email + ";"
                + addresse + ";"
                + postal + ";"
                + ville + ";"
                + id;
    }
}
