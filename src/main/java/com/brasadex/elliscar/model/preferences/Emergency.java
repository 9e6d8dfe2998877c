package com.brasadex.elliscar.model.preferences;

/**
 * One emergency contact: a name and a phone number. It is stored in the saved emergencies set as
 * its toString, "name,nr", which readers split on ','.
 */
public class Emergency {

    private String name;
    private String nr;

    public Emergency(String name, String nr) {
        this.name = name;
        this.nr = nr;
    }

    public String getName() {
        return name;
    }

    public String getNr() {
        return nr;
    }

    /**
     * The stored form, for example "Mom,111".
     */
    @Override
    public String toString() {
        return name + "," + nr;
    }
}
