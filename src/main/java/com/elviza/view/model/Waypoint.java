/*
 * Holds one waypoint as formula text in one of three modes: plain latitude/longitude, a distance
 * and bearing from a start point, or a latitude/longitude offset from a start point. get_location
 * evaluates each formula part through a temporary Clue against the model's clue list and turns the
 * numbers into a MyLocation. errorCode and errorString are shared state that each part's
 * evaluation overwrites, so every step checks errorCode before going on. getParameterString and
 * getExtendedParameterString write semicolon-separated text, and storeParameters and
 * storeExtendedParameters read it back through the Model's current-waypoint setters rather than
 * into these fields directly.
 */
package com.elviza.view.model;

import com.elviza.view.R;
import com.elviza.view.util.Util;

import java.io.Serializable;

public class Waypoint implements Serializable {
	private long _id;
	private String name;
	/**
	 * Position of this waypoint; the store methods select the model's current waypoint as serialnr
	 * - 1.
	 */
	private int serialnr;
	private Constants.WaypointType type;
	private boolean found;
	private int measuringUnit;
	/**
	 * get_location and the parameter strings read isOffsetProj only when this is true;
	 * getPrettyFormulaString checks isOffsetProj first.
	 */
	private boolean isProjection;
	private boolean isOffsetProj;
	private String formula_latitude;
	private String formula_longitude;
	private String formula_bearing;
	private String formula_distance;
	/**
	 * The offset formulas are in thousandths of a minute; get_location divides them by 60000 to
	 * get degrees.
	 */
	private String formula_lat_offset;
	private String formula_lon_offset;
	/**
	 * Name of the projection's start waypoint; when empty, the previous waypoint is used, and when
	 * there is none, the cache's parking location is used.
	 */
	private String fromWaypoint;
	private String idPrefix;
	private String instructions;
	private FormulaError errorCode;
	private String errorString;
	/**
	 * Set only while this waypoint's start point is being resolved; being transient, it is left
	 * out of serialization.
	 */
	private transient boolean resolving;
	
	/**
	 * The coordinate formulas start as just a hemisphere letter and a space, chosen from the sign
	 * of the model's default position, so a default latitude of -33.9 gives "S ". errorString
	 * stays null until an error is recorded.
	 */
	public Waypoint(int serialnr) {
		this.serialnr = serialnr;
		this.name = "?";
		this.instructions = "";
		this.isProjection = false;
		this.isOffsetProj = false;
		double lat = Model.getModel().get_default_waypoint_latitude();
		double lon = Model.getModel().get_default_waypoint_longitude();
		this.formula_latitude = (lat>=0) ? "N " : "S ";
		this.formula_longitude = (lon>=0) ? "E " : "W ";
		this.formula_bearing = "";
		this.formula_distance = "";
		this.formula_lat_offset = "";
		this.formula_lon_offset = "";
		this.measuringUnit = Model.getModel().get_default_measuringUnit();
		this.found = false;
		this.errorCode = FormulaError.NOMATHERROR;
		this.type = Constants.WaypointType.WAYPOINT;
		this.fromWaypoint = "";
		this.idPrefix = "";
		this._id = -1;
	}
	
	/**
	 * Sets every field except errorCode, errorString and resolving, so errorCode is null until
	 * get_location or set_errorCode runs.
	 */
	protected Waypoint(int serialnr, String name, Constants.WaypointType type, boolean found, int measunit, 
			String instructions,
			boolean isProj, boolean isOffsProj,
			String latitude, String longitude, String bearing, String distance,
			String latoffset, String lonoffset, String fromWaypoint, String idPrefix, long _id) {
		this.serialnr = serialnr;
		this.name = name;
		this.type = type;
		this.found = found;
		this.instructions = instructions;
		this.measuringUnit = measunit;
		this.isProjection = isProj;
		this.isOffsetProj = isOffsProj;
		this.formula_latitude = latitude;
		this.formula_longitude = longitude;
		this.formula_bearing = bearing;
		this.formula_distance = distance;
		this.formula_lat_offset = latoffset;
		this.formula_lon_offset = lonoffset;
		this.fromWaypoint = fromWaypoint;
		this.idPrefix = idPrefix;
		this._id = _id;
	}
	
	protected void set__id(long id) { this._id = id; }
	public long get__id() { return this._id; }
	protected void set_serialnr(int serialnr) { this.serialnr = serialnr; }
	public int get_serialnr() { return this.serialnr; }
	/**
	 * Comes from the current cache, so it is the same for every waypoint of that cache.
	 */
	public MyLocation get_parking() { return Model.getModel().get_curCache().get_parking(); }
	public String getStringValue() {
		MyLocation loc = get_location();
		// On failure this returns the message that get_location has just stored.
		return ( loc != null ? loc.stringWGS84() : this.errorString );
	}
	/**
	 * This method resets errorCode on every call. Every later step runs only while errorCode is
	 * still NOMATHERROR, so the first failing part is the one reported in errorCode/errorString.
	 * It returns null on any error. A projection first resolves its start point, which may itself
	 * be a projection, so start points are resolved recursively; a start point that is still
	 * being resolved, as in a loop of projections, has no value.
	 */
	public MyLocation get_location() {
		this.errorCode = FormulaError.NOMATHERROR;
		MyLocation result = null;
		if (this.isProjection) {
			Waypoint wp = projectionStartWayPoint();
			// Loop guard: with A projected from B and B from A, A marks itself, B finds A marked
			// and returns null with NOVALUE, and A then reports NOVALUE naming B.
			this.resolving = true;
			MyLocation origin = (wp == null ? Model.getModel().get_curCache().get_parking() : (wp.resolving ? null : wp.get_location()));
			this.resolving = false;
			if ((origin == null) && (wp != null)) {
				this.errorCode = FormulaError.NOVALUE;
				this.errorString = String.format(Model.getModel().get_string(R.string.errorNOVALUE), wp.get_name());
			}
			if (this.errorCode == FormulaError.NOMATHERROR) {
				if (!this.isOffsetProj) {
					double bearing;
					double distance;
					// get the bearing: might be something like "324°"
					String angle = this.formula_bearing;
					// The degree sign and anything after it are dropped, so "324°x" is read as
					// "324".
					int degreeIndex = angle.indexOf("°");
					if (degreeIndex>=0) {
						angle = angle.substring(0, degreeIndex);
					}
					bearing = convertSubStringToDouble(angle, Model.getModel().get_string(R.string.WP_bearing));
					if (this.errorCode == FormulaError.NOMATHERROR) {
						distance = convertSubStringToDouble(this.formula_distance, Model.getModel().get_string(R.string.WP_distance));
						if (this.measuringUnit==Constants.FOOT) distance *= Constants.METERS_PER_FOOT;	// feet to meters
						if (this.errorCode == FormulaError.NOMATHERROR) {
							// Here origin cannot be null, because a null origin with a non-null wp has
							// already set NOVALUE above. It stays null only when there is no start
							// waypoint and no parking location.
							result = origin.locationAtDistance(distance, bearing);
						}
					}
				}
				else {
					// Example: an offset of 500 is 500 / 60000 = 0.00833 degrees, that is half a
					// minute.
					double offset_lat = convertSubStringToDouble(this.formula_lat_offset, Model.getModel().get_string(R.string.WP_XOffs)) / 60000.0;
					if (this.errorCode == FormulaError.NOMATHERROR) {
						double offset_lon = convertSubStringToDouble(this.formula_lon_offset, Model.getModel().get_string(R.string.WP_YOffs)) / 60000.0;
						if (this.errorCode == FormulaError.NOMATHERROR) {
							// The sign flips so that a positive offset moves away from the equator
							// or the prime meridian: at latitude -33.9 an offset of 500 gives
							// -33.90833.
							if (origin.latitude < 0.0) offset_lat *= -1.0; 								// latitude offset correction at Southern latitudes
							if (origin.longitude < 0.0) offset_lon *= -1.0; 								// longitude offset correction at Western longitudes
							result = new MyLocation(origin.latitude + offset_lat, origin.longitude + offset_lon);	// take offset relative to projection point
						}
					}
				}
			}
		}
		else if ( (this.formula_latitude!=null) && (this.formula_longitude!=null) && 
				 ( (!this.formula_latitude.equals("")) && (!this.formula_longitude.equals("")) ) &&
				 ( (this.formula_latitude.length()>=2) && (this.formula_longitude.length()>=2) ) ) {
			char c = this.formula_latitude.charAt(0);
			char d = this.formula_longitude.charAt(0);
			// Both first letters may be any of N, S, E or W; only an 'S' latitude or a 'W'
			// longitude is negated below.
			if ( !((c == 'N') || (c == 'S') || (c == 'E') || (c == 'W')) || 
				  !((d == 'N') || (d == 'S') || (d == 'E') || (d == 'W')) ) {
				this.errorCode = FormulaError.SYNTAXERROR;
				this.errorString = getString(R.string.errorSYNTAX);
			}
			else {
				// The letter is cut off, and the magnitude is clamped to 90 degrees for latitude
				// and 180 degrees for longitude.
				double lat = convertStringToAngle(this.formula_latitude.substring(1), 90.0);
				if (this.formula_latitude.charAt(0)=='S') lat = -lat;
				if (this.errorCode == FormulaError.NOMATHERROR) {
					double lon = convertStringToAngle(this.formula_longitude.substring(1), 180.0);
					if (this.formula_longitude.charAt(0)=='W') lon = -lon;
					if (this.errorCode == FormulaError.NOMATHERROR) {
						result = new MyLocation(lat,lon);
					}
				}
			}
		}
		else {
			// Reached for a null or empty formula, or one shorter than two characters.
			this.errorCode = FormulaError.SYNTAXERROR;
			this.errorString = getString(R.string.errorSYNTAX);
		}
		return result;
	}
	/**
	 * A name that is set takes precedence and is looked up in the current cache info; without one,
	 * the model supplies the previous waypoint. Callers treat a null result as the parking
	 * location.
	 */
	public Waypoint projectionStartWayPoint() {
		Waypoint wp = null;
		if ((get_fromWaypoint()!=null) && (get_fromWaypoint().length() > 0)) {
			wp = Model.getModel().get_curCacheInfo().wayPointNamed(get_fromWaypoint());
		}
		else {
			wp = Model.getModel().get_previous_waypoint(this);
		}
		return wp;
	}
	public String projectionStartWayPointName() {
		Waypoint wp = projectionStartWayPoint();
		return (wp==null ? Model.getModel().get_string(R.string.WPNAME_parking) : wp.get_name());
	}
	protected void set_name(String name) { this.name = name; }
	public String get_name() { return this.name; }
	protected void set_type(Constants.WaypointType type) { this.type = type; }
	public Constants.WaypointType get_type() { return this.type; }
	protected void set_found(boolean found) { this.found = found; }
	public boolean get_found() { return this.found; }
	protected void set_instructions(String instructions) { this.instructions = instructions; }
	public String get_instructions() { return this.instructions; }
	protected void set_measuringUnit(int unit) { this.measuringUnit = unit; }
	public int get_measuringUnit() { return this.measuringUnit; }
	protected void set_isProjection(boolean isProj) { this.isProjection = isProj; }
	public boolean get_isProjection() { return this.isProjection; }
	protected void set_isOffsetProj(boolean isOffsProj) { this.isOffsetProj = isOffsProj; }
	public boolean get_isOffsetProj() { return this.isOffsetProj; }
	public void set_formulalatitude(String formula) { this.formula_latitude = formula; }
	public void set_formulalongitude(String formula) { this.formula_longitude = formula; }
	protected void set_formulabearing(String formula) { this.formula_bearing = formula; }
	protected void set_formuladistance(String formula) { this.formula_distance = formula; }
	protected void set_formulalatoffset(String formula) { this.formula_lat_offset = formula; }
	protected void set_formulalonoffset(String formula) { this.formula_lon_offset = formula; }
	public String get_formulalatitude() { return this.formula_latitude; }
	public String get_formulalongitude() { return this.formula_longitude; }
	public String get_formulabearing() { return this.formula_bearing; }
	public String get_formuladistance() { return this.formula_distance; }
	public String get_formulalatoffset() { return this.formula_lat_offset; }
	public String get_formulalonoffset() { return this.formula_lon_offset; }
	protected void set_fromWaypoint(String fromWaypoint) { this.fromWaypoint = fromWaypoint; }
	protected void set_IDPrefix(String prefix) { this.idPrefix = prefix; }
	public String get_fromWaypoint() { return this.fromWaypoint; }
	public String get_IDPrefix() { return this.idPrefix; }
	protected void set_errorCode(FormulaError e) { this.errorCode = e; }
	public FormulaError get_errorCode() { return this.errorCode; }
	protected void set_errorString(String s) { this.errorString = s; }
	public String get_errorString() { return this.errorString; }
	/**
	 * Returns the index of the only '.' or ',' outside parentheses, or -1 if there is none or more
	 * than one. "24.161" gives 2, "(1.5)" gives -1 and "24.1.6" gives -1. The last character is
	 * never examined, and strings of one character give -1.
	 */
	private int indexOfNakedDot(String s) {
		int result = -1;
		boolean multiple = false;
		int braceLevel = 0;
		if (s.length()>1) {
			for (int i=0;i<s.length()-1;i++) {
				char c = s.charAt(i);
				if (c == '(') braceLevel++;
				else if (c == ')') braceLevel--;
				else if ( ((c=='.')||(c==',')) && (braceLevel==0) ) {
					if (result==-1) result = i;
					else multiple = true;
				}
			}
		} 
		if (multiple) result = -1;
		return result;
	}
	/**
	 * Splits at the degree sign, then at the apostrophe, then drops a trailing double quote. Each
	 * part is its own formula, which is why only a dot outside parentheses separates thousandths
	 * of a minute. "51°24.161" gives 51 + 24/60 + 161/60000 = 51.40268.
	 */
	private double convertStringToAngle(String s, double maxAngle) {
		String degrees = "";
		String minutes = "";
		String seconds = "";
		String rest;
		int index;
		
		s = s.trim();
		index = s.indexOf("°");
		if (index==-1) {
			degrees = s;
		}
		else {
			degrees = s.substring(0, index);
			rest = s.substring(index+1);
			index = rest.indexOf("'");
			if (index==-1) {
				minutes = rest;
			}
			else {
				minutes = rest.substring(0, index);
				seconds = rest.substring(index+1);
				// Seconds such as 12" lose the quote mark before evaluation; any other trailing
				// text stays part of the formula.
				if ((seconds.length()>0)&&(seconds.charAt(seconds.length()-1)=='"')) seconds = seconds.substring(0, seconds.length()-1);
			}
		}
		double degrees_ = 0.0;
		double millimin_ = 0.0;
		double minutes_ = 0.0;
		double seconds_ = 0.0;
		double result = 0.0;				
		degrees_ = convertSubStringToDouble(degrees, Model.getModel().get_string(R.string.WP_Degrees));
		if (this.errorCode == FormulaError.NOMATHERROR) {
			index = indexOfNakedDot(minutes);
			if (index!=-1) {
				// The digits after the dot always count as thousandths of a minute, so "24.5" adds
				// 5/60000 of a degree.
				rest = minutes.substring(index+1);
				minutes = minutes.substring(0, index);
				millimin_ = convertSubStringToDouble(rest, Model.getModel().get_string(R.string.WP_Minutes));
			}
			if (this.errorCode == FormulaError.NOMATHERROR) {
				minutes_ = convertSubStringToDouble(minutes, Model.getModel().get_string(R.string.WP_Minutes));
				// Whole minutes above 999 are read as thousandths, so "24161" becomes 24.161
				// minutes, which is the form cleanupAngleFormula makes from "51 24 161".
				if (minutes_>999) {
					minutes_ = minutes_ / 1000.0;
				}
				if (this.errorCode == FormulaError.NOMATHERROR) {
					seconds_ = convertSubStringToDouble(seconds, Model.getModel().get_string(R.string.WP_Seconds));
				}
			}
		}
		// After an error the parts not yet evaluated stay 0.0 and the sum is still returned;
		// callers must check errorCode.
		result += degrees_ + minutes_ / 60.0 + millimin_ / 60000.0 + seconds_ / 3600.0;
		// The clamp applies to the unsigned value here, since the hemisphere sign is added by the
		// caller.
		if (result>maxAngle) result = maxAngle;
		if (result<-maxAngle) result = -maxAngle;
		return result;
	}
	/**
	 * Null or empty input gives 0.0 and leaves errorCode and errorString as they were. Otherwise a
	 * new Clue evaluates the text against the model's clue list, its error code replaces this
	 * waypoint's, and errorString is cleared before any new message is set.
	 */
	private double convertSubStringToDouble(String s, String pname) {
		double result = 0.0;
		if ((s==null)||(s.length()<=0)) return result;
		Clue c = new Clue();
		c.set_formula(s);
		c.set_cluesArray(Model.getModel().get_cluelist());
		c.set_name(pname);
		String res = c.getStringValue();
		this.errorCode = c.get_errorCode();
		this.errorString = "";
		if (this.errorCode == FormulaError.NOMATHERROR) {
			result = Clue.convertResultingStringToDouble(res);
		}
		else {
			Model m = Model.getModel();
			// Each message is formatted with the clue's string value; codes not listed get the
			// syntax error message.
			switch (this.errorCode) {
			// there are some error messages that can be displayed wherever we get the string
			// from the clue-list and its value. We just store those in our own errorCode too.
			case CONCATNEGATIVENUMBER: 		this.errorString = String.format(m.get_string(R.string.errorCONCATNEGATIVENUMBER), res);
											break;
			case CONCATFRACTIONALNUMBER: 	this.errorString = String.format(m.get_string(R.string.errorCONCATFRACTIONALNUMBER), res); 
											break;
			case EXPONENTFRACTIONALNUMBER: 	this.errorString = String.format(m.get_string(R.string.errorEXPONENTFRACTIONALNUMBER), res); 
											break;
			case DIVIDEBYZERO: 				this.errorString = String.format(m.get_string(R.string.errorDIVIDEBYZERO), res);
											break;
			case STACKERROR: 				this.errorString = String.format(m.get_string(R.string.errorSTACKERROR), res);
											break;
			case BRACESMISMATCH: 			this.errorString = String.format(m.get_string(R.string.errorBRACESMISMATCH), res);
											break;
			case UNARYMINUSWRONG: 			this.errorString = String.format(m.get_string(R.string.errorUNARYMINUSWRONG), res);
											break;
			case SYNTAXERROR: 				this.errorString = String.format(m.get_string(R.string.errorSYNTAXERROR), res);
											break;
			case INCOMPLETE: 				this.errorString = String.format(m.get_string(R.string.errorINCOMPLETE), res);
											break;
			case NOVALUE: 					this.errorString = String.format(m.get_string(R.string.errorNOVALUE), res);
											break;
			case CYCLICFORMULA: 			this.errorString = String.format(m.get_string(R.string.errorCYCLICFORMULA), res);
											break;
			case INTEGEROVERFLOW: 			this.errorString = String.format(m.get_string(R.string.errorINTEGEROVERFLOW), res);
											break;
			default: this.errorString = String.format(m.get_string(R.string.errorSYNTAXERROR),res);
			}
		}
		return result;
	}
	/**
	 * Example: "project;150;meter;324;Arrived;walk north". Any unit other than METER is written as
	 * "feet", and instructions that contain ';' are joined back together by getDescriptionFrom.
	 */
	public String getParameterString() {
		String s = "";
		if (this.isProjection) {
			if (!this.isOffsetProj) {
				s += "project;"+this.formula_distance+";"+( this.measuringUnit==Constants.METER ? "meter" : "feet")+";"+this.formula_bearing;
			} else {
				s += "offset;"+this.formula_lat_offset+";"+this.formula_lon_offset;
			}
		}
		else {
			s += this.formula_latitude+";"+this.formula_longitude;
		}
		if (this.found) s += ";Arrived";
		if ((this.instructions!=null)&&(this.instructions.length()>0)) s += ";"+this.instructions;
		return s;
	}
	
	/**
	 * Empty fields keep their slots, as in "name;0;;", so the fields stay in fixed positions.
	 */
	public String getExtendedParameterString() {
		String s = this.name;
		s += ";" + this.type.ordinal();
		if ((this.fromWaypoint!=null)&&(this.fromWaypoint.length()>0)) s += ";" + this.fromWaypoint;
		else s += ";";
		if ((this.idPrefix!=null)&&(this.idPrefix.length()>0)) s += ";" + this.idPrefix;
		else s += ";";
		return s;
	}
	public void storeParameters(String wpdesc) {
		Model m = Model.getModel();
        // The current waypoint must be selected first, because every set_waypoint_ setter below
        // acts on it.
        m.set_curWaypoint(this.get_serialnr()-1);
		// String.split drops trailing empty strings, so "N 51°;E 4°;" gives two elements; the
		// length checks below handle the shorter arrays.
		String[] sub = wpdesc.split(";");
		if (sub.length>0) {
			String t = sub[0];
			if (t.equalsIgnoreCase("offset")) {
				m.set_waypoint_isProjection(true);
				m.set_waypoint_isOffsetProj(true);
				// With too few fields the mode is still switched, but the old offset formulas are
				// kept.
				if (sub.length>=3) {
					m.set_waypoint_formulalatoffset(sub[1]);
					m.set_waypoint_formulalonoffset(sub[2]);
				}
				getDescriptionFrom(sub, 3);
			}
			else if (t.equalsIgnoreCase("project")) {
				m.set_waypoint_isOffsetProj(false);
				m.set_waypoint_isProjection(true);
				if (sub.length>=4) {
					m.set_waypoint_formuladistance(sub[1]);
					t = sub[2];
					m.set_waypoint_measUnit(Constants.METER);
					// Only a lowercase 'm' selects meters; any other nonempty unit, including
					// "Meter", selects feet, and an empty one stays meters.
					if (t.length()>0) {
						if (t.charAt(0)=='m') m.set_waypoint_measUnit(Constants.METER);
						else m.set_waypoint_measUnit(Constants.FOOT);
					}
					m.set_waypoint_formulabearing(sub[3]);
				}
				getDescriptionFrom(sub, 4);
			}
			else {
				// Any other first field is taken as a latitude;longitude pair; with only one
				// field, neither formula is changed.
				m.set_waypoint_isOffsetProj(false);
				m.set_waypoint_isProjection(false);
				if (sub.length>=2) {
					// The default hemispheres are N and E, so an unsigned "51 24.161" becomes "N
					// 51°24.161".
					if (sub[0].length()>0) m.set_waypoint_formulalatitude(this.cleanupAngleFormula(sub[0], "N"));
					if (sub[1].length()>0) m.set_waypoint_formulalongitude(this.cleanupAngleFormula(sub[1], "E"));
				}
				getDescriptionFrom(sub, 2);
			}
		}
	}
	
	public void storeExtendedParameters(String wpdesc) {
		Model m = Model.getModel();
        m.set_curWaypoint(this.get_serialnr()-1);
		String[] sub = wpdesc.split(";");
		if (sub.length>0) m.set_waypoint_name(sub[0]);
		if (sub.length>1) {
			String t = sub[1];
			// The type is stored as an ordinal; Integer.parseInt throws NumberFormatException if
			// the text is not numeric.
			if (t.length()>0) m.set_waypoint_type(Constants.getWaypointTypeFromInt(Integer.parseInt(t)));
		}
		if (sub.length>2) {
			String t = sub[2];
			// An empty field leaves the model's value unchanged instead of clearing it.
			if (t.length()>0) m.set_waypoint_fromWaypoint(t);
		}
		if (sub.length>3) {
			String t = sub[3];
			if (t.length()>0) m.set_waypoint_idPrefix(t);
		}
	}
	
	/**
	 * Works only if a field exists at first. found is reset to false and set to true for an
	 * "Arrived" field (any case), and all later fields are joined with ';' as the instructions.
	 * ["N 1","E 2","Arrived","a","b"] from 2 gives found true and instructions "a;b".
	 */
	private void getDescriptionFrom(String[] sub, int first) {
		Model m = Model.getModel();
		if (first<sub.length) {
			m.set_waypoint_found(false);
			if (sub[first].equalsIgnoreCase("Arrived")) {
				first++;
				m.set_waypoint_found(true);
			}
			if (first<sub.length) {
				if (first==sub.length-1) m.set_waypoint_instructions(sub[first]);
				else {
					String t = sub[first++];
					while (first<sub.length) {
						t += ";"+sub[first++];
					}
					m.set_waypoint_instructions(t);
				}
			}
		}
	}
	/**
	 * Examples: "-51 24.161" with default N gives "S 51°24.161"; "n51 24" gives "N 51°24". A '-'
	 * turns only a default of N into S or E into W. An empty formula gives "", and a bare "N"
	 * gives "N ".
	 */
	private String cleanupAngleFormula(String formula, String defaultDirection) {
		String DIR = "NSEWnsew";
		String direction = defaultDirection;
			
		// Clean up coordinates, defaulting to hemisphere-direction
		// - Always start with N, S, E or W.
		// - If there is no ° symbol, but there is a space character, insert a ° symbol.
		// - Remove spaces and leading and trailing spaces.
			
		// Make sure lat & lon are signed by N, S, E or W.
		// 51°24.161 --> "N 51°24.161" (using default direction parameter)
		
		String s = formula.trim();
		// The masculine ordinal sign º is replaced by the degree sign before any parsing.
		s = s.replaceAll("º", "°"); // we'll even correct a wrong character
		int spaceIndex;
		String result = "";
			
		int length = s.length();
		if (length>0) {
			char c = s.charAt(0);
			if (DIR.contains(""+c)) {
				direction = ""+c;	// if the formula starts with a valid direction indicator,
				s = s.substring(1).trim();	// don't use the default value.
			}
			else {
				if (c=='-') {		// first character '-':
					if (direction.equalsIgnoreCase("N")) direction = "S";	// negated.
					else if (direction.equalsIgnoreCase("E")) direction = "W";	// negated.
					s = s.substring(1).trim();   	// strip '-' from result
				} else if (c=='+') {
					s = s.substring(1).trim();   	// strip '+' from result.
				}
			}
			// result becomes the first character (N, S, E or W) followed by a space:
			result += direction.toUpperCase()+" ";
				
			if (s.length()>0) {
				// s is now the angle without directional indication, and stripped of leading and trailing spaces.
				// If it doesn't have a 'degrees symbol', but it uses spaces as separator, then use that.
				if (s.contains("°")==false) {
					spaceIndex = s.indexOf(' ');
					// Only the first space becomes the degree sign; the ones after it are removed
					// below, so "51 24 161" becomes "51°24161".
					if (spaceIndex!=-1) s = s.substring(0,spaceIndex)+"°"+s.substring(spaceIndex+1);
				}
				s = s.replaceAll(" ", "");	// get rid of other spaces
				result += s;
			}
		}
		return result;
	}
	/**
	 * Fixed English text; the start point shown is the resolved waypoint name, or the localized
	 * parking name when there is none.
	 */
	public String getHumanReadableString() {
		String previousName = projectionStartWayPointName();
		String s = "";
		if (this.isProjection) {
			if (this.isOffsetProj) {
				s = String.format("lat/lon offset in 1/1000' from '%s': %s , %s", previousName, this.formula_lat_offset, this.formula_lon_offset);
			}
			else {
				s = String.format("project from '%s' distance %s %s, bearing %s degrees", previousName, this.formula_distance, (this.measuringUnit==Constants.METER ? "meter" : "feet"), this.formula_bearing);
			}
		}
		else {
			s = String.format("%s %s", this.formula_latitude, this.formula_longitude);
		}
		return s;
	}
	/**
	 * The offset flag is tested before the projection flag, and the start point shown is the raw
	 * fromWaypoint text, which may be empty. In getHumanReadableString it is the resolved name.
	 */
	public String getPrettyFormulaString() {
		String formulaTypeString, projectionString;
		String comp1String, comp2String;
		if (this.get_isOffsetProj()) {
			formulaTypeString = getString(R.string.offset);
			projectionString = String.format(getString(R.string.waypoint_from), this.get_fromWaypoint());
			comp1String = String.format(getString(R.string.waypoint_latoffset), this.get_formulalatoffset());
			comp2String = String.format(getString(R.string.waypoint_lonoffset), this.get_formulalonoffset());
		} else if (this.get_isProjection()) {
			formulaTypeString = getString(R.string.distance_bearing);
			projectionString = String.format(getString(R.string.waypoint_from), this.get_fromWaypoint());
			comp1String = Util.getFormattedDistance(this.get_formuladistance(), this.get_measuringUnit());
			comp2String = String.format("%s%s", this.get_formulabearing(), getString(R.string.degree_symbol));
		} else {
			formulaTypeString = getString(R.string.latitude_longitude);
			projectionString = "";
			comp1String = this.get_formulalatitude();
			comp2String = this.get_formulalongitude();
		}
		return String.format(getString(R.string.waypoint_formula_summary),
				formulaTypeString, projectionString, comp1String, comp2String);
	}
	/**
	 * Looks up a localized resource string through the model.
	 */
	private String getString(int key) { return Model.getModel().get_string(key); }
}
