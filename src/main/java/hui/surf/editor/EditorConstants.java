/*
 * Defines the editor's unit choices, each holding the text shown for it, with tests that group
 * units as feet, inch or metric based, plus the editing tool modes.
 */
package hui.surf.editor;

public class EditorConstants
{


    public static enum UnitType {
	CM("cm"),
	MM("mm"),
	FT_IN("ft_in"),
	FT("ft"),
	IN("in"),
	FT_IN_DEC("ft_in_dec."),
	IN_DEC("in in dec."),
        FT_MM("ft_mm")
	;

	private String units;

	UnitType(String units)
	{
	    this.units = units;
	}


	public boolean isFT()
	{
	    return (this == FT_IN || this == FT || this == FT_IN_DEC || this == FT_MM);
	}

	public boolean isIN()
	{
	    return this == IN || this == IN_DEC;
	}

	public boolean isMM()
	{
	    return this == MM;
	}

	public boolean isCM()
	{
	    return this == CM;
	}


        /**
         * FT_MM counts as metric here and as feet in isFT, so callers must not treat those tests
         * as exclusive.
         */
        public boolean metricBased() { return this == CM || this == MM || this == FT_MM; }



	public String labelText() { return new String (units); }

	public String toString() { return units; }

    }



    // the tool state
    public static enum ToolState {
	NORMAL, ZOOM, UNZOOM,	 ADD_POINT,	 REMOVE_POINT,
        ADD_SLICE, ADD_GUIDE_POINT,
        TAIL_ROCKER, NOSE_ROCKER
    }

}
