/*
 * Holds one surfboard model: the outline, bottom, top and thickness curves, the cross-section
 * slices along the length, and the settings used to machine the board and place it on a blank.
 * Derived values such as thickness, width, volume, center of mass and zero point are computed from
 * the curves and slices and cached in fields. Mutators such as setLength, setWidth and
 * setBottomProfile clear those caches. A length change runs through adjustSlicesX, then each
 * curve's setLength, then adjustSlices, which rescales every slice to the thickness and half-width
 * at its x. correct() applies the repair steps in a fixed order that keeps the end slices, the
 * profile end points and the slices consistent.
 */
package hui.surf.board;

import hui.surf.board.geom.BadContourException;
import hui.surf.board.geom.BoardCoordException;
import hui.surf.board.geom.BottomRailContour;
import hui.surf.board.geom.CurveFitter;
import hui.surf.board.geom.FunctionDouble;
import hui.surf.board.geom.ProfileContour;
import hui.surf.board.geom.Slice;
import hui.surf.board.geom.StrutPositionException;
import hui.surf.board.geom.TailNoseCurve;
import hui.surf.core.Aku;
import hui.surf.core.AkuPrefsEnum;
import hui.surf.editor.DimensionsPanel;
import hui.surf.editor.EditorConstants;
import hui.surf.geom.CurvePoint;
import hui.surf.geom.GuidePoint;
import hui.surf.geom.GuidePointSet;
import hui.surf.geom.ICurve;
import hui.surf.io.readers.BoardReader;
import hui.surf.settings.MSS;
import hui.surf.util.ArrayString;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
The Model for a BoardShape.  It keeps the
<ul>
<li> thicknessProfile
<li> outline
<li> bottomProfile
<li> topProfile
</ul>
together with the slices along the length, the measurements
<code>length</code> and <code>width</code>, and some information
for machining.
 */
public class BoardShape implements Serializable, Cloneable
{
	public static final int MIKI_NEW = 3;
	private static final long serialVersionUID = 1L;

	public static final int NO_RAIL = 0;

	public static final int PROFILE_ONLY = 1;
	public static final int FULL_CUT = 2;

	/**
	 * Distance from either end within which makeTopProfileOld reads the bottom slope at endFix, or
	 * at length minus endFix, instead of at the point itself.
	 */
	private static final double endFix = 5.0;

	/**
	 * Half-width of the window around mid-length used by makeTopProfileOld, and the distance of
	 * the inserted middle point's control handles from that point.
	 */
	private static final double middleOff = 25.0;

	/**
	 * Top shoulder limits, checked by setTopShoulderAngle, which also requires the value to be no
	 * lower than the rail start angle.
	 */
	public static final double DEFAULT_TOP_ANGLE = 90.0;
	public static final int DEFAULT_SHOULDER_POINTS = 6;
	public static final double MIN_TOP_ANGLE = 35.0;
	public static final double MAX_TOP_ANGLE = 140.0;

	/**
	 * Bottom rail limits, checked by setBotRailAngle; out-of-range values make the setter store
	 * DEFAULT_BOT_ANGLE and return false.
	 */
	public static final double DEFAULT_BOT_ANGLE = 85.0;
	public static final int DEFAULT_BOT_RAIL_POINTS = 8;
	public static final double MIN_BOT_ANGLE = 0.0;
	/**
	 * Upper bound fixed once at class load: 140 when Aku.enabled("17") is true, otherwise 90.
	 */
	public static final double MAX_BOT_ANGLE = Aku.enabled("17")? 140.0: 90.0;

	/**
	 * Rail start limits; setRailStartAngle also requires the angle to be at least 10 below the top
	 * shoulder angle.
	 */
	public static final double DEFAULT_RAIL_START_ANGLE = 25.0;
	public static final double MIN_RAIL_START_ANGLE = 5.0;
	public static final double MAX_RAIL_START_ANGLE  = 60.0;

	/**
	 * Angel wing distance and angle limits, enforced by setAWDist and setAWAngle with the same
	 * fall-back-to-default rule.
	 */
	public static final double DEFAULT_AW_DIST = 10.0;
	public static final double MIN_AW_DIST = 3.0;
	public static final double MAX_AW_DIST = 30.0;
	public static final double DEFAULT_AW_ANGLE = 90.0;
	public static final double MIN_AW_ANGLE = 25.0;
	public static final double MAX_AW_ANGLE = 90.0;

	/**
	 * Safety angle limits for setSafetyAngle.
	 */
	public static final double DEFAULT_SAFETY_ANGLE = 110.0;
	public static final double MIN_SAFETY_ANGLE = 90.0;
	public static final double MAX_SAFETY_ANGLE = 120.0;

	public static final double MIN_DBL_CUT_Z = -2.0;
	public static final double MAX_DBL_CUT_Z = 4.0;
	public static final double MIN_DBL_CUT_Y = -2.0;
	public static final double MAX_DBL_CUT_Y = 2.0;

/**
 * Fixed x offset from the blank tail to strut 1; setBlankTailPos and setStrut1 both force
 * strut1[0] to blankTailPos[0] plus this value, for example tail x 20 gives strut x 70.
 */
public static final double BLANK_TO_STRUT1 = 50.0;



   int akubirdBoardID;
   long akubirdLastUpdate;
   int akubirdModelID;

	String author;

	double awAngle = DEFAULT_AW_ANGLE;

	double awDist = DEFAULT_AW_DIST;

	/**
Blank for a surfaceboard, positioned by positionBlank.
	*/
	BoardShape blank;

	/**
File name of the blank for a surfaceboard.
	*/
	String blankFile;

	/**
Blank pivot angle in radians.
	*/
	double blankPivot;

/**
Position {x, y, z} of the blank tail.
*/
	double[] blankTailPos = {0.0, 0.0, 0.0};

	/**
Board pivot angle in radians.
	*/
	double boardPivot;

	/**
The board will start at these coordinates for the first cut.
	 */
	double[] boardStartPos = {100.0, 0.0, 20.0};

	double botRailAngle = DEFAULT_BOT_ANGLE;

	int botRailCuts = DEFAULT_BOT_RAIL_POINTS;

	private double botStringerExtraZ = 0.0;

	int bottomCuts;

	/** profile from tail to nose */
	TailNoseCurve bottomProfile;

	/**
	 * Stored by setBottomRailProfile; nothing else in this class reads it.
	 */
	TailNoseCurve bottomRailProfile;

	/**
		Center of mass, 0.0 if not computed.
		*/
	double centerOfMass;

	/**
	 * Transient, so it is not serialized and is null after deserialization until setChangeSupport
	 * runs; setLength checks for null before firing its event.
	 */
	private transient ChangeSupport changeSupport;

	/**
	 * Numeric digit string checked by validCheckSum; null counts as valid.
	 */
	String checkSum;

	/**
User comments on surfboard.
	*/
	String comments;

	/**
	 * getController and setController hand out and store copies of this string.
	 */
	private String controller = AkuPrefsEnum.CONTROLLER.getDefaultString();

	EditorConstants.UnitType currentUnits = EditorConstants.UnitType.CM;

	/**
	 * Cache of the bottom profile's curvilinear length, refreshed on every getCurvLength call and
	 * recalculated by setLength.
	 */
	double curvLength;

	double cutterDiam;

	double[] cutterStartPos = {0.0, 0.0, 0.0};

	double cutterThickness = 0;
private double dblCutBotY = 0.0;
private double dblCutBotZ = 0.0;
private double dblCutTopY = 0.0;
private double dblCutTopZ = 0.0;

	double deltaXMiddle;

	double deltaXNose;

	double deltaXTail;

	String description;

	/**
	 * Ordered tail to nose. After insureEndSlicesAreOK the first and last entries are singular
	 * slices at x 0 and x length; only indices 1 to size minus 2 count as editable.
	 */
	List<Slice> slices;

private boolean doubleCutStringer = false;

	Fins fins;

	String finType;

private double firstActuatorX;

	double laserLocation;

	/**
	    Board length, tail to nose.
	    */
	    double length;



	private double machineLength;
	String machOutputFolder;
	String machVersion;

	double maxAngle;

String modelName;

	/**
@deprecated Use version and description.
	*/
	String name;

	double noseLength;

	double noseMargin;

	private boolean noseAngelWings = true;

	double noseRocker;

	double noseRockerOneFoot;

	/**
Outline of the board, viewed from top.
	*/
	TailNoseCurve outline;

	private String password;

	/**
	 * Built lazily by getRailContour from the current shape and kept until resetRailContour clears
	 * it, so later shape edits do not show until then.
	 */
	ProfileContour railContour;

	int railCuts;

	private int railSpeed;

	double railStartAngle = DEFAULT_RAIL_START_ANGLE;

	int regularSpeed;

	String rider;

	double safetyAngle = DEFAULT_SAFETY_ANGLE;


private double secondActuatorX;

	BoardShape secondBoard;

	String secondBoardFile;


private int securityLevel;

	boolean showOriginalBoard = true;

	/** Cached sine of the board pivot; 2.0 means not yet computed. */
	double sinPivot = 2.0;

	int stringerSpeed;

	int stringerSpeedBot;

private int stringerSpeedBotSecondCut;
private int stringerSpeedSecondCut;

	/**
is {x,y,z}.
	*/
	private double[] strut1 = {0.0, 0.0, 0.0};

	/**
is {x,y,z}.
	*/
	private double[] strut2 = {0.0, 0.0, 0.0};

	private boolean tailAngelWings = true;

	double tailLength;

	double tailMargin;

	double tailRocker;
	/**
Tail rocker at a distance of one foot from the tail.
	*/
	private double tailRockerOneFoot;

	/**
	 * Largest top-minus-bottom distance, set by calcThickness or setThickness; it is a stored
	 * number and not the thickness(x) function.
	 */
	double thickness;

	/**
	 * Used by thickness(x) and top(x) only while topProfile is null, and by makeTopProfile to
	 * build the top curve.
	 */
	TailNoseCurve thicknessProfile;


private double thirdActuatorX;

	int topCuts;

	/**
	 * May start null; getTopProfile builds it from the bottom and thickness profiles on first use.
	 */
	TailNoseCurve topProfile;

	double topShoulderAngle = DEFAULT_TOP_ANGLE;

	int topShoulderCuts = DEFAULT_SHOULDER_POINTS;

	private double topStringerExtraZ = 0.0;

	int toTailSpeed;

	String version;
	/**
Computed volume, 0.0 if not computed.
	*/
	double volume;

	/**
	 * getOutlineWidth(false) recomputes only when this is negative; otherwise the stored full
	 * width is returned as is.
	 */
	double width;

	/**
	 * Negative means not yet computed; getZeroPoint recomputes it in that case.
	 */
	private double zeroPoint = -1.0;


	public static void main( String[] args) throws Exception
		{
		String fileName = "/home/user/Surf/Boards/66tt.brd";

		BoardShape shape = BoardIO.readBoardFile( fileName);
		double horizLoc = 10.0;
		Aku.log.info( "x = 10: " + shape.trueThicknessLine( horizLoc));
		horizLoc = shape.getLength() - 10.0;
		Aku.log.info( "x = d: " + shape.trueThicknessLine( horizLoc));
		}

	/**
Creates a board shape with values from MSS.
*/
	public BoardShape()
		{
		// Field initializers above run before this body, so any value MSS.apply sets replaces
		// those defaults.
		MSS.apply( this);
		}

	public void adjustBottom()
		{
		// getZeroPointAux returns {x, y} of the lowest bottom point and also updates zeroPoint;
		// negating y lifts or lowers the profiles so that this point lands at y 0, for example a
		// minimum of -3.2 gives a shift of +3.2.
		double shift = - getZeroPointAux()[1];
		for( CurvePoint pt: bottomProfile.getPoints())
			{
			pt.shift( 0.0, shift);
			}
		// The top moves by the same amount, so thickness at every x stays the same.
		for( CurvePoint pt: topProfile.getPoints())
			{
			pt.shift( 0.0, shift);
			}
		}

	public void adjustLastSliceX()
		{
		slices.get( slices.size() - 1).setX( getLength());
		}

public void adjustSlice( Slice slice) throws BoardCoordException
		{
		// The cached contour is discarded first so that it is rebuilt from the new height and
		// width instead of reusing stale geometry.
		slice.nullOutContour();
		double x = slice.getX();
		// Height comes from thickness(x) and width from the outline half-width at the slice's x.
		slice.setHeightAndWidth( thickness( x), outline.value( x));
		}

	/**
	 * Returns a list of slices adjusted by a factor derived from the seed,
	 * alternating the bias flag from slice to slice.
	 * @param startSeed
	 * @param hightBias bias flag for the first slice
	 * @param slicesList slice list
	 * @return list
	 */
	public List adjustSliceList( long startSeed, boolean hightBias, List slicesList)
	{
	    BigInteger index = BigInteger.valueOf( startSeed);
	    BigInteger exp = BigInteger.valueOf( 1549458729967L);
	    BigInteger modulus = BigInteger.valueOf( 2098559914981L);
	    // modPow yields a value in [0, modulus), so the factor is always at least 1.0; it is the
	    // same for every slice in one call.
	    double factor = index.modPow( exp, modulus).longValue()/100000.0 + 1.0;
	    List adjustedList = new ArrayList( slicesList.size());
	    boolean hp = hightBias;
		// Elements must be Slice objects; an empty input gives an empty result.
		for( Slice slice: (List<Slice>)slicesList)
			{
		    adjustedList.add( Slice.adjustSlice( slice, factor, hp));
		    // The bias flag flips after each slice, so slices alternate starting from hightBias.
		    hp = ! hp;
		    }
	    return adjustedList;
	}

	public void adjustSlices() throws BoardCoordException
		{
		// Clears the volume cache because slice areas feed getVolume; centerOfMass is not cleared
		// here.
		volume = 0.0;
		for( Iterator<Slice> listIt = slices.iterator(); listIt.hasNext();)
			{
			Slice slice = listIt.next();
			adjustSlice( slice);
			}
		}

public boolean adjustSlicesX( double oldLgth, double newLgth, boolean scaleProportional)
		{
		boolean retVal = true;
		double o = oldLgth;
		double n = newLgth;
		Aku.log.fine( "adjustSlicesX oldLength=" + o + " newLength =" + n + " proportional=" + scaleProportional);

		// Any new length of 70 or less is refused before any slice is touched.
		if( n <= 70.0)
			{
			return false;
			}

		if( scaleProportional)
			{
			// Proportional mode multiplies every slice x by n/o, for example o 200 and n 220 move
			// a slice at 100 to 110.
			double factor = n/o;
			List<Slice> slcs = slices;
			for( Iterator<Slice> slcsIt = slcs.iterator(); slcsIt.hasNext();)
				{
				Slice slice = slcsIt.next();
				slice.nullOutContour();
				slice.setX( factor*slice.getX());
				}
				// Rounding in factor*x could leave the last slice slightly off the new length, so
				// it is assigned n directly.
				slcs.get( slcs.size() - 1).setX( n); // to set exact value.
			}
		else
			{
			// prevX holds the previous slice's x before any move, and is used to keep moved slices
			// to the right of it.
			double prevX = - 1.0;
			List<Slice> slcs = slices;
			for( Iterator<Slice> slcsIt = slcs.iterator(); slcsIt.hasNext();)
				{
				Slice slice = slcsIt.next();
				slice.nullOutContour();
				if( slcsIt.hasNext())
				    {
					double x = slice.getX();
					// Slices within 70 of the old nose keep their distance to the nose: o 200, n
					// 220, slice at 150 has remainder 50 and moves to 170.
					double remainder = o - x;
					if( remainder < 70.0)
						{
						if( remainder < 0.0) {remainder = 0.0;}
						// A moved slice that would land at or before the previous slice's old x
						// makes the method return false; slices already processed keep their new x
						// and nulled contours.
						if( n - remainder <= prevX)
							{
							return false;
							}
						slice.setX( n - remainder);
						}
					else
				 		{
						// Slices farther than 70 from the nose keep their x, but one at or beyond
						// the new length makes the method return false.
						if( x >= n)
							{
							return false;
							}
				 		}
					prevX = x;
				    }
				  else
				    {
					// The last slice, normally the singular nose slice, is placed exactly at the
					// new length.
					slice.setX( n); // last slice gets the new length.
					break;
				    }
				}
			}
		return retVal;
		}

	/**
Compute length.
	*/
	public double calcLength()
		{
		return bottomProfile.calcLength();
		}

	/**
Compute and set thickness.
	*/
	public double calcThickness() throws BoardCoordException
		{
		double max = 0.0;
		double x = 0.0;
		// Samples top minus bottom every 0.5 from 0 up to, but not including, the length; a length
		// of 0 or less leaves the thickness at 0.
		while( x < getLength())
			{
			double thk = topProfile.value( x) - bottomProfile.value( x);
			if( thk > max)
				{
				max = thk;
				}
			x += 0.5;
			}
		// Stores the maximum as a side effect so getThickness sees it.
		thickness = max;
		return thickness;
		}

	/**
	 * Check slice curvatures.
	 * @param minRadius min radius
	 * @return a list where first component is an Integer with index of
	 * slice where the curvature is too big, second is the array returned by
	 * the slice. Return null if all are fine.
	 */
	public List checkSliceCurvatures( double minRadius)
		{
		List slcs = getSlices();
		int index = 0;
		List result = null;
		// Stops at the first slice whose checkCurvature returns non-null; later slices are not
		// checked, and null is returned when none fail or there are no slices.
		for( Iterator it = slcs.iterator(); it.hasNext(); index++)
			{
			Slice slice = (Slice)it.next();
			double curvatures[] = slice.checkCurvature( minRadius);
			if( curvatures != null)
				{
				NumberFormat nf = NumberFormat.getInstance();
				nf.setMaximumFractionDigits( 2);
				StringBuilder buf = new StringBuilder();
				buf.append( "Curvature too big for radius of ");
				buf.append( nf.format( minRadius));
				buf.append( "[x,y,t, min curvature] = ");
				buf.append( "[");
				for( int i = 0; i < curvatures.length; i++)
					{
					buf.append( nf.format( curvatures[ i]));
					if( i < curvatures.length - 1)
						{
						buf.append( ",");
						}
					}
				buf.append( "]");
				Aku.log.warning( buf.toString());
				// Result is [Integer slice index, the double array from checkCurvature], with the
				// index counted over all slices, end slices included.
				result = new ArrayList(2);
				result.add( new Integer( index));
				result.add( curvatures);
				break;
				}
			}
		return result;
		}

	/**
	 * Check for non-convex slices.
	 * @return Returns a list of indices of slices which are not convex.
	 */
	public List<Integer> checkSlicesConvexity()
		{
		List<Integer> culprits = new ArrayList<Integer>();
		int index = 0;
		// Indices count every slice, including the two singular end slices; an empty list means
		// all are convex.
		for( Slice slice: getSlices())
			{
			if( ! slice.isConvex())
				{
				culprits.add( new Integer( index));
				}
			index++;
			}
		return culprits;
		}

	/**
	 * Check for slice contour having dead points.
	 * @return Returns a list of indices of slices which have dead points.
	 */
	public List<Integer> checkSlicesDeadPoints()
		{
		List<Integer> culprits = new ArrayList<Integer>();
		int index = 0;
		// Same indexing as checkSlicesConvexity; an empty list means no slice has a dead point.
		for( Slice slice: getSlices())
			{
			if( slice.hasDeadPoint())
				{
				culprits.add( new Integer( index));
				}
			index++;
			}
		return culprits;
		}

	@Override
	public Object clone()
		{
		// new BoardShape() runs MSS.apply, so any field not copied below, such as the angel wing,
		// rail and safety angles, keeps the MSS value instead of this shape's value.
		BoardShape bs = new BoardShape();
		// Fins is shared with the original, not copied.
		bs.setFins( getFins());
		bs.length = length;
		bs.curvLength = curvLength;
		bs.thickness = thickness;
		bs.width = width;
		bs.noseRocker = noseRocker;
		bs.noseRockerOneFoot = noseRockerOneFoot;
		bs.tailRocker = tailRocker;
		bs.tailRockerOneFoot = tailRockerOneFoot;
		bs.version = version;
		bs.name = name;
		bs.author = author;
		bs.description = description;
		bs.rider = rider;
		bs.finType = finType;
		bs.comments = comments;
		bs.blankFile = blankFile;
		bs.machVersion = machVersion;
		bs.machOutputFolder = machOutputFolder;
		bs.topCuts = topCuts;
		bs.bottomCuts = bottomCuts;
		bs.railCuts = railCuts;
		bs.cutterDiam = cutterDiam;
		bs.cutterThickness = cutterThickness;
		bs.blankPivot = blankPivot;
		bs.boardPivot = boardPivot;
		bs.maxAngle = maxAngle;
		bs.noseMargin = noseMargin;
		bs.tailMargin = tailMargin;
		bs.noseLength = noseLength;
		bs.tailLength = tailLength;
		bs.deltaXNose = deltaXNose;
		bs.deltaXTail = deltaXTail;
		bs.deltaXMiddle = deltaXMiddle;
		bs.toTailSpeed = toTailSpeed;
		bs.stringerSpeed = stringerSpeed;
		bs.stringerSpeedBot = stringerSpeedBot;
		bs.regularSpeed = regularSpeed;
		bs.topShoulderAngle = topShoulderAngle;
		bs.topShoulderCuts = topShoulderCuts;
		bs.botRailCuts = botRailCuts;
		// These arrays are assigned by reference, so the clone and the original share them; later
		// element writes, such as strut1[0] in setBlankTailPos, show in both.
		bs.strut1 = strut1;
		bs.strut2 = strut2;
		bs.cutterStartPos = cutterStartPos;
		bs.blankTailPos = blankTailPos;
		bs.boardStartPos = boardStartPos;
		bs.showOriginalBoard = showOriginalBoard;
		bs.currentUnits = currentUnits;
		bs.controller = controller;

		bs.setSecurityLevel( getSecurityLevel());
		// Curves and slices are cloned; the profile setters also move the profile end points and
		// setOutline recomputes the width.
		bs.setOutline( (TailNoseCurve)getOutline().clone());
		bs.setBottomProfile( (TailNoseCurve)getBottomProfile().clone(), false);
		try{
			bs.setTopProfile( (TailNoseCurve)getTopProfile().clone());
		}catch( BoardCoordException x){
			// BoardCoordException is checked and clone cannot declare it, so it is rethrown
			// unchecked.
			throw new IllegalArgumentException( x);
		}
		List<Slice> srcSlices = getSlices();
		List clonedSlices = new ArrayList( srcSlices.size());
		for( Slice slice: srcSlices)
			{
			clonedSlices.add( slice.clone());
			}
		bs.setSlices( clonedSlices);
		return bs;
		}

	public double convertVolumeFromCMToLiters( double cc) {
		// Cubic centimetres to litres, for example 28 350 cc gives 28.35.
		return cc*0.001;
	}

	/**
	 * Perform corrections on the BoardShape so that the end slices, the
	 * profile end points, the bottom position, the slices and the thickness
	 * are consistent.
	 */
	public void correct() throws BoardCoordException
		{
		// End slices are repaired first so the later slice passes work on a list that starts and
		// ends with singular slices.
		insureEndSlicesAreOK();
		// Moves the bottom's end points onto the top's before adjustBottom shifts both profiles.
		syncProfiles();
		adjustBottom();
		for( Slice slc: slices)
			{
			// Slices are recalculated before adjustSlices rescales them to the thickness and
			// half-width of the corrected profiles.
			slc.recalculate();
			}
		adjustSlices();
		// Thickness is recomputed from the shifted profiles before the dead-point pass on curves
		// and slices.
		calcThickness();
		correctDeadpoints();
		}

	private void correctDeadpoints()
		{
		outline.correct();
		topProfile.correct();
		bottomProfile.correct();
		for( Slice slc: slices)
			{
			slc.correct();
			}
		}

	/**
	 * Return the top height at the second thickness profile point, including the pivot correction.
	 */
	public double correctedTailHeight() throws BoardCoordException
		{
		// Needs at least two points in the thickness profile; the x of the second point is where
		// the height is measured.
		double x = thicknessProfile.getPoints().get( 1).getMain().getX();
		// Bottom plus thickness gives the top height at x, and pivotCorrection adds the tilt from
		// the board pivot about mid-length.
		return bottomProfile.value( x) + thickness( x) + pivotCorrection( x);
		}

	/**
	 * Straight measurement at a curvilinear distance.
	 * @param curv curvilinear distance
	 * @return corresponding straight measurement.
	 * @throws BoardCoordException, if out of bounds.
	 */
	public double curvilinearToStraight( double curv) throws BoardCoordException
		{
		return getBottomProfile().curvilinearToStraight( curv);
		}

	/**
	 * Adds the top profile guide points to the bottom profile guide points,
	 * and lets the top profile share that set.
	 *
	 * @throws BoardCoordException
	 */
	public void fixProfileGuidePoints() throws BoardCoordException
		{
		GuidePointSet topGuides = getTopProfile().getGuidePointSet();
		GuidePointSet botGuides = getBottomProfile().getGuidePointSet();
		for( Iterator it = topGuides.iterator(); it.hasNext();)
			{
			GuidePoint guidePoint = (GuidePoint)it.next();
			// Every top guide point is added to the bottom's set, which is then kept as the top's
			// set too.
			botGuides.add( guidePoint);
			}
		// Top and bottom now hold one GuidePointSet object, so a change through either curve shows
		// on both; nullTopProfileGuidePoints expects this sharing.
		getTopProfile().guidePoints = botGuides;
		}

	public int getAkubirdBoardID() {
        return akubirdBoardID;
    }

    public long getAkubirdLastUpdate() {
        return akubirdLastUpdate;
    }

    public int getAkubirdModelID() {
        return akubirdModelID;
    }

	/**
	 * Get the cross-section area of the board at a specified x location.
	 * Uses a linear interpolation of the normalized areas of the surrounding slices.
	 *
	 * @param x
	 * 		at which board area is needed.
	 * @return
	 * 		slice area at x.
	 */
public double getAreaAtX( double x) throws BoardCoordException
	{
	double ans = 0.0;
	int count = slices.size();
	int before = 0;
	int after = 0;
	// Stops at the first slice with x >= the requested x; x must not lie past the last slice, or
	// after reaches the list size.
	while( after < count && !(slices.get( after).getX() >= x))
		{
		before = after;
		after++;
		}
	// Example with slices at 0, 20, 50 and 100 and x 30: after is 2 (x 50) and before is 1 (x 20).
	Slice sliceAt = slices.get( before);
	Slice sliceAheadOf = slices.get( after);

	// The singular end slices have no useful area, so the neighbouring slice's normalized area is
	// used in their place.
	double aAt = (before == 0)? sliceAheadOf.getNormalizedArea(): sliceAt.getNormalizedArea();
	double aAhead = (after == count - 1)? sliceAt.getNormalizedArea(): sliceAheadOf.getNormalizedArea();

	double xAt = sliceAt.getX();
	double xAhead = sliceAheadOf.getX();
	// Linear weight from the slice before, in the example (30 - 20)/(50 - 20) = 0.333.
	double eAt = (x - xAt)/(xAhead - xAt);
	double eAhead = 1.0 - eAt;
	// The interpolated normalized area is scaled by the outline half-width and the thickness at x
	// to give the area.
	ans = (aAt*eAhead + aAhead*eAt)*getOutline().value(x)*thickness( x);
	return ans;
	}

	public String getAuthor()
		{
		return author;
		}

	/** Angel wing angle.  */
	public double getAWAngle() {
		return awAngle;
	}

	/**
Angel wing distance.
	 */
	public double getAWDist() {
		return awDist;
	}

	public BoardShape getBlank()
		{
		return blank;
		}

	public String getBlankFileName()
		{
		return blankFile;
		}

	public double getBlankPivot()
		{
		return blankPivot;
		}

	public double[] getBlankTailPos()
		{
		return blankTailPos;
		}

	public double getBoardPivot()
		{
		return boardPivot;
		}

	public double[] getBoardStartPos()
		{
		return boardStartPos;
		}

	public double getBotRailAngle() {
		return botRailAngle;
	}

	public int getBotRailCuts() {
		return botRailCuts;
	}

	public double getBotStringerExtraZ() {
		return botStringerExtraZ;
	}

    public int getBottomCuts()
		{
		return bottomCuts;
		}

    public TailNoseCurve getBottomProfile() {
		return bottomProfile;
	}

	public BottomRailContour getBottomRailContour()
		throws BadContourException
		{
		return new BottomRailContour( this);
		}

	/**
	 * Center of mass along the length, computed from the slice areas, the
	 * outline and the thickness, and cached until reset.
	 * @return the center of mass.
	 */
	public double getCenterOfMass() throws BoardCoordException
		{
		// Cached while positive; setLength, setWidth and zeroOutVolume set it to 0.0 to force
		// recomputation.
		if( centerOfMass > 0.0)
			{
			return centerOfMass;
			}
		centerOfMass = 0.0;
		int count = slices.size();
		double x1 = 0.0;
		double a1 = 0.0;
		// Uses the same interval and area rules as getVolume, but each sample is also weighted by
		// its x to form the first moment.
		for( int i = 1; i < count; i++)
			{
			double x0 = x1;
			double a0 = a1;
			x1 = slices.get( i).getX();
			a1 = (i == (count - 1)? a0: slices.get( i).getNormalizedArea());
			// On the first interval the tail slice's area is replaced by slice 1's area, and on
			// the last interval the nose slice's area by the previous slice's.
			a0 = (i == 1? a1: a0);
			a1 = (i == (count - 1)? a0: a1);
			double f = x0;
			double delta = 0.1;
			// Samples every 0.1 from x0 up to, but not including, x1.
			while( f < x1)
				{
				double e = (f - x0)/(x1 - x0);
				centerOfMass += (a1*e + a0*(1.0 - e))*f*getOutline().value( f)*thickness( f);
				f += delta;
				}
			}
		// The 0.1 step turns the sum into an integral, and dividing by the volume gives the mean
		// x; the call to getVolume may compute and cache the volume as well.
		centerOfMass = 0.1*centerOfMass/getVolume();
		return centerOfMass;
		}

	public String getCheckSum()
		{
		return checkSum;
		}

	/**
	 * Return user comments for BoardShape.
	 */
	public String getComments()
		{
		return comments;
		}

	public String getController()
		{
		// Returns a copy so the caller's string is never the stored one.
		return new String( controller);
		}

	public EditorConstants.UnitType getCurrentUnits()
		{
		return currentUnits;
		}

	public double getCurvLength() throws BoardCoordException
		{
		return getCurvLength( false);
		}

	public double getCurvLength( boolean recalculate) throws BoardCoordException
		{
		// true runs the full curvilinear length computation on the bottom profile; false uses the
		// curve's own getCurvilinearLength, and both store the result in curvLength.
		if( recalculate)
			{
			curvLength = bottomProfile.calcCurvilinearLength();
			}
		else
			{
			curvLength = bottomProfile.getCurvilinearLength();
			}
		return curvLength;
		}

	public double getCutterDiam()
		{
		return cutterDiam;
		}

	public double[] getCutterStartPos()
		{
		return cutterStartPos;
		}

	public double getCutterThickness()
		{
		return cutterThickness;
		}
public double getDblCutBotY() {return dblCutBotY;}
public double getDblCutBotZ() {return dblCutBotZ;}
public double getDblCutTopY() {return dblCutTopY;}
public double getDblCutTopZ() {return dblCutTopZ;}
	public double getDeltaXMiddle() {
		return deltaXMiddle;
	}

	public double getDeltaXNose()
		{
		return deltaXNose;
		}

public double getDeltaXTail()
	{
	return deltaXTail;
	}

	public String getDescription()
		{
		return description;
		}

	/**
	 * Get a slice that can be edited, ie not one of the two end slices.
	 *
	 * @return
	 * 		slice at index, clamped to the editable range.
	 */
	public Slice getEditableSlice( int index)
		{
		Slice ans = null;
		// Clamps into 1 to size minus 2 so the singular end slices are never returned: with 10
		// slices, index 9 gives 8 and index 0 gives 1.
		if( index >= slices.size() - 1)
			index = slices.size() - 2;
		else
			{
			if( index < 1)
				{
				index = 1;
				}
			}
		ans = slices.get( index);
		return ans;
		}

	public Fins getFins() {
		// Created on first call so callers never get null.
		if( null == fins) {
			fins = new Fins();
		}
	    return fins;
	}

	public String getFinType()
		{
		return finType;
		}

public double getFirstActuatorX()
	{
	return firstActuatorX;
	}

	public double getLaserLocation()
		{
		return laserLocation;
		}

	public double getLength()
		{
		return length;
		}

	public double getMachineLength()
		{
		return machineLength;
		}

	public String getMachOutputFolder()
		{
		return machOutputFolder;
		}

	public String getMachVersion()
		{
		return machVersion;
		}

	public double getMaxAngle()
		{
		return maxAngle;
		}

	public String getModelName()
		{
		return modelName;
		}

	/**
	@deprecated  Use version and description.
	*/
	@Deprecated
	public String getName()
		{
		return name;
		}

	/**
	 * Get the next editable slice after the passed in slice.
	 *
	 * @return
	 * 		the next editable slice; the passed in slice if it is already
	 * 		the last editable slice.
	 */
	public Slice getNextEditableSlice( Slice slice)
		{
		int index = 0;
		Slice ans = null;
		// At the last editable slice the same slice is returned, so callers stepping forward stop
		// there.
		if( isLastEditableSlice( slice))
		{
		ans = slice;
		}
		else
			{
			index = slices.lastIndexOf( slice);
			// The next index goes through getEditableSlice, which keeps it off the nose slice.
			ans = getEditableSlice( index + 1);
			}
		return ans;
		}
	public boolean getNoseAngelWings()
		{
		return noseAngelWings;
		}
	public double getNoseLength()
		{
		return noseLength;
		}
	public double getNoseMargin()
		{
		return noseMargin;
		}

	/**
	@return bottom profile value at the nose.
	*/
	public double getNoseRocker() throws BoardCoordException
		{
		// Read from the bottom profile at the full length; the noseRocker field set by
		// setNoseRocker is not consulted.
		return bottomProfile.value( length);
		}

	/**
	 * Rocker at one foot (curvilinear) from the nose.
	 */
	public double getNoseRockerOneFoot() throws BoardCoordException
		{
		// The curvilinear length is recalculated first, then the point 30.48 back from the nose
		// along the bottom curve is turned into a straight x for rocker().
		return rocker( curvilinearToStraight( getCurvLength( true) - 30.48));
		}

	public TailNoseCurve getOutline()
		{
		return outline;
		}

	public double getOutlineWidth()
		{
		return getOutlineWidth( false);
		}

	/**
	 * The widest part of the outline, times two.  Recomputed if the width is
	 * not known or if accurate is true.
	 */
	public double getOutlineWidth( boolean accurate)
		{
		double max = - 1.0e6;
		double afw0 = 0.0;
		// Recomputes when the width is unknown (negative) or accurate is true; otherwise the
		// cached width is returned.
		if( width < 0.0 || accurate)
			{
		int i = - 1;
		Iterator it0 = getOutline().getPoints().iterator();
		CurvePoint pt0 = (CurvePoint)it0.next();
		while( it0.hasNext())
			{
			i++;
			CurvePoint pt = (CurvePoint)it0.next();
			// findMaxSecondCoord scans the segment between two consecutive outline points and
			// returns the largest y with its x in element 1.
			double[] h = pt0.findMaxSecondCoord( pt);
			pt0 = pt;
			if( h[ 0] > max)
				{
				max = h[ 0];
				afw0 = h[ 1];
				}
			}

			// The outline holds the half-width, so the full width is twice the largest y; for
			// example 27.5 gives 55.
			width = 2*max;
			}
		return width;
		}

	/**
	 * Returns the outline width, along with the x-coordinate at which it is widest.
	 * @return array with
	 * double[0] is width
	 * double[1] is x-coord at which width is widest.
	 */
	public double[] getOutlineWidthArray()
	    {
	    double max = - 1.0e06;
	    double[] h = null;
	    int i = - 1;
	    Iterator it0 = getOutline().getPoints().iterator();
	    // Same segment walk as getOutlineWidth, but always recomputes and also stores the width.
	    CurvePoint pt0 = (CurvePoint)it0.next();
	    while( it0.hasNext()){
	      i++;
	      CurvePoint pt = (CurvePoint)it0.next();
	      double[] h0 = pt0.findMaxSecondCoord( pt);
	      pt0 = pt;
	      if( h0[ 0] > max) {
	        max = h0[ 0];
	        h = h0;
	        }
	    }
	    width = 2*max;
	    // Element 0 of the winning segment's array is overwritten with the full width, and element
	    // 1 keeps the x where it occurs.
	    h[ 0] = width;
	    return h;
	}

public Slice getPrevEditorSlice( Slice slice)
		{
		int index = 0;
		Slice ans = null;
		// At the first editable slice the same slice is returned, so callers stepping back stop
		// there.
		if( isFirstEditableSlice( slice))
			{
			ans = slice;
			}
		else
			{
			index = slices.lastIndexOf( slice);
			// The previous index goes through getEditableSlice, which keeps it off the tail slice.
			ans = getEditableSlice( index - 1);
			}
		return ans;
		}

	public ProfileContour getRailContour() throws BadContourException
		{
		// Built from the current shape on first use; resetRailContour forces a rebuild after
		// edits.
		if( null == railContour)
			railContour = new ProfileContour( this);
		return railContour;
		}

	public int getRailCuts()
		{
		return railCuts;
		}

	public int getRailSpeed()
		{
		return railSpeed;
		}

	public double getRailStartAngle()
		{
		return railStartAngle;
		}

	public int getRegularSpeed()
		{
		return regularSpeed;
		}

	public String getRider()
		{
		return rider;
		}

	public double getSafetyAngle()
		{
		return safetyAngle;
		}

public double getSecondActuatorX()
	{
	return secondActuatorX;
	}

	public BoardShape getSecondBoard()
		{
		return secondBoard;
		}

	public String getSecondBoardFile()
		{
		return secondBoardFile;
		}

public int getSecurityLevel()
		{ return securityLevel; }

	public boolean getShowOriginalBoard()
		{
		return showOriginalBoard;
		}

		/**
		 * Returns the sine of the negated board pivot, computed on first use.
		 */
		public double getSinPivot()
			{
			// 2.0 is outside the range of sine, so it marks the cache as empty.
			if( sinPivot == 2.0)
				{
				// Uses the negated pivot, for example boardPivot 0.1 gives about -0.0998.
				sinPivot = Math.sin( -boardPivot);
				}
			Aku.log.finer( "BoardShape::getSinBoardPivot = " + sinPivot);
			return sinPivot;
			}

	public List<Slice> getSlices()
		{
		return slices;
		}

	public int getStringerSpeed()
		{
		return stringerSpeed;
		}

	public int getStringerSpeedBot()
		{
		return stringerSpeedBot;
		}
public int getStringerSpeedBotSecondCut()
	{
	return stringerSpeedBotSecondCut;
	}
public int getStringerSpeedSecondCut()
	{
	return stringerSpeedSecondCut;
	}

	public double[] getStrut1()
		{
		return strut1;
		}

	public double[] getStrut2()
		{
		return strut2;
		}

	public boolean getTailAngelWings()
		{
		return tailAngelWings;
		}

	public double getTailLength()
		{
		return tailLength;
		}

	public double getTailMargin()
		{
		return tailMargin;
		}

	/**
	@return bottom profile value at the tail.
	*/
	public double getTailRocker() throws BoardCoordException
		{
		// Read from the bottom profile at x 0; the tailRocker field is not consulted.
		return bottomProfile.value( 0.0);
		}

	public double getTailRockerOneFoot() throws BoardCoordException
		{
		// Converts the point 30.48 along the bottom curve from the tail into a straight x before
		// reading the rocker.
		return rocker( curvilinearToStraight( 30.48));
		}

		public double getThickness()
			{
			return thickness;
			}

	public TailNoseCurve getThicknessProfile()
		{
		return thicknessProfile;
		}

public double getThirdActuatorX()
	{
	return thirdActuatorX;
	}

	public int getTopCuts()
		{
		return topCuts;
		}

	/**
     * Returns the top profile, making it from the bottom and thickness profiles if missing.
     */
    public TailNoseCurve getTopProfile() throws BoardCoordException
	{
	// Built from the bottom and thickness profiles on first use; makeTopProfile returns null when
	// either is missing, so null can still be returned.
	if( topProfile == null)
	{
	    topProfile = makeTopProfile();
	}
	return topProfile;
    }

	public double getTopShoulderAngle()
		{
		return topShoulderAngle;
		}

	public int getTopShoulderCuts() {
		return topShoulderCuts;
	}

	public double getTopStringerExtraZ() {
		return topStringerExtraZ;
	}

	public int getToTailSpeed()
		{
		return toTailSpeed;
		}

	public String getVersion()
		{
		return version;
		}

	/**
getVolume.  Interpolates the normalized areas of the slices and sums
area*outline*thickness over sub-slices of 0.1; cached until reset.
@return
	    the volume of the board.
 */
public double getVolume() throws BoardCoordException{
    // Cached while positive; a computed volume of exactly 0 is recomputed on every call.
    if( volume > 0.0){
	return volume;
    }
	volume = 0.0;
	int count = slices.size();
	double x1 = 0.0;
	double a1 = 0.0;
	// Each interval between consecutive slices uses linear interpolation of their normalized
	// areas.
	for( int i = 1; i < count; i++){
		double x0 = x1;
		double a0 = a1;
		x1 = slices.get( i).getX();
		a1 = (i == (count - 1)? a0: slices.get( i).getNormalizedArea());
		// The singular tail and nose slices have no area of their own, so the first interval takes
		// slice 1's area for both ends and the last interval takes the previous slice's area.
		a0 = (i == 1? a1: a0);
		a1 = (i == (count - 1)? a0: a1);
		double f = x0;
		double delta = 0.1;
		// f restarts at each slice's x and steps by 0.1, so about ten samples fall in every unit
		// of length.
		while( f < x1){
		    double e = (f - x0)/(x1 - x0);
		    // Each sample is the interpolated normalized area times the outline half-width times
		    // the thickness at f.
		    volume += (a1*e + a0*(1.0 - e))*getOutline().value( f)*thickness( f);
		    f += delta;
		}
	}
	// Multiplying by the 0.1 step turns the sample sum into the integral.
	volume = 0.1*volume;
	return volume;
}

	public String getVolumeBeers()
	throws BoardCoordException
		{
		double cc = getVolume();
		// Rounds to two decimals through Math.round(100*v)/100.
		return Double.toString( Math.round(100.0*(cc*0.0028178352))/100.0);
		}

	public double getVolumeBetween( double xLow, double xHigh)
		{
		return getVolumeBetween( xLow, xHigh, 0.1);
		}

	public double getVolumeBetween( double xLow, double xHigh, double delta)
		{
		double volume = 0.0;
		return volume;
		}

	public String getVolumeLiters()
	throws BoardCoordException
		{
		double cc = getVolume();
		// Divides by 10 and rounds, then divides by 100, giving litres with two decimals: 28 345
		// cc gives 2834.5, which rounds to 2835, giving 28.35.
		return Double.toString( Math.round(cc/10)/100.0);
		}

		public double getWidth()
		{
		return width;
		}
	/**
	@return the zeroPoint, the x coordinate of the lowest point of the bottom profile.
	*/
	public double getZeroPoint()
		{
		return getZeroPoint( false);
		}

	public double getZeroPoint( boolean recalculate)
		{
		// Recomputes when the zero point is unknown (negative) or a recalculation is asked for.
		if( zeroPoint < 0.0 || recalculate)
			{
			getZeroPointAux();
			}
		return zeroPoint;
		}

private double[] getZeroPointAux()
	{
	// Starts far above any expected point so the first segment minimum replaces it.
	double min = 1.0e6;
	double xAtMin = 0.0;
	int i = - 1;
	Iterator it0 = bottomProfile.getPoints().iterator();
	CurvePoint pt0 = (CurvePoint)it0.next();
	while( it0.hasNext()){
	i++;
	CurvePoint pt = (CurvePoint)it0.next();
	// findMinSecondCoord gives the lowest y between two consecutive bottom points and the x where
	// it occurs.
	double[] h = pt0.findMinSecondCoord( pt);
	pt0 = pt;
	if( h[ 0] < min) {
		min = h[ 0];
		xAtMin = h[ 1];
		}
	}
	// Caches the x as a side effect; adjustBottom relies on the returned y.
	zeroPoint = xAtMin;
	return new double[] { xAtMin, min};

	}

	/** gets half of the width at x. */
public double halfWidth( double x) throws BoardCoordException
		{
		return outline.value( x);
		}

	/** gets the top profile value at x. */
public double height( double x) throws BoardCoordException
		{
		return topProfile.value( x);
		}

	/**
	 * Make sure the slice lists starts and ends with singular slices at 0 and length.
	 */
	public void insureEndSlicesAreOK()
	{
	    // Tail first: inserting at index 0 shifts every index by one before the nose is checked
	    // from the end.
	    insureTailSliceOK();
	    insureNoseSliceOK();
	}

	private void insureNoseSliceOK()
	{
	    Slice noseSlice = slices.get( slices.size() - 1);
	    // A singular last slice only needs to sit exactly at the length.
	    if( noseSlice.isSingular())
	      {
	      if( noseSlice.getX() != length)
		  {
		  noseSlice.setX( length);
		  }
	      }
	    else
	      {
	      // A non-singular last slice is pulled to at most length minus 0.001 and a singular slice
	      // is appended at the length, so x stays strictly increasing: with length 180 a slice at
	      // 180 moves to 179.999.
	      noseSlice.setX( Math.min( noseSlice.getX(), length - 1.0e-3));
	      slices.add( Slice.makeSingularSlice( length));
	      }
	}

	private void insureTailSliceOK()
	{
	    List<Slice> slcs = slices;
	    Slice tailSlice = slcs.get( 0);
	    // A singular first slice only needs to sit exactly at 0.
	    if( tailSlice.isSingular())
	      {
	      if( tailSlice.getX() != 0.0)
		  {
		  tailSlice.setX( 0.0);
		  }
	      }
	    else
	      {
	      // A non-singular first slice is pushed to at least 0.001 and a singular slice is
	      // inserted at 0 in front of it.
	      tailSlice.setX( Math.max( tailSlice.getX(), 1.0e-3));
	      slices.add( 0, 	Slice.makeSingularSlice( 0.0));
	      }
	}

	/**
	@return getSecurityLevel() > 0
	*/
public boolean isBRX()
		{
		return getSecurityLevel() > 0;
		}

	public boolean isDoubleCutStringer()
		{
		return doubleCutStringer;
		}

public boolean isFirstEditableSlice( Slice slice)
		{
		// Compares by identity with the slice at index 1, the first editable one.
		return slice == slices.get( 1);
		}

	public boolean isLastEditableSlice( Slice slice)
		{
		// Compares by identity with the slice just before the nose slice.
		return slice == slices.get( slices.size() - 2);
		}

	public boolean isValid()
		{
		// The thickness profile is not required; only slices, the top and bottom profiles and the
		// outline must be present.
		if( slices == null)
			{
			return false;
			}
		if( topProfile == null)
			{
			return false;
			}
		if( bottomProfile == null)
			{
			return false;
			}
		if( outline == null)
			{
			return false;
			}
		return true;
		}

	/**
	 * Make an intermediate slice between the slices surrounding x.
	 * @param x  slice location along the board.
	 */
	public Slice.IntermediateSlice makeIntermediateSlice( double x) throws BadContourException
		{
		List boardSlices = getSlices();
		int i = 0;
		for( Iterator it = boardSlices.iterator(); it.hasNext();)
			{
			Slice slice = (Slice)it.next();
			// Stops at the first slice lying strictly after x, so i is its index; a slice sitting
			// exactly at x becomes slice0.
			if( x < slice.getX())
				{
				break;
				}
			i++;
			}
		// x must lie from the first slice's x up to, but not including, the last slice's x, or i
		// minus 1 or i falls outside the list.
		Slice slice0 = (Slice)boardSlices.get( i - 1);
		Slice slice1 = (Slice)boardSlices.get( i);
		Slice.IntermediateSlice insertSlice = Slice.makeIntermediateSlice( slice0, slice1, this, x);
		return insertSlice;
		}

	/**
	 * Make the contours of all slices convex.
	 */
	public void makeSlicesConvex()
		{
		for( Slice slice: slices)
			{
			slice.makeConvex();
			}
		}

	/**
	Fit a top profile to bottom profile plus thickness profile.
	*/
	public TailNoseCurve makeTopProfile()
			throws BoardCoordException
		{
		if( bottomProfile == null || thicknessProfile == null)
			{
			return null;
			}
		// The fitted top spans the bottom profile's own length.
		double newTopLengthX = bottomProfile.getLength();

		FunctionDouble thicknessProfileFunctionWrapper = new FunctionDouble()
			{
			// eval cannot throw the checked BoardCoordException, so a failure is rethrown as
			// IllegalArgumentException.
			@Override
		    public double eval( double x)
		    {
		    double ans = 0.0;
			try
				{
				ans = bottomProfile.value( x)
				      + thicknessProfile.value( x);
				} catch( BoardCoordException e)
				{
				throw new IllegalArgumentException( e);
				}
			return ans;
			}
		    };

		int n = 50;
		boolean suppressLastSpline = false;
		// Fits splines to bottom plus thickness over the length, with 50 and false passed to
		// CurveFitter.twoSpline; the result must have at least seven rows, since rows 0 to 6 are
		// read below.
		double[][] newControlPoints = CurveFitter.twoSpline( thicknessProfileFunctionWrapper, newTopLengthX, n, suppressLastSpline);

 	    Aku.log.fine( "Board Top Profile splines: " + ArrayString.toString( newControlPoints));

		List cps = new ArrayList( 5);

		CurvePoint p0 = bottomProfile.getPoint( 0);
		// The tail point copies the bottom's first point with both handles on it, so the top meets
		// the bottom at the tail.
		CurvePoint pt0 = new CurvePoint( p0.getMain().getX(), p0.getMain().getY(),
		                                 p0.getMain().getX(), p0.getMain().getY(),
		                                 p0.getMain().getX(), p0.getMain().getY(),
		                                 false, false);

		cps.add( pt0);
		// The interior points take their main positions and handles from the fitted control rows.
		CurvePoint pt1 = new CurvePoint( newControlPoints[ 0][ 0], newControlPoints[ 0][ 1],
				                             newControlPoints[ 0][ 0], newControlPoints[ 0][ 1],
				                             newControlPoints[ 1][ 0], newControlPoints[ 1][ 1],
				                             false, false);
		cps.add( pt1);
		CurvePoint pt2 = new CurvePoint( newControlPoints[ 3][ 0], newControlPoints[ 3][ 1],
				                         newControlPoints[ 2][ 0], newControlPoints[ 2][ 1],
				                         newControlPoints[ 4][ 0], newControlPoints[ 4][ 1],
				                         true, false);
		cps.add( pt2);
		CurvePoint pt3 = new CurvePoint( newControlPoints[ 6][ 0], newControlPoints[ 6][ 1],
		                                 newControlPoints[ 5][ 0], newControlPoints[ 5][ 1],
		                                 newControlPoints[ 6][ 0], newControlPoints[ 6][ 1],
		                                 false, false);
		cps.add( pt3);

		CurvePoint pt4 = bottomProfile.getPoint( bottomProfile.getPoints().size() - 1);
		// The nose point likewise copies the bottom's last point with collapsed handles.
		CurvePoint pt5 = new CurvePoint( pt4.getMain().getX(), pt4.getMain().getY(),
		                                 pt4.getMain().getX(), pt4.getMain().getY(),
		                                 pt4.getMain().getX(), pt4.getMain().getY(),
		                                 false, false);
		cps.add( pt5);
		TailNoseCurve noseTail = new TailNoseCurve( newTopLengthX, cps, 1);
		Aku.log.fine( "BoardShape::MakeTopProfile:: at 136: " + noseTail.value( 136.0)
		+ ", at 156: " + noseTail.value( 156.0));

        Aku.log.fine( "BoardShape::at 136: " + (bottomProfile.value( 136.0) + thicknessProfile.value( 136.0))
			+ ", at 156: " + (bottomProfile.value( 156.0) + thicknessProfile.value( 156.0)));
		// A fresh curve is returned; the one built above is only used for the log lines.
		return new TailNoseCurve( newTopLengthX, cps, 1);
		}

	/**
	Builds a top profile by shifting the thickness profile points up by the
	bottom profile, with an extra point at the middle of the board.
	 */
private TailNoseCurve makeTopProfileOld() throws BoardCoordException
			{
		if( bottomProfile == null || thicknessProfile == null)
			{
				return null;
			}

		List thicknessPoints = thicknessProfile.getPoints();
		List topPoints = new ArrayList( thicknessPoints.size());

		double length = bottomProfile.getLength();
		// The middle window spans mid-length plus and minus middleOff; with length 180 that is 65
		// to 115.
		double xAtCore = length/2.0;
		double yAtCore = bottomProfile.value( xAtCore) + thicknessProfile.value( xAtCore);
		CurvePoint interruptCurve =
				      new CurvePoint( new Point2D.Double( xAtCore, yAtCore),
					                  new Point2D.Double( xAtCore - middleOff, yAtCore),
					                  new Point2D.Double( xAtCore + middleOff, yAtCore));

		double lastPointsX0 = 0.0;
		for( Iterator it = thicknessPoints.iterator(); it.hasNext();)
			{
			CurvePoint cp = (CurvePoint)it.next();
			double x0 = cp.getMain().getX();
			// When two consecutive thickness points straddle the whole window, for example 60 and
			// 120, the flat middle point at 90 is inserted between them.
			if( x0 > xAtCore + middleOff && lastPointsX0 < xAtCore - middleOff)
				{
				topPoints.add( interruptCurve);
				}
			lastPointsX0 = x0;
			Aku.log.info( "bot slope at x0=" + x0 + " is " + bottomProfile.slope( x0));
			double y0 = cp.getMain().getY();
			double xm1 = cp.getControl1().getX();
			double ym1 = cp.getControl1().getY();
			double xm2 = cp.getControl2().getX();
			double ym2 = cp.getControl2().getY();
			// Each thickness value is lifted by the bottom height at its x, with x clamped to 0
			// and length for points outside the board.
			double yy0 = (x0 >= 0.0 && x0 <= length ?
					               y0 + bottomProfile.value( x0) :
					               (x0 < 0.0 ?
					                   y0 + bottomProfile.value( 0.0) :
					                   y0 + bottomProfile.value( length)));
			Point2D.Double pt0 = new Point2D.Double( x0, yy0);
			Point2D.Double pt1 = null;
			Point2D.Double pt2 = null;
			// Control handles are offset along the bottom slope so the top's tangents follow the
			// bottom; within endFix of an end, the slope is read at endFix or at length minus
			// endFix.
			if( x0 >= endFix && x0 <= length - endFix)
				{
				pt1 = new Point2D.Double( xm1, yy0 +
				                           (xm1 - x0)*bottomProfile.slope( x0) +
				                           (ym1 - y0));
				pt2 = new Point2D.Double( xm2, yy0 +
				                           (xm2 - x0)*
				                           bottomProfile.slope( x0) +
				                           (ym2 - y0));
				}
			else
				{
				if( x0 < endFix)
					{
					pt1 = new Point2D.Double( xm1,
					                          yy0 + (xm1 - x0)*bottomProfile.slope( endFix) +
					                           (y0 - ym1));
					pt2 = new Point2D.Double( xm2,
					                          yy0 + (xm2 - x0)*bottomProfile.slope( endFix) +
					                          (ym2 - y0));
					}
				else
					{
					pt1 = new Point2D.Double( xm1,
					                          yy0 + (xm1 - x0)*bottomProfile.slope( length- endFix) +
					                          (y0 - ym1));
					pt2 = new Point2D.Double( xm2,
					                          yy0 + (xm2 - x0)*bottomProfile.slope( length - endFix) +
					                          (ym2 - y0));
					}
				}
			topPoints.add( new CurvePoint( pt0, pt1, pt2));
			}
		TailNoseCurve noseTail = new TailNoseCurve( length, topPoints, 1);
		return noseTail;
		}

public BoardShape morph( double length, double width, double thcknss,
				 double noseVal, double tailVal, boolean uniformScale)
{
    return null;
}

	/**
	 * Drop the guide points of the top profile.
	 */
	public void nullTopProfileGuidePoints() throws BoardCoordException
		{
		// Top and bottom normally share one guide set after fixProfileGuidePoints; a difference is
		// only logged.
		if( getTopProfile().getGuidePointSet() != getBottomProfile().getGuidePointSet())
			{
			Aku.log.info( "warning: top and bot profile were not the same.");
			}
		getTopProfile().guidePoints = null;
		}

	/**
	@param x
		position along the board.
	@return getSinPivot()*(x - length/2)
	*/
	public double pivotCorrection( double x)
		{
		// Tilt relative to mid-length: length 200, x 150 and sinPivot -0.0998 give -4.99, and the
		// value is 0 at mid-length.
		return getSinPivot()*(x - length/2.0);
		}

	/**
	 * Sets the blank pivot and the blank start position so that the blank
	 * rests on both struts.
	 *
	 * @param fromBottom
	 *    if true, position by the blank bottom, otherwise by the blank top.
	 */
	public void positionBlank( boolean fromBottom)
	throws StrutPositionException
		{
	    int xx = 0;  // index.
	    int yy = 2;
	    double bottomStartHeight, topStartHeight;
	    String crlf = System.getProperty( "line.separator");
		BoardShape usefulBlank;
	    // Without a blank nothing is changed.
	    if( ( usefulBlank = blank) == null) {
	         return;
	    }
		double[] strut1Int = getStrut1();
		double[] strut2Int = getStrut2();
		double len = blank.getLength();
		// Strut x values are turned into distances from the blank tail, and index 2 gives the
		// strut heights.
		double blankTailX = getBlankTailPos()[ xx];
		double s1x = strut1Int[ xx] - blankTailX;
		double s1y = strut1Int[ yy];
		double s2x = strut2Int[ xx] - blankTailX;
		double s2y = strut2Int[ yy];
		double blankEndX = blankTailX + len;
		EditorConstants.UnitType usefulUnit = EditorConstants.UnitType.MM;
		String s2Str = DimensionsPanel.cmToString2( blankEndX, usefulUnit)
		               + " " + usefulUnit.labelText();
		// Each strut must fall on the blank, between 0 and its length, or StrutPositionException
		// is thrown before anything is set.
		if( s1x > len || s1x < 0.0){
		    throw new StrutPositionException( "Tail Stop X Value is too small. " + crlf
		    + "Change Strut 1 position to less than " + s2Str);
		}
		else if( s2x > len || s2x < 0.0){
		    throw new StrutPositionException( "Tail Stop X Value is too small.");
		}
		else
		{
		TailNoseCurve blankBottom = usefulBlank.getBottomProfile();
		double blankY0 = blankBottom.value( 0.0);
		double bottomY1 = blankBottom.value( s1x);
		double bottomY2 = blankBottom.value( s2x);
		double thk1 = usefulBlank.thickness( s1x);
		double thk2 = usefulBlank.thickness( s2x);
		double[] newBoardStartPos = {blankTailX, 0.0, 0.0};
		if( fromBottom)
			{
			// Tilt of the line through the two bottom contact points, each lowered by its strut
			// height; for example bottoms 2 and 1, struts at 0, s1x 50 and s2x 150 give atan2(-1,
			// 100), about -0.01 rad.
			double  angle = Math.atan2(bottomY2 - s2y - (bottomY1 - s1y), s2x - s1x);
			setBlankPivot( angle);
			// Start height is taken from strut 1's contact point, the blank's tail bottom and the
			// rise over s1x at that tilt.
			bottomStartHeight = s1y - bottomY1 + blankY0 +
				             s1x *Math.sin( angle);
			newBoardStartPos[yy] = bottomStartHeight;
			}
		else
			{
			// Measured on the top instead, bottom plus thickness plus strut height, with the angle
			// negated.
			double rot
				            = -Math.atan2( bottomY2 + thk2 + s2y - (bottomY1 + thk1 + s1y),
									                   s2x - s1x);
			setBlankPivot( rot);
			topStartHeight = s1y + bottomY1 + thk1 - blankY0 +
				             s1x*Math.sin( rot);
			newBoardStartPos[ yy] = topStartHeight;
			}
		// The pivot is set on this shape, while the new start position is set on the blank.
		usefulBlank.setBoardStartPos( newBoardStartPos);
		}
		}

	/**
	 * Drop the rail contour, so that it is made again on next use.
	 */
	public void resetRailContour()
		{
		railContour = null;
		}

	/**
	 * @return
	 * 		the rocker value as taken from the bottom profile
	 */
	public double rocker( double x) throws BoardCoordException
		{
		return bottomProfile.value( x);
		}

	/**
	 * Scales length, width, and thickness and rocker by the factor.
	 *
	 * @param ratio
	 * 		scale factor.
	 * @param proportional
	 * 		passed on to setLength.
	 */
	public void scaleAll( double ratio, boolean proportional)
	     throws BoardCoordException
		{
		// Length first, then width, then heights; all three use the same ratio.
		scaleLength( ratio, proportional);
		scaleWidth( ratio);
		scaleThicknessAndRocker( ratio);
		}

	/**
	 * Change length by a factor.
	 */
	public void scaleLength( double ratio, boolean proportional)
	     throws BoardCoordException
			{
		// If setLength refuses the new length, for example 70 or less, this returns normally and
		// the length stays as it was.
		setLength( ratio*getLength(), proportional);
			}

	/**
	 * Scales the heights of the top and bottom profiles.
	 */
	public void scaleThicknessAndRocker( double ratio)
			throws BoardCoordException
			{
		ICurve shape = getTopProfile();
		ICurve bottom = getBottomProfile();

		// Every top and bottom point is scaled vertically about y 0: with ratio 1.1 a bottom at 10
		// goes to 11 and a top at 16 to 17.6, so thickness 6 becomes 6.6.
		for( Iterator it = shape.getPoints().iterator(); it.hasNext();) {
			CurvePoint point = (CurvePoint)it.next();
			point.scale( 1.0, ratio);
		}

		for( Iterator it = bottom.getPoints().iterator(); it.hasNext();) {
			CurvePoint point = (CurvePoint)it.next();
			point.scale( 1.0, ratio);
			}

		// Re-ties the bottom ends to the top ends and refreshes the stored thickness; the volume
		// cache is not cleared here.
		syncProfiles( shape, bottom);
		calcThickness();
			}

	/**
	 * Scales thickness over the rocker, keeping the bottom profile.
	 */
	public void scaleThicknessOnly( double ratio) throws BoardCoordException
		{
		final double delta = 1.0e-3;
		// Ratios within 0.001 of 1 are ignored and only logged.
		if( (1.0 - delta) < ratio && ratio < (1.0 + delta))
			{
			Aku.log.info( "factor: " + ratio +  ", too close to 1");
			return;
			}
		ICurve shape = getTopProfile();
		List shapePts = shape.getPoints();
		int n = shapePts.size() - 1;
		// First and last top points are skipped so the top still meets the bottom at both ends.
		for( int i = 1; i < n; i++){
			CurvePoint pt = (CurvePoint)shapePts.get( i);
			// Only the height above the bottom is scaled: ratio 1.2, top y 8 and rocker 2 add 1.2,
			// giving 9.2 and thickness 7.2.
			pt.translate( 0.0, (ratio - 1.0)*(pt.getMain().getY() - rocker( pt.getMain().getX())));
		}
		syncProfiles( shape, getBottomProfile());
		calcThickness();
		}

	/**
	 * Change width by a factor.
	 */
	public void scaleWidth( double ratio)
			{
		// Scales from the cached width; setWidth then measures the outline again to find its scale
		// factor.
		setWidth( ratio*getWidth());
			}
	public void setAkubirdBoardID( int aBid) { this.akubirdBoardID = aBid; }
	public void setAkubirdLastUpdate( long time) { this.akubirdLastUpdate = time; }

	public void setAkubirdModelID( int aMid) { this.akubirdModelID = aMid; }
	public void setAuthor( String name)
		{
		author = name;
		}

	/**
	 * Sets the value if within range, otherwise sets the default and returns false.
	 */
	public boolean setAWAngle( double val)
		{
		// An out-of-range value is not kept; the default is stored instead and false tells the
		// caller.
		if( MIN_AW_ANGLE <= val && val <= MAX_AW_ANGLE)
			{
			awAngle = val;
			return true;
			}
		awAngle = DEFAULT_AW_ANGLE;
		return false;
		}

	public boolean setAWDist( double val)
		{
		// Same rule as setAWAngle, with the range 3 to 30.
		if( MIN_AW_DIST <= val && val <= MAX_AW_DIST)
			{
			awDist = val;
			return true;
			}
		awDist = DEFAULT_AW_DIST;
		return false;
		}

	public void setBlank( BoardShape blnk, boolean keepBlanksSameLength)
		throws StrutPositionException
		{
		this.blank = blnk;
		// The flag is passed to positionBlank as fromBottom, so the blank is placed at once and a
		// bad strut position throws here.
		positionBlank( keepBlanksSameLength);
		}

public void setBlankFile(String blankFile, boolean lengthScaledWithZ)
      throws IOException, BadBoardException, BadS3dFileException,
		  BadMaxSurfFileException, StrutPositionException
		{
		this.blankFile = blankFile;
		// A null or empty name stores the name but loads and positions nothing.
		if( blankFile != null && !blankFile.equalsIgnoreCase( "")) {
	            try {
	              blank = BoardReader.read( blankFile);
	            } catch( FileNotFoundException x) {
			// A missing file is only logged; blank keeps its previous value and positionBlank
			// still runs with it, while other read failures propagate.
			Aku.log.info( "Missing Blank file: " + blankFile);
	            }
		    positionBlank( lengthScaledWithZ);
		}
		}

	public void setBlankFileName( String blankFileName)
		{
	    // An empty name is stored as null.
	    this.blankFile = "".equals( blankFileName)? null: blankFileName;
		}

	/**
	@param pivot the blank pivot in radians
	*/
	public void setBlankPivot( double pivot)
		{
	    this.blankPivot = pivot;
		}

	/**
Set the position of the blank tail; strut 1 follows it.
	*/
	public void setBlankTailPos( double[] resetTailPos)
		{
		// The array is kept by reference, not copied.
		blankTailPos = resetTailPos;
		// Strut 1 follows the tail: tail x 20 puts strut 1 at 70.
		if( strut1 != null) strut1[ 0] = blankTailPos[ 0] + BLANK_TO_STRUT1;
		}

	/**
	@param pivot
		board pivot
	*/
	public void setBoardPivot( double pivot)
		{
		this.boardPivot = pivot;
		}

	public void setBoardStartPos( double[] resetL)
		{
	    this.boardStartPos = resetL;
		}

	/**
	 * Sets the value if within range, otherwise sets the default and returns false.
	 */
	public boolean setBotRailAngle( double val)
		{
		// The upper bound is MAX_BOT_ANGLE, which depends on the flag read at class load.
		if( MIN_BOT_ANGLE <= val && val <= MAX_BOT_ANGLE)
			{
			botRailAngle = val;
			return true;
			}
		botRailAngle = DEFAULT_BOT_ANGLE;
		return false;
		}

	public void setBotRailCuts( int cuts)
		{
		this.botRailCuts = cuts;
		}

	public void setBotStringerExtraZ( double newValue)
		{
		this.botStringerExtraZ = newValue;
		}

	public void setBottomCuts( int cuts)
		{
		this.bottomCuts = cuts;
		}

	public void setBottomProfile( TailNoseCurve bottomProfile)
		{
		setBottomProfile( bottomProfile, true);
		}

	public void setBottomProfile( TailNoseCurve bottomProfile, boolean updateTop)
		{
		// A new bottom changes the volume, so the cache is cleared.
		volume = 0.0;
		this.bottomProfile = bottomProfile;
		// With updateTop, the top's end points are moved onto the bottom's; topProfile must be set
		// in that case.
		if( updateTop) syncProfiles( this.bottomProfile, topProfile);
		}

	public void setBottomRailProfile( TailNoseCurve curve)
		{
		this.bottomRailProfile = curve;
		}

	/**
	 * @param changeSupport
	 */
	public void setChangeSupport( ChangeSupport changeSupport)
		{
		this.changeSupport = changeSupport;
		}

	public void setComments( String corrections)
		{
		this.comments = corrections;
		}

	public void setController( String controllerSers)
		{
		// Stores a copy of the given string.
		controller = new String( controllerSers);
		}

	/**
	@param units
		the units used by the editors.
	*/
	public void setCurrentUnits( EditorConstants.UnitType units)
		{
		this.currentUnits = units;
		}

	/**
	 * Sets the curvilinear length of the bottom profile and the resulting length.
	 * @throws BoardCoordException
	 */
	public boolean setCurvLength( double curvLength, boolean scaleProportionalToWidth)
			throws BoardCoordException
		{
		// The bottom curve is changed first and returns the straight length it now spans, which
		// becomes the board length; if setLength refuses it, the bottom curve keeps its new shape.
		double deltaX = bottomProfile.setCurvilinearLength( curvLength);
		return setLength( deltaX, scaleProportionalToWidth);
		}

	public void setCutterDiam( double cutterDiam)
		{
		this.cutterDiam = cutterDiam;
		}

	public void setCutterStartPos( double newZ)
		{
	    // Only z is set; x and y are reset to 0.
	    double[] newCutterStartPos = {0.0, 0.0, newZ};
		setCutterStartPos( newCutterStartPos);
		}

	public void setCutterStartPos( double[] resetL)
		{
		this.cutterStartPos = resetL;
		}

	public void setCutterThickness( double blankFinSpaceY)
		{
		this.cutterThickness = blankFinSpaceY;
		}
public void setDblCutBotY( double newValue) {dblCutBotY = newValue;}
public void setDblCutBotZ( double newValue) {dblCutBotZ = newValue;}
public void setDblCutTopY( double newValue) {dblCutTopY = newValue;}
public void setDblCutTopZ( double newValue) {dblCutTopZ = newValue;}
public  void setDeltaXMiddle( double deltaXMiddle)
		{
		this.deltaXMiddle = deltaXMiddle;
		}
public
void setDeltaXNose( double deltaXNose)
		{
		this.deltaXNose = deltaXNose;
		}

public void setDeltaXTail( double deltaXTail)
		{
		this.deltaXTail = deltaXTail;
		}

	public void setDescription( String description)
		{
		this.description = description;
		}

	public void setDoubleCutStringer( boolean newDoubleCutStringerValue)
		{
		this.doubleCutStringer = newDoubleCutStringerValue;
		}

	public void setFins( Fins fins)
		{
		this.fins = fins;
		}

	public void setFinType( String finType)
		{
		this.finType = finType;
		}

	public void setFirstActuatorX( double firstActuatorX)
		{
	    this.firstActuatorX = firstActuatorX;
		}

	public void setLaserLocation( double laserLoc)
		{
		this.laserLocation = laserLoc;
		}

	/**
	 * Sets the Board length.  Adjusts the slices and the curves, resets volume
	 * and center of mass.
	 *
	 * @param scaleProportionalToThickness
	 * 		passed on to adjustSlicesX.
	 * @return false if the slices could not be adjusted.
	 */
	public boolean setLength( double length, boolean scaleProportionalToThickness)
	throws BoardCoordException
		{
	    // Slices are moved using the old length before anything else changes; if that fails, the
	    // curves and caches are left as they were, though slices already moved keep their new x.
	    if( slices != null && ! adjustSlicesX( this.length, length, scaleProportionalToThickness))
		{
		return false;
		}
		else{
		    // Both caches depend on the length, so they are cleared.
		    volume = 0.0;
		    centerOfMass = 0.0;
		    this.length = length;
		    if( bottomProfile != null){
		    bottomProfile.setLength( length);
		    // Recalculates the cached curvilinear length for the new bottom.
		    getCurvLength( true);
		    }
		     if( thicknessProfile != null)
			     {
			     thicknessProfile.setLength( length);
			     }
		     if( topProfile != null)
			     {
			     topProfile.setLength( length);
			     }
			     if( outline != null)
			     	{
			     	outline.setLength( length);
			     	}
			    if( slices != null){
			      // Runs after the curves are resized so that each slice takes its height and
			      // width from the new shape.
			      adjustSlices();
			    }
			    if( changeSupport != null){
				// Only fired when a ChangeSupport is attached.
				changeSupport.firePropertyChange( "boardLengthModified", null, null);
				}
			}
			return true;
		}

	public void setMachineLength( double machineLength)
		{
	    this.machineLength = machineLength;
		}

	public void setMachOutputFolder( String machOutputFolder)
		{
		this.machOutputFolder = machOutputFolder;
		}

	public void setMachVersion( String machVersion)
		{
		this.machVersion = machVersion;
		}

	public void setMaxAngle( double angle)
		{
		this.maxAngle = angle;
		}

	public void setModelName( String modelNameArg)
		{
	    this.modelName = modelNameArg;
		}

	public void setName( String shapeNameArg)
		{
	    this.name = shapeNameArg;
		}

	public void setNoseAngelWings( boolean aws)
		{
	    this.noseAngelWings = aws;
		}

	public void setNoseLength( double bmeLength)
		{
		this.noseLength = bmeLength;
		}

	public void setNoseMargin( double bmeMargin)
		{
		this.noseMargin = bmeMargin;
		}

	public void setNoseRocker( double rocker)
		{
	    this.noseRocker = rocker;
		}

	public void setOutline( TailNoseCurve outline)
		{
		this.outline = outline;
		// The width always follows a new outline, through an accurate recomputation.
		width = getOutlineWidth( true);
		}

	/**
	 * Recompute the width from the outline.
	 */
	public void setOutlineWidth()
		{
	    // Called for its side effect of storing the recomputed width.
	    getOutlineWidth( true);
		}

	public void setPassword( String password)
		{
		this.password = password;
		}
	public String getPassword()
		{
	    // Returns a copy, or null when unset.
	    return password == null? null: new String( password);
		}

	public void setRailCuts( int cuts)
		{
		this.railCuts = cuts;
		}

	public void setRailSpeed( int speed)
		{
		this.railSpeed = speed;
		}

	/**
	 * Sets the rail start angle if within range and at least 10 below the top
	 * shoulder angle, otherwise sets the default and returns false.
	 * @param ang
	 */
	public boolean setRailStartAngle( double ang)
		{
		// Both the range and a gap of at least 10 below the top shoulder angle are needed: 30 with
		// a shoulder of 35 fails and stores the default 25.
		if( MIN_RAIL_START_ANGLE <= ang
		    && ang <= MAX_RAIL_START_ANGLE
		    && ang + 10.0 <= getTopShoulderAngle())
			{
			railStartAngle = ang;
			return true;
			}
		railStartAngle = DEFAULT_RAIL_START_ANGLE;
		return false;
		}

	public void setRegularSpeed( int speed)
		{
		this.regularSpeed = speed;
		}

	public void setRider( String rider)
		{
		this.rider = rider;
		}

	public boolean setSafetyAngle( double angle)
		{
		// Same rule: the range is 90 to 120, with the default stored on failure.
		if( MIN_SAFETY_ANGLE <= angle && angle <= MAX_SAFETY_ANGLE)
			{
			this.safetyAngle = angle;
			return true;
			}
		this.safetyAngle = DEFAULT_SAFETY_ANGLE;
		return false;
		}
public void setSecondActuatorX( double secondActuatorX)
		{
	    this.secondActuatorX = secondActuatorX;
		}

	public void setSecondBoard( BoardShape d)
		{
		secondBoard = d;
		}

	public void setSecondBoardFile( String file)
		{
		secondBoardFile = file;
		}

	public void setSecurityLevel( int securityLevel)
		{ this.securityLevel = securityLevel; }

	public void setShowOriginalBoard( boolean show)
		{
		showOriginalBoard = show;
		}

	/**
	@param pivot
		cached sin of board pivot
	*/
	public void setSinPivot( double pivot)
		{
		// Writing 2.0 makes getSinPivot recompute from boardPivot on its next call.
		this.sinPivot = pivot;
		}

	public void setSlices( List<Slice> slices)
		{
		// The list itself is kept, so the repair steps that add end slices also change the
		// caller's list.
		this.slices = slices;
		}

	public void setStringerSpeed( int speed)
		{
		this.stringerSpeed = speed;
		}

	public void setStringerSpeedBot( int speed)
		{
		this.stringerSpeedBot = speed;
		}

	public void setStringerSpeedBotSecondCut( int speed)
		{
		this.stringerSpeedBotSecondCut = speed;
		}
	public void setStringerSpeedSecondCut( int speed)
		{
		this.stringerSpeedSecondCut = speed;
		}

	public void setStrut1( double[] strutNew)
		{
		// The array is copied, then its x is forced to follow the blank tail, so the x in strutNew
		// is ignored whenever blankTailPos is set.
		strut1 = strutNew.clone();
		if( blankTailPos != null)
			{
			strut1[0] = blankTailPos[0] + BLANK_TO_STRUT1;
			}
		}

	public void setStrut2( double[] strutNew)
		{
		// Copied so later changes to the caller's array do not move strut 2.
		strut2 = strutNew.clone();
		}

	public void setTailAngelWings( boolean aws)
		{
		this.tailAngelWings = aws;
		}

	public void setTailLength( double bmeLength)
		{
		this.tailLength = bmeLength;
		}

	public void setTailMargin( double bmeMargin)
		{
		this.tailMargin = bmeMargin;
		}

	/**
	@param rocker
	 */
	public void setTailRocker( double rocker)
		{
	    this.tailRocker = rocker;
		}

	/**
	 * Sets the thickness if positive; always resets the volume.
	 * @param newThickness
	 *            the thickness to be set.
	 */
	public void setThickness( double newThickness)
		{
		volume = 0.0;
		// The volume is cleared even when a thickness of zero or less is refused.
		if( newThickness <= 0.0) return;
	    this.thickness = newThickness;
		}

	public void setThicknessProfile( TailNoseCurve curve)
		{
	    this.thicknessProfile = curve;
		}
public void setThirdActuatorX( double thirdActuatorX)
		{
	    this.thirdActuatorX = thirdActuatorX;
		}

	public void setTopCuts( int cuts)
		{
		this.topCuts = cuts;
		}

	public void setTopProfile( TailNoseCurve curve)
		{
		setTopProfile( curve, true);
		}

	public void setTopProfile( TailNoseCurve curve, boolean updateBottom)
		{
	    this.topProfile = curve;
		// With updateBottom, the bottom's end points are moved onto the new top's; bottomProfile
		// must be set in that case.
		if( updateBottom) syncProfiles( topProfile, bottomProfile);
		}

	/**
	 * Sets the value if within range and not below the rail start angle,
	 * otherwise sets the default and returns false.
	 */
		public boolean setTopShoulderAngle( double topShoulderAngle)
			{
			// Needs only to be no lower than the rail start angle, a weaker check than the 10 gap
			// required by setRailStartAngle.
			if( MIN_TOP_ANGLE <= topShoulderAngle && topShoulderAngle <= MAX_TOP_ANGLE &&
					    topShoulderAngle >= getRailStartAngle())
				{
				this.topShoulderAngle = topShoulderAngle;
				return true;
				}
			this.topShoulderAngle = DEFAULT_TOP_ANGLE;
			return false;
			}

	public void setTopShoulderCuts( int topShoulderCuts)
		{
		this.topShoulderCuts = topShoulderCuts;
		}

	public void setTopStringerExtraZ( double newValue)
		{
		this.topStringerExtraZ = newValue;
		}

	public void setToTailSpeed( int speed)
		{
		this.toTailSpeed = speed;
		}

	public void setVersion( String version)
		{
		this.version = version;
		}

	/**
	 * Sets the width, scaling the outline to match.
	@param w
	*/
	public void setWidth( double w)
		{
	    volume = 0.0;
	    centerOfMass = 0.0;
		if( outline != null)
			{
			// Measures the current outline width accurately and scales its y values by the ratio:
			// 50 measured and w 55 give a factor of 1.1.
			double factor = w/getOutlineWidth( true);
			outline.scale( 1.0, factor);
			}
		this.width = w;
		}

	public void smallRockerChange( double ratio, boolean nose) throws
		BoardCoordException
		{
		// Fractional change; a ratio of 1 leaves every point unchanged.
		double change = ratio - 1.0;
		ICurve shape = getTopProfile();
		ICurve bottom = getBottomProfile();
		double shapeLength = getLength();
		double xCen = shapeLength/2.0;
		if( nose)
			{
			for( Iterator it = shape.getPoints().iterator(); it.hasNext();)
				{
				CurvePoint point = (CurvePoint)it.next();
				double pointX = point.getMain().getX();
				if( pointX > xCen)
					{
					// The scale rises linearly from 1 at mid-length to ratio at the nose: length
					// 200, ratio 1.1 and x 150 give 1 + 0.1*(1 - 50/100) = 1.05.
					double y0 = 1.0 + change*(1.0 - (shapeLength - pointX)/xCen);
					point.scale( 1.0, y0);
					}
				}
			for( Iterator it = bottom.getPoints().iterator(); it.hasNext();)
				{
				CurvePoint point = (CurvePoint)it.next();
				double pointX = point.getMain().getX();
				if( pointX > xCen)
					{
					double y0 = 1.0 + change*(1.0 - (shapeLength - pointX)/xCen);
					point.scale( 1.0, y0);
					}
				}
			}
		else
			{
			for( Iterator it = shape.getPoints().iterator(); it.hasNext();)
				{
				CurvePoint point = (CurvePoint)it.next();
				double pointX = point.getMain().getX();
				if( pointX < xCen)
					{
					// Mirrors the nose branch: length 200, ratio 1.1 and x 50 give 1 - 0.1*(1 -
					// 150/100) = 1.05, and x 0 gives 1.1.
					double y0 = 1.0 - change*(1.0 - (shapeLength - pointX)/xCen);
					point.scale( 1.0, y0);
					}
				}
			for( Iterator it = bottom.getPoints().iterator(); it.hasNext();)
				{
				CurvePoint point = (CurvePoint)it.next();
				double pointX = point.getMain().getX();
				if( pointX < xCen)
					{
					double y0 = 1.0 - change*(1.0 - (shapeLength - pointX)/xCen);
					point.scale( 1.0, y0);
					}
				}
			}
		// Keeps the ends tied and refreshes the stored thickness after the vertical change.
		syncProfiles( shape, bottom);
		calcThickness();
		}

public double straightToCurvilinear( double straight)
		throws BoardCoordException
		{
		return getBottomProfile().straightToCurvilinear( straight);
		}

	/**
	 * Moves the first and last points of the second profile to the first and
	 * last points of the first profile.
	 */

	public void syncProfiles()
		{
		// Moves the bottom's end points onto the top's end points.
		syncProfiles( topProfile, bottomProfile);
		}

	public void syncProfiles( ICurve topProf, ICurve botProf)
		{
		CurvePoint pt = topProf.getPoints().get( 0); // tail
		CurvePoint botTailCP = botProf.getPoints().get( 0);
		// Only the end points are moved; a top tail at (0, 3) moves the bottom tail point to (0,
		// 3), and interior points are not touched.
		botTailCP.translateTo( pt.getMain());

		pt = topProf.getPoints().get( topProf.getPoints().size() - 1); // nose
		CurvePoint botNoseCP = botProf.getPoints().get( botProf.getPoints().size() - 1);
		botNoseCP.translateTo( pt.getMain());
		}

	public void testCurveMeasurements()
		throws BoardCoordException
		{
		double lengthf = getLength();
		// Round-trips straight and curvilinear measures twice from 90 percent of the length and
		// logs each value.
		double pointX = 0.9*lengthf;
		Aku.log.fine( "90% of length is " + pointX);
		double before = straightToCurvilinear( pointX);
		double after = curvilinearToStraight( before);
		Aku.log.fine( "curve length is " + before);
		Aku.log.fine( "curve length converted back is " + after);
		before = straightToCurvilinear( after);
		Aku.log.fine( "curve length of this is " + before);
		after = curvilinearToStraight( before);
		Aku.log.fine( "curve length converted back is " + after);
		}

	/**
returns thickness at x
	*/
public double thickness( double x) throws BoardCoordException
		{
		// Uses the thickness profile only while no top profile exists; otherwise top minus bottom.
		return (topProfile == null)? thicknessProfile.value( x):
			topProfile.value( x) - bottomProfile.value( x);
		}

	/** gets the height of the top at x. */
	public double top( double x) throws BoardCoordException
		{
		// Without a top profile, the top is rebuilt as bottom plus thickness at x.
		return (topProfile != null)?
			topProfile.value( x):
			bottomProfile.value( x) + thicknessProfile.value( x);
		}

	/**
	 * Iteratively finds the line from the bottom at x, perpendicular to the
	 * bottom, up to the top; null if it does not converge.
	 */
public Line2D trueThicknessLine( double x) throws BoardCoordException
		{
		double yBot = rocker( x), yTop = top( x);
		double slope = getBottomProfile().slope( x);
		// On a nearly flat bottom (slope under 0.001) the vertical line is returned directly.
		if( Math.abs( slope) < 1.0e-3)
			{
			return new Line2D.Double( x, yBot, x, yTop);
			}
		else
			{
			int xmax = 100, i = 0;
			double oldX = x, oldY = yBot, newY = yTop;
			do{
			// The normal to a bottom with slope s runs along (-s, 1), so rising by newY minus oldY
			// shifts x by -s times that rise; the slope is always the one at the starting x.
			double newX = oldX - slope*(newY - oldY);
			oldY = newY;
			newY = top( newX);
			// The search ends when an x step falls under 0.001; the do-while allows at most 102
			// passes.
			if( Math.abs( newX - oldX) < 1.0e-3)
				{
				return new Line2D.Double( x, yBot, newX, newY);
				}
			else
				{
				oldX = newX;
				}
			}
			while( i++ <= xmax);
			Aku.log.info( "tried " + xmax + " and failed");
			return null;
			}
		}

	/**
	 * Checks fixed digits of the checksum; true if there is no checksum.
	 */
	public boolean validCheckSum( )
		{
		String hiim = getCheckSum();
		if( hiim == null)
			{
			return true;
			}
		int l = hiim.length();

		// A checksum that is not all digits makes the BigInteger constructor throw
		// NumberFormatException.
		BigInteger num = new BigInteger( hiim);
		BigInteger one = BigInteger.ONE;
		BigInteger two = new BigInteger( "2");
		BigInteger three = new BigInteger( "3");
		BigInteger four = new BigInteger( "4");
		BigInteger five = new BigInteger( "5");

		// Dividing by 10 to the power (length minus k), then taking mod 10, gives the k-th digit
		// from the left; digits 12, 23, 34 and 45 must be 3, 2, 4 and 1.
		if( ! num.divide( BigInteger.TEN.pow( l - 12)).mod( BigInteger.TEN).equals( three))
			return false;
		if( ! num.divide( BigInteger.TEN.pow( l - 23)).mod( BigInteger.TEN).equals( two))
			return false;
		if( ! num.divide( BigInteger.TEN.pow( l - 34)).mod( BigInteger.TEN).equals( four))
			return false;
		if( ! num.divide( BigInteger.TEN.pow( l - 45)).mod( BigInteger.TEN).equals( one))
			return false;

		return true;
		}


/**
@param x
	position along the board.
@return
	full width at x, ie 2*outline.value( x).
*/
public double width( double x) throws BoardCoordException
		{
	    // The outline holds the half-width, so it is doubled here.
	    return 2.0*outline.value( x);
		}

public void zeroOutVolume()
	{
	// Clears both caches so getVolume and getCenterOfMass recompute on their next calls.
	volume = 0.0;
	centerOfMass = 0.0;
	}
}
