/*
 * Blurs an image in place with a fixed integer Gaussian kernel whose side length (3, 5 or 7) is
 * kept under the preference key kP. applyFilter reads neighbour pixels from the image
 * Downloader.copy returns for w and writes each blurred RGB value back into w, keeping each
 * pixel's own opacity. buildPanel exposes kP through a slider whose callback stores the new value
 * and then calls the listener's onChange, so the next applyFilter call uses the new size.
 */
package app.image.adjust;

import app.frames.Messages;

import app.state.Downloader;

import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

/**
 * Gaussian blur adjustment with a selectable sample size.
 * 
 *
 */
public final class BlurAdjustment extends ImageAdjustment {

	/**
	 * SampleSize preference key.
	 */
	private static final String kP = "kP";
	
	/**
	 * SampleSize should always be odd number value.
	 * Supported sample size values are : 3, 5, 7
	 */
	
	/**
	 * Basic constructor call with given listener for interaction  
	 * and naming of the filter by its message key.
	 *  
	 * @param listener - AdjustmentListener
	 */
	public BlurAdjustment(final AdjustmentListener listener) {
		// listener and name are not declared here, so they are inherited from ImageAdjustment; the
		// panel callbacks skip notification when listener is null.
		this.listener = listener;
		
		name = "IMAGE_ADJUSTMENT_BLUR";
		
		// The default of 3 selects the smallest kernel; applyFilter only builds a colour for 3, 5
		// or 7, so any value stored under kP must be one of these.
		setValue(kP, Integer.valueOf(3));
	}

	@Override
	public final void applyFilter(final WritableImage w, final Image i) {
		// Neighbour samples come from d, which is obtained from w before any pixel is written, and
		// all output goes to w.
		Image d = Downloader.copy(w);
		// The stored value is cast to Integer, so whatever setValue received for kP must be an
		// Integer.
		int ss = (Integer) value(kP);
		// The loop bounds come from i while pixels are read from d and written to w, so the images
		// are expected to have matching sizes.
		int width = (int) i.getWidth();
		int height = (int) i.getHeight();
		Color c = null;
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
	        	// c is reset for each pixel, and the switch assigns it the blurred colour for the
	        	// chosen size.
	        	c = null;
	        	switch (ss) {
				case 3: {
					// This kernel is the outer product of 1 2 1 with itself; its weights sum to
					// 16, which is the divisor used below.
					int gaussianKernel[][] = new int[3][3];
		        	gaussianKernel[0][0] = 1;
					gaussianKernel[1][0] = 2;
					gaussianKernel[2][0] = 1;
					gaussianKernel[0][1] = 2;
					gaussianKernel[1][1] = 4;
					gaussianKernel[2][1] = 2;
					gaussianKernel[0][2] = 1;
					gaussianKernel[1][2] = 2;
					gaussianKernel[2][2] = 1;
					int r = 0,g = 0,b = 0;
					for (int k = 0; k < 3; k++) {
						for (int e = 0; e < 3; e++) {
							int xc = 0;
				    		// Out-of-range coordinates are mirrored. A negative value is reflected
				    		// about 0, so x = 0 with k = 0 gives -1, which is read as 1. A value
				    		// above 127 is reflected about 127, so 128 is read as 126 and 129 as
				    		// 125.
				    		if ((xc = x - 1 + k) < 0)
				    			xc = Math.abs(xc);
				    		if (xc > 127)
				    			xc = xc - (xc - 127) * 2;
				    		int yc = 0;
				    		if ((yc = y - 1 + e) < 0)
				    			yc = Math.abs(yc);
				    		if (yc > 127)
				    			yc = yc - (yc - 127) * 2;
				    		c = d.getPixelReader().getColor(xc, yc);
							// Each channel is scaled to an integer from 0 to 255 with truncation,
							// multiplied by the kernel weight and summed; k is the x offset and e
							// the y offset.
							r += (int) (c.getRed() * 255) * gaussianKernel[k][e];
							g += (int) (c.getGreen() * 255) * gaussianKernel[k][e];
						    b += (int) (c.getBlue() * 255) * gaussianKernel[k][e];	
						}
					}
					// Integer division by the weight sum brings the result back to 0 to 255. A
					// flat area of value 100 sums to 1600 and returns 100; truncation can lower a
					// result by at most one unit.
					c = Color.rgb(r/16, g/16, b/16);
					break;
				}
				case 5: {
					// This kernel is the outer product of 1 4 6 4 1 with itself; its weights total
					// 16 × 16 = 256.
					int gaussianKernel[][] = new int[5][5];
		        	gaussianKernel[0][0] = 1;
					gaussianKernel[1][0] = 4;
					gaussianKernel[2][0] = 6;
					gaussianKernel[3][0] = 4;
					gaussianKernel[4][0] = 1;
					gaussianKernel[0][1] = 4;
					gaussianKernel[1][1] = 16;
					gaussianKernel[2][1] = 24;
					gaussianKernel[3][1] = 16;
					gaussianKernel[4][1] = 4;
					gaussianKernel[0][2] = 6;
					gaussianKernel[1][2] = 24;
					gaussianKernel[2][2] = 36;
					gaussianKernel[3][2] = 24;
					gaussianKernel[4][2] = 6;
					gaussianKernel[0][3] = 4;
					gaussianKernel[1][3] = 16;
					gaussianKernel[2][3] = 24;
					gaussianKernel[3][3] = 16;
					gaussianKernel[4][3] = 4;
					gaussianKernel[0][4] = 1;
					gaussianKernel[1][4] = 4;
					gaussianKernel[2][4] = 6;
					gaussianKernel[3][4] = 4;
					gaussianKernel[4][4] = 1;
					int r = 0,g = 0,b = 0;
					for (int k = 0; k < 5; k++) {
						for (int e = 0; e < 5; e++) {
							int xc = 0;
				    		// The mirroring matches the 3 case but reaches two pixels, so x = 0
				    		// reads columns 2, 1, 0, 1, 2.
				    		if ((xc = x - 2 + k) < 0)
				    			xc = Math.abs(xc);
				    		if (xc > 127)
				    			xc = xc - (xc - 127) * 2;
				    		int yc = 0;
				    		if ((yc = y - 2 + e) < 0)
				    			yc = Math.abs(yc);
				    		if (yc > 127)
				    			yc = yc - (yc - 127) * 2;
				    		c = d.getPixelReader().getColor(xc, yc);
							r += (int) (c.getRed() * 255) * gaussianKernel[k][e];
							g += (int) (c.getGreen() * 255) * gaussianKernel[k][e];
						    b += (int) (c.getBlue() * 255) * gaussianKernel[k][e];	
						}
					}
					// Dividing by the weight sum of 256 returns a uniform input unchanged, apart
					// from truncation.
					c = Color.rgb(r/256, g/256, b/256);
					break;
				}
				case 7: {
					// The rows of this kernel sum to 4, 54, 243, 401, 243, 54 and 4, giving the
					// total of 1003 used as the divisor. The corner weights of 0 give those
					// samples no effect.
					int gaussianKernel[][] = new int[7][7];
		        	gaussianKernel[0][0] = 0;
					gaussianKernel[1][0] = 0;
					gaussianKernel[2][0] = 1;
					gaussianKernel[3][0] = 2;
					gaussianKernel[4][0] = 1;
					gaussianKernel[5][0] = 0;
					gaussianKernel[6][0] = 0;
					gaussianKernel[0][1] = 0;
					gaussianKernel[1][1] = 3;
					gaussianKernel[2][1] = 13;
					gaussianKernel[3][1] = 22;
					gaussianKernel[4][1] = 13;
					gaussianKernel[5][1] = 3;
					gaussianKernel[6][1] = 0;
					gaussianKernel[0][2] = 1;
					gaussianKernel[1][2] = 13;
					gaussianKernel[2][2] = 59;
					gaussianKernel[3][2] = 97;
					gaussianKernel[4][2] = 59;
					gaussianKernel[5][2] = 13;
					gaussianKernel[6][2] = 1;
					gaussianKernel[0][3] = 2;
					gaussianKernel[1][3] = 22;
					gaussianKernel[2][3] = 97;
					gaussianKernel[3][3] = 159;
					gaussianKernel[4][3] = 97;
					gaussianKernel[5][3] = 22;
					gaussianKernel[6][3] = 2;
					gaussianKernel[0][4] = 1;
					gaussianKernel[1][4] = 13;
					gaussianKernel[2][4] = 59;
					gaussianKernel[3][4] = 97;
					gaussianKernel[4][4] = 59;
					gaussianKernel[5][4] = 13;
					gaussianKernel[6][4] = 1;
					gaussianKernel[0][5] = 0;
					gaussianKernel[1][5] = 3;
					gaussianKernel[2][5] = 13;
					gaussianKernel[3][5] = 22;
					gaussianKernel[4][5] = 13;
					gaussianKernel[5][5] = 3;
					gaussianKernel[6][5] = 0;
					gaussianKernel[0][6] = 0;
					gaussianKernel[1][6] = 0;
					gaussianKernel[2][6] = 1;
					gaussianKernel[3][6] = 2;
					gaussianKernel[4][6] = 1;
					gaussianKernel[5][6] = 0;
					gaussianKernel[6][6] = 0;
					int r = 0,g = 0,b = 0;
					for (int k = 0; k < 7; k++) {
						for (int e = 0; e < 7; e++) {
							int xc = 0;
				    		// The reach is three pixels, so at x = 0 the columns read are 3, 2, 1,
				    		// 0, 1, 2, 3.
				    		if ((xc = x - 3 + k) < 0)
				    			xc = Math.abs(xc);
				    		if (xc > 127)
				    			xc = xc - (xc - 127) * 2;
				    		int yc = 0;
				    		if ((yc = y - 3 + e) < 0)
				    			yc = Math.abs(yc);
				    		if (yc > 127)
				    			yc = yc - (yc - 127) * 2;
				    		c = d.getPixelReader().getColor(xc, yc);
							r += (int) (c.getRed() * 255) * gaussianKernel[k][e];
							g += (int) (c.getGreen() * 255) * gaussianKernel[k][e];
						    b += (int) (c.getBlue() * 255) * gaussianKernel[k][e];	
						}
					}
					c = Color.rgb(r/1003, g/1003, b/1003);
					break;
				}
				}
				// Only RGB is blurred. Alpha comes from the same pixel of d, so a transparent
				// pixel stays transparent even when its neighbours are opaque.
				double op = d.getPixelReader().getColor(x, y).getOpacity();
				// c goes through one more getRed() * 255 truncation before being written with op.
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
		
		panel.addText(1, Messages.get("ImageAdjustmentBlur.prefix_blur_image_using_sample_size_of"), true);
		// The slider starts from the stored kP value; its other numeric arguments 3, 7 and 2
		// correspond to the odd sizes from 3 to 7 that applyFilter handles.
		panel.addSlider(3, (Integer) value(kP), 3, 7, 2, new ISelectionListener() {
			
			@Override
			public void onSelect(final Object value) {
				// The value is stored as received, before onChange is called, so anything onChange
				// triggers sees the new kP.
				setValue(kP, value);
				if (listener != null)
					 listener.onChange();
			}
			
		});
		
		return panel;
	}
}
