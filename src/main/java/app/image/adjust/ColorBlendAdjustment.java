package app.image.adjust;

import app.frames.Messages;

import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import app.state.ColorUtil;
import app.state.Downloader;

/**
 * ColorBlend is an image processing class that takes 2 simple values (color, percentage)
 * and applies color blending of the image pixels with given color based on the given values.
 * 
 *
 */
public final class ColorBlendAdjustment extends ImageAdjustment {
	
	/**
	 * Color option preference key
	 */
	private static final String kC = "kC";
	
	/**
	 * Blending percentage preference key
	 */
	private static final String kP = "kP";
	
	/**
	 * Basic constructor call with given listener to declare and init public and essential filter fields.
	 * @param listener
	 */
	public ColorBlendAdjustment(final AdjustmentListener listener) {
		this.listener = listener;
		
		name = "IMAGE_ADJUSTMENT_COLOR_BLEND";
		
		setValue(kC, Integer.valueOf(1));
		setValue(kP, Integer.valueOf(50));
	}
	
	/**
	 * Blends each pixel's colour with the chosen colour by the chosen percentage, keeping the
	 * pixel's own opacity.
	 */
	@Override
	public final void applyFilter(final WritableImage w, final Image i) {
		Image d = Downloader.copy(w);
		int hc = (Integer) value(kC);
		// The stored int is packed ARGB; passing true keeps its top byte as alpha.
		java.awt.Color hex = new java.awt.Color(hc, true);
		Color color = ColorUtil.toFx(hex);
		// Slider values 1 to 100 map to 0.01 to 1.0; the default 50 gives 0.5.
		double percent = (Integer) value(kP) / 100d;
		int width = (int) i.getWidth();
		int height = (int) i.getHeight();
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				Color c = d.getPixelReader().getColor(x, y);
				double op = c.getOpacity();
				c = ColorUtil.blend(color, c, percent);
				// Only the blended RGB is written; opacity always comes from the source pixel.
				w.getPixelWriter().setColor(x, y,
						Color.rgb((int) (c.getRed() * 255),
								 (int) (c.getGreen() * 255),
								 (int) (c.getBlue() * 255),
								 op));
			}
		}
	}
	
	@Override
	public final VBox buildPanel() {
		final ControlPanel panel = new ControlPanel(1);
		
		panel.addText(1, Messages.get("ImageAdjustmentColorBlend.prefix"), true);
		panel.addColorChooser(2, (Integer) value(kC), new ISelectionListener() {
			
			@Override
			public void onSelect(final Object value) {
				setValue(kC, value);
				if (listener != null)
					 listener.onChange();
			}
			
		});
		
		panel.addSlider(2, (Integer) value(kP), 1, 100, 1, new ISelectionListener() {
			
			@Override
			public void onSelect(final Object value) {
				setValue(kP, value);
				if (listener != null)
					 listener.onChange();
			}
			
		});
		
		panel.addText(3, "%", true);
		
		return panel;
	}
}
