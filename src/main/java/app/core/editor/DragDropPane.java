/*
 * Abstract grid cell that can be a drop target in two ways at once. The constructor installs
 * JavaFX drag-over and drag-dropped handlers on the pane. The AWT drop method passes the first
 * dropped file's path to a DropHandler. It acts only after enableDrop has been called, and only if
 * a listener is set. The cell also stores a grid column and row, and slides itself with 250 ms
 * translate animations: animateTo moves it to a target position and animateBack returns it.
 */
package app.core.editor;

import app.core.model.ButtonConfig;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.util.List;

import javafx.animation.Interpolator;
import javafx.animation.TranslateTransition;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

public abstract class DragDropPane extends StackPane 
								   implements DropTargetListener {
	DropHandler listener;
	/**
	 * Stays false until enableDrop is called. While false, drop returns without accepting or
	 * rejecting the event.
	 */
	private boolean dropEnabled = false;
    /**
     * Both coordinates stay -1 until setGridPosition or a subclass assigns them.
     */
    protected int gridColumn = -1;
    protected int gridRow = -1;
	public boolean dragAllowed = true;

    public abstract void setItem(ButtonConfig btn, int gridCol, int gridRow, boolean multiImageSupport, float pixelRatio);
    
    public abstract boolean isReady();
    
    
    public abstract double getPosX();
    
    public abstract double getPosY();
    
    public abstract void reset();
    
    public DragDropPane() {
        setOnDragOver(new DragOverHandler(this));
        setOnDragDropped(new DragDroppedHandler(this));
    }
    
    /**
     * Removes both JavaFX handlers and the drop listener. The dropEnabled flag is left unchanged,
     * so an AWT drop can still be accepted but reaches no listener.
     */
    public void clearListeners() {
        this.listener = null;
        this.setOnDragOver(null);
        this.setOnDragDropped(null);
    }

    public final int getGridColumn() {
        return gridColumn;
    }

    public final int getGridRow() {
        return gridRow;
    }

    public final void setGridPosition(int col, int row) {
        this.gridColumn = col;
        this.gridRow = row;
    }

    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
    }

    @Override
    public void dragExit(DropTargetEvent dte) {
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
    }

    @Override
    public void drop(DropTargetDropEvent event) {
        if (this.dropEnabled) {
            try {
                Transferable tr = event.getTransferable();

                DataFlavor[] flavors = tr
                        .getTransferDataFlavors();
                // The first flavor that is a Java file list wins; later flavors are not examined.
                for (int i = 0; i < flavors.length; i++) {
                    if (flavors[i].isFlavorJavaFileListType()) {
                        // Accept and reply to the drop

                        event.acceptDrop(DnDConstants.ACTION_COPY);
                        @SuppressWarnings("rawtypes")
						List l = (List) tr
                                .getTransferData(flavors[i]);
                        // Only the first file of the list is used. An empty list throws here, and
                        // the catch block rejects the drop.
                        @SuppressWarnings("rawtypes")
						String path = ((File)(l.get(0))).getPath();
                        // Mark that the drop is completed.
                        event.dropComplete(true);
                        // The drop is marked complete before the listener runs, so a null listener
                        // still ends in a successful drop.
                        if (listener != null) listener.onDrop(path);
                        return;
                    }
                }
                // Unsuccessful, reject the drop
                System.out.println("Drop failed: " + event);
                // Reached when no flavor is a file list.
                event.rejectDrop();
            } catch (Exception e) {
                e.printStackTrace();

                // Problem, Reject the drop
                event.rejectDrop();
            }
        }
    }
    
	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
	}
	
	public final void enableDrop() {
		dropEnabled = true;
	}

	public final void setListener(DropHandler dropListener) {
		this.listener = dropListener;
	}
	

    // Target coordinates are converted to a translation relative to the layout position.
    public final void animateTo(int scaledX, int scaledY) {
        TranslateTransition transit = new TranslateTransition();
        transit.setNode(this);

        // The transition sets translate values, not the layout position. For example, layoutX 100
        // and scaledX 160 give translateX 60, so the pane is drawn at 160 while its layout
        // position stays 100.
        int targetX = (int) (scaledX - getLayoutX());
        int targetY = (int) (scaledY - getLayoutY());
        transit.setToX(targetX);
        transit.setToY(targetY);

        transit.setDuration(new Duration(250));
        transit.setInterpolator(Interpolator.EASE_BOTH);
        transit.playFromStart();
    }

    public final void animateBack() {
        TranslateTransition transit = new TranslateTransition();
        transit.setNode(this);

        // A translation of zero puts the pane back at its layout position, undoing animateTo.
        transit.setToX(0);
        transit.setToY(0);

        transit.setDuration(new Duration(250));
        transit.setInterpolator(Interpolator.EASE_BOTH);
        transit.playFromStart();
    }
}
