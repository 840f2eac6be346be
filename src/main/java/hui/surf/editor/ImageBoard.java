/*
 * A picture of a board (outline or profile) shown under the board being edited. The user marks
 * where the nose and the tail are in the picture (N and T with a click in the outline, profile and
 * bottom-rail panels); getTransform then places the picture so that those two points fall on the
 * board's own nose and tail, scaling and turning it as needed.
 */
package hui.surf.editor;

import hui.surf.board.BoardShape;

import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class ImageBoard {

	private final Image image;

	/** In image pixels. */
	private Point2D nosePosition;
	private Point2D tailPosition;
	private boolean nosePlaced;
	private boolean tailPlaced;

	/**
	 * Until they are placed, the tail is at the middle of the left edge and the nose at the middle
	 * of the right edge.
	 */
	public ImageBoard(Image image) {
		// ImageIcon waits until the image is loaded, so its size is known
		this.image = new ImageIcon(image).getImage();
		int width = this.image.getWidth(null);
		int height = this.image.getHeight(null);
		tailPosition = new Point2D.Double(0, height / 2.0);
		nosePosition = new Point2D.Double(width, height / 2.0);
	}

	/**
	 * Reads the image file the user chose (as previewed by ImagePreviewer).
	 */
	public ImageBoard(File file) throws IOException {
		this(readImage(file));
	}

	private static Image readImage(File file) throws IOException {
		Image image = ImageIO.read(file);
		if (image == null) {
			throw new IOException("Not an image file: " + file);
		}
		return image;
	}

	public Image getImage() {
		return image;
	}

	/**
	 * Sets the nose in image pixels; a point on the tail is ignored. While the tail is not placed,
	 * a nose nearer the tail's end shows that the picture points the other way, so the tail moves
	 * to the other end (else the picture would blow up around its nose).
	 */
	public void setNosePosition(Point2D p) {
		if (!tailPlaced && p.distance(tailPosition) < p.distance(nosePosition)) {
			tailPosition = nosePosition;
		}
		if (!p.equals(tailPosition)) {
			nosePosition = p;
			nosePlaced = true;
		}
	}

	/**
	 * Sets the tail in image pixels, as setNosePosition does the nose.
	 */
	public void setTailPosition(Point2D p) {
		if (!nosePlaced && p.distance(nosePosition) < p.distance(tailPosition)) {
			nosePosition = tailPosition;
		}
		if (!p.equals(nosePosition)) {
			tailPosition = p;
			tailPlaced = true;
		}
	}

	/**
	 * The transform from image pixels to board coordinates that puts the image's tail on the
	 * board's tail and its nose on the board's nose: (0, 0) and (length, 0) in the outline (kind
	 * 0), the ends of the bottom profile in the profile (kind 1). Of the two such transforms
	 * (with or without a mirror) the one that keeps the picture's top side up on screen is taken.
	 */
	public AffineTransform getTransform(BoardShape board, int kind) {
		double length = board.getLength();
		double tailY = (kind == 0) ? 0.0 : board.getTailRocker();
		double noseY = (kind == 0) ? 0.0 : board.getNoseRocker();

		// In complex numbers: image vector d from tail to nose, board vector b from tail to nose.
		double dx = nosePosition.getX() - tailPosition.getX();
		double dy = nosePosition.getY() - tailPosition.getY();
		double bx = length;
		double by = noseY - tailY;
		double dd = dx * dx + dy * dy;

		// turning z -> a z with a = b / d
		double ar = (bx * dx + by * dy) / dd;
		double ai = (by * dx - bx * dy) / dd;
		// mirrored z -> m conj(z) with m = b / conj(d)
		double mr = (bx * dx - by * dy) / dd;
		double mi = (by * dx + bx * dy) / dd;

		// Image y points down; "up" in the image is (0, -1). Turning maps it to board y -ar, the
		// mirror to board y mr. The outline panel draws board y downwards, the profile panels
		// upwards (their Views' verticalUp), so "up" on screen is board -y or +y.
		double up = (kind == 0) ? -1.0 : 1.0;
		AffineTransform t;
		if (up * mr >= -up * ar) {
			t = new AffineTransform(mr, mi, mi, -mr, 0, 0);
		} else {
			t = new AffineTransform(ar, ai, -ai, ar, 0, 0);
		}
		Point2D tail = t.transform(tailPosition, null);
		t.preConcatenate(AffineTransform.getTranslateInstance(-tail.getX(), tailY - tail.getY()));
		return t;
	}
}
