/*
 * Lists the eight grade categories, each tied to a string resource for its label and a drawable
 * for its icon, and exposes both as parallel arrays.
 */
package com.brasadex.elliscar.model.grades;

import com.brasadex.elliscar.R;

public enum GradeType {
    GENERAL(R.string.fragment_score_general, R.drawable.ic_sports_car),
    LOOK(R.string.look, R.drawable.ic_round_speedometer),
    ACCELERATION(R.string.acceleration, R.drawable.ic_grade_acceleration),
    BRAKING(R.string.braking, R.drawable.ic_grade_brake_selected),
    TURN(R.string.turn, R.drawable.ic_traffic_right_turn),
    LANE_CHANGE(R.string.lane_change, R.drawable.ic_grade_change_lane_selected),
    INATTENTION(R.string.inattention, R.drawable.ic_phone_call),
    ECO_DRIVING(R.string.eco_driving, R.drawable.ic_eco);

    private final int nameId;
    private final int drawableId;

    GradeType(int nameId, int drawableId) {
        this.nameId = nameId;
        this.drawableId = drawableId;
    }

    public static int[] getNames() {
        return getData(false);
    }

    public static int[] getIcons() {
        return getData(true);
    }

    /**
     * Both arrays follow declaration order, so names[i] and icons[i] belong to the same type, e.g.
     * index 2 is ACCELERATION in each. Reordering the constants changes every index.
     */
    private static int[] getData(boolean icon) {
        final GradeType[] types = GradeType.values();
        int[] data = new int[types.length];
        for (int i = 0; i < types.length; i++) {
            if (icon) data[i] = types[i].getDrawableId();
            else data[i] = types[i].getNameId();
        }
        return data;
    }

    public int getNameId() {
        return nameId;
    }

    public int getDrawableId() {
        return drawableId;
    }
}
