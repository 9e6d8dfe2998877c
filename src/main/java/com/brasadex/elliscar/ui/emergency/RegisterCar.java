/*
 * Holds one car's insurance and driver details as seventeen public string fields, filled by one of
 * six constructors. Each constructor sets a longer leading run of the same field order, and any
 * field it does not take stays null. Two text forms are offered: toString joins every field with
 * semicolons, and toStringDetailed prints name=value pairs.
 */
package com.brasadex.elliscar.ui.emergency;

public class RegisterCar {
    /**
     * id, type, insuranceCompany and licensePlate are the only fields Navigator sends when opening
     * the register-car screen.
     */
    public String id;
    public String type;
    public String insuranceCompany;
    public String licensePlate;
    public String numDeContrat;
    public String nomDelAssureRaisonSociale;
    public String prenomDeLassure;
    public String codePostal;
    public String nomDuCondoctor;
    public String prenomDuConductor;
    public String numeroDeTel;
    public String addresseMail;
    /**
     * Filled from the constructor parameter typeDeVehicule.
     */
    public String vehicleType;
    /**
     * Stored as a String, not a boolean, so it holds whatever text the caller passes.
     */
    public String hasRimorque;
    public String partNr;
    public String desc;
    public String pictureUrl;


    /**
     * Four-value form: every later field stays null, and toString prints each of those as the text
     * null.
     */
    public RegisterCar(String id, String type, String insuranceCompany, String licensePlate) {
        this.id = id;
        this.type = type;
        this.insuranceCompany = insuranceCompany;
        this.licensePlate = licensePlate;
    }

    /**
     * Adds contract and policy-holder details; the postal code arrives as the parameter CP and is
     * stored in codePostal.
     */
    public RegisterCar(String id, String type, String insuranceCompany, String licensePlate,String numDeContrat, String nomDelAssureRaisonSociale, String prenomDeLassure, String CP) {
        this.id = id;
        this.type = type;
        this.insuranceCompany = insuranceCompany;
        this.licensePlate = licensePlate;
        this.numDeContrat = numDeContrat;
        this.nomDelAssureRaisonSociale = nomDelAssureRaisonSociale;
        this.prenomDeLassure = prenomDeLassure;
        this.codePostal = CP;
    }

    /**
     * From this constructor on, addresseMail must not be null, since trim is called on it; trim
     * removes only leading and trailing whitespace, so "  mail  " is stored as "mail".
     */
    public RegisterCar(String id, String type, String insuranceCompany, String licensePlate,
                       String numDeContrat, String nomDelAssureRaisonSociale,
                       String prenomDeLassure, String CP,
                       String nomDuCondoctor, String prenomDuConductor, String numeroDeTel, String addresseMail
    ) {
        this.id = id;
        this.type = type;
        this.insuranceCompany = insuranceCompany;
        this.licensePlate = licensePlate;
        this.numDeContrat = numDeContrat;
        this.nomDelAssureRaisonSociale = nomDelAssureRaisonSociale;
        this.prenomDeLassure = prenomDeLassure;
        this.codePostal = CP;
        this.nomDuCondoctor = nomDuCondoctor;
        this.prenomDuConductor = prenomDuConductor;
        this.numeroDeTel = numeroDeTel;
        this.addresseMail = addresseMail.trim();
    }

    /**
     * Takes the same twelve values in the same order as the constructor above, then adds the
     * vehicle type and the trailer flag.
     */
    public RegisterCar(String id, String type, String insuranceCompany, String licensePlate,
                       String numDeContrat, String nomDelAssureRaisonSociale,
                       String prenomDeLassure, String CP,
                       String nomDuCondoctor, String prenomDuConductor, String numeroDeTel,
                       String addresseMail,
                       String typeDeVehicule,
                       String hasRimorque
    ) {
        this.id = id;
        this.type = type;
        this.insuranceCompany = insuranceCompany;
        this.licensePlate = licensePlate;

        this.numDeContrat = numDeContrat;
        this.nomDelAssureRaisonSociale = nomDelAssureRaisonSociale;
        this.prenomDeLassure = prenomDeLassure;
        this.codePostal = CP;

        this.nomDuCondoctor = nomDuCondoctor;
        this.prenomDuConductor = prenomDuConductor;
        this.numeroDeTel = numeroDeTel;
        this.addresseMail = addresseMail.trim();

        this.vehicleType = typeDeVehicule;
        this.hasRimorque = hasRimorque;
    }

    /**
     * Same as the constructor above, with partNr as the fifteenth value.
     */
    public RegisterCar(String id, String type, String insuranceCompany, String licensePlate,
                       String numDeContrat, String nomDelAssureRaisonSociale,
                       String prenomDeLassure, String CP,
                       String nomDuCondoctor, String prenomDuConductor, String numeroDeTel,
                       String addresseMail,
                       String typeDeVehicule,
                       String hasRimorque,
                       String partNr
    ) {
        this.id = id;
        this.type = type;
        this.insuranceCompany = insuranceCompany;
        this.licensePlate = licensePlate;

        this.numDeContrat = numDeContrat;
        this.nomDelAssureRaisonSociale = nomDelAssureRaisonSociale;
        this.prenomDeLassure = prenomDeLassure;
        this.codePostal = CP;

        this.nomDuCondoctor = nomDuCondoctor;
        this.prenomDuConductor = prenomDuConductor;
        this.numeroDeTel = numeroDeTel;
        this.addresseMail = addresseMail.trim();

        this.vehicleType = typeDeVehicule;
        this.hasRimorque = hasRimorque;
        this.partNr = partNr;
    }


    /**
     * Full form that sets all seventeen fields; desc and pictureUrl are set by no other
     * constructor.
     */
    public RegisterCar(String id, String type, String insuranceCompany, String licensePlate,
                       String numDeContrat, String nomDelAssureRaisonSociale,
                       String prenomDeLassure, String CP,
                       String nomDuCondoctor, String prenomDuConductor, String numeroDeTel,
                       String addresseMail,
                       String typeDeVehicule,
                       String hasRimorque,
                       String partNr,
                       String desc,
                       String pictureUrl
    ) {
        this.id = id;
        this.type = type;
        this.insuranceCompany = insuranceCompany;
        this.licensePlate = licensePlate;

        this.numDeContrat = numDeContrat;
        this.nomDelAssureRaisonSociale = nomDelAssureRaisonSociale;
        this.prenomDeLassure = prenomDeLassure;
        this.codePostal = CP;

        this.nomDuCondoctor = nomDuCondoctor;
        this.prenomDuConductor = prenomDuConductor;
        this.numeroDeTel = numeroDeTel;
        this.addresseMail = addresseMail.trim();

        this.vehicleType = typeDeVehicule;
        this.hasRimorque = hasRimorque;
        this.partNr = partNr;
        this.desc = desc;
        this.pictureUrl = pictureUrl;
    }

    // Semicolon-separated list of all fields
    @Override
    public String toString() {
        // Fields appear in declaration order with no escaping, so a value that contains a
        // semicolon shifts every later column for a reader that splits on ";". For example, new
        // RegisterCar("1","A","X","P") yields "1;A;X;P;" followed by thirteen null values joined
        // by semicolons.
        return
                id + ";"
                        + type + ";"
                        + insuranceCompany + ";"
                        + licensePlate + ";"
                        + numDeContrat + ";"
                        + nomDelAssureRaisonSociale + ";"
                        + prenomDeLassure + ";"
                        + codePostal + ";"
                        + nomDuCondoctor + ";"
                        + prenomDuConductor + ";"
                        + numeroDeTel + ";"
                        + addresseMail + ";"
                        + vehicleType + ";"
                        + hasRimorque + ";"
                        + partNr + ";"
                        + desc + ";"
                        + pictureUrl;
    }

    /**
     * Each field is printed as name='value' in declaration order; a null field shows as 'null'
     * inside the quotes.
     */
    public String toStringDetailed() {
        return "RegisterCar{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", insuranceCompany='" + insuranceCompany + '\'' +
                ", licensePlate='" + licensePlate + '\'' +
                ", numDeContrat='" + numDeContrat + '\'' +
                ", nomDelAssureRaisonSociale='" + nomDelAssureRaisonSociale + '\'' +
                ", prenomDeLassure='" + prenomDeLassure + '\'' +
                ", codePostal='" + codePostal + '\'' +
                ", nomDuCondoctor='" + nomDuCondoctor + '\'' +
                ", prenomDuConductor='" + prenomDuConductor + '\'' +
                ", numeroDeTel='" + numeroDeTel + '\'' +
                ", addresseMail='" + addresseMail + '\'' +
                ", vehicleType='" + vehicleType + '\'' +
                ", hasRimorque='" + hasRimorque + '\'' +
                ", partNr='" + partNr + '\'' +
                ", desc='" + desc + '\'' +
                ", pictureUrl='" + pictureUrl + '\'' +
                '}';
    }
}
