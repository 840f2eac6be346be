/*
 * Holds the settings of the 3D view: render mode, bay visibility, toolpath preview, lighting,
 * camera distance, the board's height, rotation and translation, and the slide percentage. Most
 * fields are public and written directly. Observers are notified only when triggerUpdate is
 * called, so neither field writes nor the helper methods notify anyone on their own. The rotation
 * helpers keep angles in -180..180 degrees. Bay visibility and the slide percentage are read from
 * and saved to Aku.prefs.
 */
package hui.surf.editor3D;

import hui.surf.core.Aku;
import hui.surf.core.AkuPrefs;

import java.util.Observable;

@SuppressWarnings("serial")
public class ViewModel extends Observable
{

	/**
	 * toString returns the label, so combo boxes display "Solid" and so on instead of the constant
	 * names.
	 */
	public enum ViewType
	{
		SOLID("Solid"),
		SLICED("Sliced"),
		WIREFRAME("Wireframe"),
		CURVES("Curves"),
		HIDDEN("Hidden");

		private String label;

		ViewType(String displayString)
		{
			label = displayString;
		}

		@Override
		public String toString()
		{
			return label;
		}
	}

	/**
	 * NONE is the value push forces when the toolpath feature check fails.
	 */
	public enum ToolpathPreview
	{
		NONE("None"),
		TOP("Preview Top Cuts"),
		BOTTOM("Preview Bottom Cuts");

		private String label;

		ToolpathPreview(String displayString)
		{
			label = displayString;
		}

		@Override
		public String toString()
		{
			return label;
		}
	}

	
	public boolean showBay;
	public ViewType viewType;
	public ToolpathPreview toolpathPreview;

	public float lightIntensity; // 0 to 1f

	public float lightHeight; // lightPosition - height

	/**
	 * Starts at 0, the Java default; the control panel shows it times -100.
	 */
	public float cameraDistance;
	/**
	 * Whole percent from 0 to 100; getPctOfLengthToSlide returns it as a fraction.
	 */
	private float pctOfBaordLengthToSlide;

	public float boardHeight;
	public float boardRotationX;
	public float boardRotationY;
	public float boardRotationZ;

	/**
	 * Changed only by setBoardTranslation and resetBoard.
	 */
	private float boardTranslationX = 0;
	private float boardTranslationY = 0;
	private float boardTranslationZ = 0;

	public ViewModel()
	{
		// Defaults to showing the bay when no preference is stored.
		showBay = Aku.prefs.getBoolean(AkuPrefs.SHOW_BAY, true);
		viewType = ViewType.SOLID;
		toolpathPreview = ToolpathPreview.NONE;
		lightIntensity = .5f;
		lightHeight = 0f;
	}

	/**
	 * Adds a delta, then clamps to [0, 1]; 0.9 + 0.25 gives 1.0.
	 */
	public void adjustLightIntensity(float i)
	{
		lightIntensity += i;
		lightIntensity = Math.max(0f, Math.min(1f, lightIntensity));
	}

	/**
	 * Wraps values past MAXR back in from the other end: 190 gives -170 and -190 gives 170. The
	 * result lies in [-MAXR, MAXR] for inputs within ±3·MAXR.
	 */
	private float continuousRotation(float r, float MAXR)
	{
		float r2 = Math.abs(r);
		if (r2 > MAXR)
		{
			r2 = (2 * MAXR) - r2; // continue the value from -180 to 180, but
									// in reverse order
			r = (r > MAXR) ? -r2 : r2;
		}
		return r;
	}

	/**
	 * Cycles SOLID, SLICED, WIREFRAME, CURVES, then back to SOLID. HIDDEN has no branch, so it
	 * stays HIDDEN.
	 */
	public void cycleViewType()
	{
		if (viewType == ViewType.SOLID)
			viewType = ViewType.SLICED;
		else if (viewType == ViewType.SLICED)
			viewType = ViewType.WIREFRAME;
		else if (viewType == ViewType.WIREFRAME)
			viewType = ViewType.CURVES;
		else if (viewType == ViewType.CURVES)
			viewType = ViewType.SOLID;
	}

	protected float normalizeRotation(float rot)
	{
		// The remainder keeps the sign of rot, so 350 stays 350 and is then shifted to -10, while
		// -540 gives -180 and is kept.
		float r = rot % 360;
		if (r < -180)
			r += 360;
		else if (r > 180) r -= 360;
		return r;
	}

	public void flipBoard()
	{
		// For example, 90 + 180 = 270, which normalizes to -90.
		boardRotationX = normalizeRotation(boardRotationX + 180f);
	}

	public double[] getBoardTranslation()
	{
		// Returns a new array on each call, so changing it does not change the fields.
		return new double[]
		{ boardTranslationX, boardTranslationY, boardTranslationZ };
	}

	public double getPctOfLengthToSlide()
	{
		return pctOfBaordLengthToSlide / 100d;
	}

	public float[] getRotation()
	{
		return new float[]
		{ boardRotationX, boardRotationY, boardRotationZ };
	}

	/**
	 * Leaves the lights, camera distance and view type untouched.
	 */
	public void resetBoard()
	{
		boardHeight = 0;
		boardTranslationX = 0;
		boardTranslationY = 0;
		boardTranslationZ = 0;
		setRotation(0,0,0);
	}

	public void rotateBoard(float x, float y, float z)
	{
		// Adds to the current angles and wraps them: X 170 plus 20 gives -170.
		setRotation(boardRotationX+x,boardRotationY+y,boardRotationZ+z);
	}

	public void setBoardTranslation(double trans[])
	{
		boardTranslationX = (float) trans[0];
		boardTranslationY = (float) trans[1];
		boardTranslationZ = (float) trans[2];
	}

	public void setPctOfLengthToSlideBoard(int percent)
	{
		// assert percent >= 0 and percent <= 100, else quietly correct it
		percent = (percent < 0) ? 0 : percent;
		// For example, 150 becomes 100 and -5 becomes 0; the clamped value is what gets saved.
		percent = (percent > 100) ? 100 : percent;
		Aku.prefs.putInt(AkuPrefs.SLIDE_BOARD_IN_BAY_PERCENTAGE, percent);
		pctOfBaordLengthToSlide = percent;
	}

	public void setRotation(float x, float y, float z)
	{
		boardRotationX = continuousRotation(x, 180f);
		boardRotationY = continuousRotation(y, 180f);
		boardRotationZ = continuousRotation(z, 180f);
	}
	
	public void toggleBay()
	{
		showBay = !showBay;
	}
	
	public void triggerUpdate()
	{
		// Observable.notifyObservers does nothing unless the changed flag is set; it clears the
		// flag after notifying.
		setChanged();
		notifyObservers();
	}
}
