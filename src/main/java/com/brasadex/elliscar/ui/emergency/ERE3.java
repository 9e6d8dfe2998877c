/*
 * Collects one step of an emergency report as two parallel sets of yes/no answers, one for party A
 * and one for party B. onCreateView builds a previous/next menu and inflates the step layout.
 * onViewCreated then creates the two InsuranceForm objects, tags them "A" and "B", wires every
 * radio group and checkbox through initUI, and finally hooks the menu buttons. Each control's
 * listener turns the user's choice into the text "true" or "false", keeps it in a fragment field,
 * and copies it into the matching form. Pressing next logs both forms and hands their toString()
 * text to Navigator for the following screen.
 */
package com.brasadex.elliscar.ui.emergency;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;

/**
 * The answers live in the two forms, which onViewCreated recreates each time the view is built, so
 * a new view starts from fresh form objects rather than reusing earlier ones.
 */
public class ERE3 extends BaseMainFragment {
    /**
     * Used as the log tag for every LogUtils.LOGD call in this class.
     */
    public static final String TAG = ERE3.class.getSimpleName();
    /**
     * Built in onCreateView and read in onViewCreated; this relies on the fragment lifecycle
     * calling them in that order, otherwise getRight()/getLeft() would be called on null.
     */
    EmergencyMenu emergencyMenu;
    private RelativeLayout colA;
    private RelativeLayout colB;

    /**
     * Radio-backed answers have no initial value and stay null until the user picks an option in
     * their group. One group sets each A/B pair as opposites: enStationnement/aLarret,
     * quittatUnStationnement/ouvratUnPortiere, signalPriorite/feuRouge.
     */
    private String AenStationnement;

    private String BenStationnement;

    private String AaLarret;

    private String BaLarret;

    private String AquittatUnStationnement;

    private String BquittatUnStationnement;

    private String AouvratUnPortiere;

    private String BouvratUnPortiere;

    private String AsignalPriorite;

    private String BsignalPriorite;

    private String AfeuRouge;

    private String BfeuRouge;

    /**
     * Checkbox-backed answers start as "false", the same text String.valueOf(false) produces, so
     * in these fields an untouched box reads the same as one the user unchecked.
     */
    private String AprenaitStat = "false";

    private String AsortatitParkingPriveCheminTerre = "false";

    private String ASengageaitParkingPriveCheminTerre = "false";

    private String ASengageaitPlaceGiratoire = "false";

    private String ARoulaitSurPlaceSensGiratore = "false";

    private String AheurtaitLarriereRaoulantMemeFile = "false";

    private String AroulaitMemeSensFileDifferent = "false";

    private String AchangaitFile = "false";

    private String Adoublait = "false";

    private String Adroite = "false";

    private String Agauche = "false";

    private String Areculait = "false";

    private String AvoiceReserve = "false";

    private String AvendaitDeDroite = "false";

    private String AmaSituation = "false";

    /**
     * Party B's checkbox answers, the same fifteen keys in the same order as the A block above,
     * each fed by the matching cbN_b box.
     */
    private String BprenaitStat = "false";

    private String BsortatitParkingPriveCheminTerre = "false";

    private String BSengageaitParkingPriveCheminTerre = "false";

    private String BSengageaitPlaceGiratoire = "false";

    private String BRoulaitSurPlaceSensGiratore = "false";

    private String BheurtaitLarriereRaoulantMemeFile = "false";

    private String BroulaitMemeSensFileDifferent = "false";

    private String BchangaitFile = "false";

    private String Bdoublait = "false";

    private String Bdroite = "false";

    private String Bgauche = "false";

    private String Breculait = "false";

    private String BvoiceReserve = "false";

    private String BvendaitDeDroite = "false";

    private String BmaSituation = "false";

    /**
     * Six two-button groups, split by party: rg1, rg3 and rg5 write to form A; rg2, rg4 and rg6
     * write to form B.
     */
    private RadioGroup rg1;
    private RadioGroup rg2;
    private RadioGroup rg3;
    private RadioGroup rg4;
    private RadioGroup rg5;
    private RadioGroup rg6;

    /**
     * Fifteen numbered checkbox pairs; the number matches the cbN_a/cbN_b view id and the A/B
     * suffix picks which form the box writes to.
     */
    private CheckBox cb1A;
    private CheckBox cb1B;
    private CheckBox cb2A;
    private CheckBox cb2B;
    private CheckBox cb3A;
    private CheckBox cb3B;
    private CheckBox cb4A;
    private CheckBox cb4B;
    private CheckBox cb5A;
    private CheckBox cb5B;
    private CheckBox cb6A;
    private CheckBox cb6B;
    private CheckBox cb7A;
    private CheckBox cb7B;
    private CheckBox cb8A;
    private CheckBox cb8B;
    private CheckBox cb9A;
    private CheckBox cb9B;
    private CheckBox cb10A;
    private CheckBox cb10B;
    private CheckBox cb11A;
    private CheckBox cb11B;
    private CheckBox cb12A;
    private CheckBox cb12B;
    private CheckBox cb13A;
    private CheckBox cb13B;
    private CheckBox cb14A;
    private CheckBox cb14B;
    private CheckBox cb15A;
    private CheckBox cb15B;
    /**
     * The two forms are the data the next button sends on; the string fields above only shadow the
     * values copied into them.
     */
    private InsuranceForm insuranceFormA;
    private InsuranceForm insuranceFormB;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new menu is built for every view creation, with its button labels taken from string
        // resources.
        emergencyMenu = new EmergencyMenu(getActivity(), getResources().getString(R.string.previous), getResources().getString(R.string.next));
        // With a null container the menu is still built and its buttons still get listeners in
        // onViewCreated, but it is never added to a parent.
        if (container != null) {
            container.addView(emergencyMenu.getEmergencyMenu());
        }
        // attachToRoot is false because the fragment framework attaches the returned view itself;
        // only the menu is added to the container directly.
        return inflater.inflate(R.layout.e_report_fragment_etape_3, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The forms must exist before initUI runs, since every listener it installs dereferences
        // them whenever a box or button changes.
        insuranceFormA = new InsuranceForm();
        insuranceFormB = new InsuranceForm();

        // The type tag distinguishes the two parties' forms once they leave this screen.
        insuranceFormA.type = "A";
        insuranceFormB.type = "B";

        initUI(view);

        // Next: both forms are logged in detail, then passed on as text.
        emergencyMenu.getRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.LOGD(TAG, insuranceFormA.toStringDetailed());
                LogUtils.LOGD(TAG, insuranceFormB.toStringDetailed());
                // Only the toString() text of each form goes to the next screen; the detailed text
                // is written to the log only.
                Navigator.navigateToEmergencyEReportInsuranceRegistrationsE3A(getActivity(), insuranceFormA.toString(), insuranceFormB.toString());
            }
        });

        emergencyMenu.getLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Previous returns to step two without passing either form, so choices made on
                // this step are not sent back with it.
                Navigator.navigateToEmergencyEReportInsuranceRegistrationsE2(getActivity());
            }
        });

    }

    private boolean validate() {
        if (insuranceFormA.prenaitStat != null
                && insuranceFormA.sortatitParkingPriveCheminTerre != null
                && insuranceFormA.SengageaitParkingPriveCheminTerre != null
                && insuranceFormA.SengageaitPlaceGiratoire != null
                && insuranceFormA.RoulaitSurPlaceSensGiratore != null
                && insuranceFormA.heurtaitLarriereRaoulantMemeFile != null
                && insuranceFormA.roulaitMemeSensFileDifferent != null
                && insuranceFormA.changaitFile != null
                && insuranceFormA.doublait != null
                && insuranceFormA.droite != null
                && insuranceFormA.gauche != null
                && insuranceFormA.reculait != null
                && insuranceFormA.voiceReserve != null
                && insuranceFormA.vendaitDeDroite != null
                && insuranceFormA.maSituation != null

                && insuranceFormB.prenaitStat != null
                && insuranceFormB.sortatitParkingPriveCheminTerre != null
                && insuranceFormB.SengageaitParkingPriveCheminTerre != null
                && insuranceFormB.SengageaitPlaceGiratoire != null
                && insuranceFormB.RoulaitSurPlaceSensGiratore != null
                && insuranceFormB.heurtaitLarriereRaoulantMemeFile != null
                && insuranceFormB.roulaitMemeSensFileDifferent != null
                && insuranceFormB.changaitFile != null
                && insuranceFormB.doublait != null
                && insuranceFormB.droite != null
                && insuranceFormB.gauche != null
                && insuranceFormB.reculait != null
                && insuranceFormB.voiceReserve != null
                && insuranceFormB.vendaitDeDroite != null
                && insuranceFormB.maSituation != null) {
            return true;
        }
        return true;
    }


    /**
     * Looks up each control by id and attaches a listener; the casts assume the layout declares
     * these ids with matching widget types, and a missing id would make the following
     * setOn...Listener call throw NullPointerException.
     */
    private void initUI(View view) {
        colA = (RelativeLayout) view.findViewById(R.id.colA);
        colB = (RelativeLayout) view.findViewById(R.id.colB);
        rg1 = (RadioGroup) view.findViewById(R.id.rg_1);
        rg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The id is re-read from the group instead of using the callback argument. Picking
                // rg1_A1 gives enStationnement "true" and aLarret "false"; picking rg1_A2 gives
                // the reverse. Any other id, such as -1 after a clear, matches neither branch and
                // leaves both values as they were.
                int id = rg1.getCheckedRadioButtonId();
                if (id == R.id.rg1_A1) {
                    AenStationnement = String.valueOf(true);
                    insuranceFormA.enStationnement = AenStationnement;

                    AaLarret = String.valueOf(false);
                    insuranceFormA.aLarret = AaLarret;
                    // Only this branch logs; the other groups update silently.
                    LogUtils.LOGD(TAG, insuranceFormA.enStationnement);
                } else if (id == R.id.rg1_A2) {
                    AenStationnement = String.valueOf(false);
                    insuranceFormA.enStationnement = AenStationnement;

                    AaLarret = String.valueOf(true);
                    insuranceFormA.aLarret = AaLarret;
                }
            }
        });

        rg2 = (RadioGroup) view.findViewById(R.id.rg_2);
        rg2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Same pattern as rg1, but for party B: rg2_B1 sets enStationnement "true" and
                // aLarret "false" on form B, and rg2_B2 swaps them.
                int id = rg2.getCheckedRadioButtonId();
                if (id == R.id.rg2_B1) {
                    BenStationnement = String.valueOf(true);
                    insuranceFormB.enStationnement = BenStationnement;

                    BaLarret = String.valueOf(false);
                    insuranceFormB.aLarret = BaLarret;
                } else if (id == R.id.rg2_B2) {
                    BenStationnement = String.valueOf(false);
                    insuranceFormB.enStationnement = BenStationnement;

                    BaLarret = String.valueOf(true);
                    insuranceFormB.aLarret = BaLarret;
                }
            }
        });

        rg3 = (RadioGroup) view.findViewById(R.id.rg_3);
        rg3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // For party A, rg3_A1 marks quittatUnStationnement "true" and ouvratUnPortiere
                // "false"; rg3_A2 flips both, so the pair is never "true" at the same time through
                // this group.
                int id = rg3.getCheckedRadioButtonId();
                if (id == R.id.rg3_A1) {
                    AquittatUnStationnement = String.valueOf(true);
                    insuranceFormA.quittatUnStationnement = AquittatUnStationnement;

                    AouvratUnPortiere = String.valueOf(false);
                    insuranceFormA.ouvratUnPortiere = AouvratUnPortiere;
                } else if (id == R.id.rg3_A2) {
                    AquittatUnStationnement = String.valueOf(false);
                    insuranceFormA.quittatUnStationnement = AquittatUnStationnement;

                    AouvratUnPortiere = String.valueOf(true);
                    insuranceFormA.ouvratUnPortiere = AouvratUnPortiere;
                }
            }
        });

        rg4 = (RadioGroup) view.findViewById(R.id.rg_4);
        rg4.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Party B's copy of the rg3 logic, writing quittatUnStationnement and
                // ouvratUnPortiere into form B.
                int id = rg4.getCheckedRadioButtonId();
                if (id == R.id.rg4_B1) {
                    BquittatUnStationnement = String.valueOf(true);
                    insuranceFormB.quittatUnStationnement = BquittatUnStationnement;

                    BouvratUnPortiere = String.valueOf(false);
                    insuranceFormB.ouvratUnPortiere = BouvratUnPortiere;
                } else if (id == R.id.rg4_B2) {
                    BquittatUnStationnement = String.valueOf(false);
                    insuranceFormB.quittatUnStationnement = BquittatUnStationnement;

                    BouvratUnPortiere = String.valueOf(true);
                    insuranceFormB.ouvratUnPortiere = BouvratUnPortiere;
                }
            }
        });

        rg5 = (RadioGroup) view.findViewById(R.id.rg_5);
        rg5.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // For party A, rg5_A1 sets signalPriorite "true" and feuRouge "false", and rg5_A2
                // the opposite; until one is picked both stay null.
                int id = rg5.getCheckedRadioButtonId();
                if (id == R.id.rg5_A1) {
                    AsignalPriorite = String.valueOf(true);
                    insuranceFormA.signalPriorite = AsignalPriorite;

                    AfeuRouge = String.valueOf(false);
                    insuranceFormA.feuRouge = AfeuRouge;
                } else if (id == R.id.rg5_A2) {
                    AsignalPriorite = String.valueOf(false);
                    insuranceFormA.signalPriorite = AsignalPriorite;

                    AfeuRouge = String.valueOf(true);
                    insuranceFormA.feuRouge = AfeuRouge;
                }
            }
        });

        rg6 = (RadioGroup) view.findViewById(R.id.rg_6);
        rg6.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Party B's copy of the rg5 logic, writing signalPriorite and feuRouge into form
                // B.
                int id = rg6.getCheckedRadioButtonId();
                if (id == R.id.rg6_B1) {
                    BsignalPriorite = String.valueOf(true);
                    insuranceFormB.signalPriorite = BsignalPriorite;

                    BfeuRouge = String.valueOf(false);
                    insuranceFormB.feuRouge = BfeuRouge;
                } else if (id == R.id.rg6_B2) {
                    BsignalPriorite = String.valueOf(false);
                    insuranceFormB.signalPriorite = BsignalPriorite;

                    BfeuRouge = String.valueOf(true);
                    insuranceFormB.feuRouge = BfeuRouge;
                }
            }
        });

        // From here each checkbox writes only its own key, so unlike the radio groups, several
        // boxes on one side can be "true" at once.
        cb1A = (CheckBox) view.findViewById(R.id.cb1_a);
        cb1A.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // String.valueOf(b) turns the new state into text; checking then unchecking the
                // box leaves "false", since each event overwrites the previous value.
                AprenaitStat = String.valueOf(b);
                insuranceFormA.prenaitStat = AprenaitStat;

            }
        });

        cb1B = (CheckBox) view.findViewById(R.id.cb1_b);
        cb1B.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                BprenaitStat = String.valueOf(b);
                insuranceFormB.prenaitStat = BprenaitStat;
                // Only this box's listener logs its new value.
                LogUtils.LOGD(TAG, insuranceFormB.prenaitStat);
            }
        });

        // Pair 2 writes sortatitParkingPriveCheminTerre for A and B independently.
        cb2A = (CheckBox) view.findViewById(R.id.cb2_a);
        cb2A.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AsortatitParkingPriveCheminTerre = String.valueOf(b);
                insuranceFormA.sortatitParkingPriveCheminTerre = AsortatitParkingPriveCheminTerre;

            }
        });

        cb2B = (CheckBox) view.findViewById(R.id.cb2_b);
        cb2B.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                BsortatitParkingPriveCheminTerre = String.valueOf(b);
                insuranceFormB.sortatitParkingPriveCheminTerre = BsortatitParkingPriveCheminTerre;

            }
        });

        // Pair 3 writes SengageaitParkingPriveCheminTerre; it is a separate key from pair 2, so
        // both can be set for the same party.
        cb3A = (CheckBox) view.findViewById(R.id.cb3_a);
        cb3A.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ASengageaitParkingPriveCheminTerre = String.valueOf(b);
                insuranceFormA.SengageaitParkingPriveCheminTerre = ASengageaitParkingPriveCheminTerre;

            }
        });

        cb3B = (CheckBox) view.findViewById(R.id.cb3_b);
        cb3B.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                BSengageaitParkingPriveCheminTerre = String.valueOf(b);
                insuranceFormB.SengageaitParkingPriveCheminTerre = BSengageaitParkingPriveCheminTerre;

            }
        });

        // Pair 4 writes SengageaitPlaceGiratoire.
        cb4A = (CheckBox) view.findViewById(R.id.cb4_a);
        cb4A.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ASengageaitPlaceGiratoire = String.valueOf(b);
                insuranceFormA.SengageaitPlaceGiratoire = ASengageaitPlaceGiratoire;

            }
        });

        cb4B = (CheckBox) view.findViewById(R.id.cb4_b);
        cb4B.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                BSengageaitPlaceGiratoire = String.valueOf(b);
                insuranceFormB.SengageaitPlaceGiratoire = BSengageaitPlaceGiratoire;

            }
        });

        // Pair 5 writes RoulaitSurPlaceSensGiratore; it does not depend on pair 4.
        cb5A = (CheckBox) view.findViewById(R.id.cb5_a);
        cb5A.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ARoulaitSurPlaceSensGiratore = String.valueOf(b);
                insuranceFormA.RoulaitSurPlaceSensGiratore = ARoulaitSurPlaceSensGiratore;

            }
        });

        cb5B = (CheckBox) view.findViewById(R.id.cb5_b);
        cb5B.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                BRoulaitSurPlaceSensGiratore = String.valueOf(b);
                insuranceFormB.RoulaitSurPlaceSensGiratore = BRoulaitSurPlaceSensGiratore;

            }
        });

        // Pair 6 writes heurtaitLarriereRaoulantMemeFile.
        cb6A = (CheckBox) view.findViewById(R.id.cb6_a);
        cb6A.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AheurtaitLarriereRaoulantMemeFile = String.valueOf(b);
                insuranceFormA.heurtaitLarriereRaoulantMemeFile = AheurtaitLarriereRaoulantMemeFile;

            }
        });

        cb6B = (CheckBox) view.findViewById(R.id.cb6_b);
        cb6B.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                BheurtaitLarriereRaoulantMemeFile = String.valueOf(b);
                insuranceFormB.heurtaitLarriereRaoulantMemeFile = BheurtaitLarriereRaoulantMemeFile;

            }
        });

        // Pair 7 writes roulaitMemeSensFileDifferent.
        cb7A = (CheckBox) view.findViewById(R.id.cb7_a);
        cb7A.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AroulaitMemeSensFileDifferent = String.valueOf(b);
                insuranceFormA.roulaitMemeSensFileDifferent = AroulaitMemeSensFileDifferent;

            }
        });

        cb7B = (CheckBox) view.findViewById(R.id.cb7_b);
        cb7B.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                BroulaitMemeSensFileDifferent = String.valueOf(b);
                insuranceFormB.roulaitMemeSensFileDifferent = BroulaitMemeSensFileDifferent;

            }
        });

        // Both pair-8 boxes are looked up before either listener is attached, unlike the other
        // pairs; the order has no effect because each listener touches only its own party's form.
        cb8A = (CheckBox) view.findViewById(R.id.cb8_a);
        cb8B = (CheckBox) view.findViewById(R.id.cb8_b);
        cb8A.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AchangaitFile = String.valueOf(b);
                insuranceFormA.changaitFile = AchangaitFile;

            }
        });
        cb8B.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                BchangaitFile = String.valueOf(b);
                insuranceFormB.changaitFile = BchangaitFile;

            }
        });

        // Pair 9 writes doublait.
        cb9A = (CheckBox) view.findViewById(R.id.cb9_a);
        cb9A.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Adoublait = String.valueOf(b);
                insuranceFormA.doublait = Adoublait;

            }
        });

        cb9B = (CheckBox) view.findViewById(R.id.cb9_b);
        cb9B.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Bdoublait = String.valueOf(b);
                insuranceFormB.doublait = Bdoublait;

            }
        });

        // Pair 10 writes droite, and pair 11 writes gauche as a separate key, so nothing stops
        // both being "true" for one party.
        cb10A = (CheckBox) view.findViewById(R.id.cb10_a);
        cb10A.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Adroite = String.valueOf(b);
                insuranceFormA.droite = Adroite;

            }
        });

        cb10B = (CheckBox) view.findViewById(R.id.cb10_b);
        cb10B.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Bdroite = String.valueOf(b);
                insuranceFormB.droite = Bdroite;

            }
        });

        // Pair 11 writes gauche for each party.
        cb11A = (CheckBox) view.findViewById(R.id.cb11_a);
        cb11A.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Agauche = String.valueOf(b);
                insuranceFormA.gauche = Agauche;

            }
        });

        cb11B = (CheckBox) view.findViewById(R.id.cb11_b);
        cb11B.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Bgauche = String.valueOf(b);
                insuranceFormB.gauche = Bgauche;

            }
        });

        // Pair 12 writes reculait.
        cb12A = (CheckBox) view.findViewById(R.id.cb12_a);
        cb12A.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Areculait = String.valueOf(b);
                insuranceFormA.reculait = Areculait;

            }
        });

        cb12B = (CheckBox) view.findViewById(R.id.cb12_b);
        cb12B.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Breculait = String.valueOf(b);
                insuranceFormB.reculait = Breculait;

            }
        });

        // Pair 13 writes voiceReserve.
        cb13A = (CheckBox) view.findViewById(R.id.cb13_a);
        cb13A.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AvoiceReserve = String.valueOf(b);
                insuranceFormA.voiceReserve = AvoiceReserve;

            }
        });

        cb13B = (CheckBox) view.findViewById(R.id.cb13_b);
        cb13B.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                BvoiceReserve = String.valueOf(b);
                insuranceFormB.voiceReserve = BvoiceReserve;

            }
        });

        // Pair 14 writes vendaitDeDroite.
        cb14A = (CheckBox) view.findViewById(R.id.cb14_a);
        cb14A.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AvendaitDeDroite = String.valueOf(b);
                insuranceFormA.vendaitDeDroite = AvendaitDeDroite;

            }
        });

        cb14B = (CheckBox) view.findViewById(R.id.cb14_b);
        cb14B.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                BvendaitDeDroite = String.valueOf(b);
                insuranceFormB.vendaitDeDroite = BvendaitDeDroite;

            }
        });

        // Pair 15 writes maSituation and is the last control wired; after this every numbered box
        // feeds its form.
        cb15A = (CheckBox) view.findViewById(R.id.cb15_a);
        cb15A.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AmaSituation = String.valueOf(b);
                insuranceFormA.maSituation = AmaSituation;

            }
        });

        // Party B's last box; like the others, it only changes form B when the user toggles it, so
        // form B's maSituation is not set here until then.
        cb15B = (CheckBox) view.findViewById(R.id.cb15_b);
        cb15B.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                BmaSituation = String.valueOf(b);
                insuranceFormB.maSituation = BmaSituation;

            }
        });

    }

}
