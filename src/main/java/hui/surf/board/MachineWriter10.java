/*
 * Extends MachineWriter9 by queuing three YZ-plane alignment notch cuts at the board's struts.
 * Each constructor runs the superclass setup first, then init, which records this class's version
 * name and appends the cut makers to the inherited alignmentCuts list.
 */
package hui.surf.board;

import hui.surf.board.geom.BadContourException;
import hui.surf.core.Aku;
import hui.surf.core.AkuPrefsEnum;
import hui.surf.machine.CutInstruction;

import java.io.File;

/**
 * MachineWriter that adds YZ-plane alignment cuts at the struts.
 */
public class MachineWriter10 extends MachineWriter9 {

	public static final String MACHINE_WRITER_VERSION = "MachineWriter10";

	public MachineWriter10(File outputFile, CutInstruction machineInstruction) throws BadContourException{
		super( outputFile, machineInstruction);
		init( MACHINE_WRITER_VERSION, board);
	}

	public MachineWriter10(String name, BoardShape board, boolean writeComments, boolean useGCodeActuatorOption, boolean alignCut1, boolean writeCut
			) throws BadContourException {
		super(name,  board, writeComments, useGCodeActuatorOption, alignCut1, writeCut );
		init( MACHINE_WRITER_VERSION, board);
	}

	/**
	 * Strut and height lookups use the inherited board field. cutZ is the bottom-zero machine Z
	 * minus half the board height at strut 1; for example, 10 and a height of 4 give 8. The same
	 * cutZ is reused for strut 2.
	 */
	private void init( String version, BoardShape shape){
		this.version = version;
		double cutGap = AkuPrefsEnum.STRUT_ALIGNMENT_CUT_GAP.get( Aku.prefs);
		double strutCutX = board.getStrut1()[0];
		double cutZ = getMachineZBoardZeroBottom() - board.height( strutCutX)/2.0;
		alignmentCuts.addElement( new YZPlaneCutGCodeMaker(  shape, strutCutX, cutZ, true, cutGap));
		alignmentCuts.addElement( new YZPlaneCutGCodeMaker(  shape, strutCutX, cutZ, false, cutGap));
		strutCutX = board.getStrut2()[0];
		alignmentCuts.addElement( new YZPlaneCutGCodeMaker(  shape, strutCutX, cutZ, true, cutGap));
	}



}
