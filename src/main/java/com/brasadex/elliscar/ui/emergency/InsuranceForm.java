/*
 * Holds one accident report as 31 public String fields: 22 describe what the vehicle was doing,
 * then date and time, three URLs and four location values. Callers either fill the fields directly
 * after the no-argument constructor or use one of four constructors. Those constructors all take
 * the same 22 situation values first and differ only in what follows. toString flattens every
 * field into one semicolon-separated line read by position, and toStringDetailed writes the same
 * values with name labels.
 */
package com.brasadex.elliscar.ui.emergency;

public class InsuranceForm {


    /**
     * The fields from type to maSituation hold whatever strings the caller passes; nothing here
     * checks them, and any field a constructor does not set stays null.
     */
    public String type;
    public String enStationnement;
    public String aLarret;
    public String quittatUnStationnement;
    public String ouvratUnPortiere;

    public String signalPriorite;
    public String feuRouge;
    public String prenaitStat;


    public String sortatitParkingPriveCheminTerre;
    /**
     * These capitalised fields are filled from lower-case parameters, for example
     * sengageaitPlaceGiratoire fills SengageaitPlaceGiratoire, so code reading the fields must use
     * the capitalised names.
     */
    public String SengageaitParkingPriveCheminTerre;
    public String SengageaitPlaceGiratoire;

    public String RoulaitSurPlaceSensGiratore;
    public String heurtaitLarriereRaoulantMemeFile;
    public String roulaitMemeSensFileDifferent;
    public String changaitFile;
    public String doublait;

    public String droite;

    public String gauche;

    public String reculait;
    public String voiceReserve;
    public String vendaitDeDroite;

    /**
     * maSituation is the last of the 22 situation values every argument-taking constructor
     * accepts; date and time follow it in the three longer overloads.
     */
    public String maSituation;
    public String date;
    public String time;

    /**
     * pictureUrl alone has a starting value, so toString prints an empty part there rather than
     * "null"; a form from the 22-argument constructor ends in
     * maSituation;null;null;null;null;null;null;;null;null, the empty part being pictureUrl.
     */
    public String pictureUrl = "";
    public String accidentSceneUrl;
    public String signatureUrl;

    /**
     * Only the 28-argument constructor sets the four location fields; every other constructor
     * leaves them null.
     */
    public String ville;
    public String codePostal;

    public String lieu;

    /**
     * coordinates is one String; nothing here splits or checks it, and toString places it right
     * after ville.
     */
    public String coordinates;

    /**
     * Leaves every field null except pictureUrl, which stays "", for callers that assign the
     * public fields one by one.
     */
    public InsuranceForm() {
    }

    /**
     * Sets only the 22 situation fields; date, time, the location fields, accidentSceneUrl and
     * signatureUrl stay null. Every parameter is a String, so two swapped arguments still compile
     * and show up only as wrong values.
     */
    public InsuranceForm(String type, String enStationnement, String aLarret, String quittatUnStationnement, String ouvratUnPortiere,
                         String signalPriorite, String feuRouge, String prenaitStat,
                         String sortatitParkingPriveCheminTerre, String sengageaitParkingPriveCheminTerre,
                         String sengageaitPlaceGiratoire, String roulaitSurPlaceSensGiratore,
                         String heurtaitLarriereRaoulantMemeFile, String roulaitMemeSensFileDifferent, String changaitFile, String doublait,
                         String droite, String gauche, String reculait, String voiceReserve, String vendaitDeDroite,
                         String maSituation) {

        this.type = type;
        this.enStationnement = enStationnement;
        this.aLarret = aLarret;
        this.quittatUnStationnement = quittatUnStationnement;
        this.ouvratUnPortiere = ouvratUnPortiere;

        this.signalPriorite = signalPriorite;
        this.feuRouge = feuRouge;
        this.prenaitStat = prenaitStat;

        this.sortatitParkingPriveCheminTerre = sortatitParkingPriveCheminTerre;
        this.SengageaitParkingPriveCheminTerre = sengageaitParkingPriveCheminTerre;
        this.SengageaitPlaceGiratoire = sengageaitPlaceGiratoire;

        this.RoulaitSurPlaceSensGiratore = roulaitSurPlaceSensGiratore;
        this.heurtaitLarriereRaoulantMemeFile = heurtaitLarriereRaoulantMemeFile;
        this.roulaitMemeSensFileDifferent = roulaitMemeSensFileDifferent;
        this.changaitFile = changaitFile;
        this.doublait = doublait;

        this.droite = droite;

        this.gauche = gauche;

        this.reculait = reculait;
        this.voiceReserve = voiceReserve;
        this.vendaitDeDroite = vendaitDeDroite;

        this.maSituation = maSituation;
    }

    /**
     * Same as the 22-argument constructor plus date and time as arguments 23 and 24; the location
     * fields, accidentSceneUrl and signatureUrl stay null.
     */
    public InsuranceForm(String type, String enStationnement, String aLarret, String quittatUnStationnement, String ouvratUnPortiere,
                         String signalPriorite, String feuRouge, String prenaitStat,
                         String sortatitParkingPriveCheminTerre, String sengageaitParkingPriveCheminTerre,
                         String sengageaitPlaceGiratoire, String roulaitSurPlaceSensGiratore,
                         String heurtaitLarriereRaoulantMemeFile, String roulaitMemeSensFileDifferent, String changaitFile, String doublait,
                         String droite, String gauche, String reculait, String voiceReserve, String vendaitDeDroite,
                         String maSituation, String date, String time) {

        this.type = type;
        this.enStationnement = enStationnement;
        this.aLarret = aLarret;
        this.quittatUnStationnement = quittatUnStationnement;
        this.ouvratUnPortiere = ouvratUnPortiere;

        this.signalPriorite = signalPriorite;
        this.feuRouge = feuRouge;
        this.prenaitStat = prenaitStat;

        this.sortatitParkingPriveCheminTerre = sortatitParkingPriveCheminTerre;
        this.SengageaitParkingPriveCheminTerre = sengageaitParkingPriveCheminTerre;
        this.SengageaitPlaceGiratoire = sengageaitPlaceGiratoire;
        this.RoulaitSurPlaceSensGiratore = roulaitSurPlaceSensGiratore;
        this.heurtaitLarriereRaoulantMemeFile = heurtaitLarriereRaoulantMemeFile;

        this.roulaitMemeSensFileDifferent = roulaitMemeSensFileDifferent;
        this.changaitFile = changaitFile;
        this.doublait = doublait;

        this.droite = droite;

        this.gauche = gauche;

        this.reculait = reculait;
        this.voiceReserve = voiceReserve;
        this.vendaitDeDroite = vendaitDeDroite;

        this.maSituation = maSituation;

        this.date = date;
        this.time = time;

    }

    /**
     * Takes 27 arguments: the three URLs come after date and time. Passing null for pictureUrl
     * replaces its "" default, so toString then prints "null" in that part. The location fields
     * stay null.
     */
    public InsuranceForm(String type, String enStationnement, String aLarret, String quittatUnStationnement, String ouvratUnPortiere,
                         String signalPriorite, String feuRouge, String prenaitStat,
                         String sortatitParkingPriveCheminTerre, String sengageaitParkingPriveCheminTerre,
                         String sengageaitPlaceGiratoire, String roulaitSurPlaceSensGiratore,
                         String heurtaitLarriereRaoulantMemeFile, String roulaitMemeSensFileDifferent, String changaitFile, String doublait,
                         String droite, String gauche, String reculait, String voiceReserve, String vendaitDeDroite,
                         String maSituation, String date, String time, String pictureUrl, String accidentSceneUrl, String signatureUrl) {

        this.type = type;
        this.enStationnement = enStationnement;
        this.aLarret = aLarret;
        this.quittatUnStationnement = quittatUnStationnement;
        this.ouvratUnPortiere = ouvratUnPortiere;

        this.signalPriorite = signalPriorite;
        this.feuRouge = feuRouge;
        this.prenaitStat = prenaitStat;

        this.sortatitParkingPriveCheminTerre = sortatitParkingPriveCheminTerre;
        this.SengageaitParkingPriveCheminTerre = sengageaitParkingPriveCheminTerre;
        this.SengageaitPlaceGiratoire = sengageaitPlaceGiratoire;
        this.RoulaitSurPlaceSensGiratore = roulaitSurPlaceSensGiratore;
        this.heurtaitLarriereRaoulantMemeFile = heurtaitLarriereRaoulantMemeFile;

        this.roulaitMemeSensFileDifferent = roulaitMemeSensFileDifferent;
        this.changaitFile = changaitFile;
        this.doublait = doublait;

        this.droite = droite;

        this.gauche = gauche;

        this.reculait = reculait;
        this.voiceReserve = voiceReserve;
        this.vendaitDeDroite = vendaitDeDroite;

        this.maSituation = maSituation;

        this.date = date;
        this.time = time;

        this.pictureUrl = pictureUrl;

        this.accidentSceneUrl = accidentSceneUrl;
        this.signatureUrl = signatureUrl;

    }

    /**
     * Parameters come in the order lieu, codePostal, ville, coordinates, as toString prints them.
     */
    public InsuranceForm(String type, String enStationnement, String aLarret, String quittatUnStationnement, String ouvratUnPortiere,
                         String signalPriorite, String feuRouge, String prenaitStat,
                         String sortatitParkingPriveCheminTerre, String sengageaitParkingPriveCheminTerre,
                         String sengageaitPlaceGiratoire, String roulaitSurPlaceSensGiratore,
                         String heurtaitLarriereRaoulantMemeFile, String roulaitMemeSensFileDifferent, String changaitFile, String doublait,
                         String droite, String gauche, String reculait, String voiceReserve, String vendaitDeDroite,
                         String maSituation, String date, String time, String lieu, String codePostal, String ville, String coordinates) {

        // Leaves pictureUrl at "" and accidentSceneUrl and signatureUrl null; with all parameters
        // Strings, only the count of 28 tells this overload apart from the 27-argument one.
        this.type = type;
        this.enStationnement = enStationnement;
        this.aLarret = aLarret;
        this.quittatUnStationnement = quittatUnStationnement;
        this.ouvratUnPortiere = ouvratUnPortiere;

        this.signalPriorite = signalPriorite;
        this.feuRouge = feuRouge;
        this.prenaitStat = prenaitStat;

        this.sortatitParkingPriveCheminTerre = sortatitParkingPriveCheminTerre;
        this.SengageaitParkingPriveCheminTerre = sengageaitParkingPriveCheminTerre;
        this.SengageaitPlaceGiratoire = sengageaitPlaceGiratoire;
        this.RoulaitSurPlaceSensGiratore = roulaitSurPlaceSensGiratore;
        this.heurtaitLarriereRaoulantMemeFile = heurtaitLarriereRaoulantMemeFile;

        this.roulaitMemeSensFileDifferent = roulaitMemeSensFileDifferent;
        this.changaitFile = changaitFile;
        this.doublait = doublait;

        this.droite = droite;

        this.gauche = gauche;

        this.reculait = reculait;
        this.voiceReserve = voiceReserve;
        this.vendaitDeDroite = vendaitDeDroite;

        this.maSituation = maSituation;

        this.date = date;
        this.time = time;

        // The assignment order here differs from the parameter order; the names alone pair each
        // value with its field.
        this.coordinates = coordinates;
        this.lieu = lieu;
        this.ville = ville;
        this.codePostal = codePostal;

    }

    /**
     * Writes every field as a name, a colon and the value, with semicolons between them. The order
     * differs from toString: pictureUrl comes before the location fields, ville before codePostal,
     * and the other two URLs come last. Some labels have a space after the colon and some do not
     * ("aLarret:" versus "type: "), so a reader splitting on ':' should trim the values.
     */
    public String toStringDetailed() {
        return "type: " + type + ";"
                + "enStationnement:" + enStationnement + ";"
                + "aLarret:" + aLarret + ";"
                + "quittatUnStationnement: " + quittatUnStationnement + ";"
                + "ouvratUnPortiere: " + ouvratUnPortiere + ";"


                + "signalPriorite: " + signalPriorite + ";"
                + "feuRouge: " + feuRouge + ";"
                + "prenaitStat: " + prenaitStat + ";"


                + "sortatitParkingPriveCheminTerre: " + sortatitParkingPriveCheminTerre + ";"
                + "SengageaitParkingPriveCheminTerre: " + SengageaitParkingPriveCheminTerre + ";"
                + "SengageaitPlaceGiratoire: " + SengageaitPlaceGiratoire + ";"

                + "RoulaitSurPlaceSensGiratore: " + RoulaitSurPlaceSensGiratore + ";"
                + "heurtaitLarriereRaoulantMemeFile:" + heurtaitLarriereRaoulantMemeFile + ";;"
                + "roulaitMemeSensFileDifferent: " + roulaitMemeSensFileDifferent + ";"
                + "changaitFile: " + changaitFile + ";"
                + "doublait: " + doublait + ";"


                + "droite: " + droite + ";"

                + "gauche: " + gauche + ";"

                + "reculait: " + reculait + ";"
                + "voiceReserve: " + voiceReserve + ";"
                + "vendaitDeDroite: " + vendaitDeDroite + ";"

                + "maSituation: " + maSituation + ";"
                + "date:" + date + ";"
                + "time: " + time + ";"

                + "pictureUrl: " + pictureUrl + ";"

                + "lieu: " + lieu + ";"
                + "ville:" + ville + ";"
                + "codePostal: " + codePostal + ";"
                + "coordinates: " + coordinates + ";"
                + "accidentSceneUrl: " + accidentSceneUrl + ";"
                + "signatureUrl: " + signatureUrl;
    }

    /**
     * The 31 fields are joined by 30 semicolons, so splitting gives indexes 0 to 30: type 0,
     * maSituation 21, date 22, time 23, lieu 24, codePostal 25, ville 26, coordinates 27,
     * pictureUrl 28, accidentSceneUrl 29, signatureUrl 30. A value containing ';' adds parts and
     * shifts every later index. If read back with String.split, trailing empty values are dropped
     * unless a negative limit is passed.
     */
    @Override
    public String toString() {

        // Positional format without labels, in the order the constructors take their arguments:
        // the situation fields, date, time, lieu, codePostal, ville, coordinates, then pictureUrl,
        // accidentSceneUrl and signatureUrl. The steps read this string back by position.
        // Values are not escaped, and null fields print as "null".
        return "" + type + ";"
                + enStationnement + ";"
                + aLarret + ";"
                + quittatUnStationnement + ";"
                + ouvratUnPortiere + ";"


                + signalPriorite + ";"
                + feuRouge + ";"
                + prenaitStat + ";"


                + sortatitParkingPriveCheminTerre + ";"
                + SengageaitParkingPriveCheminTerre + ";"
                + SengageaitPlaceGiratoire + ";"


                + RoulaitSurPlaceSensGiratore + ";"
                + heurtaitLarriereRaoulantMemeFile + ";"
                + roulaitMemeSensFileDifferent + ";"
                + changaitFile + ";"
                + doublait + ";"


                + droite + ";"

                + gauche + ";"

                + reculait + ";"
                + voiceReserve + ";"
                + vendaitDeDroite + ";"

                + maSituation + ";"
                + date + ";"
                + time + ";"

                + lieu + ";"
                + codePostal + ";"
                + ville + ";"
                + coordinates + ";"

                + pictureUrl + ";"
                + accidentSceneUrl + ";"
                + signatureUrl;

    }
}
