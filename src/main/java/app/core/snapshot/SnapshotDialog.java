/*
 * Shows a small progress window while it assembles one composite report image of an editor's
 * contents, then passes the image to a listener. After a 500 ms delay the constructor picks a
 * path. A FlowEditorStage owner takes the flow path, SNAPSHOT_FOR_SLIDER takes the slider path,
 * and every other case goes to buildSnapshot. Each path renders partial images by posting Tasks to
 * the FX thread with Platform.runLater and blocking on get(), so the delayed callback must run off
 * the FX thread. The partials go into a ReportImageBuilder in display order and are rendered once
 * at the end. The listener then receives the image, or an error code: 998 if the render is null
 * and 999 on any exception. Each path then waits 1.5 s before closing the window.
 */
package app.core.snapshot;

import app.logic.control.blocks.FlowLinkItem;
import app.core.actions.Action;
import app.core.dialogs.AlertHelper;
import app.core.mode.ActionAddMode;
import app.core.model.ButtonConfig;
import app.core.utilities.ReportImageBuilder;
import app.frames.FlowEditorStage;
import app.frames.Messages;
import app.frames.TouchButtonEditorFrame;
import app.state.DesktopUtils;
import app.tree.Flow;
import app.tree.FlowRegistry;

import java.util.ArrayList;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public final class SnapshotDialog extends Stage {
	private double width = 500;
	private double height = 130;
	private Label statusLabel;
	private VBox contentBox;
	private Stage owner = null;
	private SnapshotListener listener = null;
	private ProgressBar progressBar = null; 
	/**
	 * Counts calls to updateProgress and is never reset; shown against totalSteps as "(n/total)".
	 */
	private int progress = 0;
	/**
	 * Shared with the runLater lambda in updateProgress, which reads it when the lambda runs, not
	 * when it is queued.
	 */
	private String statusText = "";
	/**
	 * The default of 11 matches the eleven updateProgress calls in buildSnapshot; the other paths
	 * overwrite it before their first step.
	 */
	private  int totalSteps = 11;
	

	public SnapshotDialog(Stage owner, SnapshotListener notificationListener, SnapshotMode mode) {
		SnapshotMode defaultMode = SnapshotMode.SNAPSHOT_FOR_BUTTON;
		this.owner = owner;
		this.listener = notificationListener;
		SnapshotDialog me = this;
		
		// Stops JavaFX from shutting down when this stage closes while it is the only window open.
		Platform.setImplicitExit(false);
		me.initStyle(StageStyle.UNDECORATED);   
				
		final StackPane pane = new StackPane();			
		final BorderPane layout = new BorderPane();
		layout.setStyle("-fx-background-color: #2a2a2a;-fx-text-fill: #ffffff; ");
		Label titleLbl = new Label(Messages.getString("Snapshot.file_snapshot_title"));
		titleLbl.setStyle("-fx-text-fill: #ffffff;");
		titleLbl.setPadding(new Insets(5,0,5,10));
		
		
		layout.setTop(titleLbl);

		
		// *** create a dialog with a progress bar and message body
		me.contentBox = new VBox();
		me.progressBar = new ProgressBar();
		me.progressBar.setPrefWidth(476);
		me.progressBar.setMinWidth(476);
		me.progressBar.setMaxWidth(476);
		me.progressBar.setPrefHeight(20);
		me.contentBox.getChildren().add(me.progressBar);
		VBox.setMargin(me.progressBar, new Insets(10, 10, 10, 10));

		
		me.statusLabel = new Label("Creating Snapshot...");
		me.statusLabel.setPrefWidth(480);
		me.statusLabel.setMinWidth(480);
		me.statusLabel.setMaxWidth(480);
		me.statusLabel.setStyle("-fx-text-fill: white");
		VBox.setMargin(me.statusLabel, new Insets(10, 10, 10, 10));		
		me.contentBox.getChildren().add(me.statusLabel);

		
		layout.setCenter(me.contentBox);
		
		pane.getChildren().add(layout);			
	
		// *** preping the flyout			
		Scene scene = new Scene(pane,me.width,me.height);
		scene.setFill(Color.valueOf("#1e1e1e"));
		me.setScene(scene);

		// All of the snapshot work happens in this delayed callback, which also catches every
		// failure for all three paths.
		DesktopUtils.runAfterDelay(500, ()->{
			try {
				// The owner's type is checked before mode, so a FlowEditorStage owner always takes
				// the flow path, whatever mode was passed in.
				if (this.owner instanceof FlowEditorStage) {
					FlowEditorStage fEditor = (FlowEditorStage) this.owner;
					ActionAddMode addMode = fEditor.getMode();
					// 11 steps when adding for flows, otherwise 8.
					totalSteps = addMode == ActionAddMode.FOR_FLOWS ? 11 : 8;
					
					
					statusText = "Gathering information...";
					updateProgress();
					// Ok then draw the panel now and then draw all the banners in it.
					SnapshotParameters params;
					params = new SnapshotParameters();
					params.setFill(Color.web("#313131"));
					Image bannerStartImage = new Image(this.getClass().getResourceAsStream("/resources/snapshot_banner_generic.png"));
					Image bannerEndImage = new Image(this.getClass().getResourceAsStream("/resources/snapshot_banner_close_generic_.png"));
					WritableImage inputWritable;
					
					updateProgress();
					statusText = "Creating partials - preview...";
					params = new SnapshotParameters();
					params.setFill(Color.web("#4b4b4b"));
					statusText = "Creating partials - On Trigger...";
					
					Task task1 = new TriggerActionsSnapshotTask(this, fEditor);
	
					// A Task is a Runnable, so it can be queued on the FX thread; get() then
					// blocks until it has run there. An exception thrown inside it surfaces from
					// get() and ends up in the catch below.
					Platform.runLater(task1);
					inputWritable = (WritableImage) task1.get();
					updateProgress();
				
					
					WritableImage inputWritable2 = null;
					// The cooldown partial is rendered only outside FOR_FLOWS; otherwise
					// inputWritable2 stays null, and it is only read under the same condition.
					if (addMode != ActionAddMode.FOR_FLOWS) {
						Task task2 = new CooldownActionsSnapshotTask(this, fEditor);
		
						Platform.runLater(task2);
						inputWritable2 = (WritableImage) task2.get();
					}
					updateProgress();


					// The order of builder calls sets the top-to-bottom order of the final image:
					// start banner, key/value rows, end banner, then the sections.
					ReportImageBuilder rb = new ReportImageBuilder()
					.addImage(bannerStartImage);
					rb.addKeyValue("Name:", fEditor.getFlowName());

					if (addMode != ActionAddMode.FOR_FLOWS) {
						rb.addKeyValue("Event:", fEditor.getEventName());
						rb.addKeyValue("Cooldown time:", fEditor.getCooldownText());
						rb.addKeyValue("Queue Lane:", fEditor.getQueueLaneText());
					}
					rb.addImageWithFlag(bannerEndImage, false);
					
					if (addMode != ActionAddMode.FOR_FLOWS) {
						Task task3 = new EventSetupSnapshotTask(this, fEditor);
		
						Platform.runLater(task3);
						WritableImage inputWritable3 = (WritableImage) task3.get();
						rb.addTitle("Event setup");
						rb.addWritableImage(inputWritable3);
						rb.addSpacer(35);
					}
					
					// The trigger partial is always rendered, but its section is added only when
					// the trigger list has at least one item.
					if (fEditor.getTriggerActions().getItems().size()>0) {
						rb.addTitle("On Trigger");
						rb.addWritableImageAt(inputWritable, 10, 0);
					}
					
					if (addMode != ActionAddMode.FOR_FLOWS) {

						if (fEditor.getCooldownActions().getItems().size()>0) {
							rb.addTitle("On Cooldown");
							rb.addWritableImageAt(inputWritable2, 10, 0);
						}
					}
					
					// Subs!
					ArrayList<Flow> subs = new ArrayList<Flow>();
					// Collects the flows linked from trigger actions; links whose flow id is not
					// found in the registry are skipped. The list may contain the same flow more
					// than once.
					for (Action action : fEditor.getTriggerActions().getItems()) {
						if (action instanceof FlowLinkItem) {
							Flow ref = FlowRegistry.getInstance().findFlow(((FlowLinkItem)action).getFlowId());
							if (ref != null) {
								subs.add(ref);
								// update list with any possible sub calls to these.
								ref.addSubFlows(subs);
							}
						}
					}
					
					updateProgress();
					if (addMode != ActionAddMode.FOR_FLOWS) {
						// Cooldown links are followed only outside FOR_FLOWS, matching the
						// sections added above.
						for (Action action : fEditor.getCooldownActions().getItems()) {
							if (action instanceof FlowLinkItem) {
								Flow ref = FlowRegistry.getInstance().findFlow(((FlowLinkItem)action).getFlowId());
								if (ref != null) {
									subs.add(ref);
									// update list with any possible sub calls to these.
									ref.addSubFlows(subs);
								}
							}
						}
					}
					
					
					statusText = "Creating Snapshot - Adding Flows...";
					updateProgress();
					if (subs.size() > 0) {
						rb.addTitle("Flows");
					}
					// De-duplicates by flow id in first-seen order; for linked ids [4, 7, 4],
					// flows 4 and 7 are each drawn once.
					ArrayList<Integer> processedFlows = new ArrayList<Integer>();
					for (Flow flowRef : subs) {
						if (! processedFlows.contains(flowRef.getId())) {
							processedFlows.add(flowRef.getId());
							
							rb.addSubtitle(flowRef.getName());
							// Errors are collected once per flow and shared by every row task of
							// that flow.
							ArrayList errors = AlertHelper.collectErrors(flowRef.getActions());
							for (int i = 0; i < flowRef.getActions().size(); i++) {
								// One FX round trip per action: a flow with 5 actions posts and
								// waits on 5 tasks, and each row is placed at offset 60.
								Task task4 = new FlowActionSnapshotTask(this, flowRef, i, fEditor, errors);
								
								Platform.runLater(task4);
								WritableImage inputWritable4 = (WritableImage) task4.get();
								rb.addWritableImageAt(inputWritable4, 60,0);
							}
						}
					}
					
					statusText = "Creating Snapshot - combining everything...";
					updateProgress();

					// The final render also goes through the FX thread, like the partials.
					Task<WritableImage> finalImageTask = new Task<WritableImage>() {
						@Override
						protected WritableImage call() throws Exception {
							return rb.renderManually();
						}
					};
					
					Platform.runLater(finalImageTask);
					WritableImage builtImage = finalImageTask.get();
					// A null render reports error code 998; the listener is called on the thread
					// running this callback, not on the FX thread.
					if (builtImage == null) {
						statusText = "Creating Snapshot - Failed!";
						if (notificationListener != null) {
							notificationListener.onSnapshotError(this, 998);		
						}
					} else {
						statusText = "Creating Snapshot - Done!";
						if (notificationListener != null) {
							notificationListener.onSnapshotReady(this, builtImage);		
						}
					}
					
				
					updateProgress();
					// The pause leaves the final status on screen before the window closes; the
					// close itself is posted because the stage must be closed on the FX thread.
					DesktopUtils.sleep(1500L);
						
					

					Platform.runLater(() -> {
						me.close();
						
					});
					// Returning here keeps the flow path from falling through into the slider or
					// button paths.
					return;
				}
				
				
				
				
				// Slider path, six progress steps in all. The cast below throws ClassCastException
				// for any other owner type, and that exception is reported as 999.
				if (mode == SnapshotMode.SNAPSHOT_FOR_SLIDER) {
					totalSteps = 6;
					TouchButtonEditorFrame lcf = (TouchButtonEditorFrame) this.owner;
					lcf.getWorkingState();
					
					
					statusText = "Gathering information...";
					updateProgress();
					// Ok then draw the panel now and then draw all the banners in it.
					SnapshotParameters params;
					params = new SnapshotParameters();
					params.setFill(Color.web("#313131"));
					Image bannerStartImage = new Image(this.getClass().getResourceAsStream("/resources/snapshot_banner_generic.png"));
					Image bannerEndImage = new Image(this.getClass().getResourceAsStream("/resources/snapshot_banner_close_generic_.png"));
					WritableImage inputWritable;
					
					updateProgress();
					statusText = "Creating partials - preview...";
					params = new SnapshotParameters();
					params.setFill(Color.web("#4b4b4b"));
					Task<Image> task1 = new Task<Image>() {
	
						@Override
						protected Image call() throws Exception {
							SnapshotParameters pp = new SnapshotParameters();
							pp.setFill(Color.web("#4b4b4b"));
							// Node.snapshot has to run on the FX application thread, which is why
							// it is wrapped in a Task.
							return (((Image)lcf.getControlNode().snapshot(pp,null)));
						}
	
					};
	
					Platform.runLater(task1);
					Image inputImage = task1.get();
					updateProgress();
				
					statusText = "Creating partials - Connectors...";
					Task<WritableImage> task3 = new Task<WritableImage>() {
						@Override
						protected WritableImage call() throws Exception {
							return lcf.getControlList().snapshotTable(true);
						}
					};
	
					Platform.runLater(task3);
					inputWritable = task3.get();
					updateProgress();
					
					ReportImageBuilder rb = new ReportImageBuilder()
					.addImage(bannerStartImage);
					rb.addFullWidthImage(inputImage);
					rb.addImageWithFlag(bannerEndImage, false);					
					
					// The connectors section is added only when the control list has items.
					if (lcf.getControlList().getItems().size()>0) {
						rb.addTitle("Connectors");
						rb.addWritableImageAt(inputWritable, 20,20);
					}
					
					statusText = "Creating partials - On Hold...";
					updateProgress();
					Task<WritableImage> finalImageTask = new Task<WritableImage>() {
						@Override
						protected WritableImage call() throws Exception {
							return rb.renderManually();
						}
					};
					
					Platform.runLater(finalImageTask);
					WritableImage builtImage = finalImageTask.get();
					if (builtImage == null) {
						statusText = "Creating Snapshot - Failed!";
						if (notificationListener != null) {
							notificationListener.onSnapshotError(this, 998);		
						}
					} else {
						statusText = "Creating Snapshot - Done!";
						if (notificationListener != null) {
							notificationListener.onSnapshotReady(this, builtImage);		
						}
					}
					
				
					updateProgress();
					DesktopUtils.sleep(1500L);
						
	
					Platform.runLater(() -> {
						me.close();
					});
					return;
				}
				
				
				
				
				buildSnapshot();
			} catch (Exception e) {
					System.err.println("Failed to snapshot: " + e.getMessage());
					e.printStackTrace();
					
					if (listener != null) {
						listener.onSnapshotError(this, 999);		
					}
					
					Platform.runLater(() -> {
						me.close();
					});
			}
		});
		
		
	}
	
	
	private void updateProgress() {
		// Incremented on the calling thread; the posted lambda reads progress and statusText when
		// it runs, so two calls in quick succession can both show the later values. At progress 3
		// of 11 the bar is set to 0.27 and the label reads "(3/11) " followed by the current
		// status text.
		progress++;
		Platform.runLater(()->{
			progressBar.setProgress((double)progress/(double)totalSteps);
			statusLabel.setText("("+progress+"/"+totalSteps+") "+statusText);
		});
	}

	/**
	 * Button path, eleven progress steps. It uses the owner's primary and secondary lists for the
	 * "On Pressed" and "On Event" sections, the working state for hold settings, and the primary
	 * list to render every flow row.
	 */
	private void buildSnapshot() throws Exception {
		TouchButtonEditorFrame lcf = (TouchButtonEditorFrame) this.owner;
		ButtonConfig ctrl = lcf.getWorkingState();

		
		statusText = "Gathering information...";
		updateProgress();
		// Ok then draw the panel now and then draw all the banners in it.
		SnapshotParameters params;
		params = new SnapshotParameters();
		params.setFill(Color.web("#313131"));
		Image bannerStartImage = new Image(this.getClass().getResourceAsStream("/resources/snapshot_banner_generic.png"));
		Image bannerEndImage = new Image(this.getClass().getResourceAsStream("/resources/snapshot_banner_close_generic_.png"));
		WritableImage inputWritable;
		
		updateProgress();
		statusText = "Creating partials - preview...";
		params = new SnapshotParameters();
		params.setFill(Color.web("#4b4b4b"));
		Task<Image> task1 = new Task<Image>() {

			@Override
			protected Image call() throws Exception {
				SnapshotParameters pp = new SnapshotParameters();
				pp.setFill(Color.web("#4b4b4b"));
				return (((Image)lcf.getControlNode().snapshot(pp,null)));
			}

		};

		Platform.runLater(task1);
		Image inputImage = task1.get();
		updateProgress();

		statusText = "Creating partials - On Pressed...";
		Task<WritableImage> task2 = new Task<WritableImage>() {

			@Override
			protected WritableImage call() throws Exception {
				return lcf.getPrimaryList().snapshotTable(true);
			}
		};

		Platform.runLater(task2);
		inputWritable = task2.get();
		updateProgress();


		statusText = "Creating partials - On Event...";
		Task<WritableImage> task3 = new Task<WritableImage>() {
			@Override
			protected WritableImage call() throws Exception {
				return lcf.getSecondaryList().snapshotTable(true);
			}
		};

		Platform.runLater(task3);
		WritableImage inputWritable2 = task3.get();
		updateProgress();

		ReportImageBuilder rb = new ReportImageBuilder()
		.addImage(bannerStartImage);
		rb.addFullWidthImage(inputImage);
		rb.addImageWithFlag(bannerEndImage, false);

		// Both lists are snapshotted regardless, but each section is added only when its list is
		// non-empty.
		if (lcf.getPrimaryList().getItems().size()>0) {
			rb.addTitle("On Pressed");
			rb.addWritableImageAt(inputWritable, 20,20);
		}

		if (lcf.getSecondaryList().getItems().size()>0) {
			rb.addTitle("On Event");
			rb.addWritableImageAt(inputWritable2, 20,20);
		}
		
		statusText = "Creating partials - On Hold...";
		updateProgress();
		// The "On Hold" section appears if either the hold action or the hold visuals is set, and
		// each one that is set gets its own subtitle and row.
		if (ctrl.getHoldAction() != null || ctrl.getHoldVisuals() != null) {
			rb.addTitle("On Hold");
			if (ctrl.getHoldAction() != null) {
				rb.addSubtitle("Action");
				Task<WritableImage> onHoldPicker = new Task<WritableImage>() {
					@Override
					protected WritableImage call() throws Exception {
						// build the view first if it has not been built yet
						if (ctrl.getHoldAction().getPane() == null) {
							ctrl.getHoldAction().buildView(10,2,2,10,10);
						}
						return lcf.getPrimaryList().renderRowSnapshot(ctrl.getHoldAction(),-1,null,null,null);
					}
				};
	
				Platform.runLater(onHoldPicker);
				WritableImage holdWritable = onHoldPicker.get();
				rb.addWritableImageAt(holdWritable, 60,0);
				rb.addSpacer(10);
				
			}
			if (ctrl.getHoldVisuals() != null) {
				Task<WritableImage> onHoldPicker = new Task<WritableImage>() {
	
					@Override
					protected WritableImage call() throws Exception {
						return lcf.getPrimaryList().renderRowSnapshot(ctrl.getHoldVisuals(),-1,null,null,null);
					}
	
				};
	
				Platform.runLater(onHoldPicker);
				WritableImage holdWritable = onHoldPicker.get();
				rb.addSubtitle("Visuals Change");
				rb.addWritableImageAt(holdWritable, 60,0);
				rb.addSpacer(10);
			}
			
			// This extra spacer separates the whole hold section from whatever follows.
			rb.addSpacer(10);
		}
		
		updateProgress();
		// Subs!
		ArrayList<Flow> subs = new ArrayList<Flow>();
		// Same flow collection as the flow path; duplicates are removed later by id.
		for (Action action : lcf.getPrimaryList().getItems()) {
			if (action instanceof FlowLinkItem) {
				Flow ref = FlowRegistry.getInstance().findFlow(((FlowLinkItem)action).getFlowId());
				if (ref != null) {
					subs.add(ref);
					// update list with any possible sub calls to these.
					ref.addSubFlows(subs);
				}
			}
		}
		
		updateProgress();
		for (Action action : lcf.getSecondaryList().getItems()) {
			if (action instanceof FlowLinkItem) {
				Flow ref = FlowRegistry.getInstance().findFlow(((FlowLinkItem)action).getFlowId());
				if (ref != null) {
					subs.add(ref);
					// update list with any possible sub calls to these.
					ref.addSubFlows(subs);
				}
			}
		}
		
		
		statusText = "Creating Snapshot - Adding Flows...";
		updateProgress();
		if (subs.size() > 0) {
			rb.addTitle("Flows");
		}
		ArrayList<Integer> processedFlows = new ArrayList<Integer>();
		for (Flow flowRef : subs) {
			if (! processedFlows.contains(flowRef.getId())) {
				processedFlows.add(flowRef.getId());
				
				rb.addSubtitle(flowRef.getName());
				ArrayList errors = AlertHelper.collectErrors(flowRef.getActions());
				for (int i = 0; i < flowRef.getActions().size(); i++) {
					// Copies are needed because the anonymous Task can only capture effectively
					// final locals, and i changes on every iteration.
					final int index = i;
					final Flow f = flowRef;
					Task<WritableImage> subItemPicker = new Task<WritableImage>() {
						@Override
						protected WritableImage call() throws Exception {
							// render the item together with its neighbours
							Action curItem = f.getActions().get(index);
							Action prevItem = null;
							// The first row has no previous neighbour and the last has no next;
							// with 3 actions, index 2 gets index 1 as its previous action and null
							// as its next.
							if (index > 0) {
								prevItem = f.getActions().get(index-1);
							}
							Action nextItem = null;
							if (index < f.getActions().size() - 1) {
								nextItem = f.getActions().get(index+1);
							}
							return lcf.getPrimaryList().renderRowSnapshot(curItem,index,prevItem,nextItem,errors);
						}
					};
					
					Platform.runLater(subItemPicker);
					WritableImage subItemWritable = subItemPicker.get();
					rb.addWritableImageAt(subItemWritable, 60,0);
				}
			}
		}
		
		statusText = "Creating Snapshot - combining everything...";
		updateProgress();

		Task<WritableImage> finalImageTask = new Task<WritableImage>() {
			@Override
			protected WritableImage call() throws Exception {
				return rb.renderManually();
			}
		};
		
		Platform.runLater(finalImageTask);
		WritableImage builtImage = finalImageTask.get();
		// A null render reports 998; otherwise the listener receives the finished image.
		if (builtImage == null) {
			statusText = "Creating Snapshot - Failed!";
			if (listener != null) {
				listener.onSnapshotError(this, 998);		
			}
		} else {
			statusText = "Creating Snapshot - Done!";
			if (listener != null) {
				listener.onSnapshotReady(this, builtImage);		
			}
		}
		
	
		updateProgress();
		// The pause keeps the "Done!" or "Failed!" status visible before the window closes.
		DesktopUtils.sleep(1500L);
			

		// The close is posted because this method runs off the FX thread, and stage operations
		// must happen on it.
		Platform.runLater(() -> {
			this.close();
		});
	}

}
