/*
 * Turns a BoardShape into one flat JSON object keyed by BoardShapeField keys. Overloaded private
 * toJSON helpers handle the fields that are not plain values: fins become a numeric array, double
 * arrays become JSON arrays, curves become summaries, and the slice list becomes a count. encode
 * is the only entry point and keeps no state between calls.
 */
package hui.surf.board.util;

import hui.surf.board.BoardShape;
import hui.surf.board.BoardShapeField;
import hui.surf.board.Fins;
import hui.surf.board.geom.Slice;
import hui.surf.board.geom.TailNoseCurve;

import java.awt.geom.Point2D;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class AkuBrdJSONEncoder extends BoardJSONEncoderDecoder {

	public AkuBrdJSONEncoder() {
		super();
	}
	public JSONObject encode(BoardShape board){
		JSONObject obj = new JSONObject();
		// A null board yields an empty object rather than an exception.
		if (board != null){
			Double d = new Double(board.getLength());
			obj.put(BoardShapeField.LENGTH.key(), d);

			// Getter results go in unchanged, so how each is written out follows json-simple's
			// rules for its type. Numbers, strings, booleans, lists, maps and null map directly,
			// and other objects are written through toString.
			obj.put(BoardShapeField.CHECKSUM.key(), board.getCheckSum());
			obj.put(BoardShapeField.PASSWORD.key(), board.getPassword());
			obj.put(BoardShapeField.FINS.key(), toJSON(board.getFins()));
			obj.put(BoardShapeField.FIN_TYPE.key(), board.getFinType());
			obj.put(BoardShapeField.CURVE_LENGTH.key(), board.getCurvLength());
			obj.put(BoardShapeField.THICKNESS.key(), board.getThickness());
			obj.put(BoardShapeField.WIDTH.key(), board.getWidth());
			obj.put(BoardShapeField.NOSE_ROCKER.key(), board.getNoseRocker());
			obj.put(BoardShapeField.NOSE_ROCKER_ONE_FOOT.key(), board.getNoseRockerOneFoot());
			obj.put(BoardShapeField.TAIL_ROCKER.key(), board.getTailRocker());
			obj.put(BoardShapeField.TAIL_ROCKER_ONE_FOOT.key(), board.getTailRockerOneFoot());
			obj.put(BoardShapeField.VERSION.key(), board.getVersion());
			obj.put(BoardShapeField.NAME.key(), board.getName());
			obj.put(BoardShapeField.AUTHOR.key(), board.getAuthor());
			obj.put(BoardShapeField.DESCRIPTION.key(), board.getDescription());
			obj.put(BoardShapeField.RIDER.key(), board.getRider());
			obj.put(BoardShapeField.MODEL_NAME.key(), board.getModelName());
			obj.put(BoardShapeField.COMMENTS.key(), board.getComments());
			obj.put(BoardShapeField.BLANK_FILE.key(), board.getBlankFileName());
			obj.put(BoardShapeField.MACHINE_VERSION.key(), board.getMachVersion());
			obj.put(BoardShapeField.MACHINE_OUTPUT_FOLDER.key(), board.getMachOutputFolder());
			obj.put(BoardShapeField.AKU_BIRD_BOARD_ID.key(), board.getAkubirdBoardID());
			obj.put(BoardShapeField.AKU_BIRD_MODEL_ID.key(), board.getAkubirdModelID());
			obj.put(BoardShapeField.AKU_BIRD_LAST_UPDATE.key(), board.getAkubirdLastUpdate());
			obj.put(BoardShapeField.TOP_CUTS.key(), board.getTopCuts());
			obj.put(BoardShapeField.BOTTOM_CUTS.key(), board.getBottomCuts());
			obj.put(BoardShapeField.RAIL_CUTS.key(), board.getRailCuts());
			obj.put(BoardShapeField.CUTTER_DIAMETER.key(), board.getCutterDiam());
			obj.put(BoardShapeField.CUTTER_THICKNESS.key(), board.getCutterThickness());
			obj.put(BoardShapeField.BLANK_PIVOT.key(), board.getBlankPivot());
			obj.put(BoardShapeField.BOARD_PVIOT.key(), board.getBoardPivot());
			obj.put(BoardShapeField.MAX_ANGLE.key(), board.getMaxAngle());
			obj.put(BoardShapeField.NOSE_MARGIN.key(), board.getNoseMargin());
			obj.put(BoardShapeField.TAIL_MARGIN.key(), board.getTailMargin());
			obj.put(BoardShapeField.NOSE_LENGTH.key(), board.getNoseLength());
			obj.put(BoardShapeField.TAIL_LENGTH.key(), board.getTailLength());
			obj.put(BoardShapeField.DELTA_X_NOSE.key(), board.getDeltaXNose());
			obj.put(BoardShapeField.DELTA_X_TAIL.key(), board.getDeltaXTail());
			obj.put(BoardShapeField.DELTA_X_MIDDLE.key(), board.getDeltaXMiddle());
			obj.put(BoardShapeField.TO_TAIL_SPEED.key(), board.getToTailSpeed());
			obj.put(BoardShapeField.STRINGER_SPEED.key(), board.getStringerSpeed());
			obj.put(BoardShapeField.STRINGER_SPEED_BOT.key(), board.getStringerSpeedBot());
			obj.put(BoardShapeField.REGULAR_SPEED.key(), board.getRegularSpeed());
			obj.put(BoardShapeField.RAIL_SPEED.key(), board.getRailSpeed());
			obj.put(BoardShapeField.TOP_SHOULDER_ANGLE.key(), board.getTopShoulderAngle());
			obj.put(BoardShapeField.BOT_RAIL_ANGLE.key(), board.getBotRailAngle());
			obj.put(BoardShapeField.RAIL_START_ANGLE.key(), board.getRailStartAngle());
			obj.put(BoardShapeField.TOP_SHOULDER_CUTS.key(), board.getTopShoulderCuts());
			obj.put(BoardShapeField.BOT_RAIL_CUTS.key(), board.getBotRailCuts());
			obj.put(BoardShapeField.STRUT1.key(), toJSON(board.getStrut1()));
			obj.put(BoardShapeField.STRUT2.key(), toJSON(board.getStrut2()));
			obj.put(BoardShapeField.CUTTERS_START_POS.key(), toJSON(board.getCutterStartPos()));
			obj.put(BoardShapeField.BLANK_TAIL_POS.key(), toJSON(board.getBlankTailPos()));
			obj.put(BoardShapeField.BOARD_START_POS.key(), toJSON(board.getBoardStartPos()));
			obj.put(BoardShapeField.SHOW_ORIGINAL_BOARD.key(), board.getShowOriginalBoard());
			obj.put(BoardShapeField.NOSE_ANGEL_WINGS.key(), board.getNoseAngelWings());
			obj.put(BoardShapeField.TAIL_ANGEL_WINGS.key(), board.getTailAngelWings());
			obj.put(BoardShapeField.FIRST_ACTUATOR_X.key(), board.getFirstActuatorX());
			obj.put(BoardShapeField.SECOND_ACTUATOR_X.key(), board.getSecondActuatorX());
			obj.put(BoardShapeField.THIRD_ACTUATOR_X.key(), board.getThirdActuatorX());
			obj.put(BoardShapeField.DOUBLE_CUT_STRINGER.key(), board.isDoubleCutStringer());
			obj.put(BoardShapeField.DBL_CUT_TOP_Y.key(), board.getDblCutTopY());
			obj.put(BoardShapeField.DBL_CUT_TOP_Z.key(), board.getDblCutTopZ());
			obj.put(BoardShapeField.DBL_CUT_BOT_Y.key(), board.getDblCutBotY());
			obj.put(BoardShapeField.DBL_CUT_BOT_Z.key(), board.getDblCutBotZ());
			obj.put(BoardShapeField.AW_ANGLE.key(), board.getAWAngle());
			obj.put(BoardShapeField.AW_DIST.key(), board.getAWDist());
			obj.put(BoardShapeField.BOT_STRINGER_EXTRA_Z.key(), board.getBotStringerExtraZ());
			obj.put(BoardShapeField.SAFETY_ANGLE.key(), board.getSafetyAngle());
			obj.put(BoardShapeField.CONTROLLER.key(), board.getController());
			// Curves are written as summaries of length, type and point count, without the points
			// themselves.
			obj.put(BoardShapeField.OUTlINE.key(), toJSON(board.getOutline()));
			obj.put(BoardShapeField.BOTTOM_PROFILE.key(), toJSON(board.getBottomProfile()));
			obj.put(BoardShapeField.TOP_PROFILE.key(), toJSON(board.getTopProfile()));
			obj.put(BoardShapeField.SLICES.key(), toJSON(board.getSlices()));
			obj.put(BoardShapeField.SECURITY_LEVEL.key(), board.getSecurityLevel());
			obj.put(BoardShapeField.CURRENT_UNITS.key(), board.getCurrentUnits());

		}

		return obj;
	}

	private JSONObject toJSON(List<Slice> slices){
		JSONObject curveJSON = new JSONObject();

		// The list must be non-null. Only its size is stored, under slices-count.
		Integer count = new Integer(slices.size());
		curveJSON.put("slices-count", count);

		return curveJSON;
	}

	private JSONArray toJSON(double[] values){
		JSONArray arr = new JSONArray();
		// Copies the values in order, so indices match the source array. The array must be
		// non-null.
		for (int i = 0; i < values.length; i++){
			Double d = new Double(values[i]);
			arr.add(d);
		}
		return arr;
	}

	private JSONObject toJSON(TailNoseCurve curve){
		JSONObject curveJSON = new JSONObject();

		// The int type is boxed as a Double, so a profile type of 1 appears as 1.0 in the JSON.
		Double dbl = new Double(curve.getLength());
		curveJSON.put("length", dbl);

		dbl = new Double(curve.getType());
		curveJSON.put("type", dbl);

		List pts = curve.getPoints();

		Integer count = new Integer(pts.size());
		curveJSON.put("curve-point-count", count);

		return curveJSON;
	}

	private JSONArray toJSON(Fins fins){
		// Array positions are fixed: front side x, front side y, back side x, back side y, front
		// center, back center, center depth. Any reader must use the same order.
		Point2D frontSidePoint = fins.getSideFinFront();
		double frontX = frontSidePoint.getX();
		double frontY = frontSidePoint.getY();
		Point2D backSidePoint = fins.getSideFinBack();
		double backX = backSidePoint.getX();
		double backY = backSidePoint.getY();
		double backCenter = fins.getCenterFinBack();
		double frontCenter = fins.getCenterFinFront();
		double centerDepth = fins.getCenterFinDepth();
		fins.getSideFinDepth();
		fins.getSplayAngle();

		JSONArray finsJSON = new JSONArray();
		finsJSON.add(new Double(frontX));
		finsJSON.add(new Double(frontY));
		finsJSON.add(new Double(backX));
		finsJSON.add(new Double(backY));
		finsJSON.add(new Double(frontCenter));
		finsJSON.add(new Double(backCenter));
		finsJSON.add(new Double(centerDepth));

		return finsJSON;
	}
}
