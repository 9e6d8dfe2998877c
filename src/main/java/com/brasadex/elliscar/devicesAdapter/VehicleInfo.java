/*
 * Shows the technical data of one vehicle type on an Android screen, hiding every row whose value
 * is missing or zero. onCreate loads the layout and, given a vehicleTypeID extra, sends a request
 * whose JSON reply Gson turns into a VehicleInfoResponse. The reply handler first binds all views
 * through initTextViews, then passes the model to showInfo. showInfo runs each field through
 * hasValue to pick the row's visibility and through displayValue, backed by isZero, to pick its
 * text. When a model is present, a second request asks for an icon by the vehicle's make and
 * decodes the Base64 reply into the logo; a failure while filling rows is caught and replaced by a
 * no-data message.
 */
package com.brasadex.elliscar.devicesAdapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.beaconModel.VehicleIconRequest;
import com.brasadex.elliscar.model.beaconModel.VehicleInfoModel;
import com.brasadex.elliscar.model.beaconModel.VehicleInfoRequest;
import com.brasadex.elliscar.model.beaconModel.VehicleInfoResponse;
import com.brasadex.elliscar.ui.common.BaseActivity;

/**
 * Activity built on BaseActivity, whose getSession supplies the credentials and whose addRequest
 * receives both requests made here. All view fields stay null until initTextViews runs inside the
 * reply handler, so code that touches them must not run before the first reply has been handled.
 */
public class VehicleInfo extends BaseActivity {
	/**
	 * Tag for the error logs; it takes the runtime class name, while the debug logs in hasValue
	 * and onCreate pass VehicleInfo's name directly.
	 */
	private final String TAG = getClass().getSimpleName();

	/**
	 * Looks up each value view and row container in the content view and stores them in the
	 * fields. It has to run after setContentView, because findViewById searches the layout set
	 * there; onCreate's reply handler calls it immediately before showInfo. The lookups are
	 * repeated on each call, so each reply rebinds the fields from the current layout.
	 */
	void initTextViews(){
		// An id absent from the layout leaves its field null; showInfo then throws on that row,
		// and the exception lands in the reply handler's catch block, which shows the no-data
		// message.
		logo = (ImageView)this.findViewById(R.id.logo);
		make = (TextView) findViewById(R.id.make);
		model = (TextView) findViewById(R.id.model);
		start_production_year = (TextView) findViewById(R.id.start_production_year);
		end_production_year = (TextView) findViewById(R.id.end_production_year);
		generation = (TextView) findViewById(R.id.generation);
		serie= (TextView) findViewById(R.id.serie);
		trim= (TextView) findViewById(R.id.trim);
		rear_track_in_mm= (TextView) findViewById(R.id.rear_track_in_mm);
		width_in_mm= (TextView) findViewById(R.id.width_in_mm);
		cargo_compartment_volume_in_m3= (TextView) findViewById(R.id.cargo_compartment_volume_in_m3);
		curb_weight_in_kg= (TextView) findViewById(R.id.curb_weight_in_kg);
		length_in_mm= (TextView) findViewById(R.id.length_in_mm);
		number_of_seater= (TextView) findViewById(R.id.number_of_seater);
		min_trunk_capacity_in_litre= (TextView) findViewById(R.id.min_trunk_capacity_in_litre);
		max_trunk_capacity_in_litre= (TextView) findViewById(R.id.max_trunk_capacity_in_litre);
		body_type= (TextView) findViewById(R.id.body_type);
		height_in_mm= (TextView) findViewById(R.id.height_in_mm);
		full_weight_in_kg= (TextView) findViewById(R.id.full_weight_in_kg);
		cargo_compartment_Length_x_Width_x_Height_in_mm= (TextView) findViewById(R.id.cargo_compartment_Length_x_Width_x_Height_in_mm);
		loading_height_in_mm= (TextView) findViewById(R.id.loading_height_in_mm);
		front_rear_axle_load_in_kg= (TextView) findViewById(R.id.front_rear_axle_load_in_kg);
		permitted_road_train_weight_in_kg= (TextView) findViewById(R.id.permitted_road_train_weight_in_kg);
		payload_in_kg= (TextView) findViewById(R.id.payload_in_kg);
		front_track_in_mm= (TextView) findViewById(R.id.front_track_in_mm);
		wheelbase_in_mm= (TextView) findViewById(R.id.wheelbase_in_mm);
		ground_clearance_in_mm= (TextView) findViewById(R.id.ground_clearance_in_mm);
		stroke_cycle_in_mm= (TextView) findViewById(R.id.stroke_cycle_in_mm);
		cylinder_bore_in_mm= (TextView) findViewById(R.id.cylinder_bore_in_mm);
		presence_of_intercooler= (TextView) findViewById(R.id.presence_of_intercooler);
		boost_type= (TextView) findViewById(R.id.boost_type);
		valves_per_cylinder= (TextView) findViewById(R.id.valves_per_cylinder);
		injection_type= (TextView) findViewById(R.id.injection_type);
		cylinder_layout= (TextView) findViewById(R.id.cylinder_layout);
		maximum_torque_in_Nm= (TextView) findViewById(R.id.maximum_torque_in_Nm);
		max_power_at_RPM_in_RPM= (TextView) findViewById(R.id.max_power_at_RPM_in_RPM);
		turning_circle_in_m= (TextView) findViewById(R.id.turnover_of_maximum_torque_in_RPM);
		engine_power_in_bhp= (TextView) findViewById(R.id.engine_power_in_bhp);
		turnover_of_maximum_torque_in_RPM= (TextView) findViewById(R.id.turnover_of_maximum_torque_in_RPM);
		capacity_in_cm3= (TextView) findViewById(R.id.capacity_in_cm3);
		engine_type= (TextView) findViewById(R.id.engine_type);
		number_of_cylinders= (TextView) findViewById(R.id.number_of_cylinders);
		gearbox_type= (TextView) findViewById(R.id.gearbox_type);
		number_of_gear= (TextView) findViewById(R.id.number_of_gear);
		drive_wheels= (TextView) findViewById(R.id.drive_wheels);
		turning_circle_in_m= (TextView) findViewById(R.id.turning_circle_in_m);
		cruising_range_in_km= (TextView) findViewById(R.id.cruising_range_in_km);
		fuel= (TextView) findViewById(R.id.fuel);
		emission_standards= (TextView) findViewById(R.id.emission_standards);
		fuel_tank_capacity_in_litre= (TextView) findViewById(R.id.fuel_tank_capacity_in_litre);
		max_speed_in_km_per_h= (TextView) findViewById(R.id.max_speed_in_km_per_h);
		acceleration_0_to_100_km_per_hour_in_second= (TextView) findViewById(R.id.acceleration_0_to_100_km_per_hour_in_second);
		city_driving_fuel_consumption_per_100_km_in_litre= (TextView) findViewById(R.id.city_driving_fuel_consumption_per_100_km_in_litre);
		highway_driving_fuel_consumption_per_100_km_in_litre= (TextView) findViewById(R.id.highway_driving_fuel_consumption_per_100_km_in_litre);
		mixed_driving_fuel_consumption_per_100_km_in_litre= (TextView) findViewById(R.id.mixed_driving_fuel_consumption_per_100_km_in_litre);
		rear_brakes= (TextView) findViewById(R.id.rear_brakes);
		front_brakes= (TextView) findViewById(R.id.front_brakes);
		back_suspension= (TextView) findViewById(R.id.back_suspension);
		front_suspension= (TextView) findViewById(R.id.front_suspension);

		// Row containers: showInfo sets each one VISIBLE or GONE, and a GONE container also gives
		// up its space in the layout, so hidden rows leave no gaps.
		frontSuspensionBox = (LinearLayout)findViewById(R.id.frontSuspensionBox);
		backSuspensionBox= (LinearLayout)findViewById(R.id.backSuspensionBox);
		frontBrakesBox= (LinearLayout)findViewById(R.id.frontBrakesBox);
		rearBrakesBox=(LinearLayout)findViewById(R.id.rearBrakesBox);
		mixFuelConsBox= (LinearLayout)findViewById(R.id.mixFuelConsBox);
		highwayFuelConsBox=(LinearLayout)findViewById(R.id.highwayFuelConsBox);
		cityFuelConsBox= (LinearLayout)findViewById(R.id.cityFuelConsBox);
		maxSpeedBox= (LinearLayout)findViewById(R.id.maxSpeedBox);
		accBox= (LinearLayout)findViewById(R.id.accBox);
		fuelTankCapacityBox= (LinearLayout)findViewById(R.id.fuelTankCapacityBox);
		emissionStandartsBox= (LinearLayout)findViewById(R.id.emissionStandartsBox);
		fuelBox= (LinearLayout)findViewById(R.id.fuelBox);
		cruisingRangeBox= (LinearLayout)findViewById(R.id.cruisingRangeBox);
		turningCircleBox= (LinearLayout)findViewById(R.id.turningCircleBox);
		driveWheelsBox= (LinearLayout)findViewById(R.id.driveWheelsBox);
		nrOfGearBox= (LinearLayout)findViewById(R.id.nrOfGearBox);
		gearboxTypeBox= (LinearLayout)findViewById(R.id.gearboxTypeBox);
		nrOfCylindersBox= (LinearLayout)findViewById(R.id.nrOfCylindersBox);
		engineTypeBox= (LinearLayout)findViewById(R.id.engineTypeBox);

		CapacityBox= (LinearLayout)findViewById(R.id.CapacityBox);
		enginePowerBox= (LinearLayout)findViewById(R.id.enginePowerBox);
		TurnoverOfMaxTorqueBox= (LinearLayout)findViewById(R.id.TurnoverOfMaxTorqueBox);
		maxPowerBox= (LinearLayout)findViewById(R.id.maxPowerBox);
		maxTorqueBox= (LinearLayout)findViewById(R.id.maxTorqueBox);
		cylinderLayoutBox= (LinearLayout)findViewById(R.id.cylinderLayoutBox);
		injectionTypeBox= (LinearLayout)findViewById(R.id.injectionTypeBox);
		valvesPerCylinderBox= (LinearLayout)findViewById(R.id.valvesPerCylinderBox);
		boostTypeBox= (LinearLayout)findViewById(R.id.boostTypeBox);
		presenceOfIntercoolerBox= (LinearLayout)findViewById(R.id.presenceOfIntercoolerBox);
		cylinderBoreBox= (LinearLayout)findViewById(R.id.cylinderBoreBox);
		strokeCycleBox= (LinearLayout)findViewById(R.id.strokeCycleBox);
		groundClearenceBox= (LinearLayout)findViewById(R.id.groundClearenceBox);
		wheelbaseBox= (LinearLayout)findViewById(R.id.wheelbaseBox);
		frontTrackBox= (LinearLayout)findViewById(R.id.frontTrackBox);
		payloadBox= (LinearLayout)findViewById(R.id.payloadBox);
		permittedRoadTrainWeightBox= (LinearLayout)findViewById(R.id.permittedRoadTrainWeightBox);
		frontRearAxleLoadBox= (LinearLayout)findViewById(R.id.frontRearAxleLoadBox);
		loadingHeightBox= (LinearLayout)findViewById(R.id.loadingHeightBox);
		cargocompartmentLengthBox= (LinearLayout)findViewById(R.id.cargocompartmentLengthBox);
		fullWeightBox= (LinearLayout)findViewById(R.id.fullWeightBox);
		heightBox= (LinearLayout)findViewById(R.id.heightBox);
		bodyTypeBox= (LinearLayout)findViewById(R.id.bodyTypeBox);
		maxTrunkCapacityBox= (LinearLayout)findViewById(R.id.maxTrunkCapacityBox);
		minTrunkCapacityBox= (LinearLayout)findViewById(R.id.minTrunkCapacityBox);
		numberOfSeatsBox= (LinearLayout)findViewById(R.id.numberOfSeatsBox);
		lengthBox= (LinearLayout)findViewById(R.id.lengthBox);
		curbWeightBox= (LinearLayout)findViewById(R.id.curbWeightBox);
		cargocompartmentBox= (LinearLayout)findViewById(R.id.cargo_compartmentBox);
		widthBox= (LinearLayout)findViewById(R.id.widthBox);
		rearTrackBox= (LinearLayout)findViewById(R.id.rearTrackBox);
		trimBox= (LinearLayout)findViewById(R.id.trimBox);
		seriesBox= (LinearLayout)findViewById(R.id.seriesBox);
		generationBox= (LinearLayout)findViewById(R.id.generationBox);
		endproductionyearbox = (LinearLayout)findViewById(R.id.end_production_year_box);
		startproductionyearbox = (LinearLayout)findViewById(R.id.start_production_year_box);
		modelBox = (LinearLayout)findViewById(R.id.modelBox);
		makeBox = (LinearLayout)findViewById(R.id.makeBox);
	}
	/**
	 * Receives the decoded icon from the second request; if the reply is not valid Base64 the
	 * handler returns before touching it.
	 */
	ImageView logo;
	/**
	 * Value views filled by showInfo; these fields are package-private and hold null until
	 * initTextViews runs.
	 */
	TextView make ;
	TextView model ;
	TextView start_production_year;
	TextView end_production_year;
	TextView generation ;
	TextView serie;
	TextView trim;
	TextView rear_track_in_mm;
	TextView width_in_mm;
	TextView cargo_compartment_volume_in_m3;
	TextView curb_weight_in_kg;
	TextView length_in_mm;
	TextView number_of_seater;
	TextView min_trunk_capacity_in_litre;
	TextView max_trunk_capacity_in_litre;
	TextView body_type;
	TextView height_in_mm;
	TextView full_weight_in_kg;
	TextView cargo_compartment_Length_x_Width_x_Height_in_mm;
	TextView loading_height_in_mm;
	TextView front_rear_axle_load_in_kg;
	TextView permitted_road_train_weight_in_kg;
	TextView payload_in_kg;
	TextView front_track_in_mm;
	TextView wheelbase_in_mm;
	TextView ground_clearance_in_mm;
	TextView stroke_cycle_in_mm;
	TextView cylinder_bore_in_mm;
	TextView presence_of_intercooler;
	TextView boost_type;
	TextView valves_per_cylinder;
	TextView injection_type;
	TextView cylinder_layout;
	TextView maximum_torque_in_Nm;
	TextView max_power_at_RPM_in_RPM;
	TextView turning_circle_in_m;
	TextView engine_power_in_bhp;
	TextView turnover_of_maximum_torque_in_RPM;
	TextView capacity_in_cm3;
	TextView engine_type;
	TextView number_of_cylinders;
	TextView gearbox_type;
	TextView number_of_gear;
	TextView drive_wheels;
	TextView cruising_range_in_km;
	TextView fuel;
	TextView emission_standards;
	TextView fuel_tank_capacity_in_litre;
	TextView max_speed_in_km_per_h;
	TextView acceleration_0_to_100_km_per_hour_in_second;
	TextView city_driving_fuel_consumption_per_100_km_in_litre;
	TextView highway_driving_fuel_consumption_per_100_km_in_litre;
	TextView mixed_driving_fuel_consumption_per_100_km_in_litre;
	TextView rear_brakes;
	TextView front_brakes;
	TextView back_suspension;
	TextView front_suspension;

	/**
	 * Private row containers that showInfo pairs with the value views above; their visibility, not
	 * the text, is what removes an empty row from the screen.
	 */
	private LinearLayout frontSuspensionBox;
	private LinearLayout backSuspensionBox;
	private LinearLayout frontBrakesBox;
	private LinearLayout rearBrakesBox;
	private LinearLayout mixFuelConsBox;
	private LinearLayout highwayFuelConsBox;
	private LinearLayout cityFuelConsBox;
	private LinearLayout maxSpeedBox;
	private LinearLayout accBox;
	private LinearLayout fuelTankCapacityBox;
	private LinearLayout emissionStandartsBox;
	private LinearLayout fuelBox;
	private LinearLayout cruisingRangeBox;
	private LinearLayout gearboxTypeBox;
	private LinearLayout driveWheelsBox;
	private LinearLayout turningCircleBox;
	private LinearLayout engineTypeBox;
	private LinearLayout nrOfCylindersBox;
	private LinearLayout nrOfGearBox;
	private LinearLayout TurnoverOfMaxTorqueBox;
	private LinearLayout CapacityBox;
	private LinearLayout enginePowerBox;
	private LinearLayout maxPowerBox;
	private LinearLayout maxTorqueBox;
	private LinearLayout injectionTypeBox;
	private LinearLayout valvesPerCylinderBox;
	private LinearLayout boostTypeBox;
	private LinearLayout presenceOfIntercoolerBox;
	private LinearLayout cylinderBoreBox;
	private LinearLayout strokeCycleBox;
	private LinearLayout cylinderLayoutBox;
	private LinearLayout groundClearenceBox;
	private LinearLayout wheelbaseBox;
	private LinearLayout frontTrackBox;
	private LinearLayout payloadBox;
	private LinearLayout permittedRoadTrainWeightBox;
	private LinearLayout frontRearAxleLoadBox;
	private LinearLayout loadingHeightBox;
	private LinearLayout cargocompartmentLengthBox;
	private LinearLayout fullWeightBox;
	private LinearLayout heightBox;
	private LinearLayout bodyTypeBox;
	private LinearLayout maxTrunkCapacityBox;
	private LinearLayout minTrunkCapacityBox;
	private LinearLayout numberOfSeatsBox;
	private LinearLayout lengthBox;
	private LinearLayout curbWeightBox;
	private LinearLayout cargocompartmentBox;
	private LinearLayout widthBox;
	private LinearLayout rearTrackBox;
	private LinearLayout trimBox;
	private LinearLayout seriesBox;
	private LinearLayout generationBox;
	private LinearLayout endproductionyearbox;
	private LinearLayout startproductionyearbox;
	private LinearLayout modelBox;
	private LinearLayout makeBox;
	
	/**
	 * Fills every detail row from the model. Each block follows the same pattern: hasValue decides
	 * whether the row's container is VISIBLE or GONE, and displayValue produces the text. The text is
	 * set even when the row is hidden. A null model throws on the first field access, which
	 * onCreate catches.
	 */
	void showInfo(VehicleInfoModel vim) {
		// The three locals are reassigned at the start of each block, so a block reads only its
		// own box, view and field; a row added by copying a block must reset all three or it will
		// act on the previous row's box and view.
		LinearLayout boxToTest = makeBox;
		TextView textViewToFill = make;
		String value = vim.make;
		// Visibility and text are decided by separate calls that apply the same leading-zero rule,
		// each to its own input; for fields without a unit both calls see the same string, so a
		// hidden row also receives empty text.
		if(hasValue(value) == true ) {boxToTest.setVisibility(View.VISIBLE);}
		else boxToTest.setVisibility(View.GONE);
		textViewToFill.setText(displayValue(value));
		
		boxToTest = modelBox;
		textViewToFill = model;
		value = vim.model;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		textViewToFill.setText(displayValue(value));

		boxToTest = startproductionyearbox;
		textViewToFill = start_production_year;
		// A value of "0" or "0000" hides this row and empties its text, since isZero skips every
		// character and reaches the end of the string.
		value = vim.start_production_year;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		textViewToFill.setText(displayValue(value));

		boxToTest = endproductionyearbox;
		textViewToFill = end_production_year;
		value = vim.end_production_year;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		textViewToFill.setText(displayValue(value));

		boxToTest = generationBox;
		textViewToFill = generation;
		value = vim.generation;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		textViewToFill.setText(displayValue(value));

		boxToTest = seriesBox;
		textViewToFill = serie;
		value = vim.serie;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		textViewToFill.setText(displayValue(value));

		boxToTest = trimBox;
		textViewToFill = trim;
		value = vim.trim;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		textViewToFill.setText(displayValue(value));

		boxToTest = rearTrackBox;
		textViewToFill = rear_track_in_mm;
		value = vim.rear_track_in_mm;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		// A unit suffix is added before displayValue sees the text, so displayValue tests the combined
		// string. For "1450" the row shows "1450 mm"; for "0" the string "0 mm" starts with '0'
		// and the row text becomes empty. For a null field the concatenation yields "null mm",
		// which does not start with '0' and is kept as text, but the row stays hidden because
		// hasValue tested the bare value.
		textViewToFill.setText(displayValue(value + " mm"));

		// Same suffix pattern as the rear track row: "1820" becomes "1820 mm", while "00" becomes
		// "00 mm", whose run of zeros ends at a space, so isZero reports zero and the text is
		// emptied.
		boxToTest = widthBox;
		textViewToFill = width_in_mm;
		value = vim.width_in_mm;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		textViewToFill.setText(displayValue(value + " mm"));

		boxToTest = cargocompartmentBox;
		textViewToFill = cargo_compartment_volume_in_m3;
		value = vim.cargo_compartment_volume_in_m3;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		// An empty field behaves differently from a zero here: "" + " m3" is " m3", which starts
		// with a space rather than '0', so displayValue keeps " m3" as the text even though
		// hasValue hid the row.
		textViewToFill.setText(displayValue(value + " m3"));

		boxToTest = curbWeightBox;
		textViewToFill = curb_weight_in_kg;
		value = vim.curb_weight_in_kg;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		// Trace for "1320": hasValue sees "1320", whose first character is not '0', so the row
		// shows; displayValue then receives "1320 kg" and returns it unchanged.
		textViewToFill.setText(displayValue(value + " kg"));

		boxToTest = lengthBox;
		textViewToFill = length_in_mm;
		value = vim.length_in_mm;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		textViewToFill.setText(displayValue(value + " mm"));

		boxToTest = numberOfSeatsBox;
		textViewToFill = number_of_seater;
		value = vim.number_of_seater;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		// No suffix is added, so a seat count of "0" fails both tests: the row is hidden and its
		// text is empty.
		textViewToFill.setText(displayValue(value));
		
		boxToTest = minTrunkCapacityBox;
		textViewToFill = min_trunk_capacity_in_litre;
		value = vim.min_trunk_capacity_in_litre;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		// Trunk volumes get a bare " l" suffix, so "420" is shown as "420 l" and "0" becomes "0
		// l", which counts as zero and empties the text.
		textViewToFill.setText(displayValue(value + " l"));
		
		boxToTest = maxTrunkCapacityBox;
		textViewToFill = max_trunk_capacity_in_litre;
		value = vim.max_trunk_capacity_in_litre;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		textViewToFill.setText(displayValue(value + " l"));
		
		boxToTest = bodyTypeBox;
		textViewToFill = body_type;
		value = vim.body_type;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		textViewToFill.setText(displayValue(value));
		
		boxToTest = heightBox;
		textViewToFill = height_in_mm;
		value = vim.height_in_mm;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		textViewToFill.setText(displayValue(value + " mm"));
		
		boxToTest = fullWeightBox;
		textViewToFill = full_weight_in_kg;
		value = vim.full_weight_in_kg;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		// Weights follow the kilogram pattern: "1900" shows as "1900 kg"; a value such as "0.0"
		// hides the row because only zeros and a dot precede the end.
		textViewToFill.setText(displayValue(value + " kg"));
		
		boxToTest = cargocompartmentLengthBox;
		textViewToFill = cargo_compartment_Length_x_Width_x_Height_in_mm;
		value = vim.cargo_compartment_Length_x_Width_x_Height_in_mm;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		// The suffix follows the whole string, so a combined value such as "1800x1200x900" shows
		// as "1800x1200x900 mm"; a value that begins "0x" counts as zero, since isZero stops at
		// the non-digit 'x'.
		textViewToFill.setText(displayValue(value + " mm"));
		
		boxToTest = frontRearAxleLoadBox;
		textViewToFill = front_rear_axle_load_in_kg;
		value = vim.front_rear_axle_load_in_kg;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		textViewToFill.setText(displayValue(value + " kg"));
		
		boxToTest = loadingHeightBox;
		textViewToFill = loading_height_in_mm;
		value = vim.loading_height_in_mm;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		textViewToFill.setText(displayValue(value + " mm"));
		
		boxToTest = permittedRoadTrainWeightBox;
		textViewToFill = permitted_road_train_weight_in_kg;
		value = vim.permitted_road_train_weight_in_kg;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		textViewToFill.setText(displayValue(value + " kg"));
		
		boxToTest =payloadBox;
		textViewToFill = payload_in_kg;
		value = vim.payload_in_kg;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		textViewToFill.setText(displayValue(value + " kg"));
		
		boxToTest = frontTrackBox;
		textViewToFill = front_track_in_mm;
		value = vim.front_track_in_mm;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		textViewToFill.setText(displayValue(value + " mm"));
		
		boxToTest = wheelbaseBox;
		textViewToFill = wheelbase_in_mm;
		value = vim.wheelbase_in_mm;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		textViewToFill.setText(displayValue(value + " mm"));
		
		boxToTest = groundClearenceBox;
		textViewToFill = ground_clearance_in_mm;
		value = vim.ground_clearance_in_mm;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		textViewToFill.setText(displayValue(value + " mm"));
		
		boxToTest = strokeCycleBox;
		textViewToFill = stroke_cycle_in_mm;
		value = vim.stroke_cycle_in_mm;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		textViewToFill.setText(displayValue(value + " mm"));
		
		boxToTest = cylinderBoreBox;
		textViewToFill = cylinder_bore_in_mm;
		value = vim.cylinder_bore_in_mm;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		// Unlike the other unit rows, the text is built only when hasValue passes; otherwise
		// setText receives null, so the " mm" and "null mm" texts that other unit rows can keep
		// for empty or null fields do not arise here.
		textViewToFill.setText(hasValue(value) == true ?displayValue(value + " mm"):null);
		
		boxToTest = presenceOfIntercoolerBox;
		textViewToFill = presence_of_intercooler;
		value = vim.presence_of_intercooler;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		// Yes/no style fields are plain text and pass through unchanged, but a reply of "0" for
		// this field hides the row exactly like a zero measurement.
		textViewToFill.setText(displayValue(value));
		
		boxToTest = boostTypeBox;
		textViewToFill = boost_type;
		value = vim.boost_type;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		textViewToFill.setText(displayValue(value));
		
		boxToTest = valvesPerCylinderBox;
		textViewToFill = valves_per_cylinder;
		value = vim.valves_per_cylinder;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		textViewToFill.setText(displayValue(value));
		
		boxToTest = injectionTypeBox;
		textViewToFill = injection_type;
		value = vim.injection_type;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		textViewToFill.setText(displayValue(value));
		
		boxToTest = maxTorqueBox;
		textViewToFill = maximum_torque_in_Nm;
		value = vim.maximum_torque_in_Nm;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		// Trace for "0.0": hasValue finds only '0' and '.' in "0.0", so isZero reports zero and
		// the row is hidden; displayValue then sees "0.0 Nm", whose run stops at the space, and
		// returns "".
		textViewToFill.setText(displayValue(value + " Nm"));
		
		boxToTest = maxPowerBox;
		textViewToFill = max_power_at_RPM_in_RPM;
		value = vim.max_power_at_RPM_in_RPM;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		// The suffix here carries a space: "6000" is shown as "6000 RPM".
		textViewToFill.setText(displayValue(value + " RPM"));
		
		boxToTest = turningCircleBox;
		textViewToFill = turning_circle_in_m;
		value = vim.turning_circle_in_m;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		// Turning circle in metres: "11.4" is shown as "11.4 m", while "0" leaves the row hidden
		// with empty text.
		textViewToFill.setText(displayValue(value + " m"));
		
		boxToTest = engineTypeBox;
		textViewToFill = engine_type;
		value = vim.engine_type;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		textViewToFill.setText(displayValue(value));
		
		boxToTest = TurnoverOfMaxTorqueBox;
		textViewToFill = turnover_of_maximum_torque_in_RPM;
		value = vim.turnover_of_maximum_torque_in_RPM;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		// This suffix has no leading space, so "4000" is shown as "4000RPM"; for "0" the combined
		// "0RPM" still counts as zero because isZero stops at the letter R, which is not a digit.
		textViewToFill.setText(displayValue(value + "RPM"));
		
		boxToTest = CapacityBox;
		textViewToFill = capacity_in_cm3;
		value = vim.capacity_in_cm3;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		// Engine capacity: "1995" is shown as "1995 cm3".
		textViewToFill.setText(displayValue(value + " cm3"));
		
		boxToTest = enginePowerBox;
		textViewToFill = engine_power_in_bhp;
		value = vim.engine_power_in_bhp;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		// Power in bhp: "150" shows as "150 bhp", and "0.5" is kept because the digit 5 follows
		// the run of zeros and dots.
		textViewToFill.setText(displayValue(value + " bhp"));
		
		boxToTest = nrOfCylindersBox;
		textViewToFill = number_of_cylinders;
		value = vim.number_of_cylinders;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		textViewToFill.setText(displayValue(value));
		
		boxToTest = gearboxTypeBox;
		textViewToFill = gearbox_type;
		value = vim.gearbox_type;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		textViewToFill.setText(displayValue(value));
		
		boxToTest = driveWheelsBox;
		textViewToFill = drive_wheels;
		value = vim.drive_wheels;
		
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		// The text is taken from the model field rather than the local, which holds the same
		// string, so the outcome matches the other text-only blocks.
		textViewToFill.setText(displayValue(vim.drive_wheels));

		boxToTest = nrOfGearBox;
		textViewToFill = number_of_gear;
		value = vim.number_of_gear;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		textViewToFill.setText(displayValue(value));
		
		boxToTest = turningCircleBox;
		textViewToFill = turning_circle_in_m;
		value = vim.turning_circle_in_m;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		textViewToFill.setText(displayValue(value + " m"));
		
		boxToTest = cruisingRangeBox;
		textViewToFill = cruising_range_in_km;
		value = vim.cruising_range_in_km;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		// Cruising range in kilometres: "650" becomes "650 km".
		textViewToFill.setText(displayValue(value + " km"));
		
		boxToTest = fuelBox;
		textViewToFill = fuel;
		value = vim.fuel;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		// Fuel, emission standard and the brake and suspension rows below carry no unit and are
		// shown exactly as received unless they start with a zero-only number.
		textViewToFill.setText(displayValue(value));
		
		boxToTest = emissionStandartsBox;
		textViewToFill = emission_standards;
		value = vim.emission_standards;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		textViewToFill.setText(displayValue(value));
		
		boxToTest = fuelTankCapacityBox;
		textViewToFill = fuel_tank_capacity_in_litre;
		value = vim.fuel_tank_capacity_in_litre;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		// Tank capacity in litres: "60" becomes "60 l".
		textViewToFill.setText(displayValue(value + " l"));
		
		boxToTest = maxSpeedBox;
		textViewToFill = max_speed_in_km_per_h;
		value = vim.max_speed_in_km_per_h;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		// Speed suffix: "0" gives "0 km/h", which counts as zero because the run of zeros ends at
		// a space, so the text is empty and the row is hidden.
		textViewToFill.setText(displayValue(value + " km/h"));
		
		boxToTest = accBox;
		textViewToFill = acceleration_0_to_100_km_per_hour_in_second;
		value = vim.acceleration_0_to_100_km_per_hour_in_second;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		// Acceleration in seconds: "9.5" becomes "9.5 s"; "0.0" produces "0.0 s", which isZero
		// treats as zero.
		textViewToFill.setText(displayValue(value + " s"));
		
		boxToTest = cityFuelConsBox;
		textViewToFill = city_driving_fuel_consumption_per_100_km_in_litre;
		value = vim.city_driving_fuel_consumption_per_100_km_in_litre;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		// Consumption values get only " l", so "7.4" shows as "7.4 l"; the highway and mixed rows
		// below follow the same rule.
		textViewToFill.setText(displayValue(value + " l"));
		
		boxToTest = highwayFuelConsBox;
		textViewToFill = highway_driving_fuel_consumption_per_100_km_in_litre;
		value = vim.highway_driving_fuel_consumption_per_100_km_in_litre;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		textViewToFill.setText(displayValue(value + " l"));
		
		boxToTest = mixFuelConsBox;
		textViewToFill = mixed_driving_fuel_consumption_per_100_km_in_litre;
		value = vim.mixed_driving_fuel_consumption_per_100_km_in_litre;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		textViewToFill.setText(displayValue(value + " l"));
		
		boxToTest = rearBrakesBox;
		textViewToFill = rear_brakes;
		value = vim.rear_brakes;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		textViewToFill.setText(displayValue(value));
		
		boxToTest = frontBrakesBox;
		textViewToFill = front_brakes;
		value = vim.front_brakes;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		textViewToFill.setText(displayValue(value));
		
		boxToTest = backSuspensionBox;
		textViewToFill = back_suspension;
		value = vim.back_suspension;
		if(hasValue(value) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		textViewToFill.setText(displayValue(value));
		
		// The front suspension row is shown or hidden like every other row, reading the model
		// field directly.
		boxToTest = frontSuspensionBox;
		if(hasValue(vim.front_suspension) == true ) boxToTest.setVisibility(View.VISIBLE);
		else boxToTest.setVisibility(View.GONE);
		textViewToFill = front_suspension;
		textViewToFill.setText(displayValue(vim.front_suspension));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires the superclass call before the activity does anything else.
		super.onCreate(savedInstanceState);
		// The layout must be in place before any findViewById; initTextViews and the no-data
		// lookup both depend on it, although they run later in the reply handler.
		setContentView(R.layout.fragment_vehicle_info);

		// The vehicle type to show comes from the launching intent; without this extra no request
		// is sent and the screen keeps the layout as inflated, with no rows filled or hidden.
		String vehicleTypeID = getIntent().getStringExtra("vehicleTypeID");
        if (vehicleTypeID != null) {
            LogUtils.LOGD(VehicleInfo.class.getSimpleName(), vehicleTypeID);
            // The request carries the session's user ID and password along with the type ID; its
            // listener receives the raw reply string, and request failures go to the separate
            // ErrorListener instead.
            addRequest(new VehicleInfoRequest(getSession().getUserID(),
                    getSession().getPassword(), vehicleTypeID,
                    new Response.Listener<String>() {

                        public void onResponse(String response) {
                            Gson gson = new Gson();
                            VehicleInfoResponse parsedResponse = null;
                            // Malformed JSON raises a JsonParseException, which Gson's syntax
                            // error extends; it is logged and leaves parsedResponse null. An empty
                            // reply also yields null from Gson, and both cases are handled by the
                            // catch block below.
                            try {
                                parsedResponse = gson.fromJson(response,
                                        VehicleInfoResponse.class);
                            } catch (JsonParseException ex) {
                                LogUtils.LOGE(TAG, ex.toString());
                            }
                            final VehicleInfoResponse vehicleInfoResponse = parsedResponse;
                            // Views are bound here, once per reply, before showInfo reads the
                            // fields.
                            initTextViews();
                            try
                            {
                            	// A null parsed reply or null model throws a NullPointerException
                            	// here, as does a missing view; the catch turns each of these into
                            	// the no-data message.
                            	showInfo(vehicleInfoResponse.getVehicleInfoModel());
                            }
                            catch(Exception ex)
                            {
                            	// Rows already filled before the exception keep their state; the
                            	// no-data text view is made visible in addition to them.
                            	ex.printStackTrace();
								LogUtils.LOGE(TAG, ex.toString());
                            	// The no-data view is looked up here directly because
                            	// initTextViews does not bind it.
                            	TextView tv = (TextView) findViewById(R.id.no_data);
                            	tv.setVisibility(View.VISIBLE);
                            	tv.setText(getResources().getString(R.string.no_data_vehicle_info));
                            }
							// The icon is requested whenever a model exists, even if showInfo
							// failed partway; the model's make is the key sent along with the
							// credentials.
							if(vehicleInfoResponse != null && vehicleInfoResponse.getVehicleInfoModel() != null) {
								VehicleIconRequest vehicleIconRequest = new VehicleIconRequest(getSession().getUserID(),
										getSession().getPassword(), vehicleInfoResponse.getVehicleInfoModel().make,
										new Response.Listener<String>() {

											@Override
											public void onResponse(String imgString) {
												byte[] imageAsBytes;
												try {
													// A reply that is not valid Base64 makes decode
													// throw IllegalArgumentException; it is logged and
													// the handler returns, leaving the logo as it was.
													imageAsBytes = Base64.decode(imgString, Base64.DEFAULT);
												} catch (IllegalArgumentException ex) {
													LogUtils.LOGE(TAG, ex.toString());
													return;
												}
												// decodeByteArray returns null when the bytes do not
												// form a supported image, and that null is handed to
												// setImageBitmap as is.
												Bitmap b = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);

												logo.setImageBitmap(b);
											}

										}, new ErrorListener());
								// The icon request is sent only after the details reply has been
								// handled, so the logo can appear only after the rows are filled.
								addRequest(vehicleIconRequest);
							}
                        }

                    }, new ErrorListener()));
        }
	}
	/**
	 * Decides whether a row is shown. Null and empty strings count as no value, and so does any
	 * string starting with '0' whose leading number is zero, such as "0" or "0.0"; "0.8" or "05"
	 * count as values. Only strings starting with '0' are tested, so " 0" or "-0" count as values.
	 */
	private boolean hasValue(String value) {
		// Each call writes debug lines tracing which branch was taken, starting with the value
		// prefixed by dashes.
		LogUtils.LOGD(VehicleInfo.class.getSimpleName(), "---" + value);
		if(value != null && value.length() > 0) {
			LogUtils.LOGD(VehicleInfo.class.getSimpleName(), value + "not null");
			// Short-circuit: isZero runs only for strings starting with '0', which is the
			// precondition it relies on. Trace for "0.0": the first test fails, isZero skips all
			// three characters and reaches the end, so the method returns false.
			if(value.charAt(0) != '0' || !isZero(value)) {
				LogUtils.LOGD(VehicleInfo.class.getSimpleName(), value + "not 0");
				return true;
			}
			LogUtils.LOGD(VehicleInfo.class.getSimpleName(), value + "0");
			return false;
		}
		// Reached for null and for ""; concatenation turns a null value into the text null in this
		// log line.
		LogUtils.LOGD(VehicleInfo.class.getSimpleName(), value + "  null");
		return false;
	}
	
	/**
	 * Returns the text to display using the same test as hasValue: the input unchanged when it is
	 * non-empty and not a leading zero, otherwise the empty string. It never returns null, so
	 * setText always receives a string from here.
	 */
	private String displayValue(String value) {
		// The inner if is the whole body of the outer one; whenever either test fails, control
		// falls through to the final return.
		if(value != null && value.length() > 0) 
			if(value.charAt(0) != '0' || !isZero(value)) {
				return value;
			}
		return "";
	}

	/**
	 * Scans the run of '0' and '.' characters at the start and reports zero when that run reaches
	 * the end or is followed by something other than a digit. Callers pass only non-empty strings
	 * starting with '0'. For example "0.00" ends inside the run, "0 mm" stops at a space, and
	 * "00.7" stops at the digit 7 and is not zero.
	 */
	private boolean isZero(String value) {
		int i = 0;
		while (i < value.length() && (value.charAt(i) == '0' || value.charAt(i) == '.')) i++;
		// Character.isDigit accepts any Unicode digit, not only 0 to 9, so a zero run followed by
		// such a digit also counts as a value.
		return i == value.length() || !Character.isDigit(value.charAt(i));
	}

}
