/*
 * Builds a dialog of text fields for typing guide point measurements, laid out differently for the
 * outline view and for the top or bottom profile view. The constructor creates every field once.
 * buildFileParameters then picks labels and positions from whichever panel the shaper shows, puts
 * them in a fresh TableLayout panel and replaces any earlier panel. The labels are shared static
 * components, and a Swing component has only one parent, so they end up in whichever panel added
 * them last.
 */
package hui.surf.editor;

import hui.surf.core.Aku;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

import info.clearthought.layout.TableLayout;

public class GuidePointsDialog2 extends JDialog
{
    /**
     * Integer codes in the same order as the first seven EditorConstants.UnitType constants, so CM
     * is 0 and IN_DEC is 6.
     */
    public static final int CM = 0, MM = 1, FT_IN = 2, FT = 3, IN = 4, FT_IN_DEC = 5, IN_DEC = 6;
    public static final String    CM_STRING = "cm";
    public static final String    MM_STRING = "mm";
    public static final String    IN_STRING = "in";
    public static final String    FT_STRING = "ft";

    public static final JLabel    FROM_TAIL_3 = new JLabel("3\" from Tail" +  ":");
    public static final JLabel    FROM_TAIL_1 = new JLabel("1' from Tail" +  ":");
    public static final JLabel    FROM_TAIL_18  = new JLabel("18\" from Tail" +  ":");
    public static final JLabel    FROM_TAIL_2 = new JLabel("2' from Tail:");
    public static final JLabel    FROM_NOSE_2 = new JLabel("2' from Nose" +  ":");
    public static final JLabel    FROM_NOSE_18  = new JLabel("18\" from Nose" +  ":");
    public static final JLabel    FROM_NOSE_1 = new JLabel("1' from NOSE" +  ":");
    public static final JLabel    FROM_NOSE_3 = new JLabel("3\"" + " from Nose:");

    public static final JLabel    LENGTH        = new JLabel("Length" + ":");
    public static final JLabel    WIDTH         = new JLabel("Width" + ":");
    public static final JLabel    THICKNESS     = new JLabel("Thickness" + ":");
    public static final JLabel    WIDEST_PT     = new JLabel("Widest Point" + ":");
    public static final JLabel    THICKEST_PT   = new JLabel("Thickness Point" + ":");

    public static final JLabel    IN_WIDE       = new JLabel("in Wide");
    public static final JLabel    IN_THICK      = new JLabel("in Thick");

    /**
     * Eight separate "in" labels are needed because one component cannot be placed twice in the
     * same panel.
     */
    public static final JLabel    IN1      = new JLabel("in");
    public static final JLabel    IN2      = new JLabel("in");
    public static final JLabel    IN3      = new JLabel("in");
    public static final JLabel    IN4      = new JLabel("in");
    public static final JLabel    IN5      = new JLabel("in");
    public static final JLabel    IN6      = new JLabel("in");
    public static final JLabel    IN7      = new JLabel("in");
    public static final JLabel    IN8      = new JLabel("in");

    public static final JLabel    IN_FROM_TAIL = new JLabel("in from Tail");
    public static final JLabel        FT1      = new JLabel("ft");

    /**
     * Created once in the constructor and reused by every rebuild, so typed text survives when the
     * layout is rebuilt.
     */
    private JTextField  fromTail_3;
    private JTextField  fromTail_1;
    private JTextField  fromTail_18;
    private JTextField  fromTail_2;
    private JTextField   centerFT_FromTail;
    private JTextField   centerIN_FromTail;

    private JTextField centerIN;

    private JTextField  fromNose_3;
    private JTextField  fromNose_1;
    private JTextField  fromNose_18;
    private JTextField  fromNose_2;
    private JPanel       inputSection;



    ShaperFrame2 frame;

    private DocumentListener docListener;
    private boolean updateNeeded;


    public GuidePointsDialog2(ShaperFrame2 frame)
    {
	super(frame, "Guide Points");
	this.frame = frame;
	setLayout(new BorderLayout());

	int dim1 = 10;

	fromTail_3 = new JTextField(dim1);
	fromTail_1 = new JTextField(dim1);
	fromTail_18 = new JTextField(dim1);
	fromTail_2 = new JTextField(dim1);


	fromNose_3 = new JTextField(dim1);
	fromNose_1 = new JTextField(dim1);
	fromNose_18 = new JTextField(dim1);
	fromNose_2 = new JTextField(dim1);

	centerFT_FromTail = new JTextField(2);
	centerIN_FromTail  = new JTextField(8);
	centerIN = new JTextField(8);

	Aku.log.info("Constructor, do it");

	// Must run after frame is set, since it reads frame.getShaper(), and it sets inputSection
	// before the add below. In the other-view case it returns without adding inputSection, so this
	// add is what shows it.
	buildFileParameters();

	add(inputSection, BorderLayout.CENTER);

	pack();


    }

    public ShaperFrame2 getFrame() { return frame; }


    /**
     * Prefers the dimensions panel's unit, falls back to the board's current units, and defaults
     * to CM when neither exists.
     */
    public EditorConstants.UnitType getUnits()
    {
	DimensionsPanel p1 = getFrame().getDimensionsPanel();
	if (p1 != null)
	{
	    return p1.getUnitType();
	}
	if (getFrame().getBoard() != null)
	{
	    return getFrame().getBoard().getCurrentUnits();
	}
	return EditorConstants.UnitType.CM;
    }


    public void buildFileParameters()
    {

	// Removes the old panel so a repeat call replaces it instead of stacking a second one.
	if ( inputSection != null )
	{
	    Aku.log.info("input section not null");
	    remove( inputSection );
	}

	String unitLabel = "cm";


	Aku.log.info("in buildFileParams");

	new JLabel( unitLabel );
	new JLabel( unitLabel );
	new JLabel( unitLabel );
	new JLabel( unitLabel );
	new JLabel( unitLabel );
	new JLabel( unitLabel );
	new JLabel( unitLabel );
	new JLabel( unitLabel );
	new JLabel( "degrees");


	inputSection = new JPanel( );
	inputSection.setBackground( Color.GRAY );
	// TableLayout takes column sizes, then row sizes. Both get 150 entries of 5, giving a 150 by
	// 150 grid of 5-unit cells addressed below as "col1,row1, col2,row2".
	int cols = 150, rows = 5;
	double sz[][] = new double [2][cols];
	for (int i = 0; i < 2; i++) {
	    for (int j = 0; j < cols; j++) {
		sz[i][j] = rows;
	    }
	}
	inputSection.setLayout(new TableLayout(sz));

	//
	// Labels
	//
	JLabel LABEL9 = new JLabel("Please read the help section titled 'Guide points' to get tips on usage.");
	JLabel LABEL10 = new JLabel("Measurements can be in either decimal or fractions.");
	JLabel LABEL11 = new JLabel("Either 13.75 or 13 3/4 will work. Everything's in inches.");
	JLabel LABEL12   = new JLabel("This version of entering the guide points is designed for only the outline and profile.");
	JLabel LABEL13  = new JLabel("In Slice Mode, please use the Old Method for entering the guide points. See the help for help.");


	// The outline view asks for width: the width heading, the widest point label, the shared
	// centerIN field and an "in Wide" label.
	if (frame.getShaper().getCurrentPanel() == frame.getShaper().getOutlinePanel() )
	{
	    inputSection.add(WIDTH, "34,16,  44,19, c,f");
	    inputSection.add(WIDEST_PT, "15, 42, 40, 45" );
	    inputSection.add( centerIN, "8,  52, 22, 55" );
	    inputSection.add( IN_WIDE, "25, 52, 35, 55" );
	    Aku.log.info("in Outline Panel");
	}
	else if (frame.getShaper().getCurrentPanel() == frame.getShaper().getTopProfilePanel() || frame.getShaper().getCurrentPanel() == frame.getShaper().getBotProfilePanel() )
	{
	    // Both profile views share one thickness layout that reuses the same centerIN field as the
	    // outline case.
	    inputSection.add( THICKNESS, "32,16, 55,19" );
	    inputSection.add( THICKEST_PT, "15, 42, 40, 45"  );
	    inputSection.add( centerIN, "8, 52, 22, 55" );
	    inputSection.add( IN_THICK, "25,52, 35, 55" );
	    Aku.log.info( "in Profile Panel" );
	}

	else
	{// all other panels
	    // Any other view shows only the two notes and returns early, so no measurement fields are
	    // placed and this branch skips the add at the end of the method.
	    Aku.log.info("all other panels");
	    inputSection.add( LABEL12, "8,4, 149, 7" );
	    inputSection.add( LABEL13, "8,8, 149, 12" );
	    validate();
	    repaint();
	    pack();
	    return;
	}


	// Add remaining contents to panel
	inputSection.add( LABEL9, "4,3,   149,6");
	inputSection.add( LABEL10, "4,6,   149,9");
	inputSection.add( LABEL11, "4,9,   149,12");

	// Tail rows step down five grid rows each, at 20, 25, 30 and 35, with label, field and unit in
	// column bands 8-30, 30-44 and 46-50.
	inputSection.add( FROM_TAIL_3,      "8,20,   30,23" );
	inputSection.add( fromTail_3,       "30,20,  44,23" );
	inputSection.add( IN1,             "46,20,  50,23");

	inputSection.add( FROM_TAIL_1,      "8,25,  30,28" );
	inputSection.add( fromTail_1,       "30,25, 44,28" );
	inputSection.add( IN2,             "46,25, 50,28");

	inputSection.add( FROM_TAIL_18,  "8,30, 30,33" );
	inputSection.add( fromTail_18, "30,30, 44,33" );
	inputSection.add( IN3, "46,30, 50,33" );

	inputSection.add( FROM_TAIL_2,      " 8,35, 30,38" );
	inputSection.add( fromTail_2,       "30,35, 44,38" );
	inputSection.add( IN4,             "46,35, 50,38" );

	// Feet and inches from-tail fields sit on rows 47-50, just under the point label at rows
	// 42-45.
	inputSection.add( centerFT_FromTail, "8, 47, 11, 50" );
	inputSection.add( FT1,              "13,47, 15, 50" );
	inputSection.add( centerIN_FromTail,  "18,47, 32, 50" );
	inputSection.add( IN_FROM_TAIL,    "34,47, 52, 50" );

	inputSection.add( FROM_NOSE_2,      " 8,61, 30,64" );
	inputSection.add( fromNose_2,       "30,61, 44,64" );
	inputSection.add( IN5,             "46,61, 50,64");
	Aku.log.info("");
	Aku.log.info("in the if statement for units not FT");
	Aku.log.info("");


	add( inputSection, BorderLayout.SOUTH );

	// validate lays out the newly added children. Unlike the early-return branch, this path does
	// not call pack, so the dialog keeps its current size.
	validate();
	repaint();
    }




}
