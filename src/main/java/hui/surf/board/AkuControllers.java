/*
 * The machine controllers a cut file can be written for. The choice is stored in the board (controller)
 * by its toString() text; AKU_C1 and APS3000 are the old controllers that get the coarse x steps, and
 * the APS3000 takes no "; comment" lines in G-code.
 */
package hui.surf.board;

public enum AkuControllers {
	AKU_C1("AKU C1", true),
	AKU_C2("AKU C2", true),
	APS3000("APS3000", false);

	private final String label;
	private final boolean semicolonComments;

	private AkuControllers(String label, boolean semicolonComments) {
		this.label = label;
		this.semicolonComments = semicolonComments;
	}

	public boolean supportsSemicolonComments() {
		return semicolonComments;
	}

	/**
	 * @param name	- the controller's toString() text
	 * @return the controller with that text, AKU_C1 (the default controller) when none has it
	 */
	public static AkuControllers getByName(String name) {
		for (AkuControllers c : values()) {
			if (c.label.equals(name))
				return c;
		}
		return AKU_C1;
	}

	@Override
	public String toString() {
		return label;
	}
}
