/*
 * Builds chart data for one GradeType from a list of Grades. Each record becomes a point whose x
 * is its list index and whose y is its score divided by 100, with a dd/MM label and a running sum
 * for the average. The points are then fitted with an Akima spline. A GradeValue chosen by type
 * decides which score, or mix of scores, each point uses. With fewer than MIN_POINTS records or a
 * null list, nothing is computed, and the getters return null arrays and a 0 average.
 */
package com.brasadex.elliscar.model.grades;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.apache.commons.math3.analysis.interpolation.AkimaSplineInterpolator;
import org.apache.commons.math3.analysis.polynomials.PolynomialSplineFunction;

public class GraphDataModel {
    private static final String GRAPH_DATE_PATTERN = "dd/MM";
    /**
     * Akima interpolation in Apache Commons Math needs at least five points and throws otherwise,
     * so smaller lists are not plotted.
     */
    private static final int MIN_POINTS = 5;

    private String[] dates;
    private double[] xPoints;
    private double[] yPoints;
    private double average;
    private PolynomialSplineFunction function;
    private List<Grades> grades;

    public double getAverage() {
        return average;
    }

    public double[] getxPoints() {
        return xPoints;
    }

    public double[] getyPoints() {
        return yPoints;
    }

    public String[] getDates() {
        return dates;
    }

    public PolynomialSplineFunction getFunction() {
        return function;
    }

    public GraphDataModel(GradeType type, List<Grades> grades) {
        this.grades = grades;
        final GradeValue task = getValueTask(type);
        if (task != null && grades != null && grades.size() >= MIN_POINTS) {
            initPoints(task);
        }
    }

    private void initPoints(GradeValue task) {
        final DateFormat format = new SimpleDateFormat(GRAPH_DATE_PATTERN, Locale.getDefault());
        final int size = grades.size();
        final double[] xPoints = new double[size];
        final double[] yPoints = new double[size];
        final String[] dates = new String[size];
        double sum = 0;
        for (int i = 0; i < size; i++) {
            // x uses list position, not time, which keeps the x values strictly increasing as the
            // interpolator requires; with a list from GradesModel.parseGrades, index 0 is the
            // newest record.
            xPoints[i] = i;
            final Grades g = grades.get(i);
            // Scores are scaled by 1/100, e.g. scores 80, 90, 70, 60, 100 give y values 0.8, 0.9,
            // 0.7, 0.6, 1.0, a sum of 4.0 and an average of 0.8.
            sum += yPoints[i] = task.getValue(g) / 100;
            dates[i] = format.format(g.getFormattedDate());
        }

        PolynomialSplineFunction function = new AkimaSplineInterpolator().interpolate(xPoints, yPoints);

        this.xPoints = xPoints;
        this.yPoints = yPoints;
        this.dates = dates;
        this.function = function;
        this.average = sum / size;
    }

    /**
     * Covers every current constant; a new GradeType with no case here returns null, and the
     * constructor then leaves the graph empty.
     */
    private GradeValue getValueTask(GradeType type) {
        switch (type) {
            case GENERAL:
                return new GeneralGradeValue();
            case LOOK:
                return new LookGradeValue();
            case ACCELERATION:
                return new AccelerationGradeValue();
            case BRAKING:
                return new BrakingGradeValue();
            case TURN:
                return new TurnGradeValue();
            case LANE_CHANGE:
                return new LaneChangeGradeValue();
            case INATTENTION:
                return new InattentionGradeValue();
            case ECO_DRIVING:
                return new EcoDrivingGradeValue();

        }
        return null;
    }

    /**
     * Picks one value out of a Grades record for plotting; the implementations unbox Double
     * getters, so a null score throws.
     */
    private interface GradeValue {
        double getValue(Grades grades);
    }

    private class GeneralGradeValue implements GradeValue {
        @Override
        public double getValue(Grades grades) {
            return grades.getGradeDriverGeneral();
        }
    }

    private class LookGradeValue implements GradeValue {
        @Override
        public double getValue(Grades grades) {
            return grades.getGradeDriverSpeed();
        }
    }

    private class AccelerationGradeValue implements GradeValue {
        @Override
        public double getValue(Grades grades) {
            return grades.getGradeDriverAcceleration();
        }
    }

    private class BrakingGradeValue implements GradeValue {
        @Override
        public double getValue(Grades grades) {
            return grades.getGradeDriverBraking();
        }
    }

    private class TurnGradeValue implements GradeValue {
        @Override
        public double getValue(Grades grades) {
            return grades.getGradeDriverTurn();
        }
    }

    private class LaneChangeGradeValue implements GradeValue {
        @Override
        public double getValue(Grades grades) {
            return grades.getGradeDriverLane();
        }
    }

    private class InattentionGradeValue implements GradeValue {
        @Override
        public double getValue(Grades grades) {
            return grades.getGradeDriverFatigue();
        }
    }

    private class EcoDrivingGradeValue implements GradeValue {
        @Override
        public double getValue(Grades grades) {
            // Mean of the acceleration and speed scores, e.g. 80 and 60 give 70, which becomes 0.7
            // after scaling.
            return (grades.getGradeDriverAcceleration() + grades.getGradeDriverSpeed()) / 2;
        }
    }
}
