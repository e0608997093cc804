/*
 * Paints a solid circle of a chosen colour onto the image, with a one-pixel blended edge; in mode
 * 2 it paints the chosen colour outside the circle instead. The centre, radius, colour and mode
 * are kept under kX, kY, kR, kC and kM. applyFilter reads them, converts the colour int through
 * java.awt.Color and ColorUtil.toFx, then handles each pixel according to its squared distance
 * from the centre. The panel's controls rewrite those keys and call the listener's onChange.
 */
package app.image.adjust;

import app.frames.Messages;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import app.core.model.ComboItem;
import app.state.ColorUtil;
import app.state.Downloader;

/**
 * CircleColor filter with given circle radius, color and location
 * 
 *
 */
public final class ColorCircleAdjustment extends ImageAdjustment {
	
	/**
	 * X and Y axis center location
	 */
	private static final String kX = "kX", kY = "kY";
	
	/**
	 * Radius for circle
	 */
	private static final String kR = "kR";
	
	/**
	 * Target circle color
	 */
	private static final String kC = "kC";
	
	/**
	 * Target circle method
	 */
	private static final String kM = "kM";

	/**
	 * Basic constructor parameter call with naming of the filter and its default parameters.
	 * @param listener
	 */
	public ColorCircleAdjustment(final AdjustmentListener listener) {
		this.listener = listener;
		
		name = "IMAGE_ADJUSTMENT_COLOR_CIRCLE";
		
		// The defaults put the centre at (64, 64) with radius 10 in mode 1.
		setValue(kX, Integer.valueOf(64));
		setValue(kY, Integer.valueOf(64));
		setValue(kR, Integer.valueOf(10));
		setValue(kC, Integer.valueOf(1));
		setValue(kM, Integer.valueOf(1));
	}

	@Override
	public final void applyFilter(final WritableImage w, final Image i) {
		Image d = Downloader.copy(w);
		int width = (int) i.getWidth();
		int height = (int) i.getHeight();
		int hc = (Integer) value(kC);
		// The true flag makes java.awt.Color read hc as packed ARGB, with alpha in the top byte.
		// Pixels written below take only red, green and blue from the colours, never their alpha.
		java.awt.Color hex = new java.awt.Color(hc, true);
		Color color = ColorUtil.toFx(hex);
		int x0 = (Integer) value(kX);
		int y0 = (Integer) value(kY);
		int m = (Integer) value(kM);
		int r = (Integer) value(kR);
		// Squared distances are compared with rr and (r+1)², so no square root is needed.
		int rr = r*r;
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				Color c = d.getPixelReader().getColor(x, y);
				double op = c.getOpacity();
				float dx = (x0 - x) * (x0 - x);
				float dy = (y0 - y) * (y0 - y);
				// b is the colour outside the circle and t the colour inside; by default each
				// pixel stays outside and the chosen colour fills the inside.
				Color b = c;
				Color t = color;
				// inverse method swaps the circle and background colors
				if (m == 2) {
					// In mode 2 the roles swap: the chosen colour fills the outside and each pixel
					// keeps its own colour inside. Any other value of m behaves like mode 1.
					b = t;
					t = c;
				}
				if (dx + dy < rr) {
					// Inside the circle, opacity is forced to 1.0, so in mode 1 even transparent
					// pixels become the solid chosen colour.
					w.getPixelWriter().setColor(x, y,
							Color.rgb((int) (t.getRed() * 255),
							 (int) (t.getGreen() * 255),
							 (int) (t.getBlue() * 255),
							 1.0));
				} else {
					float r2 = (r + 1) * (r + 1);
					if (dx + dy < r2) {
						// alpha is 1 at the inner edge and 0 at the outer edge. With r = 10, a
						// squared distance of 110 gives 11/21 ≈ 0.52; t and b are blended with
						// that weight while the pixel keeps its own opacity.
						double alpha = (double) (r2 - (dx + dy)) / (r2 - rr);
						c = ColorUtil.blend(t, b, alpha);
						w.getPixelWriter().setColor(x, y,
								Color.rgb((int) (c.getRed() * 255),
								 (int) (c.getGreen() * 255),
								 (int) (c.getBlue() * 255),
								 op));
					} else {
						// Beyond the ring, b's colour is written with the source pixel's opacity.
						w.getPixelWriter().setColor(x, y,
								Color.rgb((int) (b.getRed() * 255),
								 (int) (b.getGreen() * 255),
								 (int) (b.getBlue() * 255),
								 op));
					}
				}
				
			}
		}
	}
	
	
	@Override
	public final VBox buildPanel() {
		final ControlPanel panel = new ControlPanel(2);
		
		panel.addText(1, Messages.get("ImageAdjustmentCircleColor.prefix_color"), true);
		panel.addColorChooser(2, (Integer) value(kC), new ISelectionListener() {
			
			@Override
			public void onSelect(final Object value) {
				// The value is stored as received; applyFilter casts kC to Integer, so the chooser
				// must deliver an Integer.
				setValue(kC, value);
				if (listener != null)
					 listener.onChange();
			}
			
		});
		
		panel.addText(2, Messages.get("ImageAdjustmentCircleColor.prefix_offset"), true);
		panel.addSlider(2, (Integer) value(kX), 0, 128, 1, new ISelectionListener() {
		
			@Override
			public void onSelect(final Object value) {
				setValue(kX, value);
				if (listener != null)
					listener.onChange();
			}
		
		});
		panel.addSlider(2, (Integer) value(kY), 0, 128, 1, new ISelectionListener() {
			
			@Override
			public void onSelect(final Object value) {
				setValue(kY, value);
				if (listener != null)
					listener.onChange();
			}
			
		});
		panel.addText(2, Messages.get("ImageAdjustmentCircleColor.prefix_radius"), true);
		panel.addSlider(3, (Integer) value(kR), 0, 128, 1, new ISelectionListener() {
			
			@Override
			public void onSelect(final Object value) {
				setValue(kR, value);
				if (listener != null)
					 listener.onChange();
			}
			
		});
		
		panel.addSeparator();
		
		panel.addText(1, Messages.get("ImageAdjustmentReplaceColor.prefix_using_method"), true);
		final List<ComboItem> types = new ArrayList<>();
		types.add(new ComboItem(1, Messages.get("ImageAdjustmentOptions.method_normal")));
		types.add(new ComboItem(2, Messages.get("ImageAdjustmentOptions.method_inverse")));
		panel.addComboBox(3, ComboItem.find((Integer) value(kM), types), types, new ISelectionListener() {
			
			@Override
			public void onSelect(final Object value) {
				// The combo item's id, 1 or 2, is what applyFilter tests with m == 2 to swap
				// colours.
				setValue(kM, ((ComboItem) value).getId());
				if (listener != null)
					 listener.onChange();
			}
			
		});
		
		return panel;
	}
}
