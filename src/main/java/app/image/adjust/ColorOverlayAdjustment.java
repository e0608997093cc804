package app.image.adjust;

import app.frames.Messages;

import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import app.state.ColorUtil;
import app.state.Downloader;

/**
 * ColorOverlay fills the whole canvas with the color chosen by the user,
 * keeping the opacity of each pixel.
 * 
 *
 */
public final class ColorOverlayAdjustment extends ImageAdjustment {
	
	/**
	 * Color option preference key
	 */
	private static final String kC = "kC";

	/**
	 * Basic constructor call with given listener to declare and init public and essential filter fields.
	 * @param listener
	 */
	public ColorOverlayAdjustment(final AdjustmentListener listener) {
		this.listener = listener;
		
		name = "IMAGE_ADJUSTMENT_COLOR_OVERLAY";
		
		setValue(kC, Integer.valueOf(1));
	}
	
	/**
	 * Replaces every pixel's RGB with the chosen colour; the copy is read only for opacity. Loop
	 * bounds come from i while writes go to w.
	 */
	@Override
	public final void applyFilter(final WritableImage w, final Image i) {
		Image d = Downloader.copy(w);
		int hc = (Integer) value(kC);
		java.awt.Color hex = new java.awt.Color(hc, true);
		Color color = ColorUtil.toFx(hex);
		int width = (int) i.getWidth();
		int height = (int) i.getHeight();
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				Color c = d.getPixelReader().getColor(x, y);
				double op = c.getOpacity();
				// The chosen colour's own alpha is never written, so transparent pixels stay
				// transparent and the image's shape is kept.
				c = color;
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
		
		panel.addText(1, Messages.get("ImageAdjustmentColorOverlay.color_overlay_prefix"), true);
		panel.addColorChooser(3, (Integer) value(kC), new ISelectionListener() {
			
			@Override
			public void onSelect(final Object value) {
				setValue(kC, value);
				if (listener != null)
					 listener.onChange();
			}
			
		});
		
		return panel;
	}
}
