package hui.surf.core;

import java.io.File;
import java.util.ArrayList;

/** 
 * List of support folder locations: the Aku directory, the AkuShaper home directory
 * and the AkuShaper library directory, in that order.
 */
public class	AkuLocations extends ArrayList<File>
{

}
