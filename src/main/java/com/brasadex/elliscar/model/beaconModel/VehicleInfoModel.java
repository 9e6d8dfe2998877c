/*
 * Holds one vehicle's full specification as plain text. The identification fields (type id, make,
 * model, production years, generation, serie, trim) come first, followed by dimensions, weights,
 * engine, transmission, performance, consumption, brakes and suspension. The single constructor
 * copies each argument into the matching public field in declaration order. toString prints the
 * fields back in that same order as name='value' pairs. No field is parsed, checked or converted,
 * so units exist only in the field names and any arithmetic is left to whoever reads the object.
 */
package com.brasadex.elliscar.model.beaconModel;

/**
 * There are no getters, setters, equals or hashCode here: callers read and reassign the public
 * fields directly, and two instances holding identical values are still unequal under the
 * inherited Object.equals.
 */
public class VehicleInfoModel {

    /**
     * vehicleTypeID is a String here, while VehicleTrimModel and VehicleYearModel carry the
     * same-named value as an int, so moving an id between these classes needs String.valueOf or
     * Integer.parseInt.
     */
    public String vehicleTypeID, make, model, start_production_year, end_production_year, generation, serie, trim;


    /**
     * Every specification field is a String even where its name states a numeric unit; if
     * capacity_in_cm3 holds "1598", a caller wanting litres must parse it and divide by 1000 to
     * get 1.598, and an empty or non-numeric value makes Integer.parseInt or Double.parseDouble
     * throw NumberFormatException, so parsing code has to handle that case.
     */
    public String rear_track_in_mm, width_in_mm, cargo_compartment_volume_in_m3, curb_weight_in_kg, length_in_mm,
            number_of_seater, min_trunk_capacity_in_litre, max_trunk_capacity_in_litre, body_type, height_in_mm,
            full_weight_in_kg, cargo_compartment_Length_x_Width_x_Height_in_mm, loading_height_in_mm,
            front_rear_axle_load_in_kg, permitted_road_train_weight_in_kg, payload_in_kg, front_track_in_mm,
            wheelbase_in_mm, ground_clearance_in_mm, stroke_cycle_in_mm, cylinder_bore_in_mm, presence_of_intercooler,
            boost_type, valves_per_cylinder, injection_type, cylinder_layout, maximum_torque_in_Nm, max_power_at_RPM_in_RPM,
            turnover_of_maximum_torque_in_RPM, engine_power_in_bhp, capacity_in_cm3, engine_type, number_of_cylinders,
            gearbox_type, number_of_gear, drive_wheels, turning_circle_in_m, cruising_range_in_km, fuel,
            emission_standards, fuel_tank_capacity_in_litre, acceleration_0_to_100_km_per_hour_in_second,
            max_speed_in_km_per_h, city_driving_fuel_consumption_per_100_km_in_litre,
            highway_driving_fuel_consumption_per_100_km_in_litre, mixed_driving_fuel_consumption_per_100_km_in_litre,
            rear_brakes, front_brakes, back_suspension, front_suspension;

    /**
     * Positional constructor taking one String per field in exactly the declaration order. Because
     * every parameter has the same type, swapping two arguments (say width_in_mm and height_in_mm)
     * still compiles and silently stores each value under the other name. Each call site must
     * therefore be checked against this parameter list whenever a field is added, removed or
     * reordered.
     */
    public VehicleInfoModel(String vehicleTypeID, String make, String model, String start_production_year, String end_production_year, String generation, String serie, String trim, String rear_track_in_mm, String width_in_mm, String cargo_compartment_volume_in_m3, String curb_weight_in_kg, String length_in_mm, String number_of_seater, String min_trunk_capacity_in_litre, String max_trunk_capacity_in_litre, String body_type, String height_in_mm, String full_weight_in_kg, String cargo_compartment_Length_x_Width_x_Height_in_mm, String loading_height_in_mm, String front_rear_axle_load_in_kg, String permitted_road_train_weight_in_kg, String payload_in_kg, String front_track_in_mm, String wheelbase_in_mm, String ground_clearance_in_mm, String stroke_cycle_in_mm, String cylinder_bore_in_mm, String presence_of_intercooler, String boost_type, String valves_per_cylinder, String injection_type, String cylinder_layout, String maximum_torque_in_Nm, String max_power_at_RPM_in_RPM, String turnover_of_maximum_torque_in_RPM, String engine_power_in_bhp, String capacity_in_cm3, String engine_type, String number_of_cylinders, String gearbox_type, String number_of_gear, String drive_wheels, String turning_circle_in_m, String cruising_range_in_km, String fuel, String emission_standards, String fuel_tank_capacity_in_litre, String acceleration_0_to_100_km_per_hour_in_second, String max_speed_in_km_per_h, String city_driving_fuel_consumption_per_100_km_in_litre, String highway_driving_fuel_consumption_per_100_km_in_litre, String mixed_driving_fuel_consumption_per_100_km_in_litre, String rear_brakes, String front_brakes, String back_suspension, String front_suspension) {
        // These are plain assignments with no null or format checks: a null argument stays null
        // and later prints as 'null' in toString, and since Strings are immutable the stored
        // values cannot be altered through the caller's references.
        this.vehicleTypeID = vehicleTypeID;
        this.make = make;
        this.model = model;
        this.start_production_year = start_production_year;
        this.end_production_year = end_production_year;
        this.generation = generation;
        this.serie = serie;
        this.trim = trim;
        // Each specification field from the second declaration is set from here on; a field added
        // to the declarations but not assigned here would stay null after construction.
        this.rear_track_in_mm = rear_track_in_mm;
        this.width_in_mm = width_in_mm;
        this.cargo_compartment_volume_in_m3 = cargo_compartment_volume_in_m3;
        this.curb_weight_in_kg = curb_weight_in_kg;
        this.length_in_mm = length_in_mm;
        this.number_of_seater = number_of_seater;
        this.min_trunk_capacity_in_litre = min_trunk_capacity_in_litre;
        this.max_trunk_capacity_in_litre = max_trunk_capacity_in_litre;
        this.body_type = body_type;
        this.height_in_mm = height_in_mm;
        this.full_weight_in_kg = full_weight_in_kg;
        this.cargo_compartment_Length_x_Width_x_Height_in_mm = cargo_compartment_Length_x_Width_x_Height_in_mm;
        this.loading_height_in_mm = loading_height_in_mm;
        this.front_rear_axle_load_in_kg = front_rear_axle_load_in_kg;
        this.permitted_road_train_weight_in_kg = permitted_road_train_weight_in_kg;
        this.payload_in_kg = payload_in_kg;
        this.front_track_in_mm = front_track_in_mm;
        this.wheelbase_in_mm = wheelbase_in_mm;
        this.ground_clearance_in_mm = ground_clearance_in_mm;
        this.stroke_cycle_in_mm = stroke_cycle_in_mm;
        this.cylinder_bore_in_mm = cylinder_bore_in_mm;
        this.presence_of_intercooler = presence_of_intercooler;
        this.boost_type = boost_type;
        this.valves_per_cylinder = valves_per_cylinder;
        this.injection_type = injection_type;
        this.cylinder_layout = cylinder_layout;
        this.maximum_torque_in_Nm = maximum_torque_in_Nm;
        this.max_power_at_RPM_in_RPM = max_power_at_RPM_in_RPM;
        this.turnover_of_maximum_torque_in_RPM = turnover_of_maximum_torque_in_RPM;
        this.engine_power_in_bhp = engine_power_in_bhp;
        this.capacity_in_cm3 = capacity_in_cm3;
        this.engine_type = engine_type;
        this.number_of_cylinders = number_of_cylinders;
        this.gearbox_type = gearbox_type;
        this.number_of_gear = number_of_gear;
        this.drive_wheels = drive_wheels;
        this.turning_circle_in_m = turning_circle_in_m;
        this.cruising_range_in_km = cruising_range_in_km;
        this.fuel = fuel;
        this.emission_standards = emission_standards;
        this.fuel_tank_capacity_in_litre = fuel_tank_capacity_in_litre;
        this.acceleration_0_to_100_km_per_hour_in_second = acceleration_0_to_100_km_per_hour_in_second;
        this.max_speed_in_km_per_h = max_speed_in_km_per_h;
        this.city_driving_fuel_consumption_per_100_km_in_litre = city_driving_fuel_consumption_per_100_km_in_litre;
        this.highway_driving_fuel_consumption_per_100_km_in_litre = highway_driving_fuel_consumption_per_100_km_in_litre;
        this.mixed_driving_fuel_consumption_per_100_km_in_litre = mixed_driving_fuel_consumption_per_100_km_in_litre;
        this.rear_brakes = rear_brakes;
        this.front_brakes = front_brakes;
        this.back_suspension = back_suspension;
        this.front_suspension = front_suspension;
    }

    /**
     * Builds a one-line dump of every field as name='value' pairs joined by ", " inside
     * VehicleInfoModel{...}. The labels are literal strings, so renaming a field leaves its old
     * label, and a new field must get its own line here.
     */
    @Override
    public String toString() {
        // With make "A", model "B" and every other field null, the result begins
        // VehicleInfoModel{vehicleTypeID='null', make='A', model='B', start_production_year='null'
        // and ends front_suspension='null'}. Quotes are added around each value, but quotes inside
        // a value are not escaped.
        return "VehicleInfoModel{" +
                "vehicleTypeID='" + vehicleTypeID + '\'' +
                ", make='" + make + '\'' +
                ", model='" + model + '\'' +
                ", start_production_year='" + start_production_year + '\'' +
                ", end_production_year='" + end_production_year + '\'' +
                ", generation='" + generation + '\'' +
                ", serie='" + serie + '\'' +
                ", trim='" + trim + '\'' +
                ", rear_track_in_mm='" + rear_track_in_mm + '\'' +
                ", width_in_mm='" + width_in_mm + '\'' +
                ", cargo_compartment_volume_in_m3='" + cargo_compartment_volume_in_m3 + '\'' +
                ", curb_weight_in_kg='" + curb_weight_in_kg + '\'' +
                ", length_in_mm='" + length_in_mm + '\'' +
                ", number_of_seater='" + number_of_seater + '\'' +
                ", min_trunk_capacity_in_litre='" + min_trunk_capacity_in_litre + '\'' +
                ", max_trunk_capacity_in_litre='" + max_trunk_capacity_in_litre + '\'' +
                ", body_type='" + body_type + '\'' +
                ", height_in_mm='" + height_in_mm + '\'' +
                ", full_weight_in_kg='" + full_weight_in_kg + '\'' +
                ", cargo_compartment_Length_x_Width_x_Height_in_mm='" + cargo_compartment_Length_x_Width_x_Height_in_mm + '\'' +
                ", loading_height_in_mm='" + loading_height_in_mm + '\'' +
                ", front_rear_axle_load_in_kg='" + front_rear_axle_load_in_kg + '\'' +
                ", permitted_road_train_weight_in_kg='" + permitted_road_train_weight_in_kg + '\'' +
                ", payload_in_kg='" + payload_in_kg + '\'' +
                ", front_track_in_mm='" + front_track_in_mm + '\'' +
                ", wheelbase_in_mm='" + wheelbase_in_mm + '\'' +
                ", ground_clearance_in_mm='" + ground_clearance_in_mm + '\'' +
                ", stroke_cycle_in_mm='" + stroke_cycle_in_mm + '\'' +
                ", cylinder_bore_in_mm='" + cylinder_bore_in_mm + '\'' +
                ", presence_of_intercooler='" + presence_of_intercooler + '\'' +
                ", boost_type='" + boost_type + '\'' +
                ", valves_per_cylinder='" + valves_per_cylinder + '\'' +
                ", injection_type='" + injection_type + '\'' +
                ", cylinder_layout='" + cylinder_layout + '\'' +
                ", maximum_torque_in_Nm='" + maximum_torque_in_Nm + '\'' +
                ", max_power_at_RPM_in_RPM='" + max_power_at_RPM_in_RPM + '\'' +
                ", turnover_of_maximum_torque_in_RPM='" + turnover_of_maximum_torque_in_RPM + '\'' +
                ", engine_power_in_bhp='" + engine_power_in_bhp + '\'' +
                ", capacity_in_cm3='" + capacity_in_cm3 + '\'' +
                ", engine_type='" + engine_type + '\'' +
                ", number_of_cylinders='" + number_of_cylinders + '\'' +
                ", gearbox_type='" + gearbox_type + '\'' +
                ", number_of_gear='" + number_of_gear + '\'' +
                ", drive_wheels='" + drive_wheels + '\'' +
                ", turning_circle_in_m='" + turning_circle_in_m + '\'' +
                ", cruising_range_in_km='" + cruising_range_in_km + '\'' +
                ", fuel='" + fuel + '\'' +
                ", emission_standards='" + emission_standards + '\'' +
                ", fuel_tank_capacity_in_litre='" + fuel_tank_capacity_in_litre + '\'' +
                ", acceleration_0_to_100_km_per_hour_in_second='" + acceleration_0_to_100_km_per_hour_in_second + '\'' +
                ", max_speed_in_km_per_h='" + max_speed_in_km_per_h + '\'' +
                ", city_driving_fuel_consumption_per_100_km_in_litre='" + city_driving_fuel_consumption_per_100_km_in_litre + '\'' +
                ", highway_driving_fuel_consumption_per_100_km_in_litre='" + highway_driving_fuel_consumption_per_100_km_in_litre + '\'' +
                ", mixed_driving_fuel_consumption_per_100_km_in_litre='" + mixed_driving_fuel_consumption_per_100_km_in_litre + '\'' +
                ", rear_brakes='" + rear_brakes + '\'' +
                ", front_brakes='" + front_brakes + '\'' +
                ", back_suspension='" + back_suspension + '\'' +
                ", front_suspension='" + front_suspension + '\'' +
                '}';
    }
}
