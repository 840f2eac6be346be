package hui.surf.dm.core;

/**
 * The names kept in a board file that the Board Manager edits: shaper, rider and model.
 * A null field means "leave unchanged" when the info is written into a board.
 */
public class BoardInfo {

	public String shaper;
	public String rider;
	public String modelName;

	public BoardInfo() {
	}

	public BoardInfo(ManagedBoard board) {
		this(board.getShaperName(), board.getRiderName(), board.getModelName());
	}

	public BoardInfo(String shaper, String rider, String modelName) {
		this.shaper = shaper;
		this.rider = rider;
		this.modelName = modelName;
	}
}
