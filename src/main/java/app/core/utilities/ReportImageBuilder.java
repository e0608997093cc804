/*
 * Builds a tall report image from a list of stacked sections: titles, subtitles, key/value rows,
 * spacers and images. Each add method appends one section and grows the shared `totalHeight`, and
 * some also widen `width`, so the canvas size is known before drawing. `render` draws every
 * section top to bottom on a JavaFX canvas and snapshots it. When that snapshot fails with an
 * "Unrecognized image loader" message, it falls back to `renderManually`, which composes pixels at
 * four times the size and scales the result down. `snapshotPane` is a separate static helper that
 * captures an existing pane as an image.
 */
package app.core.utilities;

import app.core.logging.Logger;
import app.state.DesktopUtils;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.ComboBox;
import javafx.scene.image.Image;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.util.Pair;

public final class ReportImageBuilder {
    /**
     * Sections are drawn in insertion order, and each one's vertical slot is its height plus its
     * offsetY.
     */
    private ArrayList<Section> sections = new ArrayList<>();
    /**
     * Running sum of section heights. Both render paths add 50 extra pixels below it as a bottom
     * margin.
     */
    private int                totalHeight;
    /**
     * Canvas width. It starts at 600 and only ever grows, through the writable-image and
     * full-width-image adders.
     */
    private int                width    = 600;

    public final ReportImageBuilder addImage(Image img) {
        // Type 2 is a plain image drawn at the left edge. Its height is truncated to int for the
        // section, but the exact double is added to totalHeight.
        Section section = new Section(this, 2, img, (int) img.getHeight(), false);
        sections.add(section);
        totalHeight += img.getHeight();
        return this;
    }

    public final ReportImageBuilder addWritableImage(WritableImage img) {
        // A null image is silently ignored, so callers can chain this with images that failed to
        // build.
        if ( img == null) {
            return this;
        }

        Section section = new Section(this, 3, img, (int) img.getHeight(), true);
        sections.add(section);
        totalHeight += img.getHeight();
        // Keeps a 10-pixel right margin: an 800-wide image makes the canvas 810 wide.
        width = (int) Math.max(width, img.getWidth() + 10);
        System.err.println("Image Width 1: " + width);
        return this;
    }

    public final ReportImageBuilder addWritableImageAt(WritableImage img, int left, int top) {
        if ( img == null) {
            return this;
        }

        Section section = new Section(this, 3, img, (int) img.getHeight(), true);
        // The offsets shift where this image is drawn. In both render loops, offsetY also pushes
        // every later section down by that amount.
        section.offsetX = left;
        section.offsetY = top;
        sections.add(section);
        totalHeight += img.getHeight();
        // The left offset is counted in the width, so an 800-wide image at left 50 needs 860.
        width = (int) Math.max(width, img.getWidth() + 10 + left);
        System.err.println("Image Width 2: " + width);
        return this;
    }

    public final ReportImageBuilder addImageWithFlag(Image img, boolean centered) {
        Section section = new Section(this, 2, img, (int) img.getHeight(), true);
        sections.add(section);
        totalHeight += img.getHeight();
        return this;
    }

    public final ReportImageBuilder addTitle(String title) {
        // Titles and subtitles take a fixed 50-pixel slot, with the text baseline 10 pixels above
        // its bottom.
        Section section = new Section(this, 1, title, 50, true);
        sections.add(section);
        totalHeight += 50;
        return this;
    }

    public final ReportImageBuilder addSubtitle(String subtitle) {
        Section section = new Section(this, 5, subtitle, 50, true);
        sections.add(section);
        totalHeight += 50;
        return this;
    }

    public final ReportImageBuilder addKeyValue(String key, String value) {
        // Key/value rows take 30 pixels. In `render` the key starts at x=24 and the value at
        // x=300.
        Pair<String, String> pair = new Pair<String, String>(key, value);
        Section section = new Section(this, 7, pair, 30, true);
        sections.add(section);
        totalHeight += 30;
        return this;
    }

    public final ReportImageBuilder addSpacer(int height) {
        // Spacers carry no content and only advance the drawing position by the given height.
        Section section = new Section(this, 6, null, height, false);
        sections.add(section);
        totalHeight += height;
        return this;
    }

    public final ReportImageBuilder addFullWidthImage(Image img) {

        int display_width = (int) img.getWidth();
        int display_height = (int) img.getHeight();

        // The extra display width and height are kept so `render` can centre the image
        // horizontally within the canvas width.
        Section section = new Section(this, 4, img, display_height, true, display_width, display_height);

        sections.add(section);
        totalHeight += display_height;

        width = (int) Math.max(width, img.getWidth());
        System.err.println("Image Width 3: " + width);
        return this;
    }

    /**
     * Draws on a single canvas and returns its snapshot. It returns null if the snapshot fails for
     * any reason other than the image-loader message.
     */
    public final WritableImage render() {

        SnapshotParameters params = new SnapshotParameters();
        // Same dark grey as the canvas fill, so any area the snapshot covers beyond the drawn
        // rectangle matches the background.
        params.setFill(Color.web("#2a2a2a"));

        Canvas            canvas = new Canvas(width, totalHeight + 50);
        GraphicsContext   g      = canvas.getGraphicsContext2D();
        g.setFill(Color.web("#2a2a2a"));
        g.fillRect(0, 0, width, totalHeight + 50);
        g.setFill(Color.web("#ffffff"));
        // Default text colour and font. Each text case sets its own font anyway, and white is
        // restored after every section.
        g.setFont(new Font("Roboto", 32));

        int y = 0;

        for ( Section section : sections) {

            switch (section.type) {
            case 1:
                // HEADING
                String title = (String) section.content;
                g.setFont(new Font("Roboto", 32));
                // Baseline at y+40 sits the text inside the 50-pixel slot, leaving 10 pixels below
                // for descenders.
                g.fillText(title, 22, y + ( 50 - 10 ) );
                break;

            case 2:
                // IMAGE
                g.drawImage((Image) section.content, 0, y);
                break;

            case 3:
                // IMAGE
                WritableImage im = (WritableImage) section.content;
                System.out.println("Writable Image widht: "+im.getWidth());
                g.drawImage(im, 0 + section.offsetX, y + section.offsetY );
                break;

            case 4:
                // FULL-WIDTH IMAGE
                g.setFill(Color.web("#4b4b4b"));
                // A lighter band fills the section's full width behind the image, so a narrower
                // image appears centred on a stripe.
                g.fillRect(0, y, width, section.displayHeight);
                int offset = section.displayWidth;
                // Half the leftover width becomes the left margin. With width 600 and a 400-wide
                // image, the image is drawn at x=100.
                int margin = (int) ( (float) ( width - offset ) * ( 1f * 0.5f ) );
                g.drawImage((Image) section.content, margin, y);
                break;

            case 5:
                // Subtitle
                String subtitle = (String) section.content;
                g.setFont(new Font("Roboto", 22));
                g.fillText(subtitle, 22, y + ( 50 - 10 ) );
                break;

            case 6:
                // SPACER
                break;

            case 7:
                // KEY / VALUE ROW
                Pair<String, String> pair = (Pair<String, String>) section.content;
                g.setFill(Color.web("#4b4b4b"));
                g.fillRect(0, y, width, 30);
                g.setFill(Color.web("#b4b4b4"));
                g.setFont(new Font("Roboto", 16));
                // Baseline at y+25 keeps the 16-point text inside the 30-pixel row band.
                g.fillText(pair.getKey(), 24, y + ( 30 - 5 ) );
                g.setFill(Color.web("#ffffff"));
                g.setFont(new Font("Roboto", 16));
                g.fillText(pair.getValue(), 300 , y + ( 30 - 5 ) );
                break;

            default:
                break;
            }

            g.setFill(Color.web("#ffffff"));
            System.out.println("H: "+y);
            // Advancing by height plus offsetY keeps the layout in step with `renderManually`,
            // which uses the same rule.
            y += section.height+section.offsetY;
        }

        WritableImage image;
        try {
            image = canvas.snapshot(params, null);
        }
        catch (Exception e1) {
            // Only this specific snapshot failure triggers the pixel-level fallback. Every other
            // failure is logged.
            if (e1.getMessage().contains("Unrecognized image loader")) {
                image = renderManually();
            }
            else {
                Logger.getInstance().error("Image SnapShot", "Failed to create snapshot: " + e1.getMessage());
                return null;
            }
        }

        return image;
    }

    /**
     * Scales through AWT: the image is resampled smoothly, drawn onto a transparent ARGB buffer
     * and converted back. Target sizes truncate, so 601 pixels at 0.25 becomes 150.
     */
    private static WritableImage scaleImage(Image img, double scale) {

        int source_width = (int) img.getWidth();
        int source_height = (int) img.getHeight();

        int target_width = (int) ( source_width * scale );
        int target_height = (int) ( source_height * scale );

        // convert image to bufferedImage
        java.awt.Image java_srcimg = SwingFXUtils.fromFXImage(img, null);
        java_srcimg = java_srcimg.getScaledInstance(target_width, target_height, java.awt.Image.SCALE_SMOOTH);
        BufferedImage java_destimg = new BufferedImage(target_width, target_height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = java_destimg.createGraphics();
        // The buffer is first cleared to fully transparent, then the scaled image is composited
        // over it, so transparent source pixels stay transparent.
        g2.setComposite(AlphaComposite.SrcOver);
        g2.setColor(new java.awt.Color(0, 0, 0, 0));
        g2.fillRect(0, 0, target_width, target_height);
        g2.drawImage(java_srcimg, 0, 0, null);
        g2.dispose();
        // Convert BufferedImage to JavaFX Image
        WritableImage target = new WritableImage(target_width, target_height);
        SwingFXUtils.toFXImage(java_destimg, target);
        return target;

    }

    /**
     * Builds the report at four times the normal size and scales it down by four, so text is
     * anti-aliased at high resolution before shrinking.
     */
    public final WritableImage renderManually() {
        // Local copies are grown for the large canvas, leaving the builder's own width and
        // totalHeight at their normal scale.
        int width = this.width;
        int height = this.totalHeight + 50;
        // ensure that everything is set
        System.err.println( "Height 1: " + height );
        System.err.println( "Width 1: " + width   );

        // render at four times the size, then scale down at the end
        for ( Section section2 : sections) {
            switch (section2.type) {
            case 1:
                // Adding three times the height makes it four times as large: a 50-pixel title
                // slot becomes 200. This updates the section itself, so the enlarged heights
                // persist after this method returns.
                int canHeight = section2.height*3;
                section2.height += canHeight;
                height += canHeight;
                break;

            case 2:
                int imgHeight = (int) ((Image) section2.content).getHeight()*3;
                section2.height += imgHeight;
                height += imgHeight;
                // Shifting left by 2 multiplies by four, so a 500-wide image needs a canvas at
                // least 2000 wide.
                width = Math.max(width, (int) ((Image) section2.content).getWidth()<<2);
                break;

            case 4:
                int imgHeightFull = (int)((Image) section2.content).getHeight()*3;
                section2.height += imgHeightFull;
                height += imgHeightFull;
                width = Math.max(width, (int) ((Image) section2.content).getWidth()<<2);
                break;

            case 5:
                int canHeight2 = section2.height*3;
                section2.height += canHeight2;
                height += canHeight2;
                break;
            case 6:
                int canHeight3 = section2.height*3;
                section2.height += canHeight3;
                height += canHeight3;
                break;
            case 7:
                int canHeight4 = section2.height*3;
                section2.height += canHeight4;
                height += canHeight4;
                break;

            }

        }
        System.err.println( "Height 2: " + height );
        System.err.println( "Width 2: " + width   );

        WritableImage img = new WritableImage(width, height);
        // Get the PixelWriter for the WritableImage
        PixelWriter pw = img.getPixelWriter();
        // Create an array of ARGB pixel values and fill it with the background color
        int[] buffer = new int[width * height];
        // Pre-fills every pixel with opaque #2a2a2a, the same background used by `render`, so gaps
        // between sections match.
        Arrays.fill(buffer, 0xff2a2a2a);
        // Write the pixel data to the PixelWriter
        pw.setPixels(0, 0, width, height, PixelFormat.getIntArgbInstance(), buffer, 0, width);

        System.err.println( "Width 3: " + this.width   );
        int y = 0;

        for ( Section section1 : sections) {

            switch (section1.type) {
            case 1:
                // Each text section is drawn on its own canvas, sized to its enlarged slot, then
                // snapshotted and copied into the large image at the current y.
                Canvas canvas1 = new Canvas(width, section1.height);
                GraphicsContext g1 = canvas1.getGraphicsContext2D();
                g1.setFill(Color.web("#2a2a2a"));
                g1.fillRect(0, 0, width, this.totalHeight + 50);

                g1.setFill(Color.web("#ffffff"));
                // 128 points is four times the 32-point title size used by `render`.
                g1.setFont(new Font("Roboto", 128));
                String title = (String) section1.content;
                g1.fillText(title, 40 + 13, 100 + 60 );

                SnapshotParameters params = new SnapshotParameters();
                params.setFill(Color.web("#2a2a2a"));
                WritableImage img1 = canvas1.snapshot(params, null);

                pw.setPixels(0, y, (int) img1.getWidth(), (int) img1.getHeight(), img1.getPixelReader(), 0, 0);
                break;

            case 2:
                Image simg = (Image) section1.content;
                // Plain images are upscaled by four to match the enlarged layout before being
                // copied in.
                img1 = scaleImage(simg,4);
                pw.setPixels(0, y, (int) img1.getWidth(), (int) img1.getHeight(), img1.getPixelReader(), 0, 0);
                break;

            case 3:
                WritableImage wimg = (WritableImage) section1.content;
                // Writable images are copied at their own size and offsets without upscaling.
                pw.setPixels( 0 + section1.offsetX, y + section1.offsetY, (int) wimg.getWidth(), (int) wimg.getHeight(), wimg.getPixelReader(), 0, 0);
                break;

            case 4:

                // The image's width after upscaling by four, used to centre it.
                int sx = (int) ((Image) section1.content ).getWidth()<<2;

                int imgHeight = section1.height;
                int margin = (int) ( (float) ( width - sx) * 0.5f );
                // The margin is clamped so an image wider than the canvas starts at x=0 instead of
                // a negative column.
                int posX = Math.max( margin, 0 );
                // The grey band starts 84 pixels above the section, clamped to the top row, and
                // runs to the section's bottom.
                int y1 = Math.max(y - 84, 0);
                int y2 = y+imgHeight;

                for (int yp = y1; yp < y2; yp++) {
                    for (int xp = 0; xp < width; xp++) {
                        pw.setColor(xp, yp, Color.web("#4b4b4b") );
                    }
                }

                img1 = scaleImage( (Image) section1.content, 4.0);
                pw.setPixels(posX, y, (int) img1.getWidth(), (int) img1.getHeight(), img1.getPixelReader(), 0, 0);
                break;

            case 5:
                Canvas canvas2 = new Canvas(width, section1.height);
                GraphicsContext g2 = canvas2.getGraphicsContext2D();
                g2.setFill(Color.web("#2a2a2a"));
                g2.fillRect(0, 0, width, this.totalHeight + 50);

                g2.setFill(Color.web("#ffffff"));
                // 88 points is four times the 22-point subtitle size used by `render`.
                g2.setFont(new Font("Roboto", 88));
                String subtitle = (String) section1.content;
                g2.fillText(subtitle, 40 + 13, 100 + 60 );
                SnapshotParameters params2 = new SnapshotParameters();
                params2.setFill(Color.web("#2a2a2a"));
                WritableImage img2 = canvas2.snapshot(params2, null);
                pw.setPixels(0, y, (int) img2.getWidth(), (int) img2.getHeight(), img2.getPixelReader(), 0, 0);
                break;

            case 7:
                Canvas canvas4 = new Canvas(width, section1.height);
                GraphicsContext g4 = canvas4.getGraphicsContext2D();
                g4.setFill(Color.web("#4b4b4b"));
                // 120 pixels is the 30-pixel key/value row at four times size.
                g4.fillRect(0, 0, width, 120);

                Pair<String, String> pair = (Pair<String, String>) section1.content;
                g4.setFill(Color.web("#b4b4b4"));
                g4.setFont(new Font("Roboto", 64));
                g4.fillText( pair.getKey(), 32 + 64, 100 );
                g4.setFill(Color.web("#ffffff"));
                g4.setFont(new Font("Roboto", 64));
                // The value column at x=1200 is four times the x=300 used by `render`.
                g4.fillText(pair.getValue(), 400 + 800, 100 );

                SnapshotParameters params4 = new SnapshotParameters();
                params4.setFill(Color.web("#4b4b4b"));

                WritableImage img4 = canvas4.snapshot(params4, null);

                pw.setPixels(0, y, (int) img4.getWidth(), (int) img4.getHeight(), img4.getPixelReader(), 0, 0);
                break;

            default:
                break;
            }
            y += section1.height+section1.offsetY;
        }

        // Shrinks back by a quarter, giving roughly the size `render` would produce, with
        // dimensions truncated.
        return scaleImage(img, 1/4.0);
    }

    /**
     * Captures a pane as an image with a fully transparent background, since the last two hex
     * digits give alpha 0.
     */
    public static WritableImage snapshotPane(final Pane target) {
        SnapshotParameters params = new SnapshotParameters();
        params.setFill(Color.web("#2a2a2a00"));

        // Create the HBox
        HBox hbox = new HBox();
        // Add the pane to the HBox
        hbox.getChildren().add(target);
        // Create the VBox
        VBox vbox = new VBox();
        // Add the HBox to the VBox
        vbox.getChildren().add(hbox);
        // Combo box styling runs before and after the scene is attached. Styles and layout apply
        // fully only once nodes belong to a scene.
        styleComboBoxes(vbox);
        DesktopUtils.sleep(10L);
        // The scene is never kept. Creating it attaches the node tree so CSS and layout can run
        // before the snapshot.
        new Scene(vbox, 2000, 500);
        DesktopUtils.sleep(10L);
        styleComboBoxes(vbox);
        DesktopUtils.sleep(10L);
        WritableImage image = target.snapshot(params, null);
        // Removes the wrapping box from the temporary container once the image is taken.
        vbox.getChildren().clear();
        return image;
    }

    // HELPER METHOD
    private static void styleComboBoxes(Pane root) {
        // Walks the tree depth-first. Nested panes are searched recursively, and any combo box
        // found gets white editor text.
        if (root.getChildren().size() > 0) {
            for (Node child : root.getChildren()) {
                // check if child is a layout-type and do recursive call to styleComboBoxes
                if (child instanceof Pane) {
                    // Only Pane children are descended into, so combo boxes inside other container
                    // types are not reached.
                    styleComboBoxes((Pane) child);
                }
                // if child is combobox-type => set style
                if (child instanceof ComboBox) {
                    @SuppressWarnings("unchecked")
                    ComboBox<String> comboBox = ((ComboBox<String>) child);
                    comboBox.getEditor().setStyle("-fx-text-fill: #ffffff;");
                    // Applying CSS and layout right away makes the new text colour take effect
                    // before the snapshot is taken.
                    comboBox.applyCss();
                    comboBox.layout();
                }
            }
        }
    }

}
