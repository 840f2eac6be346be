/*
 * Chooses between MachineWriter10 and MachineWriter9 at call time from the ALIGNMENT_CUTS feature
 * flag, so alignment notch cuts are added only when that flag is enabled. Both overloads apply the
 * same test and forward their arguments unchanged to the matching constructor of the chosen class.
 */
package hui.surf.board;

import hui.surf.board.geom.BadContourException;
import hui.surf.core.Aku;
import hui.surf.core.AkuFeatures;
import hui.surf.machine.CutInstruction;

import java.io.File;

/**
 *  Return a concrete MachineWriter based on runtime settings in Aku
 */
public class MachineWriterFactory {
    
    public static MachineWriter getMachineWriter( File outputFile, 
    		CutInstruction machineInstructions) throws BadContourException{
        
    	MachineWriter machineWriter = null;
        if (  Aku.enabled( AkuFeatures.ALIGNMENT_CUTS)) {
        	machineWriter = new MachineWriter10( outputFile, machineInstructions);
        } else{
        	machineWriter = new MachineWriter9(  outputFile, machineInstructions);
        }
        
        return machineWriter;
    }
    
    /**
     * Passes its four flags in the order given to the constructor's boolean parameters. A
     * BadContourException from either constructor propagates to the caller.
     */
    public static MachineWriter getMachineWriter( 
            String name, 
            BoardShape  board,
            boolean topSide, 
            boolean bottomSide,
            boolean alignCut1, 
            boolean writeCut ) throws BadContourException {

      	MachineWriter machineWriter;
        if (  Aku.enabled( AkuFeatures.ALIGNMENT_CUTS) ) {
        	machineWriter = new MachineWriter10(  name,  board, topSide, bottomSide, alignCut1, writeCut );
        } else{
           	machineWriter = new MachineWriter9(   name,  board, topSide, bottomSide, alignCut1, writeCut);
        }
        return machineWriter;
    }
}
