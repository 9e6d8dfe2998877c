// Stand-in for the app's server, which can't be had: the in-memory state behind BackendServer.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Users and their tokens, vehicles, uploaded GPS points, trips made from them, and every record the app
 * sends. All methods run under the store's lock (the server takes it for each request).
 */
public class Store {

    static final String DATETIME = "yyyy-MM-dd HH:mm:ss";

    /** One driver account. */
    public static class User {
        public final String id;
        public String password;
        /** Session tokens handed out by the Google / Facebook logins; each is accepted as "password". */
        public final Set<String> tokens = new HashSet<>();
        /** firstName, lastName, age, typeOfCar, language, emailWeeklyReport, xp, created, accountType, xee ("1": a Xee account), roamingStatus, ... */
        public final JsonObject profile = new JsonObject();
        /** The driver's vehicles, in the shape of the app's ECBeacon (beaconMajor, beaconMinor, make, ...). */
        public final List<JsonObject> vehicles = new ArrayList<>();
        public final List<Point> points = new ArrayList<>();
        public final List<JsonObject> trips = new ArrayList<>();
        final Map<String, List<JsonObject>> records = new LinkedHashMap<>();

        User(String id, String password) {
            this.id = id;
            this.password = password;
        }

        boolean accepts(String secret) {
            return secret != null && (secret.equals(password) || tokens.contains(secret));
        }
    }

    /** One uploaded GPS point; datetime is the phone's local time, as the analyses query it. */
    public static class Point {
        public long time;
        public String datetime;
        public double latitude;
        public double longitude;
        public String beacon;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final List<JsonObject> stolenVehicles = new ArrayList<>();
    /** Bus routes by "name|direction". */
    final Map<String, JsonArray> busRoutes = new LinkedHashMap<>();
    private int nextTripId = 1;

    public synchronized User addUser(String id, String password) {
        User user = new User(id, password);
        user.profile.addProperty("created", now());
        user.profile.addProperty("accountType", "Android");
        user.profile.addProperty("xp", "0");
        users.put(id, user);
        return user;
    }

    public synchronized User user(String id) {
        return users.get(id);
    }

    /** Adds a vehicle (ECBeacon fields: beaconMajor, beaconMinor, make, model, year, licencePlate, ...) to a driver. */
    public synchronized void addVehicle(String userId, JsonObject vehicle) {
        users.get(userId).vehicles.add(vehicle);
    }

    /** Reports a vehicle (ECBeacon fields) as stolen. */
    public synchronized void addStolenVehicle(JsonObject vehicle) {
        stolenVehicles.add(vehicle);
    }

    /**
     * What the app sent under one kind of record, oldest first, without the password. Kinds: accidentReport,
     * appReview, appStatus, batteryOptimizationSuspicion, checkup, deletedTrip, forgotPassword,
     * foundNotification, inattention, log, objectDetection, odometer, purchase, registrationToken, ticket.
     */
    public synchronized List<JsonObject> records(String userId, String kind) {
        User user = users.get(userId);
        List<JsonObject> list = user == null ? null : user.records.get(kind);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public synchronized List<JsonObject> trips(String userId) {
        User user = users.get(userId);
        return user == null ? new ArrayList<>() : new ArrayList<>(user.trips);
    }

    synchronized void record(User user, String kind, JsonObject value) {
        user.records.computeIfAbsent(kind, k -> new ArrayList<>()).add(value);
    }

    synchronized void addPoint(User user, long time, String datetime, double lat, double lng, String beacon) {
        Point point = new Point();
        point.time = time;
        point.datetime = datetime;
        point.latitude = lat;
        point.longitude = lng;
        point.beacon = beacon;
        user.points.add(point);
        user.points.sort((a, b) -> Long.compare(a.time, b.time));
    }

    /** The driver's points whose local datetime lies in [start, end] (both "yyyy-MM-dd HH:mm:ss"). */
    synchronized List<Point> points(User user, String start, String end) {
        List<Point> found = new ArrayList<>();
        for (Point point : user.points) {
            if (point.datetime.compareTo(start) >= 0 && point.datetime.compareTo(end) <= 0) {
                found.add(point);
            }
        }
        return found;
    }

    /**
     * Turns the stored points between start and end into a trip (replacing one with the same bounds):
     * start and end times of the first and last point, distance in km, drive time, places, the number of
     * segments over the speed limit by severity; grades come from the data file. Null with fewer than 2 points.
     */
    synchronized JsonObject analyse(User user, String start, String end, double speedLimit, JsonObject grades) {
        List<Point> points = points(user, start, end);
        if (points.size() < 2) {
            return null;
        }
        Point first = points.get(0);
        Point last = points.get(points.size() - 1);
        double km = 0;
        double maxSpeed = 0;
        int[] speeding = new int[3];
        for (int i = 1; i < points.size(); i++) {
            double segment = distanceKm(points.get(i - 1), points.get(i));
            double speed = speedKmh(points.get(i - 1), points.get(i));
            km += segment;
            maxSpeed = Math.max(maxSpeed, speed);
            if (speed > speedLimit * 1.3) {
                speeding[2]++;
            } else if (speed > speedLimit * 1.1) {
                speeding[1]++;
            } else if (speed > speedLimit) {
                speeding[0]++;
            }
        }
        JsonObject trip = grades.deepCopy();
        String date = first.datetime.substring(0, 10);
        trip.addProperty("id", user.id);
        trip.addProperty("date", date);
        trip.addProperty("startTime", first.datetime.substring(11));
        trip.addProperty("endTime", last.datetime.substring(11));
        trip.addProperty("mileage", Math.round(km * 100) / 100.0);
        trip.addProperty("driveTime", duration(last.time - first.time));
        trip.addProperty("placeStart", first.latitude + "," + first.longitude);
        trip.addProperty("placeEnd", last.latitude + "," + last.longitude);
        trip.addProperty("maxSpeed", Math.round(maxSpeed * 10) / 10.0);
        trip.addProperty("numberOfSpeedAlertsBySeverity", speeding[0] + "/" + speeding[1] + "/" + speeding[2]);
        for (String kind : new String[]{"Acceleration", "Brake", "Lane", "Fatigue", "Turn"}) {
            trip.addProperty("numberOf" + kind + "AlertsBySeverity", "0/0/0");
        }
        trip.addProperty("driverProba", 1.0);
        trip.addProperty("driverConfirmed", 1.0);
        trip.addProperty("vehicleTypeProba", 1.0);
        trip.addProperty("vehicleTypeConfirmed", 1.0);
        JsonObject old = trip(user, date + " " + first.datetime.substring(11), date + " " + last.datetime.substring(11));
        if (old != null) {
            user.trips.remove(old);
            trip.add("tripID", old.get("tripID"));
        } else {
            trip.addProperty("tripID", String.valueOf(nextTripId++));
        }
        user.trips.add(trip);
        return trip;
    }

    /** The trip whose "date startTime" and "date endTime" are start and end. */
    synchronized JsonObject trip(User user, String start, String end) {
        for (JsonObject trip : user.trips) {
            String date = trip.get("date").getAsString();
            if ((date + " " + trip.get("startTime").getAsString()).equals(start)
                    && (date + " " + trip.get("endTime").getAsString()).equals(end)) {
                return trip;
            }
        }
        return null;
    }

    synchronized JsonObject tripById(User user, String tripID) {
        for (JsonObject trip : user.trips) {
            if (trip.get("tripID").getAsString().equals(tripID)) {
                return trip;
            }
        }
        return null;
    }

    /** The points of a trip. */
    synchronized List<Point> points(User user, JsonObject trip) {
        String date = trip.get("date").getAsString();
        return points(user, date + " " + trip.get("startTime").getAsString(), date + " " + trip.get("endTime").getAsString());
    }

    static double distanceKm(Point a, Point b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    static double speedKmh(Point a, Point b) {
        long ms = b.time - a.time;
        return ms <= 0 ? 0 : distanceKm(a, b) / (ms / 3600000.0);
    }

    static String duration(long ms) {
        long s = Math.max(0, ms / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
    }

    static String now() {
        return new SimpleDateFormat(DATETIME, Locale.US).format(new Date());
    }

    /** Local "yyyy-MM-dd HH:mm:ss" of a time in a time zone id. */
    static String local(long time, String timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(DATETIME, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(timeZone));
        return format.format(new Date(time));
    }

    /** Parses a local "yyyy-MM-dd HH:mm:ss" in the server's zone (for times sent without a zone). */
    static long parse(String datetime) {
        try {
            return new SimpleDateFormat(DATETIME, Locale.US).parse(datetime).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
